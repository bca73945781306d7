package app.device;

/**
 * Receives the error events of the printer.
 */
public interface ErrorListener {
	/**
	 * Called on the printer-events thread; a listener passed twice is kept once.
	 */
	void onErrorStatus(ErrorEvent e);
}
