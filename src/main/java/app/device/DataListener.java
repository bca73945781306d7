package app.device;

/**
 * Receives the data events of the card reader.
 */
public interface DataListener {
	/**
	 * Runs on the printer's event thread, in order with its other events.
	 */
	void onDataOccurred(DataEvent e);
}
