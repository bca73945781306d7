package app.device;

import device.event.Event;

/**
 * The printer has finished an output.
 */
public class OutputCompleteEvent extends Event {

	/**
	 * Sent only in async mode, once the status shows no cover, paper or error bit.
	 */
	public OutputCompleteEvent(Object source) {
		super(source);
	}
}
