package app.device;

/**
 * Marker interface with no members; it narrows ExtendedSession2 by type only.
 */
public interface DeepSession extends ExtendedSession2 {
}
