package app.device;

/**
 * This interface defines the first of four levels of device access. Each
 * following level interface extends the level before it. This device level
 * adds no methods of its own.
 *
 */
public interface DeviceLevelOne extends DeviceAccess {
}
