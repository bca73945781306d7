package com.bixolon.icpayksn;

import com.bixolon.icpayksn.channel.ApprovalResponse;
import com.bixolon.icpayksn.device.link.DscCardReader;
import com.bixolon.icpayksn.device.link.KsNetPaymentProcessor;
import com.bixolon.icpayksn.device.link.VanShopDownloader;
import com.bixolon.icpayksn.intentdata.PrintIntentData;
import com.bixolon.icpayksn.intentdata.TransactionLogManager;
import com.bixolon.icpayksn.logging.AppConstants;
import com.bixolon.icpayksn.printer.ReceiptPrinterManager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import device.event.StatusEvent;
import device.event.StatusListener;

/**
 * The launcher: creates the objects every screen reads through these statics, connects the
 * paired printer and opens each screen from its menu.
 */
public class MainActivity extends Activity implements StatusListener, View.OnClickListener {

	public static ReceiptPrinterManager printer;
	public static DscCardReader cardReader;
	public static ApprovalResponse approvalResponse;
	public static PrintIntentData statusStore;
	public static PaymentType paymentType;
	public static TransactionLogManager paymentLog;
	public static VanShopDownloader shopDownloader;
	public static KsNetPaymentProcessor networkLink;
	public static Context appContext;
	public static Handler handler;
	public static String serviceType = AppConstants.SERVICE_TYPE_MAIN_ACTIVITY;
	public static boolean printing;

	/** The launch Intent's extra that carries a caller's request (JSON). */
	public static final String EXTRA_REQUEST = "request";

	private static ProgressDialog progressDialog;

	private boolean requestRunning;

