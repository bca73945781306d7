package com.fenvilia.services.smartcardrwksnet;

import app.device.ProtocolException;

import com.fenvilia.printer.SPP_R215;
import com.fenvilia.services.CommonService;
import com.fenvilia.services.PrintJob;
import com.fenvilia.services.smartcardrw.SmartCardRWBaseService;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Abstract service for the smart card reader/writer. Responses from the reader arrive on a
 * per-service queue and commands leave through the shared print queue.
 */
public abstract class SmartCardRWKsNetBaseService extends CommonService {

	private static final String TAG = "SmartCardRWKsNetBaseService"; 
	
	/**
	 * Filled by the response handler registered in claimExclusive and drained by checkHealth. It
	 * is unbounded, so a response nobody takes stays queued and is returned to the next take.
	 */
	private final LinkedBlockingQueue<byte[]> responseQueue;

	public SmartCardRWKsNetBaseService() {
		super(new SmartCardRWKsNetProperties());
		// Instantiate the queue that receives the reader responses.
		responseQueue = new LinkedBlockingQueue<byte[]>();
	}
	
	/**
	 * Builds the health text from the status byte: bits 0-1 give the supply voltage (1 = 5V, 2 =
	 * 3V, 3 = 1.8V, 0 adds no line) and bit 3 gives card presence. For example, 0x09 gives "Power
	 * supply = 5V\nCard inserted".
	 */
	private String describeStatus(int status) {
		
		// Create the description.
		StringBuffer description = new StringBuffer();

		// Inspect the power supply field (low two bits).
		if ((status & 0x03) == 0x01) {
			// Indicate that the power supply is 5V.
 			description.append("Power supply = 5V\n");
 		} else if ((status & 0x03) == 0x02) {
			// Indicate that the power supply is 3V.
 			description.append("Power supply = 3V\n");
 		} else if ((status & 0x03) == 0x03) {
			// Indicate that the power supply is 1.8V.
 			description.append("Power supply = 1.8V\n");
 		}
		
		// Inspect for a card.
		if ((status & 0x08) == 0x08) {
			// Indicate that the card is inserted.
			description.append("Card inserted");
		} else {
			// Indicate that the card is not inserted.
			description.append("Card not inserted");
		}
		
		// Return the description.
		return description.toString();
		
	}
	
	/**
	 * The caller sets interfaceType, and for Bluetooth or Network also deviceAddress, before calling
	 * this. The handler is registered before attachProperties so that no reader response is lost once
	 * the device is bound.
	 */
	private void claimExclusive() throws ProtocolException {
		
		// Check whether the device is already claimed.
		if (isClaimed()) {
			// Throw a protocol exception.
			throw new ProtocolException(106, "This device is already claimed");
		}
		else 
		// Check whether this is unavailable.
		// The connection type must match the configured one and, unless it is USB,
		// the address must match the configured address as well.
		if (!interfaceType.equals(getConfiguredInterface()) || 
			(!interfaceType.equals("USB") && !deviceAddress.equals(getConfiguredAddress())) ||
			(getDeviceEntry() == null)) {
			// Throw a protocol exception.
			throw new ProtocolException(106, "This device cannot be claimed for exclusive access.");
		}
		
		// Register this service and its response queue.
		responseRouter.setResponseTarget(this, responseQueue);
		
		// Check whether the exclusive access was granted.
		if (attachProperties()) {
			// Set the claimed flag.
			getProperties().setClaimed(true);
			// Update the power state.
			getProperties().setPowerState(2001);
		}
		else {
			// Clear the registration.
			responseRouter.setResponseTarget((SmartCardRWBaseService) null, null);
			// Throw a protocol exception.
			throw new ProtocolException(106, "This device cannot be claimed for exclusive access.");
		}
		
	}

	/**
	 * A USB claim skips the address check in claimExclusive; the timeout is not used.
	 */
	@Override
	public void claimUsb(int timeout) throws ProtocolException {
		
		// Set the connection type.
		interfaceType = "USB";
		
		// Claim the device for exclusive access.
		claimExclusive();
		
	}
	
	@Override
	public void directIO(int commandNumber, int[] result, Object data) throws ProtocolException {
		
		// Inspect the command number.
		switch (commandNumber) {
			// Command 0 forwards data as a raw APDU, so data must be a byte array. Any other type
			// fails the cast with ClassCastException rather than ProtocolException.
			case 0:
				// Obtain the APDU.
				byte[] command = (byte[]) data;
				// Try ...
				try {
					// Add the APDU to the print queue.
					queueCommand(command);
				} catch (InterruptedException ex) {
					// Throw a protocol exception.
					throw new ProtocolException(106, ex.getMessage());
				}
				break;
				
			default:
				// Throw a protocol exception.
				throw new ProtocolException(106, "Command is invalid");
		}
		
	}

	/**
	 * The job id -1 marks this as a smart card job. The reader's reply comes back on responseQueue,
	 * not through this call.
	 */
	private void queueCommand(byte[] command) throws InterruptedException {
		jobQueue.put(new PrintJob(-1, getPrinter().wrapSmartCardData(command)));
	}

	/**
	 * The address must equal the configured address, or the claim fails.
	 */
	@Override
	public void claimBluetooth(String address, int timeout) throws ProtocolException {

		// Set the Bluetooth address.
		deviceAddress = address;
		// Set the connection type.
		interfaceType = "Bluetooth";
		
		// Claim the device for exclusive access.
		claimExclusive();
		
	}

