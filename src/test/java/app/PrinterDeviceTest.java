/*
 * Robolectric tests that drive PrinterDevice and SmartCard against StandInRig, with output checked
 * as text lines in a temporary receipt file. Each test picks the rig's behaviour through system
 * properties (card kind, printer state) set before opening, and tearDown closes the card, then the
 * printer, and clears every such property. openCard builds on openPrinter, so card tests always
 * have an open, enabled printer beneath them.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.device.ProtocolException;

import com.bixolon.icpayksn.StandInRig;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class PrinterDeviceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File receipt;
	private PrinterDevice printer;
	private SmartCard card;

	@Before
	public void setUp() throws Exception {
		receipt = new File(tmp.getRoot(), "receipt.txt");
		// Printed output is read back from this file, so the property is set before anything
		// opens.
		System.setProperty("standin.receipt", receipt.getPath());
	}

	@After
	public void tearDown() throws Exception {
		// The card is closed first because openCard opened it on top of the printer.
		if (card != null) {
			card.close();
		}
		if (printer != null) {
			printer.close();
		}
		// Clearing all three properties keeps one test's card kind or printer state out of the
		// next test.
		System.clearProperty("standin.receipt");
		System.clearProperty("standin.card.kind");
		System.clearProperty("standin.printer.state");
	}

	private void openPrinter() throws Exception {
		// silentPrinterTimesOut skips this step to get a printer that never answers.
		StandInRig.attachPrinter(StandInRig.MAC);
		printer = new PrinterDevice();
		printer.open(StandInRig.MAC, 3000);
		printer.setDeviceEnabled(true);
	}

	private void openCard() throws Exception {
		openPrinter();
		card = new SmartCard();
		card.open(3000);
		card.setDeviceEnabled(true);
	}

	@Test
	public void printsCenteredKoreanTextOnTheReceipt() throws Exception {
		openPrinter();
		// The expected line is 13 spaces and the three Korean characters; none of the escape
		// sequences appear in the text.
		printer.printNormal(2, "\u001b|N\u001b|cA\u001b|bC영수증\u001b|!bC\n");
		List<String> lines = Files.readAllLines(receipt.toPath(), StandardCharsets.UTF_8);
		assertEquals("             영수증", lines.get(lines.size() - 1));
	}

	@Test
	public void transactionIsPrintedAtItsEndAndReportsOutputComplete() throws Exception {
		openPrinter();
		final boolean[] complete = new boolean[1];
		printer.setAsyncMode(true);
		printer.addOutputCompleteListener(e -> complete[0] = true);
		// Between 11 and 12 the prints are held back, which the assertFalse on the receipt file
		// checks.
		printer.transactionPrint(2, 11);
		printer.printNormal(2, "first\n");
		printer.printNormal(2, "second\n" + com.fenvilia.printer.PrinterCommand.CUT_PAPER);
		assertFalse(receipt.exists());
		printer.transactionPrint(2, 12);
		// Async mode finishes on another thread, so this polls up to 100 times at 20 ms, about two
		// seconds.
		for (int i = 0; i < 100 && !complete[0]; i++) {
			Thread.sleep(20);
		}
		assertTrue(complete[0]);
		List<String> lines = Files.readAllLines(receipt.toPath(), StandardCharsets.UTF_8);
		assertEquals("first", lines.get(0));
		assertEquals("second", lines.get(1));
		assertTrue(lines.get(2).contains("cut"));
	}

	@Test
	public void paperEndIsAnErrorAndThrowsOnPrint() throws Exception {
		// Set before opening, so hasError is already true and printNormal fails with subcode 203.
		System.setProperty("standin.printer.state", "paper");
		openPrinter();
		assertTrue(printer.hasError());
		try {
			printer.printNormal(2, "x\n");
			fail();
		} catch (ProtocolException e) {
			assertEquals(203, e.getErrorSubcode());
		}
	}

	@Test
	public void silentPrinterTimesOut() throws Exception {
		printer = new PrinterDevice();
		// With no printer attached to the rig, the 200 ms limit runs out and isNotReady throws
		// error code 112.
		printer.open(StandInRig.MAC, 200);
		printer.setDeviceEnabled(true);
		try {
			printer.isNotReady();
			fail();
		} catch (ProtocolException e) {
			assertEquals(112, e.getErrorCode());
		}
	}

	@Test
	public void cancelEndsAReadThatWaitsForACard() throws Exception {
		// With no card present the read keeps waiting until cancelCommand returns 0, and the read
		// then returns 4105.
		System.setProperty("standin.card.kind", "NONE");
		openCard();
		final int[] result = {-1};
		Thread read = new Thread(() -> {
			try {
				result[0] = card.readBlocks("261212093000".getBytes(), "000051000".getBytes(), 20, new byte[2048], new int[1]);
			} catch (ProtocolException e) {
				// -2 tells a thrown exception apart from the -1 start value and the expected 4105.
				result[0] = -2;
			}
		});
		read.start();
		// Gives the read thread time to start waiting before the cancel.
		Thread.sleep(300);
		assertEquals(0, card.cancelCommand());
		read.join(5000);
		assertEquals(4105, result[0]);
	}

	@Test
	public void removedCardComesAsADataEvent() throws Exception {
		openCard();
		final int[] status = {0};
		card.addDataListener(e -> status[0] = e.getStatus());
		// Changed after opening, so readStatus answers EMP in bytes 4 to 6 and the listener gets
		// status 11.
		System.setProperty("standin.card.kind", "MS");
		assertEquals("EMP", new String(card.readStatus(), 4, 3, StandardCharsets.US_ASCII));
		for (int i = 0; i < 100 && status[0] == 0; i++) {
			Thread.sleep(20);
		}
		assertEquals(11, status[0]);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void logoIsPrintedAsAnImageLine() throws Exception {
		// Native graphics mode lets Bitmap really draw and compress the black PNG.
		File logo = new File(tmp.getRoot(), "logo.png");
		Bitmap bitmap = Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLACK);
		try (FileOutputStream out = new FileOutputStream(logo)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		openPrinter();
		// The 200x40 logo printed at 500 comes out 384 wide; 40 × 384 / 200 = 76.8, and the
		// expected height is 76.
		printer.printBitmap(0x02500000, logo.getPath(), 500, -2);
		List<String> lines = Files.readAllLines(receipt.toPath(), StandardCharsets.UTF_8);
		assertEquals("[image 384x76]", lines.get(lines.size() - 1));
	}
}
