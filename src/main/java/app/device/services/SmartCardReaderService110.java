package app.device.services;

import app.device.ProtocolException;

/**
 * Smart card reader service, level 1.10.
 */
public interface SmartCardReaderService110 extends SmartCardReaderService19 {
	/**
	 * Same signature as in SmartCardRWServiceV110, so one method can implement both.
	 */
	void clearInputProperties() throws ProtocolException;
}
