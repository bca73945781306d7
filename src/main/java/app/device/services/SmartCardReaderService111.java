package app.device.services;

/**
 * Smart card reader service, level 1.11 (no new methods).
 */
public interface SmartCardReaderService111 extends SmartCardReaderService110 {
}
