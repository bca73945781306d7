package app.device.services;

/**
 * Smart card reader service, level 1.14 (no new methods).
 */
public interface SmartCardReaderService114 extends SmartCardReaderService113 {
}
