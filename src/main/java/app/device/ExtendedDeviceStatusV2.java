package app.device;

/**
 * This interface extends the device status interface to provide additional features.
 *
 */
public interface ExtendedDeviceStatusV2 extends DeviceStatusV2 {
	/**
	 * These four methods carry the same signatures as in the first extended status interface.
	 */
	public void sendWithCodes(String stream, int[] codes);
	public void openWith(String extra);
	public boolean isStreaming();
	public boolean isConnected();
}
