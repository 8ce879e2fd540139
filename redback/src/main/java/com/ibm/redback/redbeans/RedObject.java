package com.ibm.redback.redbeans;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

//*****************************************************************************
public class RedObject
{
   //*****************************************************************************
   // constants
   //*****************************************************************************
   
   
   public static final String 	GETALLDELIM="&"; // delim that separates name=value pairs in a request
   public static final String 	RECDELIM="\n";	 // delim that separates lines in a reply
   public static final String	RBSRVREL="4.2";
   private static final String	RBOEXECPARAM="Execute"; // used for RBO time monitoring
   private static final String	USERAGENT="redbeans";// user-agent setup.
   private static final String  LOOKUPCLASS="wwlookupclass";
   private static final String FORMINST = "HID_FORM_INST";
   private static final String USERID = "HID_USER";
   private static final String RPLOGIN = "RPLOGIN";
   private static final String ADOLOGIN = "ADOLogin";
   
   private static final String RBOEXPLORER = "rboexplorer";
   
   /**
    * These marks are static, so setAM, setVM and setSVM change them for every instance.
    */
   private static char AM = (char)254 ;      // Attribute mark 
   private static char VM = (char)253 ;      // Value mark 
   private static char SVM = (char)252 ;      // Sub value mark

	private String           postedString = "";
	private String           postedReply = "";
	
	private RbException lastRbe = null;
	
	/**
	 * Only the length of this array is read in this class.
	 */
	private static final String hiddenFields[] =
	{
	   "HID_SHELL_SCRIPT", // page script\control file
	   FORMINST, // form \ caller instance id
	   "HID_EVENTSTR",
	   "HID_NAV_HIST",
	   "NAV_DEFAULT_TARGET",
	   USERID,
	   "HID_USER_DATA",
	   "HID_BROWSER",
	   "HID_BROWSER_CAP",
	   "HID_JAVA",
	   "HID_KEY",
	   "HID_RECORDSET",
	   "HID_URL",
	   "HID_MONITOR",
	   "HID_SESSIONID",
	   "HID_HANDLE",
	};

	private String RBOClass      = "";            // name of RBO class we are 
	                                              // invoking
	private String persistId     = "";            // persistent instance id
	private String lastServerAlert = "";
	private String userId        = "";            // userid 
	private String password      = "";            // password 
	private String rpcResponse   = "";            // most recent response from 
	                                              // an RPC

	private URLConnection urlCon = null;          // connector
	private RecordSet    recordSet = null;        // currently selected RS

	private boolean  debugOn   = false;           // true if debug output wanted
	private boolean monitorOn  = false;           // true if monitoring wanted
	private boolean isHttp     = true;            // true if http, false if jrgw

	private Vector rboNames  = new Vector();      // names of all properties
	private Vector rboValues = new Vector();      // values of all properties

	private Vector  dispFields = new Vector();    // valid RS disp field names
	
	private final Hashtable    monitorMap = new Hashtable(25);

	private Connection activeConnection = null;

	private RgwJni jrgwObj = null;                // set if jrgw calls are used                
	private int hidCount = 0;                     // num hidden field elements

	private Hashtable hidValues  = new Hashtable();
	private transient Vector rbDebugListeners = null;

   //***************************************************************************

   public RedObject()
   {
      hidCount = hiddenFields.length;

      // Presetting "" makes the instance id non-null but empty, so realOpen and jrgwOpen send no
      // handle before the first open.
      hidValues.put(FORMINST,"");
   }

   //***************************************************************************

   public RedObject(Connection conn, String rboClass)
   {
      this();
      setActiveConnection(conn);
      RBOClass = rboClass;
   }

   //***************************************************************************

   public RedObject(String accountName, String rboClass)
   {
      this(new Connection(accountName), rboClass);
   }

   //***************************************************************************

   public void setRBOAccount(String accountName)
   {
      // Going through setActiveConnection decides http or jrgw from the new URL.
      activeConnection = new Connection(accountName);
      setActiveConnection(activeConnection);
   }

   //***************************************************************************

   public String getRBOAccount()
   {
      return activeConnection.getConnectionURL();
   }

   //***************************************************************************

   public void addDebugListener(RbEventListener newListener)
   {         
      if (rbDebugListeners == null)
      {
         rbDebugListeners = new Vector(2);
      }

      synchronized(rbDebugListeners)
      {
         // Adding the same listener twice has no effect.
         if (! rbDebugListeners.contains(newListener))
         {
            rbDebugListeners.addElement(newListener);
         }
      }
   }

   //***************************************************************************

