/*
 * Shows the completion screen for a credit approval and makes sure a receipt is offered or printed
 * before leaving. onCreate fills the card number, card type, approval date, price and approval
 * number from the intent, Utils and the shared MainActivity.approvalResponse. It then sets the
 * shared printer to state 7 with this activity as context. When the intent flags an EMV completion
 * failure, the dialog shows a text message instead of the image, and its OK button prints the
 * receipt. Printing also happens automatically in onUserLeaveHint when nothing was printed,
 * through the print button's thread pair with its polling handler, or from the confirmExit prompt.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bixolon.icpayksn.logging.Logger;
import com.bixolon.icpayksn.logging.Utils;

public class ActivityCreditCompletedApproval extends Activity implements StatusListener, View.OnClickListener {
    private String logTag = "ActivityCreditCompletedApproval";

    /**
     * Static guard shared by every instance: set when a print starts, and cleared by the polling
     * thread when its loop ends, so overlapping print presses are ignored.
     */
    public static boolean printing = false;

    private Button cancelButton;
    private Button okButton;

    private Button menuButton;
    private Button printButton;

    private EditText cardNumField;
    private EditText cardTypeField;
    private EditText approvalNumField;
    private EditText priceField;
    private EditText approvalDateField;
    /**
     * Set by the print button, by the EMV-failure dialog and by onUserLeaveHint; once true, exits
     * skip the receipt prompt and onUserLeaveHint prints nothing.
     */
    public boolean printed = false;

    /**
     * Written only by clearSensitiveData, which uses it as the mask text for the card field.
     */
    private String maskedCardNum;

    MessageDialog dialog;

    String price = null;
    /**
     * Replaced by the INTENT_EMV_CANCEL_FAIL extra in onCreate; only the exact value "YES" selects
     * the failure path.
     */
    String emvCancelFail = "NO";

    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            if (msg.what == 0) {
                printButton.setEnabled(false);
            } else if (msg.what == 1) {
                printButton.setEnabled(true);
            } else if (msg.what == 2) {
                for (int i = 0; i < 2; i++) {
                    Toast.makeText(ActivityCreditCompletedApproval.this.getApplicationContext(), "프린터 상태를 확인하세요.", Toast.LENGTH_LONG).show();
                }
                printButton.setEnabled(true);
            }
        }
    };


    @Override
    protected void onUserLeaveHint()
    {
        if (!printed) {
            printed = true;
            MainActivity.printer.printReceipt(false, true, false, price, false, false, true);
        }
        super.onUserLeaveHint();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_approval_step2);

        Intent intent = getIntent();
        price = intent.getStringExtra("INTENT_PRICE");
        emvCancelFail = intent.getStringExtra("INTENT_EMV_CANCEL_FAIL");

        menuButton = (Button) findViewById(R.id.btnMenu);
        menuButton.setOnClickListener(this);

        printButton = (Button) findViewById(R.id.btnPrint);
        printButton.setOnClickListener(this);

        cancelButton = (Button) findViewById(R.id.btnCancel);
        okButton = (Button) findViewById(R.id.btnOK);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        cardNumField = (EditText) findViewById(R.id.editTextCompleteCardNum);
        cardTypeField = (EditText) findViewById(R.id.editTextCompleteCardType);
        approvalDateField = (EditText) findViewById(R.id.editTextCompleteApprovalDate);
        priceField = (EditText) findViewById(R.id.editTextCompletePrice);
        approvalNumField = (EditText) findViewById(R.id.editTextCompleteApprovalNum);

        showReceiptFields(price);

        MainActivity.printer.setContext(ActivityCreditCompletedApproval.this);
        MainActivity.printer.setState(7);
        // With "YES", a text dialog explains the failed completion and says the receipt prints on
        // OK; any other value shows the completion image.
        dialog = (emvCancelFail.equals("YES"))?
                new MessageDialog(ActivityCreditCompletedApproval.this, "EMV 완료 거래 실패,\n거래 취소 후 재결제 진행해 주세요.\n확인을 누르면 영수증을 출력합니다.")
                : new MessageDialog(ActivityCreditCompletedApproval.this, R.drawable.complete_credit_approval, true);
        dialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the failure path, OK marks printed and prints the receipt before dismissing,
                // so a later exit does not prompt again.
                if(emvCancelFail.equals("YES")){
                    printed = true;
                    MainActivity.printer.printReceipt(false, true, false, price, false, false, true);
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * A null or empty masked card number falls back to a fixed mask. The approval date must have
     * at least six characters, because only its first six are shown: a 12-character value shows
     * characters 0 to 5. It reads the shared approvalResponse, so it must run before
     * clearSensitiveData.
     */
    private void showReceiptFields(String price) {

        String cardNum = Utils.maskCardNoShort();
        if ((cardNum == null) || (cardNum.length() == 0)) {
            cardNum = "****-****-****-****";
        }
        cardNumField.setText(cardNum);
        cardTypeField.setText(MainActivity.approvalResponse.getCardType());
        String approvalDate = MainActivity.approvalResponse.getApprovalDate();
        approvalDateField.setText(approvalDate.substring(0, 6));
        priceField.setText(price);
        approvalNumField.setText(MainActivity.approvalResponse.getApprovalNo());
    }

    public void clearSensitiveData() {

        // The mask is applied only when the card field holds text. The shared reader, approval
        // response and status store are then reset, and every exit from this screen calls this
        // before finish.
        maskedCardNum = "****-****-****-****";

        if(cardNumField.length()>0)
            cardNumField.setText(maskedCardNum);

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
        // Consumed with true, so back cannot finish the screen without the prompt or the clearing.
        if( keyCode == KeyEvent.KEYCODE_BACK)
        {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Cancel, OK and menu share confirmExit, and print starts the job threads.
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
                // Marked before the job runs, which also stops onUserLeaveHint from printing a
                // second receipt.
                printed = true;
                printing = true;
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {

                        // Sending 1 and then 0 leaves the button disabled until the loop posts 1
                        // or 2, because the handler processes messages in order.
                        handler.sendEmptyMessage(1);
                        // 프린터 버퍼 체크 후 버튼 활성화
                        Message msg = Message.obtain();
                        msg.what = 0;
                        handler.sendMessage(msg);

                        boolean isPrinting = true;

                        // Polls without sleeping until output completes; offline, an error or a
                        // protocol error shows the toast and stops.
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
                                Logger.error(logTag, "CreditCompleteApproval Receipt : " + e.toString());
                                handler.sendEmptyMessage(2);
                                break;
                            }
                        }
                        // Cleared after completion, a not-ready or error reading, or a protocol
                        // error.
                        printing = false;
                    }
                };
                // The poller is started first and runs alongside the receipt thread.
                Thread t = new Thread(runnable);
                t.start();
                Thread tReceipt = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the same arguments as onUserLeaveHint, the EMV-failure dialog and
                        // confirmExit, so each path produces the same receipt.
                        MainActivity.printer.printReceipt(false, true, false, price, false, false, true);
                    }
                });
                tReceipt.start();
                break;
            default:
                break;
        }
    }

    public void confirmExit()
    {
        // Without a prior print, a non-cancelable dialog offers a receipt: yes prints, clears and
        // finishes, and no clears and finishes. With a prior print, it clears and finishes
        // immediately.
        if (!printed)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("영수증 인쇄").setMessage("영수증 인쇄 후 종료 하시 겠습니까?").setCancelable(false).setPositiveButton(
                    "예", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Runs on the UI thread before clearSensitiveData, while the shared
                            // approval state is still populated.
                            MainActivity.printer.printReceipt(false, true, false, price, false, false, true);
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
