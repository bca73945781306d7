/*
 * Form for downloading shop information by business number and TID number, with a checkbox for
 * whether a signature is required. OK reads the fields and runs MainActivity.shopDownloader on a
 * worker thread. The result goes to handler: 0 for success, or 1 for failure after the code has
 * been stored in the card reader. Success also closes the screen. The screen sets the shared
 * printer's state to 11.
 */
package com.bixolon.icpayksn;

import device.event.StatusEvent;
import device.event.StatusListener;

import com.bixolon.icpayksn.printer.ReceiptPrinterManager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

public class ActivitySettingsDownloadShop extends Activity implements StatusListener, View.OnClickListener {

	@Override
	public void onStatusUpdate(StatusEvent statusEvent) {
		if (ReceiptPrinterManager.describeStatus(statusEvent.getStatus()).equals("Power off")) {
			MainActivity.printer.setOpened(false);
		}
	}

	private Button menuButton= null;
	private Button okButton; 
	private Button cancelButton; 
	private EditText businessNoField = null;
	private EditText tidNoField = null;
	private CheckBox signCheckBox = null;
	/**
	 * Starts as true, matching the checkbox, which onCreate checks. OK overwrites it with the
	 * box's current state before each download.
	 */
	private boolean signRequired =true;

	String logTag = "ActivitySettingsDownloadShop";
	/**
	 * Created on the UI thread, so toasts posted from the download thread show there. 0 shows
	 * success, 1 shows failure, and other values are ignored.
	 */
	@SuppressLint("HandlerLeak")
	public final Handler handler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			if(msg.what ==0)
			{
				Toast.makeText(ActivitySettingsDownloadShop.this, "가맹점 다운로드가 완료되었습니다. ",Toast.LENGTH_SHORT).show();
			}
			else if(msg.what == 1)
			{
				// The failure text is the card reader's text for the code this download set.
				Toast.makeText(ActivitySettingsDownloadShop.this,"가맹점 다운로드 실패 (" + MainActivity.cardReader.getErrorMessage()+ ")",Toast.LENGTH_SHORT).show();
			}	
			else
			{
				return;
			}
		}
	};

	@Override
	public void onClick(View view) {
		switch(view.getId())
		{
		case R.id.btnMenu:
			finish();
			break;

		case R.id.btnOK:
			signRequired = signCheckBox.isChecked();
			
			// The download runs on a worker thread, as the platform refuses network calls on the
			// UI thread; 0 means success, any other value is an error code.
			final String businessNo = businessNoField.getText().toString();
			// Both texts are read here on the UI thread, and the worker gets only these final
			// strings.
			final String tidNo = tidNoField.getText().toString();
			new Thread(new Runnable() {
				public void run() {
					int result = MainActivity.shopDownloader.downloadShopInfo(businessNo, tidNo, signRequired);

					if(result == 0)
					{
						// Each message is posted twice, so each toast shows twice in a row.
						for(int i =0 ; i<2 ; i++)
						{
							handler.obtainMessage(0).sendToTarget();
						}
						// The screen closes only on success. After a failure the form keeps its
						// input for another try.
						finish();
					}
					else
					{
						// Stores the code before posting 1, so the handler's getErrorMessage call
						// describes this download's failure.
						MainActivity.cardReader.setErrorCode(result);
						for(int i =0 ; i<2 ; i++)
						{
							handler.obtainMessage(1).sendToTarget();
						}
					}
				}
			}).start();
			break;
		case R.id.btnCancel:
			finish();
			break;
		default:
			break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_download_shop);

		businessNoField = (EditText)findViewById(R.id.editTextBusiNo);
		tidNoField = (EditText)findViewById(R.id.editTextTidNo);

		menuButton = (Button)findViewById(R.id.btnMenu);
		menuButton.setOnClickListener(this);

		okButton = (Button)findViewById(R.id.btnOK);
		okButton.setOnClickListener(this);

		cancelButton = (Button)findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(this);

		signCheckBox = (CheckBox)findViewById(R.id.checkboxSign);
		signCheckBox.setChecked(true);

		MainActivity.printer.setContext(this);
		MainActivity.printer.setState(11);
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
