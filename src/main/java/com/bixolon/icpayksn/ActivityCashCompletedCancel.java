/*
 * Shows the completion screen for a cash cancellation and handles its receipt printing and exit.
 * onCreate copies the identity and price from the intent and the approval number from the shared
 * MainActivity.approvalResponse into three fields. It then sets the shared printer to state 4 with
 * this activity as context and shows a completion dialog. The print button runs a receipt thread
 * next to a polling thread, and the polling thread drives the print button through the handler's
 * message codes. Exits through the back key, the three navigation buttons or a power-off status
 * clear the shared card, approval and status state before finish.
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

public class ActivityCashCompletedCancel extends Activity implements StatusListener, View.OnClickListener {

    /**
     * Tag passed to Logger for this screen's status and print-error lines.
     */
    private String logTag = "ActivityCashCompletedCancel";

    /**
     * Class-wide guard shared by all instances. While a polling thread is running, it turns print
     * presses into no-ops, and the poller clears it on exit.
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
     * True once print has been pressed; confirmExit then leaves without offering a receipt.
     */
    public boolean printed = false;


    MessageDialog dialog;

    /**
     * Intent price, reused by the field and by both receipt calls; it is null when the extra is
     * absent.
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
                for (int i = 0; i < 2; i++) {
                    Toast.makeText(ActivityCashCompletedCancel.this.getApplicationContext(), "프린터 상태를 확인하세요.", Toast.LENGTH_LONG).show();
                }
                printButton.setEnabled(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_cancel_step2);

        Intent intent = getIntent();
        // Missing extra means false, so the identity is then read from INTENT_IDENTITY; true shows
        // the short masked card number instead.
        boolean identityFromCard = intent.getBooleanExtra("INTENT_IDENTITY_TYPE", false);
        price = intent.getStringExtra("INTENT_PRICE");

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

        // Must follow the view lookups above, since it fills those fields.
        showReceiptFields(price, identity);

        // State 4 and this context are set on the shared printer before any receipt from this
        // screen.
        MainActivity.printer.setContext(ActivityCashCompletedCancel.this);
        MainActivity.printer.setState(4);

        // The OK listener only closes this notice.
        dialog = new MessageDialog(ActivityCashCompletedCancel.this, R.drawable.complete_cash_cancel, true);
        dialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Pulls the approval number from the shared approvalResponse, which clearSensitiveData resets,
     * so this must run first.
     */
    private void showReceiptFields(String price, String identity) {

        identityField.setText(identity);
        priceField.setText(price);
        approvalNumField.setText(MainActivity.approvalResponse.getApprovalNo());
    }

    /**
     * An empty identity field is left as is; otherwise the field shows a fixed mask. The shared
     * reader, response and status store are then reset before every finish on this screen.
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

                // Exact string match on the status text; on "Power off" the printer is marked
                // closed, and the card data is cleared and the screen finished on the UI thread.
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
        // Returning true consumes the back key, so leaving always goes through confirmExit's
        // prompt or clearing.
        if( keyCode == KeyEvent.KEYCODE_BACK)
        {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // The three navigation buttons share one exit path, and print starts the job threads.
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
                    // Recorded before the job begins, so confirmExit will not prompt afterwards.
                    printed = true;
                    printing = true;

                    final Runnable runnable  = new Runnable() {
                        @Override
                        public void run() {
                            // Handled in order on the main thread: 1 and then 0 leave the button
                            // disabled until the loop posts its result.
                            handler.sendEmptyMessage(1);

                            // 프린터 버퍼 체크 후 버튼 활성화
                            Message msg = Message.obtain();
                            msg.what = 0;
                            handler.sendMessage(msg);

                            boolean isPrinting = true;

                            // Tight poll without delay; exits on completion (code 1) or on
                            // offline, error or a protocol error (code 2).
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
                                    Logger.error(logTag, "CashCompleteCancel Receipt : " + e.toString());
                                    handler.sendEmptyMessage(2);
                                    break;
                                }
                            }
                            // Reset after any of the three loop exits, allowing the next print
                            // press.
                            printing = false;
                        }
                    };

                    // Polling begins before the receipt thread starts, and the two run
                    // concurrently.
                    Thread t = new Thread(runnable);
                    t.start();

                    Thread tReceipt = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Differs from the cash approval screen's call in its fifth argument,
                            // which is true here; it matches the call in confirmExit.
                            MainActivity.printer.printReceipt(false, false, true, price, true, false, false);
                        }
                    });
                    tReceipt.start();

                break;
            default:
                break;
        }
    }

    /**
     * If print was never pressed, a dialog that cannot be dismissed by back or outside touch asks
     * about a receipt: yes prints, clears and finishes, and no only clears and finishes. Otherwise
     * it clears and finishes at once.
     */
    public void confirmExit()
    {
        if (!printed)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("영수증 인쇄").setMessage("영수증 인쇄 후 종료 하시 겠습니까?").setCancelable(false).setPositiveButton(
                    "예", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Runs on the UI thread and before clearSensitiveData, so the shared
                            // approval state is still set during the call.
                            MainActivity.printer.printReceipt(false, false, true, price, true, false, false);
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
