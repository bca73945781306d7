/*
 * Implements SmartCardReaderService112 with no new members, inheriting everything from
 * SmartCardRWKiccService111.
 */
package com.fenvilia.services.smartcardrwkicc;

import app.device.services.SmartCardReaderService112;

public class SmartCardRWKiccService112 extends SmartCardRWKiccService111 implements SmartCardReaderService112 {

}
