/*
 * Checks the app's start under Robolectric. When a paired printer answers through StandInRig, the
 * app connects and each menu button opens its screen. When a paired device never answers, the app
 * shows the error and the printer stays unopened. Both tests choose the first list entry with
 * chooseItem(0) after start.
 */
package com.bixolon.icpayksn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Rule
	public AppDriver.Rig rig = new AppDriver.Rig(false);

	@Test
	public void startConnectsThePairedPrinterAndTheMenuOpensEachScreen() throws Exception {
		// The printer is paired and attached before the app starts.
		StandInRig.attachPrinter(StandInRig.MAC);
		AppDriver app = new AppDriver().start(new Intent());
		app.chooseItem(0);
		assertTrue(app.toasts.toString(), app.toasts.contains("연결 완료"));
		assertTrue(MainActivity.printer.getOpened());

		// Each row is a menu button id, the simple class name of the screen it must open, and a
		// view id that must exist on that screen.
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
			// Finishing the screen and settling 200 ms brings the menu back on top before the next
			// button.
			app.top().finish();
			app.settle(200);
			assertEquals("MainActivity", app.top().getClass().getSimpleName());
		}
	}

	@Test
	public void aPairedPrinterThatDoesNotAnswerGivesTheErrorMessage() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Paired and enabled as StandInRig does, but with nothing attached to the socket, so no
		// answer ever comes.
		BluetoothDevice device = adapter.getRemoteDevice(StandInRig.MAC);
		shadowOf(device).setName("Silent printer");
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		shadowOf(adapter).setEnabled(true);

		AppDriver app = new AppDriver().start(new Intent()).chooseItem(0);
		assertTrue(app.until(() -> app.toasts.contains("프린터 상태를 확인하세요."), 20000));
		assertFalse(MainActivity.printer.getOpened());
	}
}
