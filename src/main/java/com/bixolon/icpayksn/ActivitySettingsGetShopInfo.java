/*
 * Shows the stored shop information and lets the user delete it. onCreate loads the telephone
 * number, TID name, business name and address from the printer's database, logs them, and copies
 * them into the edit fields. Delete works like the delete screen: it removes the shop, queues a
 * success toast twice, and closes either way. Back and Menu only close. The screen sets the shared
 * printer's state to 12.
 */
package com.bixolon.icpayksn;

import device.event.StatusEvent;
import device.event.StatusListener;

import com.bixolon.icpayksn.printer.ReceiptPrinterManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bixolon.icpayksn.intentdata.ShopInfoStore;
import com.bixolon.icpayksn.logging.Logger;

public class ActivitySettingsGetShopInfo extends Activity implements StatusListener, View.OnClickListener {

	@Override
	public void onStatusUpdate(StatusEvent statusEvent) {
		if (ReceiptPrinterManager.describeStatus(statusEvent.getStatus()).equals("Power off")) {
			MainActivity.printer.setOpened(false);
		}
	}

	private Button menuButton;
	private Button backButton;
	private Button delButton; 

	private EditText editTelNo;
	private EditText editTidName;
	private EditText editBusiName;
	private EditText editAddress;

	String logTag = "ActivitySettingsGetShopInfo";
	Intent intent;

	/**
	 * These start empty, so a field shows "" until loadShopInfo fills it.
	 */
	String telNo = "";
	String tidName = "";
	String businessName = "";
	String address = "";

	// load merchant info, show

	private void loadShopInfo()
	{
		telNo = ShopInfoStore.loadTelNumber(MainActivity.printer.database);
		tidName = ShopInfoStore.loadTidName(MainActivity.printer.database);
		businessName = ShopInfoStore.loadBusinessName(MainActivity.printer.database);
		address = ShopInfoStore.loadTidAddress(MainActivity.printer.database);

		Logger.info(logTag, "van_ShopInfoTelNo( " + telNo +")");
		Logger.info(logTag, "van_ShopInfoTidName( " + tidName + ")");
		Logger.info(logTag, "van_ShopInfoBusinessName( " + businessName + ")");
		Logger.info(logTag, "van_ShopInfoAddress( " + address +")");
	}

	/**
	 * Copies whatever loadShopInfo last stored into the views. Called first, it would show empty
	 * strings.
	 */
	private void showShopInfo()
	{
		editTelNo.setText(telNo);
		editTidName.setText(tidName);
		editBusiName.setText(businessName);
		editAddress.setText(address);	
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){

		// Back and Menu share one case, and both just close the screen.
		case R.id.btnBack:
		case R.id.btnMenu:
			finish();
			break;

		case R.id.btnDel:
			// When removal returns false, no toast is shown, but the screen still closes.
			boolean result = ShopInfoStore.removeShop(MainActivity.printer.database);
			if(result == true)
			{
				for(int i=0 ; i<2 ; i++)
				{
					Toast.makeText(this, "가맹점 정보가 정상적으로 삭제되었습니다.", Toast.LENGTH_SHORT).show();
				} 
			}
			finish();
			break;

		default:
			break;
		}	
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_get_shopdinfo);

		editTelNo = (EditText)findViewById(R.id.editTextTelNo);
		editTidName = (EditText)findViewById(R.id.editTextTidName);
		editBusiName = (EditText)findViewById(R.id.editTextBusiName);
		editAddress = (EditText)findViewById(R.id.editTextAddress);


		menuButton= (Button)findViewById(R.id.btnMenu);
		menuButton.setOnClickListener(this);
		backButton = (Button)findViewById(R.id.btnBack);
		backButton.setOnClickListener(this);
		delButton = (Button)findViewById(R.id.btnDel);	
		delButton.setOnClickListener(this);

		// Loading must come before showing, so the views receive the stored values rather than the
		// empty defaults.
		loadShopInfo();
		showShopInfo();

		MainActivity.printer.setContext(this);
		MainActivity.printer.setState(12);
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
