package app.device.device;

/**
 * Parameter type of the channel and session contracts; it declares no members.
 */
public interface Filter {
}
