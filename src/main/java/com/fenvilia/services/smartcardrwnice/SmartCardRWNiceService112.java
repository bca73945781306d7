/*
 * Adds the SmartCardRWServiceV112 interface; no methods are added or overridden.
 */
package com.fenvilia.services.smartcardrwnice;

import app.device.services.SmartCardRWServiceV112;

public class SmartCardRWNiceService112 extends SmartCardRWNiceService111
	implements SmartCardRWServiceV112 {


}
