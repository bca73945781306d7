/*
 * Adds the SmartCardRWServiceV113 interface; no methods are added or overridden.
 */
package com.fenvilia.services.smartcardrwnice;

import app.device.services.SmartCardRWServiceV113;

public class SmartCardRWNiceService113 extends SmartCardRWNiceService112
	implements SmartCardRWServiceV113 {

}
