package app.device.services;

import a.c.bi;
import app.device.ProtocolException;

/**
 * Smart card reader service (short-named level 1.8), level 1.9.
 */
public interface SmartCardRWServiceV19 extends bi {
	void compareFirmwareVersion(String firmwareFileName, int[] result) throws ProtocolException;
	boolean getCapCompareFirmwareVersion();
	boolean getCapUpdateFirmware();
	void updateFirmware(String firmwareFileName) throws ProtocolException;
}
