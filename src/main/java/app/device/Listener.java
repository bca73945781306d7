/*
 * Adds one onComplete callback to ExtendedChannel, so every listener also carries all Channel
 * methods.
 */
package app.device;

public interface Listener extends ExtendedChannel {
    void onComplete();
}
