/*
 * Builds a RESPONSE by hand from attribute and value marks and checks how RbRBOClass splits it
 * into methods, properties, access and writeability, including an unknown property name and a null
 * response.
 */
package com.ibm.redback.rbtools;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.redback.redbeans.RedField;

import org.junit.jupiter.api.Test;

/** The RESPONSE layout that RBOClassTest reads through RbRBOClass. */
class RbRBOClassTest {

	private static final String AM = "" + RedField.AM;
	private static final String VM = "" + RedField.VM;

	@Test
	void parsesMethodsAndProperties() {
		// Attribute 3 lists EmpId and new_item, and attributes 4 and 5 give them public/1 and
		// private/0 by the same positions.
		RbRBOClass c = new RbRBOClass("Employee" + AM + "ReadData" + VM + "WriteData" + AM + "EmpId" + VM + "new_item"
			+ AM + "public" + VM + "private" + AM + "1" + VM + "0");
		RedField methods = new RedField(c.getMethods());
		assertEquals(2, methods.count());
		RedField props = new RedField(c.getProperties());
		assertEquals(2, props.count(1));
		assertEquals("new_item", props.getValue(1, 2));
		assertEquals("private", c.getPropertyAccess("new_item"));
		assertTrue(c.isPropertyWriteable("EmpId"));
		assertFalse(c.isPropertyWriteable("new_item"));
		assertEquals("", c.getPropertyAccess("nope"));
		assertFalse(c.isPropertyWriteable("nope"));
		// A null response is kept as an empty string, so value 1 of the properties holds no
		// subvalues.
		assertEquals(0, new RedField(new RbRBOClass(null).getProperties()).count(1));
	}
}
