package app.device;

/**
 * Adds a single device-readiness query to DeepSession.
 */
public interface DeviceSession2 extends DeepSession {
    boolean isDeviceReady();
}
