/*
 * Changes a file of "[section]" headers and "key=value" lines by rewriting the whole file. Each
 * edit loads the file into confContentsfile when that list is empty. Value updates and renames
 * then change lines there in place, while account and thread additions build confContentsNew as a
 * copy with new lines inserted. The changed list goes to writeConfFile, which replaces the file. A
 * section is found by an exact header match and ends at the next line starting with "[" or at an
 * empty line.
 */
package com.ibm.redback.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Vector;

/**
 * Edits the lines read from confPath in memory, then rewrites the whole file. After each write
 * both line lists start empty again, so the next edit reads the file anew.
 */
public class ConfWriter {

	/**
	 * Output of the insertion methods. It must be empty when a copy starts, which the clear in
	 * writeConfFile ensures, or the file's lines would be written twice.
	 */
	private Vector confContentsNew = new Vector();
	/**
	 * Lines as read from confPath. The update methods edit this list in place.
	 */
	private Vector confContentsfile = new Vector();
	private BufferedReader brFile=null;
	private String confPath;
	private String strCurrFileVal = null;
	private static final String DELIM = "=";
	
	public ConfWriter(String confFilePath){
		confPath = confFilePath;
	}
	  
	/**
	 * If the section or key is not found, the file is rewritten with its lines unchanged. A
	 * missing key is not added.
	 */
	public synchronized void writeParamValue(String strReferSection, String strParamName, String strNewValue){
	  updateConfContents(strNewValue, strReferSection, strParamName);
	  writeConfFile(confContentsfile);
	}
	
	/**
	 * For example, with "[Accounts]" followed by "acc1", addAccount("acc2", "Two", 3) puts "acc2"
	 * before "acc1" and appends "[acc2]", "threads=3" and "name=Two" at the end of the file.
	 */
	public synchronized void addAccount(String newAccName,String andAccName,int noOfThreads){
	    try{	    	
	    	// The add methods write confContentsNew, a copy of the file lines with the new lines
	    	// inserted.
	    	addAccInConVector(newAccName,andAccName,noOfThreads);	    	
	    	writeConfFile(confContentsNew);
	    }catch(Exception  e){
	    	System.err.println("Error in adding an account in conf writer:" + e);
	    }
	}
	
	// Adds an account without saving any threads information in the properties file.
	public synchronized void addAccount(String newAccName,String andAccName){		
	    try{	    	
	    	addAccInConVector(newAccName,andAccName);	    	
	    	writeConfFile(confContentsNew);
	    }catch(Exception  e){
	    	System.err.println("Error in adding an account without threads in conf writer:" + e);
	    }
	}
	
	/**
	 * Renames an account. Inside section strAccountName, the line equal to strParamAccValue
	 * becomes strNewAccName, and the header "[strParamAccValue]" becomes "[strNewAccName]". For
	 * example, ("Accounts", "acc9", "acc1") turns the list entry "acc1" into "acc9" and the header
	 * "[acc1]" into "[acc9]".
	 */
	public synchronized void writeAccountValue(String strAccountName, String strNewAccName,String strParamAccValue){
		updateConfAccName(strNewAccName, strAccountName,strParamAccValue);
		writeConfFile(confContentsfile);
		
	}	
	
	/**
	 * Each call inserts another threads line. An existing threads line is not replaced.
	 */
	public synchronized void addThreadsToAccount(String strAccountName,String strThreads){			
		try{
			addThreadsInConVector(strAccountName,strThreads);	    	
	    	writeConfFile(confContentsNew);
		}catch(Exception e){
			System.err.println("Error in adding threads for an account in conf writer:" + e);
		}
	}
	
	private void addThreadsInConVector(String strAccountName, String strThreads){		
		copyThreads(strAccountName, strThreads);
	}
	
