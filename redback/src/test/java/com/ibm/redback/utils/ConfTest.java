/*
 * Exercises the properties-file classes against redback.properties in the server home.
 * ServerHome.init is called before each test, and the assertions count on it leaving the shipped
 * content in place, since several tests rewrite the file. ConfReader is checked for reading,
 * RBAdminDetails and ConfWriter for writing (each write is checked by reading again, often through
 * a fresh instance), and RbFileCheck for the problems it lists. Expected values such as account
 * rbexamples with 3 threads and Default threads of 2 come from that shipped file.
 */
package com.ibm.redback.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.redback.ServerHome;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Reading, changing and checking redback.properties in the server home. */
class ConfTest {

	@BeforeEach
	void freshFile() throws Exception {
		// Tests below overwrite the file through writeToFile and Files.writeString, so without
		// this step the shipped values asserted elsewhere would depend on test order.
		ServerHome.init();
	}

	@Test
	void readsSectionsAndParameters() throws Exception {
		ConfReader cf = new ConfReader(ServerHome.conf().toString());
		// The Accounts section holds account names one per line, so getContents returns them as a
		// list.
		assertEquals(List.of("rbexamples"), cf.getContents("Accounts"));
		assertEquals("3", cf.getParamValue("rbexamples", "threads"));
		assertTrue(cf.chKparamExists("Default", "threads"));
		// rbexamples has no description: chKparamExists gives false and getParamValue is expected
		// to throw rather than return null.
		assertFalse(cf.chKparamExists("rbexamples", "description"));
		assertThrows(Exception.class, () -> cf.getParamValue("rbexamples", "description"));
		// An unknown section is expected to give an empty list, not an exception.
		assertEquals(0, cf.getContents("NoSuchSection").size());
		// getConfFile must return the raw lines, equal to reading the file directly.
		assertEquals(Files.readAllLines(ServerHome.conf()), cf.getConfFile());
	}

	@Test
	void adminDetailsChangeTheEnvironmentAndAccounts() throws Exception {
		RBAdminDetails ad = new RBAdminDetails();
		assertEquals("RedBack Examples", ad.getEnvName());
		assertEquals("3", ad.getAcctThreads("rbexamples"));
		// The shipped file is expected to list five tests, and getTestsName maps an id to its name
		// parameter.
		assertEquals(5, ad.getTests().size());
		assertEquals("RB Servlet Test 2", ad.getTestsName("RBServletTest2"));

		// Each setter runs on its own new instance and the values are read back by yet another
		// one, so the writes must reach the file, not only an in-memory copy.
		new RBAdminDetails().setEnvName("Test Env");
		new RBAdminDetails().setEnvDesc("Changed");
		new RBAdminDetails().setAccDisc("Examples", "rbexamples");
		new RBAdminDetails().setAccThreads("5", "rbexamples");
		ad = new RBAdminDetails();
		assertEquals("Test Env", ad.getEnvName());
		assertEquals("Changed", ad.getEnvDesc());
		assertEquals("Examples", ad.getAcctDesc("rbexamples"));
		assertEquals("5", ad.getAcctThreads("rbexamples"));

		// Renaming an account must carry its section's parameters to the new name, as the
		// description check after it shows.
		new RBAdminDetails().setAccName("rbexamples", "rbdemo");
		ad = new RBAdminDetails();
		assertEquals(List.of("rbdemo"), ad.getAccounts());
		assertEquals("Examples", ad.getAcctDesc("rbdemo"));
	}

	@Test
	void adminDetailsAddAccounts() throws Exception {
		new RBAdminDetails().addAccount("acc1", "First", 4);
		new RBAdminDetails().addAccount("acc2", "Second");
		new RBAdminDetails().setAccThreads("6", "acc2");
		RBAdminDetails ad = new RBAdminDetails();
		// New accounts are expected at the head of the Accounts list, so acc2, added last, comes
		// first.
		assertEquals(List.of("acc2", "acc1", "rbexamples"), ad.getAccounts());
		assertEquals("4", ad.getAcctThreads("acc1"));
		assertEquals("6", ad.getAcctThreads("acc2"));
		assertEquals("Second", ad.getAcctDesc("acc2"));
		// an account without threads takes the Default section's
		new RBAdminDetails().addAccount("acc3", "Third");
		assertEquals("2", new RBAdminDetails().getAcctThreads("acc3"));
		// No problems from checkFile is expected after these additions.
		assertEquals(0, new RBAdminDetails().checkFile().size());

		// writeToFile is expected to replace the whole file with the string exactly as given.
		new RBAdminDetails().writeToFile("[Accounts]\nx\n");
		assertEquals("[Accounts]\nx\n", Files.readString(ServerHome.conf()));
	}