   public RecordSet callMethod(String command)
   throws RbException
   {
      
      String reply   = "";            // from server 
      String post    = "";            // string to send to server
      String params  = "";


	  if (monitorOn)  // if we requested server monitoring
	  {
	     params += "MONITOR=1&";
	  }
      
      params += getNameValues();


      if (debugOn)
      {
         // generate an event for the debug stream
         fireRbDebugEvent("Method to call = " + command);
      }

      // This clear must run before getHidFields below. Only HID_FORM_INST and HID_USER survive it,
      // so the post carries just those two plus any recordset fields.
      clearHiddenFields();     
    
      // "Select" needs the recordset realOpen creates for RBOs with select_criteria.
      if (command.equals("Select") && recordSet == null) {
         throw new RbException(RbException.REDBEANSERROR, "Could not find our RecordSet");
      }

      // With a recordset, its hidden fields go out instead of this object's.
      if (recordSet != null) {
        // use a recordset if we have one.
        post += params + "&" + recordSet.getHidFields();
      }else {      // our version
        post += params + "&" + getHidFields();
      }


      if (debugOn)
      {
         // generate an event for the debug stream
         fireRbDebugEvent("post = " + post);
      }

   postedString = post;
   
      if (isHttp)
      {         
         // "redbeans=1" goes in the body too. getPostURL already puts it in the query.
         reply = postRequest(getPostURL(command),post + "&" + "redbeans=1");
      }
      else
      {
         reply = jrgwCallMethod(command,post); // use dll to command the object
      }

   postedReply = reply;
   
      if (debugOn)
      {
         // generate an event for the debug stream
         fireRbDebugEvent("reply = " + reply);
      }


      // The reply is parsed twice. setAllValues skips HID_ lines and setHidFields takes only them.
      setAllValues(reply);
      if (recordSet == null) {
         setHidFields(reply);
      }else {
         recordSet.setHidFields(reply);
      }

      // HID_ERROR is read from the same holder, recordset or this object, that the reply's hidden
      // fields were just stored in.
      checkForServerError(recordSet);
      setRecordSet(recordSet);
      
      if (recordSet != null)
      {
         // update MaxRows just in case method changed the value...
         
         setProperty("MaxRows", String.valueOf(recordSet.getNumItems()));
      }
      
      return (recordSet);

   }

   //***************************************************************************

   /* call a remotable RBO method with two command parameters using a GET
    * request; the decoded reply is kept as the RPC response and the raw
    * reply is loaded into a new RecordSet.
    */    
   public RecordSet callRPC(String command, String cmdParam1,String cmdParam2) throws RbException
   {
      RecordSet retVal = null;
      String rpcGetString = new String();
      
      if (debugOn)
      {
         fireRbDebugEvent("RPC Method to call = " + command);
      }

      /*Form the URL*/
      rpcGetString = getPostURL(command); // base post (get) URL
      if (debugOn)
      {
         fireRbDebugEvent("rpcGetString before params = " + rpcGetString);
      }

      cmdParam1 = Encoder.encode(cmdParam1);
      cmdParam2 = Encoder.encode(cmdParam2);
      
      cmdParam1 = getEncode(cmdParam1);
      cmdParam2 = getEncode(cmdParam2);      
      
      rpcGetString = rpcGetString + "&" + "CMDPARAM_1=" + cmdParam1 + "&" + "CMDPARAM_2=" + cmdParam2;
      if (debugOn)
      {
         fireRbDebugEvent("rpcGetString with params = " + rpcGetString);
      }


      String reply = "";

      reply = makeGetRequest(rpcGetString);
      
      if (debugOn)
      {
         fireRbDebugEvent("rpc reply = " + reply);
      }
      // each reply line is url-decoded; lines that fail to decode are kept as they are
      StringTokenizer replyTokens = new StringTokenizer(reply, RECDELIM);
      StringBuffer newReply = null;

      while (replyTokens.hasMoreElements())
      {
         if (newReply == null) {
            newReply = new StringBuffer();
         } else {  // more after first
            newReply.append(GETALLDELIM);
         }

         String val = "";
         try
         {
            val = replyTokens.nextElement().toString();
            val = URLDecode(val);
            newReply.append(val);
         }
         catch (RbException rbe)
         {
            newReply.append(val);
            if (debugOn)
            {
               fireRbDebugEvent("decode error " + val);
            }
         }
      }
      
      // With an empty reply the RPC response is "". The RecordSet below receives the raw,
      // undecoded reply.
      rpcResponse = (newReply == null ? "" : newReply.toString());
      
      retVal = new RecordSet(this);
      retVal.setHidFields(reply);
      retVal.setAllRPCValues(reply);
                 
      return retVal;
   }
   //***************************************************************************
    
   private void checkForServerError(RecordSet rs) throws RbException
   {
	   String errField;
	   String returnedErrStr;
      
      // get error code and alert message from either rs or rbo
      
      // if user passed us null rs, try the rbo's hid fields
      if (rs == null)
      {
         errField = getHiddenField("HID_ERROR");
         returnedErrStr = getHiddenField("HID_ALERT");
      }
      else
      {
         errField = rs.getHiddenField("HID_ERROR");
         returnedErrStr = rs.getHiddenField("HID_ALERT");
      }

      // Any HID_ERROR other than missing, empty or "0" is a failure, reported as code 2 with
      // HID_ALERT or a fixed text.
      if ((errField != null) && (errField.length() > 0) && (!errField.equals("0")))
      {
         if(returnedErrStr != null && returnedErrStr.length() >= 1)
         {
            throw new RbException(RbException.SERVERERROR, returnedErrStr);
         }
         else
         {
            throw new RbException(RbException.SERVERERROR, "Server error!");
         }
      }
      
      // no server errors...set the last alert msg if any
      lastServerAlert  = (returnedErrStr == null ? "" : returnedErrStr);
   }