	// Copies the file contents to the output vector, inserting a threads line
	// before the first entry of the account section.
	private void copyThreads(String strAccountName, String strThreads){
		if(confContentsfile.size() == 0)
			readConfFile();
	    String strSection = strAccountName;
	    boolean bSecFound = false;
	    int indexOfAcc =0;
	    for(int i = 0; i < confContentsfile.size(); i++){
	    	String strLine = confContentsfile.elementAt(i).toString();
	    	if(!bSecFound){				
					if(strLine.equals("[" + strSection + "]")){
						bSecFound = true;					
					}
			}
			else{					
					if(strLine.startsWith("[") || strLine.length()==0){						
						i=confContentsfile.size();	
					}
					else{
						// indexOfAcc points at the section's first entry. When the section is
						// missing or has no entries it stays 0, and the threads line goes to the
						// top of the file.
						indexOfAcc=i;
						i=confContentsfile.size();				
					}
			}
		}
		for(int i = 0; i < indexOfAcc; i++){
			String storeLine = confContentsfile.elementAt(i).toString();
			confContentsNew.addElement(storeLine);
		}		
		String strLine = DELIM + strThreads;		
		confContentsNew.addElement("threads"+strLine);
		for(int j = indexOfAcc; j < confContentsfile.size(); j++){
			String strLine1 = confContentsfile.elementAt(j).toString();
			confContentsNew.addElement(strLine1);
		}				
	}
	
	/**
	 * The new section goes after the whole copied file, with no blank line before its header, in
	 * the order header, threads, name.
	 */
	private void addAccInConVector(String newAccName,String andAccName,int noOfThreads){		
		copyContentsToVector(newAccName);
		
		//creates an element of type [account name] .
		String strAccountName = "[" + newAccName + "]";
		String strLine2 = "name" + DELIM + andAccName;	
		String strLine3 = "threads" + DELIM + noOfThreads;
		//appends the new account section after the copied contents.
		confContentsNew.addElement(strAccountName);
		confContentsNew.addElement(strLine3);
		confContentsNew.addElement(strLine2);							
	}
	
	private void addAccInConVector(String newAccName,String andAccName){		
		copyContentsToVector(newAccName);
		
		//creates an element of type [account name] .
		String strAccountName = "[" + newAccName + "]";	
		String strLine2 = "name" + DELIM + andAccName;				
		//appends the new account section after the copied contents.
		confContentsNew.addElement(strAccountName);		
		confContentsNew.addElement(strLine2);							
	}
	
	// Copies the file contents to the output vector, inserting the account name
	// before the first entry of the Accounts section.
	private void copyContentsToVector(String newAccName){
		if(confContentsfile.size() == 0)
			readConfFile();
	    String strSection = "Accounts";
	    boolean bSecFound = false;
	    int indexOfAcc =0;
	    for(int i = 0; i < confContentsfile.size(); i++){
	    	String strLine = confContentsfile.elementAt(i).toString();
	    	if(!bSecFound){				
					if(strLine.equals("[" + strSection + "]")){
						bSecFound = true;					
						// Pointing just past the header means an Accounts section with no entries
						// still gets the name right after its header. With no Accounts section at
						// all, indexOfAcc stays 0 and the name goes to the top of the file.
						indexOfAcc = i + 1;
					}
			}
			else{					
					if(strLine.startsWith("[") || strLine.length()==0){						
						i=confContentsfile.size();	
					}
					else{
						indexOfAcc=i;
						i=confContentsfile.size();				
					}
			}
		}
		for(int i = 0; i < indexOfAcc; i++){
			String storeLine = confContentsfile.elementAt(i).toString();
			confContentsNew.addElement(storeLine);
		}		
		
		// The account is listed as a bare name, without "=".
		confContentsNew.addElement(newAccName);
		for(int j = indexOfAcc; j < confContentsfile.size(); j++){
			String strLine1 = confContentsfile.elementAt(j).toString();
			confContentsNew.addElement(strLine1);
		}
					
		
	}
	
	private void updateConfAccName(String strNewAccName, String strAccountName,String strParamAccValue){			
		try{
		if(confContentsfile.size() == 0)
			readConfFile();
	    
	    boolean bSecFound = false;
	    
	    for(int i = 0; i < confContentsfile.size(); i++){
	    	String strLine = confContentsfile.elementAt(i).toString();
	    	if(!bSecFound){				
					if(strLine.equals("[" + strAccountName + "]")){
						bSecFound = true;					
					}
			}
			else{					
					if(strLine.startsWith("[") || strLine.length()==0)						
						i=confContentsfile.size();
					else if(strLine.equals(strParamAccValue)){
						 confContentsfile.removeElementAt(i);
						 confContentsfile.insertElementAt(strNewAccName,i);
						 // getCount searches the whole file, not just this section. With no "[old
						 // name]" header, only the list entry is renamed.
						 int iVal = getCount(strParamAccValue);
						 String strNew = "["+strNewAccName+"]";
						 if(iVal >= 0){
						 confContentsfile.removeElementAt(iVal);
						 confContentsfile.insertElementAt(strNew,iVal);
						 }
						 i=confContentsfile.size();
					}
				}
		}// End of outer for loop.		
		}catch(Exception e){
			System.err.println("Error in update account name : " + e);
		}
	}
	
