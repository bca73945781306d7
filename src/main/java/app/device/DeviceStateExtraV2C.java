package app.device;

/**
 * This interface extends DeviceStateExtraV2B without adding methods.
 *
 */
public interface DeviceStateExtraV2C extends DeviceStateExtraV2B {
}
