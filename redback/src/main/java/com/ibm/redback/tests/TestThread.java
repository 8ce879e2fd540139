package com.ibm.redback.tests;

import com.ibm.redback.redbeans.RbException;
import com.ibm.redback.redbeans.RedObject;
import com.ibm.redback.threadpool.RBTPObject;

/**
 * Thread helper for RBServletTests
 * Makes a ReadData call and stores the last name read
 * @see RBTPObject
 */
public class TestThread extends Thread {

	private String lastName = "";
	private String errMsg = "";
	private volatile boolean running = false;
	private String empId = "";

	private RBTPObject rbsapi = null;
	private RedObject obj = null;
	private boolean useThread = true;
	
	
	public TestThread(String serverUrl, String empId, boolean useThread) {
		this.empId = empId;
		this.useThread = useThread;

		if(useThread) {
			rbsapi = new RBTPObject("rbexamples", serverUrl, "EXMOD:Employee");
			try {
				rbsapi.open();
				rbsapi.setProperty("EmpId", empId);
			} catch (java.io.IOException ioe) {
				errMsg = ioe.getMessage();
			}
		} else {
			obj = new RedObject(serverUrl, "EXMOD:Employee");
			try {
				obj.open();
				obj.setProperty("EmpId", empId);
			} catch (RbException rbe) {
				errMsg = rbe.getMessage();
			}
		}	
	}
	
	/**
	 * @see java.lang.Thread#start()
	 */
	public void start()  {
		running = true;
		super.start();
	}
	/**
	 * @see java.lang.Thread#run()
	 */
	public void run()  {
		running = true;
		
		if(useThread) {
			try {
				rbsapi.callMethod("ReadData");
				lastName = rbsapi.getProperty("LastName");
			} catch (java.io.IOException ioe) {
				errMsg = ioe.getMessage();
			}
		} else {
			try {
				obj.callMethod("ReadData");
				lastName = obj.getProperty("LastName");
			} catch (RbException rbe) {
				errMsg = rbe.getMessage();
			}
		}
		running = false;
	}

	/**
	 * Indicate if this thread is still running
	 * @return boolean
	 */
	public boolean isRunning() {
		return running;
	}
	/**
	 * Get the last name read from the record
	 * @return String lastName
	 */
	public String getLastName() {
		return lastName;
	}

	/**
	 * Return the error message
	 * @return String errMsg
	 */
	public String getErrMsg() {
		return errMsg;
	}

}
