/*
 * Drives one credit card approval on screen, either for a request whose data is already loaded
 * into MainActivity.statusStore or for an amount the user types in. controlUi moves the screen
 * through the input, wait-card, read-card, sign and swipe steps, and starts the card read and
 * approval work on worker threads. Card-read outcomes and printer or download errors arrive as
 * messages on handler, which picks the next step or ends the activity. runCreditApproval sends the
 * approval, writes the outcome to MainActivity.paymentLog and statusStore, and sets paymentState.
 * onPause, the back and cancel keys and the system-dialog receiver read paymentState to wait for,
 * or refuse to interrupt, a payment in progress.
 */
package com.bixolon.icpayksn;

import device.event.StatusEvent;
import device.event.StatusListener;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bixolon.icpayksn.intentdata.ShopInfoStore;
import com.bixolon.icpayksn.intentdata.TransactionLogManager;
import com.bixolon.icpayksn.logging.Logger;
import com.bixolon.icpayksn.logging.Utils;
import com.bixolon.icpayksn.printer.ReceiptPrinterManager;

import java.nio.ByteBuffer;
import java.util.Arrays;

import kr.co.kicc.KiccSaveBmp.KiccSignView;

/**
 * onCreate registers it as the click listener for the menu, cancel, OK and sign-reset buttons;
 * printer status events reach it through onStatusUpdate.
 */
public class ActivityCreditApproval extends Activity implements StatusListener, OnClickListener {

	private String logTag = "ActivityCreditApproval";
	/**
	 * Raw data from the last successful card-read message; it is overwritten with zeros right
	 * after being handed to MainActivity.cardReader.
	 */
	private byte cardData[] = null;
	private ByteBuffer cardBuffer = null;
	/**
	 * Last value returned by requestCreditApproval; runCreditApproval treats 0 as success and
	 * checks 61443 and 61442 separately.
	 */
	private int approvalResult = 0;
	private String terminalId;
	private String businessNumber;
	/**
	 * Amount as a decimal string; stepSign parses it with Integer.parseInt, and the approval and
	 * cancel requests receive it unchanged.
	 */
	private String amount;
	/**
	 * Two-character installment plan: both the OK handler and executeApproval pad shorter input,
	 * so "" becomes "00" and "3" becomes "03".
	 */
	private String installmentMonths; 

	/**
	 * Card number sent with an external request; when it is non-empty, the card read must produce
	 * the same Utils.maskCardNo() value or the payment ends.
	 */
	private String cardNumber;
	/**
	 * VAT string; for local payments executeApproval always recomputes it from amount.
	 */
	private String vat;
	private String maskedCardNumber;
	private KiccSignView signView = null;
	private ImageView noSignImage = null;

	/**
	 * Current screen step, holding one of the step constants below; no step uses the value 2.
	 */
	private int currentStep = 0;
	private final int stepInput = 0;
	private final int stepWaitCard = 1;
	private final int stepReadCard = 3;
	private final int stepSign = 4;
	private final int stepSwipe = 5;


	private String backgroundImagePath = "";
	/**
	 * True when a signature is required; after a successful card read it decides between showing
	 * the sign step and approving at once.
	 */
	private boolean hasSignature;
	/**
	 * Set from the external request's YES flags; either this or onlyInstallmentEditable sends the
	 * first screen to stepInput instead of straight to card waiting.
	 */
	private boolean editable = false;
	private boolean onlyInstallmentEditable = false;
	/**
	 * Set once by systemDialogReceiver when a home, recent-apps, lock, dream or assist dialog
	 * closes. It stops new approvals, suppresses result screens and makes onStop end the process.
	 */
	private boolean systemKeyPressed = false;
	/**
	 * 0 before approval, 1 while the approval thread runs, and 2 once that thread has recorded a
	 * result. onPause and systemDialogReceiver poll for 2, and cancel and back refuse to act while
	 * it is above 0.
	 */
	private int paymentState = 0;
	/**
	 * Guards the OK button in stepSign so that a second press cannot start checkCardRemoved again.
	 */
	private boolean confirmSent = false;

	private ScrollView scrollView;
	private LinearLayout topLayout, middleLayout, bottomLayout;
	private View backgroundView, signBackgroundView;
	private EditText priceInput, installmentInput, cardNumberInput;
	private MessageDialog dialog;
	private Button menuButton, cancelButton, okButton;
	private TextView signLabel;
	private Button signResetButton;
	/**
	 * Intent for the completed-approval screen. It is started with request code 102, so
	 * onActivityResult can finish this activity when that screen returns.
	 */
	private Intent nextIntent;

	/**
	 * Shows the views for the given step and starts that step's work; onCreate must have bound the
	 * views first. Entering stepWaitCard starts the integrity-check thread and entering
	 * stepReadCard starts the card read, so calling this twice with the same step repeats that
	 * work.
	 */
	private void controlUi(int step) {   
		Logger.debug(logTag, "==> Control UI Step : " + step);

		switch ( step )   
		{
		case stepInput: {
			backgroundView.setVisibility(View.GONE);
			topLayout.setVisibility(View.VISIBLE);

			priceInput.setEnabled(true);
			// The price field is locked only when the installment alone is editable.
			if(MainActivity.statusStore.isDataLoaded() && !editable && onlyInstallmentEditable) {
				priceInput.setEnabled(false);
				priceInput.setFocusable(false);
			}

			middleLayout.setVisibility(View.VISIBLE);
			installmentInput.setEnabled(true);
			bottomLayout.setVisibility(View.GONE);

			signLabel.setVisibility(View.GONE);
			signView.setVisibility(View.GONE);
			signResetButton.setVisibility(View.GONE);

			cancelButton.setVisibility(View.VISIBLE);
			okButton.setVisibility(View.VISIBLE);
		}
		break;
		// Shown first for requests that cannot be edited, and again after each read message that
		// breaks back to waiting.
		case stepWaitCard:
			backgroundView.setVisibility(View.VISIBLE); 
			backgroundView.setBackgroundResource(R.drawable.entry_ic_card);

			topLayout.setVisibility(View.GONE);
			middleLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);

			signLabel.setVisibility(View.GONE);
			signView.setVisibility(View.GONE);
			signResetButton.setVisibility(View.GONE);

			cancelButton.setVisibility(View.VISIBLE);
			okButton.setVisibility(View.VISIBLE);

			// In auto-approval mode the buttons are hidden, and reading starts as soon as
			// handleIntegrityResult returns. Otherwise the user must press OK for the read step.
			if(MainActivity.statusStore.getCardReaderAutoStart().equals("YES")) {
				cancelButton.setVisibility(View.GONE);
				okButton.setVisibility(View.GONE);
			}

			// handleIntegrityResult blocks, so it runs off the UI thread. The read screen is
			// switched through the handler because controlUi touches views.
			Thread thread = new Thread(new Runnable() {
				public void run() {
					MainActivity.printer.handleIntegrityResult();
					if(MainActivity.statusStore.getCardReaderAutoStart().equals("YES")) {
						handler.obtainMessage(PROCESS_SET_SCREEN).sendToTarget();
					}	  	
				}
			});
			thread.start();
			break;
		case stepReadCard: 
			backgroundView.setVisibility(View.VISIBLE); 
			backgroundView.setBackgroundResource(R.drawable.reading_ic_card);

			topLayout.setVisibility(View.GONE);
			middleLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);

