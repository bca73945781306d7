package com.fenvilia.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.device.ProtocolException;

import com.fenvilia.printer.Printer;
import com.fenvilia.printer.SPP_R215;
import com.fenvilia.services.smartcardrwkicc.SmartCardRWKiccService;
import com.fenvilia.services.smartcardrwksnet.SmartCardRWKsNetService;
import com.fenvilia.services.smartcardrwnice.SmartCardRWNiceService;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The three smart card families on the shared link, claimed and used as a control would. A small
 * reader at the far end of the job queue answers each frame from the request: status requests
 * with the card state below, data with the data sent back, sessions with the session byte.
 */
public class SmartCardServicesTest {

	private static final String MAC = "00:11:22:33:44:55";

	private volatile int cardState = 0x09;
	private volatile int readerStatus = 0;
	private final List<byte[]> requests = new CopyOnWriteArrayList<byte[]>();
	private Thread reader;

	@Before
	public void setUp() {
		CommonService.attach("Bluetooth", MAC, new Object(), new SPP_R215());
		reader = new Thread(() -> {
			try {
				while (true) {
					PrintJob job = CommonService.getJobQueue().take();
					requests.add(job.getData());
					byte[] reply = answer(job.getData());
					if (reply != null) {
						CommonService.route(reply);
					}
				}
			} catch (InterruptedException e) {
				// test over
			}
		});
		reader.setDaemon(true);
		reader.start();
	}

	@After
	public void tearDown() {
		reader.interrupt();
		CommonService.detach();
	}

	private byte[] answer(byte[] f) {
		int rest = (f[3] & 0xFF) | (f[4] & 0xFF) << 8;
		if (((f[6] & 0xFF) << 8 | (f[7] & 0xFF)) == rest - 4 && f[f.length - 2] == 0x03) {
			byte cid = f[8];
			byte[] data = Arrays.copyOfRange(f, 9, f.length - 2);
			switch (cid & 0xFF) {
				case 0x81:
					return new byte[] {2, (byte) 0x80, 2, (byte) readerStatus, (byte) cardState, (byte) 0xFF};
				case 0x83:
					return new byte[] {2, (byte) 0x80, 1, (byte) readerStatus, (byte) 0xFF};
				case 0x84:
					return new byte[] {2, (byte) 0x80, 1, data[0], (byte) 0xFF};
				case 0x80:
				case 0x82: {
					byte[] r = new byte[data.length + 5];
					r[0] = 2;
					r[1] = (byte) 0x80;
					r[2] = (byte) (data.length + 1);
					System.arraycopy(data, 0, r, 4, data.length);
					r[r.length - 1] = (byte) 0xFF;
					return r;
				}
				default: {
					// transceive frame: STX, BE16 length, CID | 0x10, data, ETX, LRC
					byte[] r = new byte[data.length + 6];
					r[0] = 2;
					r[1] = (byte) ((data.length + 2) >> 8);
					r[2] = (byte) (data.length + 2);
					r[3] = (byte) (cid | 0x10);
					System.arraycopy(data, 0, r, 4, data.length);
					r[r.length - 2] = 3;
					return r;
				}
			}
		}
		// exchange frame: STX, CID, BCD length, data, LRC; the answer is status 0 and the data
		byte[] data = Arrays.copyOfRange(f, 9, f.length - 1);
		int n = data.length + 1;
		byte[] r = new byte[n + 5];
		r[0] = 2;
		r[1] = f[6];
		r[2] = (byte) ((n / 1000) << 4 | (n / 100) % 10);
		r[3] = (byte) ((n / 10) % 10 << 4 | n % 10);
		r[4] = (byte) readerStatus;
		System.arraycopy(data, 0, r, 5, data.length);
		return r;
	}

	@Test
	public void ksNetClaimsChecksHealthAndExchangesWithTheReader() throws Exception {
		SmartCardRWKsNetService service = new SmartCardRWKsNetService();
		service.claimBluetooth(MAC, 0);
		service.setDeviceEnabled(true);
		service.checkHealth(1);
		assertEquals("Power supply = 5V\nCard inserted", service.getProperties().getCheckHealthText());

		byte[] info = new byte[128];
		assertEquals(0, service.exchangeT0("26".getBytes(), info));
		assertEquals("261", new String(info, 0, 3));

		service.release();
		assertFalse(service.isClaimed());
	}

	@Test
	public void kiccClaimsChecksHealthAndReadsData() throws Exception {
		SmartCardRWKiccService service = new SmartCardRWKiccService();
		service.claimBluetooth(MAC, 0);
		service.setDeviceEnabled(true);
		service.checkHealth(1);
		assertEquals("Power supply = 5V\nCard inserted", service.getProperties().getCheckHealthText());

		int[] count = new int[1];
		String[] data = {"00A40400"};
		service.readData(11, count, data);
		assertEquals(8, count[0]);
		assertEquals("00A40400", data[0]);

		service.release();
		assertFalse(service.isDeviceEnabled());
	}

