package com.ibm.redback.rbtools;

import com.ibm.redback.redbeans.RbString;
import com.ibm.redback.redbeans.RedField;

/**
 * The definition of an RBO class, parsed from the RESPONSE that a module's rboexplorer gives for
 * read_superclass. RESPONSE is a dynamic array:
 * <pre>
 *   attribute 1  the class name
 *   attribute 2  the method names, one value each
 *   attribute 3  the property names, one value each
 *   attribute 4  each property's access (for example public or private), by position in 3
 *   attribute 5  each property's writeability, 1 or 0, by position in 3
 * </pre>
 */
public class RbRBOClass {

    private String response ;

    public RbRBOClass (String response)
    {
        this.response = (response == null ? "" : response) ;
    }

    /**
     * The method names, separated by value marks.
     */
    public String getMethods ()
    {
        return getAttribute(2) ;
    }

    /**
     * The property names as the subvalues of value 1.
     */
    public String getProperties ()
    {
        return RbString.swap(getAttribute(3), "" + RedField.VM, "" + RedField.SVM) ;
    }

    /**
     * The access of the named property, or "" for an unknown property.
     */
    public String getPropertyAccess (String name)
    {
        int pos = getPropertyPos(name) ;
        return (pos > 0 ? new RedField(getAttribute(4)).getValue(pos) : "") ;
    }

    public boolean isPropertyWriteable (String name)
    {
        int pos = getPropertyPos(name) ;
        return (pos > 0 && new RedField(getAttribute(5)).getValue(pos).equals("1")) ;
    }

    /** attribute n of the response, counted from 1 */
    private String getAttribute (int n)
    {
        return RbString.field(response, RedField.AM, n) ;
    }

    /** position of the property in attribute 3, counted from 1, or 0 if it is not there */
    private int getPropertyPos (String name)
    {
        RedField names = new RedField(getAttribute(3)) ;
        for (int i = 1; i <= names.count(); i++)
        {
            if (names.getValue(i).equals(name)) { return i ; }
        }
        return 0 ;
    }
}
