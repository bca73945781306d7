/*
 * Shows the result of a completed credit-card cancellation and lets the user print a receipt
 * before leaving. onCreate reads the price from the intent and fills the fields from a masked card
 * number and the shared MainActivity.approvalResponse. It then sets the shared printer's state to
 * 8 and shows a completion dialog. Pressing print starts two threads: one prints the receipt, and
 * the other polls the printer and posts messages to handler, which disables or re-enables the
 * print button. The buttons, the back key and a printer power-off all call clearCardData before
 * finish, which wipes the shared card, approval and status data.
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

public class ActivityCreditCompletedCancel extends Activity implements StatusListener, View.OnClickListener{

	MessageDialog dialog;	

	private Button cancelButton;
	private Button okButton;
	private Button menuButton;
	private Button printButton;

	private EditText editCardNum;
	private EditText editCardType;
	private EditText editPrice;
	private EditText editApprovalNum;

	private String maskedCardNumber;

	/**
	 * Static, so it is shared by every instance of this screen. While it is true, print presses
	 * are ignored, and only the watcher thread sets it back to false when it stops.
	 */
	public static boolean printing = false;

	private String logTag = "ActivityCreditCompletedCancel";

	/**
	 * Once print has been pressed, confirmExit skips the question about printing and closes
	 * straight away.
	 */
	public boolean  printPressed = false;
	String price = null;

	/**
	 * Falls back to a fully starred number when the masked number is null or empty, so the card
	 * field is never blank. Card type and approval number are read from the shared approval
	 * response.
	 */
	private void fillFields(String price){

		maskedCardNumber = Utils.maskCardNoShort();

		if(maskedCardNumber ==null || maskedCardNumber.length() == 0) {
			maskedCardNumber = "****-****-****-****";
		}

		editCardNum.setText(maskedCardNumber);
		editCardType.setText(MainActivity.approvalResponse.getCardType());
		editPrice.setText(price);
		editApprovalNum.setText(MainActivity.approvalResponse.getApprovalNo());
	}

	/**
	 * Clears the card reader, approval and status data held in MainActivity statics. The card
	 * field is overwritten with stars only if it holds text. Garbage collection is then requested
	 * twice.
	 */
	public void clearCardData()	{

		maskedCardNumber = "****-****-****-****";

		if(editCardNum.length() > 0) {
			editCardNum.setText(maskedCardNumber);
		}

		MainActivity.cardReader.clearState();
		MainActivity.approvalResponse.clearState();
		MainActivity.statusStore.clearAll();
		MainActivity.statusStore.clearPrintFields();
		
		System.gc();
		Runtime.getRuntime().gc();
	}

	@Override
	public void onStatusUpdate(StatusEvent statusEvent) {
		// The status text is checked on a worker thread. On "Power off" the printer is marked
		// closed, and the data clearing and finish go back to the UI thread, since views may only
		// be touched there.
		new Thread(new Runnable(){
			@Override
			public void run() {
				if(MainActivity.printer.describeStatus(statusEvent.getStatus()).equals("Power off")){
					MainActivity.printer.setOpened(false);
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							clearCardData();
							finish();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * If no receipt was printed, asks whether to print before leaving. "Yes" prints with the same
	 * arguments as the print button. Both answers then clear card data and finish, and the dialog
	 * cannot be cancelled, so one answer must be picked.
	 */
	public void confirmExit(){
		
		if(printPressed == false){
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("영수증 인쇄").setMessage("영수증 인쇄 후 종료 하시 겠습니까?").setCancelable(false).setPositiveButton("예", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id){

					MainActivity.printer.printReceipt(false, true, false, price, true, false, false);

					clearCardData();
					finish();
				}
			}).setNegativeButton("아니요", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id){

					clearCardData();
					finish();
				}
			});
				AlertDialog alert = builder.create();
				alert.show();	
		} else {
			
			clearCardData();     
			finish();			
		}		
	}

	/**
	 * Handles messages from the print watcher. 0 disables the print button, 1 enables it, and 2
	 * queues a printer-status warning twice and enables it. Any other value is ignored.
	 */
	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if(msg.what == 0)
			{
				printButton.setEnabled(false);
			}
			else if(msg.what == 1)
			{
				printButton.setEnabled(true);
			}
			else if(msg.what == 2)
			{
				for(int i=0 ; i<2 ; i++)
				{
					Toast.makeText(getApplicationContext(), "프린터 상태를 확인하세요.",Toast.LENGTH_LONG).show(); 
				}
				printButton.setEnabled(true);
			}
		}
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onClick(View view){
		switch(view.getId())
		{
		case R.id.btnCancel:
			confirmExit();
			break;

		case R.id.btnOK:
			confirmExit();
			break;

		case R.id.btnMenu:
			confirmExit();
			break;

		case R.id.btnPrint:

			// A second press while the watcher thread is still running does nothing, because
			// printing is reset only at the end of that thread.
			if(printing)
			{
				return;
			}	
			printPressed = true;
			printing = true;
			
			// Watches the printer until output completes or it reports a problem
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Sends 1 and then 0. They are handled in order, so the button ends up
					// disabled while the print runs.
					handler.sendEmptyMessage(1);

					Message msg = Message.obtain();
					msg.what =0;
					handler.sendMessage(msg);
					// Busy-polls with no delay or timeout; it ends when the printer reports an
					// error or output complete, or a ProtocolException is thrown.
					while(true)
					{
						try{	

							if(MainActivity.printer.getPrinter().isNotReady() || MainActivity.printer.getPrinter().hasError()){
								Message msg2 = Message.obtain();
								msg2.what =2;
								handler.sendMessage(msg2);
								break;
							}
							if(MainActivity.printer.getOutputComplete()){
								Message msg2 = Message.obtain();
								msg2.what =1;
								handler.sendMessage(msg2);
								break;
							}
						}
						catch(ProtocolException e){
							Logger.error(logTag, "CreditCompleteCancel Receipt : " + e.toString());
							handler.sendEmptyMessage(2);
							break;
						}
					}
					printing = false;
				}				
			}).start();

			// The print runs on its own thread, in parallel with the watcher, so the watcher can
			// read the printer's status while output is in progress.
			new Thread(new Runnable() {
				
				@Override
				public void run(){

					MainActivity.printer.printReceipt(false, true, false, price, true, false, false);

				}
			}).start();
			break;
		default:
			break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit_cancel_step2);

		// Null if the intent carries no price extra. The value is shown as it is and passed to
		// printReceipt.
		price = getIntent().getStringExtra("INTENT_PRICE");
		cancelButton = (Button)findViewById(R.id.btnCancel);
		okButton = (Button)findViewById(R.id.btnOK);
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);

		menuButton = (Button)findViewById(R.id.btnMenu);
		menuButton.setOnClickListener(this);

		printButton = (Button)findViewById(R.id.btnPrint);
		printButton.setOnClickListener(this);

		editCardNum = (EditText)findViewById(R.id.editTextCompleteCardNum);
		editCardType = (EditText)findViewById(R.id.editTextCompleteCardType);
		editPrice = (EditText)findViewById(R.id.editTextCompletePrice);
		editApprovalNum = (EditText)findViewById(R.id.editTextCompleteApprovalNum);

		fillFields(price);

		// Points the shared printer at this screen. Each screen here sets its own state number: 8
		// to 12.
		MainActivity.printer.setContext(this);
		MainActivity.printer.setState(8);

		dialog = new MessageDialog(this, R.drawable.complete_credit_acancel, true);
		dialog.setOkClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)	{

		// Back is consumed and routed through confirmExit, so it cannot skip the print question or
		// the data clearing.
		if(keyCode == KeyEvent.KEYCODE_BACK )
		{
			confirmExit();
			return true;
		}		
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
