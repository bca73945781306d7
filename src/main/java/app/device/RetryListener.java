/*
 * Adds no members; it narrows TimedListener by type only.
 */
package app.device;

public interface RetryListener extends TimedListener {
}
