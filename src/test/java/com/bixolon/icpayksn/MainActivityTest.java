package com.bixolon.icpayksn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() {
		AppDriver.localSettings(tmp.getRoot());
	}

	@After
	public void tearDown() {
		AppDriver.closePrinter();
	}

	@Test
	public void startConnectsThePairedPrinterAndTheMenuOpensEachScreen() throws Exception {
		StandInRig.attachPrinter(StandInRig.MAC);
		AppDriver app = new AppDriver().start(new Intent());
		app.chooseItem(0);
		assertTrue(app.toasts.toString(), app.toasts.contains("연결 완료"));
		assertTrue(MainActivity.printer.getOpened());

		String[][] menu = {
				{ "btnCreditApproval", "ActivityCreditApproval", "editTextApprovalPrice" },
				{ "btnCreditCancel", "ActivityCreditCancel", "editTextApprovalNum" },
				{ "btnCashApproval", "ActivityCashApproval", "editTextIdentity" },
				{ "btnCashCancel", "ActivityCashCancel", "editCancelReson" },
				{ "btnSettings", "ActivitySettings", "btnSendReport" } };
		for (String[] item : menu) {
			app.click(item[0]);
			assertEquals(item[1], app.top().getClass().getSimpleName());
			assertTrue(item[2], app.view(item[2]) != null);
			app.top().finish();
			app.settle(200);
			assertEquals("MainActivity", app.top().getClass().getSimpleName());
		}
	}
}
