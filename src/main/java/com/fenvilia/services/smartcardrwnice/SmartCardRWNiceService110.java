/*
 * Adds SmartCardRWServiceV110 on top of SmartCardRWNiceService19; its one new method,
 * clearInputProperties, always throws ProtocolException with code 106.
 */
package com.fenvilia.services.smartcardrwnice;

import app.device.ProtocolException;
import app.device.services.SmartCardRWServiceV110;

public class SmartCardRWNiceService110 extends SmartCardRWNiceService19
	implements SmartCardRWServiceV110 {

	@Override
	public void clearInputProperties() throws ProtocolException {

		throw new ProtocolException(106, "The specified method is not supported by the UnifiedPOS Service.");
	}


}
