/*
 * Runs the cash-receipt cancellation screen: the user picks personal or business, enters the
 * amount, approval date, approval number and a one-digit reason, then gives an identity number by
 * keyboard or by card swipe, and a background thread sends the cancel request. Step changes all go
 * through showStep, driven by onClick, by card-read messages that the printer delivers to
 * cashCancelHandler (registered in onCreate), and by onCreate itself. When
 * MainActivity.statusStore has data loaded, onCreate takes the transaction fields from it and may
 * jump straight to processing, and results are written back to it instead of opening the
 * completion screen. State is shared through MainActivity's static printer, cardReader,
 * statusStore, paymentLog, paymentType and networkLink, so this screen must reset them through
 * resetState or finishWithError before closing.
 */
package com.bixolon.icpayksn;

import app.device.ProtocolException;
import device.event.StatusEvent;
import device.event.StatusListener;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bixolon.icpayksn.intentdata.ShopInfoStore;
import com.bixolon.icpayksn.intentdata.TransactionLogManager;
import com.bixolon.icpayksn.logging.Logger;
import com.bixolon.icpayksn.logging.Utils;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class ActivityCashCancel extends Activity implements StatusListener, View.OnClickListener{

	private String logTag = "ActivityCashCancel";
	/**
	 * Request code used when starting the completion screen; onActivityResult matches it to reset
	 * the shared state and close this screen.
	 */
	private static final int REQUEST_CODE = 106;
	
	private Intent cancelIntent;
	/**
	 * Holds either the printer-status dialog or the processing overlay; the processing thread
	 * dismisses it when set, before finishing.
	 */
	private MessageDialog processingDialog;
	
	// 데이터를 입력하는 View
	private View viewBackground;
	/**
	 * Receives the custom background image when the status store supplies a readable path.
	 */
	private View viewPanel1;	
	/**
	 * showStep shows and hides these together: layoutStep1 holds the personal/business choice,
	 * layoutStep3 the identity input, and layoutStep2, 4, 5 and 6 appear together for the amount
	 * step.
	 */
	private LinearLayout layoutStep1;
	private LinearLayout layoutStep2;
	private LinearLayout layoutStep3;
	private LinearLayout layoutStep4;
	private LinearLayout layoutStep5;
	private LinearLayout layoutStep6;
	/**
	 * identityInput is limited to 13 characters for typed numbers and widened to 22 before a swipe
	 * so the longer masked card number fits.
	 */
	private EditText priceInput;
	private EditText identityInput;
	private EditText approvalNumInput;
	private EditText approvalDateInput;
	private EditText cancelReasonInput;	
	private Button btnPerson;
	private Button btnBusiness;
	private Button btnMenu;
	private Button btnInputIdentity;
	private Button btnOk;
	private Button btnCancel;

	// 넘어온 정보를 출력하기 위한 변수
	private String terminalId = "";
	private String priceText = "";
	private String identityNumber = "";
	/**
	 * Stays empty unless the status store supplies a VAT; executeCancelPayment derives it from
	 * priceText in that case.
	 */
	private String vat = "";
	private String approvalNumber = "";
	private String approvalDate = "";
	/**
	 * "YES" for a business customer and "NO" for a personal one, set by the two buttons or copied
	 * from the status store.
	 */
	private String businessType = "";
	private String cancelReason = "";
	private String backgroundPath = "";
	
	// 지금 쓰이고 있는 상태들에 대한 정의
	public boolean directInputMode = true;
	/**
	 * True when swiped track data, not identityNumber, is to identify the customer in the cancel
	 * request.
	 */
	private boolean cardRead = false;
	public boolean isReadingCard = false;
	/**
	 * Set only when the status store's editable flag equals "YES"; the stored values are then
	 * placed in the inputs for the user to review.
	 */
	private boolean prefilled = false;
	private int currentStep = 0;
	
	// 각 스텝에 대한 상태값을 정의
	private final int stateStart = 0;
	private final int stateAmountInput = 1;
	private final int stateIdentityEntry = 3;
	private final int stateCardEntry = 4;
	private final int stateMsrEntry = 5;
	private final int stateProcessing = 6;	

	private byte[] cardData;
	private ByteBuffer cardDataBuffer;


	/**
	 * Attached only after a swiped card's masked number is shown in identityInput, so the first
	 * edit by the user wipes the masked text.
	 */
	private TextWatcher identityWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count){
			// The listener is removed before the field is cleared so that the clearing does not
			// call this method again.
			identityInput.removeTextChangedListener(this);
			identityInput.setText("");
			// Goes back from the 22-character limit used for the masked card number to the 13
			// allowed for a typed identity.
			setMaxLength(identityInput, 13);
			// Track data cleared from the card reader here and cardRead reset below, so any
			// keyboard edit of a card-filled number turns the next send into a typed identity
			// instead of the swiped card.
			MainActivity.cardReader.setCardNumber(null);
			cardRead = false;
		}
		@Override
		public void afterTextChanged(Editable s){
		}
	};

	/**
	 * Applies one step to the screen by toggling the layouts and buttons; stateProcessing also
	 * starts the cancel request, so calling it with that step sends a request.
	 */
	private void showStep(int step) {
		switch( step )
		{
			// Only the personal/business choice is visible here; with OK and Cancel hidden, only
			// btnPerson, btnBusiness or btnMenu can move on.
			case stateStart :
				viewBackground.setVisibility(View.GONE);
				layoutStep1.setVisibility(View.VISIBLE);
				layoutStep4.setVisibility(View.GONE);
				layoutStep3.setVisibility(View.GONE);
				layoutStep2.setVisibility(View.GONE);
				layoutStep5.setVisibility(View.GONE);
				layoutStep6.setVisibility(View.GONE);
				btnInputIdentity.setVisibility(View.GONE);
				btnCancel.setVisibility(View.GONE);
				btnOk.setVisibility(View.GONE);
				break;
			case stateAmountInput :
				
				viewBackground.setVisibility(View.GONE);
				layoutStep1.setVisibility(View.GONE);
				layoutStep4.setVisibility(View.VISIBLE);
				layoutStep3.setVisibility(View.GONE);
				layoutStep2.setVisibility(View.VISIBLE);
				layoutStep5.setVisibility(View.VISIBLE);
				layoutStep6.setVisibility(View.VISIBLE);
				btnInputIdentity.setVisibility(View.GONE);
				btnCancel.setVisibility(View.VISIBLE);
				btnOk.setVisibility(View.VISIBLE);
				// Entering or returning to the amount step drops any earlier card choice.
				cardRead = false;
				break;
			case stateIdentityEntry :
			{

				viewBackground.setVisibility(View.GONE);					// 배경화면을 가려줌
				layoutStep1.setVisibility(View.GONE);						// 개인/사업자 선택 레이아웃 가리기
				layoutStep4.setVisibility(View.GONE);						// 금액 입력 레이아웃 가리기
				layoutStep3.setVisibility(View.VISIBLE);					// 식별번호 입력 레이아웃 표시하기
				layoutStep2.setVisibility(View.GONE);
				layoutStep5.setVisibility(View.GONE);
				layoutStep6.setVisibility(View.GONE);
				btnInputIdentity.setVisibility(View.VISIBLE);				// 입력화면에서 스와이프 모드로 전환되는 버튼 표시하기
				btnInputIdentity.setBackgroundResource(R.drawable.btn_card_input);	// 스와핑 버튼 이미지 변경하기
				directInputMode = true;										// 키보드 입력 모드로 설정
				btnCancel.setVisibility(View.VISIBLE);
				btnOk.setVisibility(View.VISIBLE);

				if( cardRead )
				{
					// identityNumber takes the masked text, but cardRead stays true, so the
					// request uses the track data rather than this string.
					identityNumber = Utils.maskCardNoShort();
					identityInput.setText(identityNumber);					// 식별번호 인풋 텍스트 뷰에 세팅
					// The watcher is added after setText so that filling in the masked number does
					// not trigger it.
					identityInput.addTextChangedListener(identityWatcher);
				}
				break;
			}
			// Swipe screen like stateMsrEntry but with a different background and without asking
			// the reader for card data.
			case stateCardEntry:
			{
				viewBackground.setVisibility(View.VISIBLE);							// 배경화면 표시
				viewBackground.setBackgroundResource(R.drawable.entry_msr_card);
				layoutStep1.setVisibility(View.GONE);								// 개인/사업자 선택 레이아웃 가리기
				layoutStep4.setVisibility(View.GONE);								// 금액 입력 레이아웃 가리기
				layoutStep3.setVisibility(View.GONE);								// 식별번호 입력 레이아웃 가리기
				btnInputIdentity.setVisibility(View.VISIBLE);						// 입력화면에서 스와이프 모드로 전환되는 버튼 표시하기
				btnInputIdentity.setBackgroundResource(R.drawable.btn_driect_input);
				directInputMode = false;											// 스와이프 입력 모드로 설정
				btnCancel.setVisibility(View.GONE);
				btnOk.setVisibility(View.GONE);
				break;
			}
			case stateMsrEntry:
			{
				viewBackground.setVisibility(View.VISIBLE);							// 배경화면 표시
				viewBackground.setBackgroundResource(R.drawable.entry_msr_card_cash);
				layoutStep1.setVisibility(View.GONE);								// 개인/사업자 선택 레이아웃 가리기
				layoutStep4.setVisibility(View.GONE);								// 금액 입력 레이아웃 가리기
				layoutStep3.setVisibility(View.GONE);								// 식별번호 입력 레이아웃 가리기
				btnInputIdentity.setVisibility(View.VISIBLE);						// 입력화면에서 스와이프 모드로 전환되는 버튼 표시하기
				btnInputIdentity.setBackgroundResource(R.drawable.btn_driect_input);
				directInputMode = false;											// 스와이프 입력 모드로 설정
				btnCancel.setVisibility(View.GONE);
				btnOk.setVisibility(View.GONE);
				
				// Starts the card read; the result comes back to cashCancelHandler as
				// PROCESS_READ_IC_CARD_DATA.
				showAmountOnDisplay();

				break;
			}	    	
			case stateProcessing:
			{

				viewBackground.setVisibility(View.GONE);
				// With the watcher gone, nothing in the field can reset cardRead while the request
				// runs; the busy flag makes Back and Cancel refuse to close the screen until the
				// request returns.
				identityInput.removeTextChangedListener(identityWatcher);
				MainActivity.printer.setPrinterBusy(true);
				// The network request runs off the UI thread; executeCancelPayment returns 0 on
				// success.
				new Thread(new Runnable() {
					@Override
					public void run() {			    			
						int ret = executeCancelPayment();
						MainActivity.printer.setPrinterBusy(false);

						Logger.debug(logTag, "executeCreditCancelPayment result : " + ret);
						// Success is logged as "S" with last print status "Finish"; failure below
						// is logged as "F" with "PaymentError".
						if (ret == 0) {
							if (MainActivity.paymentLog != null) {						
								MainActivity.paymentLog.updateColumn(TransactionLogManager.COLUMN_DSC_RESULT, "S");
							}	
							MainActivity.paymentType.setCompleted(true);
							MainActivity.statusStore.setLastPrintStatus("Finish");
							// Without a loaded status store the completion screen opens; the
							// identity is passed only when it was typed, and this thread returns
							// without finishing because onActivityResult resets and closes this
							// screen.
							if(!MainActivity.statusStore.isDataLoaded()) {

								cancelIntent = new Intent(ActivityCashCancel.this, ActivityCashCompletedCancel.class);
								cancelIntent.putExtra("INTENT_IDENTITY_TYPE", cardRead);
								if (cardRead == false) {
									cancelIntent.putExtra("INTENT_IDENTITY", identityNumber);	
								}
								cancelIntent.putExtra("INTENT_PRICE", priceText);
								cancelIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION );				
								startActivityForResult(cancelIntent, REQUEST_CODE);
								return;
							}					
						} else {
							// result 값이 0이 아닌 다른 값이라면
							if (MainActivity.paymentLog != null) {
								MainActivity.paymentLog.updateColumn(TransactionLogManager.COLUMN_DSC_RESULT, "F");
							}	
							MainActivity.paymentType.setCompleted(true);
							MainActivity.statusStore.setLastPrintStatus("PaymentError");

							if (!MainActivity.statusStore.isDataLoaded()) {
								// Message 0 makes cashCancelHandler show the reader's error
								// message on the UI thread and then reset and finish.
								cashCancelHandler.obtainMessage(0).sendToTarget();

								return;
							}											
						}
						// Reached only when the status store is loaded: the result is already
						// recorded there, so the overlay is dismissed and the screen closes
						// without the completion screen.
						if (processingDialog != null) processingDialog.dismiss();
						finish();
					}
				}).start();
				break;
			}
			default :
				break;
		}
	}	
	/**
	* @brief    입력 가능한 길의를 제한하는 함수
	* */
	private void setMaxLength(EditText input, int length) {
		// setFilters replaces the whole filter array, so any other filter on the field is dropped
		// and only this length limit remains.
		input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
	}
	/**
	* @brief  현금 취소 결제를 요청하고 결과 코드를 반환하는 함수
	* */
	private int executeCancelPayment() {
		// A stored VAT is used only when the status store is active and non-empty; otherwise it is
		// derived from the price.
		if (!MainActivity.statusStore.isDataLoaded() || vat.length() == 0) {
			// A VAT from the status store is kept only when the store is loaded and the value is
			// non-empty; otherwise it is recomputed from priceText.
			vat = Utils.excludeVat(priceText); 
		}
		if( MainActivity.paymentLog != null )
		{
			// The amount is written to the transaction log before the request, so it is recorded
			// even if the request fails.
			MainActivity.paymentLog.updateColumn(TransactionLogManager.COLUMN_AMOUNT, priceText);
		}
		boolean personalCustomer = false;
		// "NO" is set by the person button, so personalCustomer is true for a personal customer and
		// false for a business one.
		if (businessType.equals("NO")) {
			personalCustomer = true;
		} else {
			personalCustomer = false;
		}
		// cardRead selects whether identityNumber or the swiped track data from the card reader
		// identifies the customer.
		return MainActivity.networkLink.requestCashCancel(cardRead, terminalId, identityNumber, cancelReason, personalCustomer, priceText, vat, approvalNumber, approvalDate );	
	}
	/** 
	 * 별도 스레드에서 결제 금액과 함께 MS 카드 읽기를 요청한다.
	 * */
	private void showAmountOnDisplay()
	{
		// The card-data request runs on its own thread so the UI thread stays free; the second
		// argument is passed through unchanged.
		new Thread(new Runnable() {
			@Override
			public void run() {
				MainActivity.printer.requestMsCardData(priceText, 10);					
			}
		}).start();
	}
	/** 
	* 모든 input 오브젝트의 값을 초기화 한다.
	* */
	public void resetState() {
		// Clears the transaction fields and the shared card, approval and status-store state so
		// the next screen starts empty.
		terminalId = "";
		priceText = "";
		vat = "";

		// The identity is replaced by a mask pattern, and the field is overwritten only when it
		// holds text.
		identityNumber = "****-****-****-****";
		if( identityInput.length() > 0 )
		{
			identityInput.setText(identityNumber);
		}

		MainActivity.cardReader.clearState();
		MainActivity.approvalResponse.clearState();
		MainActivity.statusStore.clearAll();
		MainActivity.statusStore.clearPrintFields();
		System.gc();
		Runtime.getRuntime().gc();
	}
	/**
	* @brief    프린터 디바이스의 상태가 변경 되었을 때 호출. power off 상태 감지용
	* */
	@Override
	public void onStatusUpdate(final StatusEvent event) {
		// The status is turned into a string and compared on a separate thread; only a "Power off"
		// status has any effect.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String status = MainActivity.printer.describeStatus(event.getStatus());

				if( status.equals("Power off") )
				{
					// When the status store is loaded, the device error is recorded in three
					// status fields and the result flag is raised before the printer is marked
					// closed.
					if( MainActivity.statusStore.isDataLoaded() )
					{
						MainActivity.statusStore.setLastPrintStatus("DeviceError");
						MainActivity.statusStore.setDeviceError2("DeviceError");
						MainActivity.statusStore.setDeviceError3("DeviceError");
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
	 * 에러 처리 후 화면을 종료한다.
	 * @param statusCode 상태 저장소에 저장할 상태값
	 * @param logResult DB에 기록할 마지막 트랜잭션의 결과값
	 * @param toastMessage Toast로 출력할 메세지
	 * */
	public void finishWithError( String statusCode, String logResult, String toastMessage )
	{
		// The status store is updated only while data is loaded; the store is then marked unloaded
		// with its result flag set, so its result is reported once.
		if( MainActivity.statusStore.isDataLoaded() )
		{
			MainActivity.paymentType.setCompleted(true);
			MainActivity.statusStore.setLastPrintStatus(statusCode);
			MainActivity.statusStore.setDataLoaded(false);
			MainActivity.statusStore.setResultFlag(true);
		}
		if (MainActivity.paymentLog != null) {
			// logResult is the letter written to the log's result column; callers here pass "C"
			// for a user cancel and "F" for a failure.
			MainActivity.paymentLog.updateColumn(TransactionLogManager.COLUMN_DSC_RESULT, logResult);
		}	
		Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_LONG).show();				
		// Fallback mode is cleared before resetState so that a later screen does not start in
		// fallback.
		MainActivity.printer.setInFallback(false);
		resetState();
		finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.debug(logTag, "onActivityResult( requestCode : " + requestCode + ", resultCode : " + resultCode + ")" );
		switch(requestCode){
		// Whatever resultCode the completion screen returns, this screen resets the shared state
		// and closes.
		case REQUEST_CODE: {
			resetState();
			finish();
			break;
		}
		}
	} 
	/**
	* @brief  UI 클릭 이벤트에 대한 리스너
	* */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btnInputIdenity:
			{	
				// In swipe mode, the button goes back to keyboard entry; otherwise it leaves
				// keyboard entry for the swipe screen.
				if (directInputMode == false)
				{
					if( MainActivity.printer.getInFallback() )
					{
						// An IC wait left open by the reader is cancelled before leaving swipe
						// mode.
						MainActivity.printer.cancelIcWaiting();
						MainActivity.printer.setInFallback(false);
						// No card was read in swipe mode: cardRead stays only while the track
						// data of a card read before is held.
						cardRead = MainActivity.cardReader.getCardNumber() != null;
					}
					else
					{
						// A plain swipe-mode exit forgets the card choice.
						cardRead = false;
					}
					// Keyboard edits must not wipe the field while the user types a fresh
					// identity, so the watcher is removed here.
					identityInput.removeTextChangedListener(identityWatcher);
					setMaxLength(identityInput, 13);

					currentStep = stateIdentityEntry;
				}
				else
				{
					setMaxLength(identityInput, 22);	// 입력후 list 보여줄때 길게 카드번호 보여지기 위함.
					
					// cardRead is set before the read so that cashCancelHandler accepts the
					// result; on the way back to keyboard mode it is recomputed, and a late result
					// is then dropped.
					cardRead = true;
					currentStep = stateMsrEntry;
				}
				break;
			}
			case R.id.btnCancel:
			case R.id.btnMenu:
			{
				// Like Back, cancel is refused while a request holds the printer busy.
				if( MainActivity.printer.getPrinterBusy() )
				{
					Toast.makeText(this, "이미 거래가 진행 중입니다.", Toast.LENGTH_SHORT).show();
					return;
				}
				// A pending IC wait is cancelled before the screen closes, so the reader does not
				// stay waiting.
				if( MainActivity.printer.getInFallback() )
				{	
					MainActivity.printer.cancelIcWaiting();
					MainActivity.printer.setInFallback(false);
				}
				// Cancel and Menu both end the transaction as a user cancel: status "Cancel", log
				// result "C".
				finishWithError("Cancel", "C", "결제를 취소 합니다.");
				return;
			}
			case R.id.btnBusiness:
			{
				businessType = "YES";	
				currentStep = stateAmountInput;
				break;
			}
			case R.id.btnPerson:
			{
				businessType = "NO";
				currentStep = stateAmountInput;
				break;
			}	
			case R.id.btnOK:
			{
				// The fields are checked in a fixed order: amount, approval date, approval number,
				// reason; the first empty one shows its toast twice and keeps the step. Only
				// emptiness is checked here, while the date and reason lengths are capped in
				// onCreate.
				if( currentStep == stateAmountInput )
				{
					if(priceInput.getText().toString().length() > 0)
					{
						priceText = priceInput.getText().toString();
					}
					else 
					{
						for (int i=0; i<2; i++)
						Toast.makeText(this, "금액을 입력하세요.", Toast.LENGTH_LONG).show();

						return;
					}

					if(approvalDateInput.getText().toString().length() > 0)
					{
						approvalDate = approvalDateInput.getText().toString();
					} 
					else 
					{
						for (int i=0; i<2; i++)
						Toast.makeText(this, "거래일자를 입력하세요.", Toast.LENGTH_LONG).show();
						return;
					}

					if(approvalNumInput.getText().toString().length() > 0)
					{
						approvalNumber = approvalNumInput.getText().toString();
					} 
					else 
					{
						for (int i=0; i<2; i++)
						Toast.makeText(this, "승인번호를 입력하세요.", Toast.LENGTH_LONG).show();
						return;
					}

					if(cancelReasonInput.getText().toString().length() > 0)
					{
						cancelReason = cancelReasonInput.getText().toString(); 
					}
					else 
					{
						for (int i=0; i<2; i++)
						Toast.makeText(this, "취소 사유를 입력하세요.", Toast.LENGTH_LONG).show();
						return;
					}

					currentStep = stateIdentityEntry;
				}
				else if( currentStep == stateIdentityEntry )
				{
					// When a card was read, the field holds the masked number, which passes this
					// check; the request then uses the track data because cardRead is true.
					if(identityInput.getText().toString().length() > 0)
					{
						identityNumber = identityInput.getText().toString();
					}
					else 
					{
						for (int i=0; i<2; i++)
						Toast.makeText(this, "식별번호을 입력하세요.", Toast.LENGTH_LONG).show();
						return;
					}
					currentStep = stateProcessing;
				}
				else
				{
					// OK is ignored on the other steps, and returning here keeps showStep from
					// running again.
					return;
				}

				break;
			}
			// Clicks on views not listed here return before showStep, so the screen stays as it
			// is.
			default:
				return;
		}
		// The one place where a click's chosen step is applied to the screen.
		showStep(currentStep);
	}
	@SuppressLint("CutPasteId")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash_cancel_step1);
	    
		layoutStep1 = (LinearLayout) findViewById(R.id.LinearLayout1);
		layoutStep2 = (LinearLayout) findViewById(R.id.LinearLayout2);
	    layoutStep3 = (LinearLayout) findViewById(R.id.LinearLayout3);
		layoutStep4 = (LinearLayout) findViewById(R.id.LinearLayout4);
		layoutStep5 = (LinearLayout) findViewById(R.id.LinearLayout5);
		layoutStep6 = (LinearLayout) findViewById(R.id.LinearLayout6);
	    viewBackground = findViewById(R.id.viewBackground);
	    viewPanel1 = findViewById(R.id.view1);

	    btnPerson =(Button) findViewById(R.id.btnPerson);
	    btnPerson.setOnClickListener(this);
	    btnBusiness =(Button) findViewById(R.id.btnBusiness);
	    btnBusiness.setOnClickListener(this);
	    priceInput = (EditText) findViewById(R.id.editTextPrice);
	    approvalDateInput = (EditText) findViewById(R.id.editTextApprovalDate);
	    approvalNumInput = (EditText) findViewById(R.id.editTextApprovalNum);
	    identityInput = (EditText) findViewById(R.id.editTextIdentity);
	    // Typed identity numbers are limited to 13 characters from the start.
	    setMaxLength(identityInput, 13);
	    cancelReasonInput = (EditText) findViewById(R.id.editCancelReson);
	    
	    btnMenu = (Button) findViewById(R.id.btnMenu);
	    btnMenu.setOnClickListener(this);
	    btnInputIdentity = (Button) findViewById(R.id.btnInputIdenity);
	    btnInputIdentity.setOnClickListener(this);
	    btnCancel = (Button) findViewById(R.id.btnCancel);
	    btnCancel.setOnClickListener(this);
	    btnOk = (Button) findViewById(R.id.btnOK);
	    btnOk.setOnClickListener(this);

	    approvalDateInput.setHint("결제 년/월/일 6자리(YYMMDD)");
	    approvalDateInput.setGravity(Gravity.LEFT);
	    // Six characters, matching the YYMMDD hint set just above.
	    setMaxLength(approvalDateInput, 6);
	    priceInput.setHint("결제금액 입력");
	    priceInput.setGravity(Gravity.LEFT);
	    approvalNumInput.setHint("영수증에 출력된 승인번호입력");
	    approvalNumInput.setGravity(Gravity.LEFT);
	    cancelReasonInput.setHint("숫자1자리(1:거래취소,\n2:오류발급,\n3:기타)");
	    // The reason is a single character, as the hint's 1, 2 or 3 choices expect.
	    setMaxLength(cancelReasonInput, 1);
	    cancelReasonInput.setGravity(Gravity.LEFT);
	    
	    // The handler is registered before any reader request, so read results and failure
	    // messages reach cashCancelHandler.
	    MainActivity.printer.setStatusHandler(cashCancelHandler);
	    MainActivity.printer.setContext(this);	
		MainActivity.printer.setState( 2 );
		Logger.debug(logTag, "+++++++++ CashCancel");

	    try {
			// 프린터 상태 확인이 필요하면 안내 메시지를 표시하고 종료
			if( MainActivity.printer.getPrinter().isNotReady() || MainActivity.printer.getPrinter().hasError() )
			{
				String message = getResources().getString(R.string.msg_check_printer_status).toString();
				processingDialog = new MessageDialog( this,  message );

				processingDialog.setOkClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						processingDialog.dismiss();
						processingDialog = null;

						if( MainActivity.statusStore.isDataLoaded() == true )
						{
							MainActivity.statusStore.setLastPrintStatus("DeviceError");
							MainActivity.statusStore.setDeviceError3("DeviceError");
							MainActivity.statusStore.setDataLoaded(false);
							MainActivity.statusStore.setResultFlag(true);
						}
						finish();
					}
				});
				processingDialog.show();

				return;
			}

			// S/W 모델정보를 읽어온다.
			if( MainActivity.printer.requestDeviceInfo() != 0 )
			{
				// S/W 모델정보를 읽어오지 못하면 강제로 에러처리 해버림
				finishWithError("PaymentError", "F", "통신 에러 - S/W 모델정보를 읽어올 수 없습니다.");
				return;
			}

			// 상태 저장소가 켜져 있으면 저장된 거래 정보로 화면을 구성함.
			if( MainActivity.statusStore.isDataLoaded() )
			{
				// The background is replaced only when a path is given and Drawable.createFromPath
				// can load it; otherwise the layout's own background stays.
				if( MainActivity.statusStore.getActionbarBackgroundPath().length() != 0 )
				{
					backgroundPath = MainActivity.statusStore.getActionbarBackgroundPath();

					Drawable drawable = Drawable.createFromPath(backgroundPath);
					if( drawable != null ) {
						viewPanel1.setBackgroundDrawable(drawable);
					}
				}

				terminalId = MainActivity.statusStore.getTerminalId();
				businessType = MainActivity.statusStore.getIsBusiness();
				priceText = MainActivity.statusStore.getAmount();
				approvalNumber = MainActivity.statusStore.getApprovalNo();	            
				approvalDate = MainActivity.statusStore.getDateOfPayment();	            
				cancelReason = MainActivity.statusStore.getCancelReason();			
				
				identityNumber = MainActivity.statusStore.getIdentityInfo();
				vat = MainActivity.statusStore.getVat();
				prefilled = false;

				String editable = MainActivity.statusStore.getIsEditAble();
				if (editable.length() > 0)
				{
					if (editable.equals("YES"))
					{
						prefilled = true;
					}
				}                            

				// Cuts a stored identity to the 13 characters a typed identity may have; a
				// 16-character value keeps its first 13.
				if (identityNumber.length() > 13)
				{
					identityNumber = identityNumber.substring(0, 13);
				}
				// 편집 가능 요청 -> 자동으로 세팅해줌
				if (prefilled)
				{
					priceInput.setText(priceText);
					identityInput.setText( identityNumber );
					approvalDateInput.setText(approvalDate);
					approvalNumInput.setText(approvalNumber); 
					cancelReasonInput.setText( cancelReason);

					currentStep = stateAmountInput;
				}
				else if( identityNumber.equals("") || identityNumber.length() == 0 )
				{
					currentStep = stateIdentityEntry;	
				}
				else // 식별번호가 이미 있으면 입력 화면을 노출하지 않고 바로 결제를 진행
				{
					processingDialog = new MessageDialog( ActivityCashCancel.this,  R.drawable.processing_payment, 0 );
					processingDialog.show();

					TextView textVersion = (TextView) findViewById( R.id.versionView1 );
					textVersion.setVisibility( View.GONE );

					LinearLayout bottomPanel = (LinearLayout) findViewById(R.id.LinearLayoutBottom);
					bottomPanel.setBackgroundColor(Color.rgb(0, 0, 0));

					ScrollView sv = (ScrollView) findViewById(R.id.scrollView1);
					sv.setBackgroundColor(Color.rgb( 0,0,0 ));

					View line = findViewById(R.id.view1);
					line.setBackgroundColor(Color.rgb( 0,0,0 ));

					line = findViewById(R.id.view2);
					line.setBackgroundColor(Color.rgb( 0,0,0 ));

					line = findViewById(R.id.view3);
					line.setBackgroundColor(Color.rgb( 0,0,0 ));

					viewBackground.setBackgroundColor(Color.rgb( 0,0,0 ));

					layoutStep1.setVisibility(View.GONE);
					layoutStep4.setVisibility(View.GONE);
					layoutStep5.setVisibility(View.GONE);
					layoutStep2.setVisibility(View.GONE);
					layoutStep3.setVisibility(View.GONE);
					layoutStep4.setVisibility(View.GONE);
					layoutStep6.setVisibility(View.GONE);
					btnCancel.setVisibility(View.GONE);
					btnOk.setVisibility(View.GONE);
					btnMenu.setVisibility(View.GONE);
					btnInputIdentity.setVisibility(View.GONE);
					currentStep = stateProcessing; 
				}

				// On the UI thread; for stateProcessing showStep starts its own request thread.
				showStep(currentStep);

				// The loaded-store path returns here, before the transaction log is created, so
				// paymentLog is written only if it already exists.
				return;
			}

			// 상태저장소가 꺼져있어 새거래인 경우는 DB에 로그를 기록
			if ( MainActivity.paymentLog == null )
			{
				MainActivity.paymentLog = new TransactionLogManager(MainActivity.printer.database);
				MainActivity.paymentLog.autoRemoveOldLogs();
				MainActivity.paymentLog.updateColumn(TransactionLogManager.COLUMN_JSON_RESULT, "SINGLENESS");
				MainActivity.paymentLog.updateColumn(TransactionLogManager.COLUMN_OS_VERSION, Build.VERSION.RELEASE);
			}
			MainActivity.paymentLog.updateColumn(TransactionLogManager.COLUMN_TRANSACTION_TYPE, "CashCancel");

			// The terminal id comes from the shop info in the printer's database, not from user
			// input.
			terminalId = ShopInfoStore.loadTid(MainActivity.printer.database);

			currentStep = stateStart;	        	
			showStep(currentStep);
		} catch(ProtocolException e) {
			Logger.error(logTag, "CashCancel onCreate : " + e.toString());
			finishWithError("PaymentError", "F", "앱 초기화 중 에러가 발생했습니다.");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		{
			// Back is consumed in every case: while a request is running it only shows a toast,
			// and otherwise it ends the transaction as a user cancel, like the Cancel button.
			if( MainActivity.printer.getPrinterBusy() )
			{
				Toast.makeText(this, "이미 거래가 진행 중입니다.", Toast.LENGTH_SHORT).show();
			}
			else
			{
				if( MainActivity.printer.getInFallback() )
				{
					MainActivity.printer.cancelIcWaiting();
					MainActivity.printer.setInFallback(false);
				}
				finishWithError("Cancel", "C", "결제를 취소 합니다.");
			}
			return true;
		}
		}
		return super.onKeyDown(keyCode, event);
	}
	

	@Override
	protected void onPause() {
		super.onPause();
	
		// Masks the identity in memory and empties the field whenever the screen leaves the
		// foreground, so a real number is not shown when it returns and OK asks for it again.
		identityNumber = "****-****-****-****";
		if( identityInput.length() > 0 )
		{
			identityInput.setText("");
		} 
		Runtime.getRuntime().gc();
	}
	/** 
	 * 상태 저장소 컨디션에 따라 동작하는 핸들러
	 * MSR 카드 데이터 수신부
	 * */	
	public final Handler cashCancelHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Logger.debug(logTag, "mCashCancelHandler");
			Logger.debug(logTag, " - what : " + msg.what );
			Logger.debug(logTag, " - arg1 : " + msg.arg1 );
			Logger.debug(logTag, " - obj : " + ( msg.obj != null ? "TRUE" : "FALSE"));
			switch (msg.what) {
				// 취소 결제 실패 시 메시지 표시 후 종료
				case 0:
				{
					for( int i = 0; i < 2; i++)
					{
						Toast.makeText(ActivityCashCancel.this, MainActivity.cardReader.getErrorMessage(), Toast.LENGTH_LONG).show();
					}
					break;
				}
				case ICpayConst.PROCESS_READ_IC_CARD_DATA: 
				{
					Logger.debug(logTag, "msg.what : ICpayConst.PROCESS_READ_IC_CARD_DATA");
					// Read results are dropped unless swipe mode set cardRead, so a result that
					// arrives after switching back to keyboard has no effect.
					if( cardRead == false )
					{
						Logger.error(logTag, "No input card!!!");
						return false;
					}
					switch (msg.arg1) {
						case SmartCardRWKsNetConst.SC_KS_NET_SUCCESS_READ_CARD_DATA:
						{
							Logger.debug(logTag, "msg.arg1 : SmartCardRWKsNetConst.SC_KS_NET_SUCCESS_READ_CARD_DATA");
							try {												
								// A null msg.obj makes cardData.length throw; the catch then
								// returns to the amount step, which clears cardRead.
								cardData = (byte[]) msg.obj;
								cardDataBuffer = ByteBuffer.allocate(cardData.length);
								cardDataBuffer.put(cardData);
								MainActivity.cardReader.setCardData(cardDataBuffer); 

					            // After handing the buffer to cardReader, the local array and the
					            // buffer's backing array are overwritten with 0xFF and then with
					            // zero.
					            Arrays.fill(cardDataBuffer.array(), (byte)(0xFF));
					            Arrays.fill(cardDataBuffer.array(), (byte)(0x0));
					            Arrays.fill(cardData, (byte)(0xFF));
					            Arrays.fill(cardData, (byte)(0x0));
					            System.gc();
					            Runtime.getRuntime().gc();

								isReadingCard = false;
								MainActivity.printer.setInFallback(false);
								cardRead = true;
								identityInput.removeTextChangedListener(identityWatcher);
								// Goes to the identity step with cardRead true, where showStep
								// shows the masked number and attaches the watcher.
								currentStep = stateIdentityEntry;
								showStep(currentStep);
							} catch (NullPointerException e) {
								Logger.error(logTag, "MSR Exception : " + e.toString());
								for( int i = 0; i < 2; i++)
								{
									Toast.makeText(getApplicationContext(), "MSR 데이터 에러", Toast.LENGTH_LONG).show();
								}

								MainActivity.printer.setInFallback(false);
								currentStep = stateAmountInput;
								showStep(currentStep);
							}
						}
							break;
						// On this result the reader's fallback is cleared and the user is returned
						// to the identity step, keeping a card choice only if earlier track data
						// is still held.
						case 2:
						{
							for( int i = 0; i < 2; i++)
							{
								Toast.makeText(getApplicationContext(), "통신 에러 - 현금 취소를 다시 시도해 주세요.", Toast.LENGTH_LONG).show();
							}
							MainActivity.printer.setInFallback(false);
							// No card was read: a card stays chosen only with the track data of
							// one read before.
							cardRead = MainActivity.cardReader.getCardNumber() != null;
							currentStep = stateIdentityEntry;
							showStep(currentStep);
						}
						break;
						case SmartCardRWKsNetConst.SC_KS_NET_NO_CARD:
						{
							Logger.debug(logTag, "msg.arg1 : SmartCardRWKsNetConst.SC_KS_NET_NO_CARD");
							isReadingCard = false;
							MainActivity.printer.setInFallback(false);		
							cardRead = MainActivity.cardReader.getCardNumber() != null;
							
							for( int i = 0; i < 2; i++)
							{
								Toast.makeText(getApplicationContext(), "NO Card - 카드를 확인 후 다시 시도해 주세요.", Toast.LENGTH_LONG).show();
							}
							currentStep = stateIdentityEntry;
							showStep(currentStep);
						}
						break;
						// The MSR card read is requested again and the swipe screen stays shown.
						case SmartCardRWKsNetConst.SC_KS_NET_ERROR_MS_ONLY:
						{
							Logger.debug(logTag, "msg.arg1 : SmartCardRWKsNetConst.SC_KS_NET_ERROR_MS_ONLY");
							for( int i = 0; i < 2; i++)
							{
								Toast.makeText(getApplicationContext(), "MSR 카드를 리딩해 주세요", Toast.LENGTH_LONG).show();
							}
							showAmountOnDisplay();
						}
						break;
						default:
							break;
					}
					// Card-read results return here and keep the screen open, never reaching the
					// reset and finish below.
					return false;
				}
				case ICpayConst.PROCESS_CHECK_PRINTER_STATUS:
				{
					Logger.debug(logTag, "msg.what : ICpayConst.PROCESS_CHECK_PRINTER_STATUS");
					
					// A printer-status failure is recorded as "PaymentError" in a loaded store,
					// and the screen then closes through the shared exit.
					if( MainActivity.statusStore.isDataLoaded() )
					{
						MainActivity.paymentType.setCompleted(true);
						MainActivity.statusStore.setLastPrintStatus("PaymentError");
						MainActivity.statusStore.setDataLoaded(false);
						MainActivity.statusStore.setResultFlag(true);
					}
					for( int i = 0; i < 2; i++)
					{
						Toast.makeText(getApplicationContext(), "[통신 실패] 프린터 상태를 확인하세요.", Toast.LENGTH_SHORT).show();
					}
					MainActivity.printer.setInFallback(false);
					break;
				}
				case ICpayConst.PROCESS_REQUEST_DSC_SHOP_DOWNLOAD:
				{
					Logger.debug(logTag, "msg.what : ICpayConst.PROCESS_REQUEST_DSC_SHOP_DOWNLOAD");
					
					// An arg1 of 0 is ignored and keeps the screen; any other value is treated as
					// a failed shop download and closes it.
					if( msg.arg1 == 0 )
					{
						return false;
					}
					
					if( MainActivity.statusStore.isDataLoaded() )
					{
						MainActivity.paymentType.setCompleted(true);
						MainActivity.statusStore.setLastPrintStatus("PaymentError");
						MainActivity.statusStore.setDataLoaded(false);
						MainActivity.statusStore.setResultFlag(true);
					}
					Toast.makeText(getApplicationContext(), "가맹점 다운로드 실패 ", Toast.LENGTH_SHORT).show();
					
					MainActivity.printer.setInFallback(false);
					break;
				}
				default:
					return false;
			}
			// The shared exit for failure message 0, the printer-status failure and the failed
			// shop download.
			resetState();
			finish();
			return false;
		}
	});
}
