package app.device;

/**
 * This interface extends DeviceStateExtraV2C without adding methods.
 *
 */
public interface DeviceStateExtraV2D extends DeviceStateExtraV2C {
}
