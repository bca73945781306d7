/*
 * Runs a credit-card cancellation: it gathers the original approval date, amount, approval number
 * and installment months, reads a card through the shared MainActivity.printer object, and sends
 * the cancel request over MainActivity.networkLink. Control moves through screenState. onCreate
 * picks the starting state from either service-supplied values in MainActivity.statusStore or shop
 * info in the local database. updateScreen shows the matching panels and starts the next
 * asynchronous step, and creditCancelHandler receives reader and printer results on the UI thread
 * and moves the state on. The network request runs on a worker thread, and its result is written
 * to the transaction log and status store before the activity finishes or opens the completion
 * screen.
 */
package com.bixolon.icpayksn;

import device.event.StatusEvent;
import device.event.StatusListener;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bixolon.icpayksn.intentdata.ShopInfoStore;
import com.bixolon.icpayksn.intentdata.TransactionLogManager;
import com.bixolon.icpayksn.logging.Logger;
import com.bixolon.icpayksn.logging.Utils;
import com.bixolon.icpayksn.printer.ReceiptPrinterManager;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * 신용 취소
 */
public class ActivityCreditCancel extends Activity implements StatusListener, View.OnClickListener {
	private String logTag = ActivityCreditCancel.class.getSimpleName();

	/**
	 * Transaction values passed to requestCreditCancel; onCreate fills them from the status store
	 * or the database, onClick from the input fields, and resetState sets the strings back to "".
	 */
	private String installmentMonths;
	private String terminalId;
	private String businessNumber;
	private String price;
	private String approvalDate;
	private String approvalNumber;
	private String vat;
	/**
	 * Raw card bytes taken from a handler message; they are overwritten right after being handed
	 * to the card reader.
	 */
	private byte[] cardData;

	private MessageDialog cancelDialog;

	private LinearLayout _panel1;
	private LinearLayout _panel2;
	private LinearLayout _panel3;
	private LinearLayout _panel4;
	private View _iconView;
	private View _drawView;
	private EditText _etxApprovalDate;
	private EditText _etxPrice;
	private EditText _etxApprovalNum;
	private EditText _etxInstrumment;
	private Button _btnMenu;
	private Button _btnCancel;
	private Button _btnOK;

	private Intent _resultIntent;

	/**
	 * Last network result; startCancelPayment treats 0 as success and any other value as failure.
	 */
	private int _resultCancelCreditCode;

	private String _backgroundPath = "";

	/**
	 * Set to true only when the reader reports the fallback status, and set back to false on a
	 * successful read and on the other error statuses.
	 */
	public boolean isFallback = false;

	/**
	 * Each flag becomes true only when the matching status-store value is exactly "YES"; both
	 * start false on every onCreate in service mode.
	 */
	private boolean editable = false;
	private boolean onlyInstallmentEditable = false;

    // 화면 상태
    private int screenState = 0;

    /**
     * STATE_INPUT equals the initial screenState of 0. STATE_WAIT_CARD equals 1, the message code
     * the auto-start thread in updateScreen posts, and handler case 1 then moves to
     * STATE_READING_CARD.
     */
    private final int STATE_INPUT = 0;
    private final int STATE_WAIT_CARD = 1;
    private final int STATE_READING_CARD = 3;
    private final int STATE_PROCESSING = 4;
    private final int STATE_MSR_CARD = 7;


