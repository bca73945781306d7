/*
 * Adds no members; it narrows ExtendedDevice by type only.
 */
package app.device;

public interface DeepDevice extends ExtendedDevice {
}
