/*
 * Implements the reader's service interface on top of the base service. Property getters and
 * setters cast getProperties() to SmartCardRWKiccProperties, which the base constructor supplies,
 * and delegate to it. readData, exchangeData, setMode and setSessionFlags each queue one PrintJob
 * on jobQueue and then block on the base response queue with take(). That call has no timeout, so
 * a reader that never answers keeps the caller waiting. Insertion, removal, statistics, output
 * clearing, interface mode, power notify and writeData are rejected with ProtocolException code
 * 106.
 */
package com.fenvilia.services.smartcardrwkicc;

import app.device.services.SmartCardReaderService18;
import app.device.ProtocolException;

import com.fenvilia.services.PrintJob;

public class SmartCardRWKiccService18 extends SmartCardRWKiccBaseService implements
		SmartCardReaderService18 {

	@SuppressWarnings("unused")
	private final static String className = "SmartCardRWKiccService18";

	/**
	 * Each getter here reads the shared properties object, so values stored there show up without
	 * sending a reader command.
	 */
	@Override
	public int getPowerFlags() {
		return ((SmartCardRWKiccProperties) getProperties()).getPowerFlags();
	}

	@Override
	public int getUpdateFlags() {
		return ((SmartCardRWKiccProperties) getProperties()).getUpdateFlags();
	}

	@Override
	public boolean getCapStatisticsReporting() {
		return ((SmartCardRWKiccProperties) getProperties()).getCapStatisticsReporting();
	}

	@Override
	public int getCheckLevel() {
		return ((SmartCardRWKiccProperties) getProperties()).getCheckLevel();
	}

	@Override
	public boolean getCapUpdateStatistics() {
		return ((SmartCardRWKiccProperties) getProperties()).getCapUpdateStatistics();
	}

	@Override
	public int getDataCount() {
		return ((SmartCardRWKiccProperties) getProperties()).getDataCount();
	}

	@Override
	public boolean isDataEventEnabled() {
		return ((SmartCardRWKiccProperties) getProperties()).isDataEventEnabled();
	}

	@Override
	public int getMaxTimeout() {
		return ((SmartCardRWKiccProperties) getProperties()).getMaxTimeout();
	}

	@Override
	public int getMode() {
		return ((SmartCardRWKiccProperties) getProperties()).getMode();
	}

	@Override
	public int getOutputId() {
		return ((SmartCardRWKiccProperties) getProperties()).getOutputId();
	}

	@Override
	public int getPowerNotify() {
		return ((SmartCardRWKiccProperties) getProperties()).getPowerNotify();
	}

	@Override
	public int getPowerState() {
		return ((SmartCardRWKiccProperties) getProperties()).getPowerState();
	}

	@Override
	public int getStatus() {
		return ((SmartCardRWKiccProperties) getProperties()).getStatus();
	}

	@Override
	public int getSessionFlags() {
		return ((SmartCardRWKiccProperties) getProperties()).getSessionFlags();
	}

	@Override
	public boolean isRestartRequired() {
		return ((SmartCardRWKiccProperties) getProperties()).isRestartRequired();
	}

	@Override
	public int getVoltageLevel() {
		return ((SmartCardRWKiccProperties) getProperties()).getVoltageLevel();
	}

	@Override
	public void clearInput() {
		// Drops queued reply frames only; the buffer, ATR and last response held in the properties
		// are left unchanged.
		getResponseQueue().clear();
	}

	@Override
	public void clearOutput() throws ProtocolException {
		throw new ProtocolException(106,
				"The specified method is not supported by the UnifiedPOS Service.");

	}

	@Override
	public void endInsertion() throws ProtocolException {
		throw new ProtocolException(106,
				"The specified method is not supported by the UnifiedPOS Service.");

	}

	@Override
	public void endRemoval() throws ProtocolException {
		throw new ProtocolException(106,
				"The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public byte[] getBuffer() {
		return ((SmartCardRWKiccProperties) getProperties()).getBuffer();
	}

	@Override
	public byte[] getLastResponse() {
		return ((SmartCardRWKiccProperties) getProperties()).getLastResponse();
	}

	@Override
	public int getProtocolType() {
		return ((SmartCardRWKiccProperties) getProperties()).getProtocolType();
	}

	@Override
	public int getVoltage() {
		return ((SmartCardRWKiccProperties) getProperties()).getVoltage();
	}

	@Override
	public byte[] getAtr() {
		return ((SmartCardRWKiccProperties) getProperties()).getAtr();
	}

	@Override
	public void writeData(int pType, int pTimeOut, String pManufacturerIC)
			throws ProtocolException {
		throw new ProtocolException(106,
				"The specified method is not supported by the UnifiedPOS Service.");
	}

	/**
	 * Only action 11 is accepted. data[0] is both the command sent and, on success, the
	 * returned data; count[0] receives its length.
	 */
	@Override
	public void readData(int action, int[] count, String[] data)
			throws ProtocolException {

		// Checks run in this order: enabled device, a non-empty count array, a non-empty data
		// array, then action 11; the first that fails decides the message.
		if (!isDeviceEnabled()) {
			throw new ProtocolException(106,
					"The device is not enabled.");
		}
		if (count == null || count.length == 0) {
			throw new ProtocolException(106,
					"The count value is not valid for the smart card present in the SCR/W.");
		}
		if (data == null || data.length == 0) {
			throw new ProtocolException(106,
					"Invalid parameter");
		}
		if (action != 11) {

			throw new ProtocolException(106,
					"The action is not valid for the type of smart card present in the SCR/W.");

		}

		try {
			// data[0] becomes bytes with the platform default charset, and the returned text below
			// is decoded the same way.
			jobQueue.put(new PrintJob(-1, getPrinter().wrapSmartCardData(data[0].getBytes())));

			byte[] response = getResponseQueue().take();

			// A valid reply starts with bytes 2 and -128 and ends with -1; a frame without that
			// framing is refused before its error byte is read.
			if (response[0] != 2
					|| response[1] != -128
					|| response[response.length - 1] != -1) {
				throw new ProtocolException(106,
						"The response of SCR/W is invalid");
			}

			if (response[3] != 0) {
				int errorCode = response[3] & 0xFF;
				throw new ProtocolException(106,
						getErrorMessage(errorCode));
			}

			// Byte 2 less one gives the data length, and the text starts at byte 4; e.g. the frame
			// 2, -128, 5, 0, 'A', 'B', 'C', 'D', -1 gives count 4 and data "ABCD".
			count[0] = (response[2] & 0xFF) - 1;
			data[0] = new String(response,
					4,
					count[0]);

		} catch (InterruptedException ie) {
			throw new ProtocolException(106,
					ie.getMessage());
		}

	}

	/**
	 * A null argument zeroes the current buffer in place instead of replacing it.
	 */
	@Override
	public void setBuffer(byte[] data) {

		((SmartCardRWKiccProperties) getProperties()).setBuffer(data);

	}

	@Override
	public void retrieveStatistics(String[] pAPDUResponseData) throws ProtocolException {
		throw new ProtocolException(106,
				"The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public void exchangeData(int type, int[] statusCode, Object data)
			throws ProtocolException {

		// null also fails instanceof, so a missing payload is refused here before anything is
		// queued.
		if (!(data instanceof byte[])) {
			throw new ProtocolException(106,
					"Invalid parameter");
		}

		byte[] writeBuffer = (byte[]) data;
		try {
			jobQueue.put(new PrintJob(-1, getPrinter().wrapSmartCardData(writeBuffer)));
			// The reply is taken and discarded so it is not left on the queue for the next
			// command.
			getResponseQueue().take();

		} catch (InterruptedException ie) {
			throw new ProtocolException(106,
					ie.getMessage());
		}

	}

	@Override
	public void setLastResponse(byte[] pBuffer) {
		((SmartCardRWKiccProperties) getProperties()).setLastResponse(pBuffer);

	}

	@Override
	public void resetStatistics(String pPIC) throws ProtocolException {
		throw new ProtocolException(106,
				"The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public void setDataEventEnabled(boolean enable) {
		((SmartCardRWKiccProperties) getProperties()).setDataEventEnabled(enable);

	}

	@Override
	public void setAtr(byte[] pBuffer) {
		((SmartCardRWKiccProperties) getProperties()).setAtr(pBuffer);

	}

	@Override
	public void setInterfaceMode(int pOption) throws ProtocolException {
		throw new ProtocolException(106,
				"The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public void updateStatistics(String pDeviceName) throws ProtocolException {
		throw new ProtocolException(106,
				"The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public void setMode(int pMode) throws ProtocolException {

		if (!isDeviceEnabled()) {
			throw new ProtocolException(106,
					"The device is not enabled.");
		}

		try {
			// The stored mode changes only when byte 3 of the reply is 0, so an error reply or an
			// interrupt leaves the old value.
			jobQueue.put(new PrintJob(-1, getPrinter().getSmartCardModeCommand(pMode)));

			byte[] response = getResponseQueue().take();

			if (response[3] != 0) {
				throw new ProtocolException(106,
						getErrorMessage(response[3] & 0xFF));
			}
			((SmartCardRWKiccProperties) getProperties()).setMode(pMode);
		} catch (InterruptedException ie) {
			throw new ProtocolException(106,
					ie.getMessage());
		}

	}

	@Override
	public void setPowerNotify(int pMode) throws ProtocolException {
		throw new ProtocolException(106,
				"The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public void setSessionFlags(int pSessionFlags) throws ProtocolException {
		// The command is built before anything is sent, and a null command from the printer object
		// is refused without queuing.
		if (!isDeviceEnabled()) {
			throw new ProtocolException(106,
					"The device is not enabled.");
		}

		byte[] writeBuffer = getPrinter().getSmartCardSessionCommand(pSessionFlags);

		if (writeBuffer == null) {
			throw new ProtocolException(106,
					"Invalid parameter");
		}
		try {
			jobQueue.put(new PrintJob(-1, writeBuffer));
			// Byte 2 of the reply must be 1; e.g. flags 0x40000000 set only bit 30, so byte 3 must
			// be 49, while flags with none of bits 29-31 set need only that length check. The
			// flags are stored as both session flags and status only after the check passes.
			byte[] response = getResponseQueue().take();

			// each requested flag bit must be acknowledged in byte 3
			if (response[2] != 1
					|| ((pSessionFlags & 0x80000000) == Integer.MIN_VALUE &&
					response[3] != 48)
					|| ((pSessionFlags & 0x40000000) == 0x40000000 &&
					response[3] != 49)
					|| ((pSessionFlags & 0x20000000) == 0x20000000 &&
					response[3] != 50)) {

				throw new ProtocolException(106,
						"Invalid parameter");
			}

		} catch (InterruptedException ie) {
			throw new ProtocolException(106,
					ie.getMessage());
		}

		((SmartCardRWKiccProperties) getProperties()).setSessionFlags(pSessionFlags);
		((SmartCardRWKiccProperties) getProperties()).setStatus(pSessionFlags);
	}

	@Override
	public void beginInsertion(int pOption) throws ProtocolException {
		throw new ProtocolException(106,
				"The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public void beginRemoval(int pOption) throws ProtocolException {
		throw new ProtocolException(106,
				"The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public void setProtocolType(int pType) {
		((SmartCardRWKiccProperties) getProperties()).setProtocolType(pType);

	}

	@Override
	public void setVoltage(int pVoltage) {
		((SmartCardRWKiccProperties) getProperties()).setVoltage(pVoltage);

	}

	@Override
	public boolean isCompareSupported() {
		return ((SmartCardRWKiccProperties) getProperties()).isCompareSupported();
	}

	@Override
	public int getPowerOnLevel() {
		return ((SmartCardRWKiccProperties) getProperties()).getPowerOnLevel();
	}

	@Override
	public int getProtocolLevel() {
		return ((SmartCardRWKiccProperties) getProperties()).getProtocolLevel();
	}

	@Override
	public int getCapPowerReporting() {
		return ((SmartCardRWKiccProperties) getProperties()).getCapPowerReporting();
	}

}
