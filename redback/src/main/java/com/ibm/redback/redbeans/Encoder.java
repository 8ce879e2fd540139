package com.ibm.redback.redbeans;

import java.net.URLEncoder;

/**
 * <P>Encodes the string passed in via the encode() method.</P>
 * 
 */
public class Encoder {

	/**
	 * Encodes the string passed in as the parameter
	 * @param pattern string to encode
	 * @return the URL encoded string
	 */
	public static String encode(String pattern)
	{
		// The single-argument form encodes with the platform's default charset, and spaces become
		// '+'.
		return URLEncoder.encode(pattern);
	}
	

}
