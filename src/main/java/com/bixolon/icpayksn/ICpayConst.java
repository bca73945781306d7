package com.bixolon.icpayksn;

/**
 * Handler message codes the screens receive (msg.what).
 */
public class ICpayConst {
	public static final int PROCESS_READ_IC_CARD_DATA = 1000;
	public static final int PROCESS_REQUEST_DSC_SHOP_DOWNLOAD = 1008;
	public static final int PROCESS_CHECK_PRINTER_STATUS = 1010;
}
