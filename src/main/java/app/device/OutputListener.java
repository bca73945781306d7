package app.device;

/**
 * Receives the output-complete events of the printer.
 */
public interface OutputListener {
	/**
	 * Called on the printer-events thread; a listener passed twice is kept once.
	 */
	void onOutputComplete(OutputCompleteEvent e);
}
