/*
 * Adds one readiness query to DeepSession, whose chain ends at Session.
 */
package app.device;

public interface DeviceSession extends DeepSession {
    boolean isDeviceReady();
}
