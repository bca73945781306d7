/*
 * Implements SmartCardReaderService113 with no new members, inheriting everything from
 * SmartCardRWKiccService112.
 */
package com.fenvilia.services.smartcardrwkicc;

import app.device.services.SmartCardReaderService113;

public class SmartCardRWKiccService113 extends SmartCardRWKiccService112 implements SmartCardReaderService113 {

}
