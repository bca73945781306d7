/*
 * Drives whole credit card jobs through the app's screens with AppDriver, and checks screens,
 * toasts, the receipt text from Printer and the record file van.txt that VanServer keeps in the
 * rig's folder. Each test starts the app with a shop through AppDriver.startWithShop, then chains
 * clicks and typing through approve or cancel, and printAndClose prints and returns to the menu.
 * Within a test the server numbers approvals from 00000001 upward. The card kind the reader
 * reports is chosen through the system property standin.card.kind.
 */
package com.bixolon.icpayksn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import device.event.StatusEvent;

import standin.Printer;
import standin.VanServer;

/** Credit card approval and cancel, from the app's start, with the stand-in printer and payment server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreditJobsTest {

	/**
	 * A new rig per test; its root folder holds van.txt, whose first line the cancel tests read
	 * for the server's record of the job.
	 */
	@Rule
	public AppDriver.Rig rig = new AppDriver.Rig();

	/** From the menu: credit approval of amount, paid in full, with the card that is in the reader. */
	private static void approve(AppDriver app, String amount) {
		// Types the amount and "00" into the instrumment field, then confirms twice; callers wait
		// for the outcome themselves with untilScreen or until.
		app.click("btnCreditApproval").type("editTextApprovalPrice", amount).type("editTextApprovalInstrumment", "00")
				.click("btnOK").click("btnOK");
	}

	/** On a completed screen: closes its message, prints the receipt and goes back to the menu. */
	private static String printAndClose(AppDriver app, String approvalNo) throws Exception {
		app.click("btnOK").click("btnPrint");
		// Waits up to 8 s for the receipt file to hold this approval number, so a receipt from an
		// earlier job with another number cannot pass.
		assertTrue(app.until(() -> receipt().contains("승인번호:" + approvalNo), 8000));
		app.click("btnOK");
		// The last btnOK leaves the completed screen; the menu must be on top within 3 s before
		// the receipt is read back.
		assertTrue(app.untilScreen(MainActivity.class, 3000));
		return receipt();
	}

	private static String receipt() {
		try {
			File file = Printer.receiptFile();
			// A missing file gives "", which lets a test check that nothing was printed before
			// btnPrint; any read failure also gives "", so polling callers keep waiting instead of
			// throwing.
			return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
		} catch (Exception e) {
			return "";
		}
	}

	private static String shown(AppDriver app, String id) {
		return ((TextView) app.view(id)).getText().toString().trim();
	}

	private static String today(String pattern) {
		// Formats the current time in the JVM's default time zone; pattern yyMMdd gives six
		// digits, two each for year, month and day.
		return new SimpleDateFormat(pattern).format(new Date());
	}

	@Test
	public void approvalAbove50000IsSignedOnThePadAndTheSignatureIsPrinted() throws Exception {
		AppDriver app = AppDriver.startWithShop();
		approve(app, "60000");
		// An amount of 60000 must bring up the signature pad within 10 s; the 10000 and 20000 jobs
		// in other tests complete without it.
		assertTrue(app.until(() -> app.view("signView1").getVisibility() == View.VISIBLE, 10000));
		app.sign("signView1");
		app.click("btnOK");
		assertTrue(app.toasts.toString(), app.untilScreen(ActivityCreditCompletedApproval.class, 15000));
		String receipt = printAndClose(app, "00000001");
		// (?s) lets . cross line breaks, so the pattern needs the amount line somewhere before the
		// signature heading, and the heading's next line must start with an image marker.
		assertTrue(receipt, receipt.matches("(?s).*승인금액:60000.*서명\\(SIGNATURE\\)\n\\[image .*"));
	}

	@Test
	public void swipeFallbackAndSwipeOnlyCardAreApproved() throws Exception {
		AppDriver app = AppDriver.startWithShop();
		String[] kinds = { "FALLBACK", "MS" };
		for (int i = 0; i < kinds.length; i++) {
			// Set before each approve so that job reads this card kind.
			System.setProperty("standin.card.kind", kinds[i]);
			approve(app, "20000");
			assertTrue(kinds[i] + app.toasts, app.untilScreen(ActivityCreditCompletedApproval.class, 15000));
			// Both kinds show the same masked number as the chip card in the next test.
			assertEquals("9410-12**-****-9016", shown(app, "editTextCompleteCardNum"));
			// The server numbers approvals in order, so the first pass expects 00000001 and the
			// second 00000002.
			printAndClose(app, "0000000" + (i + 1));
		}
	}

	@Test
	public void icCardApprovalIsShownPrintedOnPrintAndCancelled() throws Exception {
		AppDriver app = AppDriver.startWithShop();
		approve(app, "10000");
		assertTrue(app.toasts.toString(), app.untilScreen(ActivityCreditCompletedApproval.class, 15000));
		// Taken before the cancel so the cancel quotes the same approval date the screen shows.
		String date = today("yyMMdd");
		assertEquals("9410-12**-****-9016", shown(app, "editTextCompleteCardNum"));
		assertEquals("신용", shown(app, "editTextCompleteCardType"));
		assertEquals(date, shown(app, "editTextCompleteApprovalDate"));
		assertEquals("10000", shown(app, "editTextCompletePrice"));
		assertEquals("00000001", shown(app, "editTextCompleteApprovalNum"));
		// Nothing is printed until btnPrint, so the receipt file is still absent or empty here.
		assertEquals("", receipt());

		String receipt = printAndClose(app, "00000001");
		for (String line : new String[] { "카드종류:국내전용카드", "카드번호:9410-12**-****-9016", "승인금액:10000",
				"승인일시:" + today("yyyy/MM/dd"), "합       계:           10,000원" })
			assertTrue(receipt, receipt.contains(line));

		// The cancel must quote the approval's date, amount and number.
		cancel(app, date, "10000", "00000001");
		assertTrue(app.toasts.toString(), app.untilScreen(ActivityCreditCompletedCancel.class, 15000));
		assertEquals("10000", shown(app, "editTextCompletePrice"));
		assertEquals("00000001", shown(app, "editTextCompleteApprovalNum"));
		// After the cancel, the server's first record line ends in the amount and state C; the
		// line seeded in the next test ends in A for a standing approval.
		assertTrue(Files.readAllLines(new File(rig.getRoot(), "van.txt").toPath()).get(0).endsWith(";10000;C"));
	}

	private static void cancel(AppDriver app, String date, String amount, String approvalNo) {
		app.click("btnCreditCancel").type("editTextApprovalDate", date).type("editTextCancelPrice", amount)
				.type("editTextApprovalNum", approvalNo).type("editTextInstrumment", "00").click("btnOK").click("btnOK");
	}

	@Test
	public void printerPowerOffOnTheCompletedCancelClearsTheCancelledCard() throws Exception {
		// Seeds the server's record with a 10000 approval numbered 00000001 today,
		// semicolon-separated and in state A, so a cancel can run without an approval first.
		Files.write(new File(rig.getRoot(), "van.txt").toPath(), ("credit;1234567890;00000001;" + today("yyMMdd") + ";10000;A").getBytes(StandardCharsets.UTF_8));
		// Called after the record is written; the seeded approval is what the cancel below finds.
		rig.van(null);
		AppDriver app = AppDriver.startWithShop();
		cancel(app, today("yyMMdd"), "10000", "00000001");
		assertTrue(app.toasts.toString(), app.untilScreen(ActivityCreditCompletedCancel.class, 15000));
		// Feeds status 2004 straight into the app's printer listener while the completed-cancel
		// screen is up; the app must go back to the menu and clear the stored approval number.
		MainActivity.printer.onStatusUpdate(new StatusEvent(MainActivity.printer.getPrinter(), 2004));
		assertTrue(app.untilScreen(MainActivity.class, 3000));
		MainActivity.printer.closePrinter(); // the stand-in's link is still up
		assertEquals("", MainActivity.approvalResponse.getApprovalNo());
	}

	@Test
	public void refusalsOfTheServerAreShownAndNothingCompletes() throws Exception {
		AppDriver app = AppDriver.startWithShop();
		// No approval 12345678 exists on the server, so the cancel is refused and the app returns
		// to the menu with the server's message as a toast.
		cancel(app, today("yyMMdd"), "15000", "12345678");
		assertTrue(app.untilScreen(MainActivity.class, 15000));
		assertTrue(app.toasts.toString(), app.until(() -> app.toasts.toString().contains("원거래 없음"), 2000));

		// An amount of zero is refused by the server with its own message.
		approve(app, "0");
		assertTrue(app.untilScreen(MainActivity.class, 15000));
		assertTrue(app.toasts.toString(), app.until(() -> app.toasts.toString().contains("금액 오류"), 2000));
	}

	@Test
	public void approvalThatTheServerNeverAnswersEndsAfterItsTimeout() throws Exception {
		AppDriver app = AppDriver.startWithShop();
		// The server is stopped first so the silent socket can bind its port.
		rig.van.stop();
		// This socket accepts connections through its backlog but never reads or answers, so the
		// request ends only by the app's own timeout; closing it at the end frees the port.
		try (ServerSocket silent = new ServerSocket(VanServer.PORT, 50, InetAddress.getByName(System.getProperty("van.address")))) {
			approve(app, "10000");
			// Waits up to 20 s for a third toast, which at index 2 must be the network error.
			assertTrue(app.until(() -> app.toasts.size() > 2, 20000));
			assertTrue(app.untilScreen(MainActivity.class, 3000));
			assertEquals(app.toasts.toString(), "Network Error", app.toasts.get(2));
		}
	}

	@Test
	public void failedChipCompletionCancelsTheApprovalAtTheServer() throws Exception {
		AppDriver app = AppDriver.startWithShop();
		approve(app, "60000");
		assertTrue(app.until(() -> app.view("signView1").getVisibility() == View.VISIBLE, 10000));
		// Switching the card kind once the pad shows makes the chip step after signing fail.
		System.setProperty("standin.card.kind", "NONE"); // the card is pulled out while signing
		app.sign("signView1");
		app.click("btnOK");
		assertTrue(app.untilScreen(MainActivity.class, 15000));
		assertTrue(app.toasts.toString(), app.toasts.contains("EMV 완료 거래 실패, 결제 취소 성공"));
		// The approval made before signing must be marked C, cancelled, in the server's record.
		assertTrue(Files.readAllLines(new File(rig.getRoot(), "van.txt").toPath()).get(0).endsWith(";60000;C"));
	}
}
