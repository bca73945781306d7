/*
 * Holds the reader state the service reports: mode, session flags, status, ATR, protocol type,
 * voltage, last response and buffer. attachProperties hands this instance to the printer object,
 * so both the service and the printer can call its setters. parseResponseFrame splits a reply
 * frame into header and data bytes. It then records either a voltage with the whole frame as last
 * response, or a protocol type with the frame as buffer. Several capability getters return fixed
 * literals.
 */
package com.fenvilia.services.smartcardrwkicc;

import com.fenvilia.services.CommonProperties;

public class SmartCardRWKiccProperties extends CommonProperties {

	private final boolean compareFirmware = false;
	private final int powerReporting = 4;
	private final int statisticsReporting = 3;
	private final int updateFlags = -536870912;
	private final int updateFlagsExtra = -536870912;
	private final int powerOnLevel = 3;
	private final int protocolLevel = 4;
	private final int checkLevel = 3;

	private final boolean capPowerSave = false;

	private int mode = 2;
	private int status = 0;
	private int sessionFlags = 0;
	/**
	 * Byte arrays start empty rather than null, so getters return a non-null array until a setter
	 * stores null.
	 */
	private byte[] atr = new byte[0];
	private int protocolType = 0;
	private int voltage = 0;
	private byte[] lastResponse = new byte[0];
	private byte[] buffer = new byte[0];

	public boolean isCompareSupported() {
		return compareFirmware;
	}

	public int getPowerOnLevel() {
		return 4;
	}

	public int getProtocolLevel() {
		return 3;
	}

	public int getUpdateFlags() {
		return -536870912;
	}

	public int getCheckLevel() {
		return 3;
	}

	public int getMaxTimeout() {
		return 4;
	}

	public int getSessionFlags() {

		return sessionFlags;
	}

	public int getVoltageLevel() {
		return 3;
	}

	public byte[] getAtr() {
		return this.atr;
	}

	public int getProtocolType() {
		return this.protocolType;
	}

	public int getVoltage() {
		return this.voltage;
	}

	public byte[] getLastResponse() {
		return this.lastResponse;
	}

	public byte[] getBuffer() {
		return this.buffer;
	}

	public void setAtr(byte[] buffer) {
		this.atr = buffer;
	}

	public void setLastResponse(byte[] buffer) {
		this.lastResponse = buffer;
	}

	public void setBuffer(byte[] buffer) {

		// A null argument keeps the current array and zeroes it in place, so every holder of that
		// array sees zeros; on the initial empty array it does nothing. A non-null argument is
		// stored by reference.
		if (buffer == null) {
			for (int i = 0; i < this.buffer.length; i++) {
				this.buffer[i] = 0;
			}
		} else {
			this.buffer = buffer;
		}
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void parseResponseFrame(byte[] buffer) {
		byte[] STX = new byte[1];
		byte[] Length = new byte[2];
		byte[] Index = new byte[1];
		byte[] Command = new byte[1];
		byte[] Address = new byte[1];
		byte[] Option = new byte[1];
		// The header is 7 bytes (STX, two length bytes, index, command, address, option), and
		// Data's size comes from buffer.length rather than the length bytes. For example, a
		// 10-byte frame gives 3 data bytes from indexes 7-9. The frame must hold at least 8 bytes,
		// since Data[0] is read below.
		byte[] Data = new byte[buffer.length
				- (STX.length + Length.length + Index.length + Command.length
						+ Address.length + Option.length)];

		int index = 0;

		STX[0] = buffer[index++];

		for (int i = 0; i < Length.length; i++) {
			Length[i] = buffer[index++];
		}

		Index[0] = buffer[index++];
		Command[0] = buffer[index++];
		Address[0] = buffer[index++];
		Option[0] = buffer[index++];

		for (int i = 0; i < Data.length; i++) {
			Data[i] = buffer[index++];
		}

		// Data[0] of 0-3 with option 48 or 64 records voltage 5 or 6; any other option sets
		// protocol 8 for option 80, else 1, and keeps the frame as buffer. Data[0] of -1, -13 or
		// -12 sets protocol -1, 3 or 4, and any other value changes nothing.
		if (Data[0] == 0
				|| Data[0] == 1
				|| Data[0] == 2
				|| Data[0] == 3) {

			if (Option[0] == 48) {
				setVoltage(5);
				setLastResponse(buffer);

			} else if (Option[0] == 64) {

				setVoltage(6);
				setLastResponse(buffer);

			} else {
				int protocol = 0;
				if (Option[0] == 80) {
					protocol = 8;
				} else {
					protocol = 1;
				}

				setProtocolType(protocol);
				setBuffer(buffer);
			}

		} else if (Data[0] == -1) {
			setProtocolType(-1);

		} else if (Data[0] == -13) {
			setProtocolType(3);
			setBuffer(buffer);

		} else if (Data[0] == -12) {
			setProtocolType(4);
			setBuffer(buffer);
		}

		// Only this local copy is zeroed; a frame stored by setLastResponse or setBuffer is the
		// caller's array and keeps its bytes.
		for (int i = 0; i < Data.length; i++) { // Clear Data buffer.

			Data[i] = 0;
		}
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setSessionFlags(int flags) {

		sessionFlags = flags;
	}

	public void setProtocolType(int type) {
		this.protocolType = type;
	}

	public void setVoltage(int voltage) {
		this.voltage = voltage;
	}

	public int getPowerFlags() {
		return -536870912;
	}

	public int getMode() {
		return mode;
	}

	public int getStatus() {

		return status;
	}

	public boolean isRestartRequired() {
		return false;
	}

}
