/*
 * Extends SmartCardRWKiccService18 to implement SmartCardReaderService19. Its firmware capability
 * getters read the shared SmartCardRWKiccProperties object. compareFirmwareVersion and
 * updateFirmware both throw ProtocolException code 106 without touching the device or the result
 * array.
 */
package com.fenvilia.services.smartcardrwkicc;

import app.device.services.SmartCardReaderService19;
import app.device.ProtocolException;

public class SmartCardRWKiccService19 extends SmartCardRWKiccService18 implements SmartCardReaderService19 {

	@Override
	public boolean getCapCompareFirmwareVersion() {
		return ((SmartCardRWKiccProperties) getProperties()).getCapCompareFirmwareVersion();
	}

	@Override
	public void compareFirmwareVersion(String firmwareFileName, int[] result)
			throws ProtocolException {
		throw new ProtocolException(106,
				"The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public boolean getCapUpdateFirmware() {
		return ((SmartCardRWKiccProperties) getProperties()).getCapUpdateFirmware();
	}

	@Override
	public void updateFirmware(String firmwareFileName) throws ProtocolException {
		throw new ProtocolException(106,
				"The specified method is not supported by the UnifiedPOS Service.");
	}

}
