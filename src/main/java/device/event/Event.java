package device.event;

import java.util.EventObject;

/**
 * An event that a device service hands to its queue or its listeners.
 */
public class Event extends EventObject {

	public Event(Object source) {
		// EventObject rejects a null source with IllegalArgumentException.
		super(source);
	}
}
