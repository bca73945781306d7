/*
 * Declares, with no logic of its own, the operations a channel implementation must offer. These
 * are setters that take text or byte arrays, getters that return byte arrays, Strings or ints,
 * request and download calls that take transaction fields and return an int code, and encode calls
 * that build byte arrays. The implementing class, such as a subclass of PrinterChannelBase,
 * decides what any call stores or returns. The interface defines no shared state and no call
 * order.
 */
package com.bixolon.icpayksn.channel;

import java.nio.ByteBuffer;

/**
 * Contract for a printer channel: paired setters and getters for named byte sections and text
 * fields, a family of request calls that each return an int code, and encode calls that produce
 * byte arrays. PrinterChannelBase supplies a default for almost every member.
 */
public interface PrinterChannel {
    /**
     * setFrameData takes a String while getFrameData returns a byte array; the interface leaves
     * the conversion between them, and any character encoding, to the implementation.
     */
    void setFrameData(String text);
    byte[] getFrameData();
    /**
     * setTotalAmount, setInstallment and setIdentificationNo have no getter of their own in this
     * interface; the byte getters declared between them do not read those values back.
     */
    void setTotalAmount(String amount);
    byte[] getHeaderData();
    void setInstallment(String installment);
    byte[] getTrailerData();
    void setIdentificationNo(String identificationNo);
    byte[] getFooterData();
    void setChunkData(String text);
    byte[] getChunkData();
    void setBlockData(String text);
    byte[] getBlockData();
    void setPacketData(String text);
    byte[] getPacketData();
    void reset();
    /**
     * In this run of String members only setLabel/getLabel and setNote/getNote share a name, so a
     * value given to setFormat, setTitle, setCaption, setTag or setKey has no declared getter.
     */
    void setFormat(String text);
    String getServiceCode();
    void setTitle(String text);
    String getMessageType();
    void setCaption(String text);
    String getLabel();
    void setLabel(String text);
    String getOrderNo();
    void setTag(String text);
    String getApprovalFlag();
    void setKey(String text);
    String getNote();
    void setNote(String text);
    /**
     * getDescription through getFirmware are read-only here, with no matching setter, so their
     * values can come only from an implementation's own state.
     */
    String getDescription();
    String getAlias();
    String getSource();
    String getTerminalCode();
    String getOwner();
    String getIssuerCode();
    String getLocale();
    String getAcquirerCode();
    String getModel();
    String getSerial();
    String getVendor();
    String getFirmware();
    int getCount();
    /**
     * Every request method reports its outcome as an int. Under the base defaults that int equals
     * getErrorCode, getResultCode and cancelIcWaitingStatus, because all of them read the same field.
     */
    int requestFallback(String time, int cardErrorCode, byte[] response);
    int requestIcData(String time, String amount, int options, byte[] response);
    /**
     * Amounts, installment months, dates and approval numbers all travel as Strings, so their
     * format and validation rest with the implementation.
     */
    int requestCreditCancel(String terminalNo, String businessNo, String installmentMonths, String totalAmount, String vatAmount, String originalApprovalDate, String originalApprovalNo, boolean mPosConnect);
    int requestCreditApproval(String terminalNo, String businessNo, String installmentMonths, String vatAmount, String totalAmount, boolean hasSignature);
    int downloadShopInfo(String businessNumber, String tid, boolean digitalSign);
    int requestCashCancel(boolean cardRead, String terminalNo, String identityNumber, String cancelReason, boolean isPersonal, String totalAmount, String vatAmount, String originalApprovalNo, String originalApprovalDate);
    int requestCashApproval(boolean cardRead, String terminalNo, String identityNumber, boolean isPersonal, String totalAmount, String vatAmount);
    /**
     * The two int parameters are named capacity and limit here but index and offset in
     * PrinterChannelBase; only their order is part of the contract.
     */
    ByteBuffer getBuffer(int capacity, int limit);
    void setErrorCode(int errorCode);
    void setErrorMessage(String errorMessage);
    void setCardData(ByteBuffer data);
    void setHardwareId(byte[] data);
    /**
     * PrinterChannelBase defines no encodeBlock, so a concrete subclass of it must implement this
     * method itself.
     */
    byte[] encodeBlock(byte[] data, int length);
    byte[] encodeFrame(int start, String text, String data, String type);
    byte[] encodeChunk(int rowStart, byte[] data);
    byte[] encodeText(String text1, String text2, String name);
    /**
     * The seventeen getSlot methods, Aa through Aq, take no arguments and have no setters here.
     */
    String getSlotAa();
    String getSlotAb();
    String getSlotAc();
    String getSlotAd();
    String getSlotAe();
    String getSlotAf();
    String getSlotAg();
    String getSlotAh();
    String getSlotAi();
    String getSlotAj();
    String getSlotAk();
    String getSlotAl();
    String getSlotAm();
    String getSlotAn();
    String getSlotAo();
    String getSlotAp();
    String getSlotAq();
    /**
     * getErrorMessage has no default body, and setSignImageDirectory is implemented nowhere in the base class.
     */
    String getErrorMessage();
    ByteBuffer getBufferView(int startX, int endX);
    void setResponseLength(int length);
    void setSignImageDirectory(String directory);
    void setReadType(byte[] readType);
    /**
     * getSignImageName, getSignImagePath, setLogDirectory and getLogDirectory also have no body in
     * PrinterChannelBase.
     */
    String getSignImageName();
    void setLength(int length);
    void setLogDirectory(String directory);
    void setReadToken(byte[] data);
    String getSignImagePath();
    /**
     * getByteAt returns a byte array, not a single byte, for the index it is given.
     */
    byte[] getByteAt(int i);
    void setCode(String text);
    void setReadHardwareId(byte[] data);
    String getLogDirectory();
    void setToken(String text);
    void setExpiry(byte[] data);
    int requestIntegrityData();
    /**
     * Among the byte members that follow, some setters have a same-named getter declared elsewhere
     * in the list, such as setAuxBytes with getAuxBytes or setExpiry with getExpiry, while the
     * Text setters, apart from setStatusText, have no getter at all.
     */
    void setIndexText(String text);
    void setCardNumber(byte[] data);
    int requestDeviceInformation();
    void setOffsetText(String text);
    void setOffsetBytes(byte[] data);
    byte[] getHardwareId();
    void setHeaderText(String text);
    void setHeaderBytes(byte[] data);
    byte[] getReadType();
    void setTrailerText(String text);
    void setTrailerBytes(byte[] data);
    byte[] getReadToken();
    void setFooterText(String text);
    void setTrack2Data(byte[] data);
    byte[] getReadHardwareId();
    void setChunkText(String text);
    void setChunkBytes(byte[] data);
    byte[] getExpiry();
    void setBlockText(String text);
    void setEmvTags(byte[] data);
    byte[] getCardNumber();
    void setPacketText(String text);
    void setPacketBytes(byte[] data);
    byte[] getAuxBytes();
    void setAuxText(String text);
    void setAuxBytes(byte[] data);
    byte[] getExtraBytes();
    void setExtraText(String text);
    void setExtraBytes(byte[] data);
    byte[] getReserveBytes();
    void setReserveText(String text);
    void setReserveBytes(byte[] data);
    byte[] getPadBytes();
    void setPadText(String text);
    void setPadBytes(byte[] data);
    byte[] getTrack2Data();
    void setFillText(String text);
    void setFillBytes(byte[] data);
    byte[] getTailBytes();
    void setTailText(String text);
    void setTailBytes(byte[] data);
    byte[] getEmvTags();
    void setEndText(String text);
    void setResponse(byte[] data);
    int getResponseLength();
    void setStateText(String text);
    String getStatusText();
    void setStatusText(String text);
    int getErrorCode();
    void setErrorText(String text);
    int getResultCode();
    void setResultText(String text);
    int cancelIcWaitingStatus();
    void setReplyText(String text);
    void clearState();
    void setLastText(String text);
}
