package app.device;

/**
 * This interface defines the fourth of four levels of device access. It
 * extends the level before it and adds no methods of its own.
 *
 */
public interface DeviceLevelFour extends DeviceLevelThree {
}
