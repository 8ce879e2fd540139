package com.ibm.redback.utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Checks a config made of sections. A section opens with a line exactly "[name]" and holds
 * key=value lines until the next line starting with "[" or the next blank line.
 */
public class RbFileCheck{

		/**
		 * confErrContents starts empty at each ChkpropFile call.
		 */
		private Vector confContents = new Vector();
		private Vector confErrContents = new Vector();
		/**
		 * This holds the raw file lines. It is filled on first use and read again at each
		 * ChkpropFile call.
		 */
		private Vector confContentsfile = new Vector();
		private Vector accounts = new Vector();
		private Vector envtest = new Vector();
		private BufferedReader brFile = null;
		private String confPath;
		private boolean blSectionOk = true;

		private static final String  DELIM = "=";

		private boolean blParamExists = false;

		/**
		 * Creates a checker for the config file specified by confPath
		 */
	
	   public RbFileCheck(String confPathArg){
				confPath = confPathArg  ;

		}
   
	   /**
	    * Checks that Environment has one pair per line. Each account under [Accounts] needs its
	    * own section with one pair per line and a name key. Each test under [EnvTests] needs its
	    * own section with name and description. Default threads must be numeric. An empty vector
	    * means no problems were found.
	    */
	   public Vector ChkpropFile(){
			 confErrContents = new Vector();
			 confContentsfile = new Vector();
			 blSectionOk = chkSectionDetails("Environment");
			 if (!blSectionOk){ 
				 confErrContents.addElement("Section Environment need to have name and discription on separate lines." );
			 }
			 String account = "";
			 accounts = getContents("Accounts");
			 for (int i = 0; i < accounts.size(); i++){
				 account = accounts.elementAt(i).toString();
				 if (!chkSection(account)){
					 confErrContents.addElement("No corresponding individual section for account "+ account +".");
				 }else {
					 blSectionOk = chkSectionDetails(account);
					 if(!blSectionOk){
						 confErrContents.addElement("In Section "+ account+" need to have threads and name on separate lines." );
					 } else {
						 blParamExists = getParamExists(account, "name");
						 if (!blParamExists){ 
						 	confErrContents.addElement("In Section "+ account +" need to add name parameter." );
						 }
					 }
				 }
			 }
				 String test = "";
				 envtest = getContents("EnvTests");
				 for (int i = 0; i < envtest.size(); i++){
					 test = envtest .elementAt(i).toString();
					 blSectionOk = chkSection(test);
					 if(!blSectionOk){ 
						 confErrContents.addElement("No corresponding individual section for "+ test	 +"." );
					} else {
						 if (!getParamExists(test, "name")){ 
						 	confErrContents.addElement("In Section "+ test +" need to add name parameter." );
						 }
						 if (!getParamExists(test, "description")){ 
						 	confErrContents.addElement("In Section "+ test +" need to add description parameter." );
						 }
						 
					 }
				 }

				// A missing Default section or threads key yields null here, and chkInt reports
				// that as not numeric.
				if (!chkInt(getParamValue("Default","threads"))) {
					confErrContents.addElement("In Default Section need to enter numaric value for default threads ");
				}
				
			 return confErrContents;
		}

	   /**
	    * A blank or whitespace-only value counts as valid. " 12 " passes after trimming, while
	    * "12a" and "99999999999" fail.
	    */
	   private boolean chkInt(String param) {
			boolean blRetVal = true;
			try {
				if (!param.equals(null)){
					param = param.trim();
					if(!param.equals("")) {
						Integer.parseInt(param);
					}
				}
			} catch (Exception e) {
				blRetVal = false;
			}
			return blRetVal;
		}

