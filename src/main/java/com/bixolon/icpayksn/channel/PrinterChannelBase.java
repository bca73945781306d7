/*
 * Maps each PrinterChannel result onto one of four private fields or a literal: int results read
 * statusCode or return 0, String results read text, and array and buffer results read data or
 * buffer or return null. Because the fields are private, a subclass cannot reach them and must
 * override a method to report anything other than these defaults. No method here depends on
 * another having been called first, so results do not change with call order.
 */
package com.bixolon.icpayksn.channel;

import java.nio.ByteBuffer;

/**
 * Default implementation of PrinterChannel. Every setter here is a no-op, and the fields are never
 * assigned after construction. As a result, text getters return null, byte getters return null,
 * and int getters return 0 unless a subclass overrides them. Subclasses must still supply
 * encodeBlock, setSignImageDirectory, getSignImageName, setLogDirectory, getSignImagePath and
 * getLogDirectory, which this class leaves
 * abstract.
 */
public abstract class PrinterChannelBase implements PrinterChannel {
    protected Object lock = new Object();
    /**
     * This one field backs requestIntegrityData, getErrorCode, getResultCode, cancelIcWaitingStatus, getFlagCode and
     * every request method. Overriding one of them does not change what the others report.
     */
    private int statusCode = 0;
    /**
     * This one field backs every String getter here except getErrorMessage. A subclass that assigned it
     * would make all of those getters return the same value.
     */
    private String text = null;
    /**
     * Returned by getBuffer and getBufferView for any arguments, so both give null by default.
     */
    private ByteBuffer buffer = null;
    /**
     * Read by getFrameData, getHeaderData, getTrailerData, getFooterData, getChunkData,
     * getBlockData, getPacketData, getByteAt, transformBlock, encodeFrame, encodeChunk and
     * encodeText; the other byte getters return a literal null instead.
     */
    private byte[] data = null;
    @Override
    public void setFrameData(String text) {

    }

    /**
     * getFrameData does not return what setFrameData received: setFrameData("AB") followed by
     * getFrameData() still yields the null held in data.
     */
    @Override
    public byte[] getFrameData() {
        return data;
    }

    @Override
    public void setTotalAmount(String amount) {

    }

    @Override
    public byte[] getHeaderData() {
        return data;
    }

    @Override
    public void setInstallment(String installment) {

    }

    @Override
    public byte[] getTrailerData() {
        return data;
    }

    @Override
    public void setIdentificationNo(String identificationNo) {

    }

    @Override
    public byte[] getFooterData() {
        return data;
    }

    @Override
    public void setChunkData(String text) {

    }

    @Override
    public byte[] getChunkData() {
        return data;
    }

    @Override
    public void setBlockData(String text) {

    }

    @Override
    public byte[] getBlockData() {
        return data;
    }

    @Override
    public void setPacketData(String text) {

    }

    @Override
    public byte[] getPacketData() {
        return data;
    }

    /**
     * reset changes none of the four fields, so every getter returns the same value before and
     * after it.
     */
    @Override
    public void reset() {

    }

    @Override
    public void setFormat(String text) {

    }

    /**
     * getServiceCode reads the shared text field, so it returns the same value as every other text
     * getter, null by default.
     */
    @Override
    public String getServiceCode() {
        return text;
    }

    @Override
    public void setTitle(String text) {

    }

    @Override
    public String getMessageType() {
        return text;
    }

    @Override
    public void setCaption(String text) {

    }

    @Override
    public String getLabel() {
        return text;
    }

    /**
     * setLabel discards its argument, so after setLabel("x") getLabel() still returns null.
     */
    @Override
    public void setLabel(String text) {

    }

    @Override
    public String getOrderNo() {
        return text;
    }

    @Override
    public void setTag(String text) {

    }

    @Override
    public String getApprovalFlag() {
        return text;
    }

    @Override
    public void setKey(String text) {

    }

    @Override
    public String getNote() {
        return text;
    }

    @Override
    public void setNote(String text) {

    }

    /**
     * getFlagCode is not declared by PrinterChannel; its parameter text hides the field of the
     * same name and is ignored, and it returns statusCode, so getFlagCode("any") equals
     * getErrorCode(), 0 by default.
     */
    public int getFlagCode(String text) {
        return statusCode;
    }
    @Override
    public String getDescription() {
        return text;
    }

    @Override
    public String getAlias() {
        return text;
    }

    @Override
    public String getSource() {
        return text;
    }

    @Override
    public String getTerminalCode() {
        return text;
    }

    @Override
    public String getOwner() {
        return text;
    }

    @Override
    public String getIssuerCode() {
        return text;
    }

    @Override
    public String getLocale() {
        return text;
    }

    @Override
    public String getAcquirerCode() {
        return text;
    }

    @Override
    public String getModel() {
        return text;
    }

    @Override
    public String getSerial() {
        return text;
    }

    @Override
    public String getVendor() {
        return text;
    }

