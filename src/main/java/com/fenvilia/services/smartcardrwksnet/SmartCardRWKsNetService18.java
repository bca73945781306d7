/*
 * Drives a smart card reader by framing commands as packets, putting them on jobQueue and parsing
 * the reader's replies from the response queue. transceive does the framed exchanges: it clears
 * the response queue, builds the packet with its length fields and LRC, and queues it. It then
 * feeds polled reply chunks through a KS_NET_STEP state machine until it has one full reply, sees
 * a cancel or reaches the timeout. exchangeT0, updateBlock, writeKey, readFile and readBlocks
 * build sub commands for transceive and read the reply bytes it leaves in their buffer, along with
 * the count in responseCount, which each of them resets beforehand. setLevel, selectSlot, readData
 * and sendRawCommand instead send requests built by getPrinter() and block on a single take() from
 * the same queue, while most other members read or write SmartCardRWKsNetProperties.
 */
package com.fenvilia.services.smartcardrwksnet;

import app.device.ProtocolException;
import app.device.service.SmartCardService18Api;

import com.fenvilia.services.PrintJob;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class SmartCardRWKsNetService18 extends SmartCardRWKsNetBaseService implements SmartCardService18Api {
    private static final String TAG = "SmartCardRWKsNetService18";

    // >>>> variable declaration
    private volatile boolean waiting = true;
    /**
     * Number of reply data bytes stored by the last waiting transceive; the command methods read
     * it afterwards to tell a two-byte status from a data reply. The volatile waiting flag above
     * is the one cancelCommand uses to stop a wait in progress.
     */
    private int responseCount = 0;
    // <<<< variable declaration

    public SmartCardRWKsNetService18() {}

    /**
     * Converts one ASCII hex digit to its value: bytes above 0x39 are reduced by 0x37, so 'A'
     * (0x41) gives 10 and 'F' gives 15, while '0'..'9' are reduced by 0x30. Bytes outside these
     * ranges go through the same subtraction without a check.
     */
    public byte hexToNibble(byte hexChar) {
        byte result = hexChar;
        if (result > 0x39) {
            result -= (byte) ((byte) 0x41 - (byte) 0x0a);
        } else {
            result -= (byte) 0x30;
        }
        return result;
    }

    /**
     * XORs bytes 6 through length-2 of src as unsigned values, i.e. everything between the STX at
     * index 5 and the LRC slot at index length-1. transceive passes the full frame length, so for
     * 3 data bytes (a 14-byte frame) the loop runs 7 times over indices 6..12, and the result goes
     * into index 13.
     */
    public byte computeLrc(byte[] src, int length) {
        int lrc = 0;
        // XOR over the length bytes, CID, data and ETX
        for (int i = 0; i < (length - 7); i++) {
            int j = src[i + 6];
            if (j < 0) {
                j += 256;
            }
            lrc = lrc ^ j;
        }
        return (byte) (lrc & 0xff);
    }

    /**
     * Packs pairs of ASCII hex digits into bytes, high nibble first, so "1F3A" becomes {0x1F,
     * 0x3A}. Expects an even number of characters; the output length is hex.length / 2.
     */
    public byte[] hexToBytes(byte[] hex) {
        byte[] result = new byte[hex.length / 2];
        int i = 0;
        int j = 0;
        while (i < hex.length) {
            byte high = (byte) (hexToNibble(hex[i]) << 4);
            i++;
            byte value = (byte) (high + (hexToNibble(hex[i]) & 0xf));
            i++;
            result[j] = value;
            j++;
        }
        return result;
    }

    /**
     * States of the reply parser in transceive, in the order a reply is read; STEP_MISMATCH is
     * transient and resets the parser to STEP_INI.
     */
    public enum KS_NET_STEP {STEP_INI, STEP_LEN, STEP_CID, STEP_DAT, STEP_ETX, STEP_LRC, STEP_END, STEP_MISMATCH}

    /**
     * Sends one framed command. When hasResponse is true and response is non-null, it also waits
     * for the matching reply, copies its data bytes into response and leaves their count in
     * responseCount. Returns 0 on a complete reply or right after queuing when no reply is
     * awaited. Returns 4105 if cancelCommand cleared waiting and 4100 after timeout_ms without a
     * complete reply. Returns 4104 if the wait is interrupted or a NullPointerException occurs,
     * such as data being null with a positive length.
     */
    public int transceive(byte functionLabel, byte[] data, int length,
                          byte[] response, boolean hasResponse, int timeout_ms) {
        byte[] send_data;
        KS_NET_STEP step;

        // length bytes + CID + data + ETX + LRC
        int SI_LENGTH = length + 6;
        // Data starts after the 3 header bytes (0..2), the SI length (3..4), the STX (5), the body
        // length (6..7) and the function label (8).
        int SI_DATA_POS = 9;
        // 11 bytes of framing surround the data: indices 0..8 before it, ETX and LRC after it; 3
        // data bytes give a 14-byte frame.
        send_data = new byte[length + 11];

        step = KS_NET_STEP.STEP_INI;
        // Discards replies left over from earlier exchanges so the parser only sees bytes that
        // arrive after this frame is queued.
        getResponseQueue().clear();
        try {
            send_data[0] = 0x1F;
            send_data[1] = 0x54;
            send_data[2] = 0x00;
            // The SI length is little-endian and counts every byte from the STX at index 5 through
            // the LRC; for 3 data bytes it is 9, written as 0x09, 0x00.
            send_data[3] = (byte) (SI_LENGTH & 0xFF);
            send_data[4] = (byte) ((SI_LENGTH >> 8) & 0xFF);
            send_data[5] = 0x02;
            // The body length is big-endian and counts the function label, the data and the ETX
            // (length + 2), the same count the parser expects in a reply's length bytes; 3 data
            // bytes give 0x00, 0x05.
            send_data[6] = (byte) (((length + 2) >>> 8) & 0xFF);
            send_data[7] = (byte) ((length + 2) & 0xFF);
            send_data[8] = functionLabel;
            for (int i = 0, j = SI_DATA_POS; i < length; i++, j++) {
                send_data[j] = data[i];
            }
            send_data[SI_DATA_POS + length] = 0x03;
            // The LRC is computed only after the ETX is written, because computeLrc includes the
            // ETX.
            send_data[SI_DATA_POS + length + 1] = computeLrc(send_data, SI_DATA_POS + length + 2);
            jobQueue.put(new PrintJob(-1, send_data));

            // Commands with no awaited reply, such as the one cancelCommand sends, return here
            // before waiting is reset, so they do not undo a cancel.
            if (!hasResponse) {
                return 0;
            }

            if (response == null) {
                return 0;
            }

            long currentTime;
            long retryTime;
            byte[] buffer = null;
            int receivedLength = 0;
            // The reply buffer is zeroed so bytes past the new data count read as 0.
            Arrays.fill(response, (byte) 0x00);
            responseCount = 0;

            int bodyLengthHigh = 0;
            // An indicator of 1 means the next length byte is the high byte; 0 means the low byte
            // comes next.
            int indicator = 1;
            int bodyLength = 0;

            currentTime = System.currentTimeMillis();

            // Reset before every waiting exchange; cancelCommand sets it false so that the loop
            // below returns 4105.
            waiting = true;
            // Polling in 1-second slices lets the loop notice a cancel and check the elapsed time
            // at least once a second while no bytes arrive.
            retryTime = 1000;
            do {
                // poll returns null when nothing arrives within the slice, and the byte loop is
                // then skipped.
                buffer = getResponseQueue().poll(retryTime, TimeUnit.MILLISECONDS);

                receivedLength = 0;
                // Parser state lives outside this loop, so a reply split across several queued
                // chunks is reassembled in order.
                while ((buffer != null) && (receivedLength < buffer.length)) {
                    int receiveByte = buffer[receivedLength];
                    // Bytes before an STX (0x02) are skipped, which drops noise and the tail of
                    // earlier frames.
                    if (step == KS_NET_STEP.STEP_INI) {
                        switch (receiveByte) {
                            case 0x02:
                                step = KS_NET_STEP.STEP_LEN;
                                break;
                            default:
                                break;
                        }
                    } else if (step == KS_NET_STEP.STEP_LEN) {
                        if (indicator != 0) {
                            if (receiveByte < 0) {
                                receiveByte += 256;
                            }
                            bodyLengthHigh = receiveByte;
                            indicator = 0;
                        } else {
                            if (receiveByte < 0) {
                                receiveByte += 256;
                            }
                            // Example: length bytes 0x00, 0x04 give bodyLength 4, i.e. 2 data
                            // bytes between the label and the ETX.
                            bodyLength = (bodyLengthHigh << 8) | receiveByte;
                            // Rejects replies with no data bytes or with more data bytes than the
                            // caller's buffer holds; with a 128-byte buffer, bodyLength may be 3
                            // to 130.
                            if (bodyLength - 2 < 1 || bodyLength - 2 > response.length) {
                                step = KS_NET_STEP.STEP_MISMATCH;
                            } else {
                                step = KS_NET_STEP.STEP_CID;
                            }
                            responseCount = 0;
                        }
                    } else if (step == KS_NET_STEP.STEP_CID) {
                        int functionLabelInt = functionLabel;
                        if (functionLabelInt < 0) {
                            functionLabelInt += 256;
                        }
                        if (receiveByte < 0) {
                            receiveByte += 256;
                        }
                        // The reply's label is the request's label with bit 0x10 set, so a 0xC0
                        // request expects 0xD0; both are compared as unsigned values.
                        if ((functionLabelInt | 0x10) == receiveByte) {
                            step = KS_NET_STEP.STEP_DAT;
                        } else {
                            step = KS_NET_STEP.STEP_MISMATCH;
                        }
                    } else if (step == KS_NET_STEP.STEP_DAT) {
                        // responseCount advances per byte, so callers learn how many data bytes
                        // arrived.
                        response[responseCount++] = (byte) receiveByte;
                        if (responseCount == (bodyLength - 2)) {
                            step = KS_NET_STEP.STEP_ETX;
                        }
                    } else if (step == KS_NET_STEP.STEP_ETX) {
                        // The ETX and LRC bytes are consumed without being compared to expected
                        // values.
                        step = KS_NET_STEP.STEP_LRC;
                    } else if (step == KS_NET_STEP.STEP_LRC) {
                        step = KS_NET_STEP.STEP_END;
                        // Any bytes after the LRC in this chunk are ignored, since the reply is
                        // complete.
                        break;
                    }

                    // A bad length or label restarts the search for an STX and throws away the
                    // rest of the current chunk.
                    if (step == KS_NET_STEP.STEP_MISMATCH) {
                        step = KS_NET_STEP.STEP_INI;
                        responseCount = 0;
                        indicator = 1;
                        bodyLength = 0;
                        break;
                    }

                    receivedLength++;
                }

                if (buffer != null) {
                    // Every polled chunk, including the one that completed the reply, is
                    // overwritten before it is dropped, and garbage collection is requested.
                    Arrays.fill(buffer, (byte) 0xFF);
                    Arrays.fill(buffer, (byte) 0x00);
                    System.gc();
                    Runtime.getRuntime().gc();
                }

                // Success is checked only after a whole chunk is handled, so a complete reply
                // takes precedence over a cancel seen in the same slice.
                if (step == KS_NET_STEP.STEP_END) {
                    return 0;
                }

                if (!waiting) {
                    return 4105;
                }
            } while (System.currentTimeMillis() - currentTime <= timeout_ms);
            return 4100;
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag, then falls through to the 4104 return.
            Thread.currentThread().interrupt();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return 4104;
    }

    // >>>> Implementation KS API
    @Override
    public int exchangeT0(byte[] data, byte[] response) throws ProtocolException {
        // Like most commands here, it exits with ProtocolException 106 when the device is
        // disabled.
        if (!isDeviceEnabled()) {
            throw new ProtocolException(106, "The device is not enabled.");
        }

        byte sub_command[];
        byte result_buffer[];
        int result;

        byte sub_command_length;

        sub_command_length = 3;
        sub_command = new byte[sub_command_length];
        result_buffer = new byte[128];

        responseCount = 0;

        // sub command
        sub_command[0] = data[0];
        sub_command[1] = data[1];
        // The sub command is the first two bytes of data followed by 0x31, so data must hold at
        // least two bytes.
        sub_command[2] = 0x31;

        result = transceive((byte) 0xC0, sub_command, sub_command_length,
                result_buffer, true, 3000);

        if (result == 0) {
            // A reply of exactly two data bytes is treated as a status and packed into an int:
            // '0','0' (0x30, 0x30) becomes 0x3030. Any other length is data copied into response,
            // which must hold responseCount bytes, and result stays 0.
            if (responseCount == 2) {
                result = (result_buffer[0] << 8) | result_buffer[1];
            } else {
                System.arraycopy(result_buffer, 0, response, 0, responseCount);
            }
            if (result_buffer != null) {
                Arrays.fill(result_buffer, (byte) 0xFF);
                Arrays.fill(result_buffer, (byte) 0x00);
                System.gc();
                Runtime.getRuntime().gc();
            }
        }
        return result;
    }

    /**
     * This getter and the plain getters and setters below map straight onto
     * SmartCardRWKsNetProperties; the cast requires getProperties() to return that type.
     */
    @Override
    public int getDefaultErrorMask() {
        return ((SmartCardRWKsNetProperties) getProperties()).getDefaultErrorMask();
    }

    @Override
    public int getErrorMask() {
        return ((SmartCardRWKsNetProperties) getProperties()).getErrorMask();
    }

    @Override
    public boolean isDataEventEnabled() {
        return ((SmartCardRWKsNetProperties) getProperties()).isDataEventEnabled();
    }

    @Override
    public boolean isFreezeEvents() {
        return ((SmartCardRWKsNetProperties) getProperties()).isFreezeEvents();
    }

    @Override
    public int getLevel() {
        return ((SmartCardRWKsNetProperties) getProperties()).getLevel();
    }

    @Override
    public int getCurrentSlot() {
        return ((SmartCardRWKsNetProperties) getProperties()).getCurrentSlot();
    }

    @Override
    public int getState() {
        return ((SmartCardRWKsNetProperties) getProperties()).getState();
    }

    @Override
    public boolean isCardPresentCheck() {
        return ((SmartCardRWKsNetProperties) getProperties()).isCardPresentCheck();
    }

    @Override
    public int getCount() {
        return ((SmartCardRWKsNetProperties) getProperties()).getCount();
    }

    @Override
    public void clearInput() {
        // Drops reader replies not yet consumed, so the next take() in setLevel, selectSlot,
        // readData or sendRawCommand reads a fresh reply.
        getResponseQueue().clear();
    }

    /**
     * This method and the others here that only throw report an unsupported operation as
     * ProtocolException 106.
     */
    @Override
    public void beginSession() throws ProtocolException {
        throw new ProtocolException(106,
                "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public void endSession() throws ProtocolException {
        throw new ProtocolException(106,
                "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public void resetSession() throws ProtocolException {
        throw new ProtocolException(106,
                "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public byte[] getKey() {
        return ((SmartCardRWKsNetProperties) getProperties()).getKey();
    }

    @Override
    public byte[] getTxBuffer() {
        return ((SmartCardRWKsNetProperties) getProperties()).getTxBuffer();
    }

    @Override
    public int getPending() {
        return ((SmartCardRWKsNetProperties) getProperties()).getPending();
    }

    @Override
    public int getOffset() {
        return ((SmartCardRWKsNetProperties) getProperties()).getOffset();
    }

    @Override
    public byte[] getRxBuffer() {
        return ((SmartCardRWKsNetProperties) getProperties()).getRxBuffer();
    }

    @Override
    public int cancelCommand() throws ProtocolException {
        if (!isDeviceEnabled()) {
            throw new ProtocolException(106, "The device is not enabled.");
        }
        // The flag is cleared before the cancel frame is queued; a transceive waiting on another
        // thread sees it within about a second and returns 4105.
        responseCount = 0;
        // stops a transceive that is still waiting for its response
        waiting = false;
        // Queues an 11-byte 0xC0 frame with no data and returns 0 without waiting, because
        // hasResponse is false.
        return  transceive((byte) 0xC0, null, 0, null, false, 3000);
    }

    @Override
    public int getMaxRetries() {
        return ((SmartCardRWKsNetProperties) getProperties()).getMaxRetries();
    }

    @Override
    public int getTimeoutSeconds() {
        return ((SmartCardRWKsNetProperties) getProperties()).getTimeoutSeconds();
    }

    @Override
    public int getPowerState() {
        return ((SmartCardRWKsNetProperties) getProperties()).getPowerState();
    }

    @Override
    public int getFrameLength() {
        return ((SmartCardRWKsNetProperties) getProperties()).getFrameLength();
    }

    @Override
    public boolean isAckEnabled() {
        return ((SmartCardRWKsNetProperties) getProperties()).isAckEnabled();
    }

    @Override
    public int getMode() {
        return ((SmartCardRWKsNetProperties) getProperties()).getMode();
    }

    @Override
    public int getBaudIndex() {
        return ((SmartCardRWKsNetProperties) getProperties()).getBaudIndex();
    }

    @Override
    public int getSlotSelection() {
        return ((SmartCardRWKsNetProperties) getProperties()).getSlotSelection();
    }

    @Override
    public int getTransmissionMode() {
        return ((SmartCardRWKsNetProperties) getProperties()).getTransmissionMode();
    }

    @Override
    public int getDataCount() {
        return ((SmartCardRWKsNetProperties) getProperties()).getDataCount();
    }

    @Override
    public void updateSettings(String str) throws ProtocolException {
        throw new ProtocolException(106,
                "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public void setMemoryLock(String[] memoryLock) throws ProtocolException {
        throw new ProtocolException(106,
                "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public void writeData(int action, int timeout, String str) throws ProtocolException {
        throw new ProtocolException(106,
                "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public void deactivateCard(int cardID) throws ProtocolException {
        throw new ProtocolException(106,
                "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public void activateCard(int cardID) throws ProtocolException {
        throw new ProtocolException(106,
                "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public void setFrameLength(int frameLength) throws ProtocolException {
        throw new ProtocolException(106,
                "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public void setEncryption(String encryption) throws ProtocolException {
        throw new ProtocolException(106,
                "The specified method is not supported by the UnifiedPOS Service.");
    }

    /**
     * Setters store values without a device check and send nothing to the reader.
     */
    @Override
    public void setKey(byte[] key) {
        ((SmartCardRWKsNetProperties) getProperties()).setKey(key);
    }

    @Override
    public void setTxBuffer(byte[] txBuffer) {
        ((SmartCardRWKsNetProperties) getProperties()).setTxBuffer(txBuffer);
    }

    @Override
    public void setRxBuffer(byte[] rxBuffer) {
        ((SmartCardRWKsNetProperties) getProperties()).setRxBuffer(rxBuffer);
    }

    @Override
    public void setPending(int pending) {
        ((SmartCardRWKsNetProperties) getProperties()).setPending(pending);
    }

    @Override
    public void setOffset(int offset) {
        ((SmartCardRWKsNetProperties) getProperties()).setOffset(offset);
    }
    @Override
    public void setCardPresentCheck(boolean cardPresentCheck) {
        ((SmartCardRWKsNetProperties) getProperties()).setCardPresentCheck(cardPresentCheck);
    }

    /**
     * Asks the reader to switch mode and stores the level only if the reply's status byte at index
     * 3 is 0; a non-zero status becomes a ProtocolException with getErrorMessage's text.
     */
    @Override
    public void setLevel(int level) throws ProtocolException {
        if (!isDeviceEnabled()) {
            throw new ProtocolException(106, "The device is not enabled.");
        }

        byte[] response;
        byte[] request;

        try {
            request = getPrinter().getSmartCardModeCommand(level);
            jobQueue.put(new PrintJob(-1, request));
            // take waits with no timeout until a reply is queued.
            response = getResponseQueue().take();
            byte status_code = response[3];
            if (status_code != 0) {
                throw new ProtocolException(106,
                        getErrorMessage(status_code & 0xFF));
            }
        } catch (InterruptedException e) {
            throw new ProtocolException(106,  e.getMessage());
        }

        ((SmartCardRWKsNetProperties)getProperties()).setLevel(level);
    }

    @Override
    public void selectSlot(int slot) throws ProtocolException {
        if (!isDeviceEnabled()) {
            throw new ProtocolException(106, "The device is not enabled.");
        }

        // A null request counts as an invalid slot; otherwise the slot is stored as both the
        // current slot and the slot selection, but only after the reply check passes.
        byte[] request = getPrinter().getSmartCardSessionCommand(slot);
        if (request == null) {
            throw new ProtocolException(106, "Invalid parameter");
        }

        try {
            jobQueue.put(new PrintJob(-1, request));
            // For example, slot 0x40000000 passes only when response[2] is 1 and response[3] is
            // 0x31.
            byte[] response = getResponseQueue().take();
            // the reply must name the requested slot as '0', '1' or '2'
            if (response[2] != 1 || (slot & 0x80000000) == Integer.MIN_VALUE && response[3] != 0x30
                    || (slot & 0x40000000) == 0x40000000 && response[3] != 0x31
                    || (slot & 0x20000000) == 0x20000000 && response[3] != 0x32) {
                throw new ProtocolException(106, "Invalid parameter");
            }
        } catch (InterruptedException e) {
            throw new ProtocolException(106, e.getMessage());
        }

        ((SmartCardRWKsNetProperties) getProperties()).setCurrentSlot(slot);
        ((SmartCardRWKsNetProperties) getProperties()).setSlotSelection(slot);
    }

    @Override
    public void setTemperature(int temperature) throws ProtocolException {
        throw new ProtocolException(106,
                "The specified method is not supported by the UnifiedPOS Service.");
    }

    /**
     * Only action 11 is accepted. The request is data[0] wrapped by getPrinter(), and on success
     * the decoded reply replaces data[0], with its length in count[0].
     */
    @Override
    public void readData(int action, int[] count, String[] data) throws ProtocolException {
        if (!isDeviceEnabled()) {
            throw new ProtocolException(106, "The device is not enabled.");
        }

        if ((count == null) || (count.length == 0)) {
            throw new ProtocolException(106, "The count value is not valid for the smart card present in the SCR/W.");
        }
        if ((data == null) || (data.length == 0)) {
            throw new ProtocolException(106, "Invalid parameter");
        }
        if (action != 11) {
            throw new ProtocolException(106, "The action is not valid for the type of smart card present in the SCR/W.");
        }

        try {
            // getBytes() with no argument encodes with the platform default charset, and new
            // String below decodes the same way.
            jobQueue.put(new PrintJob(-1, getPrinter().wrapSmartCardData(data[0].getBytes())));
            byte[] response = getResponseQueue().take();
            int length = response.length;

            // A valid reply starts with 0x02, 0x80 and ends with 0xFF; its byte 2 is a length that
            // includes the status byte at index 3.
            if ((response[0] != 0x02)
                    || (response[1] != (byte) 0x80)
                    || (response[length - 1] != (byte) 0xFF)) {
                throw new ProtocolException(106, "The response of SCR/W is invalid");
            }

            byte status_code = response[3];
            if (status_code != 0) {
                throw new ProtocolException(106, getErrorMessage(status_code & 0xFF));
            }
            // Example: byte 2 = 6 gives 5 data bytes at indices 4..8, accepted when the reply has
            // at least 9 bytes.
            int dataLength = (response[2] & 0xFF) - 1;
            if ((dataLength < 0) || (4 + dataLength > length)) {
                throw new ProtocolException(106, "The response of SCR/W is invalid");
            }
            count[0] = dataLength;
            data[0] = new String(response, 4, count[0]);
        } catch (InterruptedException e) {
            throw new ProtocolException(106, e.getMessage());
        }
    }

    /**
     * Requires a byte[] payload, which getPrinter() wraps before it is sent; the call blocks until
     * one reply is taken.
     */
    @Override
    public void sendRawCommand(int command, int[] data, Object object) throws ProtocolException {
        if (!(object instanceof byte[])) {
            throw new ProtocolException(106, "Invalid parameter");
        }
        byte[] bytes = (byte[]) object;
        try {
            jobQueue.put(new PrintJob(-1, getPrinter().wrapSmartCardData(bytes)));
            // the reply is read and discarded
            getResponseQueue().take();
        } catch (InterruptedException e) {
            throw new ProtocolException(106, e.getMessage());
        }
    }

    /**
     * Builds a 0xC3 sub command from fixed-width fields: 12 bytes of data, 9 of numberOfHundreds,
     * 2 of nasc and 3 of offset, then the whole writeBuffer from index 26. On success, the reply's
     * first two data bytes are read as a status, e.g. 0x30, 0x30 gives 0x3030.
     */
    @Override
    public int updateBlock(byte[] data, byte[] numberOfHundreds, byte[] nasc,
                           byte[] offset, byte[] writeBuffer) throws ProtocolException {
        if (!isDeviceEnabled()) {
            throw new ProtocolException(106, "The device is not enabled.");
        }
        byte sub_command[];
        byte result_buffer[];
        int result;
        int index;

        // 512 bytes leave room for up to 486 bytes of writeBuffer after the 26-byte header.
        sub_command = new byte[512];
        result_buffer = new byte[128];

        responseCount = 0;

        // sub command
        for (index = 0; index < 12; index++) {
            sub_command[index] = data[index];
        }
        for (index = 0; index < 9; index++) {
            sub_command[12 + index] = numberOfHundreds[index];
        }
        for (index = 0; index < 2; index++) {
            sub_command[21 + index] = nasc[index];
        }
        for (index = 0; index < 3; index++) {
            sub_command[23 + index] = offset[index];
        }
        for (index = 0; index < writeBuffer.length; index++) {
            sub_command[26 + index] = writeBuffer[index];
        }
        // After the last loop, index equals writeBuffer.length, so the length sent is 26 plus
        // that; a 100-byte buffer gives 126 bytes and a 137-byte frame.
        result = transceive((byte) 0xC3, sub_command, 26 + index,
                result_buffer, true, 5000);

        if (result == 0) {
            result = (result_buffer[0] << 8) | result_buffer[1];
            if (result_buffer != null) {
                Arrays.fill(result_buffer, (byte) 0xFF);
                Arrays.fill(result_buffer, (byte) 0x00);
                System.gc();
                Runtime.getRuntime().gc();
            }
        }

        return result;
    }

    /**
     * Loads a key in two 0xC4 exchanges that share the first 16 bytes of data. The first ends with
     * 0x4B, and only a 0x3030 status from it triggers the second, which ends with 0x53. Returns
     * the last status or a transceive error code.
     */
    @Override
    public int writeKey(byte[] data) throws ProtocolException {
        if (!isDeviceEnabled()) {
            throw new ProtocolException(106, "The device is not enabled.");
        }

        byte sub_command[];
        byte result_buffer[];
        int result;
        int index;
        byte sub_command_length;

        sub_command_length = 17;
        sub_command = new byte[sub_command_length];
        result_buffer = new byte[128];

        responseCount = 0;

        // sub command
        for (index = 0; index < sub_command_length - 1; index++) {
            sub_command[index] = data[index];
        }

        sub_command[index++] = 0x4B;

        result = transceive((byte) 0xC4, sub_command, sub_command_length,
                result_buffer, true, 3000);

        if (result == 0) {
            result = (result_buffer[0] << 8) | result_buffer[1];
        }

        // "00" status: send the second step
        if (result == 0x3030) {
            Arrays.fill(sub_command, (byte) 0x00);
            Arrays.fill(result_buffer, (byte) 0x00);
            responseCount = 0;
            // sub command
            for (index = 0; index < sub_command_length - 1; index++) {
                sub_command[index] = data[index];
            }
            sub_command[index++] = 0x53;

            result = transceive((byte) 0xC4, sub_command, sub_command_length,
                    result_buffer, true, 3000);

            if (result == 0) {
                result = (result_buffer[0] << 8) | result_buffer[1];
                if (result_buffer != null) {
                    Arrays.fill(result_buffer, (byte) 0xFF);
                    Arrays.fill(result_buffer, (byte) 0x00);
                    System.gc();
                    Runtime.getRuntime().gc();
                }
            }
        }
        return result;
    }

    /**
     * Reads a file with a 0xC5 exchange whose timeout is one second per unit of length plus 5
     * seconds; replies of up to 2048 data bytes fit the internal buffer.
     */
    @Override
    public int readFile(byte[] data, int fileID, int length, byte[] response,
                        int[] responseLength) throws ProtocolException {
        if (!isDeviceEnabled()) {
            throw new ProtocolException(106, "The device is not enabled.");
        }

        byte sub_command[];
        byte result_buffer[];
        int result;
        int index;

        sub_command = new byte[64];
        result_buffer = new byte[2048];

        responseCount = 0;
        // sub command: 12-byte command, 7 spaces, file ID, two-digit length
        for (index = 0; index < 12; index++) {
            sub_command[index] = data[index];
        }
        for (index = 0; index < 7; index++) {
            sub_command[12 + index] = 0x20;
        }
        // The file ID is written big-endian, e.g. 0x0102 as 0x01, 0x02.
        sub_command[19] = (byte) ((fileID >>> 8) & 0xFF);
        sub_command[20] = (byte) (fileID & 0xFF);
        // length is sent as two ASCII decimal digits, so 7 becomes '0', '7'; values from 0 to 99
        // fit this field.
        byte[] digits = String.format("%02d", length).getBytes();
        sub_command[21] = digits[0];
        sub_command[22] = digits[1];

        // Example: length 10 gives a 15000 ms timeout.
        result = transceive((byte) 0xC5, sub_command, 23,
                result_buffer, true, length * 1000 + 5000);

        if (result == 0) {
            // In case of no data.
            if (responseCount == 2) {
                // Otherwise the data is copied into response, its count is reported through
                // responseLength when one is given, and result stays 0.
                result = (result_buffer[0] << 8) | result_buffer[1];
            } else {
                System.arraycopy(result_buffer, 0, response, 0, responseCount);
                if (responseLength != null) {
                    responseLength[0] = responseCount;
                }
            }
            if (result_buffer != null) {
                Arrays.fill(result_buffer, (byte) 0xFF);
                Arrays.fill(result_buffer, (byte) 0x00);
                System.gc();
                Runtime.getRuntime().gc();
            }
        }
        return result;
    }

    /**
     * Same pattern as readFile but with label 0xC2: 12 bytes of data, 9 of numberOfHundreds and
     * the block count as two ASCII digits. The timeout is numberOfBlocks seconds plus 5, so 3
     * blocks wait up to 8000 ms.
     */
    @Override
    public int readBlocks(byte[] data, byte[] numberOfHundreds, int numberOfBlocks,
                          byte[] response, int[] responseLength) throws ProtocolException {
        if (!isDeviceEnabled()) {
            throw new ProtocolException(106, "The device is not enabled.");
        }

        byte sub_command[];
        byte result_buffer[];
        int result;
        int index;

        sub_command = new byte[64];
        result_buffer = new byte[2048];

        responseCount = 0;
        // sub command
        for (index = 0; index < 12; index++) {
            sub_command[index] = data[index];
        }
        for (index = 0; index < 9; index++) {
            sub_command[12 + index] = numberOfHundreds[index];
        }
        byte[] digits = String.format("%02d", numberOfBlocks).getBytes();
        sub_command[21] = digits[0];
        sub_command[22] = digits[1];

        result = transceive((byte) 0xC2, sub_command, 23,
                result_buffer, true, numberOfBlocks * 1000 + 5000);

        if (result == 0) {
            // In case of no data.
            if (responseCount == 2) {
                result = (result_buffer[0] << 8) | result_buffer[1];
            } else {
                System.arraycopy(result_buffer, 0, response, 0, responseCount);
                if (responseLength != null) {
                    responseLength[0] = responseCount;
                }
            }
            if (result_buffer != null) {
                Arrays.fill(result_buffer, (byte) 0xFF);
                Arrays.fill(result_buffer, (byte) 0x00);
                System.gc();
                Runtime.getRuntime().gc();
            }
        }
        return result;
    }

    /**
     * Reads the auto-clear flag from the properties object, like the other getters.
     */
    @Override
    public boolean isAutoClear() {
        return ((SmartCardRWKsNetProperties) getProperties()).isAutoClear();
    }
    // end region
}
