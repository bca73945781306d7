package pos.services;

/**
 * Smart card reader service, level 1.13 (no new methods).
 */
public interface Level113 extends Level112 {
}
