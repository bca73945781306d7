package app.device.services;

import app.device.ProtocolException;

/**
 * Smart card reader service, level 1.10.
 */
public interface SmartCardRWServiceV110 extends SmartCardRWServiceV19 {
	/**
	 * Same signature as in SmartCardReaderService110, so one method can implement both.
	 */
	void clearInputProperties() throws ProtocolException;
}
