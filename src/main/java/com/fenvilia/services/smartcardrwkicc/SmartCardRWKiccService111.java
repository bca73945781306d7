/*
 * Implements SmartCardReaderService111 with no new members, inheriting everything from
 * SmartCardRWKiccService110.
 */
package com.fenvilia.services.smartcardrwkicc;

import app.device.services.SmartCardReaderService111;

public class SmartCardRWKiccService111 extends SmartCardRWKiccService110 implements
		SmartCardReaderService111 {

}