			signLabel.setVisibility(View.GONE);
			signView.setVisibility(View.GONE);
			signResetButton.setVisibility(View.GONE);

			cancelButton.setVisibility(View.GONE);
			okButton.setVisibility(View.GONE);

			startCardRead();
			break; 
		// Entered after a successful read when a signature is required; the price, plan and card
		// fields are filled in but locked.
		case stepSign:
			backgroundView.setVisibility(View.GONE);
			topLayout.setVisibility(View.VISIBLE);

			priceInput.setEnabled(false);

			middleLayout.setVisibility(View.VISIBLE);
			installmentInput.setEnabled(false);
			bottomLayout.setVisibility(View.VISIBLE);

			// Uses the short masked number of the card just read, and falls back to the
			// all-asterisk pattern when none is available.
			maskedCardNumber = Utils.maskCardNoShort();
			if(maskedCardNumber == null || maskedCardNumber.length() == 0) {
				maskedCardNumber = "****-****-****-****";
			}
			cardNumberInput.setText(maskedCardNumber);
			cardNumberInput.setEnabled(false);

			signLabel.setVisibility(View.VISIBLE);
			signView.setVisibility(View.VISIBLE);
			signResetButton.setVisibility(View.VISIBLE);

			cancelButton.setVisibility(View.VISIBLE);
			okButton.setVisibility(View.VISIBLE);

			// setting payment infomation
			priceInput.setText(amount);
			installmentInput.setText(installmentMonths);

			// A non-numeric amount ends the payment here, and the break leaves the switch before
			// the signature pad is set up.
			int iAmount = 0;              
			try {
				iAmount = Integer.parseInt(amount);
			}
			catch (NumberFormatException e) {
				Logger.error(logTag, "INPUT_SIGN : " + e.toString());
				exitActivity("PaymentError", "F", "결제 금액을 확인해 주세요."); 
				break;
			}

			// Amounts up to 50000 skip the signature. With "50000" the pad is hidden, the buttons
			// disappear and checkCardRemoved runs after a 500 ms pause without waiting for OK;
			// with "50001" the pad stays for the user to sign and press OK.
			if (iAmount <= 50000) {
				signView.setVisibility(View.GONE);
				noSignImage.setVisibility(View.VISIBLE);

				cancelButton.setVisibility(View.GONE);
				okButton.setVisibility(View.GONE);

				try {
					Thread.sleep(500);
					checkCardRemoved();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				signView.setVisibility(View.VISIBLE);
				noSignImage.setVisibility(View.GONE);
			}

			break;
		// Shown after the reader's fallback message. Both buttons are hidden while the fallback
		// request started by startFallback runs.
		case stepSwipe: 
			backgroundView.setVisibility(View.VISIBLE);
			backgroundView.setBackgroundResource(R.drawable.entry_msr_card);

			topLayout.setVisibility(View.GONE);
			middleLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);

			signLabel.setVisibility(View.GONE);
			signView.setVisibility(View.GONE);
			signResetButton.setVisibility(View.GONE);

			cancelButton.setVisibility(View.GONE);
			
