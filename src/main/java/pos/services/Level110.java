package pos.services;

import app.device.ProtocolException;
import app.device.service.SmartCardService19Api;

/**
 * Smart card reader service, level 1.10.
 */
public interface Level110 extends SmartCardService19Api {
	/**
	 * The one method level 1.10 adds; levels 1.11 to 1.14 add none.
	 */
	void clearInputProperties() throws ProtocolException;
}
