package app.device;

import device.event.Event;

/**
 * A card reader event of the printer, such as 0x33 (battery low).
 */
public class CardEvent extends Event {

	private final int status;

	/**
	 * PrinterDevice raises these on its single printer-events thread.
	 */
	public CardEvent(Object source, int status) {
		super(source);
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
