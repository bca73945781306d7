package app.device.services;

/**
 * Smart card reader service, level 1.12 (no new methods).
 */
public interface SmartCardReaderService112 extends SmartCardReaderService111 {
}
