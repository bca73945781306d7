package app.device;

/**
 * This interface extends DeviceStateExtraD without adding methods.
 *
 */
public interface DeviceStateExtraE extends DeviceStateExtraD {
}
