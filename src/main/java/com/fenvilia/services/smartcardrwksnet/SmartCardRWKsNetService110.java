package com.fenvilia.services.smartcardrwksnet;

import app.device.ProtocolException;
import pos.services.Level110;

/**
 * This class implements the Smart Card Reader Common Class 1.10 and Smart Card Reader Device Service 1.10.
 */
public class SmartCardRWKsNetService110 extends SmartCardRWKsNetService19 implements Level110 {
	
	/**
	 * Every level 1.10 operation not overridden ends here with error code 106.
	 */
	@Override
	public void clearInputProperties() throws ProtocolException {

		// The specified method is not supported by the UnifiedPOS Service.
		throw new ProtocolException(106, "The specified method is not supported by the UnifiedPOS Service.");
		
	}

}
