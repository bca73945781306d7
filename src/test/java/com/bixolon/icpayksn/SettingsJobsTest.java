package com.bixolon.icpayksn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;

import com.bixolon.icpayksn.intentdata.ShopInfoStore;
import com.bixolon.icpayksn.logging.AppConstants;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.VanServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private VanServer van;

	@Before
	public void setUp() throws Exception {
		AppDriver.localSettings(tmp.getRoot());
		van = new VanServer(null, null);
		van.start(VanServer.PORT);
	}

	@After
	public void tearDown() {
		AppDriver.closePrinter();
		van.stop();
	}

	private AppDriver startConnected() throws Exception {
		StandInRig.attachPrinter(StandInRig.MAC);
		return new AppDriver().start(new Intent()).chooseItem(0).click("btnSettings");
	}

	@Test
	public void shopInfoIsDownloadedShownAndDeleted() throws Exception {
		AppDriver app = startConnected();
		app.downloadShop("2148631917", "1234567890");
		assertTrue(app.toasts.toString(), app.untilScreen(ActivitySettings.class, 3000));
		assertTrue(app.toasts.toString(), app.toasts.contains("가맹점 다운로드가 완료되었습니다. "));

		app.click("btnGetShopInfo");
		String shown = app.screen();
		assertTrue(shown, shown.contains("테스트상점 본점") && shown.contains("02-1234-5678"));
		app.click("btnBack");

		app.click("btnDeleteShopInfo").click("btnOK");
		assertTrue(app.toasts.toString(), app.toasts.contains("가맹점 정보가 정상적으로 삭제 되었습니다."));
		assertEquals(AppConstants.NOT_FOUND_TEXT, ShopInfoStore.loadTid(MainActivity.printer.database));
	}

	@Test
	public void aRefusedDownloadShowsTheServersMessageAndStays() throws Exception {
		AppDriver app = startConnected();
		app.downloadShop("2148631917", "9999999999");
		assertTrue(app.top() instanceof ActivitySettingsDownloadShop);
		String failure = app.toasts.get(app.toasts.size() - 1);
		assertTrue(failure, failure.startsWith("가맹점 다운로드 실패 (미등록 가맹점"));
		assertEquals(AppConstants.NOT_FOUND_TEXT, ShopInfoStore.loadTid(MainActivity.printer.database));
	}

	@Test
	public void aSecondDownloadReplacesTheStoredShop() throws Exception {
		File shops = tmp.newFile("shops.txt");
		Files.write(shops.toPath(), (VanServer.DEFAULT_SHOP + "\n1234567891;2148631917;둘째상점;둘째상점 지점;부산시 테스트로 2;051-123-4567;00951234568\n")
				.getBytes(StandardCharsets.UTF_8));
		van.stop();
		van = new VanServer(shops, null);
		van.start(VanServer.PORT);

		AppDriver app = startConnected();
		app.downloadShop("2148631917", "1234567890");
		app.downloadShop("2148631917", "1234567891");
		app.click("btnGetShopInfo");
		assertTrue(app.screen(), app.screen().contains("둘째상점 지점"));
	}

	@Test
	public void integrityCheckShowsTheResultAndTheHistoryListsIt() throws Exception {
		AppDriver app = startConnected();
		app.click("btnIntegrityCheck");
		assertTrue(app.top() instanceof ActivitySettingsIntegrityCheck);
		app.click("getintegrity");
		assertTrue(app.until(() -> app.screen().contains("검증결과 : 정상"), 5000));
		app.click("btnOK");
		app.settle(500);

		app.click("getintegrityvalue");
		ListView list = (ListView) app.view("integritylistview");
		assertTrue(app.until(() -> list.getAdapter().getCount() >= 2, 3000));
		assertTrue(app.screen(), app.screen().contains("정상"));
	}

	@Test
	public void aPairedPrinterThatDoesNotAnswerGivesTheErrorMessage() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(StandInRig.MAC);
		shadowOf(device).setName("Silent printer");
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		shadowOf(adapter).setEnabled(true);

		AppDriver app = new AppDriver().start(new Intent()).chooseItem(0);
		assertTrue(app.until(() -> app.toasts.contains("프린터 상태를 확인하세요."), 20000));
		assertFalse(MainActivity.printer.getOpened());
	}
}
