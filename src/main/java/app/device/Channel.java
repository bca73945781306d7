/*
 * Declares the full operation set of a channel on top of DeviceListener: getters for settings and
 * status, four lifecycle calls, byte-array accessors, single and batch message sending, and
 * setters paired with add methods for callbacks, filters, options, configs and status handlers.
 */
package app.device;

import app.device.device.Callback;
import app.device.device.Config;
import app.device.device.Filter;
import app.device.device.Options;
import app.device.device.StatusHandler;

public interface Channel extends DeviceListener {
    boolean isAutoMode();

    int getBufferSize();

    int getTimeout();

    int getRetryCount();

    int getPriority();

    int getWindowSize();

    int getMaxLength();

    int getMinLength();

    boolean isVerbose();

    int getFlags();

    /**
     * The lifecycle calls reset, flush, close and abort are separate operations, so an
     * implementation may give each one different effects.
     */
    void reset();

    void flush();

    void close();

    void abort();

    byte[] getHeader();

    byte[] getPayload();

    int getChecksum();

    int getRank();

    byte[] getSignature();

    /**
     * sendMessage takes one code, value and text, while sendBatch below takes a count with
     * parallel code and text arrays.
     */
    void sendMessage(int code, int value, String text);

    void sendBatch(int count, int[] codes, String[] texts);

    /**
     * Each set method for Callback, Filter, Options, Config and StatusHandler has an add method of
     * the same parameter type further down; how the two differ is left to implementations.
     */
    void setCallback(Callback callback);

    void setFilter(Filter filter);

    void setOptions(Options options);

    void setConfig(Config config);

    void setHandler(StatusHandler handler);

    void setName(String name);

    /**
     * Three byte-array sinks are declared, write, writeRaw and store, and at this level they
     * differ only by name.
     */
    void write(byte[] data);

    void setNames(String[] names);

    void dispatch(int code, int[] args, Object payload);

    void addCallback(Callback callback);

    void addFilter(Filter filter);

    void addOptions(Options options);

    void addConfig(Config config);

    void addHandler(StatusHandler handler);

    void setTag(String tag);

    void writeRaw(byte[] data);

    void setLevel(int level);

    void setEnabled(boolean enabled);

    void store(byte[] data);

    void setMode(int mode);

    void setTimeoutMs(int timeoutMs);

    void setRetries(int retries);

    void setWindow(int window);

    /**
     * setPriority is the only setter here whose name matches a getter above, getPriority.
     */
    void setPriority(int priority);

    void setChannelId(int channelId);

    void setOffset(int offset);

    boolean isClosed();

    int getCount();

    int getIndex();

    int getLength();

    int getCode();

    int getLimit();

    boolean isReady();

    int getSize();

    boolean isConnected();

    int getError();
}
