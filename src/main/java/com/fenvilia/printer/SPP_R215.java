package com.fenvilia.printer;

import com.fenvilia.services.smartcardrwkicc.SmartCardRWKiccProperties;
import com.fenvilia.services.smartcardrwksnet.SmartCardRWKsNetProperties;
import com.fenvilia.services.smartcardrwnice.SmartCardRWNiceProperties;

/**
 * The mobile receipt printer with the built-in IC card reader. Every smart card command goes to
 * the reader in the reader frame that SmartCardRWKsNetService18.transceive sends:
 * 1F 54 00, LE16 length (n + 6), STX, BE16 length (n + 2), CID, n data bytes, ETX, LRC (XOR of
 * the BE16 length, CID, data and ETX). The reader answers these commands with
 * 02 80 len status data FF, len counting the status byte and the data.
 */
public class SPP_R215 extends Printer {

    // The CIDs 0x80 to 0x84 are chosen here (the transceive commands use 0xA0 to 0xC5); 0x80 is
    // the byte the reader's answers carry after STX.
    private static final byte CID_DATA = (byte) 0x80;
    private static final byte CID_STATUS = (byte) 0x81;
    private static final byte CID_RELEASE = (byte) 0x82;
    private static final byte CID_MODE = (byte) 0x83;
    private static final byte CID_SESSION = (byte) 0x84;

    private SmartCardRWKiccProperties kiccProperties;
    private SmartCardRWKsNetProperties ksNetProperties;
    private SmartCardRWNiceProperties niceProperties;

    /**
     * Worked example for one data byte (n = 1): 12 bytes in all; LE16 length 7 as 07 00; BE16
     * length 3 as 00 03.
     */
    private static byte[] frame(byte cid, byte[] data) {
        int n = data.length;
        byte[] f = new byte[n + 11];
        f[0] = 0x1F;
        f[1] = 0x54;
        f[2] = 0x00;
        // The LE16 length counts everything after itself: STX, two length bytes, CID, n data
        // bytes, ETX and LRC, which is n + 6.
        f[3] = (byte) ((n + 6) & 0xFF);
        f[4] = (byte) (((n + 6) >> 8) & 0xFF);
        f[5] = 0x02;
        f[6] = (byte) (((n + 2) >> 8) & 0xFF);
        // The BE16 length counts the CID, the data and ETX, which is n + 2.
        f[7] = (byte) ((n + 2) & 0xFF);
        f[8] = cid;
        System.arraycopy(data, 0, f, 9, n);
        f[9 + n] = 0x03;
        byte lrc = 0;
        // The LRC runs from index 6 through 9 + n. It covers the BE16 length, CID, data and ETX,
        // but not STX.
        for (int i = 6; i < 10 + n; i++) {
            lrc ^= f[i];
        }
        f[10 + n] = lrc;
        return f;
    }

    @Override
    public byte[] wrapSmartCardData(byte[] data) {
        return frame(CID_DATA, data);
    }

    @Override
    public byte[] getSmartCardStatusCommand() {
        return frame(CID_STATUS, new byte[0]);
    }

    @Override
    public byte[] getSmartCardReleaseCommand() {
        return frame(CID_RELEASE, new byte[0]);
    }

    /** The mode goes as one byte (chosen here). */
    @Override
    public byte[] getSmartCardModeCommand(int mode) {
        // Only the low 8 bits go out, so a mode of 256 is sent as 0.
        return frame(CID_MODE, new byte[] {(byte) mode});
    }

    /**
     * Bit 31, 30 or 29 selects session '0', '1' or '2', the byte the reader's answer must carry.
     */
    @Override
    public byte[] getSmartCardSessionCommand(int flags) {
        // Exactly one of the top three bits must be set; lower bits are ignored.
        int bits = flags & 0xE0000000;
        if (bits != 0x80000000 && bits != 0x40000000 && bits != 0x20000000) {
            return null;
        }
        // The leading-zero count is 0, 1 or 2 for bit 31, 30 or 29, so the byte sent is '0', '1'
        // or '2'.
        return frame(CID_SESSION, new byte[] {(byte) (0x30 + Integer.numberOfLeadingZeros(bits))});
    }

    public void setSmartCardProperties(SmartCardRWKiccProperties properties) {
        kiccProperties = properties;
    }

    public void setSmartCardRWKsNetProperties(SmartCardRWKsNetProperties properties) {
        ksNetProperties = properties;
    }

    public void setSmartCardRWNiceProperties(SmartCardRWNiceProperties properties) {
        niceProperties = properties;
    }
}
