package app.device;

import device.event.Event;

/**
 * Data that the card reader has ready; status 11 means the card state changed.
 */
public class DataEvent extends Event {

	private final int status;

	/**
	 * PrinterDevice delivers status 11 through the printer-events thread.
	 */
	public DataEvent(Object source, int status) {
		super(source);
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
