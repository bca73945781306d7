package app.device;

/**
 * Marker interface with no members; it narrows ExtendedSession by type only.
 */
public interface DeepSession extends ExtendedSession {
}
