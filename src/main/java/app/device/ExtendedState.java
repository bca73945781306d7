/*
 * Adds no members; it narrows BaseState by type only.
 */
package app.device;

public interface ExtendedState extends BaseState {
}
