package com.fenvilia.services.smartcardrwksnet;

/**
 * This class is the smart card reader/writer K's Net service at its latest supported level.
 */
public class SmartCardRWKsNetService extends SmartCardRWKsNetService114 {

}