	@Test
	void oneInstanceSeesItsOwnWrites() throws Exception {
		// Kept so the shipped content can be written back after the deliberate damage below.
		String shipped = Files.readString(ServerHome.conf());
		RBAdminDetails ad = new RBAdminDetails();
		assertEquals("RedBack Examples", ad.getEnvName());
		ad.addAccount("acc1", "First", 4);
		ad.addAccount("acc2", "Second");
		ad.setEnvName("NewEnv");
		// One instance must see its own writes without being recreated.
		assertEquals("NewEnv", ad.getEnvName());
		assertEquals(List.of("acc2", "acc1", "rbexamples"), ad.getAccounts());
		// Exactly one [Environment] header shows setEnvName changed the parameter in place rather
		// than adding a second section.
		assertEquals(1, Collections.frequency(Files.readAllLines(ServerHome.conf()), "[Environment]"));

		// Name and description on one line is content that checkFile is expected to report two
		// problems for.
		ad.writeToFile("[Environment]\nname=a description=b\n");
		assertEquals(2, ad.checkFile().size());
		// After restoring the shipped text through the same instance, the next edit must act on
		// the restored content: the name is RedBack Examples again and the file checks with no
		// problems.
		ad.writeToFile(shipped);
		ad.setEnvDesc("Changed");
		assertEquals("RedBack Examples", ad.getEnvName());
		assertEquals("Changed", ad.getEnvDesc());
		assertEquals(0, ad.checkFile().size());
	}

	@Test
	void confWriterWritesItsOwnPathAndFillsAnEmptyAccountsSection() throws Exception {
		String shipped = Files.readString(ServerHome.conf());
		// A second file beside the conf file, so the test can show ConfWriter edits only the path
		// it was given.
		Path other = ServerHome.conf().resolveSibling("other.properties");
		Files.writeString(other, "[Environment]\nname=x\n\n[Accounts]\n\n[Default]\nthreads=2\n");
		ConfWriter cw = new ConfWriter(other.toString());
		cw.writeParamValue("Environment", "name", "y");
		// The Accounts section here is empty, so addAccount must put the first entry into it.
		cw.addAccount("a1", "A");
		// The shipped file must be untouched by writes to the other path.
		assertEquals(shipped, Files.readString(ServerHome.conf()));
		ConfReader cf = new ConfReader(other.toString());
		assertEquals("y", cf.getParamValue("Environment", "name"));
		assertEquals(List.of("a1"), cf.getContents("Accounts"));
	}

	@Test
	void fileCheckListsWhatIsWrong() throws Exception {
		// The shipped file is expected to give an empty Vector.
		assertEquals(new Vector(), new RbFileCheck(ServerHome.conf().toString()).ChkpropFile());
		// Content built to trigger each check once: name and description on one line, account acc
		// without a name, account lost without a section, test T1 without a description, T2
		// without a section, and non-numeric Default threads.
		Files.writeString(ServerHome.conf(), "[Environment]\nname=a description=b\n\n[Accounts]\nacc\nlost\n\n"
			+ "[acc]\nthreads=2\n\n[EnvTests]\nT1\nT2\n\n[T1]\nname=t\n\n[Default]\nthreads=two\n");
		Vector errs = new RbFileCheck(ServerHome.conf().toString()).ChkpropFile();
		// Messages are expected in the order of the sections in the file, and their text must
		// match exactly.
		assertEquals(List.of(
			"Section Environment need to have name and discription on separate lines.",
			"In Section acc need to add name parameter.",
			"No corresponding individual section for account lost.",
			"In Section T1 need to add description parameter.",
			"No corresponding individual section for T2.",
			"In Default Section need to enter numaric value for default threads "), errs);
	}
}
