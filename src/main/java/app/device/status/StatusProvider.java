package app.device.status;

/**
 * Parameter type of the device status contracts; it declares no members.
 */
public interface StatusProvider {
}
