/*
 * Runs RedObject and RecordSet over HTTP against one RboServer started for the whole class. The
 * tests cover open, getting and setting properties, method calls, paging through record sets, RPC
 * calls, reattaching sessions, error types, debug events and monitor data. All tests share the
 * server's data, so records they write, such as 5001 and 7001, are deleted again to keep the
 * 25-row select stable. employee and select are helpers that open an object or run Select, and
 * CannedReply overrides postRequest to return a fixed reply.
 */
package com.ibm.redback.redbeans;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import rbostub.RboServer;

/** RedObject and RecordSet over HTTP against the RBO server stand-in. */
class RedObjectTest {

	static RboServer server;
	static String url;

	@BeforeAll
	static void startServer() throws Exception {
		// Port 0 picks a free port, and url is the base that every Connection in this class uses.
		server = RboServer.start(0);
		url = server.getURL();
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	static RedObject employee() throws RbException {
		RedObject ro = new RedObject(new Connection(url), "EXMOD:Employee");
		ro.open();
		return ro;
	}

	@Test
	void opensAnRbo() throws RbException {
		RedObject ro = employee();
		// Opening loads the class's four property names and gives a non-empty session id.
		assertEquals(List.of("EmpId", "FirstName", "LastName", "new_item"), ro.getPropertyNames());
		assertTrue(ro.getSessionId().length() > 0);
		assertTrue(ro.hasIsHttp());
		assertEquals("EXMOD", ro.getModule());

		RedObject byUrl = new RedObject();
		byUrl.setRBOClass("EXMOD:Employee");
		// open(url) supplies the URL at open time; the two objects get separate sessions, and a
		// fresh object's values start empty.
		byUrl.open(url);
		RedObject byAccount = new RedObject(url, "EXMOD:Employee");
		byAccount.open();
		assertNotEquals(byUrl.getSessionId(), byAccount.getSessionId());
		assertEquals("", byAccount.getProperty("EmpId"));
	}

	@Test
	void readsWritesAndDeletesRecords() throws RbException {
		RedObject ro = employee();
		ro.setProperty("EmpId", "1001");
		// A method that returns no record set yields null.
		assertNull(ro.callMethod("ReadData"));
		assertEquals("Archer", ro.getProperty("LastName"));
		assertEquals("0", ro.getProperty("new_item"));

		ro.setProperty("EmpId", "5001");
		ro.setProperty("FirstName", "Nina");
		// The quote, the ampersand and the spaces must survive the form encoding of the post and
		// come back unchanged.
		ro.setProperty("LastName", "O'Neil & Co");
		ro.callMethod("WriteData");
		RedObject other = employee();
		other.setProperty("EmpId", "5001");
		other.callMethod("ReadData");
		assertEquals("O'Neil & Co", other.getProperty("LastName"));

		other.callMethod("DeleteData");
		ro.callMethod("ReadData");
		// Reading 5001 again after the delete sets new_item to 1 and clears the other fields.
		assertEquals("1", ro.getProperty("new_item"));
		assertEquals("", ro.getProperty("FirstName"));
		// a missing record is an alert, not an error
		assertEquals("Employee 5001 not found", ro.getServerAlert());
	}

	@Test
	void opensWithALogin() throws RbException {
		RedObject ro = new RedObject(new Connection(url), "EXMOD:Employee");
		// open with a user id and password logs this session in, and the session user is read back
		// afterwards.
		ro.open("rbadmin", "redback");
		assertEquals("EXMOD:Employee", ro.getRBOClass());
		assertEquals("rbadmin", ro.getSessionUserId());
		assertTrue(ro.getPropertyNames().contains("EmpId"));

		RedObject conn = new RedObject(new Connection(url, "guest", "guest"), "EXMOD:Employee");
		conn.open();
		assertEquals("guest", conn.getSessionUserId());
		conn.setProperty("EmpId", "1003");
		conn.callMethod("ReadData");
		assertEquals("Carter", conn.getProperty("LastName"));

		// a recordset's calls carry the session's user
		RedObject list = new RedObject(new Connection(url, "guest", "guest"), "EXMOD:EmployeeList");
		select(list);
		// HID_USER sits between other fields of the post, hence the ampersands on both sides.
		assertTrue(list.getPostedString().contains("&HID_USER=guest&"), list.getPostedString());

		RbException e = assertThrows(RbException.class,
			() -> new RedObject(new Connection(url, "rbadmin", "wrong"), "EXMOD:Employee").open());
		// A bad password is a server error that carries the server's text.
		assertEquals(RbException.SERVERERROR, e.getType());
		assertEquals("Invalid user id or password", e.getMessage());
	}

	static RecordSet select(RedObject list) throws RbException {
		list.open();
		return list.callMethod("Select");
	}

	@Test
	void pagesThroughARecordSet() throws RbException {
		RedObject list = new RedObject(new Connection(url), "EXMOD:EmployeeList");
		RecordSet rs = select(list);
		// 25 rows at 10 per page give 3 pages, the last one holding 5 rows.
		assertEquals(25, rs.getNumItems());
		assertEquals(3, rs.getMaxPages());
		assertEquals(10, rs.getPageSize());
		assertEquals("25", list.getProperty("MaxRows"));
		// A fresh record set sits before the first row until moveFirst.
		assertTrue(rs.isBOF());

		rs.moveFirst();
		assertEquals("1001", rs.getProperty("EMP.ID"));
		assertEquals("Ann", rs.getProperty("FIRST.NAME"));
		assertEquals("", rs.getProperty("NOPE"));
		// Ten moves from row 1 reach row 11, the first row of page 2, so page 2 is fetched and the
		// relative position is 1.
		for (int i = 0; i < 10; i++) {
			rs.moveNext();
		}
		assertEquals("2", rs.getHiddenField("HID_PAGENO"));
		assertEquals("1011", rs.getProperty("EMP.ID"));
		assertEquals(1, rs.getRelativePosition());
		// One step back from the top of page 2 fetches page 1 again and lands on its last row,
		// 1010.
		rs.movePrevious();
		assertEquals("1", rs.getHiddenField("HID_PAGENO"));
		assertEquals("Jones", rs.getProperty("LAST.NAME"));

		rs.moveLast();
		assertEquals("1025", rs.getProperty("EMP.ID"));
		assertEquals(3, rs.getAbsolutePage());
		// moveNextPage on the last page returns false.
		assertFalse(rs.moveNextPage());
		// Moving past 1025 sets EOF, and at EOF getRow throws.
		rs.moveNext();
		assertTrue(rs.isEOF());
		assertThrows(RbException.class, rs::getRow);

		// move takes an absolute row number, and row 15 lies on page 2.
		rs.move(15);
		assertEquals(2, rs.getAbsolutePage());
		assertEquals("Owens", rs.getProperty("LAST.NAME"));
		// movePrevPage goes to the first row of the previous page and returns false on page 1.
		assertTrue(rs.movePrevPage());
		assertEquals("1001", rs.getProperty("EMP.ID"));
		assertFalse(rs.movePrevPage());
		assertTrue(rs.moveNextPage());
		assertEquals("1011", rs.getProperty("EMP.ID"));
		// setAbsolutePage(3) puts the cursor on row 21, the first row of page 3.
		rs.setAbsolutePage(3);
		assertEquals(21, rs.getAbsolutePosition());
		assertEquals("1021", rs.getProperty("EMP.ID"));

		rs.movePrevious();
		assertEquals("1020", rs.getProperty("EMP.ID"));
		// move(0) puts the cursor before the first row, where the page reads as -1.
		rs.move(0);
		assertTrue(rs.isBOF());
		assertEquals(-1, rs.getAbsolutePage());

		// refresh with the form instance reloads the set from page 1.
		rs.refresh(rs.getHiddenField("HID_FORM_INST"));
		assertEquals("1", rs.getHiddenField("HID_PAGENO"));
		// After setAllPropertyNames, the property names are the set's three columns.
		rs.setAllPropertyNames();
		assertEquals(List.of("EMP.ID", "FIRST.NAME", "LAST.NAME"), rs.getPropertyNames());
	}

	@Test
	void selectsByCriteria() throws RbException {
		RedObject list = new RedObject(new Connection(url), "EXMOD:EmployeeList");
		list.open();
		// The criteria are sent as a property before Select, and LAST.NAME = "Smith" matches one
		// row.
		list.setProperty("select_criteria", "LAST.NAME = \"Smith\"");
		RecordSet rs = list.callMethod("Select");
		assertEquals(1, rs.getNumItems());
		assertEquals(1, rs.getMaxPages());
		rs.moveFirst();
		assertEquals("Sam", rs.getProperty("FIRST.NAME"));
		rs.moveNext();
		assertTrue(rs.isEOF());

		// Criteria the server rejects come back as a server error with the server's message.
		list.setProperty("select_criteria", "BAD");
		RbException e = assertThrows(RbException.class, () -> list.callMethod("Select"));
		assertEquals(RbException.SERVERERROR, e.getType());
		assertEquals("Invalid select criteria: BAD", e.getMessage());
	}

	@Test
	void callsAnRpc() throws RbException {
		RedObject list = new RedObject(new Connection(url), "EXMOD:EmployeeList");
		// callRPC runs without open, and the arguments 1003 and 1005 select the rows from 1003 to
		// 1005.
		RecordSet rpc = list.callRPC("GetRange", "1003", "1005");
		assertEquals(List.of("EmpId", "FirstName", "LastName"), rpc.getColumns());
		// An RPC set's page size is its row count: 3 here, and 0 when nothing matches.
		assertEquals(3, rpc.getPageSize());
		rpc.moveFirst();
		assertEquals(List.of("1003", "Carol", "Carter"), rpc.getRPCRow());
		rpc.moveNext();
		assertEquals("Dyson", rpc.getProperty("LastName"));
		assertEquals("", rpc.getProperty("Nope"));
		rpc.moveLast();
		assertEquals("1005", rpc.getProperty("EmpId"));
		assertFalse(rpc.moveNextPage());
		rpc.moveNext();
		assertTrue(rpc.isEOF());
		// At EOF getRPCRow returns null instead of throwing.
		assertNull(rpc.getRPCRow());
		assertTrue(list.getRPCResponse().contains("&LastName=Carter&"), list.getRPCResponse());

		assertEquals(0, list.callRPC("GetRange", "1", "2").getPageSize());
		assertNull(new RecordSet(list).getColumns());
	}

	@Test
	void keepsConnectionCursorAndRpcValuesRight() throws RbException {
		RedObject byUrl = new RedObject("rbexamples", "EXMOD:Employee");
		byUrl.open(url);
		assertTrue(byUrl.hasIsHttp());
		// Setting an account name after an http open switches the object off the http path.
		byUrl.setURLAccount("rbexamples");
		assertFalse(byUrl.hasIsHttp());

		RecordSet rs = select(new RedObject(new Connection(url), "EXMOD:EmployeeList"));
		// movePrevious before the first row and moveNext back restore row 1001.
		rs.moveFirst();
		rs.movePrevious();
		rs.moveNext();
		assertEquals("1001", rs.getProperty("EMP.ID"));
		rs.moveLast();
		// Moves past the end do not pile up: five steps beyond the end and five back still read
		// 1025.
		for (int i = 0; i < 5; i++) {
			rs.moveNext();
		}
		for (int i = 0; i < 5; i++) {
			rs.movePrevious();
		}
		assertEquals("1025", rs.getProperty("EMP.ID"));
		rs.setAbsolutePage(3);
		// refresh puts the cursor back on row 1 even from page 3.
		rs.refresh(rs.getHiddenField("HID_FORM_INST"));
		assertEquals(1, rs.getAbsolutePosition());
		rs.moveNext();
		assertEquals("1002", rs.getProperty("EMP.ID"));

		RedObject ro = employee();
		ro.setProperty("EmpId", "7001");
		// Plus signs and a percent sign in the values must come back as typed through the RPC
		// reply.
		ro.setProperty("FirstName", "C++");
		ro.setProperty("LastName", "100% Dev");
		ro.callMethod("WriteData");
		RedObject list = new RedObject(new Connection(url), "EXMOD:EmployeeList");
		RecordSet rpc = list.callRPC("GetRange", "7001", "7001");
		// Before moveFirst the cursor is on no row, so the row is null and properties read empty.
		assertNull(rpc.getRPCRow());
		assertEquals("", rpc.getProperty("EmpId"));
		rpc.moveFirst();
		assertEquals(List.of("7001", "C++", "100% Dev"), rpc.getRPCRow());
		// getRPCResponse holds the decoded reply, so + and % appear as they were written.
		assertEquals("EmpId=7001&FirstName=C++&LastName=100% Dev", list.getRPCResponse());
		ro.callMethod("DeleteData");
	}

	@Test
	void aPageThatCannotBeFetchedLeavesTheLoadedOne() throws Exception {
		// A separate server is started so that stopping it leaves the shared one running for the
		// other tests.
		RboServer other = RboServer.start(0);
		RecordSet rs = select(new RedObject(new Connection(other.getURL()), "EXMOD:EmployeeList"));
		rs.moveFirst();
		assertEquals("1001", rs.getProperty("EMP.ID"));
		other.stop();
		// The failed fetch keeps the page number at 1, but the row's properties then read empty.
		rs.moveNextPage();
		assertEquals(1, rs.getAbsolutePage());
		assertEquals("", rs.getProperty("EMP.ID"));
	}

	@Test
	void reattachesASession() throws RbException {
		RedObject first = employee();
		first.setProperty("EmpId", "1002");
		first.callMethod("ReadData");
		String sid = first.getSessionId();
		// The RBO handle is the same value as the session id.
		assertEquals(sid, first.getRBOHandle());
		// already ours: the local values come back
		assertEquals(first.getPropertyValues(), first.refresh(sid, ""));

		RedObject second = new RedObject(new Connection(url), "EXMOD:Employee");
		// refresh with only a session id attaches a fresh object to that session and returns its
		// values, including Baker.
		Vector values = second.refresh(sid);
		assertTrue(values.contains("Baker"), values.toString());
		assertEquals(sid, second.getSessionId());

		RedObject third = new RedObject(new Connection(url), "EXMOD:Employee");
		// A handle set before open makes open reuse that session instead of starting a new one.
		third.setRBOHandle(sid);
		third.open();
		assertEquals(sid, third.getSessionId());
		assertEquals("Baker", third.getProperty("LastName"));

		RedObject login = new RedObject(new Connection(url, "guest", "guest"), "EXMOD:Employee");
		login.open();
		RedObject again = new RedObject(new Connection(url), "EXMOD:Employee");
		// A session id and user id set by hand let open resume the guest login without a password.
		again.setSessionId(login.getSessionId());
		again.setSessionUserId("guest");
		again.open();
		assertEquals("guest", again.getSessionUserId());
	}

	/** A RedObject whose server gives a fixed reply, for the replies the stand-in never sends. */
	static class CannedReply extends RedObject {
		final String reply;

		CannedReply(String reply) {
			super(new Connection("http://127.0.0.1:1/rbexamples"), "EXMOD:Employee");
			this.reply = reply;
		}

		/**
		 * Every post returns the fixed reply, so callMethod parses it without contacting the
		 * connection's URL.
		 */
		protected String postRequest(String callStr, String postData) {
			return reply;
		}
	}

	@Test
	void reportsErrors() throws RbException {
		RedObject ro = employee();
		RbException e = assertThrows(RbException.class, () -> ro.callMethod("Fly"));
		assertEquals(RbException.SERVERERROR, e.getType());
		assertEquals("Unknown method Fly of Employee", e.getMessage());
		// Select on an object that is not a list is reported as a REDBEANSERROR rather than as a
		// server error.
		assertEquals(RbException.REDBEANSERROR, assertThrows(RbException.class, () -> ro.callMethod("Select")).getType());

		// A non-zero HID_ERROR with no text becomes the generic Server error!, while HID_ERROR=0
		// with only an alert does not throw.
		e = assertThrows(RbException.class, () -> new CannedReply("HID_FORM_INST=1\nHID_ERROR=5").callMethod("X"));
		assertEquals("Server error!", e.getMessage());
		new CannedReply("HID_FORM_INST=1\nHID_ERROR=0\nHID_ALERT=Saved%20ok").callMethod("X");
		// A bad percent escape in the reply is a decode error.
		e = assertThrows(RbException.class, () -> new CannedReply("A=%zz").callMethod("X"));
		assertEquals(RbException.REDBEANSERROR, e.getType());

		e = assertThrows(RbException.class, () -> new RedObject(new Connection(url), "EXMOD:Nothing").open());
		assertEquals(RbException.SERVERERROR, e.getType());
		assertEquals("Missing or invalid server object instance identifier!", e.getMessage());
		// An empty class name and an empty connection URL are both REDBEANSERRORs.
		e = assertThrows(RbException.class, () -> new RedObject(new Connection(url), "").open());
		assertEquals(RbException.REDBEANSERROR, e.getType());
		e = assertThrows(RbException.class, () -> new RedObject(new Connection(""), "EXMOD:Employee").open());
		assertEquals(RbException.REDBEANSERROR, e.getType());
		// Nothing answers on port 1, so the connect fails as a connection error.
		e = assertThrows(RbException.class, () -> new RedObject(new Connection("http://127.0.0.1:1/rbexamples"), "EXMOD:Employee").open());
		assertEquals(RbException.CONNECTIONERROR, e.getType());
		e = assertThrows(RbException.class, () -> new RedObject(new Connection("nope://x"), "EXMOD:Employee").open());
		assertEquals(RbException.CONNECTIONERROR, e.getType());
		// The message shows the request URL built from the base URL, a slash, the class name and
		// ?redbeans=1.
		assertEquals("Invalid connection URL string: nope://x/EXMOD:Employee?redbeans=1", e.getMessage());
		// A wrong path on the live server is also a connection error.
		e = assertThrows(RbException.class, () -> new RedObject(new Connection(url + "x"), "EXMOD:Employee").open());
		assertEquals(RbException.CONNECTIONERROR, e.getType());
	}

	@Test
	void sendsDebugEvents() throws RbException {
		List<String> events = new ArrayList<>();
		RbEventListener listener = ev -> events.add(ev.getType() + ":" + ev.getMessage());
		RedObject ro = new RedObject(new Connection(url), "EXMOD:Employee");
		ro.addDebugListener(listener);
		// The same listener added twice still gets each event once; otherwise events.get(1) would
		// repeat the open line instead of the reply.
		ro.addDebugListener(listener);
		ro.setDebugOn(true);
		ro.open();
		assertEquals("1:open=" + url + "/EXMOD:Employee?redbeans=1", events.get(0));
		assertTrue(events.get(1).startsWith("1:reply="));
		// Opening reports each property as it is set from the reply, with EmpId still empty.
		assertTrue(events.contains("1:Setting EmpId = "), events.toString());
		events.clear();
		ro.setProperty("EmpId", "1001");
		ro.callMethod("ReadData");
		assertEquals("1:Setting EmpId = 1001", events.get(0));
		assertEquals("1:Method to call = ReadData", events.get(1));
		assertTrue(events.contains("1:Post URL = " + url + "/EXMOD:Employee,this.ReadData?redbeans=1"), events.toString());
		assertTrue(events.contains("1:Setting LastName = Archer"), events.toString());
		assertTrue(events.stream().anyMatch(s -> s.startsWith("1:post = EmpId=1001&")), events.toString());

		// After removal no events arrive, even though debug is still on.
		ro.removeDebugListener(listener);
		events.clear();
		ro.callMethod("ReadData");
		assertEquals(List.of(), events);
	}

	@Test
	void keepsMonitorData() throws RbException {
		RedObject ro = new RedObject(new Connection(url), "EXMOD:Employee");
		// Monitoring is switched on before open, so the timings of the open are collected too.
		ro.setMonitorOn(true);
		ro.open();
		Hashtable data = ro.getMonitorData();
		assertTrue(data.containsKey("Monitor.Requests"), data.toString());
		assertTrue(data.containsKey("Monitor.ServerTime"));
		assertTrue(Integer.parseInt((String) data.get("Monitor.Execute")) >= 0);
		ro.setProperty("EmpId", "1001");
		ro.callMethod("ReadData");
		// With monitoring on, the post begins with MONITOR=1.
		assertTrue(ro.getPostedString().startsWith("MONITOR=1&"));
		// Monitor values can also be read as properties of the object.
		assertEquals(ro.getProperty("Monitor.Execute"), ro.getMonitorData().get("Monitor.Execute"));

		RedObject list = new RedObject(new Connection(url), "EXMOD:EmployeeList");
		list.setMonitorOn(true);
		RecordSet rs = select(list);
		// A record set takes monitoring from its object, and later page fetches keep filling its
		// monitor data.
		assertTrue(rs.isMonitorOn());
		rs.moveLast();
		assertTrue(rs.getMonitorData().containsKey("Monitor.ServerTime"));
	}
}
