package app.device;

/**
 * This interface extends the extended device status and adds a counter
 * reset.
 *
 */
public interface DeviceStateExtra extends ExtendedDeviceStatusV2 {

/**
 * This method resets the counters of the current device.
 */
	public void resetCounters();
}
