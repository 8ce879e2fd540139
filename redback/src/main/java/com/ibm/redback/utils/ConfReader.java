/*
 * Reads a text file of "[section]" headers followed by "key=value" lines, and answers lookups by
 * section and key. The lines are loaded on first use and kept in confContents, so later edits to
 * the file are not seen by the same instance. getContents cuts out one section's lines, and
 * getParamValue and chKparamExists search those lines for a key, splitting each line at its first
 * "=".
 */
package com.ibm.redback.utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

public class ConfReader  {
	/**
	 * Cached file lines. An empty vector means the file has not been read yet, so an empty file is
	 * read again on each call.
	 */
	Vector confContents = new Vector();
	BufferedReader brFile=null;
	String confPath;
	
	public static final String ENVIRONMENT = "Environment";
    public static final String ENVTESTS = "EnvTests";
	public static final String DESCRIPTION = "description";
	public static final String DEFAULT = "Default";
	public static final String ACCOUNTS = "Accounts";
	public static final String NAME = "name";
	public static final String THREADS = "threads";
	private static final String DELIM = "=";
	
	public ConfReader(String confFilePath){
		confPath = confFilePath;
	}
	
	private void readConfFile(){
		try {
		      // On an IOException the lines read before it stay, and no error reaches the caller.
		      brFile = new BufferedReader(new InputStreamReader(new BufferedInputStream(new FileInputStream(confPath))));
		      String strLine;
		      while ((strLine = brFile.readLine()) != null) {
		        confContents.addElement(strLine);
		      }
		      brFile.close();
		    } catch (IOException ioe) {
			}	
	}

	public Vector getConfFile(){
	  if(confContents.size() == 0)
		readConfFile();
		// Returns the cached vector itself, so a caller that changes it also changes what later
		// lookups see.
		return confContents;
	}

	public String getParamValue(String section, String key) throws Exception{
		Vector vConf = getContents(section);
		String strVal=null;
		  for(int i = 0; i < vConf.size(); i++){
			  String strLine = vConf.elementAt(i).toString();
			  int indexOfDelim = strLine.indexOf(DELIM);
			  // The key must equal the text before the first "=" exactly, spaces included. For
			  // "threads=4=x" and key "threads" the value is "4=x". A line starting with "=" never
			  // matches.
			  if((indexOfDelim > 0) && strLine.substring(0, indexOfDelim).equals(key)){
					strVal = strLine.substring(indexOfDelim+1);
					// Stops at the first match, so a duplicate key later in the section is
					// ignored.
					i=vConf.size();
				}
			}
		  if(strVal == null)
				throw new Exception("Couldn't find " + key + " in section " + section);
		  return strVal;
	  }
	  
	 public boolean chKparamExists (String section, String key) throws Exception{
	 	boolean bStat = false;
	 	Vector vConf = getContents(section);
	   for(int i = 0; i < vConf.size(); i++){
			String strLine = vConf.elementAt(i).toString();
			int indexOfDelim = strLine.indexOf(DELIM);
			// Unlike getParamValue, a missing key gives false instead of an exception.
			if((indexOfDelim > 0) && strLine.substring(0, indexOfDelim).equals(key)){
				bStat = true;
			}	
		}
		return bStat;
	 }

	// Returns the lines of the given section, up to the next section header or empty line.
	public Vector getContents(String section) throws Exception{
		 Vector vSection = new Vector();
		if(confContents.size() == 0)
			readConfFile();
		boolean bSecFound = false;
		for(int i = 0; i < confContents.size(); i++){
			String strLine = confContents.elementAt(i).toString();
			if(!bSecFound){
				if(strLine.equals("[" + section + "]")){
					bSecFound = true;
				}
			}
			else{
				if(strLine.startsWith("[") || strLine.length()==0)
					i=confContents.size();
				else{
					vSection.addElement(strLine);
				}
			}
			
		}
		return vSection;
	}
	

}