   //***************************************************************************

   private void clearHiddenFields() throws RbException
   {
      //we keep a few hid fields fields...
		
   	String rbform = getHiddenField(FORMINST);
	   String userid = getHiddenField(USERID);
		
	   hidValues.clear();
		
   	if (rbform != null)
   	{
   		setHiddenField(FORMINST,rbform);
   	}
		
   	if (userid != null)
   	{
   		setHiddenField(USERID,userid);
   	}
   }

   //***************************************************************************
   
   protected void fireRbDebugEvent(String msg)
   {
      if (rbDebugListeners != null )
      {
         synchronized(rbDebugListeners)
         {
            // The listener lock is held while each listener runs. Each listener gets its own type
            // 1 event.
            for (int li = 0; li < rbDebugListeners.size() ; li++)
            {
               ((RbEventListener)rbDebugListeners.elementAt(li)).receiveRbEvent(new RbEvent(this,1,msg));
            }
         }
      }
   }

   //***************************************************************************

   public Connection getActiveConnection()
   {
      return activeConnection;
   }

   //***************************************************************************

   public static char getAM()
   {
      return AM;
   }

   //***************************************************************************

   protected Vector getDispFields()
   {
      // This is a shallow copy. Callers can change their copy without affecting the list kept
      // here.
      return((Vector)dispFields.clone());
   }

   //***************************************************************************

   protected String getEncode(String param)
   {
      String encoded;
      // Only spaces are replaced, e.g. "a b" gives "a%20b".
      encoded = RbString.swap(param, " ", "%20");
       return encoded;
   }

   //***************************************************************************

   public String getHiddenField(String fieldName)
   {
      return ((String)hidValues.get(fieldName));
   }

   //***************************************************************************

   public String getHidFields()
   {
      String thisField;
      String thisValue;
      int requestCnt; // number of fields appended so far
      StringBuffer retVal = new StringBuffer();
      
      requestCnt = 0;
		
      // Pairs follow Hashtable enumeration order, not the hiddenFields order, joined by "&", e.g.
      // "A=x&B=".
      hidCount = hidValues.size();
				  
      Enumeration keys = hidValues.keys();
      
      while(keys.hasMoreElements())
      {
         thisField = keys.nextElement().toString();
         thisValue = (String)hidValues.get(thisField);

         if (thisValue != null) 
         {
            if(thisValue.length() > 0)
            {
               thisValue = Encoder.encode(thisValue); // encode them.
            }
            
            if (requestCnt > 0) 
            {
               retVal.append(GETALLDELIM);
            }
            
            retVal.append(thisField+"="+thisValue);
            requestCnt++;
         }      
      }
      
      return(retVal.toString());
   }

   //***************************************************************************

   public RbException getLastRbe()
   {
      return lastRbe;
   }

   //***************************************************************************

   public String getModule()
   {
      // Returns the text before the first ":", e.g. "MOD:CLASS" gives "MOD"; without a ":" there is
      // no module.
      if ( RBOClass.indexOf(":") < 0 ) 
      {
         return "";
      } 
            
      int index;
      index = RBOClass.indexOf(":");
      return RBOClass.substring(0,index);
   }

   //***************************************************************************

   public Hashtable getMonitorData()
   {
      return((Hashtable)monitorMap.clone());
   }

   //***************************************************************************

   private String getNameValues()
	{
      String thisValue;
      String thisField;
      int requestCnt;  // number of fields appended so far
      int i;
      StringBuffer retVal = new StringBuffer();

      requestCnt = 0;
		
		// Names and values pair by index, so both vectors must stay the same length. An empty
		// value goes out unencoded, e.g. "B=".
		int size = rboNames.size();
      for (i = 0 ; i < size ; i++)
      {
      	thisField = rboNames.elementAt(i).toString();
      	thisValue = rboValues.elementAt(i).toString();

         if (thisValue != null) 
         {
            if(thisValue.length() > 0)
            {
               thisValue = Encoder.encode(thisValue); // encode them.
            }
            if (requestCnt > 0) 
            {
               retVal.append(GETALLDELIM);
            }
            
            retVal.append(thisField+"="+thisValue);
            requestCnt++;
         }
      }      
      return(retVal.toString());
	}

   //***************************************************************************

   /* return the currently supplied password */
   public String getPassword()
   {
      return(password);
   }

    //***************************************************************************

   /* return the last raw reply string from the server */
   public String getPostedReply() {
      return(postedReply);
   }
//***************************************************************************

   /* return the generated post string */
   public String getPostedString() {
     return(postedString);
   }

   /*
 * Used to construct post URLs for the various calls. 
   */
   //***************************************************************************

   protected String getPostURL(String method)
   {
      String post;
      String rbo;

      post = "";
      rbo = RBOClass;
      
      // With connection URL "U", persistId ",12", class "M:C" and method "Save" this gives
      // "U,12/M:C,this.Save?redbeans=1". persistId already carries its leading comma.
      post = activeConnection.getConnectionURL()+persistId+"/"+rbo+",this."+method+"?redbeans=1";

      if (monitorOn)
      {
         post += "&MONITOR=1";
      }

      if (debugOn)
      {
         // generate an event for the debug stream
         fireRbDebugEvent("Post URL = " + post);
      }
      
      return(post);
   }

