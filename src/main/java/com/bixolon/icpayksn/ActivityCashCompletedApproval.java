/*
 * Shows the completion screen for a cash approval and handles its receipt printing and exit.
 * onCreate fills the identity, price and approval-number fields from the intent and the shared
 * MainActivity.approvalResponse. It then binds the shared printer to this activity with state 3
 * and opens a completion dialog. Pressing print starts two threads: one sends the receipt, and the
 * other polls the printer and reports to the UI handler with codes 0, 1 and 2. The back key, the
 * cancel, OK and menu buttons, and a power-off status all end in clearSensitiveData followed by
 * finish, and confirmExit first offers a receipt when none was requested.
 */
package com.bixolon.icpayksn;

import app.device.ProtocolException;
import device.event.StatusEvent;
import device.event.StatusListener;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bixolon.icpayksn.logging.Logger;
import com.bixolon.icpayksn.logging.Utils;

public class ActivityCashCompletedApproval extends Activity implements StatusListener, View.OnClickListener {
    private String logTag = "ActivityCashCompletedApproval";

    /**
     * Static, so one flag covers every instance of this activity. It is set when a print starts
     * and reset by the polling thread when its loop ends, and further print presses do nothing in
     * between.
     */
    public static boolean printing = false;

    private Button cancelButton;
    private Button okButton;

    private Button menuButton;
    private Button printButton;

    private EditText identityField;
    private EditText approvalNumField;
    private EditText priceField;
    /**
     * Set as soon as a print is requested; when true, confirmExit skips the receipt prompt and
     * exits directly.
     */
    public boolean printed = false;

    MessageDialog dialog;

