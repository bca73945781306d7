package app.device;

import app.device.status.StatusFilter;
import app.device.status.StatusHandler;
import app.device.status.StatusListener;
import app.device.status.StatusProvider;
import app.device.status.StatusTarget;

/**
 * This interface defines the rules that a class must follow to provide
 * status access and control of a given device of the enclosing system. A
 * class that implements this interface must be able to use the status method
 * to control a device address space. A implementation of this interface must
 * provide method support for all of the abstract methods defined in this
 * interface and all compatible interfaces. For a given implementation this
 * interface provides basic control of device status.
 *
 */
public interface DeviceStatus extends DeviceListener {

/**
 * This method returns true if status for this device is active. Active
 * status is based on the current state of the device, which can result
 * from status method execution.
 * @return a boolean value may return true or false
 */
	public boolean isActive();

/**
 * This method returns the current mode setting. The mode setting is
 * used in conjunction with the active status to provide state control
 * of the device or device status.
 * @return an integer mode value
 */
	public int getMode();

/**
 * This method returns the integer level setting. The level setting is used
 * in conjunction with several other properties to create path control for
 * a device or device status event flow. This property or the level setting
 * may be unused or used for other purposes in specific implementations.
 * @return an integer value may be any integer value
 */
	public int getLevel();

/**
 * This method returns the integer count setting. The cound setting is used
 * in conjunction with several other properties to create contol pathways.
 * This property or the count setting may be unused or used for other
 * purposes in specific implementations.
 * @return an integer value may be any integer value
 */
	public int getCount();

/**
 * This method returns the integer size setting. The size setting is used
 * in conjunction with several properties to create contol pathways. This
 * property or the size setting may be unused or used for other purposes
 * in specific implementations.
 * @return an integer value may be any integer value
 */
	public int getSize();

/**
 * This method returns the integer limit setting. The limit setting is used
 * in conjunction with several other properties to create contol pathways.
 * This property or the limit setting may be unused or used for other
 * purposes in specific implementations.
 * @return an integer value may be any integer value
 */
	public int getLimit();

/**
 * This method returns the offset integer setting. The offset setting is
 * used in conjunction with several other properties to create contol
 * pathways. This property or the offset setting may be unused or used for
 * other purposes in specific implementations.
 * @return an integer value may be any integer value
 */
	public int getOffset();

/**
 * This method returns the status integer setting. The status setting is
 * used in conjunction with several other properties to create contol
 * pathways. This property or the status setting may be unused or used for
 * other purposes in specific implementations.
 * @return an integer value may be any integer value
 */
	public int getStatus();

/**
 * This method returns true or false indicating one busy status. Busy status
 * indicates that an opevation is in progress or that operations are stalled
 * awaiting events. A defalt implementation value may be false
 * @return a boolean value may return true or false
 */
	public boolean isBusy();

/**
 * This method returns an integer value indicating the priority setting.
 * A default setting may be any integer value decided upon by the
 * implementation
 * @return an integer value may be any integer value
 */
	public int getPriority();

/**
 * This method resets the device status. The reset operation should reset
 * the device state properties of a given implementation.
 */
	public void reset();

/**
 * This method support device access management. The start operation should
 * place the device in a condition of accepting input for processing.
 */
	public void start();

/**
 * This method supports device access management. The stop operation should
 * place the device in a condition of not accepting input for processing.
 */
	public void stop();

/**
 * This method supports device access management. The pause operation should
 * place the device in a condition of pause for timing requirements execution.
 */
	public void pause();

/**
 * This method sets the device level and status parameters. The level
 * parameter should be an integer value defining the state of operation
 * for the device or the device viewer. This method may be used in conjunction
 * with other methods to provide state variable configuration from a single
 * access. This method call may be valid for some or all implementations.
 * In some implementations this method is not implemented and will not
 * perform any data processing.
 * @param level an integer value defining the depth of operation
 * @param status an integer value defining the status of operation
 * @param size a string value is passed to the method
 */
	public void setEntry(int level, int status, String size);

/**
 * This method sets the device level and status parameters. The level
 * parameter should be an integer value defining the offset of the fields
 * to set in the array of index data. The offset is the offset into the
 * array of fields. This method call may be invalid for some implementations.
 * In some implementations this method is not implemented and will not
 * perform any data processing.
 * @param level an integer value defining the offset control
 * @param status an integer value array defining the array size
 * @param size a string array is passed to the method
 */
	public void setEntries(int level, int[] status, String[] size);

/**
 * This method attaches the supplied target to the internal target set
 * for further processing. The target object should have a correct target
 * class definition before it is attached by this method. This method
 * call may be invalid for some implementations. In some implementations
 * this method is not implemented and will not perform any data processing.
 * @param source the object reference of the target to be managed
 */
	public void attachTarget(StatusTarget source);

/**
 * This method attaches the supplied filter to the internal filter set
 * for further processing. The filter object should have a correct filter
 * class definition before it is attached by this method. This method
 * call may be invalid for some implementations. In some implementations
 * this method is not implemented and will not perform any data processing.
 * @param source the object reference of the filter to be managed
 */
	public void attachFilter(StatusFilter source);

/**
 * This method attaches the supplied provider to the internal provider set
 * for further processing. The provider object should have a correct provider
 * class definition before it is attached by this method. This method
 * call may be invalid for some implementations. In some implementations
 * this method is not implemented and will not perform any data processing.
 * @param source the object reference of the provider to be managed
 */
	public void attachProvider(StatusProvider source);

/**
 * This method attaches the supplied handler to the internal handler set
 * for further processing. The handler object should have a correct handler
 * class definition before it is attached by this method. This method
 * call may be invalid for some implementations. In some implementations
 * this method is not implemented and will not perform any data processing.
 * @param source the object reference of the handler to be managed
 */
	public void attachHandler(StatusHandler source);

/**
 * This method attaches the supplied listener to the internal listener set
 * for further processing. The listener object should have a correct listener
 * class definition before it is attached by this method. This method
 * call may be invalid for some implementations. In some implementations
 * this method is not implemented and will not perform any data processing.
 * @param source the object reference of the listener to be managed
 */
	public void attachListener(StatusListener source);

/**
 * This method controls the text to associate with the status information.
 * This method call may be invalid in some implementations. In some
 * implementations this method is not implemented and will not perform
 * any data processing.
 * @param source a string value may be any character string
 */
	public void setText(String source);

/**
 * This method controls the text array to associate with the status information.
 * This method call may be invalid in some implementations. In some
 * implementations this method is not implemented and will not perform
 * any data processing.
 * @param source a string array may be any character string
 */
	public void setTexts(String[] source);

/**
 * This method updates level control from the target object that is
 * supplied as the argument. If the provided argument fails a type
 * check then no update is performed. Otherwise the update is performed
 * and this method will return. If the offset value is not null the method
 * can use the offset array instead of the integer value when performing
 * the update. This method call may be invalid in some implementations.
 * In some implementations this method is not implemented and will not
 * perform any data processing.
 * @param offset an offset value to associate with an update operation
 * @param values the integer values to associate with an update
 * @param source the object reference to be used in the update
 */
	public void update(int offset, int[] values, Object source);

/**
 * This method detaches the supplied target from the internal target set
 * after further processing. The target object should have a correct target
 * class definition before it is detached by this method. This method
 * call may be invalid for some implementations. In some implementations
 * this method is not implemented and will not perform any data processing.
 * @param source the object reference of the target to be managed
 */
	public void detachTarget(StatusTarget source);

/**
 * This method detaches the supplied filter from the internal filter set
 * after further processing. The filter object should have a correct filter
 * class definition before it is detached by this method. This method
 * call may be invalid for some implementations. In some implementations
 * this method is not implemented and will not perform any data processing.
 * @param source the object reference of the filter to be managed
 */
	public void detachFilter(StatusFilter source);

/**
 * This method detaches the supplied provider from the internal provider set
 * after further processing. The provider object should have a correct
 * provider class definition before it is detached by this method. This method
 * call may be invalid for some implementations. In some implementations
 * this method is not implemented and will not perform any data processing.
 * @param source the object reference of the provider to be managed
 */
	public void detachProvider(StatusProvider source);

/**
 * This method detaches the supplied handler from the internal handler set
 * after further processing. The handler object should have a correct
 * handler class definition before it is detached by this method. This method
 * call may be invalid for some implementations. In some implementations
 * this method is not implemented and will not perform any data processing.
 * @param source the object reference of the handler to be managed
 */
	public void detachHandler(StatusHandler source);

/**
 * This method detaches the supplied listener from the internal listener set
 * after further processing. The listener object should have a correct
 * listener class definition before it is detached by this method. This method
 * call may be invalid for some implementations. In some implementations
 * this method is not implemented and will not perform any data processing.
 * @param source the object reference of the listener to be managed
 */
	public void detachListener(StatusListener source);

/**
 * This method controls the text to remove from the status information.
 * This method call may be invalid in some implementations. In some
 * implementations this method is not implemented and will not perform
 * any data processing.
 * @param source a string value may be any character string
 */
	public void removeText(String source);

/**
 * This method sets the status mode for the current configuration. The
 * input mode value may provide an integer value for the current
 * setting.
 * @param source an integer mode value to set
 */
	public void setMode(int source);

/**
 * This method sets the status active to enabled with the supplied
 * boolean value. This method call may be invalid in some implementations.
 * In some implementations this method is not implemented and will not
 * perform any data processing.
 * @param source a boolean value may be true or false
 */
	public void setEnabled(boolean source);

/**
 * This method sets the status level to the supplied integer value. This
 * method call may be invalid in some implementations. In some
 * implementations this method is not implemented and will not perform
 * any data processing.
 * @param source an int value may be any integer value
 */
	public void setLevel(int source);

/**
 * This method sets the status count to the supplied integer value. This
 * method call may be invalid in some implementations. In some
 * implementations this method is not implemented and will not perform
 * any data processing.
 * @param source an int value may be any integer value
 */
	public void setCount(int source);

/**
 * This method sets the status size to the supplied integer value. This
 * method call may be invalid in some implementations. In some
 * implementations this method is not implemented and will not perform
 * any data processing.
 * @param source an int value may be any integer value
 */
	public void setSize(int source);

/**
 * This method sets the status limit to the supplied integer value. This
 * method call may be invalid in some implementations. In some
 * implementations this method is not implemented and will not perform
 * any data processing.
 * @param source an int value may be any integer value
 */
	public void setLimit(int source);

/**
 * This method sets the status offset to the supplied integer value. This
 * method call may be invalid in some implementations. In some
 * implementations this method is not implemented and will not perform
 * any data processing.
 * @param source an int value may be any integer value
 */
	public void setOffset(int source);

/**
 * This method returns the internal status ready flag value. A value of
 * true may indicate that the status is ready.
 * @return a boolean value may be true or false
 */
	public boolean isReady();

/**
 * This method returns the internal device status index value. The index
 * value is used to provide a control position for the current device.
 * This method may be invalid for a implementation. In some implementations
 * this method is not implemented and will not perform any data processing.
 * @return an int value may be any int value
 */
	public int getIndex();

/**
 * This method returns the internal device status code value. The code
 * value is used to provide a control position for the current device.
 * This method may be invalid for a implementation. In some implementations
 * this method is not implemented and will not perform any data processing.
 * @return an int value may be any int value
 */
	public int getCode();

/**
 * This method returns the internal device status state value. The state
 * value is used to provide a control position for the current device.
 * This method may be invalid for a implementation. In some implementations
 * this method is not implemented and will not perform any data processing.
 * @return an int value may be any int value
 */
	public int getState();

/**
 * This method returns the internal device status flags value. The flags
 * value is used to provide a control position for the current device.
 * This method may be invalid for a implementation. In some implementations
 * this method is not implemented and will not perform any data processing.
 * @return an int value may be any int value
 */
	public int getFlags();

/**
 * This method returns the internal device status total value. The total
 * value is used to provide a control position for the current device.
 * This method may be invalid for a implementation. In some implementations
 * this method is not implemented and will not perform any data processing.
 * @return an int value may be any int value
 */
	public int getTotal();

/**
 * This method returns true if the current condition is paused. The method
 * will return true or false based on the current condition. A value of true
 * indicates that the operation is paused.
 * @return a boolean value may be true or false
 */
	public boolean isPaused();

/**
 * This method returns the internal depth value. The depth value is used
 * in conjunction with several other properties to provide control pathways.
 * This property or the depth setting may be unused or used for other
 * purposes in specific implementations. This method may be invalid for
 * some implementations.
 * @return an integer value may return any integer value
 */
	public int getDepth();

/**
 * This method returns true if the device status is closed. A value of true
 * indicates that the device is closed.
 * @return a boolean value may be true or false
 */
	public boolean isClosed();

/**
 * This method returns the internal rank value. The rank value is used
 * in conjunction with several other properties to provide control pathways.
 * This property or the rank setting may be unused or used for other
 * purposes in specific implementations. This method may be invalid for
 * some implementations.
 * @return an integer value may return any integer value
 */
	public int getRank();
}
