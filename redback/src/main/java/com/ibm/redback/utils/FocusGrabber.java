/*
 * A Runnable that, when run, moves keyboard focus to the component given to the constructor.
 */
package com.ibm.redback.utils;

import javax.swing.JComponent;

public class FocusGrabber implements Runnable {
    JComponent component;
    public FocusGrabber() {
    }
    public FocusGrabber(JComponent component) {
	this.component = component;
    }
    
    public void run() {
	component.grabFocus();
    }
}
