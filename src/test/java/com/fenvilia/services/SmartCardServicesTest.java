package com.fenvilia.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.PrinterDevice;
import app.device.ProtocolException;

import com.bixolon.icpayksn.StandInRig;
import com.fenvilia.printer.Printer;
import com.fenvilia.printer.SPP_R215;
import com.fenvilia.services.smartcardrwkicc.SmartCardRWKiccService;
import com.fenvilia.services.smartcardrwksnet.SmartCardRWKsNetService;
import com.fenvilia.services.smartcardrwnice.SmartCardRWNiceService;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The three smart card families as a control uses them: over the printer link that
 * PrinterDevice opens to the stand-in printer (default card: 9410123456789016, expiry 3012),
 * or, for the reader answers the stand-in never gives, on a link without a printer where the
 * test hands the reader's reply to CommonService.route itself.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartCardServicesTest {

	/** The card's READ RECORD answer: tag 57 with the track 2 equivalent, then 90 00. */
	private static final String RECORD = "570B9410123456789016D3012F9000";

	/**
	 * Set only by openLink; tests that attach without a printer leave it null.
	 */
	private PrinterDevice printer;

	private void openLink() throws Exception {
		StandInRig.attachPrinter(StandInRig.MAC);
		printer = new PrinterDevice();
		printer.open(StandInRig.MAC, 3000);
	}

	/** A link with no printer at its end: the replies come from the test. */
	private static void attachWithoutPrinter() {
		// Registers the address with a placeholder object in place of a printer connection and an
		// SPP_R215 as the Printer, so nothing on the link answers and every reply must come from
		// the test.
		CommonService.attach("Bluetooth", StandInRig.MAC, new Object(), new SPP_R215());
	}

	/** Hands reply to CommonService.route once the next command is on the link, as the reader does. */
	private static void answerNextCommand(final byte[] reply) {
		// Start this before the service call: the thread blocks in take() until the call queues
		// its command, so the reply reaches route only after the command it answers has been sent.
		new Thread() {
			public void run() {
				try {
					CommonService.getJobQueue().take();
					CommonService.route(reply);
				} catch (InterruptedException e) {
				}
			}
		}.start();
	}

	@After
	public void tearDown() throws Exception {
		// Null for tests that used attachWithoutPrinter instead of openLink.
		if (printer != null) {
			printer.close();
		}
		// Runs after every test, including printer-less ones, because attach stores the link in
		// CommonService statics that outlive the test instance.
		CommonService.detach();
	}

	private static <T extends CommonService> T enabled(T service) throws ProtocolException {
		// Claims with timeout 0 and then enables, so the device errors the tests expect come from
		// the reader's replies, not from a disabled service.
		service.claimBluetooth(StandInRig.MAC, 0);
		service.setDeviceEnabled(true);
		return service;
	}

	@Test
	public void ksNetClaimsChecksHealthAndReadsTheReaderInformation() throws Exception {
		openLink();
		SmartCardRWKsNetService service = enabled(new SmartCardRWKsNetService());
		service.checkHealth(1);
		assertEquals("Power supply = 5V\nCard inserted", service.getProperties().getCheckHealthText());

		byte[] info = new byte[128];
		// Returns 0 on success and writes the reader's answer into info; only its first 21 bytes
		// are compared, as text.
		assertEquals(0, service.exchangeT0("26".getBytes(), info));
		assertEquals("ICR1000000000001V1.00", new String(info, 0, 21));
		service.release();
		assertFalse(service.isClaimed());
	}

	@Test
	public void kiccClaimsChecksHealthAndReadsARecordOfTheCard() throws Exception {
		openLink();
		SmartCardRWKiccService service = enabled(new SmartCardRWKiccService());
		service.checkHealth(1);
		assertEquals("Power supply = 5V\nCard inserted", service.getProperties().getCheckHealthText());

		int[] count = new int[1];
		String[] data = {"00B2010C00"};
		// The command goes in as hex text in data[0] and the reply comes back the same way, so
		// count[0] is the text length: 30 characters for RECORD, not the 15 bytes it encodes.
		service.readData(11, count, data);
		assertEquals(RECORD, data[0]);
		assertEquals(RECORD.length(), count[0]);
		service.release();
		assertFalse(service.isDeviceEnabled());
	}

	@Test
	public void niceClaimsChecksHealthAndReadsARecordOfTheCard() throws Exception {
		openLink();
		SmartCardRWNiceService service = enabled(new SmartCardRWNiceService());
		service.checkHealth(1);
		assertEquals("Power supply = 5V\nCard inserted", service.getProperties().getCheckHealthText());

		byte[] response = new byte[32];
		assertEquals(0, service.exchange6D(new byte[] {0x00, (byte) 0xB2, 0x01, 0x0C, 0x00}, response));
		StringBuilder hex = new StringBuilder();
		// exchange6D fills the 32-byte buffer without reporting a length here, so only
		// RECORD.length() / 2 = 15 bytes are turned into upper-case hex and compared.
		for (byte b : Arrays.copyOf(response, RECORD.length() / 2)) {
			hex.append(String.format("%02X", b));
		}
		assertEquals(RECORD, hex.toString());
		service.release();
	}

	@Test
	public void aClaimOfAnotherAddressIsRefused() throws Exception {
		openLink();
		SmartCardRWKsNetService service = new SmartCardRWKsNetService();
		try {
			// An address other than the one the link was opened for: the claim throws
			// ProtocolException and the service stays unclaimed.
			service.claimBluetooth("00:19:01:00:00:02", 0);
			fail();
		} catch (ProtocolException e) {
			assertEquals("This device cannot be claimed for exclusive access.", e.getMessage());
		}
		assertFalse(service.isClaimed());
	}

	@Test
	public void niceSendsTheDataItIsGiven() throws Exception {
		openLink();
		SmartCardRWNiceService service = enabled(new SmartCardRWNiceService());
		// a SELECT the card takes: status 0; sent without its data the reader answers 1 (wrong length)
		assertEquals(0, service.exchangeC4(new byte[] {0x00, (byte) 0xA4, 0x04, 0x00}));
		service.release();
	}

	@Test
	public void niceHandsBackTheCardsReplyAndItsCount() throws Exception {
		openLink();
		SmartCardRWNiceService service = enabled(new SmartCardRWNiceService());
		int[] count = new int[1];
		byte[] data = {0x00, (byte) 0xA4, 0x04, 0x00};
		// The same array carries the command in and the card's answer out; count[0] receives the
		// answer's length, here 2.
		service.exchangeData(0, count, data);
		assertEquals(2, count[0]);
		// the card's answer to the SELECT: 90 00
		assertEquals((byte) 0x90, data[0]);
		assertEquals(0, data[1]);
		service.release();
	}

	@Test
	public void aFailedClaimLeavesNoRouteToTheService() throws Exception {
		// A Printer that passes data through unchanged but returns null for every smart card
		// command; with it the claim fails.
		CommonService.attach("Bluetooth", StandInRig.MAC, new Object(), new Printer() {
			public byte[] wrapSmartCardData(byte[] data) { return data; }
			public byte[] getSmartCardStatusCommand() { return null; }
			public byte[] getSmartCardReleaseCommand() { return null; }
			public byte[] getSmartCardModeCommand(int mode) { return null; }
			public byte[] getSmartCardSessionCommand(int flags) { return null; }
		});
		SmartCardRWKiccService service = new SmartCardRWKiccService();
		try {
			service.claimBluetooth(StandInRig.MAC, 0);
			fail();
		} catch (ProtocolException e) {
			assertEquals("This device cannot be claimed for exclusive access.", e.getMessage());
		}
		byte[] reply = {2, (byte) 0x80, 1, 0, (byte) 0xFF};
		// After the failed claim route leaves the reply in the input queue, and assertSame shows
		// it is the very array that was routed.
		CommonService.route(reply);
		assertSame(reply, CommonService.getInputQueue().poll());
	}

	@Test
	public void aSupplyOfThreeReadsOnePointEightVolts() throws Exception {
		attachWithoutPrinter();
		SmartCardRWKiccService kicc = enabled(new SmartCardRWKiccService());
		// Queued for the command checkHealth sends; the KICC and NICE services are given the same
		// reply and must produce the same health text.
		answerNextCommand(new byte[] {2, (byte) 0x80, 2, 0, 0x0B, (byte) 0xFF});
		kicc.checkHealth(1);
		assertEquals("Power supply = 1.8V\nCard inserted", kicc.getProperties().getCheckHealthText());

		SmartCardRWNiceService nice = enabled(new SmartCardRWNiceService());
		answerNextCommand(new byte[] {2, (byte) 0x80, 2, 0, 0x0B, (byte) 0xFF});
		nice.checkHealth(1);
		assertEquals("Power supply = 1.8V\nCard inserted", nice.getProperties().getCheckHealthText());
	}

	@Test
	public void aHealthCheckTakesNoLeftReplyAndEndsWhenTheReaderIsSilent() throws Exception {
		attachWithoutPrinter();
		CommonService[] services = {new SmartCardRWKsNetService(), new SmartCardRWKiccService(), new SmartCardRWNiceService()};
		for (CommonService service : services) {
			enabled(service);
			// the reply to an earlier directIO, then nothing
			CommonService.route(new byte[] {2, (byte) 0x80, 3, 0, (byte) 0x90, 0, (byte) 0xFF});
			try {
				service.checkHealth(1);
				fail(service.getProperties().getCheckHealthText());
			} catch (ProtocolException e) {
				assertEquals("The card reader does not answer.", e.getMessage());
			}
		}
	}

	@Test
	public void aReaderErrorAbove0x7FIsNamed() throws Exception {
		attachWithoutPrinter();
		SmartCardRWKsNetService ksNet = enabled(new SmartCardRWKsNetService());
		// Queued before setLevel is called, so the call finds it waiting; the KsNet and NICE
		// services must turn it into the same error message.
		CommonService.route(new byte[] {2, (byte) 0x80, 1, (byte) 0xFE, (byte) 0xFF});
		try {
			ksNet.setLevel(1);
			fail();
		} catch (ProtocolException e) {
			assertEquals("The card is not present or it is mute.", e.getMessage());
		}

		SmartCardRWNiceService nice = enabled(new SmartCardRWNiceService());
		CommonService.route(new byte[] {2, (byte) 0x80, 1, (byte) 0xFE, (byte) 0xFF});
		try {
			nice.setPowerMode(1);
			fail();
		} catch (ProtocolException e) {
			assertEquals("The card is not present or it is mute.", e.getMessage());
		}
	}

	@Test
	public void aReleasedKsNetServiceIsDisabledAndCanBeClaimedAgain() throws Exception {
		attachWithoutPrinter();
		SmartCardRWKsNetService service = enabled(new SmartCardRWKsNetService());
		service.release();
		try {
			// release leaves the service disabled, so this call throws instead of exchanging data.
			service.exchangeT0("26".getBytes(), new byte[128]);
			fail();
		} catch (ProtocolException e) {
			assertEquals("The device is not enabled.", e.getMessage());
		}
		// The link attached at the start is still in place, so the released service can claim it
		// again without a new attach.
		service.claimBluetooth(StandInRig.MAC, 0);
		assertTrue(service.isClaimed());
	}
}
