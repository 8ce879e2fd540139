package com.ibm.redback.redbeans;

import java.util.EventListener;

/**
 * <b>Description:</b> Interface to implement Listener functionality to listen for and respond to RbEvents.
 * <br>
 * 
 */
public interface RbEventListener extends EventListener {
	/**
	 * Method to retrieve events off a listened on event queue
	 * @param e - The RbEvent to be processed
	 */
	public void receiveRbEvent(RbEvent e);

}
