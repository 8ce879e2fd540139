package com.ibm.redback.redbeans;

public class RgwJni {
    static {
       // Tries the library path first. Any Error, such as UnsatisfiedLinkError, falls back to the
       // absolute path.
       try {
            System.loadLibrary("jrgw");
        } catch (Error e) {
            System.load("/usr/lib/libjrgw.so");
       }
   }

	private int inst;	  /* RGW handle. */
	private String account;
	private String command;

	/*
	* Native method declarations.
	*/
	private native int RgwNewInst (String dirName, String configFile);
	private native void RgwDeleteInst (int inst);
	private native String RgwRequest (int inst, String account, String cmd, String data);
	

	/**
	 * Returns reflex rgw handle for a given rgw instance.
	 * This handle when passed to a given rgw method uniquely identifies the particular rgw instance
	 * @param account account id
 	 */
	public RgwJni(String account) {
		String dirName = System.getProperty("user.dir", null);
		this.account = account;

		/*
		* Call native method.
		*/
		inst = RgwNewInst(dirName, null);
		// A zero handle means the native instance was not created, so no object is built.
		if(inst == 0) {
			throw new IllegalStateException("Error getting Rgw instance handle");
		}
	}
	
	/**
	 * Free memory (RgwDeleteInst) associated with rgw instance.
	 */
	protected void finalize(){
	/*
	* Call our native method RgwDeleteInst.
	*/
		RgwDeleteInst (inst);
		// Zeroed once the native instance has been released.
		inst = 0;			 
	}
	
	public String rgwRequest(String command, String data) {
		return RgwRequest(inst, this.account, command, data);
	}
	
 }