   //***************************************************************************

   /* return a property value, or the monitor value if there is no such property */
   public String getProperty(String name)
   {
      int index;

      index = rboNames.indexOf(name);
      
      // Properties take precedence over monitor data, whose keys have the form "section.name".
      // Returns null if neither exists.
      if (index == -1)
      {
         return (String)monitorMap.get(name);
      }
      else
      {
         return (rboValues.elementAt(index).toString()); 
      }
   }

   //***************************************************************************
	
   public Vector getPropertyNames()
   {
      return((Vector)rboNames.clone());
   }

   //***************************************************************************
   
   public Vector getPropertyValues()
   {
      // return a clone of rboValues so that callers can't
      // alter the global.
     
      return((Vector)rboValues.clone());
   }

   //***************************************************************************

   public String getRBOClass()
   {
      if ( RBOClass.length() < 1 )
      {
         return(null);
      }
      else
      {
         return (RBOClass);
      }
   }

   //***************************************************************************

   public RecordSet getRecordSet()
   {
      return (recordSet);
   }

   //***************************************************************************

   public String getRPCResponse()
   {
      return (rpcResponse);
   }

   //***************************************************************************

   public String getServerAlert()
   {
      return lastServerAlert;
   }

   //***************************************************************************

   public String getRBOHandle()
   {
      return getSessionId();
   }

   //***************************************************************************
   
   public void setRBOHandle(String newHandle)
   {
      setSessionId(newHandle);
   }
   
   //***************************************************************************
   
   /* return the session ID */
   public String getSessionId()
   {
      // setSessionId stores the decoded form and this returns it encoded, so the two are not plain
      // inverses.
      return (Encoder.encode(getHiddenField(FORMINST)));
   }

   //***************************************************************************

   /* return the user ID */
   public String getSessionUserId()
   {
      return (getHiddenField(USERID));
   }

   //***************************************************************************
   
   public static char getSVM()
   {
      return SVM;
   }

   //***************************************************************************

   public String getURLAccountName()
   {
      return(activeConnection.getConnectionURL());
   }

   //***************************************************************************

   /* return the currently supplied user id */
   public String getUserId()
   {
      return(userId);
   }

   //***************************************************************************

   public static char getVM()
   {
      return VM;
   }

   //***************************************************************************

   public boolean hasIsHttp()
   {
      return(isHttp);
   }

   //***************************************************************************
   
   /* is this RBO in debug mode? */
   public boolean isDebugOn()
   {
      return(debugOn);
   }

   //***************************************************************************

   /* always false */
   public boolean isInApplet()
   {
      return false;
   }

   //***************************************************************************

   /* is this RBO returning monitoring info w every call? */
   public boolean isMonitorOn()
   {
      return(monitorOn);
   }

   //***************************************************************************

   /*
      Calls a method on the RBO through jrgw; when monitoring, the elapsed
      time is appended to the reply.
   */
   String jrgwCallMethod(String command, String reqString)
   {
      String reply = null;
      long ts = 0;

      if (monitorOn)
      {
         ts = System.currentTimeMillis();
         reqString += "&"+"MONITOR=1";
      }

      String rbo = RBOClass;

      // The jrgw target is "<class>,this.<command>" and carries no persistId.
      reply = jrgwObj == null ? null : jrgwObj.rgwRequest(rbo+",this."+command,reqString);

      if ((reply != null) && (monitorOn))
      {
         // The elapsed time is added as a final "Execute=<ms>" line. If the reply already holds a
         // [section] line, setAllValues files it as "<lastsection>.Execute" in the monitor data.
         // Otherwise it becomes an ordinary property.
         reply+="\n"+RBOEXECPARAM+"="+String.valueOf(System.currentTimeMillis()-ts);
      }
      return(reply);
   }

   //***************************************************************************

   /* local (jrgw.dll based) open method */
   private String jrgwOpen()
   {
      String rbo;
      String handle;
      String user;
      String postData=null;
      String reply = null;
      long openTotTime = System.currentTimeMillis();
      
      isHttp = false;
      
      rbo = RBOClass;
      
      handle  = getHiddenField(FORMINST);
      // The user id is sent only together with a non-empty handle. Without a handle, postData
      // stays null.
      if ((handle != null) && (handle.length() > 0))
      {         
         postData = FORMINST + "=" + handle;

         user  = getHiddenField(USERID);
         if (user != null)
         {
            postData  += "&" + USERID + "=" + user; 
         }
      }
      
      reply = jrgwObj == null ? null : jrgwObj.rgwRequest(rbo,postData);
         
      if ((reply != null) && (monitorOn))
      {
         long osTime = System.currentTimeMillis() - openTotTime;
         reply += "\n" + RBOEXECPARAM+"="+(String.valueOf(osTime)) ;
         try
         {
            // The values are parsed here only when monitoring, and a failure is just printed.
            // realOpen parses the reply again anyway.
            setAllValues(reply);
         }
         catch (Exception err)
         {
            System.out.println("Exception trying to set monitor values");
         }         
      }
      return(reply);
   }

