package com.bixolon.icpayksn;

import com.bixolon.icpayksn.logging.Logger;
import com.bixolon.icpayksn.printer.ReceiptPrinterManager;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import java.util.Set;

public class BluetoothDialogManager {
	
	static void showPairedPrinters(final Context context, final ReceiptPrinterManager printer, Set<BluetoothDevice> pairedDevices) {
        // Each entry is "name\naddress"; the click handler later reads the address back out of
        // this text.
        final String[] items = new String[pairedDevices.size()];
        int index = 0;

        for (BluetoothDevice device : pairedDevices) {
            items[index++] = device.getName() + "\n" + device.getAddress(); 
        }

        new AlertDialog.Builder(context)
	        .setTitle("Paired Bluetooth printers")
	        .setItems(items, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int item) {
	                MainActivity.showProgressDialog(context, "Connecting...");
	                
	                // close the progress dialog after 10 seconds at the latest
	                MainActivity.handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							MainActivity.dismissProgressDialog();
						}
					}, 10000);
	                
	                int internal = 0;
	                // Searches for the first listed address prefix. Setting i to 100 ends the
	                // loop, which assumes entries shorter than 100 characters. If no prefix is
	                // found, internal stays 0 and substring(-5, ...) throws.
	                for(int i=5; i<items[item].length(); i++) {
	                	if(items[item].substring(i-5,i).equals("00:06") || items[item].substring(i-5,i).equals("00:19") || items[item].substring(i-5,i).equals("74:F0")) {
	                		internal = i;
	                		i=100;
	                	}
	                }
	                
	                // Takes the text from the found prefix to the end of the entry, i.e. the
	                // address part, e.g. "Printer\n00:19:01:AA:BB:CC" gives "00:19:01:AA:BB:CC".
	                String mac = items[item].substring(internal-5,items[item].length()); 
	                try{
	                	printer.openPrinter(mac);
	                	MainActivity.dismissProgressDialog();
	                } catch(Exception e) {
	                	Logger.error("DialogManager", "showBluetoothDialog : "+e.toString()) ;
            			MainActivity.dismissProgressDialog();
            			Toast.makeText(context, context.getResources().getString(R.string.msg_check_printer_status), Toast.LENGTH_LONG).show();
	                }
	                	
	            } 
	        })
	        .show();
	}
}
