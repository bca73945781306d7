/*
 * Sends an empty message (what 0) to the given handler every 200 ms while MainActivity.printing is
 * true. It stops once that flag is false, or when the interrupt flag is seen at the loop check.
 */
package com.bixolon.icpayksn;

import android.os.Handler;
import android.os.Message;

class PollingThread extends Thread {
	Handler handler;

	PollingThread(Handler handler) {
		this.handler = handler;
	}

	public void run() {
		Thread me = Thread.currentThread();

		while (!(me.isInterrupted())) {
			if (MainActivity.printing == false) {
				break;
			}
			Message m1 = Message.obtain(handler, 0, 0, 0);
			handler.sendMessage(m1);

			try {
				Thread.sleep(200);
			} catch (InterruptedException ie) {
				// an interrupted pause does not stop the polling
			}
		}
	}
}
