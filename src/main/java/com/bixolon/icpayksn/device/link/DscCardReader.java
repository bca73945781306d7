/*
 * Drives the smart-card module through MainActivity.printer.getSmartCard() and keeps the card data
 * of one transaction. The request methods (device information, integrity key, IC data, fallback)
 * run under the inherited lock, return a status code and record the response length. setCardData
 * then cuts the response buffer into length-prefixed fields and stores them through the setters of
 * the shared MainActivity.cardReader, and callers read them back through the getters. Several
 * methods read that shared reader rather than this instance. So requestIntegrityData expects
 * requestDeviceInformation to have filled the hardware id first, and setCardData expects the
 * response length set by the request before it. clearState overwrites and drops every stored
 * array.
 */
package com.bixolon.icpayksn.device.link;

import app.device.ProtocolException;

import android.annotation.SuppressLint;

import com.bixolon.icpayksn.MainActivity;
import com.bixolon.icpayksn.channel.PrinterChannel;
import com.bixolon.icpayksn.channel.PrinterChannelBase;
import com.bixolon.icpayksn.logging.Logger;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class DscCardReader extends PrinterChannelBase implements PrinterChannel {

    private String logTag = "VanDSC";
    /**
     * Only its length of three is used, in the length arithmetic of getByteAt.
     */
    private byte[] headerBytes = {0x1F, 0x54, 0x00};
    private int protocolVersion = 0x01;

    private ByteBuffer buffer2 = null;

    /**
     * Each setter below stores the caller's array reference rather than a copy, so clearState
     * wipes the same arrays the caller handed in.
     */
    private byte[] readType = null;
    private byte[] readToken = null;
    private byte[] hardwareId = null;
    /**
     * hardwareId comes from the device information through setHardwareId, while readHardwareId
     * holds the 16 bytes parsed out of a card response.
     */
    private byte[] readHardwareId = null;
    private byte[] expiry = null;
    private byte[] cardNumber = null;
    /**
     * Several of these fields are filled by setters with other names: setOffsetBytes fills
     * emvData, setHeaderBytes pinBlock, setTrailerBytes trackData, setChunkBytes signature and
     * setPacketBytes reserved. getAuxBytes, getExtraBytes, getPadBytes, getTailBytes and
     * getReserveBytes read them back.
     */
    private byte[] emvData = null;
    private byte[] pinBlock = null;
    private byte[] trackData = null;
    private byte[] track2Data = null;
    private byte[] signature = null;
    private byte[] emvTags = null;
    private byte[] reserved = null;

    /**
     * Byte count of the last smart-card response, set by the request methods and replaced in
     * setCardData by the count of bytes that follow the card number.
     */
    private int responseLength = 0;
    /**
     * Read by getCount and mapped to text by getErrorMessage; the request methods declare a local
     * of the same name and leave this field unchanged.
     */
    private int errorCode = 0;
    private String errorMessage = null;

    @Override public int getCount() { return errorCode; }

    /**
     * Passes the time bytes, the card error code and the fixed value 0x1E to readFile, which fills
     * response and reports its length through a one-element array. A ProtocolException is logged
     * and yields 0x3030.
     */
    @Override
    public int requestFallback(String time, int cardErrorCode, byte[] response) {

        synchronized(lock)
        {
            int errorCode = 0x3030;

            try {
                int[] length = new int[1];
                errorCode = MainActivity.printer.getSmartCard().readFile(time.getBytes(), cardErrorCode, 0x1E, response, length );
                setResponseLength( length[0] );

            } catch(ProtocolException e) {
                Logger.error(logTag, "requestFallback : " + e.toString());
            }
            return errorCode;
        }
    }

    @SuppressLint("DefaultLocale")
    @Override
    public int requestIcData(String time, String amount, int options, byte[] response) {

        synchronized(lock)
        {
            int errorCode = 0x3030;

            try {
                // Zero-pads the amount to nine digits, so "1500" becomes "000001500"; a ten-digit
                // int stays ten characters. A non-numeric or out-of-range amount throws
                // NumberFormatException, which is caught, so readBlocks is skipped and 0x3030 is
                // returned.
                amount = String.format("%09d", Integer.parseInt(amount));
                int[] length = new int[1];

                errorCode = MainActivity.printer.getSmartCard().readBlocks(time.getBytes() , amount.getBytes(), options, response, length );
                setResponseLength( length[0] );

            } catch(ProtocolException | NumberFormatException e) {
                Logger.error(logTag, "requestIcData : " + e.toString());
            }
            return errorCode;
        }
    }

    @Override public ByteBuffer getBuffer(int offset, int length) { return null; }
    @Override public byte[] getReserveBytes() { return reserved; }
    /**
     * Returns the status of the module's cancel command, or 0x3030 if it throws; unlike the
     * request methods it does not take the lock.
     */
    @Override public int cancelIcWaitingStatus() {
        try{
            return MainActivity.printer.getSmartCard().cancelCommand();
        }catch (ProtocolException e ){
            Logger.error(logTag, "cancelICWaitingStatus : " + e.toString());
        }
        return 0x3030;
    }

    @Override
    public void setErrorCode(int errorCode)
    {
        this.errorCode = errorCode;
        Logger.debug(logTag, "setErrorCode = " + this.errorCode);
    }

    @Override
    public void setErrorMessage(String errorMsg)
    {
        this.errorMessage = errorMsg;
        Logger.debug(logTag, "setErrorMsg = " + this.errorMessage);
    }


    /**
     * Parses the response in a fixed order: a 2-byte read type, a 3-byte token, a 16-byte hardware
     * id, then length-prefixed fields. A prefix byte L either yields L+1 copied bytes when the
     * prefix is kept, or L bytes after it when it is skipped. data must be array-backed with its
     * content at array index 0, because the reads mix data.get(index) and data.array(). Length
     * bytes are signed, so a prefix of 0x80 or more gives a negative size; that or any overrun is
     * only logged, and fields set before the failure stay in place.
     */
    @Override
    public void setCardData(ByteBuffer data) {

        synchronized(lock)
        {
            try {

                int indexTemp = 0;

                byte[] readType = new byte[2];
                byte[] readToken = new byte[3];
                byte[] hardwareId = new byte[16];
                byte[] authorizationCode = new byte[2];
                byte[] approvalDate = new byte[2];

                // Response length recorded by the request that filled data; used below to work out
                // how many bytes follow the card number.
                int size0 = MainActivity.cardReader.getResponseLength();

                System.arraycopy(data.array(), indexTemp, readType, 0, readType.length);indexTemp+=readType.length;
                System.arraycopy(data.array(), indexTemp, readToken, 0, readToken.length);indexTemp+=readToken.length;
                System.arraycopy(data.array(), indexTemp, hardwareId, 0, hardwareId.length);indexTemp += hardwareId.length;

                // length-prefixed field, copied together with its length byte
                int size1 = data.get(indexTemp) + 1;
                // After the three fixed copies indexTemp is 21; with 0x04 at index 21, expiry gets
                // 5 bytes (prefix plus four) and the index moves to 26.
                byte[] expiry = new byte[size1];
                System.arraycopy(data.array(), indexTemp, expiry, 0, expiry.length);indexTemp += expiry.length;

                // length-prefixed field, copied without its length byte
                int size2 = data.get(indexTemp); indexTemp++;
                // The transaction date is copied only to move the index past it; it is not handed
                // to any setter.
                byte[] transactionDate = new byte[size2];
                System.arraycopy(data.array(), indexTemp, transactionDate, 0, transactionDate.length);indexTemp += transactionDate.length;

                int size3 = data.get(indexTemp) + 1;
                byte[] cardNumber = new byte[size3];
                System.arraycopy(data.array(), indexTemp, cardNumber, 0, cardNumber.length);indexTemp += cardNumber.length;

                MainActivity.cardReader.setReadType(readType);
                MainActivity.cardReader.setReadToken(readToken);
                MainActivity.cardReader.setReadHardwareId(hardwareId);
                MainActivity.cardReader.setExpiry(expiry);
                MainActivity.cardReader.setCardNumber(cardNumber);

                // Everything after the card number is stored as packet bytes and becomes the new
                // response length; for example, size0 100 and indexTemp 40 give 60 bytes. This
                // step does not advance indexTemp, so the branches below read from the card
                // number's end.
                int size4 = size0 - indexTemp;
                if(size4 > 0)
                {
                    byte[] transactionNumber = new byte[size4];
                    System.arraycopy(data.array(), indexTemp, transactionNumber, 0, transactionNumber.length);

                    MainActivity.cardReader.setPacketBytes(transactionNumber);
                    MainActivity.cardReader.setResponseLength(size4);
                }

                // A read type of "MS" takes one prefixed field, stored through setChunkBytes;
                // every other type follows the longer layout in the else branch.
                if( readType[0] == 'M' && readType[1] == 'S' ){
                    int size6 = data.get(indexTemp) + 1;
                    byte[] responseCode = new byte[size6];
                    System.arraycopy(data.array(), indexTemp, responseCode, 0, responseCode.length);
                    indexTemp += responseCode.length;

                    MainActivity.cardReader.setChunkBytes(responseCode);
                    // an MS card has no Fill field: the request pads it with spaces
                    MainActivity.cardReader.setTrack2Data(new byte[0]);

                }else {

                    // one byte is skipped before the length byte
                    indexTemp++;
                    int size5 = data.get(indexTemp); indexTemp++;
                    byte[] discount = new byte[size5];
                    System.arraycopy(data.array(), indexTemp, discount, 0, discount.length);
                    indexTemp += discount.length;

                    byte emvLength;

                    // The two bytes stored as approvalDate go to setHeaderBytes; the two
                    // authorizationCode bytes after them are read only to advance the index.
                    System.arraycopy(data.array(), indexTemp, approvalDate, 0, approvalDate.length);
                    indexTemp += approvalDate.length;

                    System.arraycopy(data.array(), indexTemp, authorizationCode, 0, authorizationCode.length);
                    indexTemp += authorizationCode.length;

                    int size8 = data.get(indexTemp) + 1;
                    byte[] track2Data = new byte[size8];
                    System.arraycopy(data.array(), indexTemp, track2Data, 0, track2Data.length);
                    indexTemp += track2Data.length;

                    int size9 = data.get(indexTemp) + 1;
                    byte[] returnTransactionNumber = new byte[size9];
                    System.arraycopy(data.array(), indexTemp, returnTransactionNumber, 0, returnTransactionNumber.length);
                    indexTemp += returnTransactionNumber.length;

                    MainActivity.cardReader.setEmvTags(new byte[0]); // a fallback read has no EMV data
                    if( readType[0] == 'I' && readType[1] == 'C' ){
                        // Only an "IC" read carries EMV tags: the copy starts one byte after the
                        // length byte, so the prefix is excluded, and the index moves by the tag
                        // length alone.
                        emvLength = data.get(indexTemp);
                        byte[] emvTags = new byte[emvLength];
                        System.arraycopy(data.array(), indexTemp + 1, emvTags, 0, emvTags.length);
                        indexTemp += emvTags.length;

                        MainActivity.cardReader.setEmvTags(emvTags);
                    }

                    MainActivity.cardReader.setOffsetBytes(discount);
                    MainActivity.cardReader.setHeaderBytes(approvalDate);
                    MainActivity.cardReader.setTrack2Data(track2Data);
                    MainActivity.cardReader.setChunkBytes(returnTransactionNumber);

                    // After the fields are copied out, the whole backing array of the input is
                    // overwritten with 0xFF and then zeros; this happens only on this branch, not
                    // for MS reads.
                    if(data != null){
                        Arrays.fill(data.array(), (byte) -1);
                        Arrays.fill(data.array(), (byte) 0);
                    }

                    // Both calls only request a collection, which the runtime may ignore.
                    System.gc();
                    Runtime.getRuntime().gc();
                }

            } catch (Exception e) {
                Logger.error(logTag, "setResponsedICCardData : " + e.toString());
            }
        }
    }


    /**
     * Copies the first 16 bytes into an array owned by this object, allocating it on first use;
     * deviceInfo must hold at least 16 bytes or arraycopy throws.
     */
    @Override
    public void setHardwareId(byte[] deviceInfo) {
        if (this.hardwareId == null) this.hardwareId = new byte[16];

        System.arraycopy(deviceInfo, 0, this.hardwareId, 0, 16);
    }

    @Override public byte[] encodeFrame(int amountS, String amountV, String orderId, String orderDate) { return null; }
    @Override public byte[] encodeChunk(int intFree, byte[] binFree) { return null; }
    /**
     * Builds "0", "0", dscType, the amount right-aligned in nine '0'-padded digits, the
     * installment in eight, then "2", "1", "2" and a 16-digit constant. The result is 38 bytes
     * plus the length of dscType.
     */
    @Override public byte[] encodeText(String dscType, String amount, String installment) {

        synchronized (lock) {
            ByteBuffer amountBuffer = ByteBuffer.allocate(9);
            for (int i = 0; i < amountBuffer.capacity(); i++) amountBuffer.put(i, (byte) '0');
            // amount may have at most nine characters, since a longer one makes index negative and
            // the absolute put throws IndexOutOfBoundsException. "1500" starts at index 5 and
            // yields "000001500", taking the first byte of each character.
            int index = amountBuffer.capacity() - amount.length();
            for (int i = 0; index < amountBuffer.capacity(); i++) amountBuffer.put(index++, amount.substring(i, i + 1).getBytes()[0]);

            ByteBuffer installmentBuffer = ByteBuffer.allocate(8) ;
            for(int i = 0; i < installmentBuffer.capacity(); i++) installmentBuffer.put(i, (byte) '0');
            int index2 = installmentBuffer.capacity() - installment.length();
            // An installment longer than eight characters keeps only its first eight; the relative
            // puts start at position 0 because the absolute puts above never moved it.
            if( installment.length() <= 8 ){

                for(int i = 0; index2 < installmentBuffer.capacity(); i++) installmentBuffer.put(index2++, installment.substring(i, i + 1).getBytes()[0]);

            }else {

                for (int index3 = 0; index3 < 8; index3++) installmentBuffer.put(installment.substring(index3, index3 + 1).getBytes());
            }


            ByteBuffer textBuffer = ByteBuffer.allocate(
                    installmentBuffer.capacity() +
                            "0".length() +
                            "0".length() +
                            amountBuffer.capacity() +
                            dscType.length() +
                            "2".length() +
                            "1".length() +
                            "2".length() +

                            "1234567890123456".length()
            );

            textBuffer.put("0".getBytes());
            textBuffer.put("0".getBytes());
            textBuffer.put(dscType.getBytes());
            textBuffer.put(amountBuffer.array());
            textBuffer.put(installmentBuffer.array());
            textBuffer.put("2".getBytes());
            textBuffer.put("1".getBytes());
            textBuffer.put("2".getBytes());
            textBuffer.put("1234567890123456".getBytes());

            ((Buffer) amountBuffer).clear();
            ((Buffer) installmentBuffer).clear();

            return textBuffer.array();
        }
    }
    @Override public byte[] encodeBlock(byte[] binFree, int intFree) { return null; }
    /**
     * Maps the stored error code to a fixed Korean message and stores it through setErrorMessage
     * before returning it. A code not in the list returns whatever message was last set, which is
     * null if none was.
     */
    @Override
    public String getErrorMessage() {

        int errorCode = getCount();
        String errorMessage = "";

        switch(errorCode)
        {
            case -3:
                errorMessage = "연결 실패";
                break;
            case -2:
                errorMessage = "암호화 실패";
                break;
            case -1:
                errorMessage = "인자 오류";
                break;
            case -100:
                errorMessage = "망취소 정상";
                break;
            case -106:
                errorMessage = "망취소 시도 중 복호화 실패";
                break;
            case -105:
                errorMessage = "망취소 시도 중 수신 실패";
                break;
            case -104:
                errorMessage = "망취소 시도 중 송신 실패";
                break;
            case -103:
                errorMessage = "망취소 시도 중 연결 실패";
                break;
            case -102:
                errorMessage = "망취소 시도 중 암호화 실패";
                break;
            case -9:
                errorMessage = "망취소 대상 전문 아님";
                break;
            case -7:
                errorMessage = "ACK 송신 실패";
                break;
            case -6:
                errorMessage = "복호화 실패";
                break;
            case -5:
                errorMessage = "수신 실패";
                break;
            case -4:
                errorMessage = "송신 실패";
                break;

            default:
                return this.errorMessage;
        }

        setErrorMessage(errorMessage);

        return this.errorMessage ;
    }

    @Override public ByteBuffer getBufferView(int offset, int length) { return null; }

    @Override
    public void setResponseLength(int responseLength) {
        this.responseLength = responseLength;
    }

    @Override public void setSignImageDirectory(String directory) { }
    @Override public void setReadType(byte[] readType) {this.readType = readType;}
    @Override public String getSignImageName() { return null; }
    @Override public void setLogDirectory(String directory) {}
    @Override public void setReadToken(byte[] readToken) {this.readToken = readToken;}
    @Override public String getSignImagePath() { return null; }
    @Override public void setReadHardwareId(byte[] readHardwareId) {this.readHardwareId = readHardwareId;}
    /**
     * Returns length minus five (the three header bytes plus two) as two bytes, low byte first;
     * 305 gives 300, that is 0x2C then 0x01.
     */
    @Override public byte[] getByteAt(int length) { return new byte[]{(byte)((length - (headerBytes.length + 0x02)) % 0x100),(byte)((length - (headerBytes.length + 0x02)) / 0x100)}; }
    @Override public String getLogDirectory() { return null; }
    @Override public void setExpiry(byte[] expiry) {this.expiry = expiry;}
    /**
     * Sends the hardware id held by the shared MainActivity.cardReader to writeKey, so a
     * successful requestDeviceInformation must come first; a ProtocolException is logged and
     * yields -1.
     */
    @Override
    public int requestIntegrityData() {

        synchronized(lock)
        {
            int errorCode = -1;

            try {
                errorCode = MainActivity.printer.getSmartCard().writeKey( MainActivity.cardReader.getHardwareId() );

            } catch(ProtocolException e) {
                Logger.error(logTag, "requestIntegrityData : " + e.toString());
            }
            return errorCode;
        }
    }
    /**
     * Logs only the length, never the content, and stores the reference as given, including null
     * or empty arrays.
     */
    @Override public void setCardNumber(byte[] cardNumber) {
        if ( cardNumber != null && cardNumber.length > 0 ) {
            Logger.debug(logTag, "++ setCardNumber() : " + cardNumber.length + " bytes");
        }
        this.cardNumber = cardNumber;
    }

    /**
     * Sends two year digits, taken from characters 2 and 3 of the formatted current time, to
     * exchangeT0, which fills a 128-byte buffer. Only a zero status copies its first 16 bytes into
     * the shared reader's hardware id. A ProtocolException is logged and returns 0, the starting
     * status.
     */
    @SuppressLint("SimpleDateFormat")
    @Override
    public int requestDeviceInformation() {

        int errorCode = 0;
        synchronized(lock)
        {
            byte [] deviceInfo = new byte[128];
            long now = System.currentTimeMillis();
            Date date = new Date(now);
            SimpleDateFormat simpleDataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String formatDate = simpleDataFormat.format(date);
            // Date 형식 변환 yyyy->yy
            byte[] year = formatDate.substring(2,4).getBytes();

            try {
                errorCode = MainActivity.printer.getSmartCard().exchangeT0(year, deviceInfo);
                if(errorCode != 0) {
                    Logger.error(logTag, "[ERROR] getDeviceInformation() : " + errorCode);
                } else {
                    MainActivity.cardReader.setHardwareId(deviceInfo);
                }
            } catch(ProtocolException e) {
                Logger.error(logTag, "getDeviceInformation : " + e.toString());
            }
            return errorCode;
        }
    }

    @Override public void setOffsetBytes(byte[] discount) {this.emvData = discount;}
    @Override public void setHeaderBytes(byte[] approvalDate) {this.pinBlock = approvalDate;}
    @Override public byte[] getHardwareId() {
        return hardwareId;
    }
    @Override public void setTrailerBytes(byte[] trackData) {this.trackData = trackData;}
    @Override public byte[] getReadType() {return readType;}
    @Override public void setTrack2Data(byte[] track2Data) {this.track2Data = track2Data;}
    @Override public byte[] getReadToken() {
        return readToken;
    }
    @Override public void setChunkBytes(byte[] signature) {this.signature = signature;}
    @Override public byte[] getReadHardwareId() {
        return readHardwareId;
    }
    @Override public void setEmvTags(byte[] emvTags) {this.emvTags = emvTags;}
    @Override public byte[] getExpiry() {
        return expiry;
    }
    @Override public void setPacketBytes(byte[] reserved) {this.reserved = reserved;}
    @Override public byte[] getCardNumber() {
        return cardNumber;
    }
    @Override public byte[] getAuxBytes() {
        return emvData;
    }
    @Override public byte[] getExtraBytes() {
        return pinBlock;
    }
    @Override public byte[] getPadBytes() {
        return trackData;
    }
    @Override public byte[] getTrack2Data() {
        return track2Data;
    }
    @Override public byte[] getTailBytes() {
        return signature;
    }
    @Override public byte[] getEmvTags() {
        return emvTags;
    }
    @Override public int getResponseLength() {return responseLength;}

    /**
     * Overwrites the array in place with zeros, then 0xFF, then zeros again; null is ignored and
     * the caller's reference is left untouched.
     */
    public void wipeBytes(byte[] bytes) {

        for (int i = 0; bytes !=null && i < bytes.length; i++)
        {
            bytes[i] = 0x00;
        }

        for (int i = 0; bytes !=null && i < bytes.length; i++)
        {
            bytes[i] = (byte) 0xFF;
        }

        for (int i = 0; bytes !=null && i < bytes.length; i++)
        {
            bytes[i] = 0x00;
        }
    }

    /**
     * Returns the constant 0xF000 whatever the state of the last request.
     */
    @Override public int getResultCode() { return 0xF000; }
    /**
     * Under the lock, wipes each stored array before dropping the reference, so any caller still
     * holding one sees zeros. hardwareId is cleared as well, so requestDeviceInformation has to
     * run again before requestIntegrityData on this reader.
     */
    @Override public void clearState() {

        synchronized(lock)
        {
            wipeBytes(readType);
            readType = null;

            wipeBytes(readToken);
            readToken = null;

            wipeBytes(hardwareId);
            hardwareId = null;

            wipeBytes(readHardwareId);
            readHardwareId = null;

            wipeBytes(expiry);
            expiry = null;

            wipeBytes(cardNumber);
            cardNumber = null;

            wipeBytes(emvData);
            emvData= null;

            wipeBytes(pinBlock);
            pinBlock = null;

            wipeBytes(trackData);
            trackData = null;

            wipeBytes(track2Data);
            track2Data = null;

            wipeBytes(signature);
            signature= null;

            wipeBytes(emvTags);
            emvTags = null;

            wipeBytes(reserved);
            reserved= null;

            // buffer2 is overwritten up to its limit but kept; the absolute puts leave its
            // position unchanged.
            if (buffer2 != null) {
                for (int i = 0; buffer2 != null && i < buffer2.limit(); i++) {
                    buffer2.put(i, (byte)0x00);
                }

                for (int i = 0; buffer2 != null && i < buffer2.limit(); i++) {
                    buffer2.put(i, (byte)0xFF);
                }

                for (int i = 0; buffer2 != null && i < buffer2.limit(); i++) {
                    buffer2.put(i, (byte)0x00);
                }
            }
        }
    }

}
