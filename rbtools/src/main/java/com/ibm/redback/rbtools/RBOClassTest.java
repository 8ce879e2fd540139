/*
 * Command-line check that opens a Redback object of class module:rboexplorer with the given user
 * and password, asks it for the Employee class's superclass description, and prints that
 * description's methods and properties. main copies the four arguments into static fields, which
 * the constructor reads, so they must be set before construction. The constructor does all the
 * work, and any RbException is printed rather than thrown.
 */
package com.ibm.redback.rbtools;

import com.ibm.redback.redbeans.Connection;
import com.ibm.redback.redbeans.RbException;
import com.ibm.redback.redbeans.RedField;
import com.ibm.redback.redbeans.RedObject;

public class RBOClassTest {

    static String URL = null ;
    static String module = null ;
    static String userId = null ;
    static String passWord = null ;
    
    String sessionId = null ;
    RbRBOClass rboClass = null ;
    
    RedObject obj   = null ;
    Connection conn = null ;
    
    public RBOClassTest ()
    {
        
        conn = new Connection(URL) ;  // create a Redback connection        
        obj = new RedObject() ;
        obj.setActiveConnection(conn) ;
       
        try
        {
            obj.setRBOClass(module+":rboexplorer") ;
           
            System.out.println("module="+obj.getRBOClass()+" "+userId) ;
            obj.open(userId, passWord) ;
            System.out.println("passed") ;
      
            // Sets Employee as the class that the read_superclass call below works on.
            obj.setProperty("class","Employee") ;
            
            obj.callMethod("read_superclass") ;
            
            String resp = obj.getProperty("RESPONSE") ;
       
            // RbRBOClass is built from the RESPONSE text, and its getters supply the method and
            // property lists used below.
            rboClass = new RbRBOClass(resp) ;
      
            RedField methList = new RedField() ;
            methList.setStringValue(rboClass.getMethods()) ;   
            System.out.println("count="+methList.count()) ;
            
            RedField propList = new RedField() ;
            propList.setStringValue(rboClass.getProperties()) ;   
            System.out.println("pc="+propList.count(1)) ;
            
            // Property names sit in the first dimension and are counted from 1, so the loop runs
            // from 1 to count(1) inclusive.
            for (int i=1; i<=propList.count(1); i++)
            {
                System.out.println("p"+i+" "+propList.getValue(1,i)+ "*"+rboClass.getPropertyAccess(propList.getValue(1,i))+"*"+rboClass.isPropertyWriteable(propList.getValue(1,i))) ;
            }
        
        }
        catch (RbException e)
        {
            System.out.println("error="+e.getMessage()) ;
        
        }
        
    }
    
    public static void main (String[] args)
    {
        // Fewer than four arguments prints usage and exits with status zero.
        if (args != null && args.length < 4) 
        { 
            System.out.println("no arguments (url module user password)") ; 
            System.exit(0) ; 
        }
        URL = args[0] ;
        module = args[1] ;
        userId = args[2] ;
        passWord = args[3] ;
        
        new RBOClassTest() ;
    }
}
