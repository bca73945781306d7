package com.fenvilia.services.smartcardrwkicc;

/**
 * This class is the smart card reader/writer service of this package at its latest supported level.
 */
public class SmartCardRWKiccService extends SmartCardRWKiccService114 {

}
