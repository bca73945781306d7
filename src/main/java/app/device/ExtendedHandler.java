/*
 * Adds no members; it narrows Handler by type only.
 */
package app.device;

public interface ExtendedHandler extends Handler {
}