	private Button creditApprovalButton;
	private Button creditCancelButton;
	private Button cashApprovalButton;
	private Button cashCancelButton;
	private Button cardButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		appContext = getApplicationContext();
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				onMainMessage(msg);
			}
		};
		if (printer == null) {
			approvalResponse = new ApprovalResponse();
			statusStore = new PrintIntentData();
			cardReader = new DscCardReader();
			networkLink = new KsNetPaymentProcessor();
			shopDownloader = new VanShopDownloader();
			shopDownloader.setLogDirectory(AppConstants.LOG_DIR);
			printer = new ReceiptPrinterManager(appContext, approvalResponse);
		}
		String request = getIntent().getStringExtra(EXTRA_REQUEST);
		paymentType = new PaymentType(request == null);
		serviceType = AppConstants.SERVICE_TYPE_MAIN_ACTIVITY;

		creditApprovalButton = (Button) findViewById(R.id.btnCreditApproval);
		creditCancelButton = (Button) findViewById(R.id.btnCreditCancel);
		cashApprovalButton = (Button) findViewById(R.id.btnCashApproval);
		cashCancelButton = (Button) findViewById(R.id.btnCashCancel);
		cardButton = (Button) findViewById(R.id.btnCardNumber);
		creditApprovalButton.setOnClickListener(this);
		creditCancelButton.setOnClickListener(this);
		cashApprovalButton.setOnClickListener(this);
		cashCancelButton.setOnClickListener(this);
		findViewById(R.id.btnSettings).setOnClickListener(this);

		resumePrinter();
		if (request != null && !takeRequest(request))
			return;
		if (!printer.getOpened())
			connectPrinter();
		requestRunning = request != null;
		if (requestRunning)
			startRequestWhenConnected(60);
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumePrinter();
		showMenu();
		// the next sale at the counter starts a log entry of its own
		if (!requestRunning)
			paymentLog = null;
	}

	/**
	 * Back from the request's screen.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (requestRunning) {
			requestRunning = false;
			finishRequest();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		printing = false;
		if (isFinishing() && printer.getOpened())
			printer.closePrinter();
	}

	/**
	 * The printer manager reports to the screen in front; this screen is state 0.
	 */
	private void resumePrinter() {
		printer.setMainHandler(handler);
		printer.setContext(this);
		printer.setState(0);
	}

	/**
	 * Connects the printer that the caller named, or offers the paired printers.
	 */
	private void connectPrinter() {
		String mac = statusStore.getPrinterMacAddress();
		if (mac != null && mac.length() > 0) {
			printer.open(mac);
			return;
		}
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null)
			return;
		Set<BluetoothDevice> paired = adapter.getBondedDevices();
		if (paired != null && !paired.isEmpty())
			BluetoothDialogManager.showPairedPrinters(this, printer, paired);
	}

	private void showMenu() {
		show(creditApprovalButton, paymentType.isCreditApprovalVisible(), paymentType.isCreditApprovalEnabled());
		show(creditCancelButton, paymentType.isCreditCancelVisible(), paymentType.isCreditCancelEnabled());
		show(cashApprovalButton, paymentType.isCashApprovalVisible(), paymentType.isCashApprovalEnabled());
		show(cashCancelButton, paymentType.isCashCancelVisible(), paymentType.isCashCancelEnabled());
		show(cardButton, paymentType.isCardButtonVisible(), paymentType.isCardButtonEnabled());
	}

	private static void show(Button button, boolean visible, boolean enabled) {
		button.setVisibility(visible ? View.VISIBLE : View.GONE);
		button.setEnabled(enabled);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCreditApproval:
			startPayment(ActivityCreditApproval.class, AppConstants.SERVICE_TYPE_CARD_APPROVAL);
			break;
		case R.id.btnCreditCancel:
			startPayment(ActivityCreditCancel.class, AppConstants.SERVICE_TYPE_CARD_CANCELATION);
			break;
		case R.id.btnCashApproval:
			startPayment(ActivityCashApproval.class, AppConstants.SERVICE_TYPE_CASH_APPROVAL);
			break;
		case R.id.btnCashCancel:
			startPayment(ActivityCashCancel.class, AppConstants.SERVICE_TYPE_CASH_CANCELATION);
			break;
		case R.id.btnSettings:
			startActivity(new Intent(this, ActivitySettings.class));
			break;
		}
	}

	private void startPayment(Class<?> screen, String type) {
		serviceType = type;
		paymentType.setCompleted(false);
		startActivity(new Intent(this, screen));
	}

	/**
	 * Reads a caller's request into the store and its log entry. A request that can't be read,
	 * or that comes while an app on the restriction list is installed, is refused at once.
	 */
	private boolean takeRequest(String request) {
		paymentLog = new TransactionLogManager(printer.database);
		paymentLog.autoRemoveOldLogs();
		paymentLog.updateColumn(TransactionLogManager.COLUMN_JSON_RESULT, request);
		paymentLog.updateColumn(TransactionLogManager.COLUMN_OS_VERSION, Build.VERSION.RELEASE);
		printer.transactionType = -1;
		try {
			statusStore.parseIntentData(new JSONObject(request));
		} catch (JSONException e) {
			return refuseRequest("요청 데이터 오류");
		}
		if (!printer.checkPackageName())
			return refuseRequest("사용 제한 앱이 설치되어 있습니다 : " + printer.getLastPackageName());
		return true;
	}

	private boolean refuseRequest(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		statusStore.setLastPrintStatus(AppConstants.PAYMENT_ERROR_STATUS);
		statusStore.notifyStatus(message, TransactionLogManager.COLUMN_RSP_DSC);
		replyToCaller();
		return false;
	}

	/**
	 * The request's screen starts once the printer is connected; the person may still be
	 * choosing it in the paired-printer list.
	 */
	private void startRequestWhenConnected(final int triesLeft) {
		if (printer.getOpened()) {
			startRequest();
		} else if (triesLeft == 0) {
			statusStore.setLastPrintStatus(AppConstants.DEVICE_ERROR_STATUS);
			replyToCaller();
		} else {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					startRequestWhenConnected(triesLeft - 1);
				}
			}, 500);
		}
	}

	private void startRequest() {
		switch (printer.transactionType) {
		case 0:
			startPayment(ActivityCreditApproval.class, AppConstants.SERVICE_TYPE_CARD_APPROVAL);
			break;
		case 1:
			startPayment(ActivityCreditCancel.class, AppConstants.SERVICE_TYPE_CARD_CANCELATION);
			break;
		case 2:
			startPayment(ActivityCashApproval.class, AppConstants.SERVICE_TYPE_CASH_APPROVAL);
			break;
		case 3:
			startPayment(ActivityCashCancel.class, AppConstants.SERVICE_TYPE_CASH_CANCELATION);
			break;
		case 4:
			startPayment(ActivityCreditApproval.class, AppConstants.SERVICE_TYPE_CARD_NUMBER);
			break;
		default:
			refuseRequest("요청 데이터 오류");
		}
	}

	/**
	 * After the request's screen: prints what the request asks for a finished payment (or
	 * for any outcome when it asks so), then hands the result back.
	 */
	private void finishRequest() {
		boolean paid = AppConstants.FINISH_STATUS.equals(statusStore.getLastPrintStatus()) && printer.transactionType < 4;
		if (!printer.getOpened() || !(paid || "YES".equals(statusStore.getDoPrintIfPaymentFail()))) {
			replyToCaller();
			return;
		}
		final boolean body = paid && "YES".equals(statusStore.getDoPrintCardInfo());
		final boolean sign = "YES".equals(statusStore.getDoPrintSign());
		final int copies = "YES".equals(statusStore.getDoPrintTwoCopies()) || "YES".equals(statusStore.getDoPrintTwoCopiesWithRepeatSign()) ? 2 : 1;
		printing = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				printer.printReceiptCopies(statusStore.getPrintTopLogoContents().length() > 0,
						statusStore.getPrintBottomLogoContents().length() > 0, false, body,
						statusStore.getPrintLine1().length() > 0, sign, copies, delay());
				printer.printContents(statusStore.getPrintItems());
				new PollingThread(handler).start();
			}
		}).start();
	}

	private static int delay() {
		try {
			return Integer.parseInt(statusStore.getDelayTimesForNextCopies());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Hands the outcome to the caller: to the package and action that the request names, and
	 * as this screen's result; then releases the request's data.
	 */
	private void replyToCaller() {
		Intent result = new Intent(statusStore.getResultForUti());
		if (statusStore.getResultForPackageName().length() > 0)
			result.setPackage(statusStore.getResultForPackageName());
		result.putExtra("status", statusStore.getLastPrintStatus());
		result.putExtra("response", statusStore.getNotifyStatus());
		result.putExtra("cardNumber", statusStore.getCardNumber());
		if (statusStore.getResultForUti().length() > 0)
			sendBroadcast(result);
		setResult(RESULT_OK, result);
		printer.releaseResources();
		statusStore.setDataLoaded(false);
		paymentLog = null;
		finish();
	}

	/**
	 * Messages of the printer manager for state 0, and the polling tick while printing.
	 */
	private void onMainMessage(Message msg) {
		if (msg.what == 0 && printing && (printer.getOutputComplete() || printer.getErrorOccurred())) {
			printing = false;
			replyToCaller();
		} else if (msg.what == ICpayConst.PROCESS_CHECK_PRINTER_STATUS)
			Toast.makeText(this, getResources().getString(R.string.msg_check_printer_status), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onStatusUpdate(StatusEvent event) {
		if (event.getStatus() == 2004)
			printer.setOpened(false);
	}

	public static void showProgressDialog(Context context, String message) {
		dismissProgressDialog();
		progressDialog = ProgressDialog.show(context, null, message, true);
	}

	public static void dismissProgressDialog() {
		final ProgressDialog dialog = progressDialog;
		progressDialog = null;
		if (dialog == null)
			return;
		if (Looper.myLooper() == Looper.getMainLooper())
			dialog.dismiss();
		else
			handler.post(new Runnable() {
				@Override
				public void run() {
					dialog.dismiss();
				}
			});
	}
}
