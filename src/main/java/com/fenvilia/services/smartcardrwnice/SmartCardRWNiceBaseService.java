package com.fenvilia.services.smartcardrwnice;

import app.device.ProtocolException;

import com.fenvilia.printer.SPP_R215;
import com.fenvilia.services.CommonService;
import com.fenvilia.services.PrintJob;
import com.fenvilia.services.smartcardrw.SmartCardRWBaseService;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * <p>Abstract class for controlling Smart Card Reader.
 *
 */
public abstract class SmartCardRWNiceBaseService extends CommonService {
	/**
	 * Unused within this class.
	 */
	private static final String TAG = SmartCardRWNiceBaseService.class.getSimpleName();

	/**
	 * A queue for storing the smart card reader's response bytes.
	 */
	private final LinkedBlockingQueue<byte[]> responseQueue = new LinkedBlockingQueue<byte[]>();

	public SmartCardRWNiceBaseService() {
		super(new SmartCardRWNiceProperties());
	}

	/**
	 * Creates a string description of the state of the card.
	 *
	 * @param state The state of the card.
	 * @return A string describing the state of the card.
	 */
	private String describeCardState(final int state) {
		final StringBuffer sb = new StringBuffer();

		// The two low bits give the supply: 1 = 5V, 2 = 3V, 3 = 1.8V.
		if ((state & 0x03) == 0x01) {
			sb.append("Power supply = 5V\n");
		} else if ((state & 0x03) == 0x02) {
			sb.append("Power supply = 3V\n");
		} else if ((state & 0x03) == 0x03) {
			sb.append("Power supply = 1.8V\n");
		}

		// Bit 0x08 alone decides the insertion text. For example, state 0x09 gives "Power supply =
		// 5V\nCard inserted".
		if ((state & 0x08) == 0x08) {
			sb.append("Card inserted");
		} else {
			sb.append("Card not inserted");
		}

		return sb.toString();
	}

	/**
	 * Claims exclusive access to the Smart Card Reader.
	 *
	 * @throws ProtocolException Unable to claim the device.
	 */
	private void claimDevice() throws ProtocolException {
		if (isClaimed())
			throw new ProtocolException(106, "This device is already claimed");
		// The requested port type must match the opened connection. For non-USB ports the address
		// must match too, and a connection must exist.
		if (!CommonService.interfaceType.equals(getConfiguredInterface()) || !CommonService.interfaceType.equals("USB") && !CommonService.deviceAddress
			.equals(getConfiguredAddress()) || getDeviceEntry() == null) {
			throw new ProtocolException(106, "This device cannot be claimed for exclusive access.");
		}

		// The router is pointed at this service's queue before attachProperties, so reader replies
		// land in responseQueue.
		responseRouter.setResponseTarget(this, responseQueue);

		if (!attachProperties()) {
			responseRouter.setResponseTarget((SmartCardRWBaseService) null, null);
			throw new ProtocolException(106, "This device cannot be claimed for exclusive access.");
		}

		// The claimed flag and power state are set only after the printer has been prepared.
		getProperties().setClaimed(true);
		getProperties().setPowerState(2001);
	}

	/**
	 * Claims exclusive access to a USB device. This device must be unclaimed.
	 *
	 * @throws ProtocolException Unable to claim the device.
	 */
	@Override
	public void claimUsb(final int timeout) throws ProtocolException {
		// The timeout is not used. The claim works on the connection that is already open.
		interfaceType = "USB";
		claimDevice();
	}

	@Override
	public void directIO(final int command, final int[] data, final Object object) throws ProtocolException {
		// Only command 0 is accepted. Its object must be a byte array, which is wrapped as a smart
		// card command and queued as a print job.
		switch (command) {
			case 0:
				try {
					final byte[] bytes = (byte[]) object;
					jobQueue.put(new PrintJob(-1, getPrinter().wrapSmartCardData(bytes)));
				} catch (final InterruptedException e) {
					// An interrupt while queuing is reported as error 106.
					throw new ProtocolException(106, e.getMessage());
				}
				break;
			default:
				throw new ProtocolException(106, "Command is invalid");
		}
	}


