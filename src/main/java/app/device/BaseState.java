/*
 * Adds no members; it narrows ExtendedTransport by type only.
 */
package app.device;

public interface BaseState extends ExtendedTransport {
}
