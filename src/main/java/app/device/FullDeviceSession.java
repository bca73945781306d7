/*
 * Adds no members; it narrows DeepDeviceSession by type only.
 */
package app.device;

public interface FullDeviceSession extends DeepDeviceSession {
}
