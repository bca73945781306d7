/*
 * Adds no members; it narrows Listener by type only.
 */
package app.device;

public interface ExtendedListener extends Listener {
}
