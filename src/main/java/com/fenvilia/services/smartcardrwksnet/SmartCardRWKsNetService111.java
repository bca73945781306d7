package com.fenvilia.services.smartcardrwksnet;

import pos.services.Level111;

/** 
 * This class implements the Smart Card Reader Common Class 1.11 and Smart Card Reader Device Service 1.11.
 *
 */
public class SmartCardRWKsNetService111 extends SmartCardRWKsNetService110 implements Level111 {
	
}
