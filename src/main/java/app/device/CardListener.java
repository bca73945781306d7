package app.device;

/**
 * Receives the card reader events of the printer.
 */
public interface CardListener {
	/**
	 * Called on the printer-events thread, one event at a time.
	 */
	void onCardEvent(CardEvent e);
}