    @Override
    public String getFirmware() {
        return text;
    }

    /**
     * getCount, requestDeviceInformation and getResponseLength return a literal 0 rather than statusCode. An override
     * of the status field would not change them.
     */
    @Override
    public int getCount() {
        return 0;
    }

    /**
     * Every argument is ignored, including the response array, which this default leaves
     * unwritten; the result is statusCode, 0 by default.
     */
    @Override
    public int requestFallback(String time, int cardErrorCode, byte[] response) {
        return statusCode;
    }

    @Override
    public int requestIcData(String time, String amount, int options, byte[] response) {
        return statusCode;
    }

    /**
     * None of the eight arguments is read, so any cancel request returns statusCode, the same
     * value as requestCreditApproval and requestCashApproval.
     */
    @Override
    public int requestCreditCancel(String terminalNo, String businessNo, String installmentMonths, String totalAmount, String vatAmount, String originalApprovalDate, String originalApprovalNo, boolean mPosConnect) {
        return statusCode;
    }

    @Override
    public int requestCreditApproval(String terminalNo, String businessNo, String installmentMonths, String vatAmount, String totalAmount, boolean hasSignature) {
        return statusCode;
    }

    @Override
    public int downloadShopInfo(String businessNumber, String tid, boolean digitalSign) {
        return statusCode;
    }

    @Override
    public int requestCashCancel(boolean cardRead, String terminalNo, String identityNumber, String cancelReason, boolean isPersonal, String totalAmount, String vatAmount, String originalApprovalNo, String originalApprovalDate) {
        return statusCode;
    }

    @Override
    public int requestCashApproval(boolean cardRead, String terminalNo, String identityNumber, boolean isPersonal, String totalAmount, String vatAmount) {
        return statusCode;
    }

    /**
     * Both ints are ignored: getBuffer(0, 10) and getBuffer(5, 2) return the same buffer field,
     * null by default.
     */
    @Override
    public ByteBuffer getBuffer(int index, int offset) {
        return buffer;
    }

    /**
     * setErrorCode does not write statusCode, so after setErrorCode(5) getErrorCode() still
     * returns 0.
     */
    @Override
    public void setErrorCode(int errorCode) {

    }

    /**
     * The message is dropped; getErrorMessage returns a literal null whatever was set.
     */
    @Override
    public void setErrorMessage(String errorMessage) {

    }

    @Override
    public void setCardData(ByteBuffer data) {

    }

    @Override
    public void setHardwareId(byte[] data) {

    }

    /**
     * transformBlock is not declared by PrinterChannel; it ignores both its array and its length
     * and returns the data field.
     */
    public byte[] transformBlock(byte[] data, int len) {
        return this.data;
    }

    /**
     * All four arguments are ignored; the result is the data field, the same array encodeText and
     * encodeChunk return.
     */
    @Override
    public byte[] encodeFrame(int start, String text1, String text2, String text3) {
        return data;
    }

    /**
     * The parameter data hides the field, so this.data is needed to return the field; a plain data
     * would hand back the caller's array instead.
     */
    @Override
    public byte[] encodeChunk(int rowStart, byte[] data) { return this.data; }

    @Override
    public byte[] encodeText(String text1, String text2, String text3) {
        return data;
    }

    /**
     * All seventeen slot getters read the same text field, so getSlotAa() and getSlotAq() always
     * return the same value.
     */
    @Override
    public String getSlotAa() {
        return text;
    }

    @Override
    public String getSlotAb() {
        return text;
    }

    @Override
    public String getSlotAc() {
        return text;
    }

    @Override
    public String getSlotAd() {
        return text;
    }

    @Override
    public String getSlotAe() {
        return text;
    }

    @Override
    public String getSlotAf() {
        return text;
    }

    @Override
    public String getSlotAg() {
        return text;
    }

    @Override
    public String getSlotAh() {
        return text;
    }

    @Override
    public String getSlotAi() {
        return text;
    }

    @Override
    public String getSlotAj() {
        return text;
    }

    @Override
    public String getSlotAk() {
        return text;
    }

    @Override
    public String getSlotAl() {
        return text;
    }

    @Override
    public String getSlotAm() {
        return text;
    }

    @Override
    public String getSlotAn() {
        return text;
    }

    @Override
    public String getSlotAo() {
        return text;
    }

    @Override
    public String getSlotAp() {
        return text;
    }

    @Override
    public String getSlotAq() {
        return text;
    }

    /**
     * getErrorMessage is the one String getter here that returns a literal null rather than text.
     */
    @Override
    public String getErrorMessage() {
        return null;
    }

    /**
     * Returns the same buffer field as getBuffer, whatever the two arguments are.
     */
    @Override
    public ByteBuffer getBufferView(int index, int offset) {
        return buffer;
    }

    /**
     * The length is dropped; getResponseLength returns a literal 0.
     */
    @Override
    public void setResponseLength(int length) {

    }

    @Override
    public void setReadType(byte[] readType) {

    }

