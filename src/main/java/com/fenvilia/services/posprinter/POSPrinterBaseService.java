package com.fenvilia.services.posprinter;

import app.device.ProtocolException;

import com.fenvilia.printer.PrinterCommand;
import com.fenvilia.services.CommonService;
import com.fenvilia.services.PrintJob;

import java.util.concurrent.BlockingQueue;

/**
 * Base of the POS printer services on the printer's link.
 */
public abstract class POSPrinterBaseService extends CommonService {

	/**
	 * The printer handshake, once the link is open: asks for the printer status (DLE EOT 1) and
	 * waits for the status byte, which has bits 1 and 4 set and bit 3 (offline) clear while the
	 * printer is ready. The wait has no limit of its own: the caller bounds it and interrupts it.
	 *
	 * @throws ProtocolException if the printer is offline, answers something else, or the wait is
	 *                           interrupted.
	 */
	public void handshake() throws ProtocolException {
		BlockingQueue<byte[]> replies = getInputQueue();
		// Stale input is cleared first, so the byte taken next answers this request rather than an
		// earlier one.
		replies.clear();
		byte[] status;
		try {
			// Job id 0 marks it as a printer job, not a smart card one.
			jobQueue.put(new PrintJob(0, PrinterCommand.DLE_EOT_1));
			status = replies.take();
		} catch (InterruptedException e) {
			throw new ProtocolException(106, "The printer did not answer.", e);
		}
		// The mask 0x9B keeps bits 0, 1, 3, 4 and 7; only bits 1 and 4 may be set. So 0x12 passes
		// and 0x1A (offline) fails.
		if ((status[0] & 0x9B) != 0x12) {
			throw new ProtocolException(106, "The printer is not ready.");
		}
	}
}
