/*
 * Declares session controls on top of DeviceListener: a four-bound range setter, attach and detach
 * pairs for filters and status handlers, closed and ready queries, and a reset.
 */
package app.device;

import app.device.device.Filter;
import app.device.device.StatusHandler;

public interface Session extends DeviceListener {
    void setRange(int from, int to, int min, int max);

    void attachFilter(Filter filter);

    void attachHandler(StatusHandler handler);

    void detachFilter(Filter filter);

    void detachHandler(StatusHandler handler);

    boolean isSessionClosed();

    boolean isSessionReady();

    void resetSession();
}
