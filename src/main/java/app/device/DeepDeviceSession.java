package app.device;

/**
 * Marker interface with no members; it narrows DeviceSession2 by type only.
 */
public interface DeepDeviceSession extends DeviceSession2 {
}
