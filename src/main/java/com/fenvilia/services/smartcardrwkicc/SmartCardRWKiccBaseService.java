/*
 * Drives a smart card reader through the printer object, which must be an SPP_R215 for a claim to
 * succeed. Commands are built or wrapped by that printer object and queued as PrintJob entries on
 * the shared jobQueue. Reply frames arrive on responseQueue once claimDevice has registered it
 * with responseRouter. Each claim method writes the static CommonService.interfaceType and
 * deviceAddress first, because claimDevice compares them with the configured values. checkHealth
 * waits at most three seconds for an answer, while release blocks until one arrives.
 */
package com.fenvilia.services.smartcardrwkicc;

import app.device.ProtocolException;

import com.fenvilia.printer.SPP_R215;
import com.fenvilia.services.CommonService;
import com.fenvilia.services.PrintJob;
import com.fenvilia.services.smartcardrw.SmartCardRWBaseService;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Base service for the smart card reader; every command goes out as a PrintJob on jobQueue and
 * the reply is awaited on responseQueue, so only one request may be in flight at a time.
 */
public abstract class SmartCardRWKiccBaseService extends CommonService {

	/**
	 * Filled by the response router once claimDevice registers it; readers other than checkHealth
	 * block on take() with no timeout.
	 */
	private final LinkedBlockingQueue<byte[]> responseQueue = new LinkedBlockingQueue<byte[]>();

	public SmartCardRWKiccBaseService() {
		super(new SmartCardRWKiccProperties());
	}

	@SuppressWarnings("unused")
	private static final String className = "SmartCardRWKiccBaseService";

	/**
	 * Builds the health text from the status byte: bits 0-1 give the supply voltage (1 = 5V, 2 =
	 * 3V, 3 = 1.8V). Bit 3 set means a card is present.
	 */
	private String describeStatus(int status) {

		StringBuffer currentStatus = new StringBuffer();

		// Example: status 0x09 has bits 0-1 equal to 1 and bit 3 set, giving "Power supply =
		// 5V\nCard inserted"; when bits 0-1 are 0, no voltage line is written.
		if ((status & 3) == 1) {
			currentStatus.append("Power supply = 5V\n");
		} else if ((status & 3) == 2) {
			currentStatus.append("Power supply = 3V\n");
		} else if ((status & 3) == 3) {
			currentStatus.append("Power supply = 1.8V\n");
		}

		if ((status & 8) == 8) {
			currentStatus.append("Card inserted");
		} else {
			currentStatus.append("Card not inserted");
		}

		return currentStatus.toString();
	}

	private void claimDevice() throws ProtocolException {

		// A second claim is refused before any other check, so the response target already
		// registered stays in place.
		if (isClaimed()) {
			throw new ProtocolException(106,
					"This device is already claimed");
		}

		// The caller's interface must equal the configured one, the address is compared for every
		// interface except USB, and a null device entry also refuses the claim.
		if (!interfaceType.equals(getConfiguredInterface())
				|| (!interfaceType.equals("USB") && !deviceAddress
						.equals(getConfiguredAddress())) || getDeviceEntry() == null) {
			throw new ProtocolException(106,
					"This device cannot be claimed for exclusive access.");
		}

		// responses from the reader are delivered to responseQueue
		responseRouter.setResponseTarget(this, responseQueue);

		// If the printer cannot take the properties, the routing set just above is cleared again
		// before the claim is refused.
		if (!attachProperties()) {
			responseRouter.setResponseTarget((SmartCardRWBaseService) null, null);

			throw new ProtocolException(106,
					"This device cannot be claimed for exclusive access.");
		}

		getProperties().setClaimed(true);
		getProperties().setPowerState(2001);
	}

	@Override
	public void claimUsb(int timeout) throws ProtocolException {
		// USB leaves deviceAddress as an earlier claim stored it, which is harmless because
		// claimDevice skips the address check for USB.
		CommonService.interfaceType = "USB";
		claimDevice();
	}

	@Override
	public void directIO(int command, int[] length, Object data)
			throws ProtocolException {

		// Only command 0 is accepted, and data must be a byte array or the cast below throws
		// ClassCastException.
		if (command != 0) {
			throw new ProtocolException(106,
					"Command is invalid");
		}

		byte[] writeBuffer = (byte[]) data;
		try {
			jobQueue.put(new PrintJob(-1, getPrinter().wrapSmartCardData(writeBuffer)));
		} catch (InterruptedException ie) {
			throw new ProtocolException(106,
					ie.getMessage());
		}
	}

	@Override
	public void claimBluetooth(String address, int timeout) throws ProtocolException {
		CommonService.deviceAddress = address;
		CommonService.interfaceType = "Bluetooth";
		claimDevice();

	}