   //***************************************************************************

   /* make a GET RPC call */
   private String makeGetRequest(String call) throws RbException
   {
      String reply;
      // The measured time covers connecting as well as reading.
      long openTotTime = System.currentTimeMillis();
      
      openURLConnection(call);
      reply = readReply();
      
      if ((reply != null) && (monitorOn))
      {
         long osTime = System.currentTimeMillis() - openTotTime;
         reply += "\n" + RBOEXECPARAM+"="+(String.valueOf(osTime)) ;
      }
      return(reply);
   }

   //***************************************************************************

   /* make a POST request for data */
   private String makePostRequest(String postData) throws RbException
   {
      String reply;
      long openTotTime = System.currentTimeMillis();
      if (postData != null)
      {
         // The body must be written and closed before readReply asks for the input stream. A null
         // postData sends no body and only reads the reply.
         urlCon.setDoOutput(true);
         urlCon.setRequestProperty("content-type","text/hml");
         urlCon.setRequestProperty("content-length",String.valueOf(postData.length()));
         urlCon.setRequestProperty("User-agent",USERAGENT);

         try (BufferedWriter wrtr = new BufferedWriter(new OutputStreamWriter(urlCon.getOutputStream())))
         {
            wrtr.write(postData,0,postData.length());
            wrtr.close();
         }
         catch(IOException ioe)
         {
            // The IOException is replaced by a code 1 exception and its own message is not kept.
            throw new RbException(RbException.CONNECTIONERROR, "Error writing POST data to server!");
         }
      }
   
      reply = readReply();
      
      if ((reply != null) && (monitorOn))
      { 
         long osTime = System.currentTimeMillis() - openTotTime;
         reply += "\n" + RBOEXECPARAM+"="+(String.valueOf(osTime)) ;
      }
      return(reply);
   }

   //***************************************************************************

   private void realOpen() throws RbException
   {
      String reply = "";
      String rbo;
      String url;
      String handle;
      String sessionUserId;

  	  rbo = RBOClass;
 	  if ( rbo == null || rbo.length() == 0 )
	  {
         // In this class code 1 marks connection and I/O failures, code 2 a server-reported or
         // incomplete reply, and code 3 a local setup or decoding problem.
         throw new RbException(RbException.REDBEANSERROR, "Missing or invalid RBO class name!");        
	  }

	  if ( activeConnection == null || activeConnection.getConnectionURL().length() == 0)
      {
        throw new RbException(RbException.REDBEANSERROR, "Missing or invalid connection URL!");
      }
      url = activeConnection.getConnectionURL();

      if (isHttp)
      {
         // build the open URL for the RBO class
         url = url+"/"+rbo+"?redbeans=1";
         if (monitorOn)
         {
            url += "&"+"MONITOR=1";
         }

         handle  = getHiddenField(FORMINST);
         if ((handle != null) && (handle.length() > 0))
         {         
            url += "&"+FORMINST+"="+handle;

            sessionUserId  = getHiddenField(USERID);
            if (sessionUserId != null)
            {
               url  += "&" + USERID + "=" + sessionUserId; 
            }
 		 }
      
         if (debugOn)
         {
         // generate an event for the debug stream
         fireRbDebugEvent("open=" + url);
         }
         reply = makeGetRequest(url);
      }
	  else  // we're using a jrgw connection (jrgw.dll etc)
      {               
         reply = jrgwOpen();
      }

      if(debugOn)
      {
         // generate an event for the debug stream
         fireRbDebugEvent("reply=" + reply);
      }
         
      if (reply == null)
      {
          throw new RbException(RbException.CONNECTIONERROR, "No reply from server!");
      }

      setAllValues(reply);

      // A recordset is created only when the open reply defines select_criteria. Its errors are
      // checked before the RBO's own hidden fields are loaded.
      if (rboNames.indexOf("select_criteria") >= 0) {
         // this RBO has select criteria, so it needs an internal recordset
			
         recordSet = new RecordSet(this);
         recordSet.setHidFields(reply);
         recordSet.setMonitorOn(monitorOn);
         setDispFields(getProperty("disp_fields"));
		    checkForServerError(recordSet);
      }	
      // This merges into the existing hidden fields without clearing them. Fields absent from the
      // reply keep their earlier values.
      setHidFields(reply);
      
      // The instance check runs before the RBO-level error check. A reply without an instance id
      // reports this message even when HID_ERROR is set.
      handle  = getHiddenField(FORMINST);
      if ((handle == null) || (handle.length() < 1))
      {
          throw new RbException(RbException.SERVERERROR, "Missing or invalid server object instance identifier!");
      }
      checkForServerError(null);      
   }

   //***************************************************************************
   /* get a URL connection to the servlet */
   public void open() throws RbException
   {
      // The login path runs when the connection has either a user id or a password.
      if ( (activeConnection != null) && ((activeConnection.getUserId().length() != 0) || (activeConnection.getPassword().length() != 0)) )
      {
         open(activeConnection.getUserId(), activeConnection.getPassword());
      }
      else
      {
         realOpen();
      }
   }

