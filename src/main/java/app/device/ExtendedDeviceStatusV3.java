package app.device;

/**
 * This interface extends the device status interface to provide additional features.
 *
 */
public interface ExtendedDeviceStatusV3 extends DeviceStatusV3 {
	/**
	 * These four methods carry the same signatures as in the other extended status interfaces.
	 */
	public void sendWithCodes(String stream, int[] codes);
	public void openWith(String extra);
	public boolean isStreaming();
	public boolean isConnected();
}