    @Override
    public void setLength(int length) {

    }

    @Override
    public void setReadToken(byte[] data) {

    }

    /**
     * The index is not read or range-checked: getByteAt(-1) and getByteAt(3) both return the whole
     * data field.
     */
    @Override
    public byte[] getByteAt(int i) {
        return data;
    }

    @Override
    public void setCode(String text) {

    }

    @Override
    public void setReadHardwareId(byte[] data) {

    }

    @Override
    public void setToken(String text) {

    }

    @Override
    public void setExpiry(byte[] data) {

    }

    /**
     * requestIntegrityData takes no input and simply reports statusCode, so it matches
     * getErrorCode.
     */
    @Override
    public int requestIntegrityData() {
        return statusCode;
    }

    @Override
    public void setIndexText(String text) {

    }

    @Override
    public void setCardNumber(byte[] data) {

    }

    @Override
    public int requestDeviceInformation() {
        return 0;
    }

    @Override
    public void setOffsetText(String text) {

    }

    @Override
    public void setOffsetBytes(byte[] data) {

    }

    @Override
    public void setHeaderText(String text) {

    }

    @Override
    public void setHeaderBytes(byte[] data) {

    }

    /**
     * Returns a literal null rather than the data field, so getHardwareId never reflects what
     * setHardwareId received.
     */
    @Override
    public byte[] getHardwareId() {
        return null;
    }

    @Override
    public void setTrailerText(String text) {

    }

    @Override
    public void setTrailerBytes(byte[] data) {

    }

    @Override
    public byte[] getReadType() {
        return null;
    }

    @Override
    public void setFooterText(String text) {

    }

    @Override
    public void setTrack2Data(byte[] data) {

    }

    @Override
    public byte[] getReadToken() {
        return null;
    }

    @Override
    public void setChunkText(String text) {

    }

    @Override
    public void setChunkBytes(byte[] data) {

    }

    @Override
    public byte[] getReadHardwareId() {
        return null;
    }

    @Override
    public void setBlockText(String text) {

    }

    @Override
    public void setEmvTags(byte[] data) {

    }

    @Override
    public byte[] getExpiry() {
        return null;
    }

    @Override
    public void setPacketText(String text) {

    }

    @Override
    public void setPacketBytes(byte[] data) {

    }

    @Override
    public byte[] getCardNumber() {
        return null;
    }

    @Override
    public void setAuxText(String text) {

    }

    @Override
    public void setAuxBytes(byte[] data) {

    }

    @Override
    public byte[] getAuxBytes() {
        return null;
    }

    @Override
    public void setExtraText(String text) {

    }

    @Override
    public void setExtraBytes(byte[] data) {

    }

    @Override
    public byte[] getExtraBytes() {
        return null;
    }

    @Override
    public void setReserveText(String text) {

    }

    @Override
    public void setReserveBytes(byte[] data) {

    }

    @Override
    public byte[] getReserveBytes() {
        return null;
    }

    @Override
    public void setPadText(String text) {

    }

    @Override
    public void setPadBytes(byte[] data) {

    }

    @Override
    public byte[] getPadBytes() {
        return null;
    }

    @Override
    public void setFillText(String text) {

    }

    @Override
    public void setFillBytes(byte[] data) {

    }

    @Override
    public byte[] getTrack2Data() {
        return null;
    }

    @Override
    public void setTailText(String text) {

    }

    @Override
    public void setTailBytes(byte[] data) {

    }

    @Override
    public byte[] getTailBytes() {
        return null;
    }

    @Override
    public void setEndText(String text) {

    }

    /**
     * setResponse discards its array, and no getter here returns a response.
     */
    @Override
    public void setResponse(byte[] data) {

    }

    @Override
    public byte[] getEmvTags() {
        return null;
    }

    @Override
    public int getResponseLength() {
        return 0;
    }

    @Override
    public void setStateText(String text) {

    }

    /**
     * setStatusText below discards its argument, so this getter returns the shared text field,
     * null by default, rather than the last status set.
     */
    @Override
    public String getStatusText() {
        return text;
    }

    @Override
    public void setStatusText(String text) {

    }

    /**
     * Reports statusCode; nothing in this class sets it, so the result is 0 until a subclass
     * overrides this method.
     */
    @Override
    public int getErrorCode() {
        return statusCode;
    }

    @Override
    public void setErrorText(String text) {

    }

    @Override
    public int getResultCode() {
        return statusCode;
    }

    @Override
    public void setResultText(String text) {

    }

    /**
     * cancelIcWaitingStatus only reads statusCode; it changes no field and returns 0 by default.
     */
    @Override
    public int cancelIcWaitingStatus() {
        return statusCode;
    }

    @Override
    public void setReplyText(String text) {

    }

    /**
     * clearState, like reset, leaves statusCode, text, buffer and data as they are.
     */
    @Override
    public void clearState() {

    }

    @Override
    public void setLastText(String text) {

    }
}
