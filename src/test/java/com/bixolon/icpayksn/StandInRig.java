package com.bixolon.icpayksn;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.Collections;
import java.util.UUID;

import standin.Printer;

/**
 * Puts the stand-in printer at the far end of the Bluetooth link under Robolectric: the device
 * is paired, and the stand-in reads and answers through the socket that the app's printer
 * control will connect (Robolectric hands out one shared socket).
 */
public final class StandInRig {

	public static final String MAC = "00:19:01:00:00:01";

	/**
	 * The standard Serial Port Profile UUID.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private StandInRig() {
	}

	/** Pairs the printer with address mac, attaches the stand-in to the link and starts it. */
	public static Printer attachPrinter(String mac) throws IOException {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(mac);
		shadowOf(device).setName("Stand-in printer");
		// Robolectric gives every connect the same socket, so the app's printer control later uses
		// this one.
		BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
		// The printer reads what the app writes to the socket and answers through what the app
		// reads.
		Printer printer = new Printer(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		shadowOf(adapter).setEnabled(true);
		return printer.start();
	}
}
