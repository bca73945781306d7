package device.event;

/**
 * Receives the status events of a device.
 */
public interface StatusListener {
	/**
	 * The listener is called with each status event; getStatus() gives the new status.
	 */
	void onStatusUpdate(StatusEvent e);
}
