package app.device;

/**
 * This interface extends the device status interface to provide additional features.
 *
 */
public interface ExtendedDeviceStatus extends DeviceStatus {

/**
 * This method sends the supplied string together with the given codes.
 * @param stream a string value to send
 * @param codes an integer array of codes
 */
	public void sendWithCodes(String stream, int[] codes);

/**
 * This method opens the device with the supplied string value.
 * @param extra a string value may be any string to use
 */
	public void openWith(String extra);

/**
 * This method returns true or false depending on if the output stream
 * is open.
 * @return a boolean value may return true or false
 */
	public boolean isStreaming();

/**
 * This method returns true or false depending on if the connection is
 * open.
 * @return a boolean value may return true or false
 */
	public boolean isConnected();
}
