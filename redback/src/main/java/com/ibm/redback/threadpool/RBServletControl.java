package com.ibm.redback.threadpool;

import com.ibm.redback.utils.ConfReader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * A control for RBServlets . 
 * Keeps one thread pool per user account.
 */
public class RBServletControl {

    /** File redback.properties **/
    protected static final String REDBACK_PROPERTIES = "redback.properties";
    /** Console Configuration file reader */
    private ConfReader cf = null;

    /** File redback.log **/
    protected static final String REDBACK_LOGFILE = "redback.log";

    protected static final String SERVER_HOME = "tomcat.home" ;

    /** default */
    protected static final String DEFAULT = "default";
    /** logger */
    private RBServletLogger rblog = null;

    /**  default no of threads to use */
    protected static final int DEFAULT_THREAD_NUMBER = 2;


    private Properties rbProps = null;

    private String rbPropsFilePath = null;

    private boolean found = false;

    /**
     * Create an RBServletControl
     */
    public RBServletControl() {
	rblog = RBServletLogger.getInstance();
    }


    /** get the redback.properties file path
     * @return String - the path or null if not found
     */
    public String getRedBackPropsFilePath(){


	String os = null;
	String exec = null;
	String result = null;
	String propsFile = null;

	try{

	    String home = System.getProperty(SERVER_HOME);
	    String serverroot = System.getProperty("server.root");
	    String catalinahome = System.getProperty("catalina.home");
	    
	    // The first system property set wins: tomcat.home, then server.root, then catalina.home.
	    // For example, catalina.home "/srv/cat" with separator "/" gives
	    // "/srv/cat/conf/redback.properties". server.root uses a "properties" directory instead of
	    // "conf".
	    if(home != null ){
		found = true;
		
		String slash = System.getProperty("file.separator");
		
		propsFile = home + slash + "conf" + slash  + REDBACK_PROPERTIES;

	    }
	    else if (serverroot != null){ 
		found = true;
		
		String slash = System.getProperty("file.separator");
		
		propsFile = serverroot + slash + "properties" + slash  + REDBACK_PROPERTIES;

	    }
	    else if (catalinahome != null) { 
		  found = true;
	        
		String slash = System.getProperty("file.separator");
		
		propsFile = catalinahome + slash + "conf" + slash  + REDBACK_PROPERTIES;
	    }
	    
	    // no server home known: look for an "rbconf" environment variable
	    if(!found){
		os = System.getProperty("os.name");
	
		if (os.indexOf("Windows") > -1)
		    exec = "cmd /C set";
		else
		    exec = "env";
		
		Process process = null;
		process = Runtime.getRuntime().exec(exec);
		BufferedReader input = new BufferedReader(new InputStreamReader(process.getInputStream()));
		String line = null;
		    
		while ((line = input.readLine()) != null) {
		    int index = line.indexOf("=");
		    
		    if (index != -1) {
			if (line.substring(0, index).equals("rbconf"))
			    result = line.substring(index+1);
		    }
		    
		}
		
		input.close();
		
		if (result != null)
		    propsFile = result;
	    }
	}
	catch (Exception e) {

	}
	    
	// Any exception is swallowed, so the result is null when no source gave a path.
	return propsFile;
    }


    private void getConfReader(){
	
	cf = new ConfReader(getRedBackPropsFilePath());
    }


    /**
     * get the number of threads to be used for this
     * user account. 
     * The number of threads is determined by the value 
     * assigned to the "threads=" parameter in
     * the Account section of the Redback Environment Console.
     * @param account String - the userid associated with the account
     * @return the number of threads, or -1 on error
     */

    public int getThreadNumber(String account) {

	// The account's own "threads" key is used if present, otherwise the "Default" section's. Both
	// a non-numeric value and a failed lookup return -1, which RBThreadPool raises to one worker.
	int i = DEFAULT_THREAD_NUMBER;
	int error = -1;

	// The reader is built once per instance and reused, so later edits to the file are not seen
	// here.
	if(cf == null) getConfReader();

	    try{

		String n = null;

		if(cf.chKparamExists(account, "threads")){
		    n = cf.getParamValue(account, "threads");
                    i= Integer.parseInt(n);
		}
		else{
                    n = cf.getParamValue("Default", "threads");
                    i= Integer.parseInt(n);
		}
	    }
	    catch(NumberFormatException nume){
		rblog.writeToLog("(Err) Invalid numeric for "+account+" in "+REDBACK_PROPERTIES+" "+ nume);
		i = error;
	    }
	    catch(Exception e) {
		rblog.writeToLog("(Err) Could not find Threads value for "+account);
		i = error;
	    }

	return i;
    }
}
