/*
 * Adds firmware comparison and update, each with a capability getter, to the 1.8 reader contract;
 * SmartCardReaderService110 extends it.
 */
package app.device.services;

import app.device.ProtocolException;

/**
 * Smart card reader service, level 1.9.
 */
public interface SmartCardReaderService19 extends SmartCardReaderService18 {
	boolean getCapCompareFirmwareVersion();
	void compareFirmwareVersion(String pBSCType, int[] pReadTimeOut) throws ProtocolException;
	boolean getCapUpdateFirmware();
	void updateFirmware(String pBSCType) throws ProtocolException;
}
