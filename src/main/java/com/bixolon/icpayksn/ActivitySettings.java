/*
 * Settings menu that opens sub-screens for shop information, shop download and the integrity
 * check, and uploads transaction logs. Sub-screens start with startActivityForResult, and
 * onActivityResult only logs what comes back. The report upload runs on a worker thread and
 * reports through handler. Message 0 shows the progress bar, and message 1 carries a Boolean
 * result, hides the bar and shows a result dialog. The screen sets the shared printer's state to 9
 * and marks the printer closed when a status update reads "Power off".
 */
package com.bixolon.icpayksn;

import device.event.StatusEvent;
import device.event.StatusListener;

import com.bixolon.icpayksn.printer.ReceiptPrinterManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bixolon.icpayksn.intentdata.TransactionLogManager;
import com.bixolon.icpayksn.logging.Logger;

public class ActivitySettings extends Activity implements StatusListener, View.OnClickListener {

	/**
	 * Only the printer's open flag changes here, and no view is touched, so the thread that
	 * delivers the event does not matter.
	 */
	@Override
	public void onStatusUpdate(StatusEvent statusEvent) {
		if (ReceiptPrinterManager.describeStatus(statusEvent.getStatus()).equals("Power off")) {
			MainActivity.printer.setOpened(false);
		}
	}

	private Button menuButton;
	private Button shopInfoButton;
	private Button deleteButton;
	private Button downloadButton;
	private Button integrityButton;
	private Button reportButton;
	private ProgressBar progressBar; 

	String  logTag = "ActivitySettings";

	private Intent nextIntent;
	
	/**
	 * The Handler is made while the activity is constructed on the main thread, so handleMessage
	 * runs on the UI thread and may change the progress bar and show dialogs.
	 */
	public final Handler handler = new Handler(new Handler.Callback()
	{
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:
				progressBar.setVisibility(View.VISIBLE);
				break;
			case 1:
				// msg.obj must be a Boolean. The upload thread always sends one along with what 1.
				boolean uploadSuccess = (Boolean) msg.obj;
				progressBar.setVisibility(View.GONE);

				String message="";


				// On success the message includes TransactionLogManager.uploadedLogPath, as set by
				// the upload call.
				if(uploadSuccess) message = "보고서 제출 성공\n" + TransactionLogManager.uploadedLogPath;
				else message ="보고서 제출 실패\n확인 후 다시 시도하세요.";

				// A screen closed during the upload has no window left for the dialog.
				if (isFinishing()) break;

				final MessageDialog dialog = new MessageDialog(ActivitySettings.this, message);
				dialog.setOkClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						dialog.dismiss();		
					}
				});
				dialog.show();
				break;
			}
			// Returning false lets the Handler's own handleMessage run as well, and it does
			// nothing here.
			return false;
		}
	});

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.debug(logTag,"onActivityResult( requestCode : " + requestCode+ ", resultCode : " + resultCode +")");
	}

	@Override
	public void onClick(View view){
		switch(view.getId())
		{
		case R.id.btnMenu:
			finish();
			break;
		case R.id.btnGetShopInfo:
			nextIntent = new Intent(this, ActivitySettingsGetShopInfo.class);
			nextIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			// The request codes appear only in the onActivityResult log line.
			startActivityForResult(nextIntent, 112);		
			break;
		case R.id.btnDeleteShopInfo:
			nextIntent = new Intent(this, ActivitySettingsDeleteShopInfo.class);
			nextIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivityForResult(nextIntent, 111);
			break;
		case R.id.btnDownloadShop:
			nextIntent = new Intent(this, ActivitySettingsDownloadShop.class);
			nextIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivityForResult(nextIntent, 110);
			break;
		case R.id.btnIntegrityCheck:
			// The integrity check opens only while the printer is marked open. Otherwise a
			// connect-printer toast is queued twice.
			if(MainActivity.printer.getOpened())
			{
				nextIntent = new Intent(this, ActivitySettingsIntegrityCheck.class);
				nextIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				startActivityForResult(nextIntent, 111);
			}
			else
			{
				for(int i=0 ; i<2 ; i++)
				{
					Toast.makeText(this, "프린터를 연결해주세요.", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.btnSendReport:
			// The upload runs off the UI thread, because the platform refuses network calls there.
			// The progress bar is shown before the upload and hidden after it, both through the
			// handler.
			new Thread(new Runnable(){
				@Override
				public void run() {
					handler.obtainMessage(0).sendToTarget();
					
					boolean uploadSuccess = TransactionLogManager.uploadLogsToFtp();


					handler.obtainMessage(1, Boolean.valueOf(uploadSuccess)).sendToTarget();
				}
			}).start();

			break;
		default:
			break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		menuButton = (Button)findViewById(R.id.btnMenu);
		menuButton.setOnClickListener(this);

		shopInfoButton = (Button)findViewById(R.id.btnGetShopInfo);
		shopInfoButton.setOnClickListener(this);

		deleteButton = (Button)findViewById(R.id.btnDeleteShopInfo);
		deleteButton.setOnClickListener(this);

		downloadButton= (Button)findViewById(R.id.btnDownloadShop);
		downloadButton.setOnClickListener(this);

		integrityButton = (Button)findViewById(R.id.btnIntegrityCheck);
		integrityButton.setOnClickListener(this);

		reportButton = (Button)findViewById(R.id.btnSendReport);
		reportButton.setOnClickListener(this);

		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		// The bar starts hidden and becomes visible only while an upload is running.
		progressBar.setVisibility(View.GONE);

		MainActivity.printer.setContext(this);
		MainActivity.printer.setState(9);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
