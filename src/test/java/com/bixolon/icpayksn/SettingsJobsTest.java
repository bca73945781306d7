/*
 * Exercises the settings jobs that go through VanServer and the app's database: downloading,
 * showing, replacing and deleting shop info, a refused download, and the integrity check with its
 * history. Each test opens settings from the menu after start. The shop data the server hands out
 * comes from VanServer.DEFAULT_SHOP, or from a file passed to rig.van.
 */
package com.bixolon.icpayksn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.bixolon.icpayksn.intentdata.ShopInfoStore;
import com.bixolon.icpayksn.logging.AppConstants;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;

import standin.VanServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	@Rule
	public AppDriver.Rig rig = new AppDriver.Rig();

	private AppDriver startConnected() throws Exception {
		return new AppDriver().start(new Intent()).chooseItem(0).click("btnSettings");
	}

	@Test
	public void shopInfoIsDownloadedShownReplacedAndDeleted() throws Exception {
		File shops = rig.newFile("shops.txt");
		// Two lines of semicolon-separated shop fields: the default shop, then a second shop with
		// id 1234567891 under the same 2148631917.
		Files.write(shops.toPath(), (VanServer.DEFAULT_SHOP + "\n1234567891;2148631917;둘째상점;둘째상점 지점;부산시 테스트로 2;051-123-4567;00951234568\n")
				.getBytes(StandardCharsets.UTF_8));
		rig.van(shops);

		AppDriver app = startConnected();
		// Downloads the default shop; the app must return to settings with the completion toast.
		app.downloadShop("2148631917", "1234567890");
		assertTrue(app.toasts.toString(), app.untilScreen(ActivitySettings.class, 3000));
		assertTrue(app.toasts.toString(), app.toasts.contains("가맹점 다운로드가 완료되었습니다. "));

		app.click("btnGetShopInfo");
		String shown = app.screen();
		assertTrue(shown, shown.contains("테스트상점 본점") && shown.contains("02-1234-5678"));
		app.click("btnBack");

		// A second download replaces the stored shop, so the info screen shows the second shop's
		// branch name.
		app.downloadShop("2148631917", "1234567891");
		app.click("btnGetShopInfo");
		assertTrue(app.screen(), app.screen().contains("둘째상점 지점"));
		app.click("btnBack");

		app.click("btnDeleteShopInfo").click("btnOK");
		assertTrue(app.toasts.toString(), app.toasts.contains("가맹점 정보가 정상적으로 삭제 되었습니다."));
		// After the delete, loading the TID gives AppConstants.NOT_FOUND_TEXT.
		assertEquals(AppConstants.NOT_FOUND_TEXT, ShopInfoStore.loadTid(MainActivity.printer.database));
		// ShadowCloseGuard collects resources left unclosed; any whose stack trace names
		// ShopInfoStore fails the test.
		for (Throwable open : ShadowCloseGuard.getErrors()) // the store's cursors are closed
			assertFalse(Arrays.toString(open.getStackTrace()), Arrays.toString(open.getStackTrace()).contains("ShopInfoStore"));
	}

	@Test
	public void aRefusedDownloadShowsTheServersMessageAndStays() throws Exception {
		AppDriver app = startConnected();
		// 9999999999 is in no shop list, so the server refuses it.
		app.downloadShop("2148631917", "9999999999");
		assertTrue(app.top() instanceof ActivitySettingsDownloadShop);
		// The last toast carries the server's refusal text.
		String failure = app.toasts.get(app.toasts.size() - 1);
		assertTrue(failure, failure.startsWith("가맹점 다운로드 실패 (미등록 가맹점"));
		// Nothing is stored on a refusal.
		assertEquals(AppConstants.NOT_FOUND_TEXT, ShopInfoStore.loadTid(MainActivity.printer.database));
	}

	@Test
	public void integrityCheckShowsTheResultAndTheHistoryListsIt() throws Exception {
		AppDriver app = startConnected();
		app.click("btnIntegrityCheck");
		assertTrue(app.top() instanceof ActivitySettingsIntegrityCheck);
		app.click("getintegrity");
		// Waits up to 5 s for the check's result text.
		assertTrue(app.until(() -> app.screen().contains("검증결과 : 정상"), 5000));
		app.click("btnOK");
		// Lets the dialog close before the history button is pressed.
		app.settle(500);

		app.click("getintegrityvalue");
		ListView list = (ListView) app.view("integritylistview");
		// The history list must reach at least two entries within 3 s.
		assertTrue(app.until(() -> list.getAdapter().getCount() >= 2, 3000));
		assertTrue(app.screen(), app.screen().contains("정상"));
	}
}
