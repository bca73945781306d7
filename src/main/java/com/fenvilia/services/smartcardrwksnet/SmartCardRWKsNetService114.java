package com.fenvilia.services.smartcardrwksnet;

import pos.services.Level114;

/** 
 * This class implements the Smart Card Reader Common Class 1.14 and Smart Card Reader Device Service 1.14.
 *
 */
public class SmartCardRWKsNetService114 extends SmartCardRWKsNetService113 implements Level114 {

}
