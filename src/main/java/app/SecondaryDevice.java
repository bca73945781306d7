package app;

/**
 * The second device slot of the receipt printer manager; the app only keeps a field of this type.
 */
public class SecondaryDevice {
}