    /**
     * 화면구성
     */
	private void updateScreen(int index) {
		// Each case sets visibility, and the wait, reading and processing cases also start the
		// next step. Calling this again with the same state repeats that step, for example another
		// card read.
		switch (index) {
		case STATE_INPUT:
			_iconView.setVisibility(View.GONE);

        _panel1.setVisibility(View.VISIBLE);
        _panel2.setVisibility(View.VISIBLE);
        _panel3.setVisibility(View.VISIBLE);
        _panel4.setVisibility(View.VISIBLE);

			// Fields are locked only for a service call where the installment alone is editable; in
			// every other case they stay editable.
			if(MainActivity.statusStore.isDataLoaded() && !editable && onlyInstallmentEditable) {
				_etxPrice.setEnabled(false);
				_etxApprovalDate.setEnabled(false);
				_etxApprovalNum.setEnabled(false);
				_etxPrice.setFocusable(false);
				_etxApprovalDate.setFocusable(false);
				_etxApprovalNum.setFocusable(false);
			}
			break;

		case STATE_WAIT_CARD:
			_iconView.setVisibility(View.VISIBLE);
			_iconView.setBackgroundResource(R.drawable.entry_ic_card);

        _panel1.setVisibility(View.GONE);
        _panel2.setVisibility(View.GONE);
        _panel3.setVisibility(View.GONE);
        _panel4.setVisibility(View.GONE);

			_btnCancel.setVisibility(View.VISIBLE);
			_btnOK.setVisibility(View.VISIBLE);

			// With auto start set to "YES", the read begins by itself, so the buttons that would
			// advance or cancel it are hidden.
			if(MainActivity.statusStore.getCardReaderAutoStart().equals("YES")) {
				_btnCancel.setVisibility(View.GONE);
				_btnOK.setVisibility(View.GONE);

			}
			// The integrity check runs off the UI thread. With auto start it then posts message 1,
			// and the handler moves to STATE_READING_CARD without an OK press.
			new Thread(new Runnable() {
				@Override
				public void run() {
					MainActivity.printer.handleIntegrityResult();
					if(MainActivity.statusStore.getCardReaderAutoStart().equals("YES")) {
						creditCancelHandler.obtainMessage(STATE_WAIT_CARD).sendToTarget();
					}
				}
			}).start();
			break;

		case STATE_READING_CARD:
			_iconView.setVisibility(View.VISIBLE);
			_iconView.setBackgroundResource(R.drawable.reading_ic_card);

        _panel1.setVisibility(View.GONE);
        _panel2.setVisibility(View.GONE);
        _panel3.setVisibility(View.GONE);
        _panel4.setVisibility(View.GONE);

			_btnCancel.setVisibility(View.GONE);
			_btnOK.setVisibility(View.GONE);

			startCardPayment();

			break;

		case STATE_PROCESSING:
			_iconView.setVisibility(View.GONE);

        _panel1.setVisibility(View.GONE);
        _panel2.setVisibility(View.GONE);
        _panel3.setVisibility(View.GONE);
        _panel4.setVisibility(View.GONE);

			_btnCancel.setVisibility(View.GONE);
			_btnOK.setVisibility(View.GONE);

			startCancelPayment();
			break;

		// Only the icon changes here; panels and buttons keep the visibility set by the previous
		// state.
		case STATE_MSR_CARD:
			_iconView.setVisibility(View.VISIBLE);
			_iconView.setBackgroundResource(R.drawable.entry_msr_card);

			break;

		default:
			break;
		}
	}

	
	/**
	 * Replaces every existing input filter on the field with a single length filter.
	 */
	private void setMaxLength(EditText editText, int maxLength){
		editText.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(maxLength) });
	}
	/**
	 * Created during instance initialisation on the UI thread, so its callback runs there, and
	 * Toasts and screen changes from reader results are made on that thread. Every path returns
	 * false.
	 */
	public final Handler creditCancelHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			Logger.debug(logTag, "mCreditCancelHandler");
			Logger.debug(logTag, " - what : " + msg.what);
			Logger.debug(logTag, " - arg1 : " + msg.arg1);
			Logger.debug(logTag, " - obj : " + (msg.obj != null ? "TRUE" : "FALSE"));

			switch (msg.what) {
			case ICpayConst.PROCESS_READ_IC_CARD_DATA:
				// 상태
				switch (msg.arg1) {
				// The card bytes are copied into a buffer for the reader, then both the buffer's
				// array and cardData are overwritten, and the screen moves straight to
				// STATE_PROCESSING.
				case SmartCardRWKsNetConst.SC_KS_NET_SUCCESS_READ_CARD_DATA:
					Logger.debug(logTag, "msg.arg1 : SmartCardRWKsNetConst.SC_KS_NET_SUCCESS_READ_CARD_DATA");
					try {
						cardData = (byte[]) msg.obj;
						ByteBuffer sensitiveBuffer = ByteBuffer.allocate(cardData.length);
						sensitiveBuffer.put(cardData);
						MainActivity.cardReader.setCardData(sensitiveBuffer);

						Arrays.fill(sensitiveBuffer.array(), (byte) 0xFF); // 모든 비트를 1로 설정
						Arrays.fill(sensitiveBuffer.array(), (byte) 0x00); // 초기화 코드를 추가 적용

						Arrays.fill(cardData, (byte) 0xFF); // 모든 비트를 1로 설정
						Arrays.fill(cardData, (byte) 0); // 초기화 코드를 추가 적용

						System.gc();
						Runtime.getRuntime().gc();

						isFallback = false;
						MainActivity.printer.setInFallback(false);
						screenState = STATE_PROCESSING;
						updateScreen(screenState);
						// Returns here because updateScreen has already run; falling through would
						// call it a second time with STATE_PROCESSING.
						return false;
					} catch (NullPointerException ex) {
						Logger.error(logTag, "IC data error : " + ex.toString());

						for (int i = 0; i < 2; i++) {
							Toast.makeText(getApplicationContext(), "IC 데이터 에러", Toast.LENGTH_LONG).show();
						}
					}
					MainActivity.printer.setInFallback(false);
					screenState = STATE_WAIT_CARD;
					break;
				// This status ends fallback and returns to the card-wait screen after the message.
				case 10:
					Logger.debug(logTag, "msg.arg1 : SmartCardRWKsNetConst.SC_KS_NET_ERROR_CARD_BLOCK");
					// 거래불가 카드
					isFallback = false;
					MainActivity.printer.setInFallback(false);
					for (int i = 0; i < 2; i++) {
						Toast.makeText(getApplicationContext(), "거래불가 카드입니다.", Toast.LENGTH_LONG).show();
					}
					screenState = STATE_WAIT_CARD;
					break;
				case SmartCardRWKsNetConst.SC_KS_NET_NO_CARD:
					Logger.debug(logTag, "msg.arg1 : SmartCardRWKsNetConst.SC_KS_NET_NO_CARD");
					// 카드 인식 오류
					isFallback = false;
					MainActivity.printer.setInFallback(false);
					for (int i = 0; i < 2; i++) {
						Toast.makeText(getApplicationContext(), "NO Card - 카드를 확인 후 다시 시도해 주세요.", Toast.LENGTH_LONG).show();
					}
					screenState = STATE_WAIT_CARD;
					break;
				// Switches to the MSR icon and asks the reader for a fallback read; its result
				// returns to this handler.
				case 3:
					Logger.debug(logTag, "msg.arg1 : SmartCardRWKiccConst.SC_KICC_ERROR_FALL_BACK");
					// FallBack
					isFallback = true;

					screenState = STATE_MSR_CARD;
					resetCardReader();
					break;
				case 2:
					// 카드 리딩 에러
					for (int i = 0; i < 2; i++) {
						Toast.makeText(getApplicationContext(), "카드 리딩 에러 - 카드 결제를 다시 시도해 주세요.", Toast.LENGTH_LONG).show();
					}
					MainActivity.printer.setInFallback(false);
					screenState = STATE_WAIT_CARD;
					break;
				// Requests a new card read without changing the screen, and returns early so
				// updateScreen is not called.
				case 4:
					Logger.debug(logTag, "msg.arg1 : SmartCardRWKiccConst.SC_KICC_ERROR_IC_FIRST");
					// IC 를 우선하는 곳에 마그네틱 데이터가 들어옴
					for (int i = 0; i < 2; i++) {
						Toast.makeText(getApplicationContext(), "IC 카드 먼저 거래해 주세요", Toast.LENGTH_LONG).show();
					}
					startCardPayment();

					return false;
				// Other status codes are ignored and leave the screen as it is.
				default:
					return false;
				}
				// Redraws for the state chosen above. With STATE_WAIT_CARD this reruns the
				// integrity thread and, under auto start, starts another read.
				updateScreen(screenState);
				break;
			case 1:
				screenState = STATE_READING_CARD;
				updateScreen(screenState);
				break;

			// Posted by startCancelPayment when a standalone cancel fails; the reader's error text
			// is shown before the shared state is cleared.
			case 0:
				for (int i = 0; i < 2; i++) {
					Toast.makeText(ActivityCreditCancel.this, MainActivity.cardReader.getErrorMessage(), Toast.LENGTH_LONG).show();
				}
				resetState();
				finish();

				break;
			case ICpayConst.PROCESS_REQUEST_DSC_SHOP_DOWNLOAD:
				Logger.debug(logTag, "msg.what : ICpayConst.PROCESS_REQUEST_DSC_SHOP_DOWNLOAD");
				// 가맹점 다운로드 리스폰스
				if (msg.arg1 != 0){
					if(MainActivity.statusStore.isDataLoaded()) {
						MainActivity.paymentType.setCompleted(true);
						MainActivity.statusStore.setLastPrintStatus("PaymentError");
						MainActivity.statusStore.setDataLoaded(false);
						MainActivity.statusStore.setResultFlag(true);
					}
					Toast.makeText(getApplicationContext(), "가맹점 다운로드 실패 ", Toast.LENGTH_SHORT).show();
					MainActivity.printer.setInFallback(false);
					resetState();
					finish();
				}
				break;
			// Any message of this kind ends the screen; in service mode the store records a
			// payment error first.
			case ICpayConst.PROCESS_CHECK_PRINTER_STATUS:
				Logger.debug(logTag, "msg.what : ICpayConst.PROCESS_CHECK_PRINTER_STATUS");
				if(MainActivity.statusStore.isDataLoaded()) {
					MainActivity.paymentType.setCompleted(true);
					MainActivity.statusStore.setLastPrintStatus("PaymentError");
					MainActivity.statusStore.setDataLoaded(false);
					MainActivity.statusStore.setResultFlag(true);
				}
				// 프린터 에러
				for (int i = 0; i < 2; i++) {
					Toast.makeText(getApplicationContext(), "[통신 실패] 프린터 상태를 확인하세요.", Toast.LENGTH_SHORT).show();
				}
				MainActivity.printer.setInFallback(false);
				resetState();
				finish();
				break;
			// Shows a dialog and ends the activity only after OK is pressed; resetState is not
			// called on this path.
			case 1013:
				// 프린터 배터리 부족
				cancelDialog = new MessageDialog(ActivityCreditCancel.this, "프린터 배터리 충전 후 결제를 진행하세요.");
				cancelDialog.setOkClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cancelDialog.dismiss();
						cancelDialog = null;
						if(MainActivity.statusStore.isDataLoaded()) {
							MainActivity.statusStore.setLastPrintStatus("DeviceError");
							MainActivity.statusStore.setDeviceError1("DeviceError");
							MainActivity.statusStore.setDataLoaded(false);
							MainActivity.statusStore.setResultFlag(true);
						}
						finish();
					}
				});

				cancelDialog.show();
				break;
			default:
				return false;
			}
			return false;
		}
	});

	/**
	 * Runs the blocking card request on a worker thread. Its outcome arrives as a
	 * PROCESS_READ_IC_CARD_DATA message through the handler registered in onCreate.
	 */
	private void startCardPayment(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				MainActivity.printer.requestCardData(price, 10);
			}
		}).start();

	}
	/**
	 * Asks the reader for a fallback read on a worker thread; the result also returns through
	 * creditCancelHandler.
	 */
	private void resetCardReader(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				MainActivity.printer.requestFallback();
			}
		}).start();
	}

	/**
	 * 신용취소 승인 처리
	 *
	 */
	private void startCancelPayment() {
		// The busy flag is set before the thread starts and cleared once the request returns.
		// onClick and onKeyDown refuse to cancel while it is set.
		MainActivity.printer.setPrinterBusy(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				int resultCancelCredit = requestCreditCancel();
				MainActivity.printer.setPrinterBusy(false);
				Logger.error(logTag, "executeCreditCancelPayment result : " + resultCancelCredit);
				// 신용카드 IC 결제결과 화면 출력
				if (resultCancelCredit == 0) {			//결제완료 (정상)
					if(MainActivity.paymentLog!= null) {
						MainActivity.paymentLog.updateColumn(TransactionLogManager.COLUMN_DSC_RESULT, "S");
					}
					MainActivity.paymentType.setCompleted(true);
					MainActivity.statusStore.setLastPrintStatus("Finish");
					// In standalone mode, a success opens the completion screen with request code
					// 103, and onActivityResult finishes this activity when that screen returns.
					// In service mode the code falls through to finish below.
					if(!MainActivity.statusStore.isDataLoaded()) {
						_resultIntent = new Intent(ActivityCreditCancel.this, ActivityCreditCompletedCancel.class);
						_resultIntent.putExtra("INTENT_PRICE", price);
						_resultIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						startActivityForResult(_resultIntent, 103);
						return;
					}
				} else {
					if(MainActivity.paymentLog!= null) {
						MainActivity.paymentLog.updateColumn(TransactionLogManager.COLUMN_DSC_RESULT, "F");
					}
					MainActivity.paymentType.setCompleted(true);
					MainActivity.statusStore.setLastPrintStatus("PaymentError");
					// A standalone failure posts message 0 so the error Toast and finish run on
					// the UI thread; a service-mode failure just finishes.
					if(!MainActivity.statusStore.isDataLoaded()) {
						creditCancelHandler.obtainMessage(0).sendToTarget();
						return;
					}

				}
				finish();
			}
		}).start();
	}

	/**
	 * 신용카드 IC 취소 결제
	 */
	private int requestCreditCancel() {
		// Runs on the worker thread started by startCancelPayment, and its result goes back to
		// that thread.
		Logger.debug(logTag, "executeCreditCancelPayment()");

		// Service calls may arrive with an empty VAT or installment field, so defaults
		// are filled in here: an empty value becomes "00" and a single digit is zero-padded, e.g.
		// "3" becomes "03".
		if(MainActivity.statusStore.isDataLoaded()) {
			if (vat.length() == 0) {
				vat = Utils.excludeVat(price);
			}
			if (installmentMonths.length() == 0) {
				installmentMonths = "00";
			} else if (installmentMonths.length() == 1) {
				installmentMonths = "0" + installmentMonths;
			}


		} else {
			// In standalone mode the VAT is always recomputed from the price, and any earlier
			// value is discarded.
			vat = Utils.excludeVat(price);
		}
		// Amount and installment plan are logged before the request, so the log keeps them even if
		// the request fails.
		if(MainActivity.paymentLog!= null) {
			MainActivity.paymentLog.updateColumn(TransactionLogManager.COLUMN_AMOUNT, price);
			MainActivity.paymentLog.updateColumn(TransactionLogManager.COLUMN_INSTRUMMENT_PLAN, installmentMonths);
		}

			// 신용카드 IC 결제 요청
			_resultCancelCreditCode = MainActivity.networkLink.requestCreditCancel(terminalId,
					businessNumber,
					installmentMonths,
					price,
					vat,
					approvalDate,
					approvalNumber,
					false);

		 Logger.debug(logTag, "executeCreditCancelPayment("
				+"resultCancelCreditCode : " + _resultCancelCreditCode
				+")");

		// Also kept in _resultCancelCreditCode.
		return _resultCancelCreditCode;
	}


	/**
	 * 값 초기화
	 */
	public void resetState() {
		// Clears the transaction strings and the shared reader, response and status stores, so a
		// later screen does not see this transaction's values. The cancel and error exit paths
		// call it before finish.
		installmentMonths = "";
		terminalId = "";
		businessNumber = "";
		price = "";
		approvalDate = "";
		approvalNumber = "";
		vat = "";
		MainActivity.cardReader.clearState();
		MainActivity.approvalResponse.clearState();
		MainActivity.statusStore.clearAll();
		MainActivity.statusStore.clearPrintFields();
		System.gc();

		Runtime.getRuntime().gc();
	}





	/**
	 * Update Status
	 */
	@Override
	public void onStatusUpdate(final StatusEvent e) {
		// Every status event is logged. Only the one described as "Power off" ends the screen,
		// after closing the printer's open flag and, in service mode, recording a device error.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Logger.info(logTag, "StatusUpdateEvent" + ReceiptPrinterManager.describeStatus(e.getStatus()) + "\n");
				if(ReceiptPrinterManager.describeStatus(e.getStatus()).equals("Power off")) {
					if(MainActivity.statusStore.isDataLoaded()) {
						MainActivity.statusStore.setLastPrintStatus("DeviceError");
						MainActivity.statusStore.setDeviceErrorCode("DeviceError");
						MainActivity.statusStore.setDeviceError1("DeviceError");
						MainActivity.statusStore.setDataLoaded(false);
						MainActivity.statusStore.setResultFlag(true);
					}
					MainActivity.printer.setOpened(false);
					finish();
				}
			}
		}).start();
	}

	/**
	 * Shared exit for cancel and error paths. For example, the back key passes "Cancel" and "C",
	 * which sets the store's last print status and the log's result column. The flags are only
	 * changed in service mode.
	 */
	public void finishWithMessage(String status, String dscResult, String resultMessage) {

		if(MainActivity.statusStore.isDataLoaded()) {
			MainActivity.paymentType.setCompleted(true);
			MainActivity.statusStore.setLastPrintStatus(status);
			MainActivity.statusStore.setDataLoaded(false);
			MainActivity.statusStore.setResultFlag(true);
		}
		if(MainActivity.paymentLog!= null) {
			MainActivity.paymentLog.updateColumn(TransactionLogManager.COLUMN_DSC_RESULT, dscResult);
		}
		Toast.makeText(getApplicationContext(), resultMessage, Toast.LENGTH_LONG).show();
		MainActivity.printer.setInFallback(false);
		resetState();
		finish();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.debug(logTag, "onActivityResult( "
				+"requestCode : " + requestCode
				+", resultCode : " + resultCode
				+")");

		// Only request code 103, the completion screen, is handled, and this activity finishes
		// whatever resultCode it returns.
		switch (requestCode) {

		case 103:
			finish();
			break;
		}
	}

	/**
	 * 키버튼 동작
	 */
	@Override
	public void onClick(View view) {
		final int viewId = view.getId();
		String autoStart;
		switch (viewId) {
		case R.id.btnMenu:
		case R.id.btnCancel:
			autoStart = MainActivity.statusStore.getCardReaderAutoStart();
			// Cancel is allowed only when auto start is not "YES" (null counts as not "YES") and
			// no cancel request is in progress; otherwise a Toast says a transaction is running.
			if((autoStart == null || (autoStart != null && !autoStart.equals("YES"))) && !MainActivity.printer.getPrinterBusy())
			{
				// A pending fallback wait on the reader is cancelled before leaving.
				if(MainActivity.printer.getInFallback()) {
					MainActivity.printer.cancelIcWaiting();
					MainActivity.printer.setInFallback(false);
				}
				finishWithMessage("Cancel", "C", "결제를 취소 합니다.");

			} else {
				Toast.makeText(this, "이미 거래가 진행 중입니다.", Toast.LENGTH_SHORT).show();
				return;

			}
			break;
		case R.id.btnOK:
			// Validation stops at the first bad field. The date must be exactly 6 characters, and
			// the price 1 to 8 characters, so "123456789" is rejected. The approval number must
			// not be empty.
			if(screenState == STATE_INPUT) {
				if(_etxApprovalDate.getText().toString().length() != 6){
					for(int i = 0; i < 2; i++) {
						Toast.makeText(this, getResources().getString(R.string.msg_check_approval_date), Toast.LENGTH_LONG).show();
					}
					return;
				} else {
					approvalDate = _etxApprovalDate.getText().toString();
				}
				if(_etxPrice.getText().toString().length() <= 0
						|| _etxPrice.getText().toString().length() >= 9) {
					for(int i = 0; i < 2; i++) {
						Toast.makeText(this, getResources().getString(R.string.msg_check_price), Toast.LENGTH_LONG).show();
					}
					return;
				} else {
					price = _etxPrice.getText().toString();
				}
				approvalNumber = _etxApprovalNum.getText().toString();
				if(approvalNumber == null || approvalNumber.length() == 0) {
					for(int i = 0; i < 2; i++) {
						Toast.makeText(this, getResources().getString(R.string.msg_check_approval_num), Toast.LENGTH_LONG).show();
					}
					return;
				}
				// The installment is padded to two digits: "" becomes "00", "3" becomes "03", and
				// "12" is kept. The field is limited to 2 characters.
				if(_etxInstrumment.getText().toString().length() == 0) {
					installmentMonths = "00";
				} else if(_etxInstrumment.getText().toString().length() == 1) {
					installmentMonths = "0" + _etxInstrumment.getText().toString();
				} else {
					installmentMonths =  _etxInstrumment.getText().toString();
				}
				// The padded value is written back, so the field shows what will be sent.
				_etxInstrumment.setText(installmentMonths);
				// A terminal id of "Not Found" blocks the request until shop information has been
				// downloaded.
				if(terminalId.equals("Not Found")) {
					for(int i = 0; i < 2; i++) {
						Toast.makeText(this, getResources().getString(R.string.msg_check_shop_down), Toast.LENGTH_LONG).show();
					}
					return;
				}

				// In service mode with a non-empty VAN transaction value, card reading is skipped.
				// The cancel is sent directly without updateScreen, so the input panels stay
				// visible during the request.
				if(MainActivity.statusStore.isDataLoaded() && MainActivity.statusStore.getVantr().length() > 0) {
					startCancelPayment();
					return;
				} else {
					screenState = STATE_WAIT_CARD;
				}

			} else if(screenState == STATE_WAIT_CARD) {
				screenState = STATE_READING_CARD;
			} else {
				return;
			}
			updateScreen(screenState);
			break;
		default:
			break;
		}
	}


	/**
	 * 화면 초기화
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit_cancel_step1);

		_panel1 = (LinearLayout) findViewById(R.id.LinearLayout1);
		_panel2 = (LinearLayout) findViewById(R.id.LinearLayout2);
		_panel3 = (LinearLayout) findViewById(R.id.LinearLayout3);
		_panel4 = (LinearLayout) findViewById(R.id.LinearLayout4);
		_iconView = findViewById(R.id.viewBackground);
		_drawView = findViewById(R.id.view1);
		_etxApprovalDate = (EditText) findViewById(R.id.editTextApprovalDate);
		_etxPrice = (EditText) findViewById(R.id.editTextCancelPrice);
		_etxApprovalNum = (EditText) findViewById(R.id.editTextApprovalNum);
		_etxInstrumment = (EditText) findViewById(R.id.editTextInstrumment);


		setMaxLength(_etxApprovalDate, 6);

		_etxApprovalDate.setHint("결제 년/월/일 6자리(YYMMDD)");
		_etxApprovalDate.setGravity(Gravity.LEFT);
		setMaxLength(_etxApprovalDate, 6);
		_etxPrice.setHint("결제금액 입력");
		_etxPrice.setGravity(Gravity.LEFT);
		_etxApprovalNum.setHint("영수증에 출력된 승인번호입력");
		_etxApprovalNum.setGravity(Gravity.LEFT);
		_etxInstrumment.setHint("숫자 2자리, 일시불은 \"00\"");
		_etxInstrumment.setGravity(Gravity.LEFT);
		setMaxLength(_etxInstrumment, 2);


		_btnMenu = (Button)findViewById(R.id.btnMenu);
		_btnMenu.setOnClickListener(this);
		_btnCancel = (Button)findViewById(R.id.btnCancel);
		_btnCancel.setOnClickListener(this);
		_btnOK = (Button)findViewById(R.id.btnOK);
		_btnOK.setOnClickListener(this);

		// initial
		MainActivity.printer.setCardCancelHandler(creditCancelHandler);
		MainActivity.printer.setContext(this);
		MainActivity.printer.setState(6);

		Logger.debug(logTag, "+++++++++ CreditCancel");

		try {
			// The printer-status dialog is shown when the printer is not ready or reports an error,
			// and the screen ends once the dialog is dismissed; nothing below runs in that case.
			if(MainActivity.printer.getPrinter().isNotReady() || MainActivity.printer.getPrinter().hasError()) {
				String message = getResources().getString(R.string.msg_check_printer_status).toString();
				cancelDialog = new MessageDialog(this, message);
				cancelDialog.setOkClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cancelDialog.dismiss();
						cancelDialog = null;
						if(MainActivity.statusStore.isDataLoaded()) {
							MainActivity.statusStore.setLastPrintStatus("DeviceError");
							MainActivity.statusStore.setDeviceError1("DeviceError");
							MainActivity.statusStore.setDataLoaded(false);
							MainActivity.statusStore.setResultFlag(true);
						}
						finish();
					}
				});

				cancelDialog.show();
				return;
			}
			// A nonzero result from the device-info request ends the screen with a communication
			// error.
			if (MainActivity.printer.requestDeviceInfo() != 0) {
				finishWithMessage("PaymentError", "F", "통신 에러 - S/W 모델정보를 읽어올 수 없습니다.");
				return;
			}
			if(MainActivity.statusStore.isDataLoaded()) {
				// The battery check runs only when the store's value is exactly "YES".
				if(MainActivity.statusStore.getBatteryCheck().equals("YES")) {
					MainActivity.printer.requestBatteryCheck();
				}


				if(MainActivity.statusStore.getActionbarBackgroundPath().length() != 0) {
					_backgroundPath = MainActivity.statusStore.getActionbarBackgroundPath();
					// Drawable.createFromPath returns null for a file it cannot decode, and in
					// that case the background is left unchanged.
					Drawable drawable = Drawable.createFromPath(_backgroundPath);
					if (drawable != null) {
						_drawView.setBackgroundDrawable(drawable);
					}
				}
				// 결제 완료후 Intent 아무변수도 안들가고, call 되므로 completed 로 체크, 완료후 finish
				if (MainActivity.paymentType.isCompleted()){
					finish();
					return;
				}
				// In service mode every transaction value comes from the status store, not from
				// the input fields.
				terminalId = MainActivity.statusStore.getTerminalId();
				businessNumber = MainActivity.statusStore.getBusinessNumber();
				approvalDate = MainActivity.statusStore.getDateOfPayment();

				price = MainActivity.statusStore.getAmountCancel();
				installmentMonths = MainActivity.statusStore.getInstrumentPlanCancel();
				approvalNumber = MainActivity.statusStore.getApprovalNo();
				vat = MainActivity.statusStore.getVat();
				editable = false;
				onlyInstallmentEditable = false;

				String editableFlag = MainActivity.statusStore.getIsEditAble();
				String onlyInstallmentFlag = MainActivity.statusStore.getIsEditAbleOnlyInstrumentPlan();

				if(editableFlag.length() > 0)
					if (editableFlag.equals("YES")) {
						editable = true;
					}
				if(onlyInstallmentFlag.length() > 0)
					if (onlyInstallmentFlag.equals("YES")) {
						onlyInstallmentEditable = true;
					}

				// If either edit flag is set, the fields are filled and the user confirms them.
				// Otherwise the cancel is sent at once when a VAN transaction value exists, or the
				// screen waits for a card.
				if(editable || onlyInstallmentEditable) {
					_etxPrice.setText(price);
					_etxInstrumment.setText(installmentMonths);
					_etxApprovalDate.setText(approvalDate);
					_etxApprovalNum.setText(approvalNumber);
					screenState = STATE_INPUT;
				} else {
					if(MainActivity.statusStore.getVantr().length() > 0) {
						screenState = STATE_PROCESSING;
					} else {
						screenState = STATE_WAIT_CARD;

					}
				}

			} else {
				// The log is created on first use and old entries are pruned; later runs reuse the
				// same static instance.
				if(MainActivity.paymentLog == null) {
					MainActivity.paymentLog = new TransactionLogManager(MainActivity.printer.database);
					MainActivity.paymentLog.autoRemoveOldLogs();
					MainActivity.paymentLog.updateColumn(TransactionLogManager.COLUMN_JSON_RESULT, "SINGLENESS");
					MainActivity.paymentLog.updateColumn(TransactionLogManager.COLUMN_OS_VERSION, Build.VERSION.RELEASE);
				}
				MainActivity.paymentLog.updateColumn(TransactionLogManager.COLUMN_TRANSACTION_TYPE, "CreditCancel");
				// Standalone runs load the terminal id and business number from the local database
				// instead of the service caller.
				terminalId = ShopInfoStore.loadTid(MainActivity.printer.database);
				businessNumber = ShopInfoStore.loadBusinessNo(MainActivity.printer.database);
				screenState = STATE_INPUT;
			}

			updateScreen(screenState);

		} catch(Exception ex) {
			Logger.error(logTag, "CreditCancel onCreate : " + ex.toString());
			finishWithMessage("PaymentError", "F", "앱 초기화 중 에러가 발생했습니다.");
		}


	}

	/**
	 * 키 버튼 동작
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		String autoStart;
		// Applies the same rule as the cancel button. The back key is consumed in both branches,
		// so it never closes the screen while a transaction is running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			autoStart = MainActivity.statusStore.getCardReaderAutoStart();
			if((autoStart == null || (autoStart != null && !autoStart.equals("YES"))) && !MainActivity.printer.getPrinterBusy())
			{
				if(MainActivity.printer.getInFallback()) {
					MainActivity.printer.cancelIcWaiting();
					MainActivity.printer.setInFallback(false);
				}
				finishWithMessage("Cancel", "C", "결제를 취소 합니다.");
				return true;

			} else {
				Toast.makeText(this, "이미 거래가 진행 중입니다.", Toast.LENGTH_SHORT).show();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	protected void onPause() {
		super.onPause();

		Runtime.getRuntime().gc();
	}

	
}
