/*
 * Drives a smart card reader/writer by turning each operation into a byte command placed on
 * jobQueue as a PrintJob, then reading the device's answer from getResponseQueue(). Most card
 * operations go through exchange(), which frames a command id and data with a length and an XOR
 * checksum, then parses the reply with a NICE_STEP state machine into a caller buffer, counting
 * the stored bytes in responseLength. The public exchange methods check that the device is enabled
 * and that arguments are non-null, choose a command id, buffer size and timeout, and turn the
 * first reply byte into the returned status. readData, exchangeData, setPowerMode and
 * setStatusFlags instead send commands built by getPrinter() and block on a single reply. Property
 * getters and several setters pass straight through to SmartCardRWNiceProperties.
 */
package com.fenvilia.services.smartcardrwnice;

import app.device.services.SmartCardRWServiceV18;
import app.device.SmartCardRWException;

import com.fenvilia.services.PrintJob;

import java.util.concurrent.TimeUnit;

/**
 * Every SmartCardRWException thrown here carries code 106, whether the cause is a disabled device,
 * a bad argument, an unsupported operation or a device status error.
 */
public class SmartCardRWNiceService18 extends SmartCardRWNiceBaseService implements
		SmartCardRWServiceV18 {
	private static final String TAG = "SmartCardRWNiceService18";

	/**
	 * Number of data bytes exchange has stored in the caller's buffer during the current call.
	 * Each exchange wrapper resets it before calling exchange, exchange resets it again after
	 * sending, and the wrapper reads it afterwards to know how many bytes to copy out.
	 */
	private int responseLength = 0;

	/**
	 * Each getter below casts getProperties() to SmartCardRWNiceProperties, so any other
	 * properties type would fail here with a ClassCastException.
	 */
	@Override
	public int getMaxLimit() {
		return ((SmartCardRWNiceProperties) getProperties()).getMaxLimit();
	}

	@Override
	public int getLimitValue() {
		return ((SmartCardRWNiceProperties) getProperties()).getLimitValue();
	}

	@Override
	public boolean getCapStatisticsReporting() {
		return ((SmartCardRWNiceProperties) getProperties()).getCapStatisticsReporting();
	}

	@Override
	public int getRetryCount() {
		return ((SmartCardRWNiceProperties) getProperties()).getRetryCount();
	}

	@Override
	public boolean getCapUpdateStatistics() {
		return ((SmartCardRWNiceProperties) getProperties()).getCapUpdateStatistics();
	}

	@Override
	public int getDataCount() {
		return ((SmartCardRWNiceProperties) getProperties()).getDataCount();
	}

	@Override
	public boolean isDataEventEnabled() {
		return ((SmartCardRWNiceProperties) getProperties()).isDataEventEnabled();
	}

	@Override
	public int getMinLength() {
		return ((SmartCardRWNiceProperties) getProperties()).getMinLength();
	}

	@Override
	public int getPowerMode() {
		return ((SmartCardRWNiceProperties) getProperties()).getPowerMode();
	}

	@Override
	public int getOutputId() {
		return ((SmartCardRWNiceProperties) getProperties()).getOutputId();
	}

	@Override
	public int getPowerNotify() {
		return ((SmartCardRWNiceProperties) getProperties()).getPowerNotify();
	}

	@Override
	public int getPowerState() {
		return ((SmartCardRWNiceProperties) getProperties()).getPowerState();
	}

	@Override
	public int getCardType() {
		return ((SmartCardRWNiceProperties) getProperties()).getCardType();
	}

	@Override
	public int getStatusFlags() {
		return ((SmartCardRWNiceProperties) getProperties()).getStatusFlags();
	}

	@Override
	public boolean isReady() {
		return ((SmartCardRWNiceProperties) getProperties()).isReady();
	}

	@Override
	public int getLengthCode() {
		return ((SmartCardRWNiceProperties) getProperties()).getLengthCode();
	}

	@Override
	public void clearInput() {
		// exchange clears the same queue before every command, so that stale chunks are never
		// parsed as the new reply.
		getResponseQueue().clear();
	}

	@Override
	public void clearOutput() throws SmartCardRWException {
		// Unsupported operations fail on every call instead of silently doing nothing.
		throw new SmartCardRWException(106,
				"The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public void endInsertion() throws SmartCardRWException {
		throw new SmartCardRWException(106,
				"The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public void endRemoval() throws SmartCardRWException {
		throw new SmartCardRWException(106,
				"The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public byte[] getBuffer() {
		return ((SmartCardRWNiceProperties) getProperties()).getBuffer();
	}

	@Override
	public byte[] getResponse() {
		return ((SmartCardRWNiceProperties) getProperties()).getResponse();
	}

	@Override
	public int getVoltageSetting() {
		return ((SmartCardRWNiceProperties) getProperties()).getVoltageSetting();
	}

	@Override
	public int getProtocolMode() {
		return ((SmartCardRWNiceProperties) getProperties()).getProtocolMode();
	}

	@Override
	public byte[] getAtr() {
		return ((SmartCardRWNiceProperties) getProperties()).getAtr();
	}

	/**
	 * Queues a six-byte frame with the same three leading bytes as exchange, a two-byte
	 * little-endian length of 1, and the single byte 6, which is the byte exchange's parser
	 * accepts as completion when no response is expected. Nothing is awaited, and the method
	 * returns 0 whether or not the put succeeded.
	 */
	public int sendAck() {
		byte[] command = new byte[6];
		command[0] = 31;
		command[1] = 84;
		command[2] = 0;
		command[3] = 1;
		command[4] = 0;
		command[5] = 6;
		try {
			jobQueue.put(new PrintJob(-1, command));
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return 0;
	}

	// Converts an ASCII hex digit ('0'-'9', 'A'-'F') to its value.
	public byte hexValue(byte digit) {
		// Any byte above 57 is treated as an upper-case letter, so 'C' (67) gives 10 + 2 = 12. The
		// input is not checked, and other characters give values outside 0-15.
		if (digit > 57)
			return (byte) (10 + (digit - 65));
		return (byte) (digit - 48);
	}

	// XOR of the frame bytes from index 5 up to (excluding) end.
	public byte lrc(byte[] frame, int end) {
		// The running XOR starts at 0, so an empty range (end at or below 5) yields 0. The header
		// bytes 0-4 never enter the checksum.
		byte b = 0;
		for (int i = 5;; i++) {
			if (i >= end)
				return b;
			b = (byte) (b ^ frame[i]);
		}
	}

	public int exchange(byte commandId, byte[] data,
			int dataLength, byte[] response, boolean expectResponse,
			int timeout) {
		// The frame is a 5-byte header, then a start byte, the command id, two length bytes, the
		// data and one checksum byte, 10 + dataLength bytes in all. frameLength counts everything
		// after the header. For example, dataLength 3 gives a 13-byte frame with frameLength 8.
		byte[] frame = new byte[10 + dataLength];
		int frameLength = 5 + dataLength;
		// The parser leaves STEP_INI only on byte 2, 6 or 21.
		NICE_STEP step = NICE_STEP.STEP_INI;
		// Drops leftover chunks from earlier replies so the parser sees only this command's
		// answer.
		getResponseQueue().clear();
		try {
			// data length as four decimal digits packed into two bytes
			byte[] lengthBytes = hexToBytes(String.format("%04d",
					new Object[] { Integer.valueOf(dataLength) }).getBytes());
			frame[0] = 31;
			frame[1] = 84;
			frame[2] = 0;
			// frameLength goes out low byte first at index 3 and high byte at index 4, so 8
			// becomes 8 then 0.
			frame[3] = (byte) (frameLength & 0xFF);
			frame[4] = (byte) (0xFF & frameLength >> 8);
			frame[5] = 2;
			frame[6] = commandId;
			// lengthBytes holds the decimal digits of dataLength, two digits per byte: 12 becomes
			// the text 0012 and then the bytes 0x00 and 0x12.
			frame[7] = lengthBytes[0];
			frame[8] = lengthBytes[1];
			// After the copy, m points at the checksum slot 9 + dataLength.
			int k = 0;
			int m = 9;
			while (k < dataLength) {
				frame[m] = data[k];
				k++;
				m++;
			}
			// frame[m] is still 0 here, so including it in the range up to m + 1 leaves the XOR of
			// bytes 5 through m - 1 unchanged. That range covers the start byte, command id,
			// length bytes and data.
			frame[m] = lrc(frame, m + 1);
			// The frame is sent before the clock starts, so timeout measures only the wait for a
			// reply.
			jobQueue.put(new PrintJob(-1, frame));
			this.responseLength = 0;
			String lengthText = "";
			long startTime = System.currentTimeMillis();
			int expectedLength = 0;
			int result = 0;
			// Each pass waits up to one second for a reply chunk, feeds its bytes through the
			// state machine, then checks for completion and the overall timeout. A timeout is
			// therefore noticed within about a second of passing. The state, lengthText and
			// responseLength all carry over between chunks.
			do {
				byte[] received = getResponseQueue()
						.poll(1000L, TimeUnit.MILLISECONDS);
				for (int i = 0; (received != null) && (i < received.length); i++) {
					byte b = received[i];
					// Bytes before the start byte are skipped. Byte 6 ends the call with 0 only
					// when no response is expected; when one is expected, byte 6 is ignored and
					// the parser keeps waiting for byte 2.
					if (step == NICE_STEP.STEP_INI) {
						if (b == 2)
							step = NICE_STEP.STEP_CID;
						if ((b == 6) && (!expectResponse))
							step = NICE_STEP.STEP_END;
						if (b == 21)
							step = NICE_STEP.STEP_NAK;
					} else if (step == NICE_STEP.STEP_CID) {
						// The byte after the start byte is skipped without being compared to
						// commandId.
						step = NICE_STEP.STEP_LEN;
					} else if (step == NICE_STEP.STEP_LEN) {
						// The two length bytes are rendered as hex text and read back as decimal,
						// undoing the packing used when sending: 0x01 and 0x28 become 0128, which
						// is 128 data bytes.
						lengthText = lengthText + String.format("%02X", new Object[] { Byte.valueOf(b) });
						if (lengthText.length() > 2) {
							expectedLength = Integer.parseInt(lengthText);
							// The whole reply must sit in this one chunk. The start byte, command
							// id, two length bytes, the data and one checksum byte add up to
							// expectedLength + 5, and any other chunk size gives 4100.
							if (expectedLength + 5 != received.length) {
								result = 4100;
								break;
							}
							step = NICE_STEP.STEP_DAT;
						}
					} else if (step == NICE_STEP.STEP_DAT) {
						// Stops with 4100 once the caller's buffer is full, so a 32-byte buffer
						// cannot take a 33rd data byte.
						if ((response != null)
								&& (this.responseLength >= response.length)) {
							result = 4100;
							break;
						}
						response[this.responseLength++] = b;
						// After expectedLength data bytes, the next byte is the checksum.
						if (this.responseLength == expectedLength) {
							step = NICE_STEP.STEP_LRC;
						}
					} else if (step == NICE_STEP.STEP_LRC) {
						// Reading the checksum byte completes the frame, and any bytes after it in
						// the chunk are ignored.
						step = NICE_STEP.STEP_END;
						break;
					}
					// Byte 21 seen before the start byte ends the call with 4098.
					if (step == NICE_STEP.STEP_NAK) {
						result = 4098;
						break;
					}
				}
				// Completion is checked before the timeout, so a reply that finishes in the last
				// poll still succeeds.
				if (step == NICE_STEP.STEP_END)
					return result;
				// timeout is in milliseconds and is checked after every poll, including polls that
				// returned nothing. Transport codes 4098, 4100 and 4104 all lie above 255, so they
				// cannot collide with a status byte that the wrappers return.
				if (System.currentTimeMillis() - startTime > timeout)
					return 4100;
			} while (result == 0);
			return result;
		} catch (InterruptedException e) {
			e.printStackTrace();
			// Restores the interrupt flag so code further up the call stack still sees the
			// interruption.
			Thread.currentThread().interrupt();
			return 4104;
		} catch (NullPointerException e) {
			e.printStackTrace();
			return 4104;
		}
	}

	@Override
	public int exchangeC0OrC1(boolean expectResponse, byte[] data,
			byte[] response) throws SmartCardRWException {
		if (!isDeviceEnabled())
			throw new SmartCardRWException(106, "The device is not enabled.");
		if ((data == null)
				|| ((expectResponse) && (response == null)))
			throw new SmartCardRWException(106, "Invalid parameter");
		int result;
		byte[] buffer = new byte[128];
		this.responseLength = 0;
		if (expectResponse) {
			// With expectResponse, the data goes out under command id -64 and the first reply byte
			// becomes the result; without it, command id -63 is sent and the call ends on byte 6,
			// byte 21 or the timeout.
			result = exchange((byte) -64, data,
					data.length, buffer, true, 3000);
			if (result == 0) {
				// The status byte is read unsigned, so -112 becomes 144. Data is copied only when
				// the status is 0, and the status byte is dropped: a reply of 0x00, 0x41, 0x42
				// sets responseLength to 3 and copies 2 bytes.
				int status = buffer[0];
				if (status < 0)
					status += 256;
				result = status;
				if (result == 0)
					System.arraycopy(buffer, 1, response, 0,
							this.responseLength - 1);
			}
		} else {
			result = exchange((byte) -63, data,
					data.length, null, false, 3000);
		}
		return result;
	}

	@Override
	public int exchange3D(byte[] data, byte[] response)
			throws SmartCardRWException {
		if (!isDeviceEnabled())
			throw new SmartCardRWException(106, "The device is not enabled.");
		if ((data == null) || (response == null))
			throw new SmartCardRWException(106, "Invalid parameter");
		// Uses the same status-then-data handling as exchangeC0OrC1. The 128-byte buffer caps the
		// reply at 128 bytes, status included.
		byte[] buffer = new byte[128];
		this.responseLength = 0;
		int result = exchange((byte) 61, data, data.length,
				buffer, true, 3000);
		if (result == 0) {
			int status = buffer[0];
			if (status < 0)
				status += 256;
			result = status;
			if (result == 0)
				System.arraycopy(buffer, 1, response, 0,
						this.responseLength - 1);
		}
		return result;
	}

	@Override
	public void writeData(int action, int count, String data)
			throws SmartCardRWException {
		throw new SmartCardRWException(106,
				"The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public void readData(int action, int[] count, String[] data)
			throws SmartCardRWException {
		if (!isDeviceEnabled())
			throw new SmartCardRWException(106, "The device is not enabled.");
		if ((count == null) || (count.length == 0))
			throw new SmartCardRWException(106, "The count value is not valid for the smart card present in the SCR/W.");
		if ((data == null) || (data.length == 0))
			throw new SmartCardRWException(106, "Invalid parameter");
		// Only action 11 is accepted. The request text comes from data[0], and the reply text is
		// written back into data[0].
		if (action != 11)
			throw new SmartCardRWException(106, "The action is not valid for the type of smart card present in the SCR/W.");
		try {
			// After the wrapped request is queued, take() blocks with no timeout until a reply
			// chunk arrives.
			jobQueue.put(new PrintJob(-1, getPrinter().wrapSmartCardData(
					data[0].getBytes())));
			byte[] reply = getResponseQueue().take();
			// The reply must start with 2 and -128 and end with -1. reply[2] counts the status
			// byte at index 3 plus the payload that follows it.
			if ((reply[0] != 2) || (reply[1] != -128)
					|| (reply[(-1 + reply.length)] != -1))
				throw new SmartCardRWException(106,
						"The response of SCR/W is invalid");
			if (reply[3] != 0)
				throw new SmartCardRWException(106,
						getStatusMessage(0xFF & reply[3]));
			// For example, reply[2] = 6 gives count[0] = 5 and a string built from bytes 4 to 8 in
			// the platform default charset.
			count[0] = ((0xFF & reply[2]) - 1);
			data[0] = new String(reply, 4,
					count[0]);
		} catch (InterruptedException e) {
			throw new SmartCardRWException(106, e
					.getMessage());
		}
	}

	@Override
	public void setBuffer(byte[] data) {
		((SmartCardRWNiceProperties) getProperties()).setBuffer(data);
	}

	@Override
	public void retrieveStatistics(String[] data) throws SmartCardRWException {
		throw new SmartCardRWException(106,
				"The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public int exchangeA0F1(byte[] data, byte[] response)
			throws SmartCardRWException {
		if (!isDeviceEnabled())
			throw new SmartCardRWException(106, "The device is not enabled.");
		int result;
		if ((data == null) || (response == null))
			throw new SmartCardRWException(106, "Invalid parameter");
		// command holds two fixed prefix bytes followed by a copy of data. The loop copies data,
		// then sends once under command id -96 with length k = 2 + data.length.
		byte[] command = new byte[2 + data.length];
		byte[] buffer = new byte[128];
		this.responseLength = 0;
		command[0] = 70;
		command[1] = 49;
		int j = 0;
		int k = 2;
		while (true) {
			if (j >= data.length) {
				result = exchange((byte) -96, command, k, buffer, true,
						3000);
				if (result != 0)
					break;
				int status = buffer[0];
				if (status < 0)
					status += 256;
				result = status;
				if (result != 0)
					break;
				// On success, the status byte and the next two reply bytes are skipped, so
				// responseLength - 3 bytes reach response. This requires at least 3 data bytes in
				// the reply.
				System.arraycopy(buffer, 3, response, 0,
						this.responseLength - 3);
				break;
			}
			command[k] = data[j];
			j++;
			k++;
		}
		return result;
	}

	@Override
	public void exchangeData(int action, int[] count, Object data)
			throws SmartCardRWException {
		if (!isDeviceEnabled())
			throw new SmartCardRWException(106, "The device is not enabled.");
		if ((count == null) || (count.length == 0))
			throw new SmartCardRWException(106, "The count value is not valid for the smart card present in the SCR/W.");
		if (!(data instanceof byte[]))
			throw new SmartCardRWException(106, "Invalid parameter");
		// The same array carries the request in and the reply back out.
		byte[] bytes = (byte[]) data;
		try {
			jobQueue.put(new PrintJob(-1, getPrinter().wrapSmartCardData(bytes)));
			byte[] reply = getResponseQueue().take();
			// Unlike readData, the start and end bytes are not checked here; only the status at
			// index 3 is examined.
			if (reply[3] != 0)
				throw new SmartCardRWException(106,
						getStatusMessage(0xFF & reply[3]));
			// the card's reply goes back in the caller's array, its length in count[0]
			count[0] = ((0xFF & reply[2]) - 1);
			// Math.min keeps the copy inside the caller's array, so count[0] can exceed what was
			// copied: a 4-byte array with count[0] 10 receives 4 bytes.
			System.arraycopy(reply, 4, bytes, 0, Math.min(count[0], bytes.length));
		} catch (InterruptedException e) {
			throw new SmartCardRWException(106, e.getMessage());
		}
	}

	@Override
	public void setResponse(byte[] data) {
		((SmartCardRWNiceProperties) getProperties()).setResponse(data);
	}

	@Override
	public int exchangeA0F2(byte[] data, byte[] response)
			throws SmartCardRWException {
		if (!isDeviceEnabled())
			throw new SmartCardRWException(106, "The device is not enabled.");
		int result;
		if ((data == null) || (response == null))
			throw new SmartCardRWException(106, "Invalid parameter");
		// Works exactly like exchangeA0F1 except for the second prefix byte.
		byte[] command = new byte[2 + data.length];
		byte[] buffer = new byte[128];
		this.responseLength = 0;
		command[0] = 70;
		command[1] = 50;
		int j = 0;
		int k = 2;
		while (true) {
			if (j >= data.length) {
				result = exchange((byte) -96, command, k, buffer, true,
						3000);
				if (result != 0)
					break;
				int status = buffer[0];
				if (status < 0)
					status += 256;
				result = status;
				if (result != 0)
					break;
				System.arraycopy(buffer, 3, response, 0,
						this.responseLength - 3);
				break;
			}
			command[k] = data[j];
			j++;
			k++;
		}
		return result;
	}

	@Override
	public void resetStatistics(String value) throws SmartCardRWException {
		throw new SmartCardRWException(106,
				"The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public void setDataEventEnabled(boolean value) {
		((SmartCardRWNiceProperties) getProperties()).setDataEventEnabled(value);
	}

	@Override
	public void setAtr(byte[] data) {
		((SmartCardRWNiceProperties) getProperties()).setAtr(data);
	}

	@Override
	public int exchange31(byte[] response) throws SmartCardRWException {
		if (!isDeviceEnabled())
			throw new SmartCardRWException(106, "The device is not enabled.");
		byte[] buffer = new byte[128];
		this.responseLength = 0;
		// No data is sent. The whole reply, status byte included, is copied, so response must hold
		// responseLength bytes.
		int result = exchange((byte) 49, null, 0, buffer, true, 3000);
		if (result == 0)
			System.arraycopy(buffer, 0, response, 0,
					this.responseLength);
		return result;
	}

	@Override
	public int exchangeA0F3(byte[] data, byte[] response)
			throws SmartCardRWException {
		if (!isDeviceEnabled())
			throw new SmartCardRWException(106, "The device is not enabled.");
		int result;
		if ((data == null) || (response == null))
			throw new SmartCardRWException(106, "Invalid parameter");
		// Works exactly like exchangeA0F1 except for the second prefix byte.
		byte[] command = new byte[2 + data.length];
		byte[] buffer = new byte[128];
		this.responseLength = 0;
		command[0] = 70;
		command[1] = 51;
		int j = 0;
		int k = 2;
		while (true) {
			if (j >= data.length) {
				result = exchange((byte) -96, command, k, buffer, true,
						3000);
				if (result != 0)
					break;
				int status = buffer[0];
				if (status < 0)
					status += 256;
				result = status;
				if (result != 0)
					break;
				System.arraycopy(buffer, 3, response, 0,
						this.responseLength - 3);
				break;
			}
			command[k] = data[j];
			j++;
			k++;
		}
		return result;
	}

	@Override
	public void setInterfaceMode(int value) throws SmartCardRWException {
		throw new SmartCardRWException(106,
				"The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public void updateStatistics(String value) throws SmartCardRWException {
		throw new SmartCardRWException(106,
				"The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public int getVersion(byte[] response) throws SmartCardRWException {
		if (!isDeviceEnabled())
			throw new SmartCardRWException(106, "The device is not enabled.");
		// Answers without contacting the device. response must hold at least the 6 bytes of this
		// text.
		byte[] version = "V1.0.1".getBytes();
		System.arraycopy(version, 0, response, 0, version.length);
		return 0;
	}

	@Override
	public int exchange6A(byte[] data, byte[] response)
			throws SmartCardRWException {
		if (!isDeviceEnabled())
			throw new SmartCardRWException(106, "The device is not enabled.");
		if ((data == null) || (response == null))
			throw new SmartCardRWException(106, "Invalid parameter");
		byte[] buffer = new byte[128];
		this.responseLength = 0;
		// Sends command id 106 with the standard status-then-data reply handling and a 128-byte
		// buffer.
		int result = exchange((byte) 106, data, data.length,
				buffer, true, 3000);
		if (result == 0) {
			int status = buffer[0];
			if (status < 0)
				status += 256;
			result = status;
			if (result == 0)
				System.arraycopy(buffer, 1, response, 0,
						this.responseLength - 1);
		}
		return result;
	}

	@Override
	public void setPowerMode(int value) throws SmartCardRWException {
		if (!isDeviceEnabled())
			throw new SmartCardRWException(106, "The device is not enabled.");
		try {
			// The new mode is stored only after the device answers with status 0 at index 3. A
			// rejected or interrupted request leaves the previous power mode in the properties.
			jobQueue.put(new PrintJob(-1, getPrinter().getSmartCardModeCommand(value)));
			byte[] reply = getResponseQueue().take();
			if (reply[3] != 0)
				throw new SmartCardRWException(106, getStatusMessage(reply[3] & 0xFF));
		} catch (InterruptedException e) {
			throw new SmartCardRWException(106, e.getMessage());
		}
		((SmartCardRWNiceProperties) getProperties()).setPowerMode(value);
	}

	@Override
	public int exchangeA1(byte[] response) throws SmartCardRWException {
		if (!isDeviceEnabled())
			throw new SmartCardRWException(106, "The device is not enabled.");
		if (response == null)
			throw new SmartCardRWException(106, "Invalid parameter");
		// No data is sent, and the 32-byte buffer limits the reply to 31 data bytes after the
		// status.
		byte[] buffer = new byte[32];
		this.responseLength = 0;
		int result = exchange((byte) -95, null, 0, buffer, true, 3000);
		if (result == 0) {
			int status = buffer[0];
			if (status < 0)
				status += 256;
			result = status;
			if (result == 0)
				System.arraycopy(buffer, 1, response, 0,
						this.responseLength - 1);
		}
		return result;
	}

	@Override
	public int exchange6C(byte[] data, byte[] response)
			throws SmartCardRWException {
		if (!isDeviceEnabled())
			throw new SmartCardRWException(106, "The device is not enabled.");
		if ((data == null) || (response == null))
			throw new SmartCardRWException(106, "Invalid parameter");
		// the first two bytes hold the timeout in seconds as ASCII digits
		int timeout = 3000 + 1000 * Integer.parseInt(String.format("%c%c", new Object[] { Byte.valueOf(data[0]),
										Byte.valueOf(data[1]) }));
		// For example, data beginning with the characters 1 and 5 gives 3000 + 15000 = 18000 ms.
		// data needs at least two bytes that parse as an integer; otherwise an unchecked exception
		// is thrown before anything is sent.
		byte[] buffer = new byte[1024];
		this.responseLength = 0;
		int result = exchange((byte) 108, data, data.length,
				buffer, true, timeout);
		if (result == 0) {
			int status = buffer[0];
			if (status < 0)
				status += 256;
			result = status;
			if (result == 0)
				System.arraycopy(buffer, 1, response, 0,
						this.responseLength - 1);
		}
		return result;
	}

	@Override
	public void setPowerNotify(int value) throws SmartCardRWException {
		throw new SmartCardRWException(106,
				"The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public int exchange6B(byte[] data) throws SmartCardRWException {
		if (!isDeviceEnabled())
			throw new SmartCardRWException(106, "The device is not enabled.");
		if (data == null)
			throw new SmartCardRWException(106, "Invalid parameter");
		byte[] buffer = new byte[32];
		this.responseLength = 0;
		int result = exchange((byte) 107, data, data.length,
				buffer, true, 3000);
		if (result == 0) {
			// Only the unsigned status byte is returned, and any further reply bytes are
			// discarded.
			result = buffer[0];
			if (result < 0)
				result += 256;
		}
		return result;
	}

	@Override
	public int exchange6D(byte[] data, byte[] response)
			throws SmartCardRWException {
		if (!isDeviceEnabled())
			throw new SmartCardRWException(106, "The device is not enabled.");
		if ((data == null) || (response == null))
			throw new SmartCardRWException(106, "Invalid parameter");
		byte[] buffer = new byte[1024];
		this.responseLength = 0;
		// Uses a fixed 5000 ms timeout and a 1024-byte buffer, with the same status-then-data
		// handling.
		int result = exchange((byte) 109, data, data.length,
				buffer, true, 5000);
		if (result == 0) {
			int status = buffer[0];
			if (status < 0)
				status += 256;
			result = status;
			if (result == 0)
				System.arraycopy(buffer, 1, response, 0,
						this.responseLength - 1);
		}
		return result;
	}

	@Override
	public void setStatusFlags(int value) throws SmartCardRWException {
		if (!isDeviceEnabled())
			throw new SmartCardRWException(106, "The device is not enabled.");
		// getPrinter() builds the session command from value, and a null result means value is not
		// accepted.
		byte[] command = getPrinter().getSmartCardSessionCommand(value);
		if (command == null)
			throw new SmartCardRWException(106, "Invalid parameter");
		// Status flags and card type are both set to value only after the reply check below
		// passes.
		try {
			jobQueue.put(new PrintJob(-1, command));
			byte[] reply = getResponseQueue().take();
			// The reply must have 1 at index 2. Each of the top three bits set in value requires
			// index 3 to hold its matching code: bit 31 needs 48, bit 30 needs 49 and bit 29 needs
			// 50.
			if ((reply[2] != 1)
					|| (((value & 0x80000000) == -2147483648) && (reply[3] != 48))
					|| (((value & 0x40000000) == 1073741824) && (reply[3] != 49))
					|| (((value & 0x20000000) == 536870912) && (reply[3] != 50)))
				throw new SmartCardRWException(106, "Invalid parameter");
		} catch (InterruptedException e) {
			throw new SmartCardRWException(106, e.getMessage());
		}
		((SmartCardRWNiceProperties) getProperties()).setStatusFlags(value);
		((SmartCardRWNiceProperties) getProperties()).setCardType(value);
	}

	@Override
	public int exchangeC2(byte[] data) throws SmartCardRWException {
		if (!isDeviceEnabled())
			throw new SmartCardRWException(106, "The device is not enabled.");
		if (data == null)
			throw new SmartCardRWException(106, "Invalid parameter");
		// No response is expected, so the call returns 0 on byte 6, 4098 on byte 21, or 4100 after
		// 3000 ms.
		return exchange((byte) -62, data, data.length,
				null, false, 3000);
	}

	@Override
	public int exchange6E(byte[] data, byte[] response)
			throws SmartCardRWException {
		if (!isDeviceEnabled())
			throw new SmartCardRWException(106, "The device is not enabled.");
		if ((data == null) || (response == null))
			throw new SmartCardRWException(106, "Invalid parameter");
		// Reads the timeout from the first two data characters, as in exchange6C. The digits 0 and
		// 0 leave only the 3000 ms base.
		int timeout = 3000 + 1000 * Integer.parseInt(String.format("%c%c", new Object[] { Byte.valueOf(data[0]),
										Byte.valueOf(data[1]) }));
		byte[] buffer = new byte[1024];
		this.responseLength = 0;
		int result = exchange((byte) 110, data, data.length,
				buffer, true, timeout);
		if (result == 0) {
			int status = buffer[0];
			if (status < 0)
				status += 256;
			result = status;
			if (result == 0)
				System.arraycopy(buffer, 1, response, 0,
						this.responseLength - 1);
		}
		return result;
	}

	@Override
	public void beginInsertion(int value) throws SmartCardRWException {
		throw new SmartCardRWException(106,
				"The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public int exchangeC3(byte[] data) throws SmartCardRWException {
		if (!isDeviceEnabled())
			throw new SmartCardRWException(106, "The device is not enabled.");
		if (data == null)
			throw new SmartCardRWException(106, "Invalid parameter");
		// Performs the same acknowledgement-only exchange as exchangeC2, under command id -61.
		return exchange((byte) -61, data, data.length,
				null, false, 3000);
	}

	@Override
	public int exchangeBD(byte[] data, byte[] response)
			throws SmartCardRWException {
		if (!isDeviceEnabled())
			throw new SmartCardRWException(106, "The device is not enabled.");
		if ((data == null) || (response == null))
			throw new SmartCardRWException(106, "Invalid parameter");
		int timeout = 3000 + 1000 * Integer.parseInt(String.format(
				"%c%c", new Object[] { Byte.valueOf(data[0]),
						Byte.valueOf(data[1]) }));
		// The timeout comes from the first two data characters as in exchange6C, and the 512-byte
		// buffer bounds the reply.
		byte[] buffer = new byte[512];
		this.responseLength = 0;
		int result = exchange((byte) -67, data, data.length,
				buffer, true, timeout);
		if (result == 0) {
			int status = buffer[0];
			if (status < 0)
				status += 256;
			result = status;
			if (result == 0)
				System.arraycopy(buffer, 1, response, 0,
						this.responseLength - 1);
		}
		return result;
	}

	@Override
	public void beginRemoval(int value) throws SmartCardRWException {
		throw new SmartCardRWException(106,
				"The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public int exchangeC4(byte[] data) throws SmartCardRWException {
		if (!isDeviceEnabled())
			throw new SmartCardRWException(106, "The device is not enabled.");
		if (data == null)
			throw new SmartCardRWException(106, "Invalid parameter");
		byte[] buffer = new byte[32];
		this.responseLength = 0;
		int result = exchange((byte) -60, data, data.length, buffer, true, 3000);
		// Returns a transport code from exchange as is; otherwise returns the unsigned status byte
		// without copying any data.
		if (result != 0)
			return result;
		int status = buffer[0];
		if (status < 0)
			status += 256;
		return status;
	}

	@Override
	public int exchangeBE(byte[] data, byte[] response)
			throws SmartCardRWException {
		if (!isDeviceEnabled())
			throw new SmartCardRWException(106, "The device is not enabled.");
		if ((data == null) || (response == null))
			throw new SmartCardRWException(106, "Invalid parameter");
		int timeout = 3000 + 1000 * Integer.parseInt(String.format(
				"%c%c", new Object[] { Byte.valueOf(data[0]),
						Byte.valueOf(data[1]) }));
		byte[] buffer = new byte[512];
		this.responseLength = 0;
		// Reads the timeout from the first two data characters and uses a 512-byte buffer, with
		// the same status-then-data handling as exchangeBD.
		int result = exchange((byte) -66, data, data.length,
				buffer, true, timeout);
		if (result == 0) {
			int status = buffer[0];
			if (status < 0)
				status += 256;
			result = status;
			if (result == 0)
				System.arraycopy(buffer, 1, response, 0,
						this.responseLength - 1);
		}
		return result;
	}

	@Override
	public void setVoltageSetting(int value) {
		((SmartCardRWNiceProperties) getProperties()).setVoltageSetting(value);
	}

	@Override
	public int exchangeDD(byte[] data) throws SmartCardRWException {
		if (!isDeviceEnabled())
			throw new SmartCardRWException(106, "The device is not enabled.");
		if (data == null)
			throw new SmartCardRWException(106, "Invalid parameter");
		byte[] buffer = new byte[32];
		this.responseLength = 0;
		int result = exchange((byte) -35, data, data.length,
				buffer, true, 3000);
		if (result == 0) {
			// Like exchange6B, only the unsigned status byte is returned.
			result = buffer[0];
			if (result < 0)
				result += 256;
		}
		return result;
	}

	@Override
	public int exchangeBF(byte[] data, byte[] response)
			throws SmartCardRWException {
		if (!isDeviceEnabled())
			throw new SmartCardRWException(106, "The device is not enabled.");
		if ((data == null) || (response == null))
			throw new SmartCardRWException(106, "Invalid parameter");
		int timeout = 3000 + 1000 * Integer.parseInt(String.format(
				"%c%c", new Object[] { Byte.valueOf(data[0]),
						Byte.valueOf(data[1]) }));
		byte[] buffer = new byte[512];
		this.responseLength = 0;
		// Reads the timeout from the first two data characters and uses a 512-byte buffer, with
		// the same status-then-data handling as exchangeBD.
		int result = exchange((byte) -65, data, data.length,
				buffer, true, timeout);
		if (result == 0) {
			int status = buffer[0];
			if (status < 0)
				status += 256;
			result = status;
			if (result == 0)
				System.arraycopy(buffer, 1, response, 0,
						this.responseLength - 1);
		}
		return result;
	}

	@Override
	public void setProtocolMode(int value) {
		((SmartCardRWNiceProperties) getProperties()).setProtocolMode(value);
	}

	@Override
	public int exchange32(int value) throws SmartCardRWException {
		if (!isDeviceEnabled())
			throw new SmartCardRWException(106, "The device is not enabled.");
		// A value outside 0-9 returns 4098 without sending anything. The value goes out as one raw
		// byte, not a digit character, and only an acknowledgement is awaited.
		if ((value < 0) || (value > 9))
			return 4098;
		byte[] data = new byte[2];
		data[0] = ((byte) value);
		return exchange((byte) 50, data, 1, null, false, 3000);
	}

	@Override
	public int exchange80F1(byte[] data, byte[] response)
			throws SmartCardRWException {
		if (!isDeviceEnabled())
			throw new SmartCardRWException(106, "The device is not enabled.");
		if ((data == null) || (response == null))
			throw new SmartCardRWException(106, "Invalid parameter");
		// Reads the timeout from the first two data characters as in exchange6C. The same two
		// prefix bytes as exchangeA0F1 precede data, but the command goes out under command id
		// -128.
		int timeout = 3000 + 1000 * Integer.parseInt(String.format(
				"%c%c", new Object[] { Byte.valueOf(data[0]),
						Byte.valueOf(data[1]) }));
		byte[] command = new byte[2 + data.length];
		byte[] buffer = new byte[512];
		this.responseLength = 0;
		command[0] = 70;
		command[1] = 49;
		int j = 0;
		int k = 2;
		int result;
		while (true) {
			if (j >= data.length) {
				result = exchange((byte) -128, command, k, buffer, true,
						timeout);
				if (result != 0)
					break;
				int status = buffer[0];
				if (status < 0)
					status += 256;
				result = status;
				if (result != 0)
					break;
				System.arraycopy(buffer, 3, response, 0,
						this.responseLength - 3);
				break;
			}
			command[k] = data[j];
			j++;
			k++;
		}
		return result;
	}

	// Packs pairs of ASCII hex digits into bytes.
	public byte[] hexToBytes(byte[] digits) {
		// Two digits make one byte, high nibble first: '1' and '2' give (1 << 4) + 2 = 0x12.
		// digits must have an even length, or the second read runs past the end and throws
		// ArrayIndexOutOfBoundsException.
		byte[] bytes = new byte[digits.length / 2];
		int i = 0;
		int j = 0;
		while (i < digits.length) {
			byte high = (byte) (hexValue(digits[(i++)]) << 4);
			byte value = (byte) (high + (hexValue(digits[(i++)]) & 0xF));
			bytes[j] = value;
			j++;
		}
		return bytes;
	}

	@Override
	public int exchange80F2(byte[] data, byte[] response)
			throws SmartCardRWException {
		if (!isDeviceEnabled())
			throw new SmartCardRWException(106, "The device is not enabled.");
		if ((data == null) || (response == null))
			throw new SmartCardRWException(106, "Invalid parameter");
		byte[] command = new byte[2 + data.length];
		byte[] buffer = new byte[32];
		this.responseLength = 0;
		command[0] = 70;
		command[1] = 50;
		int i = 0;
		int j = 2;
		int result = 0;
		while (true) {
			if (i >= data.length) {
				// Uses a fixed 5000 ms timeout and a 32-byte buffer, which limits the reply to 32
				// bytes including the status and the two skipped bytes.
				result = exchange((byte) -128, command, j, buffer,
						true, 5000);
				if (result != 0)
					break;
				int status = buffer[0];
				if (status < 0)
					status += 256;
				result = status;
				if (result != 0)
					break;
				System.arraycopy(buffer, 3, response, 0,
						this.responseLength - 3);
				break;
			}
			command[j] = data[i];
			i++;
			j++;
		}
		return result;
	}

	@Override
	public int exchange80F3(byte[] data, byte[] response)
			throws SmartCardRWException {
		if (!isDeviceEnabled())
			throw new SmartCardRWException(106, "The device is not enabled.");
		if ((data == null) || (response == null))
			throw new SmartCardRWException(106, "Invalid parameter");
		byte[] command = new byte[2 + data.length];
		byte[] buffer = new byte[256];
		this.responseLength = 0;
		command[0] = 70;
		command[1] = 51;
		int i = 0;
		int j = 2;
		int result = 0;
		while (true) {
			if (i >= data.length) {
				// Works like exchange80F2, but the 256-byte buffer allows a longer reply.
				result = exchange((byte) -128, command, j, buffer,
						true, 5000);
				if (result != 0)
					break;
				int status = buffer[0];
				if (status < 0)
					status += 256;
				result = status;
				if (result != 0)
					break;
				System.arraycopy(buffer, 3, response, 0,
						this.responseLength - 3);
				break;
			}
			command[j] = data[i];
			i++;
			j++;
		}
		return result;
	}

	@Override
	public int exchangeC5(byte[] data, byte[] response)
			throws SmartCardRWException {
		if (!isDeviceEnabled())
			throw new SmartCardRWException(106, "The device is not enabled.");
		if ((data == null) || (response == null))
			throw new SmartCardRWException(106, "Invalid parameter");
		int timeout = 3000 + 1000 * Integer.parseInt(String.format("%c%c", new Object[] { Byte.valueOf(data[0]),
								Byte.valueOf(data[1]) }));
		byte[] buffer = new byte[32];
		this.responseLength = 0;
		// Reads the timeout from the first two data characters. The 32-byte buffer keeps the reply
		// to 31 data bytes after the status.
		int result = exchange((byte) -59, data, data.length,
				buffer, true, timeout);
		if (result == 0) {
			int status = buffer[0];
			if (status < 0)
				status += 256;
			result = status;
			if (result == 0)
				System.arraycopy(buffer, 1, response, 0,
						this.responseLength - 1);
		}
		return result;
	}

	@Override
	public boolean isAutoPowerOn() {
		return ((SmartCardRWNiceProperties) getProperties()).isAutoPowerOn();
	}

	@Override
	public int getMaxApduLength() {
		return ((SmartCardRWNiceProperties) getProperties()).getMaxApduLength();
	}

	@Override
	public int getHeaderSize() {
		return ((SmartCardRWNiceProperties) getProperties()).getHeaderSize();
	}

	@Override
	public int getCapPowerReporting() {
		return ((SmartCardRWNiceProperties) getProperties()).getCapPowerReporting();
	}

	/**
	 * The parser states in the order a reply is read: INI waits for the start byte, CID skips the
	 * command id, LEN collects two length bytes, DAT stores the data, LRC consumes the checksum
	 * and END finishes. NAK is reached only from INI.
	 */
	public enum NICE_STEP {
		STEP_INI, STEP_NAK, STEP_CID, STEP_LEN, STEP_DAT, STEP_LRC, STEP_END;
	}
}
