/*
 * Adds no members; it narrows ExtendedListener by type only.
 */
package app.device;

public interface TimedListener extends ExtendedListener {
}
