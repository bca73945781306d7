/*
 * Lists the stored integrity-check history. A header row labelled "검사 일시" / "결과" is added to the
 * list view. The items returned by printer.selectHistory are then bound through
 * IntegrityListAdapter, using the same two-column row layout. Every status event is logged, and a
 * "Power off" status marks the printer closed and finishes the activity.
 */
package com.bixolon.icpayksn;

import device.event.StatusEvent;
import device.event.StatusListener;

import com.bixolon.icpayksn.logging.Logger;
import com.bixolon.icpayksn.printer.ReceiptPrinterManager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ActivitySettingsIntegrityList extends Activity implements StatusListener {
	
	private String tag = "ActivitySettingsIntegrityList";
	private ListView integrityListView;
	private IntegrityListAdapter adapter;
	
	@Override
	public void onStatusUpdate(final StatusEvent e) {
		new Thread(new Runnable() {
            public void run() {
                Logger.info(tag, "StatusUpdateEvent" +   ReceiptPrinterManager.describeStatus(e.getStatus()) + "\n");
                if (ReceiptPrinterManager.describeStatus(e.getStatus())
                        .equals("Power off")) {
                    MainActivity.printer.setOpened(false);
                    finish();
                }
            }
        }).start();
	}
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_integrity_list);
		
		
		integrityListView = (ListView)findViewById(R.id.integritylistview);
		// The header is inflated with no parent, which is why InflateParams is suppressed. It is
		// added before setAdapter, which older ListView versions require.
		View header = getLayoutInflater().inflate(R.layout.listview_text2, null, false);
		integrityListView.addHeaderView(header);
		
		TextView titleView = (TextView) header.findViewById(R.id.textView_title);
		TextView detailView = (TextView) header.findViewById(R.id.textView_detail);
		titleView.setText("검사 일시");
		detailView.setText("결과");
		titleView.setGravity(Gravity.CENTER);
		detailView.setGravity(Gravity.CENTER);
		
		// With a header present, the ListView wraps the adapter, so history rows start at list
		// position 1 while the adapter still counts from 0.
		ArrayList<IntegrityItem> history = MainActivity.printer.selectHistory();
		adapter = new IntegrityListAdapter(this, R.layout.listview_text2, history);
		integrityListView.setAdapter(adapter);
	}
}