	@Override
	public void claimNetwork(String address, int port, int timeout) throws ProtocolException {

		// Set the IP Address and port.
		deviceAddress = address + ':' + port;
		// Set the connection type.
		interfaceType = "Network";
		
		// Claim the device for exclusive access.
		claimExclusive();
		
	}

	@Override
	public void checkHealth(int level) throws ProtocolException {
		// Check whether the device is not enabled.
		if (!isDeviceEnabled()) {			
			// Throw a protocol exception.
			throw new ProtocolException(106, "The device is not enabled.");
		}
		
		// Check whether the health check level is supported.
		switch (level) {
			// Only level 1 is accepted. Every other level fails before any request is sent.
			case 1:
				// Break out of the switch.
				break;
				
			// This rejection happens before the status request, so nothing is left waiting on the
			// queue.
			default:
				// Throw a protocol exception.
				throw new ProtocolException (106, "The specified health check level is not supported by the UnifiedPOS Service.");
		}
		
		// Try ...
		try {
			// To give the illusion of synchronous processing to the application,
			// the following call waits on the response queue, at most 3 seconds,
			// until the smart card reader status arrives. A response left from an
			// earlier command (directIO awaits none) is dropped first.
			responseQueue.clear();
			jobQueue.put(new PrintJob(-1, getPrinter().getSmartCardStatusCommand()));
			// Retrieve the smart card reader status.
			byte[] status = responseQueue.poll(3000, TimeUnit.MILLISECONDS);
			
			// Check whether the reader did not answer.
			if (status == null) {
				// Throw a protocol exception.
				throw new ProtocolException(112, "The card reader does not answer.");
			}
			
			// Check whether the reader reported an error.
			if (status[3] != (byte) 0x00) {
				// Throw a protocol exception.
				throw new ProtocolException(106, getErrorMessage(status[3] & 0xFF));
			}

			// Generate and set the status description.
			getProperties().setCheckHealthText(describeStatus(status[4]));
			
		} catch (InterruptedException ex) {
			// Throw a protocol exception.
			throw new ProtocolException(106, ex.getMessage());
		} 
	}
	
	/**
	 * Maps a reader status byte, as an unsigned value from 0 to 255, to text. Callers pass status
	 * & 0xFF so that codes of 0x80 and above match their cases. Codes with no case return "Unknown
	 * status".
	 */
	protected String getErrorMessage(int code) {
		
		// Check the status.
		String message = "Unknown status";
		switch (code) {
			case 0x00:
				message = "Command successful.";
				break;
			case 0x01:
				message = "Wrong command length.";
				break;
			case 0x02:
				message = "The reader detects an excessive current. The card is powered off.";
				break;
			case 0x03:
				message = "The reader detects a defective voltage. The card is powered off.";
				break;
			case 0x07:
			case 0x08:
			case 0x09:
			case 0x0A:
			case 0x15:
				message = "The byte displayed is invalid.";
				break;
			case 0xA2:
				message = "The card is short-circuiting. The card is powered off";
				break;
			case 0xA3:
				message = "The ATR is too long (the number of bytes is greater than 33).";
				break;
			case 0xB0:
				message = "The reader is in EMV mode and the T=1 message sent by the card is too long. The buffer is limited to 254 bytes under the T=1 protocol.";
				break;
			case 0xBB:
				message = "The reader has encountered a protocol error in the EMV mode (for example, erroneous first byte of the ATR, bad checksum (TCK) character, parity error, timeout during reception of the ATR, ATR is not EMVcompliant).";
				break;
			case 0xBD:
				message = "Card protocol error during a T=1 exchange.";
				break;
			case 0xBE:
				message = "The APDU command length is wrong.";
				break;
			case 0xF7:
				message = "The checksum byte (TCK) of the ATR is invalid (reader in PC/SC - ISO mode).";
				break;
			case 0xF8:
				message = "The first byte (TS) of the ATR is invalid (reader in PC/SC - ISO mode).";
				break;
			case 0xFD:
				message = "Parity error during a microprocessor exchange.";
				break;
			case 0xFE:
				message = "The card is not present or it is mute.";
				break;
		}
		
		// Return the message.
		return message;
		
	}

	/**
	 * Only the SPP_R215 printer can route smart card traffic. It receives this service's
	 * properties so it can update them. Any other printer makes the claim fail.
	 */
	@Override
	protected boolean attachProperties() {
		
		// Check whether the device supports the smart card reader.
		boolean returnValue = true;
		if (getPrinter() instanceof SPP_R215) {
			((SPP_R215) getPrinter()).setSmartCardRWKsNetProperties((SmartCardRWKsNetProperties) getProperties());
		}
		else {
			returnValue = false;
		}
	
		// Return the result.
		return returnValue;
		
	}

	/**
	 * The response handler registration made in claimExclusive is kept here, and power state 2004
	 * is set against 2001 on claim.
	 */
	@Override
	public void release() throws ProtocolException {
		
		// Check whether the device is not claimed for exclusive access.
		if (!isClaimed()) {
			// Throw a protocol exception.
			throw new ProtocolException(106, "The application does not have exclusive access to the device.");
		}
		
		// Disable the device.
		setDeviceEnabled(false);
		// Clear the claimed flag.
		getProperties().setClaimed(false);
		// Update the power state.
		getProperties().setPowerState(2004);
		
	}
	
	/**
	 * Gives subclasses the same queue that was registered with the response handler, so they read
	 * the same responses.
	 */
	protected BlockingQueue<byte[]> getResponseQueue() {
		
		// Return the queue.
		return responseQueue;
		
	}

}
