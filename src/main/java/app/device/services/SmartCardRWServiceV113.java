package app.device.services;

/**
 * Smart card reader service, level 1.13 (no new methods).
 */
public interface SmartCardRWServiceV113 extends SmartCardRWServiceV112 {
}