	/**
	 * Claims exclusive access to a Bluetooth device. This device must be unclaimed.
	 *
	 * @throws ProtocolException Unable to claim the device.
	 */
	@Override
	public void claimBluetooth(final String address, final int timeout) throws ProtocolException {
		CommonService.deviceAddress = address;
		interfaceType = "Bluetooth";
		claimDevice();
	}

	/**
	 * Claims exclusive access to a Network device. This device must be unclaimed.
	 *
	 * @throws ProtocolException Unable to claim the device.
	 */
	@Override
	public void claimNetwork(final String address, final int port, final int timeout) throws ProtocolException {
		CommonService.deviceAddress = new StringBuilder(String.valueOf(address)).append(":").append(port).toString();
		interfaceType = "Network";
		claimDevice();
	}

	/**
	 * Verifies the Smart Card Reader by sending a card state command. Health check level 1 is supported.
	 *
	 * @throws ProtocolException The device is not enabled, the level is not supported, or the reader reported an error.
	 */
	@Override
	public void checkHealth(final int level) throws ProtocolException {
		if (!isDeviceEnabled()) {
			throw new ProtocolException(106, "The device is not enabled.");
		}

		// Only level 1 is supported.
		if (level != 1) {
			throw new ProtocolException(106, "The specified health check level is not supported by the UnifiedPOS Service.");
		}

		try {
			// Sets the get card state command.
			final byte[] buf = getPrinter().getSmartCardStatusCommand();
			// Posts for sending a command to the printer; a reply left from an earlier command
			// (directIO awaits none) is dropped first.
			responseQueue.clear();
			jobQueue.put(new PrintJob(-1, buf));

			// Returns the response from the smart card reader via the responseQueue.
			final byte[] response = responseQueue.poll(3000, TimeUnit.MILLISECONDS);
			if (response == null) {
				throw new ProtocolException(112, "The card reader does not answer.");
			}
			// Byte 3 is the reader status, with 0 meaning success, and byte 4 holds the card
			// state bits, so the reply must have at least 5 bytes.
			if (response[3] != 0) {
				// Masking with 0xFF maps the signed byte to 0..255, so codes such as 254 match
				// their cases.
				throw new ProtocolException(106, getStatusMessage(response[3] & 0xFF));
			}

			// Updates health text with the card status.
			getProperties().setCheckHealthText(describeCardState(response[4]));
		} catch (final InterruptedException e) {
			throw new ProtocolException(106, e.getMessage());
		}
	}

	/**
	 * Returns a message describing a status code reported by the smart card reader.
	 *
	 * @param statusCode the status code.
	 * @return the message for the status code.
	 */
	protected String getStatusMessage(final int statusCode) {
		// Codes not listed here return "Unknown status".
		switch (statusCode) {
			case 0:
				return "Command successful.";
			case 1:
				return "Wrong command length.";
			case 2:
				return "The reader detects an excessive current. The card is powered off.";
			case 3:
				return "The reader detects a defective voltage. The card is powered off.";
			case 7:
				return "The byte displayed is invalid.";
			case 8:
				return "The byte displayed is invalid.";
			case 9:
				return "The byte displayed is invalid.";
			case 10:
				return "The byte displayed is invalid.";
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

		// Only an SPP_R215 printer gets the properties; any other printer makes the claim fail.
		if (getPrinter() instanceof SPP_R215) {
			((SPP_R215) getPrinter()).setSmartCardRWNiceProperties((SmartCardRWNiceProperties) getProperties());
			return true;
		}

		return false;
	}

	/**
	 * Releases the device exclusive access, or the non-exclusive-writer status of the device, previously claimed for this application.
	 *
	 * @throws ProtocolException The application does not have exclusive access to the device.
	 */
	@Override
	public void release() throws ProtocolException {

		if (!isClaimed()) {
			throw new ProtocolException(106, "The application does not have exclusive access to the device.");
		}

		// The device is disabled before the claim is dropped.
		setDeviceEnabled(false);

		getProperties().setClaimed(false);
		getProperties().setPowerState(2004);
	}

	/**
	 * @return the responseQueue
	 */
	protected BlockingQueue<byte[]> getResponseQueue() {
		// Returns the live queue that the router fills, not a copy.
		return responseQueue;
	}

}
