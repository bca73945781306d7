package com.fenvilia.services.smartcardrwnice;

import com.fenvilia.services.CommonProperties;

/**
 * Smart Card Reader properties. parseFrame fills the protocol mode, voltage setting, response and
 * buffer from reply frames.
 */
public class SmartCardRWNiceProperties extends CommonProperties {

	/**
	 * These values are fixed, so their getters always return the same numbers.
	 */
	private final boolean autoPowerOn = false;
	private final int maxApduLength = 4;
	private final int headerSize = 3;
	private final int minLength = 4;
	private final int retryCount = 3;
	/**
	 * 0xE0000000 exceeds Integer.MAX_VALUE, so as an int it is negative.
	 */
	private final int maxLimit = 0xE0000000;
	private final int lengthCode = 0x03;
	private final int limitValue = 0xE0000000;

	/**
	 * Power Mode property
	 */
	private int powerMode = 0x02;

	/**
	 * Card Type property
	 */
	private int cardType = 0;

	/**
	 * Status Flags property
	 */
	private int statusFlags = 0;

	/**
	 * Ready flag; always false.
	 */
	private final boolean ready = false;

	/**
	 * ATR data
	 */
	private byte[] atr = new byte[0];

	/**
	 * Voltage Setting property
	 */
	private int voltageSetting = 0;

	/**
	 * Protocol Mode property
	 */
	private int protocolMode = 0;

	/**
	 * Response data, set from a received data frame.
	 */
	private byte[] response = new byte[0];

	/**
	 * Buffer data, set from a received data frame.
	 */
	private byte[] buffer = new byte[0];

	/**
	 * @return the atr
	 */
	public byte[] getAtr() {
		// Getters return the stored array itself, so callers share it with this object.
		return atr;
	}

	/**
	 * @return the response
	 */
	public byte[] getResponse() {
		return response;
	}

	/**
	 * @return the buffer
	 */
	public byte[] getBuffer() {
		return buffer;
	}

	/**
	 * @param atr the atr to set
	 */
	public void setAtr(byte[] atr) {
		this.atr = atr;
	}

	/**
	 * @param response the response to set
	 */
	public void setResponse(byte[] response) {
		this.response = response;
	}

	/**
	 * Sets the buffer, or clears the current buffer's contents when null is given.
	 *
	 * @param buffer the buffer to set
	 */
	public void setBuffer(byte[] buffer) {
		// Passing null zeroes the current array in place and keeps it, so holders of that array
		// see zeros.
		if (buffer == null) {
			final byte bytes[] = this.buffer;
			for (int i = 0; i < bytes.length; i++)
				bytes[i] = (byte) 0;

		} else {
			this.buffer = buffer;
		}
	}

	/**
	 * Parses a received data frame and applies it to the properties.
	 * <p>
	 * The frame consists of one byte, two bytes, four single status bytes and the remaining data.
	 * Depending on the first data byte and the last status byte, either the protocol mode and the response
	 * or the voltage setting and the buffer are updated.
	 * </p>
	 *
	 * @param bytes the frames that are received.
	 */
	public void parseFrame(final byte[] bytes) {

		final byte f1[] = new byte[1];
		final byte f2[] = new byte[2];
		final byte s1[] = new byte[1];
		final byte s2[] = new byte[1];
		final byte s3[] = new byte[1];
		final byte s4[] = new byte[1];
		// The header is 1 + 2 + 4 = 7 bytes, and d1 takes the rest; for example, a 10-byte frame
		// gives 3 data bytes. d1[0] is read below, so a frame needs at least 8 bytes.
		final byte[] d1 = new byte[bytes.length - f1.length - f2.length - s1.length - s2.length - s3.length - s4.length];

		f1[0] = bytes[0];

		int i = 1;
		for (int j = 0; j < f2.length; j++) {
			f2[j] = bytes[i];
			i++;
		}

		s1[0] = bytes[i++];
		s2[0] = bytes[i++];
		s3[0] = bytes[i++];
		s4[0] = bytes[i++];

		for (int j = 0; j < d1.length; j++) {
			d1[j] = bytes[i];
			i++;
		}

		// The first data byte selects the action. For 0x00 to 0x03 the fourth status byte decides;
		// 0xFF, 0xF3 and 0xF4 set the voltage; other values change nothing.
		switch (d1[0]) {
			case 0x00:
			case 0x01:
			case 0x02:
			case 0x03:
				if (s4[0] == 0x30) {
					this.setProtocolMode(5);
					// The whole frame, header included, is stored, not just d1.
					this.setResponse(bytes);

				} else if (s4[0] == 0x40) {
					this.setProtocolMode(6);
					this.setResponse(bytes);

				} else if (s4[0] == 0x50) {
					this.setVoltageSetting(0x08);
					this.setBuffer(bytes);

				} else {
					this.setVoltageSetting(0x01);
					this.setBuffer(bytes);
				}
				break;
			case (byte) 0xFF:
				this.setVoltageSetting(-1);
				break;
			case (byte) 0xF3:
				this.setVoltageSetting(0x03);
				this.setBuffer(bytes);
				break;
			case (byte) 0xF4:
				this.setVoltageSetting(0x04);
				this.setBuffer(bytes);
				break;
		}

		// The local data copy is zeroed after use.
		for (int j = 0; j < d1.length; j++) {
			d1[j] = 0;
		}

	}