    /**
     * Price text from the intent, kept for the price field and for both receipt calls; it stays
     * null if the extra is missing.
     */
    String price = null;

    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            if (msg.what == 0) {
                printButton.setEnabled(false);
            } else if (msg.what == 1) {
                printButton.setEnabled(true);
            } else if (msg.what == 2) {
                // Two long toasts are queued, so the same notice is shown twice in a row.
                for (int i = 0; i < 2; i++) {
                    Toast.makeText(ActivityCashCompletedApproval.this.getApplicationContext(), "프린터 상태를 확인하세요.", Toast.LENGTH_LONG).show();
                }
                printButton.setEnabled(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_approval_step2);

        Intent intent = getIntent();
        // Defaults to false when the extra is absent, and the identity then comes from the
        // INTENT_IDENTITY extra.
        boolean identityFromCard = intent.getBooleanExtra("INTENT_IDENTITY_TYPE", false);
        price = intent.getStringExtra("INTENT_PRICE");

        // An identity read from a card shows the short masked card number from Utils instead of the
        // identity passed in the intent.
        String identity = identityFromCard? Utils.maskCardNoShort() : intent.getStringExtra("INTENT_IDENTITY");

        cancelButton = (Button) findViewById(R.id.btnCancel);
        okButton = (Button) findViewById(R.id.btnOK);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        menuButton = (Button) findViewById(R.id.btnMenu);
        menuButton.setOnClickListener(this);

        printButton = (Button) findViewById(R.id.btnPrint);
        printButton.setOnClickListener(this);

        identityField = (EditText) findViewById(R.id.editTextCompleteIdentity);
        priceField = (EditText) findViewById(R.id.editTextCompletePrice);
        approvalNumField = (EditText) findViewById(R.id.editTextCompleteApprovalNum);

        // Hints appear only while a field is empty, so they show when an intent extra or the
        // approval number is null or blank.
        identityField.setHint("숫자만 입력해주세요");
        identityField.setGravity(Gravity.LEFT);
        priceField.setHint("결제금액 입력");
        priceField.setGravity(Gravity.LEFT);
        approvalNumField.setHint("영수증에 출력된 승인번호입력");
        approvalNumField.setGravity(Gravity.LEFT);

        // Runs after the findViewById lookups because it writes into these fields.
        showReceiptFields(price, identity);
        Runtime.getRuntime().gc();

        // The shared printer gets this activity as its context and state 3 before any receipt call
        // from this screen can run.
        MainActivity.printer.setContext(ActivityCashCompletedApproval.this);
        MainActivity.printer.setState(3);

        // Completion notice; its OK button only dismisses it and changes neither the print state
        // nor the exit state.
        dialog = new MessageDialog(ActivityCashCompletedApproval.this, R.drawable.complete_cash_approval, true);
        dialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Reads the approval number from the shared approvalResponse, so it must run before
     * clearSensitiveData resets that object.
     */
    private void showReceiptFields(String price, String identity) {

        identityField.setText(identity);
        priceField.setText(price);
        approvalNumField.setText(MainActivity.approvalResponse.getApprovalNo());
    }

    /**
     * Masks the identity field only when it holds text. It then resets the shared card reader, the
     * approval response and the status store, including its print fields. Every exit path of this
     * screen calls it just before finish.
     */
    public void clearSensitiveData() {

        if(identityField.length()>0)
            identityField.setText("****-****-****-****");
        MainActivity.cardReader.clearState();
        MainActivity.approvalResponse.clearState();
        MainActivity.statusStore.clearAll();
        MainActivity.statusStore.clearPrintFields();

        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onStatusUpdate(final StatusEvent event) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.info(logTag, "StatusUpdateEvent" + MainActivity.printer.describeStatus(event.getStatus()) + "\n");

                // The match is on the exact described text; any other status is only logged.
                if (MainActivity.printer.describeStatus(event.getStatus()).equals("Power off")) {
                    MainActivity.printer.setOpened(false);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            clearSensitiveData();
                            finish();
                        }
                    });
                }
            }
        });
        thread.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if( keyCode == KeyEvent.KEYCODE_BACK)
        {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Cancel, OK and menu all lead to the same exit path; print starts the receipt threads.
        switch (v.getId()) {
            case R.id.btnCancel:
            case R.id.btnOK:
            case R.id.btnMenu:
                confirmExit();
                break;
            case R.id.btnPrint:
                if(printing){
                    break;
                }
                // Marked as printed before the job starts, so a later exit clears and finishes
                // without asking again.
                printed = true;
                printing = true;
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {

                        // The handler processes messages in the order they are sent, so after 1
                        // and then 0 the button stays disabled until the loop reports 1 or 2.
                        handler.sendEmptyMessage(1);
                        // 프린터 버퍼 체크 후 버튼 활성화
                        Message msg = Message.obtain();
                        msg.what = 0;
                        handler.sendMessage(msg);

                        boolean isPrinting = true;

                        // Busy-polls with no sleep until output completes; an offline or error
                        // reading, or a ProtocolException, stops it with code 2.
                        while(isPrinting){
                            try {
                                if ((MainActivity.printer.getPrinter().isNotReady()) || (MainActivity.printer.getPrinter().hasError())) {
                                    msg = Message.obtain();
                                    msg.what = 2;
                                    handler.sendMessage(msg);
                                    break;
                                }

                                if(MainActivity.printer.getOutputComplete()){
                                    // 버튼 다시 활성화
                                    msg = Message.obtain();
                                    msg.what = 1;
                                    handler.sendMessage(msg);
                                    isPrinting = false;
                                }
                            } catch (ProtocolException e) {
                                Logger.error(logTag, "CashCompleteApproval Receipt : " + e.toString());
                                handler.sendEmptyMessage(2);
                                break;
                            }
                        }
                        // Reached after completion, after a not-ready or error reading, or after a
                        // protocol error, so a new print is allowed again in each case.
                        printing = false;
                    }
                };
                // The poller starts first and runs alongside the receipt thread, watching the
                // printer while the job is sent.
                Thread t = new Thread(runnable);
                t.start();
                Thread tReceipt = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Same arguments as the receipt call in confirmExit, but run off the UI
                        // thread.
                        MainActivity.printer.printReceipt(false, false, true, price, false, false, false);
                    }
                });
                tReceipt.start();

                    break;
            default:
                break;
        }
    }

    /**
     * With no print requested, a non-cancelable dialog asks whether to print before leaving: yes
     * prints and then exits, and no exits at once. With a print already requested, it clears and
     * finishes directly.
     */
    public void confirmExit()
    {
        if (!printed)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("영수증 인쇄").setMessage("영수증 인쇄 후 종료 하시 겠습니까?").setCancelable(false).setPositiveButton(
                    "예", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // This call runs on the UI thread. It comes before clearSensitiveData,
                            // so the receipt call runs while the shared approval state is still
                            // populated.
                            MainActivity.printer.printReceipt(false, false, true, price, false, false, false);
                            clearSensitiveData();
                            finish();
                        }
                    }).setNegativeButton("아니요", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    clearSensitiveData();
                    finish();
                }
            });
            AlertDialog alert = builder.create();

            alert.show();
        }else{
            clearSensitiveData();
            finish();
        }
    }
}
