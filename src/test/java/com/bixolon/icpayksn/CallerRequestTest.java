package com.bixolon.icpayksn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Printer;

/**
 * A caller app's requests (the sample files in src/test/resources/requests): each runs from
 * MainActivity's launch Intent to the result handed back, and the request's data is released.
 */
@RunWith(RobolectricTestRunner.class)
public class CallerRequestTest {

	private static final String RESULT = "\"Contents.resultContents\":\"{\\\"Attributes.resultForPakageName\\\":\\\"com.example.pos\\\",\\\"Attributes.resultForUTI\\\":\\\"com.example.pos.RESULT\\\"}\"";

	@Rule
	public AppDriver.Rig rig = new AppDriver.Rig();

	/** The payment server, with approvals granted before: "group;TID;no;yyMMdd;total;A" lines. */
	private void van(String... approvals) throws Exception {
		Files.write(new File(rig.getRoot(), "van.txt").toPath(), String.join("\n", approvals).getBytes(StandardCharsets.UTF_8));
		rig.van(null);
	}

	private static String sample(String name) throws Exception {
		return new String(Files.readAllBytes(Paths.get("src/test/resources/requests", name)), StandardCharsets.UTF_8);
	}

	private static AppDriver start(String request) {
		return new AppDriver().start(new Intent(Intent.ACTION_MAIN).putExtra(MainActivity.EXTRA_REQUEST, request));
	}

	/**
	 * The result as the activity's result and as the broadcast to the caller's package and
	 * action; the request's data released after. Returns the response record.
	 */
	private static String replied(AppDriver app, String status, String cardNumber) {
		boolean done = app.until(() -> app.result() != null && !MainActivity.printing, 20000);
		assertTrue(app.screen(), done);
		Intent result = app.result();
		assertEquals(result.getStringExtra("response") + " " + app.toasts, status, result.getStringExtra("status"));
		assertEquals(cardNumber, result.getStringExtra("cardNumber"));
		List<Intent> sent = shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(1, sent.size());
		assertEquals("com.example.pos", sent.get(0).getPackage());
		assertEquals("com.example.pos.RESULT", sent.get(0).getAction());
		assertEquals(status, sent.get(0).getStringExtra("status"));
		assertEquals(cardNumber, sent.get(0).getStringExtra("cardNumber"));
		assertEquals(result.getStringExtra("response"), sent.get(0).getStringExtra("response"));
		assertTrue(app.top().isFinishing());
		assertFalse(MainActivity.statusStore.isDataLoaded());
		assertEquals("", MainActivity.statusStore.getAmount());
		assertEquals("", MainActivity.statusStore.getNotifyStatus());
		assertNull(MainActivity.cardReader.getCardNumber());
		assertNull(MainActivity.cardReader.getReadHardwareId());
		assertNull(MainActivity.paymentLog);
		return result.getStringExtra("response");
	}

	private static String receipt() throws Exception {
		File file = Printer.receiptFile();
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
	}

	/** The request names its shop in Korean (businessInfo). */
	@Test
	public void creditApprovalRequestReadsTheCardAndApproves() throws Exception {
		AppDriver app = start(sample("credit-approval.json"));
		assertTrue(app.untilScreen(ActivityCreditApproval.class, 5000));
		app.settle(500);
		app.click("btnOK"); // the card is in: the person touches OK
		String response = replied(app, "Finish", "");
		assertTrue(response, response.startsWith("IC;0210;1234567890;000000000001;O;0000;"));
		assertTrue(response, response.contains("정상승인") && response.contains(";11000;") && response.contains(";9410-12**-****-****;"));
		assertTrue(receipt(), receipt().contains("합       계:           11,000원"));
	}

	@Test
	public void creditCancelRequestCancelsTheApproval() throws Exception {
		van("credit;1234567890;00000001;261212;11000;A");
		AppDriver app = start(sample("credit-cancel.json"));
		assertTrue(app.untilScreen(ActivityCreditCancel.class, 5000));
		app.settle(500);
		app.click("btnOK");
		String response = replied(app, "Finish", "");
		assertTrue(response, response.startsWith("IC;0430;1234567890;") && response.contains("정상취소"));
		assertTrue(receipt(), receipt().contains("합       계:          -11,000원"));
	}

	/** The request names its shop in Korean (businessInfo). */
	@Test
	public void cashReceiptRequestRunsByItself() throws Exception {
		String response = replied(start(sample("cash-approval.json")), "Finish", "");
		assertTrue(response, response.startsWith("HK;0210;1234567890;") && response.contains("정상승인") && response.contains(";01012345678;"));
		assertTrue(receipt(), receipt().contains("식별번호:01012345678") && receipt().contains("합       계:            5,500원"));
	}

