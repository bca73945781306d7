package app.device.services;

/**
 * Smart card reader service, level 1.11 (no new methods).
 */
public interface SmartCardRWServiceV111 extends SmartCardRWServiceV110 {
}
