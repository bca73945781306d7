package pos.services;

/**
 * Smart card reader service, level 1.11 (no new methods).
 */
public interface Level111 extends Level110 {
}
