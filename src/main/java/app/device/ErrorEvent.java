package app.device;

import device.event.Event;

/**
 * A printer error, such as 201 (cover open), 203 (paper empty) or 2004 (power off).
 */
public class ErrorEvent extends Event {

	private final int errorCode;

	/**
	 * Code 2004 comes when the reader thread loses the link while open.
	 */
	public ErrorEvent(Object source, int errorCode) {
		super(source);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
