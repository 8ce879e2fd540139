package com.ibm.redback.redbeans;

/**
 * <P>The Connection class holds where a RedObject connects to: an http URL, or an account name
 * that is reached through the jrgw gateway, with the user id and password to log in with.</P>
 */
public class Connection {

	private String connectionURL = "";
	private String userId = "";
	private String password = "";

	/**
	 * A connection without a login.
	 * @param url http URL of the account, or an account name for jrgw
	 */
	public Connection(String url) {
		this(url, "", "");
	}

	/**
	 * A connection whose RedObject logs in on open.
	 * @param url http URL of the account, or an account name for jrgw
	 * @param userId user id to log in with
	 * @param password password to log in with
	 */
	public Connection(String url, String userId, String password) {
		// null is kept as "", so callers can always ask for the length.
		connectionURL = (url == null ? "" : url);
		this.userId = (userId == null ? "" : userId);
		this.password = (password == null ? "" : password);
	}

	public String getConnectionURL() {
		return connectionURL;
	}

	public String getUserId() {
		return userId;
	}

	public String getPassword() {
		return password;
	}
}
