package app.device;

/**
 * Root of an app.device interface chain; it declares no members.
 */
public interface DeviceAccess {
}
