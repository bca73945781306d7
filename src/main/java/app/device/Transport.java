/*
 * Adds text and tag sending plus open and ready queries to FullDeviceSession.
 */
package app.device;

public interface Transport extends FullDeviceSession {
    void sendText(String text);

    void sendTexts(String[] texts);

    void sendTag(String tag);

    boolean isTransportOpen();

    boolean isTransportReady();
}
