package com.bixolon.icpayksn.printer;

import static org.junit.Assert.assertTrue;

import com.bixolon.icpayksn.MainActivity;
import com.bixolon.icpayksn.StandInRig;
import com.bixolon.icpayksn.channel.ApprovalResponse;
import com.bixolon.icpayksn.device.link.DscCardReader;
import com.bixolon.icpayksn.intentdata.PrintIntentData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A caller's print body reaches the stand-in printer in order: texts and barcodes, a delay
 * that is not a number taken as 0.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiptBodyTest {

	@Test
	public void callersTextsAndBarcodesArePrinted() throws Exception {
		File receipt = File.createTempFile("receipt", ".txt");
		System.setProperty("standin.receipt", receipt.getPath());
		StandInRig.attachPrinter(StandInRig.MAC);
		MainActivity.appContext = RuntimeEnvironment.getApplication();
		MainActivity.statusStore = new PrintIntentData();
		MainActivity.serialLink = new DscCardReader();
		MainActivity.bluetoothLink = new ApprovalResponse();
		ReceiptPrinterManager printer = new ReceiptPrinterManager(MainActivity.appContext, MainActivity.bluetoothLink);
		MainActivity.printer = printer;
		printer.setContext(MainActivity.appContext);
		printer.open(StandInRig.MAC);

		JSONObject request = new JSONObject();
		request.put("Contents.printText(1)", "{\"Attributes.contents\":\"HELLO\",\"Attributes.alignment\":\"center\"}");
		request.put("Contents.printBarcode(2)", "{\"Attributes.contents\":\"12345678\",\"Attributes.barcodeType\":\"Code128\","
				+ "\"Attributes.barWidth\":\"2\",\"Attributes.barHeight\":\"60\",\"Attributes.hri\":\"below\"}");
		request.put("Contents.printText(3)", "{\"Attributes.contents\":\"BYE\",\"Attributes.delayPrint\":\"soon\"}");
		MainActivity.statusStore.parseIntentData(request);
		printer.controlTransaction(true);
		printer.printContents(MainActivity.statusStore.getPrintItems());
		printer.controlTransaction(false);

		String printed = "";
		for (int i = 0; i < 100 && !printed.contains("BYE"); i++) {
			Thread.sleep(50);
			printed = new String(Files.readAllBytes(receipt.toPath()), StandardCharsets.UTF_8);
		}
		int hello = printed.indexOf("HELLO"), barcode = printed.indexOf("[barcode"), bye = printed.indexOf("BYE");
		assertTrue(printed, hello >= 0 && hello < barcode && printed.contains("12345678") && barcode < bye);
		printer.closePrinter();
		printer.database.close();
	}
}
