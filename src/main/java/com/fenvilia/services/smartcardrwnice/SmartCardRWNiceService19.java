/*
 * Adds the SmartCardRWServiceV19 firmware methods. compareFirmwareVersion and updateFirmware
 * always throw ProtocolException with code 106, and neither reads its file name nor fills the
 * result array. The two capability getters cast the shared properties object to
 * SmartCardRWNiceProperties and return whatever it holds.
 */
package com.fenvilia.services.smartcardrwnice;

import app.device.ProtocolException;
import app.device.services.SmartCardRWServiceV19;

public class SmartCardRWNiceService19 extends SmartCardRWNiceService18
	implements SmartCardRWServiceV19 {

	@Override
	public void compareFirmwareVersion(String firmwareFileName, final int[] result) throws ProtocolException {
		throw new ProtocolException(106, "The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public boolean getCapCompareFirmwareVersion() {
		return ((SmartCardRWNiceProperties) getProperties()).getCapCompareFirmwareVersion();
	}

	@Override
	public boolean getCapUpdateFirmware() {
		return ((SmartCardRWNiceProperties) getProperties()).getCapUpdateFirmware();
	}

	@Override
	public void updateFirmware(String firmwareFileName) throws ProtocolException {
		throw new ProtocolException(106, "The specified method is not supported by the UnifiedPOS Service.");
	}
}