			okButton.setVisibility(View.GONE);
			break; 
		}
	}

	/**
	 * setFilters replaces every filter already on the field, so only this cap of max characters
	 * remains.
	 */
	private void limitLength(EditText et, int max) 
	{
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(max);       
		et.setFilters(FilterArray);
	}

	/**
	 * Runs MainActivity.printer.requestCardData on a new thread with the amount and a timeout in
	 * seconds. The timeout is 10 by default, or the configured value when the status store's
	 * timeout flag is set, so a setting of 30 yields requestCardData(amount, 30).
	 */
	private void startCardRead() {		
		Thread thread = new Thread(new Runnable() {	 
			public void run() {
				int readCardTimeout = 10; // second
				// Read Card Timeout setting
				if(MainActivity.statusStore.isCardReadTimeoutFlag()) {
					readCardTimeout = MainActivity.statusStore.getCardReadTimeout();	
					Logger.debug(logTag, "----> ReadCardTimeout : TRUE = " + readCardTimeout);
				}

				MainActivity.printer.requestCardData(amount, readCardTimeout);
			}
		});
		thread.start();
	}

	/**
	 * Starts the fallback request on a worker thread; handler calls this for the fallback case
	 * just before switching to stepSwipe.
	 */
	private void startFallback() {		
		Thread thread = new Thread(new Runnable() {	 
			public void run() {
				MainActivity.printer.requestFallback();
			}
		});
		thread.start();
	}

	/**
	 * Final check before approval. When the reader's read type begins with "IC" and the printer
	 * reports no inserted card, the payment ends with an error instead of being approved. It is
	 * reached from the OK button in stepSign and from stepSign itself for small amounts.
	 */
	private void checkCardRemoved() {
		// For an external request, this is a one-shot guard per screen (onCreate clears it). The
		// first call sets approvalStarted, and any later call finishes the activity instead of
		// approving a second time.
		if(MainActivity.statusStore.isDataLoaded() && MainActivity.printer.approvalStarted == true) {
			finish();
			return;
		} else {
			if(MainActivity.statusStore.isDataLoaded()) {
				MainActivity.printer.approvalStarted = true;
			}
		}

		// A null read type skips the IC check and goes straight to approval.
		byte[] status = MainActivity.cardReader.getReadType();

		if (status != null && (char)status[0] == 'I' &&  (char)status[1] == 'C') {
			if(MainActivity.printer.getCardInserted() == false) {
				// A pending fallback wait is cancelled and its flag cleared before the exit.
				if(MainActivity.printer.getInFallback()) {
					MainActivity.printer.cancelIcWaiting(); // Enter Cancel 
					MainActivity.printer.setInFallback(false);
				}
				if(MainActivity.statusStore.isDataLoaded()) {
					exitWithError("PaymentError", "F", "카드가 제거되었습니다.");
				} else {
					exitActivity("PaymentError", "F", "카드가 제거되었습니다.");
				}
				return;
			}
		}

		runCreditApproval();
	}

	/**
	 * Starts the approval on a worker thread and records its outcome. paymentState goes to 1 here
	 * and to 2 only after the chosen result branch has run, and the printer stays marked busy
	 * until onStop clears it.
	 */
	private void runCreditApproval() {  
		// After a home or similar key, no approval is started, since systemDialogReceiver only
		// cancels approvals that had already begun.
		if(systemKeyPressed == true) {
			Logger.error(logTag, "Cancel runExecuteCreditApproval : SystemKey");
			return;	
		}
		MainActivity.printer.setPrinterBusy(true); 
		paymentState = 1;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				int result = executeApproval();
				Logger.debug(logTag, "executeCreditApproval result : " + result);

				// Result 0 writes S and SS to the log. For a local payment it then opens the
				// completed-approval screen with INTENT_EMV_CANCEL_FAIL set to NO; an external
				// request just finishes.
				if (result == 0) {

					if (MainActivity.paymentLog != null) { // Approval Success!!
						MainActivity.paymentLog.updateColumn(TransactionLogManager.COLUMN_DSC_RESULT, "S");
						MainActivity.paymentLog.updateColumn(TransactionLogManager.COLUMN_SECOND_GEN_RESULT, "SS");
					}

					if(systemKeyPressed == false) {
						MainActivity.paymentType.setCompleted(true);
						MainActivity.statusStore.setLastPrintStatus("Finish");
						if(MainActivity.statusStore.isDataLoaded()) {
							finish();
						} else {
							if(systemKeyPressed == false) {
								nextIntent = new Intent(ActivityCreditApproval.this, ActivityCreditCompletedApproval.class);
								nextIntent.putExtra("INTENT_PRICE", amount);
								nextIntent.putExtra("INTENT_EMV_CANCEL_FAIL", "NO");
								nextIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
								startActivityForResult(nextIntent, 102);
							}
						}
					}
				} else if (result == 61443) {

					if (MainActivity.paymentLog != null) {
						MainActivity.paymentLog.updateColumn(TransactionLogManager.COLUMN_DSC_RESULT, "F");
						MainActivity.paymentLog.updateColumn(TransactionLogManager.COLUMN_SECOND_GEN_RESULT, "FF");
					}

					if(systemKeyPressed == false) {
						MainActivity.paymentType.setCompleted(true);
						MainActivity.statusStore.setLastPrintStatus("EMVFail");
						if(MainActivity.statusStore.isDataLoaded()) {
							finish();
						} else {
							if(systemKeyPressed == false) {
								nextIntent = new Intent(ActivityCreditApproval.this, ActivityCreditCompletedApproval.class);
								nextIntent.putExtra("INTENT_PRICE", amount);
								nextIntent.putExtra("INTENT_EMV_CANCEL_FAIL", "YES");
								nextIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
								startActivityForResult(nextIntent, 102);
							}
						}
					}
				} else if (result == 61442) {

					if (MainActivity.paymentLog != null) {
						MainActivity.paymentLog.updateColumn(TransactionLogManager.COLUMN_DSC_RESULT, "F");
						MainActivity.paymentLog.updateColumn(TransactionLogManager.COLUMN_SECOND_GEN_RESULT, "SF" );
					}

					if(systemKeyPressed == false) {
						MainActivity.paymentType.setCompleted(true);
						MainActivity.statusStore.setLastPrintStatus("EMVFail");
						if(MainActivity.statusStore.isDataLoaded()) {
							finish();
						} else {
							handler.obtainMessage(PROCESS_CLEAR_AND_FINISH_SESSION).sendToTarget();
						}
					}
				} else {

					if (MainActivity.paymentLog != null) { // Approval Fail!!
						MainActivity.paymentLog.updateColumn(TransactionLogManager.COLUMN_DSC_RESULT, "F");
						MainActivity.paymentLog.updateColumn(TransactionLogManager.COLUMN_SECOND_GEN_RESULT, "FS");
					}

					if(systemKeyPressed == false) {
						MainActivity.paymentType.setCompleted(true);
						MainActivity.statusStore.setLastPrintStatus("PaymentError");
						if(MainActivity.statusStore.isDataLoaded()) {
							finish();
						} else {
							handler.obtainMessage(PROCESS_CLEAR_AND_FINISH_SESSION).sendToTarget();
						}
					}
				}
				// Set after the branch, so a poller that sees 2 knows the log and the status store
				// are already updated.
				paymentState = 2;
			} 

		});
		thread.start(); 
	}

	/**
	 * Prepares VAT and installment, records amount and plan in the log, stores the signature image
	 * when needed, then sends the approval with terminalId, businessNumber, installmentMonths,
	 * vat, amount and hasSignature. Returns requestCreditApproval's result unchanged.
	 */
	private int executeApproval() {  	 
		if(MainActivity.statusStore.isDataLoaded()) {
			// For external requests, the caller's VAT is kept unless it is empty. In
			// that case it, like a local payment's, is derived from the amount via
			// Utils.excludeVat.
			if(vat.length() == 0) {
				vat = Utils.excludeVat(amount);
			}

			// The external plan is padded like the typed one: "" becomes "00", "6" becomes "06",
			// and two or more characters are kept.
			if (installmentMonths.length() <= 1 ) {
				if (installmentMonths.length() == 0)
					installmentMonths = "00";
				else
					installmentMonths = "0"+installmentMonths;
			}
		} else {
			vat = Utils.excludeVat(amount);
		}

		if (MainActivity.paymentLog != null) {
			MainActivity.paymentLog.updateColumn(TransactionLogManager.COLUMN_AMOUNT, amount);
			MainActivity.paymentLog.updateColumn(TransactionLogManager.COLUMN_INSTRUMMENT_PLAN,installmentMonths);
		} 

		// sign
		if(hasSignature==true) {
			signView.buildDrawingCache();
			Bitmap signBitmap = signView.getDrawingCache();

			// Without a drawing-cache bitmap the approval goes ahead unsigned, because
			// hasSignature is reset to false before the request.
			if(signBitmap != null) {
				// The signature bitmap is written to the shared sign path before requestCreditApproval,
				// which is given only the hasSignature flag.
				int nResultSaveSigne = kr.co.kicc.KiccSaveBmp.a_2.a(signBitmap, MainActivity.shopDownloader.getSignImagePath());
				Logger.debug(logTag, "nResultSaveSigne : " + nResultSaveSigne);
				Logger.debug(logTag, "sign path : " + MainActivity.shopDownloader.getSignImagePath());
				Logger.debug(logTag, "sign file name : " + MainActivity.shopDownloader.getSignImageName());
			} else {  
				hasSignature=false;
			}
		}

		approvalResult = MainActivity.networkLink.requestCreditApproval(terminalId, businessNumber, installmentMonths, vat, amount, hasSignature);

		return approvalResult;
	} 

	/**
	 * Message codes for handler's what field. PROCESS_CLEAR_AND_FINISH_SESSION and
	 * PROCESS_SET_SCREEN are posted by this class, and onCreate hands the handler to
	 * MainActivity.printer.
	 */
	final static protected int PROCESS_CLEAR_AND_FINISH_SESSION = 0;
	final static protected int PROCESS_SET_SCREEN = 1;
	final static protected int PROCESS_READ_IC_CARD_DATA = 1000;
	final static protected int PROCESS_REQUEST_DSC_SHOP_DOWNLOAD = 1008;
	final static protected int PROCESS_CHECK_PRINTER_STATUS = 1010;
	final static protected int PROCESS_READ_CARD_STATUS_EVENT = 1011;
	final static protected int PROCESS_LOW_BATTERY = 1013;


	/**
	 * Created while the activity is constructed, so it runs on the main looper; worker threads
	 * post to it to change views. It always returns false.
	 */
	public final Handler handler = new Handler(new Handler.Callback() { 
		public boolean handleMessage(Message msg) {

			boolean procResult = false;
			Logger.debug(logTag, "mCreditApprovalHandler");
			Logger.debug(logTag, " - what : " + msg.what);
			Logger.debug(logTag, " - arg1 : " + msg.arg1);
			Logger.debug(logTag, " - obj : " + ((msg.obj != null)? "TRUE" : "FALSE") );

			switch (msg.what) {
			case PROCESS_CLEAR_AND_FINISH_SESSION:  
				// The toast is queued twice in a row, which keeps a LENGTH_LONG message on screen
				// about twice as long; the same pattern recurs below.
				for( int i = 0; i < 2; i++ ){			
					Toast.makeText(ActivityCreditApproval.this, MainActivity.cardReader.getErrorMessage(), Toast.LENGTH_LONG).show();
				}
				clearData();
				finish();
				break;
			case PROCESS_SET_SCREEN :  
				currentStep = stepReadCard;
				controlUi(currentStep);
				break;
			case PROCESS_READ_IC_CARD_DATA:  
				Logger.debug(logTag, "msg.what : PROCESS_READ_IC_CARD_DATA"); 
				switch(msg.arg1) {
				// On a good read the data goes to the card reader and the local copies are wiped.
				// The external request's checks then run before either the sign step or a direct
				// approval.
				case SmartCardRWKsNetConst.SC_KS_NET_SUCCESS_READ_CARD_DATA: // success EMV card
					Logger.debug(logTag, "msg.arg1 : SC_KS_NET_SUCCESS_READ_CARD_DATA");

					try {
						cardData = (byte[])msg.obj;  
						cardBuffer =ByteBuffer.allocate(cardData.length);
						cardBuffer.put(cardData);
						MainActivity.cardReader.setCardData(cardBuffer);

						// Both arrays are overwritten, first with -1 and then with 0, after
						// setCardData returns, so anything still referring to them afterwards sees
						// zeros.
						Arrays.fill(cardBuffer.array(), (byte) -1);
						Arrays.fill(cardBuffer.array(), (byte) 0);
						Arrays.fill(cardData, (byte) -1);
						Arrays.fill(cardData, (byte) 0);
						System.gc();
						Runtime.getRuntime().gc();

						MainActivity.printer.setInFallback(false); 

						// For a card-number-only request the masked number is the whole result, so
						// the activity finishes without any approval.
						if(MainActivity.statusStore.isDataLoaded()) {
							if(MainActivity.paymentType.isCardNumberOnly()) {
								MainActivity.paymentType.setResponded(true);
								MainActivity.statusStore.setCardNumber(Utils.maskCardNo());
								MainActivity.statusStore.setLastPrintStatus("Finish");  
								finish();
								return procResult;
							} else {
								// An expected card number must equal Utils.maskCardNo() exactly; a
								// null or empty expected number skips the comparison.
								if (cardNumber != null && cardNumber.length() > 0) {
									if (!cardNumber.equals(Utils.maskCardNo())) {
										// Card number mismatch
										MainActivity.paymentType.setCompleted(true);
										MainActivity.statusStore.notifyStatus("카드번호 불일치", TransactionLogManager.COLUMN_RSP_DSC);
										MainActivity.statusStore.setLastPrintStatus("PaymentError");
										finish();
										return procResult;
									}
								}
							}  
						}	

						// Check Card
						MainActivity.printer.setCardInserted(true);

						if (hasSignature) {		
							currentStep = stepSign;
							controlUi(currentStep);
						} else {
							runCreditApproval();
						}
						return procResult;

					} catch (NullPointerException e) {
						Logger.error(logTag, "IC data error : " + e.toString());
						for( int i = 0; i < 2; i++ ){
							Toast.makeText(getApplicationContext(), "IC 데이터 에러", Toast.LENGTH_LONG).show();
						}
					}

					MainActivity.printer.setInFallback(false);
					break;
				// Cases 2 and 10, the no-card case without a timeout, and a failed success branch
				// break out to re-enter stepWaitCard below. Cases 3 and 4 and unknown codes return
				// without that.
				case 2: // SC_KS_NET_ERROR_READ_CARD, IC Failed!! 
					Logger.debug(logTag, "msg.arg1 : SC_KS_NET_ERROR_READ_CARD");
					for( int i = 0; i < 2; i++ ){
						Toast.makeText(getApplicationContext(), "카드 리딩 에러 - 카드 결제를 다시 시도해 주세요.", Toast.LENGTH_LONG).show();
					}

					MainActivity.printer.setInFallback(false);
					break;
				case SmartCardRWKsNetConst.SC_KS_NET_NO_CARD:
					Logger.debug(logTag, "msg.arg1 : SC_KS_NET_NO_CARD");
					MainActivity.printer.setInFallback(false);
					for( int i = 0; i < 2; i++ ){
						Toast.makeText(getApplicationContext(), "NO Card - 카드를 확인 후 다시 시도해 주세요.", Toast.LENGTH_LONG).show();
					}

					// With a configured read timeout, a no-card result ends the payment as a
					// timeout instead of waiting for another card.
					if(MainActivity.statusStore.isCardReadTimeoutFlag()) {
						exitWithError("Timeout", "T", "카드 리딩 타임아웃");
						return procResult;
					}
					break;	
				case 10: // SC_KS_NET_ERROR_CARD_BLOCK
					Logger.debug(logTag, "msg.arg1 : SC_KS_NET_ERROR_CARD_BLOCK");
					MainActivity.printer.setInFallback(false);
					for( int i = 0; i < 2; i++ ){
						Toast.makeText(getApplicationContext(), "거래불가 카드입니다.", Toast.LENGTH_LONG).show();
					}
					break;
				// The swipe request starts before the swipe screen is shown.
				case 3: // SC_KS_NET_ERROR_FALL_BACK
					Logger.debug(logTag, "msg.arg1 : SC_KS_NET_ERROR_FALL_BACK");
					currentStep = stepSwipe;
					startFallback();
					controlUi(currentStep);
					return procResult;
				// A new card read starts while the screen stays as it is.
				case 4: // SC_KS_NET_ERROR_IC_FIRST
					Logger.debug(logTag, "msg.arg1 : SC_KS_NET_ERROR_IC_FIRST");
					for( int i = 0; i < 2; i++ ){
						Toast.makeText(getApplicationContext(), "IC 카드 먼저 거래해 주세요", Toast.LENGTH_LONG).show();
					}
					startCardRead();	
					return procResult; 
				default:
					return procResult;
				}
				// Go back to waiting for the card
				currentStep = stepWaitCard;
				controlUi(currentStep);
				break;
				// A non-zero arg1 ends the activity; an external request is first marked as a
				// completed PaymentError and its loaded data is dropped. Zero leaves the screen
				// unchanged.
				case PROCESS_REQUEST_DSC_SHOP_DOWNLOAD: 
					Logger.debug(logTag, "msg.what : PROCESS_REQUEST_DSC_SHOP_DOWNLOAD");	
					if(msg.arg1 != 0) {
						if(MainActivity.statusStore.isDataLoaded()) {
							MainActivity.paymentType.setCompleted(true);
							MainActivity.statusStore.setLastPrintStatus("PaymentError");
							MainActivity.statusStore.setDataLoaded(false);
							MainActivity.statusStore.setResultFlag(true);
						}
						Toast.makeText(getApplicationContext(), "가맹점 다운로드 실패 ", Toast.LENGTH_SHORT).show();
						MainActivity.printer.setInFallback(false);
						clearData();
						finish();
					}                 
					break;
				// Any printer-status message ends the activity; an external request is first
				// marked completed, responded and PaymentError.
				case PROCESS_CHECK_PRINTER_STATUS:
					Logger.debug(logTag, "msg.what : PROCESS_CHECK_PRINTER_STATUS");  

					if(MainActivity.statusStore.isDataLoaded()) {  
						MainActivity.paymentType.setCompleted(true);
						MainActivity.paymentType.setResponded(true);
						MainActivity.statusStore.setLastPrintStatus("PaymentError");
						MainActivity.statusStore.setDataLoaded(false);
						MainActivity.statusStore.setResultFlag(true);
					}

					for( int i = 0; i < 2; i++ ){
						Toast.makeText(getApplicationContext(), "[통신 실패] 프린터 상태를 확인하세요.", Toast.LENGTH_SHORT).show();
					}
					MainActivity.printer.setInFallback(false);
					clearData();
					finish();	
					break;

				case PROCESS_READ_CARD_STATUS_EVENT:
					Logger.debug(logTag, "msg.what : PROCESS_READ_CARD_STATUS_EVENT"); 

					// Ignored once approval has started, because checkCardRemoved already ran.
					// Before that, a card pulled during stepSign ends the payment without waiting
					// for OK.
					if(paymentState > 0) { 
						break;
					}

					byte[] cardInfo = MainActivity.cardReader.getReadType();

					if (cardInfo != null && (char)cardInfo[0] == 'I' &&  (char)cardInfo[1] == 'C') {
						if(currentStep == stepSign) {
							if(MainActivity.printer.getCardInserted() == false) {
								if(MainActivity.printer.getInFallback()) {
									MainActivity.printer.cancelIcWaiting();
									MainActivity.printer.setInFallback(false);
								}

								if(MainActivity.statusStore.isDataLoaded()) {
									exitWithError("PaymentError", "F", "카드가 제거되었습니다.");
									break;
								}

								exitActivity("PaymentError", "F", "카드가 제거되었습니다.");
								break;
							}
						}
					}

					break;

				// Shows a modal message whose OK button finishes the activity, recording
				// DeviceError for an external request.
				case PROCESS_LOW_BATTERY:
					dialog = new MessageDialog(ActivityCreditApproval.this, "프린터 배터리 충전 후 결제를 진행하세요.");
					dialog.setOkClickListener(new OnClickListener() { 		
						public void onClick(View v) {
							dialog.dismiss();
							dialog = null;

							if(MainActivity.statusStore.isDataLoaded()) {
								MainActivity.statusStore.setLastPrintStatus("DeviceError");
								MainActivity.statusStore.setDeviceErrorCode("DeviceError");
								MainActivity.statusStore.setDataLoaded(false);
								MainActivity.statusStore.setResultFlag(true);
							}

							finish();
						}
					});
					dialog.show();
					break;
			}
			return procResult;
		}
	});



	/**
	 * Blanks amount, installment and terminal id, and resets the visible card number to asterisks
	 * if the field has text. businessNumber, vat and cardNumber keep their values.
	 */
	public void clearData() {    
		amount = "";
		installmentMonths = "";
		maskedCardNumber = "";
		terminalId = "";
		maskedCardNumber = "****-****-****-****";
		// EditText.length() is the text length, so an empty card field stays empty.
		if(cardNumberInput.length() > 0) {
			cardNumberInput.setText(maskedCardNumber);
		}
		System.gc();
		Runtime.getRuntime().gc();
	}

	/**
	 * Reacts to the system closing its dialogs. For the listed reasons, and only the first time,
	 * it sets systemKeyPressed. If approval has started, it waits up to 6000 ms for paymentState
	 * 2, and an approval that came back with response code 0000 is then cancelled with the same
	 * terminal, amount and plan.
	 */
	private BroadcastReceiver systemDialogReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if(action.equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
				Logger.debug(logTag, "---> ACTION_CLOSE_SYSTEM_DIALOGS");

				final String reason = intent.getStringExtra("reason");     
				Logger.error(logTag, "   : Reason : "+reason);

				if (reason != null && !reason.isEmpty() && systemKeyPressed == false) {
					if (reason.equals("homekey") || reason.equals("recentapps") ||
							reason.equals("lock") || reason.equals("dream") || reason.equals("assist")) {
						Logger.error(logTag, "----> Start auto cancel");
						systemKeyPressed = true;
						Toast.makeText(getApplicationContext(), "홈버튼이 감지되어 ICpay를 종료합니다.", Toast.LENGTH_LONG).show();
						Toast.makeText(getApplicationContext(), "홈버튼이 감지되어 ICpay를 종료합니다.", Toast.LENGTH_LONG).show();
						if (paymentState > 0) {
							// Polls without sleeping on the receiver's thread. Leaving after 6000
							// ms without reaching state 2 cancels nothing.
							long start_time = System.currentTimeMillis();
							while (true) {
								if (paymentState == 2) {
									if (MainActivity.approvalResponse.getResponseCode().equals("0000")) {
										String approvalDateTime = MainActivity.approvalResponse.getApprovalDate();
										String approvalNumber = MainActivity.approvalResponse.getApprovalNo();
										// The first six characters of the approval date-time are
										// passed to requestCreditCancel as the date. A value shorter
										// than six characters throws
										// StringIndexOutOfBoundsException here.
										approvalDateTime = approvalDateTime.substring(0,6);
										Logger.warn(logTag, "**** Cancel card approval ****");
										Logger.warn(logTag, " -> approvalDate : " + approvalDateTime);
										Logger.warn(logTag, " -> approvalNum : " + approvalNumber);

										int result = MainActivity.networkLink.requestCreditCancel(terminalId, businessNumber, installmentMonths,
												amount, vat, approvalDateTime, approvalNumber, true);

										// A successful cancel marks the log's DSC result as AC; a
										// failed one is only logged.
										if(result ==0 && MainActivity.paymentLog != null) {
											MainActivity.paymentLog.updateColumn(TransactionLogManager.COLUMN_DSC_RESULT, "AC" );
										}

										if(result != 0) {
											Logger.error(logTag, "----> Fail approval cancel!!!!");
										}
									}
									break;
								}

								long lCurrentTime = System.currentTimeMillis();
								if (lCurrentTime - start_time >= 6000) {
									break;
								}
							}

						}
					}
				}
			}
		}
	};




	// Update printer status
	@Override
	public void onStatusUpdate(final StatusEvent event) {
		// Each event is handled on its own new thread. Status 2004 records DeviceError for an
		// external request, marks the printer closed and finishes; other statuses are only logged.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				Logger.info(logTag, "StatusUpdateEvent " + ReceiptPrinterManager.describeStatus(event.getStatus()) + "\n");
				if(event.getStatus() == 2004){
					if(MainActivity.statusStore.isDataLoaded()) {
						MainActivity.statusStore.setLastPrintStatus("DeviceError");
						MainActivity.statusStore.setDeviceError1("DeviceError");
						MainActivity.statusStore.setDeviceErrorCode("DeviceError");
						MainActivity.statusStore.setDataLoaded(false);
						MainActivity.statusStore.setResultFlag(true);
					}
					MainActivity.printer.setOpened(false); 
					finish();
				}
			}
		});	 
		thread.start();  
	}

	/**
	 * Ends the payment with an error. For an external request it marks the request completed and
	 * responded, stores the status and message, and drops the loaded data without setting the
	 * result flag; unlike exitActivity it does not call clearData.
	 */
	public void exitWithError(String status, String dscResult, String message) {
		Logger.error(logTag, "=====> exitPaymentError : " + message);

		if(MainActivity.statusStore.isDataLoaded()) { 					
			MainActivity.paymentType.setCompleted(true);
			MainActivity.paymentType.setResponded(true);
			MainActivity.statusStore.setLastPrintStatus(status);
			MainActivity.statusStore.notifyStatus(message, TransactionLogManager.COLUMN_RSP_DSC);
			MainActivity.statusStore.setDataLoaded(false);
		}

		if (MainActivity.paymentLog != null) {
			MainActivity.paymentLog.updateColumn(TransactionLogManager.COLUMN_DSC_RESULT, dscResult);
		}

		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

		MainActivity.printer.setInFallback(false);
		finish();
	}

	/**
	 * Ends the payment and the activity. For an external request it also sets the result flag
	 * after marking the request completed and responded. The log gets dscResult, the fallback flag
	 * is cleared and clearData wipes the screen data before finish.
	 */
	public void exitActivity(String status, String dscResult, String message) {
		Logger.error(logTag, "=====> exitActivity : " + message);

		if(MainActivity.statusStore.isDataLoaded()) { 					
			MainActivity.paymentType.setCompleted(true);
			MainActivity.paymentType.setResponded(true);
			MainActivity.statusStore.setLastPrintStatus(status);
			MainActivity.statusStore.setDataLoaded(false);
			MainActivity.statusStore.setResultFlag(true);
		}

		if (MainActivity.paymentLog != null) {
			MainActivity.paymentLog.updateColumn(TransactionLogManager.COLUMN_DSC_RESULT, dscResult);
		}

		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

		MainActivity.printer.setInFallback(false);
		clearData();
		finish();
	}


	/**
	 * Request 102 is the completed-approval screen started by runCreditApproval; its return
	 * finishes this activity whatever the result code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Logger.debug(logTag, "onActivityResult( requestCode : " + requestCode + ", resultCode : " + resultCode + ")");

		switch(requestCode) {
		case 102:
			finish();
			break;
		default:
			break;
		}
	}


	/**
	 * Menu and cancel share one path. OK advances the step: stepInput validates and goes to
	 * stepWaitCard, stepWaitCard goes to stepReadCard, stepSign runs checkCardRemoved once, and
	 * other steps ignore it.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnMenu:
		case R.id.btnCancel: {
			String autoStart = MainActivity.statusStore.getCardReaderAutoStart();
			// Cancelling is refused in auto-start mode or once approval has begun. Otherwise a
			// pending fallback wait is cancelled before exiting with status Cancel.
			if((autoStart!= null && autoStart.equals("YES")) || paymentState > 0) { 
				Toast.makeText(this, "이미 거래가 진행 중입니다.", Toast.LENGTH_SHORT).show();

			} else { 
				if(MainActivity.printer.getInFallback()) {
					MainActivity.printer.cancelIcWaiting(); // Enter Cancel 
					MainActivity.printer.setInFallback(false);
				}

				exitActivity("Cancel", "C", "결제를 취소 합니다.");
				break;
			}
		}
		break;
		case R.id.btnSignReset:
			signView.a();
			break;
		case R.id.btnOK:

			if(currentStep == stepInput) {
				// The amount must have 1 to 8 characters: "12345678" passes, while "123456789" or
				// an empty field shows the price message and stays on this step. Only the length
				// is checked here.
				if (priceInput.getText().toString().length() > 0 && priceInput.getText().toString().length() < 9)
				{
					amount = priceInput.getText().toString();

					if( installmentInput.getText().toString().length() == 0) {
						installmentMonths = "00";
					} else if(installmentInput.getText().toString().length() == 1){
						installmentMonths = "0" + installmentInput.getText().toString();
					} else {
						installmentMonths = installmentInput.getText().toString();
					}

					// The padded plan is written back, so the field shows the value that will be
					// sent.
					installmentInput.setText(installmentMonths);

					// "Not Found" for the terminal id blocks payment until the shop information is
					// downloaded.
					if(terminalId.equals("Not Found")) {
						for( int i = 0; i < 2; i++ ){
							Toast.makeText(this,getResources().getString(R.string.msg_check_shop_down), Toast.LENGTH_LONG).show();
						}	
						break;
					}

					currentStep = stepWaitCard;
				} else {
					for( int i = 0; i < 2; i++ ){
						Toast.makeText(this,getResources().getString(R.string.msg_check_price), Toast.LENGTH_LONG).show();
					}
					break;
				}

			} else if (currentStep == stepWaitCard) { 
				currentStep = stepReadCard;
			} else if (currentStep == stepSign) {
				// confirmSent is never reset in this class, so OK in stepSign acts only once per
				// activity.
				if(confirmSent == true) {
					break;
				} else {
					confirmSent = true;
				}
				checkCardRemoved();
				break;
			} else {
				break;
			}

			// Reached only when stepInput or stepWaitCard advances; every other path leaves
			// through a break above.
			controlUi(currentStep);
			break;
		}
	}
	

	/**
	 * Binds the views, gives this activity's handler and context to MainActivity.printer and
	 * registers systemDialogReceiver, then chooses the first step. A printer that is not ready
	 * shows a dialog and stops setup; a failed device-info request or any exception ends the
	 * payment.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// SET CONTENT
		setContentView(R.layout.activity_credit_approval_step1);
		paymentState = 0;

		// SET CONTROL
		scrollView = (ScrollView)findViewById(R.id.scrollView1);
		topLayout = (LinearLayout)findViewById(R.id.LinearLayout1);
		middleLayout = (LinearLayout)findViewById(R.id.LinearLayout2);
		bottomLayout = (LinearLayout)findViewById(R.id.LinearLayout3);

		backgroundView = findViewById(R.id.viewBackground);
		signBackgroundView = findViewById(R.id.view1);
		priceInput = (EditText)findViewById(R.id.editTextApprovalPrice);
		installmentInput = (EditText)findViewById(R.id.editTextApprovalInstrumment);
		cardNumberInput = (EditText)findViewById(R.id.editTextApprovalCardNum);

		signLabel = (TextView)findViewById(R.id.textViewSign);
		signView = (KiccSignView)findViewById(R.id.signView1); 
		KiccSignView.setResetNum(3);
		KiccSignView.setSignSize(12);

		signResetButton = (Button)findViewById(R.id.btnSignReset);
		signResetButton.setOnClickListener(this);
		noSignImage = (ImageView)findViewById(R.id.imageViewNoSign);
		noSignImage.setVisibility(View.GONE);
		// On ACTION_DOWN the scroll view may still intercept; for the rest of the gesture
		// interception is disallowed, so strokes draw on the sign pad instead of scrolling.
		// Returning false lets the sign view handle every event itself.
		signView.setOnTouchListener(new View.OnTouchListener() { 
			@Override
			public boolean onTouch(View v, MotionEvent event) { 
				if(event.getAction() == MotionEvent.ACTION_DOWN) {  
					scrollView.requestDisallowInterceptTouchEvent(false);
					return false;
				} else {
					scrollView.requestDisallowInterceptTouchEvent(true);
				} 
				return false;
			}

		});

		priceInput.setHint("결제금액 입력");
		priceInput.setGravity(Gravity.LEFT);

		installmentInput.setHint("숫자 2자리, 일시불은 \"00\"");
		installmentInput.setGravity(Gravity.LEFT);
		// Caps the plan field at two characters, matching the two-character plan sent for
		// approval.
		limitLength(installmentInput, 2); // 2

		cardNumberInput.setGravity(Gravity.LEFT);

		menuButton = (Button)findViewById(R.id.btnMenu);
		menuButton.setOnClickListener(this);
		cancelButton = (Button)findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(this);
		okButton = (Button)findViewById(R.id.btnOK);
		okButton.setOnClickListener(this);

		MainActivity.printer.setCardApprovalHandler(handler);
		MainActivity.printer.setContext(this);  
		MainActivity.printer.setState(5); 
		// Reset for every new screen so that checkCardRemoved's one-shot guard starts open.
		MainActivity.printer.approvalStarted = false;
 
		Utils.removeFile(MainActivity.shopDownloader.getSignImagePath(), "");

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// Registered here and unregistered in onDestroy.
		registerReceiver(systemDialogReceiver, filter);

		Logger.debug(logTag, "+++++++++ onCreate");   

		try  
		{
			// Setup returns before any step is shown. The dialog's OK finishes the activity and
			// records DeviceError for an external request.
			if (MainActivity.printer.getPrinter().isNotReady() || MainActivity.printer.getPrinter().hasError()) {

				String printerError = getResources().getString(R.string.msg_check_printer_status).toString();
				dialog = new MessageDialog(this, printerError);

				dialog.setOkClickListener(new OnClickListener() { 		
					public void onClick(View v) { 
						dialog.dismiss();
						dialog = null;

						if(MainActivity.statusStore.isDataLoaded()) {
							MainActivity.statusStore.setLastPrintStatus("DeviceError");
							MainActivity.statusStore.setDeviceErrorCode("DeviceError");
							MainActivity.statusStore.setDataLoaded(false);
							MainActivity.statusStore.setResultFlag(true);
						}

						finish();
					}
				});

				dialog.show();
				return;
			}

			int status = MainActivity.printer.requestDeviceInfo();

			// For an external request, a failed device-info read ends through exitWithError, so
			// the result flag is not set; the local path below uses exitActivity.
			if(MainActivity.statusStore.isDataLoaded()) { 

				if (status != 0) { 					
					exitWithError("PaymentError", "F","통신 에러 - S/W 모델정보를 읽어올 수 없습니다."); 
					return;
				}

				String useAgent = MainActivity.statusStore.getUseAgent();
				// With the CHHO agent a payment date is required unless only the card number is
				// wanted; without one the payment ends before any screen is shown.
				if(useAgent != null && useAgent.equals("CHHO")) {
					String paymentDate = MainActivity.statusStore.getDateOfPayment();

					if (!(MainActivity.paymentType.isCardNumberOnly()) && (paymentDate == null || paymentDate.isEmpty() )) {						
						Logger.error(logTag, "[ERROR] Not found date of payment(CHHO)");

						if (MainActivity.paymentLog != null) {
							MainActivity.paymentLog.updateColumn(TransactionLogManager.COLUMN_DSC_RESULT, "F");
							MainActivity.paymentLog.updateColumn(TransactionLogManager.COLUMN_SECOND_GEN_RESULT, "FF");
						}

						MainActivity.paymentType.setCompleted(true);
						MainActivity.statusStore.notifyStatus("결제일 정보 누락", TransactionLogManager.COLUMN_RSP_DSC);
						MainActivity.statusStore.setLastPrintStatus("PaymentError");

						finish(); 
						return; 
					}
				}

				if( MainActivity.statusStore.getBatteryCheck().equals("YES")) {
					MainActivity.printer.requestBatteryCheck();
				}		

				if(MainActivity.statusStore.getActionbarBackgroundPath().length() != 0) {
					backgroundImagePath = MainActivity.statusStore.getActionbarBackgroundPath();
					Drawable drawable = Drawable.createFromPath(backgroundImagePath);
					// If bitmap cannot be decoded, return null 
					if (drawable != null) {
						signBackgroundView.setBackgroundDrawable(drawable);
					}		
				} 

				// A card-number-only request goes straight to card waiting with the fixed amount
				// 1004 and loads no terminal or business number.
				if (MainActivity.paymentType.isCardNumberOnly()) {
					currentStep = stepWaitCard;
					amount = "1004";				 
				} else {
					terminalId = MainActivity.statusStore.getTerminalId();							 
					businessNumber = MainActivity.statusStore.getBusinessNumber(); 
					amount = MainActivity.statusStore.getAmount();	
					installmentMonths = MainActivity.statusStore.getInstrumentPlan(); 
					vat = MainActivity.statusStore.getVat();
					cardNumber = MainActivity.statusStore.getCardNumber();

					// Any value other than NO, ignoring case, keeps the signature step on.
					String signValue = MainActivity.statusStore.getDigitalSign().toUpperCase();
					hasSignature = true; 
					if(signValue.equals("NO")) {
						hasSignature = false; 
					} 

					editable = false;
					onlyInstallmentEditable = false;
					String editableFlag = MainActivity.statusStore.getIsEditAble(); 
					String onlyInstallmentFlag = MainActivity.statusStore.getIsEditAbleOnlyInstrumentPlan(); 

					if(editableFlag.length() > 0 && editableFlag.equals("YES")) {
						editable = true;
					}
					if(onlyInstallmentFlag.length() > 0 && onlyInstallmentFlag.equals("YES")) {
						onlyInstallmentEditable = true;
					}

					// Either edit flag opens stepInput prefilled with the request's amount and
					// plan; with neither flag the screen goes straight to card waiting.
					if(editable || onlyInstallmentEditable) {
						priceInput.setText(amount);
						installmentInput.setText(installmentMonths);
						currentStep = stepInput;
					} else {
						currentStep = stepWaitCard;
					}
				}
				controlUi(currentStep);
			} else {
				if (status != 0) {
					exitActivity("PaymentError", "F","통신 에러 - S/W 모델정보를 읽어올 수 없습니다.");
					return;  
				}

				// The log is created once and then reused. A new log drops old entries and tags
				// its columns before this payment's type is recorded.
				if (MainActivity.paymentLog == null) { 
					MainActivity.paymentLog = new TransactionLogManager(MainActivity.printer.database);
					MainActivity.paymentLog.autoRemoveOldLogs();
					MainActivity.paymentLog.updateColumn(TransactionLogManager.COLUMN_JSON_RESULT, "SINGLENESS");
					MainActivity.paymentLog.updateColumn(TransactionLogManager.COLUMN_OS_VERSION,android.os.Build.VERSION.RELEASE);
				}  

				MainActivity.paymentLog.updateColumn(TransactionLogManager.COLUMN_TRANSACTION_TYPE,"Credit");
				// terminalId is loaded with loadTid and businessNumber with loadBusinessNo. They are
				// passed to requestCreditApproval in that order.
				terminalId = ShopInfoStore.loadTid(MainActivity.printer.database);	// loadTid	
				businessNumber = ShopInfoStore.loadBusinessNo(MainActivity.printer.database);	// loadBusinessNo

				// For local payments only the stored value FALSE, ignoring case, turns the
				// signature off; the external path checks for NO instead.
				String signValue = ShopInfoStore.loadDigitalSign(MainActivity.printer.database).toUpperCase();
				hasSignature = true; 
				if(signValue.equals("FALSE")) {
					hasSignature = false; 
				} 
				currentStep = stepInput;
				controlUi(currentStep);
			} 

		} catch( Exception e ) { 
			// Any exception during setup ends the payment through exitActivity.
			Logger.error(logTag, "CreditApproval onCreate : " + e.toString());
			exitActivity("PaymentError", "F", "앱 초기화 중 에러가 발생했습니다.");
			return; 
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.debug(logTag, "+++++++++ onDestroy");    

		try{
			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered; that exception is caught and logged.
			unregisterReceiver(systemDialogReceiver);
		} catch (IllegalArgumentException err) {
			Logger.error(logTag, "unregisterReceiver : " + err);
		} 
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed. It cancels the same way the cancel button does, with
		// the same refusal in auto-start mode or while an approval is in progress.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			Logger.error(logTag, "----> Back Key Pressed!!!!!");
			String autoStart = MainActivity.statusStore.getCardReaderAutoStart();
			if((autoStart!= null && autoStart.equals("YES")) || paymentState > 0) { 
				Toast.makeText(this, "이미 거래가 진행 중입니다.", Toast.LENGTH_SHORT).show();

			} else { 
				if(MainActivity.printer.getInFallback()) {
					MainActivity.printer.cancelIcWaiting(); // Enter Cancel 
					MainActivity.printer.setInFallback(false);
				}

				exitActivity("Cancel", "C", "결제를 취소 합니다.");
			}

			return  true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {  
		super.onPause();
		Logger.debug(logTag, "+++++++++ onPause");   

		// Holds the pause for up to 6000 ms, checking every 100 ms, while an approval thread has
		// not reached paymentState 2; afterwards the visible card number is masked.
		if(paymentState > 0) {
			long start_time = System.currentTimeMillis(); 
			while (true){
				if (paymentState == 2) { 
					Logger.debug(logTag, "Payment Complete!");
					break;
				}
				try {
					Logger.debug(logTag, "Paying......");
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				long lCurrentTime = System.currentTimeMillis();
				if (lCurrentTime - start_time >= 6000) {
					break;
				} 
			} 
		}

		maskedCardNumber = "";
		maskedCardNumber = "****-****-****-****";
		if(cardNumberInput.length() > 0) {
			cardNumberInput.setText(maskedCardNumber);
		}

		Runtime.getRuntime().gc();
	}

	@Override 
	protected void onResume() {
		super.onResume();
		Logger.debug(logTag, "+++++++++ onResume");  
	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger.debug(logTag, "+++++++++ onStart");  
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.debug(logTag, "+++++++++ onStop");  
		
		// Clears the busy flag that runCreditApproval set. After a home or similar key, it waits
		// 1000 ms, finishes every activity in the task and ends the process.
		MainActivity.printer.setPrinterBusy(false); 
		
		if(systemKeyPressed == true) {
			Logger.debug(logTag, "========= End ICpay =========");
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					int iSDKVersion = Build.VERSION.SDK_INT;

					Logger.debug(logTag, "========= killProcess ICpay =========\n");
					// Activity.finishAffinity exists only from API 16, so older systems use the
					// ActivityCompat version.
					if(iSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
						finishAffinity();
					} else {
						ActivityCompat.finishAffinity(ActivityCreditApproval.this);
					}
					 
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);

				}
			}, 1000);
		} 
	}

	@Override
	protected void onUserLeaveHint() {
		// Only logs; systemDialogReceiver handles the home key.
		super.onUserLeaveHint();
		Logger.debug(logTag, "+++++++++ onUserLeaveHint");  
		Logger.debug(logTag, "   : Current payment process : " + paymentState);
	}
}
