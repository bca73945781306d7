package com.fenvilia.connectivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import com.fenvilia.services.CommonService;
import com.fenvilia.services.posprinter.POSPrinterBaseService;
import device.event.Event;
import device.event.StatusEvent;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiP2pManager;

import standin.NetworkPrinterResponder;

/** The Wi-Fi Direct link, with the host's Wi-Fi Direct manager and the stand-in printer on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiP2pServiceTest.P2pHost.class)
public class WifiP2pServiceTest {

	private static final String PRINTER_MAC = "74:f0:7d:12:34:56";
	private static final int PORT = 9100;

	/** The host's manager, with the peer scan and the group it forms, which it leaves out. */
	@Implements(WifiP2pManager.class)
	public static class P2pHost extends ShadowWifiP2pManager {
		/**
		 * Static because Robolectric builds the shadow itself; setUp assigns all three before each
		 * test.
		 */
		static WifiP2pDeviceList peers;
		static WifiP2pInfo group;
		static int peerRequests;

		@Implementation
		protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
			// Discovery always succeeds at once.
			listener.onSuccess();
		}

		@Implementation
		protected void requestPeers(WifiP2pManager.Channel channel, WifiP2pManager.PeerListListener listener) {
			// Counted so a test can see how often the link asked for peers.
			peerRequests++;
			listener.onPeersAvailable(peers);
		}

		@Implementation
		protected void requestConnectionInfo(WifiP2pManager.Channel channel, WifiP2pManager.ConnectionInfoListener listener) {
			// Answers with the group set up in setUp, formed and owned by 127.0.0.1.
			listener.onConnectionInfoAvailable(group);
		}
	}

	/** The printer service the link is handed to. */
	private static class Printer extends POSPrinterBaseService {
		/**
		 * Claims, I/O and health checks do nothing; the test needs this service only as the owner
		 * and event source of the link.
		 */
		@Override public void claimUsb(int timeout) {}
		@Override public void claimBluetooth(String address, int timeout) {}
		@Override public void claimNetwork(String address, int port, int timeout) {}
		@Override public void directIO(int command, int[] data, Object object) {}
		@Override public void checkHealth(int level) {}
		@Override public void release() {}
	}

	private final Context context = RuntimeEnvironment.getApplication();
	private final BlockingQueue<Event> events = new LinkedBlockingQueue<>();
	private final Printer service = new Printer();
	private NetworkPrinterResponder printer;
	private WifiP2pService link;

	@Before
	public void setUp() throws Exception {
		printer = new NetworkPrinterResponder(PRINTER_MAC.toUpperCase(), "127.0.0.1", PORT, 1);
		WifiP2pDevice device = new WifiP2pDevice();
		device.deviceAddress = PRINTER_MAC;
		// The scan finds one peer, whose address is PRINTER_MAC.
		P2pHost.peers = new WifiP2pDeviceList(new ArrayList<>(Collections.singletonList(device)));
		P2pHost.group = new WifiP2pInfo();
		P2pHost.group.groupFormed = true;
		P2pHost.group.groupOwnerAddress = InetAddress.getByName("127.0.0.1");
		// Reset because the counter is static and would otherwise carry over from an earlier test.
		P2pHost.peerRequests = 0;
		// Status events from the link go to the events queue.
		link = new WifiP2pService(context, service, CommonService.getInputQueue(), events);
		// Starts with a 3000 timeout; the silent-printer test restarts the link with 0.
		link.start(PRINTER_MAC, PORT, 3000);
	}

	@After
	public void tearDown() {
		link.stop();
		// Runs whatever the stop posted to the main looper before the responder closes.
		ShadowLooper.idleMainLooper();
		printer.close();
	}

	private void broadcast(Intent intent) {
		context.sendBroadcast(intent);
		// The link's receivers run on the main looper, so it is idled before returning.
		ShadowLooper.idleMainLooper();
	}

	private void connected() {
		// A connected NetworkInfo, carried in the connection-changed broadcast as
		// EXTRA_NETWORK_INFO.
		NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 13, 0, true, NetworkInfo.State.CONNECTED);
		broadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, connected));
	}

	@Test
	public void connectsToThePrinterOnceTheGroupForms() throws Exception {
		broadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
		connected();

		link.sendData("hello".getBytes());
		// The handshake's status request, then the data.
		byte[] expected = { 0x10, 0x04, 0x01, 'h', 'e', 'l', 'l', 'o' };
		// Polls up to 100 times at 20 ms, 2 s in all, until the responder holds as many bytes as
		// expected.
		for (int i = 0; i < 100 && printer.received().length < expected.length; i++) {
			Thread.sleep(20);
		}
		assertArrayEquals(expected, printer.received());
		// A working link reports no status.
		assertTrue(events.isEmpty());
	}

	@Test
	public void aSecondConnectedStateClosesTheLinkBefore() throws Exception {
		connected();
		connected();

		// The printer takes one link at a time: the second is served once the first is closed.
		link.sendData("hello".getBytes());
		// Two handshakes, one per connection, then the data once.
		byte[] expected = { 0x10, 0x04, 0x01, 0x10, 0x04, 0x01, 'h', 'e', 'l', 'l', 'o' };
		for (int i = 0; i < 100 && printer.received().length < expected.length; i++) {
			Thread.sleep(20);
		}
		assertArrayEquals(expected, printer.received());
		assertTrue(events.isEmpty());
	}

	@Test
	public void aLinkThatDoesNotOpenReportsItsStatus() throws Exception {
		// With the responder closed nothing listens on the port, so opening the link fails.
		printer.close();
		connected();
		// The failure arrives as status 2004 within 1 s.
		assertEquals(2004, ((StatusEvent) events.poll(1, TimeUnit.SECONDS)).getStatus());
	}

	@Test(timeout = 10000)
	public void withoutATimeoutThePrinterIsNotWaitedForOnTheMainThread() throws Exception {
		// This socket's backlog accepts the connect, but nothing ever reads or answers.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			link.stop();
			// Restarted on the silent port with timeout 0.
			link.start(PRINTER_MAC, silent.getLocalPort(), 0);
			long begin = System.currentTimeMillis();
			connected();
			// connected() idles the main looper, so returning within 5 s shows the wait for the
			// printer does not happen there.
			assertTrue(System.currentTimeMillis() - begin < 5000);
		}
	}

	@Test
	public void aFailedConnectReportsItsStatusAndIsTriedAgain() throws Exception {
		// The next action the link asks the manager for fails with BUSY.
		shadowOf((WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE)).setNextActionFailure(WifiP2pManager.BUSY);
		broadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
		Event event = events.poll(1, TimeUnit.SECONDS);
		// The failure is reported as status 2004, with the printer service as its source.
		assertEquals(2004, ((StatusEvent) event).getStatus());
		assertSame(service, event.getSource());

		broadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
		// The second broadcast asks for peers again: two requests in all, one per broadcast.
		assertEquals(2, P2pHost.peerRequests);
	}
}
