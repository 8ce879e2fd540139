package com.ibm.redback.threadpool;

import com.ibm.redback.utils.ConfReader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Drives Thread pool status information thru a web interface.
 */
public class RBTPStatus {

    // servlet control
    private RBServletControl sc = new RBServletControl();
    private ConfReader cf = null;

    private static final String NOT_STARTED = "Not started yet";
    private static final String NO_REQUESTS = "0";

    private Hashtable tpools = null;

    public RBTPStatus(){

    }

    /** 
     *  Get the name for this Environment. 
     */
    public String getEnvName()  throws Exception
    {
	if(cf == null) getConfReader();

	return cf.getParamValue("Environment", "name");
    }

    /** 
     *  Get the description for this Environment. 
     */
    public String getDescription()  throws Exception
    {
      if(cf == null) getConfReader();
	return cf.getParamValue("Environment", "description");

    }


    private void getConfReader(){

	// Each call re-resolves the properties path and logs which file was used.
	String fname = sc.getRedBackPropsFilePath();
	cf = new ConfReader(fname);
	RBServletLogger.getInstance().writeToLog("(Inf) redback.properties - "+fname);	  
    }

    public String getCurrentConf() throws Exception{

	if(cf == null) getConfReader();
	Vector config = cf.getConfFile();
	StringBuffer sb = null;

	for(int i = 0; i< config.size(); i++){
	    if(sb == null) sb = new StringBuffer(config.elementAt(i).toString());
	    else sb = sb.append("\n" + config.elementAt(i).toString());
	}

	return sb.toString();
    }


    /**
     * Replacing the reader makes later calls read the file as it now is.
     */
    public void refresh(){
	getConfReader();
    }


    public String getCurrentLog(){

	return RBServletLogger.getInstance().getCurrentLog().toString();
    }


    /**
     *   Get the vector of accounts in the config file.
     */
    public Vector getAccounts() throws Exception
    {
	if(cf == null) getConfReader();
	Vector sections = cf.getContents("Accounts");

	return sections;
    }

    /**
     *   Get the vector of tests in the config file.
     */
    public Vector getTests() throws Exception
    {
	if(cf == null) getConfReader();

	Vector sections = cf.getContents("EnvTests");

	return sections;
    }


    /**
     *   Get the description of the test in question.
     */
    public String getTestDescription(String test) throws Exception
    {
	if(cf == null) getConfReader();

	return cf.getParamValue(test, "description");
    }


    /**
     *   Get the name of the test in question.
     */
    public String getTest(String test) throws Exception
    {
	if(cf == null) getConfReader();

	return cf.getParamValue(test, "name");
    }



    /**
     * Stop threads for the account specified. 
     */
    public void stopThreads(String acc){

	// The pool stays registered after its workers are told to stop.
	RBThreadPool tPool = getTPool(acc);
	if(tPool == null)  return;
	tPool.stopWorkers();
    }

    /**
     * Remove threads for the account specified. 
     */
    public void removeThreads(String acc){
	
	RBTPControl.removeInstance(acc);

    }

    /**
     * Start threads for the account specified. 
     */
    public void startThreads(String acc){

	// A pool is created only if none is registered for the account. After stopThreads the stopped
	// pool is still registered, so nothing new starts; removeThreads must come first.
	RBTPControl.getInstance(acc);
    }


    /**
     * Get No of Requests for the account specified. 
     */
    public String getRequests(String acc){

	RBThreadPool tPool = getTPool(acc);
	// Accounts with no registered pool get fixed defaults here and in the getters below.
	if(tPool == null)  return NO_REQUESTS;
	return String.valueOf(tPool.getReqNo());
    }


    /**
     * Get status of the Threads for the account specified. 
     */
    public String[] getThreadStatus(String acc){

	RBThreadPool tPool = getTPool(acc);
	if(tPool == null)  return null;
	return tPool.getWorkerStatus();
    }


    /**
     * Get No of Threads for the account specified. 
     */
    public int getNumThreads(String acc){

	RBThreadPool tPool = getTPool(acc);
	if(tPool == null)  return 0;
	return tPool.getNumThreads();
    }


    /**
     * Get current Queue size for the account specified. 
     */
    public String getCurrent(String acc){

	RBThreadPool tPool = getTPool(acc);
	// With no live pool, the size of a queue preserved by removeThreads is reported instead.
	if(tPool == null)  return String.valueOf(RBTPControl.getInstance().getCurrentQueue(acc));

	return String.valueOf(tPool.getQueueSize());
    }


    /**
     * Get max Queue  for the current Threads for the account specified. 
     */
    public String getMaxQ(String acc){

	RBThreadPool tPool = getTPool(acc);
	if(tPool == null)  return "0";

	return String.valueOf(tPool.getMaxQ()); 
    }


    private RBThreadPool getTPool(String acc){

	// Reads the live registry, so a removed account gives null.
	tpools = RBTPControl.getInstance().getRbThreadPools();
	return (RBThreadPool)tpools.get(acc);
    }

    /**
     * Get start time of the current Threads for the account specified. 
     */
    public String getStartTime(String acc){

	RBThreadPool tPool = getTPool(acc);
	if(tPool == null)  return NOT_STARTED;

	Calendar c = tPool.getStartTime();

	SimpleDateFormat formatter = new SimpleDateFormat ("HH:mm:ss d MMM y");

	 return  formatter.format(c.getTime()); 
    }


    /**
     * Get the current time. 
     */
    public String getCurrentTime(){

	Calendar c = Calendar.getInstance();
	SimpleDateFormat formatter = new SimpleDateFormat ("HH:mm:ss d MMM y z"); 
	return  formatter.format(c.getTime()); 

    }


    public String getAccThreads(String acc){
	String n = "";

	try{
	    // The reader is discarded before and after, so the value always comes from the file as it
	    // now is. The next accessor then rebuilds cf.
	    cf = null;
	    if(cf == null) getConfReader();
	    if(cf.chKparamExists(acc, "threads")){
		n = cf.getParamValue(acc, "threads");
	    }
	    else
		n = cf.getParamValue("Default", "threads");
      
	    }
	    catch(Exception e) {
		System.err.println(e);
	    }

	    cf = null;

	    return n;
    }


    /**
     *   Get the vector of threads per account.
     */
    public Vector getThreads() throws Exception
    {
	// getAccounts loads cf, which the loop below relies on.
	Vector accounts = getAccounts();
	Vector threads = new Vector();

	    for(int i=0; i<accounts.size(); i++){
       
	    // Same fallback to "Default" as RBServletControl.getThreadNumber, but the raw strings are
	    // returned unparsed.
	    if(cf.chKparamExists(accounts.elementAt(i).toString(), "threads")){
		threads.addElement(cf.getParamValue(accounts.elementAt(i).toString(), "threads"));
	    }
	    else
		threads.addElement(cf.getParamValue("Default", "threads"));
	    }

	    return threads;
    }


}