	@Test
	public void cashCancelRequestCancelsTheCashReceipt() throws Exception {
		van("cash;1234567890;00000002;261212;5500;A");
		String response = replied(start(sample("cash-cancel.json")), "Finish", "");
		assertTrue(response, response.startsWith("HK;0430;1234567890;") && response.contains("정상취소"));
		assertTrue(receipt(), receipt().contains("합       계:           -5,500원"));
	}

	@Test
	public void cardNumberRequestHandsBackTheMaskedNumberOnly() throws Exception {
		AppDriver app = start(sample("card-number.json"));
		assertTrue(app.untilScreen(ActivityCreditApproval.class, 5000));
		app.settle(500);
		app.click("btnOK");
		assertEquals("", replied(app, "Finish", "9410-12**-****-****"));
		assertEquals("", receipt());
	}

	/** A request keeps no field of the one before: with no digitalSign of its own, 60,000 is signed. */
	@Test
	public void theNextRequestKeepsNoFieldOfTheLastOne() throws Exception {
		replied(start(sample("cash-approval.json").replace("\\\"Attributes.isBusiness", "\\\"Attributes.digitalSign\\\":\\\"NO\\\",\\\"Attributes.isBusiness")), "Finish", "");
		AppDriver app = start(sample("credit-approval.json").replace("\\\"Attributes.digitalSign\\\":\\\"NO\\\",", "").replace("11000", "60000"));
		assertTrue(app.untilScreen(ActivityCreditApproval.class, 5000));
		app.settle(500);
		app.click("btnOK");
		assertTrue(app.screen(), app.until(() -> app.top() instanceof ActivityCreditApproval && app.view("signView1").getVisibility() == View.VISIBLE, 10000));
	}

	/** The text's delayPrint ("soon") is not a number: it is taken as 0. */
	@Test
	public void printLinesAndBarcodeFollowTheReceipt() throws Exception {
		replied(start(sample("print-lines.json")), "Finish", "");
		String receipt = receipt();
		assertTrue(receipt, receipt.indexOf("합       계:            5,500원") < receipt.indexOf("Thank you"));
		assertTrue(receipt, receipt.indexOf("Thank you") < receipt.indexOf("[barcode 73: 1234567890128]"));
	}

	/** The receipt's transaction ends in an error event, not in output complete. */
	@Test
	public void paperRunningOutWhileTheReceiptPrintsStillAnswersTheCaller() throws Exception {
		AppDriver app = start(sample("credit-approval.json"));
		assertTrue(app.untilScreen(ActivityCreditApproval.class, 5000));
		app.settle(500);
		System.setProperty("standin.printer.state", "paper");
		app.click("btnOK");
		assertTrue(replied(app, "Finish", "").contains("정상승인"));
	}

	@Test
	public void anInstalledRestrictedAppRefusesTheRequest() throws Exception {
		ComponentName blocked = new ComponentName("com.example.blocked", "com.example.blocked.Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(blocked);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(blocked, launcher);
		AppDriver app = start(sample("cash-approval.json").replace("\"Contents.config\":\"{",
				"\"Contents.config\":\"{\\\"Attribute.restrictionApp\\\":\\\"com.example.blocked\\\","));
		String message = "사용 제한 앱이 설치되어 있습니다 : com.example.blocked";
		assertEquals(message, replied(app, "PaymentError", ""));
		assertTrue(app.toasts.toString(), app.toasts.contains(message));
		assertEquals("", receipt());
	}

	@Test
	public void aMissingOrMalformedFieldComesBackAsPaymentError() throws Exception {
		AppDriver app = start("{\"Contents.paymentCredit\":\"{\\\"Attributes.amount\\\":\\\"1000\\\",\\\"Attributes.useAgent\\\":\\\"CHHO\\\"}\","
				+ "\"Contents.config\":\"{\\\"Attributes.printerMacAddress\\\":\\\"" + StandInRig.MAC + "\\\"}\"," + RESULT + "}");
		assertEquals("결제일 정보 누락", replied(app, "PaymentError", ""));

		AppDriver.closePrinter();
		AppDriver.localSettings(rig.getRoot());
		app = start("{" + RESULT + ",\"Contents.paymentCash\":");
		assertEquals("PaymentError", app.result().getStringExtra("status"));
		assertEquals("요청 데이터 오류", app.result().getStringExtra("response"));
		assertTrue(app.toasts.toString(), app.toasts.contains("요청 데이터 오류"));
	}
}
