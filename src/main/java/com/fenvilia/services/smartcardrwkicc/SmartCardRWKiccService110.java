/*
 * Adds SmartCardReaderService110 to the 19 service; clearInputProperties, its only new method,
 * always throws ProtocolException code 106.
 */
package com.fenvilia.services.smartcardrwkicc;

import app.device.services.SmartCardReaderService110;
import app.device.ProtocolException;

public class SmartCardRWKiccService110 extends SmartCardRWKiccService19 implements
		SmartCardReaderService110 {

	@Override
	public void clearInputProperties() throws ProtocolException {

		throw new ProtocolException(106,
				"The specified method is not supported by the UnifiedPOS Service.");
	}

}
