package app.device;

/**
 * Marker interface with no members; it narrows DeviceSession by type only.
 */
public interface DeepDeviceSession extends DeviceSession {
}
