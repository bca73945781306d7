/*
 * Checks BXLUtility's printer lookup. Bluetooth pairing is set up through Robolectric's adapter
 * shadow. The network search runs against a NetworkPrinterResponder on loopback that answers with
 * a fixed MAC, address, port 9100 and version 0x0102; it is started once for the class and closed
 * after all tests.
 */
package com.fenvilia.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.provider.Settings;

import app.device.ProtocolException;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.NetworkPrinterResponder;

@RunWith(RobolectricTestRunner.class)
public class BXLUtilityTest {

	private static final String PRINTER_MAC = "74:F0:7D:12:34:56";
	private static NetworkPrinterResponder printer;

	@BeforeClass
	public static void startPrinter() throws Exception {
		// Points the search at loopback, so its request reaches the responder.
		System.setProperty("networksearcher.address", "127.0.0.1");
		printer = new NetworkPrinterResponder(PRINTER_MAC, "127.0.0.1", 9100, 0x0102);
	}

	@AfterClass
	public static void stopPrinter() {
		printer.close();
	}

	/**
	 * Enables the adapter and makes exactly the given addresses the bonded set; each call replaces
	 * the previous set.
	 */
	private static BluetoothAdapter pair(String... macs) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		Set<BluetoothDevice> devices = new HashSet<>();
		for (String mac : macs) {
			devices.add(adapter.getRemoteDevice(mac));
		}
		shadowOf(adapter).setBondedDevices(devices);
		return adapter;
	}

	@Test
	public void listsOnlyThePairedPrinters() {
		BluetoothAdapter adapter = pair(PRINTER_MAC, "00:11:22:33:44:55");
		// Of the two bonded devices only PRINTER_MAC comes back.
		assertEquals(Collections.singleton(adapter.getRemoteDevice(PRINTER_MAC)), BXLUtility.getBondedPrinters());
	}

	@Test
	public void opensBluetoothSettingsWhenNoPrinterIsPaired() {
		pair("00:11:22:33:44:55");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// With no printer among the bonded devices, the call returns null and starts Bluetooth
		// settings for a result instead.
		assertNull(BXLUtility.selectBondedPrinter(activity, 7, BXLUtility.MODE_BONDED_OR_SETTINGS));
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void findsTheNetworkPrinter() throws Exception {
		// A 1000 ms search with the find and SPP flags yields the one responder address.
		assertEquals(Collections.singleton("127.0.0.1"), BXLUtility.searchNetworkPrinters(1000, (byte) (BXLUtility.NETWORK_FIND_FLAG | BXLUtility.SPP_PRINTER_FLAG)));

		// The same reply, read field by field.
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.setSoTimeout(2000);
			// Sends the four-byte FIND request to the responder's port by hand.
			socket.send(new DatagramPacket("FIND".getBytes(), 4, InetAddress.getByName("127.0.0.1"), NetworkPrinterResponder.FIND_PORT));
			byte[] buffer = new byte[1024];
			socket.receive(new DatagramPacket(buffer, buffer.length));
			// Parsed with IMIN as the header; the MAC comes back in lower case although the
			// responder was given upper case.
			SearchResponse response = new SearchResponse("IMIN".getBytes(), buffer);
			assertEquals("74:f0:7d:12:34:56", response.getMacAddress());
			assertEquals("127.0.0.1", response.getIpAddress());
			assertEquals(9100, response.getPort());
			assertEquals(0x0102, response.getVersion());
		}
	}

	@Test
	public void aFailedSearchFreesItsPorts() throws Exception {
		// Holding UDP port 9000 makes the search fail with error code 106.
		try (DatagramSocket taken = new DatagramSocket(9000)) {
			BXLUtility.searchNetworkPrinters(500, (byte) (BXLUtility.NETWORK_FIND_FLAG | BXLUtility.SPP_PRINTER_FLAG));
			fail("the register port is taken");
		} catch (ProtocolException e) {
			assertEquals(106, e.getErrorCode());
		}
		// With the port free again the next search works, which shows the failed search left no
		// socket open.
		assertEquals(Collections.singleton("127.0.0.1"), BXLUtility.searchNetworkPrinters(500, BXLUtility.NETWORK_FIND_FLAG));
	}
}
