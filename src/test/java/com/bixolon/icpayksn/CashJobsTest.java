package com.bixolon.icpayksn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.Intent;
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

import standin.VanServer;

@RunWith(RobolectricTestRunner.class)
public class CashJobsTest {

	@Rule
	public AppDriver.Rig rig = new AppDriver.Rig();

	private String receipt() throws Exception {
		File file = new File(rig.getRoot(), "receipt.txt");
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
	}

	/** Approves a cash receipt for a typed identity; returns the approval number shown. */
	private String approve(AppDriver app, String amount) {
		app.click("btnCashApproval").click("btnPerson").type("editTextPrice", amount).click("btnOK");
		app.type("editTextIdentity", "01012345678").click("btnOK");
		assertTrue(app.toasts.toString(), app.untilScreen(ActivityCashCompletedApproval.class, 10000));
		return ((TextView) app.view("editTextCompleteApprovalNum")).getText().toString().trim();
	}

	@Test
	public void withoutADownloadedShopTheServerRefusesTheRequestAndTheScreenCloses() throws Exception {
		AppDriver app = new AppDriver().start(new Intent()).chooseItem(0);
		app.click("btnCashApproval").click("btnPerson").type("editTextPrice", "10000").click("btnOK");
		app.type("editTextIdentity", "01012345678").click("btnOK");
		assertTrue(app.toasts.toString(), app.until(() -> app.toasts.toString().contains("전문 형식 오류"), 15000));
		assertTrue(app.untilScreen(MainActivity.class, 3000));
	}

	@Test
	public void cashReceiptForASwipedCardIsApproved() throws Exception {
		System.setProperty("standin.card.kind", "MS");
		AppDriver app = AppDriver.startWithShop();
		app.click("btnCashApproval").click("btnPerson").type("editTextPrice", "5000").click("btnOK");
		app.click("btnInputIdenity");
		assertTrue(app.until(() -> ((TextView) app.view("editTextIdentity")).getText().toString().contains("*"), 8000));
		app.click("btnOK");
		assertTrue(app.toasts.toString(), app.untilScreen(ActivityCashCompletedApproval.class, 10000));
		String shown = app.screen();
		assertTrue(shown, shown.contains("5000"));
	}

	@Test
	public void anIdentityTypedBeforeThePauseIsAskedForAgainNotSentMasked() throws Exception {
		AppDriver app = AppDriver.startWithShop();
		app.click("btnCashApproval").click("btnPerson").type("editTextPrice", "10000").click("btnOK");
		app.type("editTextIdentity", "01012345678");
		new Instrumentation().callActivityOnPause(app.top()); // the screen goes off
		new Instrumentation().callActivityOnResume(app.top());
		app.click("btnOK");
		assertTrue(app.toasts.toString(), app.toasts.contains("식별번호을 입력하세요."));
		app.type("editTextIdentity", "01012345678").click("btnOK");
		assertTrue(app.toasts.toString(), app.untilScreen(ActivityCashCompletedApproval.class, 10000));
		assertEquals("01012345678", ((TextView) app.view("editTextCompleteIdentity")).getText().toString());
	}

	@Test
	public void cancelIsRefusedWhileTheRequestRuns() throws Exception {
		AppDriver app = AppDriver.startWithShop();
		rig.van.stop();
		try (ServerSocket silent = new ServerSocket(VanServer.PORT, 50, InetAddress.getByName(System.getProperty("van.address")))) {
			app.click("btnCashApproval").click("btnPerson").type("editTextPrice", "10000").click("btnOK");
			app.type("editTextIdentity", "01012345678").click("btnOK").click("btnMenu");
			assertTrue(app.toasts.toString(), app.toasts.contains("이미 거래가 진행 중입니다."));
		}
		assertTrue(app.untilScreen(MainActivity.class, 20000));
		assertFalse(app.toasts.toString(), app.toasts.contains("결제를 취소 합니다."));
	}

	/** The typed identity stays after a swipe that fails and after leaving swipe mode while the reader waits. */
	@Test
	public void afterASwipeWithoutACardTheIdentityIsTyped() throws Exception {
		AppDriver app = AppDriver.startWithShop();
		app.click("btnCashCancel").click("btnPerson").type("editTextPrice", "20000").type("editTextApprovalDate", "261212");
		app.type("editTextApprovalNum", "00000001").type("editCancelReson", "1").click("btnOK");
		System.setProperty("standin.card.kind", "FALLBACK"); // the reader answers the swipe with an error
		app.click("btnInputIdenity");
		assertTrue(app.toasts.toString(), app.until(() -> app.toasts.toString().contains("통신 에러"), 8000));
		app.type("editTextIdentity", "01012345678");
		assertEquals("01012345678", ((TextView) app.view("editTextIdentity")).getText().toString());

		System.setProperty("standin.card.kind", "NONE"); // the reader waits for a card
		app.click("btnInputIdenity").settle(1000);
		app.click("btnInputIdenity").type("editTextIdentity", "01087654321");
		assertEquals("01087654321", ((TextView) app.view("editTextIdentity")).getText().toString());
	}

	@Test
	public void printingEndsWhenThePrinterLinkIsLost() throws Exception {
		AppDriver app = AppDriver.startWithShop();
		approve(app, "20000");
		AppDriver.closePrinter(); // the printer link is lost
		app.click("btnOK").click("btnPrint");
		assertTrue(app.until(() -> !ActivityCashCompletedApproval.printing, 5000));
		assertTrue(app.toasts.toString(), app.toasts.contains("프린터 상태를 확인하세요."));
	}

	@Test
	public void cashReceiptIsApprovedPrintedAndCancelledOnceOnly() throws Exception {
		AppDriver app = AppDriver.startWithShop();
		String approvalNo = approve(app, "20000");
		printAndLeave(app, "승인번호:" + approvalNo);
		assertTrue(receiptHas("20,000원"));

		String today = new SimpleDateFormat("yyMMdd").format(new Date());
		cancel(app, "20000", today, approvalNo);
		assertTrue(app.toasts.toString(), app.untilScreen(ActivityCashCompletedCancel.class, 10000));
		printAndLeave(app, "-20,000원");

		cancel(app, "20000", today, approvalNo);
		assertTrue(app.toasts.toString(), app.until(() -> app.toasts.toString().contains("이미 취소된 거래"), 10000));
		assertTrue(app.untilScreen(MainActivity.class, 3000));
	}

	private void printAndLeave(AppDriver app, String printed) {
		app.click("btnOK").click("btnPrint");
		assertTrue(app.until(() -> receiptHas(printed), 8000));
		app.click("btnMenu");
		assertTrue(app.untilScreen(MainActivity.class, 3000));
	}

	private void cancel(AppDriver app, String amount, String date, String approvalNo) {
		app.click("btnCashCancel").click("btnPerson").type("editTextPrice", amount).type("editTextApprovalDate", date);
		app.type("editTextApprovalNum", approvalNo).type("editCancelReson", "1").click("btnOK");
		app.type("editTextIdentity", "01012345678").click("btnOK");
	}

	private boolean receiptHas(String text) {
		try {
			return receipt().contains(text);
		} catch (Exception e) {
			return false;
		}
	}
}
