package com.fenvilia.printer;

/**
 * Commands of the two-dimensional symbologies BarCodeBuilder writes for 202 (MaxiCode) and 203
 * (DataMatrix), in the form of PrinterCommand's PDF417 and QR commands (GS ( k pL pH cn fn m):
 * the symbology byte cn is 50 for MaxiCode and 54 for DataMatrix, and fn 67 sets the
 * DataMatrix module size.
 */
public interface MobileCommand {
    byte[] ALIGN_LEFT = {(byte) 27, (byte) 97, (byte) 0};
    byte[] ALIGN_CENTER = {(byte) 27, (byte) 97, (byte) 1};
    byte[] ALIGN_RIGHT = {(byte) 27, (byte) 97, (byte) 2};
    /**
     * MaxiCode store: this prefix, pL pH (data length plus 3), the suffix MAXICODE_STORE_SUFFIX
     * (cn 50, fn 80, m 48), the data; then MAXICODE_PRINT prints it.
     */
    byte[] MAXICODE_STORE_PREFIX = {(byte) 29, (byte) 40, (byte) 107};
    /**
     * pL pH count cn, fn and m plus the data. For example, 10 data bytes give 13, sent as 13 0.
     */
    byte[] MAXICODE_STORE_SUFFIX = {(byte) 50, (byte) 80, (byte) 48};
    /**
     * pL pH are 3 0 because only cn 50, fn 81 and m 48 follow, with no data.
     */
    byte[] MAXICODE_PRINT = {(byte) 29, (byte) 40, (byte) 107, (byte) 3, (byte) 0, (byte) 50, (byte) 81, (byte) 48};
    /**
     * DataMatrix: DATAMATRIX_MODULE_SIZE takes one argument byte (the module size, as GS_K_49_67
     * does for QR); then the store prefix DATAMATRIX_STORE_PREFIX, pL pH, the suffix
     * DATAMATRIX_STORE_SUFFIX (cn 54, fn 80, m 48), the data; then DATAMATRIX_PRINT prints it.
     */
    byte[] DATAMATRIX_MODULE_SIZE = {(byte) 29, (byte) 40, (byte) 107, (byte) 3, (byte) 0, (byte) 54, (byte) 67};
    byte[] DATAMATRIX_STORE_PREFIX = {(byte) 29, (byte) 40, (byte) 107};
    byte[] DATAMATRIX_STORE_SUFFIX = {(byte) 54, (byte) 80, (byte) 48};
    /**
     * Like MAXICODE_PRINT, but with cn 54.
     */
    byte[] DATAMATRIX_PRINT = {(byte) 29, (byte) 40, (byte) 107, (byte) 3, (byte) 0, (byte) 54, (byte) 81, (byte) 48};
}
