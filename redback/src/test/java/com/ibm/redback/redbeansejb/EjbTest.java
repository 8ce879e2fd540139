/*
 * Tests the RedBeans EJB classes against an RboServer started on a free port. The stateless
 * RedBeansEJB takes an RBState in and hands it back on each call, RedBeansSFEJB keeps its own
 * state between calls, and RBEntityEJB wraps an EmployeeList record set with a cursor. Failures
 * are both thrown as RbException and written as ERROR lines to the servlet log, which the tests
 * read back from ServerHome.log(). ServerHome.init runs before the server starts, so the log and
 * configuration are in place for every test.
 */
package com.ibm.redback.redbeansejb;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.redback.ServerHome;
import com.ibm.redback.redbeans.RbException;
import com.ibm.redback.redbeans.RecordSet;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import rbostub.RboServer;

/** The EJB base classes against the RBO server stand-in, logging to the servlet log. */
class EjbTest {

	static RboServer server;
	static String url;

	@BeforeAll
	static void start() throws Exception {
		ServerHome.init();
		// Port 0 lets the server take any free port, and getURL gives the address every test
		// connects to.
		server = RboServer.start(0);
		url = server.getURL();
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	/**
	 * Re-reads the whole log file on each call, so a check sees every line written so far in this
	 * run.
	 */
	static String log() throws Exception {
		return Files.readString(ServerHome.log());
	}

	@Test
	void redBeansEjbDrivesAnRbState() throws Exception {
		RedBeansEJB ejb = new RedBeansEJB();
		RBState st = ejb.createObj("EXMOD:Employee", url);
		assertEquals("EXMOD:Employee", st.getSession()[1]);
		// Standard output is captured around setProperty to show that it prints nothing to the
		// console, and the finally block restores System.out even if the call throws.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			ejb.setProperty(st, "EmpId", "1004");
		} finally {
			System.setOut(out);
		}
		assertEquals("", printed.toString());
		// callMethod returns the same RBState it was given, and ReadData loads the properties of
		// employee 1004.
		assertSame(st, ejb.callMethod(st, "ReadData"));
		assertEquals("Dyson", ejb.getProperty(st, "LastName"));
		assertNull(ejb.getRecordSet(st));

		// a new object in the same session sees the same instance
		RBState again = ejb.createObj("EXMOD:Employee", url, st.getSession()[0]);
		assertEquals("Dyson", ejb.getProperty(again, "LastName"));

		RBState list = ejb.createObj("EXMOD:EmployeeList", url);
		RecordSet rs = ejb.callMethod(list, "Select").getRecordSet();
		assertEquals(25, rs.getNumItems());
		ejb.setRecordSet(st, rs);
		assertSame(rs, ejb.getRecordSet(st));

		// The creation line is looked for only after setSessionContext(null), which the bean
		// accepts without throwing.
		ejb.setSessionContext(null);
		assertTrue(log().contains(" - RedBeans EJB created "));
	}

	@Test
	void redBeansEjbErrorsAreLoggedAndThrown() throws Exception {
		RedBeansEJB ejb = new RedBeansEJB();
		// An unknown object name fails in createObj with type REDBEANSERROR, and the logged line
		// carries both the object name and the URL.
		RbException e = assertThrows(RbException.class, () -> ejb.createObj("EXMOD:Nothing", url));
		assertEquals(RbException.REDBEANSERROR, e.getType());
		assertTrue(log().contains("**ERROR** CreateObj Exception - EXMOD:Nothing " + url), log());

		RBState st = ejb.createObj("EXMOD:Employee", url);
		// The thrown message and the logged message word the same missing property differently, so
		// both are asserted.
		e = assertThrows(RbException.class, () -> ejb.getProperty(st, "Salary"));
		assertEquals("Could not find Salary in property names -1", e.getMessage());
		assertTrue(log().contains("**ERROR** Cannot find Salary in current properties"));
		e = assertThrows(RbException.class, () -> ejb.setProperty(st, "Salary", "1"));
		assertEquals("Cannot find property name - Salary", e.getMessage());
		assertTrue(log().contains("**ERROR** Cannot set 1 for Salary"));
		assertThrows(RbException.class, () -> ejb.callMethod(st, "Fly"));
	}