   //***************************************************************************
   /* get a URL connection to the servlet */
   public void open(String url)throws RbException
   {
      setActiveConnection(new Connection(url));
      realOpen();
   }   

   //***************************************************************************
   /*
    * opens with a login: the module's login RBO is opened and called with the
    * user id and password, then the requested RBO class is opened.
    */
   public void open(String nUserId, String nPassword)throws RbException
   {
   	String rbo;
      if(activeConnection != null)
      {
         // A null argument falls back to the connection's own credential.
         if(nUserId == null && activeConnection.getUserId() != null)
		 {
            nUserId = activeConnection.getUserId();
         }
		 if(nPassword == null && activeConnection.getPassword() != null)
		 {
            nPassword = activeConnection.getPassword();
         }
      }
      userId = nUserId;
      password = nPassword;
      clearHiddenFields();
      rbo = getRBOClass(); // save the current RBO class
      // locate the login class of this module
      setRBOClass(getModule()+":"+RPLOGIN);
      realOpen();
 		// USERID and PASSWORD stay in the property list after login, so getNameValues includes
 		// them in every later callMethod post.
 		setProperty("USERID", nUserId);
      setProperty("PASSWORD", nPassword);
      callMethod(ADOLOGIN);
      // re-set the class back to the correct class.
      setRBOClass(rbo);
      // The second open reuses the HID_FORM_INST and HID_USER left by the login reply, so the
      // requested class opens in the logged-in session.
      realOpen();
	   return;
   }

   //***************************************************************************

   /* call connection.open and perform error trapping */
   private void openURLConnection(String callStr) throws RbException
   {
   try{
         // Each request opens a fresh connection. urlCon is set to null when opening fails.
         urlCon = (new URL(callStr)).openConnection();
         urlCon.setRequestProperty("User-agent",USERAGENT);
      }
      catch (MalformedURLException bue)
      {
         urlCon = null;
         throw new RbException(RbException.CONNECTIONERROR, "Invalid connection URL string: "+callStr);
      }
      catch (IOException ioe)
      {
         urlCon = null;
         throw new RbException(RbException.CONNECTIONERROR, "Unable to connect with URL string: "+callStr);
      }
   }

   //***************************************************************************

   /* create new connection and send call info to the servlet */
   protected String postRequest(String callStr,String postData) throws RbException
   {
      openURLConnection(callStr);
      return(makePostRequest(postData));
   }

   //***************************************************************************

   /* read the whole reply from the current connection */
   private String readReply() throws RbException
   {
      BufferedReader rdr = null;
	  StringBuffer replyBuf = new StringBuffer();
	  String inStr;
	  String prevVal="";
	
	  try
	  { 
         // still connected at this point	 
         rdr = new BufferedReader(new InputStreamReader(urlCon.getInputStream()));
         // readLine drops CR and LF and lines are rejoined with "\n". A body "a=1\r\nb=2\r\n"
         // becomes "a=1\nb=2" once the last newline is trimmed.
         while ((inStr = rdr.readLine()) != null)
         {
	        replyBuf.append(inStr+"\n");
         }
         rdr.close();
         rdr = null;
      }
      catch (IOException e )
      {
         String exMsg = e.getMessage();
         try { if (rdr != null) rdr.close(); } catch (IOException ce) { }
         
         if (exMsg == null || exMsg.length() < 1 )
         {
            exMsg = "Error reading reply from Server!";
         }
         throw new RbException(RbException.CONNECTIONERROR, exMsg);       
      }
      prevVal = replyBuf.toString();
      if (prevVal.endsWith("\n"))
      {
         prevVal = prevVal.substring(0, prevVal.length()-1); // get rid of extra \n on last value.
      }

      return (prevVal);
   }

   //***************************************************************************
   /*
    * Reattaches to the given session and user. If they are already ours the
    * current property values are returned; otherwise the RBO's Refresh method
    * is called and the reply is loaded. Returns a copy of the property values.
    */ 
   
   // return a Vector (values of RBO)
   public synchronized Vector refresh(String sessionid) throws RbException
   {
       return refresh(sessionid,"");
   }
      // return a Vector (values of RBO)

   public synchronized Vector refresh(String sessionid, String user) throws RbException
   {

   String method="Refresh";
      // getSessionId passes the stored instance through Encoder.encode, so sessionid is compared
      // in that form. A match skips the server and returns a copy of the current values.
      if (sessionid.equals(getSessionId()) && user.equals(getSessionUserId()))  
      {
         return (Vector) rboValues.clone();
      }
            
      // Only the instance and user are sent, unlike callMethod, which also sends every property.
      String post = FORMINST+"="+Encoder.encode(sessionid)+"&"+USERID+"="+Encoder.encode(user);
      String reply = "";

   if (isHttp)
   {         
      reply = postRequest(getPostURL(method), post + "&" + "redbeans=1");
   }
   else
   {
      reply = jrgwCallMethod(method,post); // use dll to command the object
   }


   if (debugOn)
      {
         // generate an event for the debug stream
         fireRbDebugEvent("reply = " + reply);
      }

      // adjust values with the refreshed values
      setAllValues(reply);
      setHidFields(reply);
      
      return (Vector)rboValues.clone();
}


