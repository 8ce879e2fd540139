/*
 * Drives RedObject and RecordSet through the account-name path, where no http URL is given and the
 * gateway reads jrgw.conf from the working folder. One RboServer serves every test. One temp
 * folder holds a jrgw.conf with the server's port, and an empty one gives the case without the
 * setting. byAccount builds each object with the working folder set to the first folder.
 */
package com.ibm.redback.redbeans;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.redback.ServerHome;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rbostub.RboServer;

/** RedObject and RecordSet through the native gateway stand-in libjrgw. */
class JrgwTest {

	static RboServer server;
	@TempDir
	static Path withSetting;
	@TempDir
	static Path withoutSetting;

	@BeforeAll
	static void start() throws Exception {
		server = RboServer.start(0);
		// The setting points the gateway at the server's port on the loopback address.
		Files.writeString(withSetting.resolve("jrgw.conf"), "server=127.0.0.1:" + server.getPort() + "\n");
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	static RedObject byAccount(String account, String cls) throws Exception {
		// Only the constructor runs with user.dir set to the folder, yet the later open calls work
		// outside it, so the object takes what it needs from the folder at construction.
		return ServerHome.inFolder(withSetting, () -> new RedObject(account, cls));
	}

	@Test
	void opensCallsAndPagesThroughTheGateway() throws Exception {
		RedObject emp = byAccount("rbexamples", "EXMOD:Employee");
		assertFalse(emp.hasIsHttp());
		emp.open();
		emp.setProperty("EmpId", "1007");
		emp.callMethod("ReadData");
		assertEquals("Gardner", emp.getProperty("LastName"));
		emp.setProperty("EmpId", "6001");
		emp.callMethod("WriteData");
		RedObject other = byAccount("rbexamples", "EXMOD:Employee");
		// A second object attached by session id sees the values written through the first,
		// including EmpId 6001.
		assertTrue(other.refresh(emp.getSessionId()).contains("6001"));
		other.callMethod("ReadData");
		assertEquals("Gardner", other.getProperty("LastName"));
		assertEquals("0", other.getProperty("new_item"));

		RedObject list = byAccount("rbexamples", "EXMOD:EmployeeList");
		list.open();
		RecordSet rs = list.callMethod("Select");
		// 26 rows are the 25 base records plus 6001, written above.
		assertEquals(26, rs.getNumItems());
		List<String> ids = new ArrayList<>();
		for (rs.moveFirst(); !rs.isEOF(); rs.moveNext()) {
			ids.add(rs.getProperty("EMP.ID"));
		}
		assertEquals(26, ids.size());
		assertEquals("1011", ids.get(10));
		assertEquals("6001", ids.get(25));
		// Walking every row crosses page boundaries, so the cursor ends on page 3.
		assertEquals(3, rs.getAbsolutePage());
		rs.setAbsolutePage(2);
		assertEquals("King", rs.getProperty("LAST.NAME"));
		rs.refresh(rs.getHiddenField("HID_FORM_INST"));
		assertEquals("1", rs.getHiddenField("HID_PAGENO"));

		emp.setMonitorOn(true);
		emp.callMethod("DeleteData");
		assertTrue(emp.getMonitorData().containsKey("Monitor.Requests"), emp.getMonitorData().toString());
		assertTrue(emp.getMonitorData().containsKey("Monitor.Execute"));
	}

	@Test
	void failsWithoutTheAccountOrTheSetting() throws Exception {
		// With the setting present but an account name that gets no answer, open fails as a
		// connection error with the no-reply message.
		RbException e = assertThrows(RbException.class, () -> byAccount("nobody", "EXMOD:Employee").open());
		assertEquals(RbException.CONNECTIONERROR, e.getType());
		assertEquals("No reply from server!", e.getMessage());

		// Without jrgw.conf in the working folder, open fails with the same message.
		RedObject unset = ServerHome.inFolder(withoutSetting, () -> new RedObject("rbexamples", "EXMOD:Employee"));
		e = assertThrows(RbException.class, unset::open);
		assertEquals("No reply from server!", e.getMessage());
	}
}
