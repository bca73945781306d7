/*
 * Adds the SmartCardRWServiceV114 interface; no methods are added or overridden.
 */
package com.fenvilia.services.smartcardrwnice;

import app.device.services.SmartCardRWServiceV114;

public class SmartCardRWNiceService114 extends SmartCardRWNiceService113
	implements SmartCardRWServiceV114 {

}
