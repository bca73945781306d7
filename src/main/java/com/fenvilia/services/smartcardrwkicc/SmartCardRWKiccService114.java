/*
 * Implements SmartCardReaderService114 with no new members, inheriting everything from
 * SmartCardRWKiccService113.
 */
package com.fenvilia.services.smartcardrwkicc;

import app.device.services.SmartCardReaderService114;

public class SmartCardRWKiccService114 extends SmartCardRWKiccService113 implements SmartCardReaderService114 {

}
