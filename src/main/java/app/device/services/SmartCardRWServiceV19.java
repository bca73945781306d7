/*
 * Adds firmware comparison and update, each with a capability getter, to SmartCardRWServiceV18;
 * SmartCardRWServiceV110 extends this chain.
 */
package app.device.services;

import app.device.ProtocolException;

/**
 * Smart card reader service, level 1.9.
 */
public interface SmartCardRWServiceV19 extends SmartCardRWServiceV18 {
	void compareFirmwareVersion(String firmwareFileName, int[] result) throws ProtocolException;
	boolean getCapCompareFirmwareVersion();
	boolean getCapUpdateFirmware();
	void updateFirmware(String firmwareFileName) throws ProtocolException;
}
