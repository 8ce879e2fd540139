package com.ibm.redback.redbeans;

/**
 * <p>
 * The RbException class, an extension of the Java.Lang.Exception, is thrown by any part of the RedBeans Client API to indicate an exception has occurred.
 * </p>
 *
 */
public class RbException extends Exception {

	/** Used to instantiate the type field when a Connection Error exception is thrown. */
	public final static int CONNECTIONERROR = 1;
	/** Used to instantiate the type field when a Server Error exception is thrown. */
	public final static int SERVERERROR = 2;
	/** Used to instantiate the type field when an error occurs within RedBeans itself. */
	public final static int REDBEANSERROR = 3;

	/**
	 * Indexed by type - 1, so the entries must stay in the order of the constants 1, 2 and 3.
	 */
	private final static String[] errorText = { "Connection Error ", "Server Error ", "RedBeans Error "};

	/**
	 * -1 only until the constructor runs; the only constructor always sets it.
	 */
	private int type = -1;
	private String message = "";

	/**
	 * Constructor used to populate type and message values of object
	 * @param type The type of Java exception that has occurred, represented as an int. ConnectionError=1, ServeError=2, and RedBeansError=3
	 * @param message The message describing the Java exception that has occurred
	 */
	public RbException(int type, String message) {
		this.type = type;
		this.message = message;
	}

	/**
	 * Get method for member variable type
	 * @return Type, the type of Java exception that has occurred, represented as an int. ConnectionError=1, ServeError=2, and RedBeansError=3
	 */
	public int getType() {
		return type;
	}

	/**
	 * Get method for member variable message 
	 * @return Type The message describing the Java exception that has occurred
	 */
	public String getMessage() {
		// Overrides Throwable.getMessage; the message is kept in this field and never passed to
		// the superclass.
		return message;
	}

	/**
	 * Get method for member variable errorText, which holds the type of exception that has occurred
	 * @return errorText,  Type of Java exception that has occurred as String.  Java Exceptions are exceptions that occur within the RedBeans program and is
	 * denoted as RedBeansException. Connection Error Exceptions occur when RedBeans can't connect to the network or server.
	 * Server Exceptions occur when RedBeans retrieves an error from the server.
	 */
	public String getTypeDesc() {
		// Only the type constants 1 to 3 have an entry; they map to indexes 0 to 2.
		return errorText[type - 1];
	}
}
