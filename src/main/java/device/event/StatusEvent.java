package device.event;

/**
 * A change of the device status, such as 2004 (power off).
 */
public class StatusEvent extends Event {

	/**
	 * The status is fixed at construction and read back through getStatus().
	 */
	private final int status;

	public StatusEvent(Object source, int status) {
		super(source);
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
