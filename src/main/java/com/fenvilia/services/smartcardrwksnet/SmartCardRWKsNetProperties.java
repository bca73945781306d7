/*
 * Holds the settings and transfer state for the K's Net smart card reader service. Fixed values
 * such as retries, timeout, masks and feature flags have only getters. Level, state, mode, slots,
 * buffers, pending count, offset and key have setters. The base service passes a new instance to
 * its superclass constructor and, on a successful claim, hands it to an SPP_R215 printer.
 */
package com.fenvilia.services.smartcardrwksnet;

import com.fenvilia.services.CommonProperties;

/**
 * This class represents the properties of the smart card reader/writer K's Net service.
 */
public class SmartCardRWKsNetProperties extends CommonProperties {
	
	public SmartCardRWKsNetProperties() {
		
	}

	public boolean isAckEnabled() { return ackEnabled; }
	public int getMaxRetries() { return maxRetries; }
	public int getTimeoutSeconds() { return timeoutSeconds; }
	/**
	 * Sets bits 29, 30 and 31, giving 0xE0000000; because bit 31 is the sign bit, the int value is
	 * negative. It matches ignoreMask, so it equals getErrorMask.
	 */
	public int getDefaultErrorMask() {
		return 0
			| 1 << 29
			| 1 << 30
			|(1 << 31)
			;
	}
	public int getErrorMask() { return errorMask; }
	public int getBaudIndex() { return baudIndex; }
	public int getFrameLength() { return frameLength; }
	public int getLevel() { return level; }
	public int getState() { return state; }
	public boolean isCardPresentCheck() { return cardPresentCheck; }
	public int getMode() { return mode; }
	/**
	 * Returns the stored array itself, so a caller that writes into it changes the buffer held
	 * here.
	 */
	public byte[] getRxBuffer() { return rxBuffer; }
	public int getPending() { return pending; }
	public int getCount() { return count; }
	public int getOffset() { return offset; }
	public byte[] getTxBuffer() { return txBuffer; }
	public byte[] getKey() { return key; }
	public int getCurrentSlot() { return currentSlot; }
	public int getSlotSelection() { return slotSelection; }
	public int getTransmissionMode() { return transmissionMode; }
	public boolean isAutoClear() { return autoClear; }
	/** Certificates and session keys are not supported (setSessionKey and verifyCertificate throw). */
	public boolean isCertificateSupported() { return certificateSupported; }
	public boolean isSessionKeySupported() { return sessionKeySupported; }
		
	public void setLevel(int level) { this.level = level; }
	public void setState(int state) { this.state = state; }
	public void setMode(int mode) { this.mode = mode; }
	public void setCurrentSlot(int slot) { this.currentSlot = slot; }
	public void setSlotSelection(int slot) { this.slotSelection = slot; }
	public void setCardPresentCheck(boolean check) { this.cardPresentCheck = check; }
	public void setRxBuffer(byte[] rxBuffer) { this.rxBuffer = rxBuffer; }
	public void setPending(int n) { this.pending = n; }
	public void setOffset(int n) { this.offset = n; }
	public void setTxBuffer(byte[] txBuffer) { 
		this.txBuffer = txBuffer; 
	}
	 /**
	  * A null key zeroes the current array in place, so anyone still holding the array from getKey
	  * sees the zeros; while the key is still the initial empty array, nothing changes. A non-null
	  * key replaces the reference, keeping the caller's array.
	  */
	 public void setKey(byte[] key) { 
		
		// A null key clears the current key in place.
		if (key == null) {
			for (int i = 0; i < this.key.length; i++) {
				this.key[i] = (byte) 0;
			}
			return;
		}
		
	 	this.key = key; 
	 	
	 }
	 
	 public void setReserved(byte[] reserved) {
		 // The value is not stored.
	 }
	
	private final boolean ackEnabled = false;
	private final int maxRetries = 4;
	private final int timeoutSeconds = 3;
	private final int ignoreMask = 0
			| 1 << 29
			| 1 << 30
			|(1 << 31)
			; 
	/**
	 * Copies ignoreMask, so the active mask starts equal to the default mask.
	 */
	private final int errorMask = ignoreMask;
	private final int baudIndex = 3;
	private final int frameLength = 4;
	private int level = 2;
	private int state = 0;
	private int mode = 0;
	private boolean cardPresentCheck = false;
	private int currentSlot = 0;
	private int slotSelection = 0;
	private final int transmissionMode = 0;
	private final boolean autoClear = false;
	private final boolean certificateSupported = false;
	private final boolean sessionKeySupported = false;
	private final int count = 3;
	/**
	 * The buffers and key start as empty arrays rather than null.
	 */
	private byte[] rxBuffer = {};
	private int pending = 0;
	private int offset = 0;
	private byte[] txBuffer = {};
	private byte[] key = {};

}
