package app.device;

/**
 * This interface extends DeviceStateExtra without adding methods.
 *
 */
public interface DeviceStateExtraB extends DeviceStateExtra {
}
