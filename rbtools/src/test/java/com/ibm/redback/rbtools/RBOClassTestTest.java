/*
 * Runs the class explorer command RBOClassTest in-process against a local RboServer and checks its
 * printed lines, first for a good login and then for a wrong password. It also starts the command
 * in a separate JVM with too few arguments to check the usage text and the exit code. run captures
 * System.out around main and restores it afterwards.
 */
package com.ibm.redback.rbtools;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import rbostub.RboServer;

/** The class explorer command against the RBO server stand-in. */
class RBOClassTestTest {

	/**
	 * Swaps System.out for a buffer while main runs; the finally puts the old stream back even
	 * when main throws, so later tests still print to the console.
	 */
	static String run(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			RBOClassTest.main(args);
		} finally {
			System.setOut(out);
		}
		return buf.toString();
	}

	@Test
	void printsTheClassOfEmployee() throws Exception {
		// Port 0 lets the server pick a free port, and getURL gives the address that main connects
		// to.
		RboServer server = RboServer.start(0);
		try {
			// Each property line joins name, access and writeability with stars, and new_item is
			// the only one shown as not writeable; the trailing empty string makes the joined text
			// end in a newline, like the printed output.
			assertEquals(String.join("\n", "module=EXMOD:rboexplorer rbadmin", "passed", "count=3", "pc=4",
				"p1 EmpId*public*true", "p2 FirstName*public*true", "p3 LastName*public*true",
				"p4 new_item*public*false", ""), run(server.getURL(), "EXMOD", "rbadmin", "redback"));
			// With a wrong password, the server's error text follows the module line in place of
			// the counts and property lines.
			assertEquals("module=EXMOD:rboexplorer rbadmin\nerror=Invalid user id or password\n",
				run(server.getURL(), "EXMOD", "rbadmin", "nope"));
		} finally {
			server.stop();
		}
	}

	@Test
	void printsUsageWithoutFourArguments() throws Exception {
		// main exits, so it runs in a JVM of its own
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
			System.getProperty("java.class.path"), RBOClassTest.class.getName(), "a", "b").start();
		// The usage text goes to standard output, and the process still ends with exit code 0.
		assertEquals("no arguments (url module user password)\n", new String(p.getInputStream().readAllBytes()));
		assertEquals(0, p.waitFor());
	}
}
