package com.fenvilia.config;

import app.device.ProtocolException;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.provider.Settings;

import java.net.SocketException;
import java.security.InvalidParameterException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutionException;

/**
 * Utility methods for searching printers.
 */
public final class BXLUtility {

    /**
     * Use to search bonded Bluetooth devices only.
     */
    public static final int MODE_BONDED = 0;

    /**
     * Use to search bonded Bluetooth devices. If none is found, start a Bluetooth settings activity to enable bonding.
     */
    public static final int MODE_BONDED_OR_SETTINGS = 1;

    /**
     * Use to start a Bluetooth settings activity to enable bonding.
     */
    public static final int MODE_SETTINGS = 2;

    /**
     * Network search flag: broadcasts a printer registration request.
     */
    public static final byte SPP_PRINTER_FLAG = NetworkSearcher.FLAG_PRINTER_REGISTER;

    /**
     * Network search flag: broadcasts a FIND request.
     */
    public static final byte NETWORK_FIND_FLAG = NetworkSearcher.FLAG_FIND_DEVICE;

    private static final String TAG = "BXLUtility";
    /**
     * Matched with a case-sensitive startsWith against the address text, so the prefix must use
     * the same letter case as the address strings the adapter returns.
     */
    private static final String BLUETOOTH_MAC_PREFIX = "74:F0:7D";

    /**
     * Searches the bonded Bluetooth devices whose address starts with the printer address prefix.
     *
     * @return the matching Bluetooth devices, or <code>null</code> if none is found.
     * @throws IllegalStateException if Bluetooth is not available or not enabled.
     */
    public static Set<BluetoothDevice> getBondedPrinters() {
        // getDefaultAdapter returns null on hardware without Bluetooth; that case and a disabled
        // adapter are both reported as IllegalStateException, not as a null result.
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            throw new IllegalStateException("Bluetooth is not available.");
        }
        if (!adapter.isEnabled()) {
            throw new IllegalStateException("Bluetooth is not enabled.");
        }
        final Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
        final Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>();
        for (final BluetoothDevice device : pairedDevices) {
            if (device.getAddress().startsWith(BLUETOOTH_MAC_PREFIX)) {
                bonded.add(device);
            }
        }
        // Returns null rather than an empty set when nothing matches, so callers must null-check.
        // A non-null result is read-only.
        return (bonded.size() > 0) ? Collections.unmodifiableSet(bonded) : null;
    }

    /**
     * Returns a set of corresponding IP addresses that are found as results.
     *
     * @param timeoutMs available search time(unit:mSec.).
     * @param flags     search target flags.
     *                  Available values : BXLUtility.SPP_PRINTER_FLAG,
     *                  BXLUtility.NETWORK_FIND_FLAG.
     * @return the IP addresses.
     */
    public static Set<CharSequence> searchNetworkPrinters(int timeoutMs, byte flags) throws ProtocolException {
        // Zero or negative timeouts are rejected here, before any socket is bound.
        if (timeoutMs <= 0) {
            throw new ProtocolException(106, "An invalid parameter value was used.");
        }
        try {
            return new NetworkSearcher().searchPrinters(timeoutMs, flags);
        } catch (final SocketException | InterruptedException e) {
            // Socket and interrupt failures reach the caller as ProtocolException with the same
            // code 106 used for an invalid parameter.
            throw new ProtocolException(106, (e instanceof ExecutionException) ? e.getCause().getMessage() : e.getMessage());
        }
    }

    /**
     * Searches bonded Bluetooth printers and starts a settings activity to enable bonding if necessary.
     *
     * @param activity    <code>Activity</code> that performs the search.
     * @param requestCode request code for using <code>Activity.startActivityForResult</code>.
     * @param mode        search mode BXLUtility.MODE_xxx.
     * @return the Bluetooth devices if bonded printers exist. Otherwise, <code>null</code> will be returned.
     */
    public static Set<BluetoothDevice> selectBondedPrinter(Activity activity, int requestCode, int mode) {
        Set<BluetoothDevice> devices;
        Intent intent = null;

        // MODE_BONDED and MODE_BONDED_OR_SETTINGS query the adapter first, so they throw
        // IllegalStateException when Bluetooth is missing or off, and no settings screen is
        // started.
        switch (mode) {
            case MODE_BONDED:
                devices = getBondedPrinters();
                break;
            case MODE_SETTINGS:
                intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                devices = null;
                break;
            case MODE_BONDED_OR_SETTINGS:
                devices = getBondedPrinters();
                if (devices == null) {
                    intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                }
                break;
            default:
                throw new InvalidParameterException("Specified parameter is not supported.");
        }

        // The activity is used only when a settings intent was built. With MODE_BONDED it is never
        // touched.
        if (intent != null) {
            activity.startActivityForResult(intent, requestCode);
        }

        // MODE_SETTINGS always returns null. Its outcome comes back through the activity's result
        // callback under requestCode.
        return devices;
    }
}