	/**
	 * @return the autoPowerOn
	 */
	public boolean isAutoPowerOn() {
		return this.autoPowerOn;
	}

	/**
	 * @return the maxApduLength
	 */
	public int getMaxApduLength() {
		return this.maxApduLength;
	}

	/**
	 * @return the headerSize
	 */
	public int getHeaderSize() {
		return this.headerSize;
	}

	/**
	 * @return the minLength
	 */
	public int getMinLength() {
		return this.minLength;
	}

	/**
	 * @return the retryCount
	 */
	public int getRetryCount() {
		return this.retryCount;
	}

	/**
	 * Sets the power mode (PowerMode).
	 *
	 * @param powerMode the power Mode to set
	 */
	public void setPowerMode(int powerMode) {
		this.powerMode = powerMode;
	}

	/**
	 * Gets the power mode (PowerMode).
	 *
	 * @return the power Mode
	 */
	public int getPowerMode() {
		return this.powerMode;
	}

	/**
	 * Sets the card type (CardType).
	 *
	 * @param cardType the card Type to set
	 */
	public void setCardType(int cardType) {
		this.cardType = cardType;
	}

	/**
	 * Gets the card type (CardType).
	 *
	 * @return the card Type
	 */
	public int getCardType() {
		return this.cardType;
	}

	/**
	 * Sets the status flags (StatusFlags).
	 *
	 * @param statusFlags the status flags to set
	 */
	public void setStatusFlags(int statusFlags) {
		this.statusFlags = statusFlags;
	}

	/**
	 * Gets the status flags (StatusFlags).
	 *
	 * @return the status flags
	 */
	public int getStatusFlags() {
		return this.statusFlags;
	}

	/**
	 * @return the ready
	 */
	public boolean isReady() {
		return this.ready;
	}

	/**
	 * Gets the length code (LengthCode).
	 *
	 * @return the length code
	 */
	public int getLengthCode() {
		return this.lengthCode;
	}

	/**
	 * Gets the limit value (LimitValue).
	 *
	 * @return the limit value
	 */
	public int getLimitValue() {
		return this.limitValue;
	}

	/**
	 * Sets the voltage setting (VoltageSetting).
	 *
	 * @param voltageSetting the voltage Setting to set
	 */
	public void setVoltageSetting(int voltageSetting) {
		this.voltageSetting = voltageSetting;
	}

	/**
	 * Gets the voltage setting (VoltageSetting).
	 *
	 * @return the voltage Setting
	 */
	public int getVoltageSetting() {
		return this.voltageSetting;
	}

	/**
	 * Sets the protocol mode (ProtocolMode).
	 *
	 * @param protocolMode the protocol Mode to set
	 */
	public void setProtocolMode(int protocolMode) {
		this.protocolMode = protocolMode;
	}

	/**
	 * Gets the protocol mode (ProtocolMode).
	 *
	 * @return the protocol Mode
	 */
	public int getProtocolMode() {
		return this.protocolMode;
	}

	/**
	 * @return the maxLimit
	 */
	public int getMaxLimit() {
		return this.maxLimit;
	}

}
