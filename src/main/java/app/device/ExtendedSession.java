/*
 * Adds a session mode setter and count, index and length queries to Session.
 */
package app.device;

public interface ExtendedSession extends Session {
    void setSessionMode(int mode);

    int getSessionCount();

    int getSessionIndex();

    int getSessionLength();
}
