package app.device;

/**
 * This interface extends DeviceStateExtraV2D without adding methods.
 *
 */
public interface DeviceStateExtraV2E extends DeviceStateExtraV2D {
}
