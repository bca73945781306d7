package app.device;

/**
 * This interface extends DeviceStateExtraB without adding methods.
 *
 */
public interface DeviceStateExtraC extends DeviceStateExtraB {
}
