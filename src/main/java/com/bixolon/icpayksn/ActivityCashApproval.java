/*
 * Runs a cash-receipt approval screen in steps: the user picks a customer type, enters an amount,
 * then gives an identity number, either typed or taken from a swiped card, and a worker thread
 * sends the approval request. All device, card, log, network and result state lives in static
 * objects on MainActivity, which this class reads and writes. onClick and cashApprovalHandler
 * choose the next value of currentStep and pass it to showStep, which sets which views are visible
 * and, at STEP_PROCESS, starts the request. When statusStore already holds loaded request data,
 * onCreate takes the terminal id, amount, identity and VAT from it and may go straight to
 * processing. Outcomes for such requests are written back to statusStore before the screen
 * finishes.
 */
package com.bixolon.icpayksn;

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

/**
 * Acts as the click listener for every button wired in onCreate. onStatusUpdate reacts only to a
 * device status described as power off.
 */
public class ActivityCashApproval extends Activity implements StatusListener,View.OnClickListener {

    private String logTag = "ActivityCashApproval";

    // Layout
    private LinearLayout layoutStep1;
    /**
     * Panels for the customer-type, amount and identity steps; showStep shows at most one of them
     * at a time.
     */
    private LinearLayout layoutStep2;
    private LinearLayout layoutStep3;
    /**
     * Shows the card-swipe images in the MSR steps and is painted black when a preset request goes
     * straight to processing.
     */
    private View viewBackground;
    /**
     * Receives the drawable loaded from the preset action bar background path, when that path
     * yields one.
     */
    private View viewCardBackground;
    private Button buttonPerson;
    private Button buttonBusiness;
    private Button buttonMenu;
    /**
     * Shows a card-input image in the identity step and a direct-input image in the MSR steps;
     * cardInputEnabled records which one is showing, and onClick acts on that flag.
     */
    private Button buttonInputIdentity;
    private Button buttonOk;
    private Button buttonCancel;
    private EditText editPrice;
    private EditText editIdentity;

    // Intent
    private Intent completedIntent;

    // Customer type
    private String customerType = "";

    // Approval data
    private String terminalId = "";
    /**
     * Kept as the raw text from the price field or the preset; it is passed unchanged to the VAT
     * derivation, the log and the request.
     */
    private String amount = "";
    /**
     * Holds the typed number, the masked card number shown in the field, or the mask set by
     * resetState and onPause.
     */
    private String identityNumber = "";
    /**
     * Empty unless preset data supplies it; executePayment fills it in when it is empty or when no
     * preset data is loaded.
     */
    private String vat = "";

    /**
     * True when the identity comes from card track data held by cardReader rather than from typed
     * digits. It is sent with the request and to the completion screen.
     */
    private boolean identityFromCard;

    // 초기 고객정보 버튼 눌림상태 표시
    public boolean cardInputEnabled = true;
    // MS 리딩상태 표시
    public boolean readingCard;

    /**
     * Holds the step last passed to showStep; onClick and the handler read it to choose the next
     * step.
     */
    private int currentStep;
    private final int STEP_SELECT = 0;
    private final int STEP_AMOUNT = 1;
    private final int STEP_IDENTITY = 3;
    private final int STEP_MSR_READY = 4;
    private final int STEP_MSR_CASH = 5;
    private final int STEP_PROCESS = 6;

    // Dialog
    private MessageDialog messageDialog;

    /**
     * True only when the preset marks its data as editable; the preset values are then put into
     * the fields and the user starts at the amount step.
     */
    private boolean prefilled = false;

    /*
     * Swiper data
     */
    private byte[] cardData;
    /**
     * Copy of the swiped bytes handed to cardReader; its array is overwritten right after the
     * hand-off.
     */
    private ByteBuffer cardBuffer;

