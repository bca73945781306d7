/*
 * Adds no members; it narrows RetryListener by type only.
 */
package app.device;

public interface StatusListener extends RetryListener {
}
