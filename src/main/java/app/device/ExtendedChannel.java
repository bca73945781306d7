/*
 * Extends Channel with named configure and open calls plus open and busy queries.
 */
package app.device;

public interface ExtendedChannel extends Channel {
    void configure(String name, int[] values);

    void open(String name);

    boolean isOpen();

    boolean isBusy();
}
