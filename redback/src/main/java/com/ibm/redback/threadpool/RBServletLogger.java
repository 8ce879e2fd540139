package com.ibm.redback.threadpool;

import com.ibm.redback.utils.FileUtil;
import com.ibm.redback.utils.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Writes the redback log
 */
public class RBServletLogger {
    private static RBServletLogger instance = null;
    /** File redback.log **/
    private static String  LOGFILE = "";

    /** Log file */
    private BufferedReader brLogFile = null;


    private RBServletLogger(){
	preserveCurrentLog();
	openFile();
    }


    public static synchronized RBServletLogger getInstance(){
     	try{
	    if(instance == null) {

		// The path must be set before construction, because the constructor backs up and opens
		// this file.
		LOGFILE = getRedBackLogFilePath();

		instance = new RBServletLogger();
	    }
	}
	catch(Exception e) {

	}

	// Building the logger does not throw, even without a log path; should it ever, null is
	// returned and instance stays null, so the next call tries again.
	return instance;
    }


    /* get the redback.log file path
     * @return String - the path or null if not found
     */
    public static String getRedBackLogFilePath(){

	String os = null;
	String exec = null;
	String result = null;
	String logFile = null;
	boolean found = false;

	try{

	    String home = System.getProperty(RBServletControl.SERVER_HOME);
	    String serverroot = System.getProperty("server.root");
	    String catalinahome = System.getProperty("catalina.home");
	    
	    // Same precedence as the properties lookup, but every server home uses a "logs" directory.
	    // For example, tomcat.home "/opt/t" gives "/opt/t/logs/redback.log".
	    if(home != null ){
		found = true;
		
		String slash = System.getProperty("file.separator");
		
		logFile = home + slash + "logs" + slash  + RBServletControl.REDBACK_LOGFILE;

	    }
	    else if (serverroot != null){ 
		found = true;
		
		String slash = System.getProperty("file.separator");
		
		logFile = serverroot + slash + "logs" + slash  + RBServletControl.REDBACK_LOGFILE;

	    }
	    else if (catalinahome != null) { 
		found = true;
	        
		String slash = System.getProperty("file.separator");
		
		logFile = catalinahome + slash + "logs" + slash  + RBServletControl.REDBACK_LOGFILE;
	    }
	    
	    // no server home known: look for an "rblog" environment variable
	    if(!found){
		// Fallback: the whole value of an "rblog" environment entry is taken as the log file path.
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
			if (line.substring(0, index).equals("rblog"))
			    result = line.substring(index+1);
		    }		
		}
		
		input.close();
		
		if (result != null) {
		    logFile = result;
		}
	    }
	}
	catch (IOException ioe){

	}

	// Only IOException is caught here; other exceptions reach getInstance, which leaves the logger
	// uncreated. null is returned when no source is found.
	return logFile;
    }


    /**
     * get the current redback.log file as a StringBuffer
     * @return StringBuffer
     */
    public synchronized  StringBuffer getCurrentLog(){

    StringBuffer sb = null;
	 // The reader is reopened on each call so the log is read from its start. An empty log returns
	 // null, and lines are joined by "\n" with no trailing newline.
	 openFile();

    String line = null;

	try{

	 while((line = brLogFile.readLine()) != null){
		 if(sb == null) sb = new StringBuffer(line);
		 else sb = sb.append("\n"+line);
	}
	}
	catch(Exception ioe){
	    sb = new StringBuffer("Read log error "+ ioe);
	}

    return sb;
    }


	/**
	* Create the Log BufferedReader.
	**/
    private synchronized void openFile(){

	try{
	    if(brLogFile != null) brLogFile.close();
	    brLogFile = FileUtil.openReadFile(LOGFILE);
	}
	catch (Exception e1){
	    writeToLog("(Inf) LogFile Open "+getDateTime());
	}
    }


	/**
	* Backup current Log.
	* called from constructor
	**/
	private synchronized void preserveCurrentLog(){
		String line;
		BufferedWriter bufferedwriter;

        try{
	        // If no log exists yet this open fails, and nothing is backed up or truncated.
	        brLogFile = FileUtil.openReadFile(LOGFILE);

		// Backup file: the extension, if any, becomes .bak
		int dot = LOGFILE.lastIndexOf(".");
		String backupFile = (dot < 0 ? LOGFILE : LOGFILE.substring(0,dot))+".bak";

		bufferedwriter = null;

		try {
			bufferedwriter = FileUtil.openWriteFile(backupFile, false);
		    line = "";

        while((line = brLogFile.readLine()) != null){
			bufferedwriter.write(line);
			bufferedwriter.newLine();
		    }

		    bufferedwriter.close();
		}
		catch(IOException ioe){
		    System.out.println("Exception "+ioe+" writing "+LOGFILE);
	    	}
		catch(Exception ex){
 		    System.out.println("oops = "+ex);
		}

		try {
		    // Written with append false, this restarts the log with a single line. It must follow
		    // the copy above or the backup would hold only this line.
		    FileUtil.WriteLine(LOGFILE,getDateTime()+" (Inf) previous log file Backed up",false);
		}
		catch(IOException ioe){
		    System.out.println("Exception "+ioe+" writing "+LOGFILE);
		}
		catch(Exception ex){
 		    System.out.println("oops = "+ex);
		}
	    }
	    catch(Exception ioe){
                // no existing log file to back up, or no log path
	    }
	return;
    }


    /** get date and time  */
    private String getDateTime(){

	return Util.getDateTime();
    }


    /** get date  */
    private String getDate(){

	return Util.getDate();

    }


	/**
	* Writes a single line to the log file
	* @param line String - the text to be written
	**/
    public synchronized void writeToLog(String line){

	try{

	    // Appends, prefixing each line with the date-time and " - ".
	    FileUtil.WriteLine(LOGFILE,getDateTime()+" - "+line,true);

	}
	catch (IOException e1){

	    System.out.println("Exception "+e1+" writing "+LOGFILE);

	}
	catch(Exception basic){

	    System.out.println("oops = "+basic);

	}
    }


}
