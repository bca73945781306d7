/*
 * Declares a device status contract as an interface extending DeviceListener, with the same method
 * signatures as DeviceStatusV3 and no default bodies, so each implementing class must supply every
 * one. Beyond the DeviceStatus members, it adds byte-array accessors for key, salt and nonce,
 * integer tag and nonce sizes, and slot and window setters.
 */
package app.device;

import app.device.status.StatusFilter;
import app.device.status.StatusHandler;
import app.device.status.StatusListener;
import app.device.status.StatusProvider;
import app.device.status.StatusTarget;

public interface DeviceStatusV2 extends DeviceListener {
	public boolean isActive();
	public int getMode();
	public int getLevel();
	public int getCount();
	public int getSize();
	public int getLimit();
	public int getOffset();
	public int getStatus();
	public boolean isBusy();
	public int getPriority();
	public void reset();
	public void start();
	public void stop();
	public void pause();
	/**
	 * Key, salt and nonce cross this contract as byte arrays, and tag and nonce also as integer
	 * sizes; the contract sets no length, no null rule and no call order between these getters and
	 * their setters.
	 */
	public byte[] getKeyBytes();
	public byte[] getSaltBytes();
	public int getTagSize();
	public int getNonceSize();
	public byte[] getNonceBytes();
	public void setEntry(int level, int status, String size);
	public void setEntries(int level, int[] status, String[] size);
	public void attachTarget(StatusTarget source);
	public void attachFilter(StatusFilter source);
	public void attachProvider(StatusProvider source);
	public void attachHandler(StatusHandler source);
	public void attachListener(StatusListener source);
	public void setText(String source);
	public void setKeyBytes(byte[] keyBytes);
	public void setTexts(String[] source);
	public void update(int offset, int[] values, Object source);
	public void detachTarget(StatusTarget source);
	public void detachFilter(StatusFilter source);
	public void detachProvider(StatusProvider source);
	public void detachHandler(StatusHandler source);
	public void detachListener(StatusListener source);
	public void removeText(String source);
	public void setSaltBytes(byte[] saltBytes);
	/**
	 * The tag goes in as bytes but comes back only as a size through getTagSize, since no getter
	 * for tag bytes is declared.
	 */
	public void setTagBytes(byte[] tagBytes);
	public void setMode(int source);
	public void setEnabled(boolean source);
	public void setLevel(int source);
	public void setCount(int source);
	public void setSize(int source);
	public void setLimit(int source);
	public void setOffset(int source);
	/**
	 * Slot and window have setters only, so their values can be read back only through the
	 * implementing class.
	 */
	public void setSlot(int source);
	public void setWindow(int source);
	public boolean isReady();
	public int getIndex();
	public int getCode();
	public int getState();
	public int getFlags();
	public int getTotal();
	public boolean isPaused();
	public int getDepth();
	public boolean isClosed();
	public int getRank();
}
