/*
 * Adds the SmartCardRWServiceV111 interface; no methods are added or overridden.
 */
package com.fenvilia.services.smartcardrwnice;

import app.device.services.SmartCardRWServiceV111;

public class SmartCardRWNiceService111 extends SmartCardRWNiceService110
	implements SmartCardRWServiceV111 {

}
