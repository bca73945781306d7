package com.bixolon.icpayksn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bixolon.icpayksn.logging.AppConstants;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.VanServer;

/**
 * Runs the payment app under Robolectric as a person at the counter, or a caller app, would:
 * starts MainActivity, opens the screens it starts, hands results back when a screen finishes,
 * and lets the app's own threads run. Used by the start (AppStart) and the job tests.
 */
public final class AppDriver {

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Integer> requestCodes = new ArrayList<>();
	public final List<String> toasts = new ArrayList<>();
	private int toastCount;

	/** Points the app at this machine: the payment server on loopback, logs in dir. */
	public static void localSettings(File dir) {
		System.setProperty("van.address", System.getProperty("van.address", "127.0.0.1"));
		AppConstants.LOG_DIR = dir.getPath() + "/";
		System.setProperty("standin.receipt", new File(dir, "receipt.txt").getPath());
		MainActivity.printer = null;
		ShadowToast.reset();
		ShadowDialog.reset();
	}

	/** Closes the printer link that the app opened, so that no writer stays on the shared link. */
	public static void closePrinter() {
		if (MainActivity.printer != null && MainActivity.printer.getOpened())
			MainActivity.printer.closePrinter();
	}

	/**
	 * The job tests' setting, as a rule: a temporary folder for the logs and the receipt, the
	 * stand-in payment server (its journal van.txt there) and, unless printer is false, the
	 * stand-in printer paired; after the test the printer closed, the server stopped and the
	 * standin.* settings cleared.
	 */
	public static class Rig extends TemporaryFolder {

		public VanServer van;
		private final boolean printer;

		public Rig() {
			this(true);
		}

		public Rig(boolean printer) {
			this.printer = printer;
		}

		@Override
		protected void before() throws Throwable {
			super.before();
			localSettings(getRoot());
			van(null);
			if (printer)
				StandInRig.attachPrinter(StandInRig.MAC);
		}

		/** (Re)starts the payment server with the shops of the file shops, or the default shop. */
		public void van(File shops) throws IOException {
			if (van != null)
				van.stop();
			van = new VanServer(shops, new File(getRoot(), "van.txt"));
			van.start(VanServer.PORT);
		}

		@Override
		protected void after() {
			closePrinter();
			van.stop();
			for (String name : System.getProperties().stringPropertyNames())
				if (name.startsWith("standin."))
					System.clearProperty(name);
			super.after();
		}
	}

	public AppDriver start(Intent intent) {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
		stack.add(main);
		requestCodes.add(-1);
		settle(300);
		return this;
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	public View view(String idName) {
		Activity top = top();
		int id = top.getResources().getIdentifier(idName, "id", top.getPackageName());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && dialog.findViewById(id) != null)
			return dialog.findViewById(id);
		return top.findViewById(id);
	}

	public AppDriver type(String idName, String text) {
		((EditText) view(idName)).setText(text);
		return this;
	}

	public AppDriver click(String idName) {
		view(idName).performClick();
		settle(300);
		return this;
	}

	/** Draws a stroke on the view idName, e.g. a signature on the pad. */
	public AppDriver sign(String idName) {
		View pad = view(idName);
		long t = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 90, 60, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 160, 30, 0));
		return this;
	}

	/** From the settings screen: downloads a shop; true once the server's answer is shown. */
	public boolean downloadShop(String businessNo, String tid) {
		int shown = toasts.size();
		click("btnDownloadShop").type("editTextBusiNo", businessNo).type("editTextTidNo", tid).click("btnOK");
		boolean answered = until(() -> toasts.size() > shown, 5000);
		settle(300);
		return answered;
	}

	/** The app started, the stand-in printer chosen and the known shop downloaded, back at the menu. */
	public static AppDriver startWithShop() {
		AppDriver app = new AppDriver().start(new Intent()).chooseItem(0).click("btnSettings");
		if (!app.downloadShop("2148631917", "1234567890") || !app.untilScreen(ActivitySettings.class, 3000))
			throw new AssertionError("shop download: " + app.toasts);
		return app.back();
	}

	/** The Back key, as the screens read it in onKeyDown. */
	public AppDriver back() {
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle(300);
		return this;
	}

	/** Chooses an item of the list dialog in front, e.g. a paired printer. */
	public AppDriver chooseItem(int index) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(dialog).clickOnItem(index);
		settle(300);
		return this;
	}

	/** Runs the main thread until cond holds or timeoutMs has passed; true if it holds. */
	public boolean until(BooleanSupplier cond, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			step();
			if (cond.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			sleep(20);
		}
	}

	public boolean untilScreen(Class<? extends Activity> screen, long timeoutMs) {
		return until(() -> screen.isInstance(top()), timeoutMs);
	}

	public void settle(long ms) {
		until(() -> false, ms);
	}

	/** One round: the main looper's work, screens started and finished, toasts shown. */
	private void step() {
		shadowOf(Looper.getMainLooper()).idle();
		if (ShadowToast.shownToastCount() != toastCount) {
			toastCount = ShadowToast.shownToastCount();
			toasts.add(ShadowToast.getTextOfLatestToast());
		}
		Activity top = top();
		if (top == null)
			return;
		ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
		if (next != null && next.intent.getComponent() != null
				&& next.intent.getComponent().getPackageName().equals(top.getPackageName())) {
			open(next.intent, next.requestCode);
			return;
		}
		if (top.isFinishing() && stack.size() > 1) {
			ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
			int requestCode = requestCodes.remove(requestCodes.size() - 1);
			ShadowActivity finished = shadowOf(done.get());
			done.pause().stop().destroy();
			ActivityController<? extends Activity> back = stack.get(stack.size() - 1);
			if (requestCode >= 0)
				shadowOf(back.get()).receiveResult(new Intent(done.get(), done.get().getClass()),
						finished.getResultCode(), finished.getResultIntent());
			back.restart().start().resume();
		}
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent, int requestCode) {
		try {
			Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> under = stack.get(stack.size() - 1);
			under.pause();
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
			under.stop();
			stack.add(controller);
			requestCodes.add(requestCode);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The result that MainActivity handed back to the caller, or null. */
	public Intent result() {
		return shadowOf(stack.get(0).get()).getResultIntent();
	}

	public String callerResult() {
		Intent result = result();
		if (result == null)
			return "(none)";
		return "to " + result.getPackage() + " (" + result.getAction() + "): status=" + result.getStringExtra("status")
				+ " card=" + result.getStringExtra("cardNumber") + "\nresponse=" + result.getStringExtra("response");
	}

	/** What the screen in front shows: each visible text, one a line. */
	public String screen() {
		StringBuilder text = new StringBuilder("[" + top().getClass().getSimpleName() + "]\n");
		dump(top().getWindow().getDecorView(), text);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
			text.append("[dialog]\n");
			dump(dialog.getWindow().getDecorView(), text);
		}
		return text.toString();
	}

	private static void dump(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			CharSequence shown = ((TextView) view).getText();
			if (shown != null && shown.length() > 0)
				text.append(shown.toString().replace('\n', ' ')).append(view.isEnabled() ? "" : " (disabled)").append('\n');
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				dump(((ViewGroup) view).getChildAt(i), text);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
