package com.fenvilia.services.smartcardrwksnet;

import pos.services.Level113;

/** 
 * This class implements the Smart Card Reader Common Class 1.13 and Smart Card Reader Device Service 1.13.
 *
 */
public class SmartCardRWKsNetService113 extends SmartCardRWKsNetService112 implements Level113 {
	
}
