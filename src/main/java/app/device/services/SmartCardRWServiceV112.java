package app.device.services;

/**
 * Smart card reader service, level 1.12 (no new methods).
 */
public interface SmartCardRWServiceV112 extends SmartCardRWServiceV111 {
}
