/*
 * Runs an integrity check through the card reader and shows the result with the hardware and
 * software identifiers. onCreate gives the shared printer manager this screen's handler and
 * context, sets state 13, calls handleIntegrityResult, and reads the hardware id only when
 * requestDeviceInfo returns 0. The check button runs requestIntegrityData on a worker thread and
 * posts the result as message 1002. The handler shows a dated result dialog and passes the result
 * to the printer's polling thread. A second button opens the history list, and a "Power off"
 * status closes the screen.
 */
package com.bixolon.icpayksn;

import device.event.StatusEvent;
import device.event.StatusListener;

import com.bixolon.icpayksn.printer.ReceiptPrinterManager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivitySettingsIntegrityCheck extends Activity implements StatusListener, View.OnClickListener {
	
	String tag = "ActivitySettingIntegrityCheck";
	private Button getIntegrityButton;
	private Button getIntegrityValueButton;
	private Button menuButton;
	private TextView hwVersionView = null;
	private TextView swVersionView = null;
	private Intent intent = null;
	
	@Override
    public void onStatusUpdate(final StatusEvent e) {
        new Thread(new Runnable() {
            public void run() {
                // The status is matched by its describeStatus text on a new thread, so finish() is
                // called from that thread rather than from the UI thread.
                if (ReceiptPrinterManager.describeStatus(e.getStatus()).equals("Power off")) {
                    MainActivity.printer.setOpened(false);
                    finish();
                }
            }
        }).start();
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getintegrity:
			// requestIntegrityData runs off the UI thread; its int result reaches the UI only through
			// handler message 1002.
			new Thread(new Runnable() {
				public void run() {
					int result = MainActivity.cardReader.requestIntegrityData();
					handler.obtainMessage(1002, Integer.valueOf(result)).sendToTarget();
				}
			}).start();
			
			break;
		case R.id.getintegrityvalue:
			intent = new Intent(this, ActivitySettingsIntegrityList.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivityForResult(intent, 100);
			break;
		case R.id.btnMenu:
			finish();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_integrity_check);
		
		getIntegrityButton = (Button) findViewById(R.id.getintegrity);
		getIntegrityButton.setOnClickListener(this);
		getIntegrityValueButton = (Button) findViewById(R.id.getintegrityvalue);
		getIntegrityValueButton.setOnClickListener(this);
		menuButton = (Button) findViewById(R.id.btnMenu);
		menuButton.setOnClickListener(this);

		swVersionView = (TextView) findViewById(R.id.swVerInfo);
		hwVersionView = (TextView) findViewById(R.id.hwVerInfo);
		swVersionView.setText("S/W 식별번호 : " + getString(R.string.version_info));

		// The handler and context are handed over and state 13 is set before handleIntegrityResult
		// is called.
		MainActivity.printer.setResponseHandler(handler);
		MainActivity.printer.setContext(this);
		MainActivity.printer.setState(13);
		MainActivity.printer.handleIntegrityResult();
		
		// The hardware id is fetched only when requestDeviceInfo returns 0; a null id leaves the
		// label as laid out, and any other return shows the communication-error toast instead.
		if(MainActivity.printer.requestDeviceInfo() == 0) {
			byte[] hwVersion = MainActivity.cardReader.getHardwareId();
			if(hwVersion != null) {
				hwVersionView.setText("H/W 식별번호 : " + new String(hwVersion));
			}
		} else {
			Toast.makeText(this, "통신 에러 - H/W 식별번호를 읽어올 수 없습니다.", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	/**
	 * As a field initialiser, the handler already exists when onCreate passes it to the printer
	 * manager. With no Looper argument it binds to the thread that builds the activity, so
	 * handleMessage can touch views and show dialogs.
	 */
	public final Handler handler = new Handler(new Handler.Callback() {
		@SuppressLint("SimpleDateFormat")
		public boolean handleMessage(Message msg) {
			if (msg.what == 1002) {
				int result = (Integer) msg.obj;
				long systemTime = System.currentTimeMillis();
				Date nowdate = new Date(systemTime);
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String dateString = format.format(nowdate);
				
				// 12336 is the only value reported as normal ("정상"). Any other value, for example
				// 0, is shown as "비정상" and sets the waiting flag. With that flag set, the dialog's
				// OK button also finishes the activity.
				if(result != 12336)
					MainActivity.printer.setWaiting(true);
				String message = String.format("검증결과 : %s\r\n(확인일자:%s)", result == 12336 ? "정상" : "비정상", dateString);
				final MessageDialog dialog = new MessageDialog(ActivitySettingsIntegrityCheck.this, message);
				dialog.setOkClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						if(MainActivity.printer.getWaiting()) {
							finish();
						}
					}
				});
				
				dialog.show();
				// The result is recorded for both outcomes, after the dialog is already showing.
				MainActivity.printer.pollingThread.addResult(result);
			}
			return false;
		}
	});
}
