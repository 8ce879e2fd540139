package com.ibm.redback.redbeans;

import java.util.EventObject;

/**
 * <b>Description:</b> Event sent by a RedObject to its RbEventListeners, such as the debug
 * stream (type 1).
 */
public class RbEvent extends EventObject {

	private int type;
	private String message;

	/**
	 * @param source The object that sent the event
	 * @param type The event type
	 * @param message The event text
	 */
	public RbEvent(Object source, int type, String message) {
		super(source);
		this.type = type;
		this.message = message;
	}

	public int getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}
}
