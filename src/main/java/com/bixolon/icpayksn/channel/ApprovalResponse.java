package com.bixolon.icpayksn.channel;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Holds the last VAN reply of a payment (MainActivity.approvalResponse): KsNetPaymentProcessor hands
 * it the whole reply frame with setResponse, then the amount, the installment and the masked card
 * or keyed identity; the receipt, the completed screens and the caller's record read it back.
 *
 * Offsets count from the first byte of the frame, the four length digits included, as in
 * KsNetPaymentProcessor. The reply echoes the request's header up to [39], then carries the
 * VAN's own fields, of which [40..44], [49..60], [62..93] and [94..105] are read here.
 */
public class ApprovalResponse extends PrinterChannelBase implements PrinterChannel {

    private byte[] response = null;
    private String amount = "";
    private String installment = "";
    private String identification = "";

    /**
     * Copies the reply: the caller zero-fills its buffer right after this call.
     */
    @Override
    public void setResponse(byte[] data) {
        response = data == null ? null : Arrays.copyOf(data, data.length);
    }

    @Override
    public void setTotalAmount(String amount) {
        this.amount = amount;
    }

    @Override
    public void setInstallment(String installment) {
        this.installment = installment;
    }

    @Override
    public void setIdentificationNo(String identification) {
        this.identification = identification;
    }

    /**
     * Forgets the reply and the values set with it, so no card data stays after a payment.
     */
    @Override
    public void clearState() {
        if (response != null) {
            Arrays.fill(response, (byte) 0);
        }
        response = null;
        amount = "";
        installment = "";
        identification = "";
    }

    /** The text at [offset, offset + length) of the reply (EUC-KR), "" without a reply. */
    private String field(int offset, int length) {
        if (response == null || response.length < offset + length) {
            return "";
        }
        try {
            return new String(response, offset, length, "EUC-KR");
        } catch (UnsupportedEncodingException e) {
            return new String(response, offset, length);
        }
    }

    /** Service code [5..6] (IC, MS, HK). */
    @Override
    public String getServiceCode() {
        return field(5, 2);
    }

    /** Message type [9..12] (0210, 0430). */
    @Override
    public String getMessageType() {
        return field(9, 4);
    }

    public String getTerminalNo() {
        return field(14, 10);
    }

    /** Order number [28..39]. */
    @Override
    public String getOrderNo() {
        return field(28, 12);
    }

    /** 'O' accepted or 'X' refused [40]. */
    @Override
    public String getApprovalFlag() {
        return field(40, 1);
    }

    public String getResponseCode() {
        return field(41, 4);
    }

    /** yyMMddHHmmss [49..60]. */
    public String getApprovalDate() {
        return field(49, 12);
    }

    public String getMessage1() {
        return field(62, 16);
    }

    public String getMessage2() {
        return field(78, 16);
    }

    public String getApprovalNo() {
        return field(94, 12);
    }

    public String getCardName() {
        return field(106, 16);
    }

    /** Issuer code [122..123]. */
    @Override
    public String getIssuerCode() {
        return field(122, 2);
    }

    public String getIssuerName() {
        return field(124, 16);
    }

    /** Acquirer code [140..141]. */
    @Override
    public String getAcquirerCode() {
        return field(140, 2);
    }

    public String getAcquirerName() {
        return field(142, 16);
    }

    public String getMerchantNo() {
        return field(158, 15);
    }

    public String getBalance() {
        return field(185, 12);
    }

    /** ' ' when the identity was keyed [199]. */
    public String getInputType() {
        return field(199, 1);
    }

    public String getCardType() {
        return field(220, 4);
    }

    /** Terminal code [24..27]. */
    @Override
    public String getTerminalCode() {
        return field(24, 4);
    }

    /** Work code [7..8]. */
    public String getWorkCode() {
        return field(7, 2);
    }

    /** Encryption flag [13]. */
    public String getEncryptionFlag() {
        return field(13, 1);
    }

    /** Detail code [45..48]. */
    public String getDetailCode() {
        return field(45, 4);
    }

    /** First notice text [224..263]. */
    public String getNotice1() {
        return field(224, 40);
    }

    /** Second notice text [264..303]. */
    public String getNotice2() {
        return field(264, 40);
    }

    public String getTotalAmount() {
        return amount;
    }

    public String getInstallment() {
        return installment;
    }

    /** The masked card number or the keyed identity. */
    public String getIdentificationNo() {
        return identification;
    }

    @Override
    public byte[] encodeBlock(byte[] data, int length) {
        return null;
    }

    @Override
    public void setSignImageDirectory(String directory) {
    }

    @Override
    public String getSignImageName() {
        return null;
    }

    @Override
    public void setLogDirectory(String directory) {
    }

    @Override
    public String getSignImagePath() {
        return null;
    }

    @Override
    public String getLogDirectory() {
        return null;
    }
}