   //***************************************************************************

   public void removeDebugListener(RbEventListener newListener)
   {
      if (rbDebugListeners == null)
      {
         return;
      }
            
      synchronized(rbDebugListeners)
      {
         rbDebugListeners.removeElement(newListener);
      }
   }

   //***************************************************************************

   /* set the connection to use; a connection URL without "://" is
      handled through jrgw instead of http.
   */ 

   public void setActiveConnection(Connection newConnection)
   {
      activeConnection = newConnection;
	  isHttp = true;
      if (newConnection != null)
      {
         String newURL = activeConnection.getConnectionURL();
		 // A URL without "://" is sent through jrgw. A failure to load the native library or to get
		 // a gateway instance is printed, and leaves no gateway, so the calls get no reply.
		 if(newURL.indexOf("://") < 0)
	     {
            try
		    {
               jrgwObj = new RgwJni(newURL);
            }
		    catch (LinkageError | IllegalStateException e)
		    {
               jrgwObj = null;
               System.out.println("Could not load RgwJni class or find jrgw.dll");            
            }
		    isHttp = false;
            setInApplet(false);
	     }
      }
	  // change connections previously set as jrgw to http
	  else if (jrgwObj != null)
      {
         jrgwObj = null;
      }
   }

   //***************************************************************************

   /* read all attr=values into names, values vectors */
   private void setAllValues(String allValues)
   throws RbException
   {
      StringTokenizer rTokenizer;
      String thisToken;
      String valueStr;
	   String nameStr;
	   int delimPos;
      
      if ((allValues == null) || (allValues.length() < 1))
      {
         return;
      }

      // Monitor data is replaced on every non-empty reply. An empty or null reply returns above
      // and keeps both the properties and monitorMap.
      monitorMap.clear();
		
	   String section = null;

      // Lines before any "[name]" line are URL-decoded properties. After one, name=value lines go
      // undecoded to monitorMap as "name.key". Example: "A=1\n[Perf]\nT=5" sets property A="1" and
      // monitor "Perf.T"="5".
      rTokenizer = new StringTokenizer(allValues,RECDELIM);

      while (rTokenizer.hasMoreTokens())
      {
         thisToken = rTokenizer.nextToken();                                
                                
         // hidden fields are handled by setHidFields
         if (thisToken.length() > 4 && thisToken.substring(0,4).equals("HID_"))
         {
            continue;
         }
         
         // "=" is checked before brackets, so a bracketed line holding "=" counts as a pair. Lines
         // with neither are ignored.
         delimPos = thisToken.indexOf("=");

         if (delimPos != -1)
         {
         	// name=value line; inside a [section] it is monitor data

         	nameStr = thisToken.substring(0,delimPos);
            valueStr = thisToken.substring(delimPos+1);

            if (section != null)
            {
         	   String propName = section+".";
         	   propName += nameStr;
               
               if (debugOn)
               {
             	   fireRbDebugEvent("Setting "+propName+" = "+valueStr);
               }
               
               monitorMap.put(propName,valueStr);
            }
            else
            {
               // A bad escape throws code 3 here, leaving the properties set earlier in this reply
               // in place.
               setProperty(URLDecode(nameStr),URLDecode(valueStr));
            }
         }
         else if (thisToken.startsWith("[") && thisToken.endsWith("]"))
         {
            section = thisToken.substring(1,thisToken.length() - 1);
         }
      }
   }

   //***************************************************************************
   
   public static void setAM(char delim)
   {
      AM = delim;
   }

   //***************************************************************************

   /* is this RBO in debug mode? */
   public void setDebugOn(boolean turnOn)
   {
      debugOn = turnOn;
   }

   //***************************************************************************

   /* set our dispfields list */
   protected void setDispFields(String cols)
   {
      // The list is space-separated, and an empty string leaves it empty.
      StringTokenizer tokenizer = new StringTokenizer(cols," ");
      dispFields.removeAllElements();

      while (tokenizer.hasMoreElements())
      {
         dispFields.addElement(tokenizer.nextToken());
      }
   }
   
   //***************************************************************************

   /* give a value to an hidden field name */
   protected void setHiddenField(String name, String value) throws RbException
   {
      try
      {
         // Both name and value are decoded. A null from URLDecode makes Hashtable.put throw, which
         // becomes code 3 here.
         hidValues.put(URLDecode(name), URLDecode(value));
      }
      catch (NullPointerException e)
   {
         throw new RbException(RbException.REDBEANSERROR, "Error setting hidden field: "+name+" to: "+value);
      }
   }

   //***************************************************************************

