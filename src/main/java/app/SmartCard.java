package app;

import android.content.Context;

import app.device.DataEvent;
import app.device.DataListener;
import app.device.ProtocolException;

import com.fenvilia.services.PrintJob;
import com.fenvilia.services.smartcardrwksnet.SmartCardRWKsNetService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The card reader control of the receipt printer: the card reader service claimed on the link
 * that PrinterDevice opened. The card-reader methods (readBlocks, readFile, exchangeT0,
 * cancelCommand, writeKey, updateBlock) are the service's own.
 */
public class SmartCard extends SmartCardRWKsNetService {

	private final List<DataListener> dataListeners = new CopyOnWriteArrayList<DataListener>();

	private Context context;
	private int timeout;

	public SmartCard() {
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/** Claims the reader of the printer that is open. */
	public void open(int timeout) throws ProtocolException {
		this.timeout = timeout;
		claimBluetooth(getConfiguredAddress(), timeout);
		PrinterDevice.cardReaders.add(this);
	}

	public void addDataListener(DataListener l) {
		dataListeners.add(l);
	}

	void fireDataEvent(DataEvent e) {
		for (DataListener l : dataListeners) {
			l.onDataOccurred(e);
		}
	}

	/**
	 * Asks the reader for its state: 02 80 len status data FF; the data reads "INS" while a card
	 * is inserted.
	 */
	public byte[] readStatus() throws ProtocolException {
		if (!isDeviceEnabled()) {
			throw new ProtocolException(106, "The device is not enabled.");
		}
		byte[] status;
		try {
			// Id -1 makes the printer's writer read this frame's form and set which reply form its
			// reader parses.
			jobQueue.put(new PrintJob(-1, getPrinter().getSmartCardStatusCommand()));
			// Waits up to the timeout given to open; null means no answer.
			status = getResponseQueue().poll(timeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			throw new ProtocolException(106, e.getMessage());
		}
		if (status == null) {
			throw new ProtocolException(112, "The card reader does not answer.");
		}
		// status[3] is the status byte of the reply; a nonzero value is a reader error.
		if (status[3] != 0) {
			throw new ProtocolException(106, getErrorMessage(status[3] & 0xFF));
		}
		return status;
	}

	public void close() throws ProtocolException {
		// Unregistered before release so that later card-state notices skip it.
		PrinterDevice.cardReaders.remove(this);
		release();
	}
}