	@Test
	public void niceClaimsChecksHealthAndExchangesWithTheReader() throws Exception {
		SmartCardRWNiceService service = new SmartCardRWNiceService();
		service.claimBluetooth(MAC, 0);
		service.setDeviceEnabled(true);
		service.checkHealth(1);
		assertEquals("Power supply = 5V\nCard inserted", service.getProperties().getCheckHealthText());

		byte[] response = new byte[16];
		assertEquals(0, service.g(new byte[] {0x31, 0x32, 0x33}, response));
		assertArrayEquals(new byte[] {0x31, 0x32, 0x33}, Arrays.copyOf(response, 3));

		service.release();
	}

	@Test
	public void aClaimOfAnotherAddressIsRefused() {
		SmartCardRWKsNetService service = new SmartCardRWKsNetService();
		try {
			service.claimBluetooth("00:11:22:33:44:66", 0);
			fail();
		} catch (ProtocolException e) {
			assertEquals("This device cannot be claimed for exclusive access.", e.getMessage());
		}
		assertFalse(service.isClaimed());
	}

	@Test
	public void aFailedClaimLeavesNoRouteToTheService() throws Exception {
		CommonService.attach("Bluetooth", MAC, new Object(), new Printer() {
			public byte[] wrapSmartCardData(byte[] data) { return data; }
			public byte[] getSmartCardStatusCommand() { return null; }
			public byte[] getSmartCardReleaseCommand() { return null; }
			public byte[] getSmartCardModeCommand(int mode) { return null; }
			public byte[] getSmartCardSessionCommand(int flags) { return null; }
		});
		SmartCardRWKiccService service = new SmartCardRWKiccService();
		try {
			service.claimBluetooth(MAC, 0);
			fail();
		} catch (ProtocolException e) {
			assertEquals("This device cannot be claimed for exclusive access.", e.getMessage());
		}
		byte[] reply = {2, (byte) 0x80, 1, 0, (byte) 0xFF};
		CommonService.route(reply);
		assertSame(reply, CommonService.getInputQueue().poll());
	}

	@Test
	public void aSupplyOfThreeReadsOnePointEightVolts() throws Exception {
		cardState = 0x0B;
		SmartCardRWKiccService kicc = new SmartCardRWKiccService();
		kicc.claimBluetooth(MAC, 0);
		kicc.setDeviceEnabled(true);
		kicc.checkHealth(1);
		assertEquals("Power supply = 1.8V\nCard inserted", kicc.getProperties().getCheckHealthText());
		kicc.release();

		SmartCardRWNiceService nice = new SmartCardRWNiceService();
		nice.claimBluetooth(MAC, 0);
		nice.setDeviceEnabled(true);
		nice.checkHealth(1);
		assertEquals("Power supply = 1.8V\nCard inserted", nice.getProperties().getCheckHealthText());
		nice.release();
	}

	@Test
	public void aReaderErrorAbove0x7FIsNamed() throws Exception {
		readerStatus = 0xFE;
		SmartCardRWKsNetService ksNet = new SmartCardRWKsNetService();
		ksNet.claimBluetooth(MAC, 0);
		ksNet.setDeviceEnabled(true);
		try {
			ksNet.setLevel(1);
			fail();
		} catch (ProtocolException e) {
			assertEquals("The card is not present or it is mute.", e.getMessage());
		}
		ksNet.release();

		SmartCardRWNiceService nice = new SmartCardRWNiceService();
		nice.claimBluetooth(MAC, 0);
		nice.setDeviceEnabled(true);
		try {
			nice.e(1);
			fail();
		} catch (ProtocolException e) {
			assertEquals("The card is not present or it is mute.", e.getMessage());
		}
		nice.release();
	}

	@Test
	public void aReleasedKsNetServiceIsDisabledAndCanBeClaimedAgain() throws Exception {
		SmartCardRWKsNetService service = new SmartCardRWKsNetService();
		service.claimBluetooth(MAC, 0);
		service.setDeviceEnabled(true);
		service.release();
		try {
			service.exchangeT0("26".getBytes(), new byte[128]);
			fail();
		} catch (ProtocolException e) {
			assertEquals("The device is not enabled.", e.getMessage());
		}
		service.claimBluetooth(MAC, 0);
		assertTrue(service.isClaimed());
	}

	@Test
	public void niceSendsTheDataItIsGiven() throws Exception {
		SmartCardRWNiceService service = new SmartCardRWNiceService();
		service.claimBluetooth(MAC, 0);
		service.setDeviceEnabled(true);
		assertEquals(0, service.j(new byte[] {0x41, 0x42}));
		byte[] frame = requests.get(requests.size() - 1);
		assertArrayEquals(new byte[] {0x41, 0x42}, Arrays.copyOfRange(frame, 9, 11));
		service.release();
	}
}
