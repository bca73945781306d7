package com.bixolon.icpayksn.device.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.bixolon.icpayksn.MainActivity;
import com.bixolon.icpayksn.channel.ApprovalResponse;
import com.bixolon.icpayksn.intentdata.PrintIntentData;
import com.bixolon.icpayksn.intentdata.ShopInfoStore;
import com.bixolon.icpayksn.intentdata.TransactionLogManager;
import com.bixolon.icpayksn.printer.ReceiptPrinterManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import standin.VanServer;

/**
 * The payment network link against the stand-in VAN server on loopback: the reply lands in the
 * response holder and the payment log, a cash approval can be cancelled, a shop download
 * replaces the stored shop.
 */
@RunWith(RobolectricTestRunner.class)
public class VanLinkTest {

	private static final String TID = "1234567890";
	private static final String BUSINESS_NO = "2148631917";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private VanServer van;

	@Before
	public void setUp() {
		System.setProperty("van.address", System.getProperty("van.address", "127.0.0.1"));
		MainActivity.appContext = RuntimeEnvironment.getApplication();
		MainActivity.statusStore = new PrintIntentData();
		MainActivity.serialLink = new DscCardReader();
		MainActivity.bluetoothLink = new ApprovalResponse();
		MainActivity.deviceSettings = new VanShopDownloader();
		MainActivity.printer = new ReceiptPrinterManager(MainActivity.appContext, MainActivity.bluetoothLink);
		MainActivity.paymentLog = new TransactionLogManager(MainActivity.printer.database);
		// the reader's hardware id, as device information leaves it
		byte[] hardwareId = new byte[16];
		Arrays.fill(hardwareId, (byte) '7');
		MainActivity.serialLink.setPayload(hardwareId);
	}

	@After
	public void tearDown() {
		if (van != null)
			van.stop();
		MainActivity.printer.database.close();
	}

	private void startVan(String... shops) throws Exception {
		File file = null;
		if (shops.length > 0) {
			file = folder.newFile("shops.txt");
			Files.write(file.toPath(), Arrays.asList(shops), StandardCharsets.UTF_8);
		}
		van = new VanServer(file, null);
		van.start(VanServer.PORT);
	}

	@Test
	public void keyedCashApprovalFillsTheResponseAndTheLogThenCancels() throws Exception {
		startVan();
		KsNetPaymentProcessor link = new KsNetPaymentProcessor();
		MainActivity.paymentLog.updateColumn(TransactionLogManager.COLUMN_TRANSACTION_TYPE, "Cash");

		assertEquals(0, link.transmitHeader(false, TID, "01012345678", false, "11000", "1000"));

		ApprovalResponse response = MainActivity.bluetoothLink;
		assertEquals("0000", response.getResponseCode());
		assertEquals(" ", response.getInputType());
		assertEquals("01012345678", response.getIdentificationNo());
		assertEquals("11000", response.getTotalAmount());
		assertTrue(response.getApprovalDate().matches("\\d{12}"));
		String approvalNo = response.getApprovalNo().trim();
		assertTrue(approvalNo.matches("\\d{8}"));
		// the caller's record: 28 fields, kept in the transaction's log row
		String record = MainActivity.statusStore.getNotifyStatus();
		assertEquals(29, record.split(";", -1).length);
		Cursor row = MainActivity.printer.database.rawQuery("select TransactionType, RspDsc from TransactionLog", null);
		assertEquals(1, row.getCount());
		row.moveToFirst();
		assertEquals("Cash", row.getString(0));
		assertEquals(record, row.getString(1));
		row.close();

		// the cancel builds its request in a heap buffer (a direct one has no array here)
		String date = response.getApprovalDate().substring(0, 6);
		assertEquals(0, link.transmitPacket(false, TID, "01012345678", "1", false, "11000", "1000", approvalNo, date));
		assertEquals(approvalNo, MainActivity.bluetoothLink.getApprovalNo().trim());

		MainActivity.bluetoothLink.clearState();
		assertEquals("", MainActivity.bluetoothLink.getApprovalNo());
		assertEquals("", MainActivity.bluetoothLink.getIdentificationNo());
	}

	@Test
	public void refusedApprovalReturnsTheFailCode() throws Exception {
		startVan();
		assertEquals(61440, new KsNetPaymentProcessor().transmitHeader(false, "0000000000", "01012345678", false, "11000", "1000"));
		assertEquals("8002", MainActivity.bluetoothLink.getResponseCode());
	}

	@Test
	public void shopDownloadReplacesTheStoredShop() throws Exception {
		startVan(TID + ";" + BUSINESS_NO + ";첫상점;첫 본점;서울 1;02-111-1111;00951234567",
				"2222222222;" + BUSINESS_NO + ";둘째상점;둘째 본점;서울 2;02-222-2222;00957654321");
		VanShopDownloader downloader = MainActivity.deviceSettings;

		assertEquals(0, downloader.transmitText(BUSINESS_NO, TID, true));
		assertEquals("첫 본점", ShopInfoStore.loadTidName(MainActivity.printer.database).trim());
		assertEquals(0, downloader.transmitText(BUSINESS_NO, "2222222222", false));
		assertEquals("2222222222", ShopInfoStore.loadTid(MainActivity.printer.database));
		assertEquals("둘째 본점", ShopInfoStore.loadTidName(MainActivity.printer.database).trim());
		assertEquals("FALSE", ShopInfoStore.loadDigitalSign(MainActivity.printer.database));

		assertEquals(0xF000, downloader.transmitText("9999999999", TID, true));
		assertEquals("2222222222", ShopInfoStore.loadTid(MainActivity.printer.database));
	}
}
