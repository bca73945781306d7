package pos.services;

/**
 * Smart card reader service, level 1.14 (no new methods).
 */
public interface Level114 extends Level113 {
}
