/*
 * Concrete smart card reader service that inherits everything from SmartCardRWNiceService114.
 */
package com.fenvilia.services.smartcardrwnice;

public class SmartCardRWNiceService extends SmartCardRWNiceService114 {

}
