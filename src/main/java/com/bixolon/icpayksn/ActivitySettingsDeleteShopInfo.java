/*
 * Confirmation screen for deleting the stored shop information. OK removes the shop from the
 * printer's database through ShopInfoStore, queues a success toast twice if removal returns true,
 * and closes the screen either way. Menu and Cancel only close. The screen sets the shared
 * printer's state to 10.
 */
package com.bixolon.icpayksn;

import device.event.StatusEvent;
import device.event.StatusListener;

import com.bixolon.icpayksn.printer.ReceiptPrinterManager;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.bixolon.icpayksn.intentdata.ShopInfoStore;

public class ActivitySettingsDeleteShopInfo extends Activity implements StatusListener, View.OnClickListener {

	@Override
	public void onStatusUpdate(StatusEvent statusEvent) {
		// A "Power off" status only marks the shared printer closed. The screen stays open.
		if (ReceiptPrinterManager.describeStatus(statusEvent.getStatus()).equals("Power off")) {
			MainActivity.printer.setOpened(false);
		}
	}

	private Button menuButton; 
	private Button okButton; 
	private Button cancelButton; 

	String logTag = "ActivitySettingsDeleteShopInfo";


	@Override
	public void onClick(View view) {
		switch(view.getId())
		{
		case R.id.btnMenu:
			finish();
			break;
		case R.id.btnOK:
			// When removal returns false, no message is shown and the screen still closes.
			boolean result = ShopInfoStore.removeShop(MainActivity.printer.database);
			if(result == true)
			{
				for(int i=0 ; i<2 ; i++)
				{
					Toast.makeText(this, "가맹점 정보가 정상적으로 삭제 되었습니다.", Toast.LENGTH_SHORT).show();			
				}
			}
			finish();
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
		setContentView(R.layout.activity_settings_del_shopdinfo);

		menuButton = (Button)findViewById(R.id.btnMenu);
		menuButton.setOnClickListener(this);

		okButton = (Button)findViewById(R.id.btnOK);
		okButton.setOnClickListener(this);

		cancelButton = (Button)findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(this);

		// Points the shared printer at this screen so that printer events are tied to it.
		MainActivity.printer.setContext(this);
		MainActivity.printer.setState(10);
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
