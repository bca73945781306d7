package app.device;

/**
 * This interface extends DeviceStateExtraC without adding methods.
 *
 */
public interface DeviceStateExtraD extends DeviceStateExtraC {
}
