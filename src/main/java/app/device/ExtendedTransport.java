/*
 * Adds coded text sending, a named open, and streaming and pause queries to Transport.
 */
package app.device;

public interface ExtendedTransport extends Transport {
    void sendWithCodes(String text, int[] codes);

    void openWith(String name);

    boolean isStreaming();

    boolean isPaused();
}
