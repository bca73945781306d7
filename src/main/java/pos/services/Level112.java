package pos.services;

/**
 * Smart card reader service, level 1.12 (no new methods).
 */
public interface Level112 extends Level111 {
}
