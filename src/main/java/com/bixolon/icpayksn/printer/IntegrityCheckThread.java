package com.bixolon.icpayksn.printer;

import android.annotation.SuppressLint;

import com.bixolon.icpayksn.IntegrityItem;
import com.bixolon.icpayksn.channel.PrinterChannel;
import com.bixolon.icpayksn.logging.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Runs while the printer is open and writes each card-reader integrity result it is handed into
 * the integrity history (ReceiptPrinterManager.insertData), off the screen's thread: the date of
 * the check and "정상" for 0x3030 ("00"), "비정상" for any other answer.
 */
public class IntegrityCheckThread extends Thread {

	private static final String logTag = "IntegrityCheck";
	private final ReceiptPrinterManager printer;
	private final LinkedBlockingQueue<Integer> results = new LinkedBlockingQueue<Integer>();
	private volatile boolean running;

	/**
	 * channel is the holder the printer manager was made with; the history needs only the
	 * manager.
	 */
	public IntegrityCheckThread(ReceiptPrinterManager printer, PrinterChannel channel) {
		this.printer = printer;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	/**
	 * The reader's answer to the check made when a screen opened (handleIntegrityResult); the
	 * history needs only the results handed to addResult.
	 */
	public void setFirmwareVersion(int version) {
	}

	public void addResult(int result) {
		results.offer(result);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void run() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		while (running) {
			try {
				Integer result = results.poll(200, TimeUnit.MILLISECONDS);
				if (result != null) {
					printer.insertData(new IntegrityItem(format.format(new Date()), result == 0x3030 ? "정상" : "비정상"));
				}
			} catch (InterruptedException e) {
				Logger.error(logTag, "run : " + e.toString());
				return;
			}
		}
	}
}
