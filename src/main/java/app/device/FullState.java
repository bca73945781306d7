/*
 * Adds no members; its supertypes run through BaseState, ExtendedTransport and Transport.
 */
package app.device;

public interface FullState extends ExtendedState {
}