   /* read in all HID_ name=value lines of a reply as hidden fields */
   protected void setHidFields(String allValues)
   throws RbException
   {
   StringTokenizer tokenizer;
   String thisToken, thisName, thisValue;
   int delimPos;
      
      if ((allValues == null) || (allValues.length() < 1))
      {
         return;
      }
                           
      tokenizer = new StringTokenizer(allValues,RECDELIM);

      while (tokenizer.hasMoreTokens())
      {
         thisToken = tokenizer.nextToken();                                

         delimPos = thisToken.indexOf("=");
         // delimPos > 0 needs a non-empty name, and the prefix test needs at least one character
         // after "HID_". "HID_KEY=a%20b" stores HID_KEY as "a b".
         if(delimPos > 0)
         {
            thisName = thisToken.substring(0,delimPos);
	         thisValue = thisToken.substring(delimPos+1);

            if (thisName.length() > 4 && thisName.substring(0,4).equals("HID_") )
            {
               setHiddenField(thisName, thisValue);
            }
         } 
      }
      // persistId runs from the first comma of HID_SHELL_SCRIPT, comma included, to the end, or is
      // "" without one. For "x,12" it is ",12", which getPostURL places straight after the
      // connection URL.
      persistId = "";
      String idTemp; 

      if ((idTemp=getHiddenField("HID_SHELL_SCRIPT"))!=null)
      {
         int loc = idTemp.indexOf(',');

         if (loc>=0)
         {
            persistId = idTemp.substring(loc);
         }
      }
   	
   }       

   //***************************************************************************

   public void setInApplet(boolean applet)
   {
   }

   //***************************************************************************

   public void setLastRbe(RbException e)
   {
      lastRbe = e;
   }

   //***************************************************************************

   /* is this RBO in monitor mode? */
   public void setMonitorOn(boolean turnOn)
   {
      monitorOn = turnOn;
   }

   //***************************************************************************

   /* set an attr to a var value */
   public void setProperty(String name, String value)
   {
   int index;

      if (debugOn)
      {
         // generate an event for the debug stream
         fireRbDebugEvent("Setting "+name+" = "+value);
      }

      index = rboNames.indexOf(name);

      // A new name is appended, so the properties keep first-set order.
      if (index < 0)
      {
         // it's new
         rboNames.addElement(name);
         rboValues.addElement(value);
      }
      else
      {
         // it's known 
         rboValues.setElementAt(value, rboNames.indexOf(name));
         // disp_fields updates the display list only when it replaces a known property, not on
         // first insert. That is why realOpen calls setDispFields itself.
         if (name.equals("disp_fields"))
         {
            setDispFields(value);
         }
      }
   }

   //***************************************************************************

   /* accept a vector of property string names */
   public void setPropertyNames(Vector names)
   {
      // The vector is kept by reference, not copied, and must match rboValues in length.
      rboNames = names;
   }

   //***************************************************************************

   /* accept a vector containing property string values */
   public void setPropertyValues(Vector values)
   {
      // The vector is kept by reference, not copied, and must match rboNames in length.
      rboValues = values;
   }

   //***************************************************************************

   /* give us the name of an RBO class to invoke */
   public void setRBOClass(String rboClass)
   {
      RBOClass = rboClass;
   }

   //***************************************************************************

   public void setRecordSet(RecordSet rs)
   {
      recordSet = rs;
   }

   //***************************************************************************

   /* set the current session object instance to the supplied instance 
   //  this is for recovering prior sessions
   */
   public void setSessionId(String sessionId)
   {
      try
      {
         setHiddenField(FORMINST, sessionId);
      }
      catch (RbException e)
      {
         //open later will catch this
      }
   }

   //***************************************************************************

   /* set the userId after a refresh command */
   public void setSessionUserId(String user)
   {
      try
      {
         setHiddenField(USERID, user);
      }
      catch (RbException e)
      {
         //open later will catch this
      }
   }

   //***************************************************************************
   
   public static void setSVM(char delim)
   {
      SVM = delim;
   }

   //***************************************************************************

   /* give us the name of an account that describes our active connection */
   public void setURLAccount(String accountName)
   {
      setActiveConnection(new Connection(accountName));
   }

   //***************************************************************************

   public static void setVM(char delim)
   {
      VM = delim;
   }

   //***************************************************************************

   /* decode the url to original string */
   public String URLDecode(String outStr) throws RbException
		{
		char newChar;
		char newBuf[];
		String val;
		int dec;
		int count;
		// '+' becomes a space and "%hh" one char of that code, with no multi-byte joining.
		// "a+b%41" gives "a bA". Output never exceeds the input length, so the buffer size
		// suffices.
		if (outStr == null)
			{
      return null;
			}
		newBuf = new char[outStr.length()];
		count = 0;
		for (int i=0;i<outStr.length();i++)
			{
			newChar = outStr.charAt(i);
			if (newChar == '+')
				{
				newBuf[count++] = ' ';
				continue;
				}
			if (newChar != '%')
				{
				newBuf[count++] = newChar;
				continue;
				}
			try
				{
				val = outStr.substring(i+1,i+3);
				dec = Integer.parseInt(val,16);
				newBuf[count++] = (char)dec;
				i += 2;
				}
			catch (NumberFormatException | StringIndexOutOfBoundsException nfe)
				{
            throw new RbException(RbException.REDBEANSERROR, "could not decode string " +outStr);
				}
			}
	return String.valueOf (newBuf,0,count);
		}
	}