	private int getCount(String strAccountName){
		// Returns the index of the first "[name]" header, or -1 when there is none.
		int iVal = -1;
		try{
			boolean bSecFound = false;
		    // The loop runs to the end, but bSecFound keeps later headers from replacing the first
		    // index.
		    for(int j = 0; j < confContentsfile.size(); j++){
		    	String strLine = confContentsfile.elementAt(j).toString();
		    	if(! bSecFound){
		    		if(strLine.equals("[" + strAccountName + "]")){
		    			bSecFound = true;
		    			iVal = j;	
		    		}
		    	}
		    }
		    return iVal;
		}catch(Exception e){
			System.err.println("Error in getCount of account name section: " + e);
		}	
		return iVal;
	}
	
	private void updateConfContents(String strParamValue, String strSection, String strParamName){		 		
	  try{
	  if(confContentsfile.size() == 0)
		readConfFile();
	  boolean bSecFound = false;
	  for(int i = 0; i < confContentsfile.size(); i++){
		  String strLine = confContentsfile.elementAt(i).toString();
		  if(!bSecFound){
			if(strLine.equals("[" + strSection + "]")){
				bSecFound = true;				
			}	
		  }
		  else{
		  	if(strLine.startsWith("[") || strLine.length()==0)			  									  	
		  		i=confContentsfile.size();
		  	else{			  			 	
		  		int indexOfDelim = strLine.indexOf(DELIM);
			  	// Only the first matching key of the first matching section is replaced. The key
			  	// text is kept and only the value after "=" changes.
			  	if((indexOfDelim > 0) && strLine.substring(0, indexOfDelim).equals(strParamName)){
					confContentsfile.removeElementAt(i);
					String strLine1 = strParamName + DELIM + strParamValue;
					confContentsfile.insertElementAt(strLine1,i);
				  	i=confContentsfile.size();
				  }
		  	}		  							
		  }
			}
	    }catch(Exception e){
		System.err.println("Error in update contents : " + e);
		}	
	}
	
	/**
	 * Appends to confContentsfile, so callers read only when it is empty. On an IOException the
	 * lines read so far stay and nothing is reported.
	 */
	private void readConfFile(){
		try {
		      brFile = new BufferedReader(new InputStreamReader(new BufferedInputStream(new FileInputStream(confPath))));
		      String strLine;
		      while ((strLine = brFile.readLine()) != null) {
		        confContentsfile.addElement(strLine);
		      }
		      brFile.close();
		    } catch (IOException ioe) {
		    }	
		    
	}

	// Writes the given string to the properties file.
	public void writeStringToFile(String strNew){
		writeConfFile(strNew);
	}
	
	private synchronized void writeConfFile(String strContents){
		try(BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(confPath))))){
			bw.write(strContents);
			bw.flush();
			bw.close();
		}catch(IOException ioe){

			System.out.println("error in writting :" + ioe);
		}
		confContentsNew.clear();
		confContentsfile.clear();
	}	

	/**
	 * Opening the FileOutputStream empties the file first. Each element is then written followed
	 * by the platform line separator.
	 */
	private synchronized void writeConfFile(Vector vNew){
	 try(BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(confPath))))){
	  for(int i = 0; i < vNew.size(); i++){
			String strLine = vNew.elementAt(i).toString();
			 bw.write(strLine);
			 bw.newLine();
	   }
	 bw.flush();
	 bw.close();
	 }catch(Exception e){
		 System.err.println("Error in writeConfFile : " + e);
	 }
	 // The lists are cleared even when writing failed, so the next edit reads the file again.
	 confContentsNew.clear();
	 confContentsfile.clear();
	}
}