    // text watcher
    private TextWatcher identityWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        // Any edit to a masked card number drops the card identity. The watcher removes itself
        // first, so that the setText below does not call it again. It then empties the field, sets
        // the limit back to 13 for typed input and clears the number held by the card reader.
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            editIdentity.removeTextChangedListener(identityWatcher);
            editIdentity.setText("");
            setMaxLength(editIdentity, 13);
            MainActivity.cardReader.setCardNumber(null);
            identityFromCard = false;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Sets the view visibility for the given step. Each case also adjusts the matching state: card
     * mode for the identity button, the watcher, or the request thread. Values other than the
     * listed constants do nothing.
     */
    private void showStep(int step){
        switch(step){
            case STEP_SELECT:
                viewBackground.setVisibility(View.GONE);
                layoutStep1.setVisibility(View.VISIBLE);
                layoutStep2.setVisibility(View.GONE);
                layoutStep3.setVisibility(View.GONE);
                buttonInputIdentity.setVisibility(View.GONE);
                buttonCancel.setVisibility(View.GONE);
                buttonOk.setVisibility(View.GONE);
                break;
            case STEP_AMOUNT:
                viewBackground.setVisibility(View.GONE);
                layoutStep1.setVisibility(View.GONE);
                layoutStep2.setVisibility(View.VISIBLE);
                layoutStep3.setVisibility(View.GONE);
                buttonInputIdentity.setVisibility(View.GONE);
                buttonCancel.setVisibility(View.VISIBLE);
                buttonOk.setVisibility(View.VISIBLE);
                identityFromCard = false;
                break;
            case STEP_IDENTITY:
                viewBackground.setVisibility(View.GONE);
                layoutStep1.setVisibility(View.GONE);
                layoutStep2.setVisibility(View.GONE);
                layoutStep3.setVisibility(View.VISIBLE);
                buttonInputIdentity.setVisibility(View.VISIBLE);
                // With cardInputEnabled true, the next press of the identity button starts a swipe
                // (STEP_MSR_CASH) instead of returning to typing.
                buttonInputIdentity.setBackgroundResource(R.drawable.btn_card_input);
                cardInputEnabled = true;
                buttonCancel.setVisibility(View.VISIBLE);
                buttonOk.setVisibility(View.VISIBLE);

                // A card identity is shown only as the short mask from Utils. The watcher is
                // attached after setText, so setting the mask does not call it, but any later
                // keystroke reverts to manual entry.
                if (identityFromCard) {
                    identityNumber = Utils.maskCardNoShort();
                    editIdentity.setText(identityNumber);
                    editIdentity.addTextChangedListener(identityWatcher);
                }
                break;
            case STEP_MSR_READY:
                viewBackground.setVisibility(View.VISIBLE);
                viewBackground.setBackgroundResource(R.drawable.entry_msr_card);
                layoutStep1.setVisibility(View.GONE);
                layoutStep2.setVisibility(View.GONE);
                layoutStep3.setVisibility(View.GONE);
                buttonInputIdentity.setVisibility(View.VISIBLE);
                buttonInputIdentity.setBackgroundResource(R.drawable.btn_driect_input);
                // With cardInputEnabled false, the identity button means direct input and takes
                // the user back to STEP_IDENTITY.
                cardInputEnabled = false;
                buttonCancel.setVisibility(View.GONE);
                buttonOk.setVisibility(View.GONE);
                break;
            // Same layout as STEP_MSR_READY but with the cash swipe image. It also asks the device
            // for card data together with the amount.
            case STEP_MSR_CASH:
                viewBackground.setVisibility(View.VISIBLE);
                viewBackground.setBackgroundResource(R.drawable.entry_msr_card_cash);
                layoutStep1.setVisibility(View.GONE);
                layoutStep2.setVisibility(View.GONE);
                layoutStep3.setVisibility(View.GONE);
                buttonInputIdentity.setVisibility(View.VISIBLE);
                buttonInputIdentity.setBackgroundResource(R.drawable.btn_driect_input);
                cardInputEnabled = false;
                buttonCancel.setVisibility(View.GONE);
                buttonOk.setVisibility(View.GONE);

                printAmount();
                break;
            case STEP_PROCESS:
                // Only the swipe image is hidden; the panels stay as they were. The watcher is
                // removed so that text changes during the request cannot clear the card number.
                viewBackground.setVisibility(View.GONE);

                // Text watcher
                editIdentity.removeTextChangedListener(identityWatcher);

                // Printer setting
                MainActivity.printer.setPrinterBusy(true);

                // Request...
                Thread requestThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The busy flag is set before the thread starts, so Back and cancel are
                        // refused until executePayment returns. The flag is cleared right after,
                        // whatever the result.
                        int result = executePayment();
                        MainActivity.printer.setPrinterBusy(false);
                        Logger.debug(logTag, "executeCashApprovalPayment result : "+result);
                        // Only 0 counts as success; every other value takes the failure branch.
                        if(result == 0) { // success
                            if (MainActivity.paymentLog!=null) {
                                MainActivity.paymentLog.updateColumn(TransactionLogManager.COLUMN_DSC_RESULT, "S");
                            }

                            MainActivity.paymentType.setCompleted(true);

                            MainActivity.statusStore.setLastPrintStatus("Finish");

                            // Without loaded preset data, the completion screen opens with request
                            // code 105, and onActivityResult then resets and finishes this screen.
                            // With preset data, the code falls through to finish, so the result
                            // stays in statusStore.
                            if (!MainActivity.statusStore.isDataLoaded()) {
                                completedIntent = new Intent(ActivityCashApproval.this, ActivityCashCompletedApproval.class);
                                // For a card identity only the flag is passed; the number itself
                                // is not put into the intent.
                                completedIntent.putExtra("INTENT_IDENTITY_TYPE", identityFromCard);
                                if(!identityFromCard) {
                                    completedIntent.putExtra("INTENT_IDENTITY", identityNumber);
                                }
                                completedIntent.putExtra("INTENT_PRICE", amount);
                                completedIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                startActivityForResult(completedIntent, 105);
                                return;
                            }

                        } else { // others
                            if (MainActivity.paymentLog!=null){
                                MainActivity.paymentLog.updateColumn(TransactionLogManager.COLUMN_DSC_RESULT, "F");
                            }

                            // change status
                            MainActivity.paymentType.setCompleted(true);

                            MainActivity.statusStore.setLastPrintStatus("PaymentError");

                            // UI work such as toasts cannot run on this worker thread. The failure
                            // goes through the handler (what 0), which shows the card reader's
                            // error message on the main thread.
                            if (!MainActivity.statusStore.isDataLoaded()) {
                                cashApprovalHandler.obtainMessage(0).sendToTarget();
                                return;
                            }
                        }

                        // finish
                        if (messageDialog != null) messageDialog.dismiss();
                        // Reached only for preset requests, on success or failure. The processing
                        // dialog shown by onCreate is dismissed first.
                        finish();
                    }
                });
                requestThread.start();
                break;
        }
    }

    // EditText change max length
    private void setMaxLength(EditText edit, int length) {
        // Replaces every existing filter on the field with a single length filter.
        edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    // execute payment
    private int executePayment() {
        // The VAT is derived from the amount. For an external request, a VAT that was already
        // given is kept; it is derived only when it is empty.
        if(!MainActivity.statusStore.isDataLoaded() || vat.length() == 0){
            vat = Utils.excludeVat(amount);
        }

        // The log gets the final amount before the request is sent. A customerType of "NO" (from
        // btnPerson or from the preset business flag) is sent as personal, and any other value as
        // not personal. The network link's return value goes back unchanged to STEP_PROCESS, which
        // treats 0 as success.
        if (MainActivity.paymentLog!=null){
            // update amount
            MainActivity.paymentLog.updateColumn(TransactionLogManager.COLUMN_AMOUNT, amount);
        }

        // check customer type
        boolean personalCustomer = customerType.equals("NO");

        // start payment...
        return MainActivity.networkLink.requestCashApproval(identityFromCard, terminalId, identityNumber, personalCustomer, amount, vat);
    }

    // printer amount
    private void printAmount() {
        // The device call runs on its own thread so the UI thread is not held while it waits. The
        // call is made on entering STEP_MSR_CASH and again when the reader reports an MS-only
        // card.
        Thread requestThread = new Thread(new Runnable() {
            @Override
            public void run() {
                MainActivity.printer.requestMsCardData(amount, 10);
            }
        });
        requestThread.start();
    }

    // reset
    public void resetState() {
        // Clears the approval data and the shared card, response and status stores. The field is
        // overwritten with the mask only when it is not empty. Cancel, errors and the return from
        // the completion screen all call it before finish.
        terminalId = "";
        amount = "";

        vat = "";

        identityNumber = "****-****-****-****";
        if(editIdentity.length() > 0) {
            editIdentity.setText(identityNumber);
        }

        MainActivity.cardReader.clearState();

        MainActivity.approvalResponse.clearState();

        MainActivity.statusStore.clearAll();
        MainActivity.statusStore.clearPrintFields();

        // Both calls only request a collection from the runtime.
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onStatusUpdate(final StatusEvent event) {
        // Runs off the calling thread and ignores every status except one described as power off.
        // In that case, preset requests get DeviceError and the result flag, the printer is marked
        // closed and the screen finishes.
        Thread requestThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String description = MainActivity.printer.describeStatus(event.getStatus());
                if (description.equals("Power off")) {
                    if (MainActivity.statusStore.isDataLoaded()) {
                        MainActivity.statusStore.setLastPrintStatus("DeviceError");
                        MainActivity.statusStore.setDeviceErrorCode("DeviceError");
                        MainActivity.statusStore.setDeviceError1("DeviceError");
                        MainActivity.statusStore.setDataLoaded(false);
                        MainActivity.statusStore.setResultFlag(true);
                    }

                    MainActivity.printer.setOpened(false);
                    // finish...
                    finish();
                }
            }
        });
        requestThread.start();
    }

    // fail
    public void finishWithMessage(String status, String dscCode, String message) {
        // For a preset request, the request is marked completed with the given status, the result
        // flag is raised and dataLoaded is cleared. dscCode goes to the log, for example "C" for
        // cancel and "F" for failure.
        if (MainActivity.statusStore.isDataLoaded()) {
            MainActivity.paymentType.setCompleted(true);
            MainActivity.statusStore.setLastPrintStatus(status);
            MainActivity.statusStore.setDataLoaded(false);
            MainActivity.statusStore.setResultFlag(true);
        }

        if (MainActivity.paymentLog != null) {
            MainActivity.paymentLog.updateColumn(TransactionLogManager.COLUMN_DSC_RESULT, dscCode);
        }

        // show message
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

        // printer
        MainActivity.printer.setInFallback(false);

        // 결재화면 관련 처리
        resetState();
        // Called from the UI thread paths (onCreate, onClick, onKeyDown), which the Toast above
        // needs. Any IC fallback wait flag is dropped before the state is cleared.
        finish();
    }

    /*
     * Other Android Hooks
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(logTag, "onActivityResult( requestCode : "+requestCode+", resultCode : "+resultCode+")");

        // Both toasts are queued, so the same message stays on screen for two long durations in a
        // row.
        if (!MainActivity.printer.getOpened()) {
            for(int i=0; i<2; i++) {
                Toast.makeText(this, getResources().getString(R.string.msg_check_printer_status), Toast.LENGTH_LONG).show();
            }
        }

        switch (requestCode) {
            // 105 is the request code used by STEP_PROCESS to open the completion screen. On
            // return this screen clears its state and closes; other codes are ignored.
            case 105:
                this.resetState();
                this.finish();
                return;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnMenu:
            case R.id.btnCancel:
                // Like Back, cancel is refused while a payment is in progress.
                if (MainActivity.printer.getPrinterBusy()) {
                    Toast.makeText(this, "이미 거래가 진행 중입니다.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // cancel message
                if (MainActivity.printer.getInFallback()) {
                    // A pending IC card wait is cancelled before the screen is left.
                    MainActivity.printer.cancelIcWaiting();
                    MainActivity.printer.setInFallback(false);
                }

                finishWithMessage("Cancel", "C", "결제를 취소 합니다.");
                return;

            case R.id.btnPerson:
            case R.id.btnBusiness:
                // btnPerson stores "NO" and btnBusiness stores "YES"; executePayment maps only
                // "NO" to a personal customer.
                customerType = view.getId() == R.id.btnPerson ? "NO" : "YES";
                currentStep = STEP_AMOUNT;
                break;

            case R.id.btnOK:
                // OK moves only from the amount step to the identity step and from the identity
                // step to processing. In any other step it does nothing. An empty field keeps the
                // step and shows a message twice.
                if(currentStep == STEP_AMOUNT) {
                    if (editPrice.getText().toString().length() > 0)
                        amount = editPrice.getText().toString();
                    else {
                        for(int i=0; i<2; i++) {
                            Toast.makeText(this, "금액을 입력하세요.", Toast.LENGTH_LONG).show();
                        }
                        return;
                    }
                    currentStep = STEP_IDENTITY;
                } else if(currentStep == STEP_IDENTITY) {
                    // For a card identity the field holds the mask, so the masked text is stored
                    // here while identityFromCard tells the request to use the card data held by
                    // cardReader. After onPause the field is empty and this check asks again.
                    if (editIdentity.getText().toString().length() > 0)
                        identityNumber = editIdentity.getText().toString();
                    else {
                        for(int i=0; i<2; i++) {
                            Toast.makeText(this, "식별번호을 입력하세요.", Toast.LENGTH_LONG).show();
                        }
                        return;
                    }

                    // 인증진행
                    currentStep = STEP_PROCESS;
                } else {
                    return;
                }
                break;

            // cardInputEnabled true starts a swipe with a 22-character limit. False returns to
            // typed entry with a 13-character limit.
            case R.id.btnInputIdenity:
                // enter card or direct
                if (!cardInputEnabled) {
                    // When leaving a pending IC wait, identityFromCard stays set only while the
                    // track data of a card read before is held.
                    if (MainActivity.printer.getInFallback()) {
                        MainActivity.printer.cancelIcWaiting();
                        MainActivity.printer.setInFallback(false);
                        identityFromCard = MainActivity.cardReader.getCardNumber() != null;
                    }
                    else {
                        identityFromCard = false;
                    }
                    // The watcher is removed so that typing in manual mode does not clear the
                    // field or the card number.
                    editIdentity.removeTextChangedListener(identityWatcher);
                    setMaxLength(editIdentity, 13);
                    currentStep = STEP_IDENTITY;
                }
                else {
                    setMaxLength(editIdentity, 22);
                    identityFromCard = true;
                    currentStep = STEP_MSR_CASH;
                }
                break;

            default:
                return;
        }

        // change visibility
        showStep(currentStep);
    }

    @SuppressLint("CutPasteId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A single layout holds all three step panels, the swipe image and the buttons.
        setContentView(R.layout.activity_cash_approval_step1);
        
        layoutStep1 = (LinearLayout) findViewById(R.id.LinearLayout1);
        layoutStep2 = (LinearLayout) findViewById(R.id.LinearLayout2);
        layoutStep3 = (LinearLayout) findViewById(R.id.LinearLayout3);
        viewBackground = findViewById(R.id.viewBackground);
        viewCardBackground = findViewById(R.id.view1);
        buttonPerson = (Button) findViewById(R.id.btnPerson);
        buttonPerson.setOnClickListener(this);
        buttonBusiness = (Button) findViewById(R.id.btnBusiness);
        buttonBusiness.setOnClickListener(this);

        editPrice = (EditText) findViewById(R.id.editTextPrice);
        editIdentity = (EditText) findViewById(R.id.editTextIdentity);
        // 13 matches the length to which preset identities are cut and the limit the watcher
        // restores.
        setMaxLength(editIdentity, 13);

        buttonMenu = (Button) findViewById(R.id.btnMenu);
        buttonMenu.setOnClickListener(this);

        buttonInputIdentity = (Button) findViewById(R.id.btnInputIdenity);
        buttonInputIdentity.setOnClickListener(this);

        buttonCancel = (Button) findViewById(R.id.btnCancel);
        buttonCancel.setOnClickListener(this);

        buttonOk = (Button) findViewById(R.id.btnOK);
        buttonOk.setOnClickListener(this);

        // set hint
        editPrice.setHint("결제금액 입력");
        editPrice.setGravity(Gravity.LEFT);

        // setup printer
        MainActivity.printer.setContext(this);
        MainActivity.printer.setState(1);
        // Printer and payment messages for this screen are delivered to cashApprovalHandler.
        MainActivity.printer.setPrintHandler(cashApprovalHandler);

        Logger.debug(logTag, "+++++++++ CashApproval");

        try {
            // Check if printer is on?
            if (MainActivity.printer.getPrinter().isNotReady() || MainActivity.printer.getPrinter().hasError()) {
                String message = getResources().getString(R.string.msg_check_printer_status).toString();
                messageDialog = new MessageDialog(this, message);
                messageDialog.setOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messageDialog.dismiss();
                        messageDialog = null;

                        if (MainActivity.statusStore.isDataLoaded()) {
                            MainActivity.statusStore.setLastPrintStatus("DeviceError");
                            MainActivity.statusStore.setDeviceError1("DeviceError");
                            MainActivity.statusStore.setDataLoaded(false);
                            MainActivity.statusStore.setResultFlag(true);
                        }

                        // finish
                        finish();
                    }
                });
                messageDialog.show();

                return;
            }

            // request device info
            if (MainActivity.printer.requestDeviceInfo() != 0) {
                finishWithMessage("PaymentError", "F", "통신 에러 - S/W 모델정보를 읽어올 수 없습니다.");
                return;
            }

            // request with preset data
            if (MainActivity.statusStore.isDataLoaded()) {
                // An empty path leaves the layout background; a path that does not decode to a
                // drawable is skipped.
                if (MainActivity.statusStore.getActionbarBackgroundPath().length() != 0) {
                    backgroundPath = MainActivity.statusStore.getActionbarBackgroundPath();
                    Drawable d = Drawable.createFromPath(backgroundPath);
                    if (d != null)
                        viewCardBackground.setBackgroundDrawable(d);
                }

                // get data
                terminalId = MainActivity.statusStore.getTerminalId();
                customerType = MainActivity.statusStore.getIsBusiness();
                amount = MainActivity.statusStore.getAmount();
                identityNumber = MainActivity.statusStore.getIdentityInfo();
                vat = MainActivity.statusStore.getVat();

                // check data
                prefilled = false;

                // check
                String pre = MainActivity.statusStore.getIsEditAble();
                // Only the exact value "YES" makes the preset editable. Below, the identity is cut
                // to its first 13 characters, so a 16-character value keeps characters 0 to 12,
                // matching the field's limit.
                if(pre.length() > 0 && pre.equals("YES")) {
                    prefilled = true;
                }

                // cut
                if(identityNumber.length() > 13)
                    identityNumber = identityNumber.substring(0, 13);

                // check by number
                if(prefilled) {
                    // setText
                    editPrice.setText(amount);
                    editIdentity.setText(identityNumber);

                    currentStep = STEP_AMOUNT;
                }
                else if(identityNumber.equals("") || identityNumber.length() == 0) {
                    // A preset without an identity opens the identity step with the preset amount
                    // already stored.
                    currentStep = STEP_IDENTITY;
                }
                else
                {
                    // A complete, non-editable preset skips every input. A processing dialog is
                    // shown, the screen is painted black, the buttons are hidden and the request
                    // starts at once.
                    messageDialog = new MessageDialog(this,
                            R.drawable.processing_payment, 0);
                    messageDialog.show();

                    ((TextView)findViewById(R.id.versionView1)).setVisibility(View.GONE);
                    ((LinearLayout)findViewById(R.id.LinearLayoutBottom)).setBackgroundColor(Color.rgb(0, 0, 0));
                    ((ScrollView)findViewById(R.id.scrollView1)).setBackgroundColor(Color.rgb(0, 0, 0));
                    findViewById(R.id.view1).setBackgroundColor(Color.rgb(0, 0, 0));
                    findViewById(R.id.view2).setBackgroundColor(Color.rgb(0, 0, 0));
                    findViewById(R.id.view3).setBackgroundColor(Color.rgb(0, 0, 0));
                    viewBackground.setBackgroundColor(Color.rgb(0, 0, 0));
                    layoutStep1.setVisibility(View.GONE);
                    layoutStep2.setVisibility(View.GONE);
                    layoutStep3.setVisibility(View.GONE);
                    buttonCancel.setVisibility(View.GONE);
                    buttonOk.setVisibility(View.GONE);
                    buttonMenu.setVisibility(View.GONE);
                    buttonInputIdentity.setVisibility(View.GONE);

                    // 바로 결재
                    currentStep = STEP_PROCESS;
                }

                // change visibility (on the UI thread; STEP_PROCESS starts its own request thread)
                showStep(currentStep);

                // Preset requests skip the log creation and the terminal id lookup below; their
                // terminal id came from the preset.
                return;
            }

            // payment log
            if (MainActivity.paymentLog == null) {
                // create
                MainActivity.paymentLog = new TransactionLogManager(MainActivity.printer.database);

                // delete old logs...
                MainActivity.paymentLog.autoRemoveOldLogs();

                // The log is created once while MainActivity.paymentLog is null; old entries are
                // removed, and later screens reuse the same log.
                MainActivity.paymentLog.updateColumn(TransactionLogManager.COLUMN_JSON_RESULT, "SINGLENESS");
                MainActivity.paymentLog.updateColumn(TransactionLogManager.COLUMN_OS_VERSION, Build.VERSION.RELEASE);
            }

            // payment log
            MainActivity.paymentLog.updateColumn(TransactionLogManager.COLUMN_TRANSACTION_TYPE, "Cash");

            // get terminal id
            terminalId = ShopInfoStore.loadTid(MainActivity.printer.database);

            // show panel
            currentStep = STEP_SELECT;
            // Normal use starts at the customer-type choice, with the terminal id read from the
            // shop store.
            showStep(currentStep);
        } catch (Exception ex) {
            // Any exception during setup ends the screen as a payment error.
            Logger.error(logTag, "CashApproval onCreate : " + ex.toString());
            finishWithMessage("PaymentError", "F", "앱 초기화 중 에러가 발생했습니다.");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back follows the same rules as the cancel button: it is refused while the printer is
        // busy and otherwise cancels the payment.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (MainActivity.printer.getPrinterBusy()) {
                Toast.makeText(this, "이미 거래가 진행 중입니다.", Toast.LENGTH_SHORT).show();
                return true;
            }

            // cancel message
            if (MainActivity.printer.getInFallback()) {
                MainActivity.printer.cancelIcWaiting();
                MainActivity.printer.setInFallback(false);
            }

            finishWithMessage("Cancel", "C", "결제를 취소 합니다.");
            return true;
        }

        // Keys other than Back keep their default handling.
        return super.onKeyDown(keyCode, event);
    }

    // background image path
    private String backgroundPath = "";

    @Override
    protected void onPause() {
        super.onPause();

        // When the screen is paused, the identity in memory is replaced by a mask and the field
        // is emptied, so OK asks for the identity again.
        identityNumber = "****-****-****-****";
        if(editIdentity.length() > 0) {
            editIdentity.setText("");
        }

        // gc
        Runtime.getRuntime().gc();
    }

    // handles printer and payment messages
    public final Handler cashApprovalHandler = new Handler(new Handler.Callback() {
        // Created during construction on the UI thread, so messages sent from worker threads are
        // handled there. Every path returns false.
        @Override
        public boolean handleMessage(Message msg) {
            Logger.debug(logTag, "mCashApprovalHandler");
            Logger.debug(logTag, " - what : "+msg.what);
            Logger.debug(logTag, " - arg1 : "+msg.arg1);
            Logger.debug(logTag, " - obj : "+(msg.obj != null ? "TRUE" : "FALSE"));

            switch (msg.what) {
                // Sent by the STEP_PROCESS thread on failure without preset data; the error text
                // comes from the card reader.
                case 0: // payment failed
                    for (int i = 0; i < 2; i++) {
                        Toast.makeText(ActivityCashApproval.this, MainActivity.cardReader.getErrorMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;

                // For a preset request, a printer status failure records PaymentError and the
                // result flag. Breaking out of the switch then resets and finishes.
                case ICpayConst.PROCESS_CHECK_PRINTER_STATUS: { // check printer status
                    Logger.debug(logTag, "msg.what : ICpayConst.PROCESS_CHECK_PRINTER_STATUS");
                    if (MainActivity.statusStore.isDataLoaded()) {
                        MainActivity.paymentType.setCompleted(true);

                        MainActivity.statusStore.setLastPrintStatus("PaymentError");

                        MainActivity.statusStore.setDataLoaded(false);
                        MainActivity.statusStore.setResultFlag(true);
                    }

                    // 결재화면 관련 처리
                    for (int i = 0; i < 2; i++) {
                        Toast.makeText(getApplicationContext(), "[통신 실패] 프린터 상태를 확인하세요.", Toast.LENGTH_SHORT).show();
                    }

                    MainActivity.printer.setInFallback(false);
                    break;
                }

                case ICpayConst.PROCESS_REQUEST_DSC_SHOP_DOWNLOAD: // shop download
                    Logger.debug(logTag, "msg.what : ICpayConst.PROCESS_REQUEST_DSC_SHOP_DOWNLOAD");
                    // An arg1 of 0 means the download succeeded, and the message is ignored. Any
                    // other value ends the screen.
                    if (msg.arg1 == 0) { // 통신 성공
                        return false;
                    }

                    if (MainActivity.statusStore.isDataLoaded()) {
                        MainActivity.paymentType.setCompleted(true);

                        MainActivity.statusStore.setLastPrintStatus("PaymentError");

                        MainActivity.statusStore.setDataLoaded(false);
                        MainActivity.statusStore.setResultFlag(true);
                    }

                    // 결재화면 관련 처리
                    Toast.makeText(getApplicationContext(), "가맹점 다운로드 실패 ", Toast.LENGTH_SHORT).show();

                    MainActivity.printer.setInFallback(false);
                    break;

                case ICpayConst.PROCESS_READ_IC_CARD_DATA: // read card data
                    Logger.debug(logTag, "msg.what : ICpayConst.PROCESS_READ_IC_CARD_DATA");

                    // Card data is used only after a swipe was requested through the identity
                    // button, which sets identityFromCard.
                    if (!identityFromCard) {
                        Logger.error(logTag, "No input card!!!");
                        return false;
                    }

                    switch (msg.arg1) {
                        case SmartCardRWKsNetConst.SC_KS_NET_SUCCESS_READ_CARD_DATA: // card data read
                            Logger.debug(logTag, "msg.arg1 : SmartCardRWKsNetConst.SC_KS_NET_SUCCESS_READ_CARD_DATA");

                            try {
                                cardData = (byte[]) msg.obj;
                                // The card bytes are copied into a buffer for the card reader.
                                // Afterwards the local array and the buffer's array are
                                // overwritten with 0xFF and then 0x00, so the card data does not
                                // stay in this activity's memory.
                                cardBuffer = ByteBuffer.allocate(cardData.length);
                                cardBuffer.put(cardData);
                                MainActivity.cardReader.setCardData(cardBuffer);

                                Arrays.fill(cardBuffer.array(), (byte) 0xFF);
                                Arrays.fill(cardBuffer.array(), (byte) 0x00);
                                Arrays.fill(cardData, (byte) 0xFF);
                                Arrays.fill(cardData, (byte) 0x00);

                                System.gc();
                                Runtime.getRuntime().gc();

                                // The swipe is over; the identity step below shows the short mask
                                // from Utils.
                                readingCard = false;

                                MainActivity.printer.setInFallback(false);

                                // change
                                identityFromCard = true;
                                // Removed before showStep adds it again, so the watcher is never
                                // registered twice.
                                editIdentity.removeTextChangedListener(identityWatcher);

                                // change...
                                currentStep = STEP_IDENTITY;
                                showStep(currentStep);
                                return false;
                            } catch (NullPointerException e) {
                                Logger.error(logTag, "MSR Exception : "+e.toString());
                                for (int i = 0; i < 2; i++) {
                                    Toast.makeText(getApplicationContext(), "MSR 데이터 에러", Toast.LENGTH_LONG).show();
                                }

                                MainActivity.printer.setInFallback(false);

                                if (MainActivity.statusStore.isDataLoaded()) {
                                    break;
                                }
                            }

                            // change...
                            currentStep = STEP_AMOUNT;
                            showStep(currentStep);
                            return false;

                        // The amount is sent to the device again so the user can swipe the
                        // magnetic stripe; the step does not change.
                        case SmartCardRWKsNetConst.SC_KS_NET_ERROR_MS_ONLY: // MS card only
                            Logger.debug(logTag, "msg.arg1 : SmartCardRWKsNetConst.SC_KS_NET_ERROR_MS_ONLY");

                            for (int i = 0; i < 2; i++) {
                                Toast.makeText(getApplicationContext(), "MSR 카드를 리딩해 주세요", Toast.LENGTH_LONG).show();
                            }
                            printAmount();
                            return false;

                        // No card was found: the fallback wait ends and the code below returns to
                        // the identity step.
                        case SmartCardRWKsNetConst.SC_KS_NET_NO_CARD: // no card
                            Logger.debug(logTag, "msg.arg1 : SmartCardRWKsNetConst.SC_KS_NET_NO_CARD");

                            readingCard = false;

                            MainActivity.printer.setInFallback(false);

                            for(int i=0; i<2; i++) {
                                Toast.makeText(getApplicationContext(), "NO Card - 카드를 확인 후 다시 시도해 주세요.", Toast.LENGTH_LONG).show();
                            }
                            break;

                        // arg1 2 takes the same return to the identity step as the no-card case.
                        case 2: // 기타 오류처리
                            for(int i=0; i<2; i++) {
                                Toast.makeText(getApplicationContext(), "통신 에러 - 현금 결제를 다시 시도해 주세요.", Toast.LENGTH_LONG).show();
                            }

                            MainActivity.printer.setInFallback(false);
                            break;

                        // Other arg1 values are ignored and the step is kept.
                        default:
                            return false;
                    }

                    // No card was read: a card stays chosen only with the track data of one
                    // read before.
                    identityFromCard = MainActivity.cardReader.getCardNumber() != null;
                    // For example, after a no-card result on a first swipe, getCardNumber is null,
                    // so the user goes back to typing with identityFromCard false.
                    currentStep = STEP_IDENTITY;
                    showStep(currentStep);
                    return false;

                default:
                    return false;
            }

            // Reached after a printer-status failure, a failed shop download, or a card-data error
            // on a preset request.
            resetState();
            finish();
            return false;
        }
    });
}