	@Test
	void statefulEjbKeepsItsState() throws Exception {
		RedBeansSFEJB sf = new RedBeansSFEJB();
		sf.ejbCreate("EXMOD:Employee", url);
		// Before createObj the stateful bean holds no object, so reading a property throws.
		assertThrows(RbException.class, () -> sf.getProperty("EmpId"));
		sf.createObj();
		sf.setProperty("EmpId", "1005");
		sf.callMethod("ReadData");
		assertEquals("Ellis", sf.getProperty("LastName"));
		assertNull(sf.getRecordSet());

		RedBeansSFEJB same = new RedBeansSFEJB();
		// Passing the first bean's session id as the third argument joins the same server session,
		// so the new object sees the EmpId 1005 set earlier.
		same.ejbCreate("EXMOD:Employee", url, sf.ourState.getSession()[0]);
		same.createObj();
		assertEquals("1005", same.getProperty("EmpId"));

		RedBeansSFEJB list = new RedBeansSFEJB();
		list.ejbCreate("EXMOD:EmployeeList", url);
		list.createObj();
		list.callMethod("Select");
		RecordSet rs = list.getRecordSet();
		rs.moveLast();
		assertEquals("Zimmer", rs.getProperty("LAST.NAME"));
	}

	/**
	 * The entity bean is built by setting its objName and URL fields directly and then calling
	 * createObj, after which the first row, Archer, is current.
	 */
	static RBEntityEJB entity() throws Exception {
		RBEntityEJB ent = new RBEntityEJB();
		ent.objName = "EXMOD:EmployeeList";
		ent.URL = url;
		ent.createObj();
		return ent;
	}

	@Test
	void entityEjbSelectsAndMoves() throws Exception {
		RBEntityEJB ent = entity();
		assertFalse(ent.getIsFirstTime());
		assertEquals("Archer", ent.getRsProperty("LAST.NAME"));
		assertFalse(ent.isBOF());
		ent.moveNext();
		assertEquals("1002", ent.getRsProperty("EMP.ID"));
		ent.moveLast();
		assertEquals("1025", ent.getRsProperty("EMP.ID"));
		ent.moveNext();
		assertTrue(ent.isEOF());
		// From EOF, move(12) lands on the row that follows 1011, the twelfth, so the move is not
		// taken relative to the EOF position.
		ent.move(12);
		assertEquals("Lambert", ent.getRsProperty("LAST.NAME"));
		ent.movePrevious();
		assertEquals("1011", ent.getRsProperty("EMP.ID"));
		// Refresh puts the cursor back on the first employee, 1001.
		ent.Refresh();
		assertEquals("1001", ent.getRsProperty("EMP.ID"));
		ent.moveFirst();
		assertEquals("", ent.getProperty("select_criteria"));
		// select_criteria starts empty, and setting it before Select narrows the record set to the
		// single matching row.
		ent.setProperty("select_criteria", "FIRST.NAME = Zoe");
		ent.Select();
		assertEquals("Zimmer", ent.getRsProperty("LAST.NAME"));
		assertEquals(1, ent.getRecordSet().getNumItems());
		RBEntityEJB other = entity();
		// setRecordSet shares the narrowed set with a second bean, which then reads Zimmer from
		// it.
		other.setRecordSet(ent.getRecordSet());
		other.moveFirst();
		assertEquals("Zimmer", other.getRsProperty("LAST.NAME"));

		ent.createObj();
		assertTrue(log().contains("Firsttime accessing bean in RBEntityEJB on EXMOD:EmployeeList :  false"));
		ent.setEntityContext(null);
		ent.unsetEntityContext();
		assertTrue(log().contains("RedBeans Entity  is unset"));
	}

	@Test
	void entityEjbFindsMatchingRows() throws Exception {
		RBEntityEJB ent = entity();
		assertArrayEquals(new String[] {"1019", "Sam", "Smith"}, ent.getFirstRowMatch("LAST.NAME", "Smith"));
		String[][] rows = ent.getMatchRowDetails("FIRST.NAME", "Zoe");
		assertEquals(1, rows.length);
		assertArrayEquals(new String[] {"1025", "Zoe", "Zimmer"}, rows[0]);
		assertEquals(0, ent.getMatchRowDetails("FIRST.NAME", "Nobody").length);
		// An unknown column gives null, while an unmatched value gives an empty array, and
		// getFirstRowMatch returns three nulls, one per column.
		assertNull(ent.getMatchRowDetails("SALARY", "1"));
		assertArrayEquals(new String[3], ent.getFirstRowMatch("LAST.NAME", "Nobody"));

		RBEntityEJB none = new RBEntityEJB();
		// A bean that never ran createObj answers isEOF with false, and moveNext logs an error
		// instead of throwing.
		assertFalse(none.isEOF());
		none.moveNext();
		assertTrue(log().contains("**ERROR** Exception in moveNext"));
	}
}
