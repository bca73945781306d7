/*
 * Adds no members; it narrows ExtendedDeviceInfo by type only.
 */
package app.device;

public interface FullDeviceInfo extends ExtendedDeviceInfo {
}
