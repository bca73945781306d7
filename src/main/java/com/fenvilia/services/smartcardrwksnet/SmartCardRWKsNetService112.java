package com.fenvilia.services.smartcardrwksnet;

import pos.services.Level112;

/** 
 * This class implements the Smart Card Reader Common Class 1.12 and Smart Card Reader Device Service 1.12.
 *
 */
public class SmartCardRWKsNetService112 extends SmartCardRWKsNetService111 implements Level112 {
	
}
