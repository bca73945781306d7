package com.fenvilia.printer;

/**
 * Commands of the two-dimensional symbologies BarCodeBuilder writes for 202 (MaxiCode) and 203
 * (DataMatrix), in the form of PrinterCommand's PDF417 and QR commands (GS ( k pL pH cn fn m):
 * the symbology byte cn is 50 for MaxiCode and 54 for DataMatrix, and fn 67 sets the
 * DataMatrix module size.
 */
public interface MobileCommand {
    byte[] bq = {(byte) 27, (byte) 97, (byte) 0};
    byte[] br = {(byte) 27, (byte) 97, (byte) 1};
    byte[] bs = {(byte) 27, (byte) 97, (byte) 2};
    /**
     * MaxiCode store: this prefix, pL pH (data length plus 3), the suffix f (cn 50, fn 80, m 48),
     * the data; then g prints it.
     */
    byte[] e = {(byte) 29, (byte) 40, (byte) 107};
    byte[] f = {(byte) 50, (byte) 80, (byte) 48};
    byte[] g = {(byte) 29, (byte) 40, (byte) 107, (byte) 3, (byte) 0, (byte) 50, (byte) 81, (byte) 48};
    /**
     * DataMatrix: h takes one argument byte (the module size, as GS_K_49_67 does for QR); then the
     * store prefix i, pL pH, the suffix j (cn 54, fn 80, m 48), the data; then k prints it.
     */
    byte[] h = {(byte) 29, (byte) 40, (byte) 107, (byte) 3, (byte) 0, (byte) 54, (byte) 67};
    byte[] i = {(byte) 29, (byte) 40, (byte) 107};
    byte[] j = {(byte) 54, (byte) 80, (byte) 48};
    byte[] k = {(byte) 29, (byte) 40, (byte) 107, (byte) 3, (byte) 0, (byte) 54, (byte) 81, (byte) 48};
}