	@Override
	public void claimNetwork(String address, int port, int timeout)
			throws ProtocolException {
		// Host and port are joined with a colon, e.g. "host" and 9100 give "host:9100", and that
		// string is what claimDevice compares with getConfiguredAddress().
		CommonService.deviceAddress = address + ":" + port;
		CommonService.interfaceType = "Network";
		claimDevice();
	}

	@Override
	public void checkHealth(int level) throws ProtocolException {

		if (!isDeviceEnabled()) {
			throw new ProtocolException(106,
					"The device is not enabled.");
		}

		// Only level 1 is supported, and only on an enabled device.
		if (level != 1) {
			throw new ProtocolException(106,
					"The specified health check level is not supported by the UnifiedPOS Service.");

		}

		try {

			// A reply left from an earlier command (directIO awaits none) is dropped first.
			responseQueue.clear();
			jobQueue.put(new PrintJob(-1, getPrinter().getSmartCardStatusCommand()));

			// Waits at most 3 seconds for the reader's answer; byte 3 is the error code and byte 4
			// the status bits passed to describeStatus.
			byte[] response = responseQueue.poll(3000, TimeUnit.MILLISECONDS);

			if (response == null) {
				throw new ProtocolException(112,
						"The card reader does not answer.");
			}
			// The code byte is masked to 0-255 before lookup, e.g. byte -2 becomes 254, which maps
			// to "The card is not present or it is mute."
			if (response[3] != 0) {
				throw new ProtocolException(106,
						getErrorMessage(response[3] & 0xFF));
			}
			// response[4] is sign-extended to int, but describeStatus reads only bits 0-1 and 3,
			// so the sign does not change the text.
			getProperties().setCheckHealthText(describeStatus(response[4]));
		} catch (InterruptedException ie) {
			throw new ProtocolException(106,
					ie.getMessage());
		}

	}

	protected String getErrorMessage(int errorcode) {

		// Codes 7, 8, 9, 10 and 21 share one message, and any code not listed yields "Unknown
		// status".
		switch (errorcode) {
		case 0:
			return "Command successful.";
		case 1:
			return "Wrong command length.";
		case 2:
			return "The reader detects an excessive current. The card is powered off.";
		case 3:
			return "The reader detects a defective voltage. The card is powered off.";
		case 7:
		case 8:
		case 9:
		case 10:
		case 21:
			return "The byte displayed is invalid.";
		case 162:
			return "The card is short-circuiting. The card is powered off";
		case 163:
			return "The ATR is too long (the number of bytes is greater than 33).";
		case 176:
			return "The reader is in EMV mode and the T=1 message sent by the card is too long. The buffer is limited to 254 bytes under the T=1 protocol.";
		case 187:
			return "The reader has encountered a protocol error in the EMV mode (for example, erroneous first byte of the ATR, bad checksum (TCK) character, parity error, timeout during reception of the ATR, ATR is not EMVcompliant).";
		case 189:
			return "Card protocol error during a T=1 exchange.";
		case 190:
			return "The APDU command length is wrong.";
		case 247:
			return "The checksum byte (TCK) of the ATR is invalid (reader in PC/SC - ISO mode).";
		case 248:
			return "The first byte (TS) of the ATR is invalid (reader in PC/SC - ISO mode).";
		case 253:
			return "Parity error during a microprocessor exchange.";
		case 254:
			return "The card is not present or it is mute.";
		default:
			return "Unknown status";
		}
	}

	@Override
	protected boolean attachProperties() {

		// Returning false here makes claimDevice undo its routing and refuse the claim.
		if (getPrinter() instanceof SPP_R215) {
			((SPP_R215) getPrinter()).setSmartCardProperties((SmartCardRWKiccProperties) getProperties());

			return true;
		} else {
			return false;
		}

	}

	@Override
	public void release() throws ProtocolException {
		if (!isClaimed()) {
			throw new ProtocolException(106,
					"The application does not have exclusive access to the device.");
		}

		try {
			// take() has no timeout, so release waits until the reader answers and then drops any
			// further queued replies.
			jobQueue.put(new PrintJob(-1, getPrinter().getSmartCardReleaseCommand()));
			responseQueue.take();
			responseQueue.clear();

		} catch (InterruptedException ie) {
			throw new ProtocolException(106,
					ie.getMessage());
		}

		// State changes only after the reply arrives; an interrupt throws above and leaves the
		// device claimed and enabled.
		setDeviceEnabled(false);
		getProperties().setClaimed(false);
		getProperties().setPowerState(2004);
	}

	/**
	 * Subclasses read their replies from the same queue that claimDevice registered with the
	 * router.
	 */
	protected BlockingQueue<byte[]> getResponseQueue() {
		return responseQueue;
	}
}
