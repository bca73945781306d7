package com.bixolon.icpayksn;

/**
 * Results of a card read (msg.arg1 of message 1000).
 */
public class SmartCardRWKsNetConst {
	public static final int SC_KS_NET_SUCCESS_READ_CARD_DATA = 1;
	public static final int SC_KS_NET_NO_CARD = -1;
	public static final int SC_KS_NET_ERROR_MS_ONLY = 9;
}