		private boolean getParamExists(String sectionBuffer ,String key){
			boolean blReturn = false;
			try{
				Vector vSection = getContents(sectionBuffer);
				for (int i = 0; i < vSection.size(); i++){
					String line = vSection.elementAt(i).toString();
					int scDelim = line.indexOf(DELIM);
					// The key must match the text before the first "=" exactly. "name =x" does not
					// match "name", and a line starting with "=" is ignored.
					if ((scDelim > 0) &&(line.substring(0,scDelim).equals(key))){
							blReturn = true;
					}
				}
			}catch(Exception e){
				System.err.println("Error in getting parameter"+ e);
			}
		return blReturn;
		}	

	   
		private String getParamValue(String sectionBuffer ,String key){
			String strReturn = null;
			try{
				Vector vSection = getContents(sectionBuffer);
				for (int i = 0; i < vSection.size(); i++)
				{
					String line = vSection.elementAt(i).toString();
					int scDelim = line.indexOf(DELIM);
					if ((scDelim > 0) &&(line.substring(0,scDelim).equals(key))){
							// The value is everything after the first "=", untrimmed, so "a=b=c"
							// gives "b=c".
							strReturn = line.substring(scDelim +1);
							// Jumping i to the end stops the loop, so the first matching key wins.
							i = vSection.size();
					}
				}
			}catch(Exception e){
				System.err.println("Error in getting parameter"+ e);
			}
		return strReturn;
		}	

		private Vector getContents(String arg){
			Vector vContents = new Vector();
			try {
				if(confContentsfile.size() == 0){ // if the file buffer is empty
					readConfFile(); //read the text file 
				}
				boolean found = false; 				
				
  				for(int i = 0; i < confContentsfile.size(); i++){
					String  line =confContentsfile.elementAt(i).toString();
					if(!found){	 // if not yet been in the section
						if(line.equals("[" + arg + "]")){ // if in the requested section
							found = true; // so next in buffer will be content 
						}
					}else {		// inside the requested section
						// A blank line also ends the section, so pairs after a blank line inside a
						// section are never seen.
						if(!line.startsWith("[") && line.length() != 0) { //if it is not the new section or a blank line
							vContents.addElement(line); // add to the vector
						}else { 
							i = confContentsfile.size(); // end the loop
						}
					}
				}
			} catch (Exception  e){}
			return  vContents;
		}

		/**
		 * True only if some line equals "[arg]" exactly. Surrounding spaces prevent a match.
		 */
		private boolean chkSection(String arg) {
			boolean blReturn = false;
			try {
				if(confContentsfile.size() == 0){ // if the file buffer is empty
					readConfFile(); //read the text file 
				}
				for(int i = 0; i < confContentsfile.size(); i++){
					String line =confContentsfile.elementAt(i).toString();
					if(!blReturn){ 
						if(line.equals("[" + arg + "]")){ 
							blReturn = true;
						}
					}
				}
			} catch (Exception e){
				System.err.println("error in chksection"+ e);
			}
			return blReturn;
		}

		// false if any line of the section holds more than one key=value pair
		private boolean chkSectionDetails(String arg){ 
			// This starts true, so a missing section passes this check.
			boolean blReturn = true ;
			boolean found = false ;
			try {
				if(confContentsfile.size() == 0){ // if the file buffer is empty
					readConfFile(); //read the text file 
				}

  				for(int i = 0; i < confContentsfile.size(); i++){
					String line =confContentsfile.elementAt(i).toString();
					if(!found){	 
						if(line.equals("[" + arg + "]")){ 
							found = true;
						}
					}else {			
						if(!line.startsWith("[") && line.length() != 0) {
								int scDelim = line.indexOf(DELIM);
								String line2 = "";
							   // "threads=5" passes. "threads=5 name=x" fails because a second "="
							   // follows the first.
							   if (scDelim > 0){ 
							   		line2 = line.substring(scDelim +1);
							   		int scDelim2 = line2.indexOf(DELIM);
							   		if(scDelim2 >0){
							   			blReturn = false;
							   		}
							   }
							}else {
								i = confContentsfile.size();
							}
					}
				}
		}catch(Exception e){
			System.err.println("Errer in checking section :"+e );
		}
			return blReturn;
		}

		
		/**
		 * An IOException leaves the buffer empty and is reported once per check. Every lookup
		 * then returns nothing and tries to read the file again.
		 */
		private void readConfFile()    {
			try {	
				brFile = new BufferedReader( new InputStreamReader( new BufferedInputStream( new FileInputStream( confPath ))));
					String line = null;
					while ( ( line = brFile.readLine() ) != null  ){ // loop to read the file line by line
						confContentsfile.addElement(line); // add each line to the vector
					}
				brFile.close(); //closes the text file to avoid files gettin locked 
			}catch ( IOException  e ) {
				String msg = "Could not read " + confPath + ": " + e.getMessage();
				if (!confErrContents.contains(msg)) confErrContents.addElement(msg);
			}
		}
}
