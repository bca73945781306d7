/*
 * Shows the paired Bluetooth devices in a pick list and opens the chosen one through the given
 * printer manager. Each entry is the device name and its address, separated by a line break. A tap
 * shows a progress dialog and schedules a 10-second fallback dismissal. It then passes the text
 * after the last line break to printer.open. A failing open is logged and reported with a toast.
 */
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
        // The array follows the set's iteration order, and the dialog's item index selects from it
        // directly.
        final String[] items = new String[pairedDevices.size()];
        int index = 0;

        for (BluetoothDevice device : pairedDevices) {
            // A device with no name still yields an entry, and lastIndexOf below picks the address
            // even if the name contains line breaks.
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
	                
	                // The address is the part after the line break of the entry.
	                String mac = items[item].substring(items[item].lastIndexOf('\n') + 1); 
	                try{
	                	// open runs on the UI thread inside the click callback. The progress
	                	// dialog is dismissed on both paths, and the delayed dismissal still runs
	                	// later.
	                	printer.open(mac);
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
