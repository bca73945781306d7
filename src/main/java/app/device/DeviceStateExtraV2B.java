package app.device;

/**
 * This interface extends DeviceStateExtraV2 without adding methods.
 *
 */
public interface DeviceStateExtraV2B extends DeviceStateExtraV2 {
}
