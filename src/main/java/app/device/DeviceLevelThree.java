package app.device;

/**
 * This interface defines the third of four levels of device access. Each
 * following level interface extends the level before it. This device level
 * adds no methods of its own.
 *
 */
public interface DeviceLevelThree extends DeviceLevelTwo {
}
