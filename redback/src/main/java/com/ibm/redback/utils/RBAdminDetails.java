/*
 * Reads and edits the RedBack configuration file whose path comes from RBServletControl. Writes go
 * through a single ConfWriter. Reads go through a ConfReader that is built on first use and
 * rebuilt after each write, so getters never answer from contents read before a change. checkFile
 * hands validation to RbFileCheck, which rereads the file on each call.
 */
package com.ibm.redback.utils;

import com.ibm.redback.threadpool.RBServletControl;

import java.util.Vector;

/**
 * Accesses the file conf and returns the contents
 * in the form of vectors
 */
public class RBAdminDetails {

	/**
	 * Source of the config path. fc and cw take the path once, when the object is built, but
	 * getConfReader asks for it again each time it rebuilds the reader.
	 */
	private RBServletControl sc = new RBServletControl();
	
	private RbFileCheck fc = new RbFileCheck(sc.getRedBackPropsFilePath());
	/**
	 * The getters create this reader on first use. Each write clears it again, so the next
	 * getter builds a new ConfReader.
	 */
	private ConfReader cf = null;
	private ConfWriter cw = new ConfWriter(sc.getRedBackPropsFilePath());

	private static final String NOT_STARTED = "Not started yet";
	private static final String NO_REQUESTS = "0";
	private int intFileStat =0;


	public void setEnvName(String envNameParam){
		try{	
			cw.writeParamValue("Environment", "name", envNameParam);
			cf = null;
		}catch(Exception e){
			System.err.println("Error in RBAdminDeatials-setEnvDescName"+ e);
		}
	}

	public void setEnvDesc(String envDescparam){
		try{	
			cw.writeParamValue("Environment", "description", envDescparam);
			cf = null;
		}catch(Exception e){
			System.err.println("Error in RBAdminDeatials-setEnvDesc"+ e);
		}
	}

	/**
	 * Stores the value under the key accName in the shared Accounts section, not in the account's
	 * own section.
	 */
	public void setAccName(String accNameParam, String accName){
		try{	
			cw.writeAccountValue("Accounts", accName, accNameParam);
			cf = null;
		}catch(Exception e){
			System.err.println("Error in RBAdminDeatials-setAccName"+ e);
		}
	}

	/**
	 * The description goes under the account section's "name" key, which is the same key
	 * getAcctDesc reads back.
	 */
	public void setAccDisc(String accDiscParam, String accountNameParam){
		try{	
			cw.writeParamValue(accountNameParam, "name", accDiscParam);
			cf = null;
		}catch(Exception e){
			System.err.println("Error in RBAdminDeatials-setAccDisc"+ e);
		}
	}

	public void setAccThreads(String threadsParam, String accountNameParam){
		try{	
		// The reader has to exist before chKparamExists is called, since cf may have been cleared
		// by an earlier write.
		if(cf == null){
			getConfReader();
		}
		// An existing threads line is overwritten; otherwise addThreadsToAccount inserts one, so
		// the section never ends up with two threads entries from this path.
		if((cf.chKparamExists(accountNameParam, "threads"))){ 
			cw.writeParamValue(accountNameParam, "threads", threadsParam);
		}	
		else{ 
			cw.addThreadsToAccount(accountNameParam,threadsParam);
		}
		}catch(Exception e){
			System.err.println("Error in RBAdminDeatials-setAccThread"+ e);
		}
		// Placed after the try/catch, so the reader is dropped even when the lookup or the write
		// throws.
		cf = null;
	}


	/**
	 * The int t is passed to ConfWriter as the account's thread count; the two-argument overload
	 * below leaves it out.
	 */
	public void addAccount(String accn, String accd, int t){
		try{
			cw.addAccount(accn, accd, t);
			cf = null;
		}catch(Exception e){
			System.err.println("Error in RBAdminDeatials-addAccount1"+ e);
		}
	}

	public void addAccount(String accn, String accd){
		try{
			cw.addAccount(accn, accd);
			cf = null;
		}catch(Exception e){
			System.err.println("Error in RBAdminDeatials-addAccount2"+ e);
		}
	}


	/**
	 * Each check reads the file again and starts with no messages. See RbFileCheck.
	 */
	public Vector checkFile(){
		return fc.ChkpropFile();
	}


	public void writeToFile(String s){
		cw.writeStringToFile(s);
		cf = null;
	}



	public Vector getTests() throws Exception {
		if(cf == null) getConfReader();
		return cf.getContents("EnvTests");
	}

	public String getTestsName(String test) throws Exception{
		if(cf == null) getConfReader();
		return cf.getParamValue(test, "name");
	}

	public String getTestsDesc(String   test) throws Exception{
		if(cf == null) getConfReader();
		return cf.getParamValue(test, "description");
	}
	
	public String getEnvName() throws Exception {
		if(cf == null) getConfReader();
		return cf.getParamValue("Environment", "name");
	}


	public String getEnvDesc() throws Exception{
		if(cf == null) getConfReader();
		return cf.getParamValue("Environment", "description"); 
	}

	public String getAcctDesc(String account) throws Exception{
		if(cf == null) getConfReader();
		return cf.getParamValue(account, "name");
	}

	/**
	 * Fetches the path anew each time, unlike the paths fc and cw were given at construction.
	 */
	private void getConfReader(){
		 cf = new ConfReader(sc.getRedBackPropsFilePath());		
	}
	public Vector getAccounts() throws Exception{
		if(cf == null) getConfReader();
		return cf.getContents("Accounts");
	}


	public Vector getConfiFile() throws Exception{
		if(cf == null) getConfReader();
		return cf.getConfFile();
	}

	/**
	 * Falls back to the Default section. For example, if section Acct1 has no threads key, the
	 * value of threads under Default is returned.
	 */
	public String getAcctThreads(String account) throws Exception {
		if(cf == null) getConfReader();
		if ( cf.chKparamExists(account,"threads")) {
			return cf.getParamValue(account,"threads");
		} else {
			return cf.getParamValue("Default","threads");
		}
	}
}
