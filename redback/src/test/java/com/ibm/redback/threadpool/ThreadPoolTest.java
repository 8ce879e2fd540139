/*
 * Tests the per-account thread pools and what reports on them. RBTPObject runs RBO calls on the
 * pool named by its account, RBTPControl.getInstance hands out one pool per name with its thread
 * count taken from the configuration, and RBThreadPool queues Runnables for its workers.
 * RBServletLogger writes and backs up the servlet log, and RBTPStatus reads the configuration, the
 * log and pool state. Pools and the logger are shared across tests in the JVM, so each test uses
 * its own pool names, and the test that appends to the configuration calls ServerHome.init again
 * afterwards.
 */
package com.ibm.redback.threadpool;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.redback.ServerHome;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import rbostub.RboServer;

/** The servlet thread pool, its control, the servlet log and the status. */
class ThreadPoolTest {

	static RboServer server;
	static String url;

	@BeforeAll
	static void start() throws Exception {
		ServerHome.init();
		server = RboServer.start(0);
		url = server.getURL();
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	@Test
	void rbtpObjectRunsOnTheAccountsPool() throws Exception {
		RBTPObject obj = new RBTPObject("rbexamples", url, "EXMOD:Employee");
		obj.open();
		obj.setProperty("EmpId", "1006");
		// For a single Employee, ReadData returns null rather than a record set, and the object's
		// RBO handle equals its session id.
		assertNull(obj.callMethod("ReadData"));
		assertEquals("Fisher", obj.getProperty("LastName"));
		assertEquals(obj.getSessionId(), obj.getRBOHandle());
		assertEquals(3, RBTPControl.getInstance("rbexamples").getNumThreads());

		RBTPObject other = new RBTPObject("rbexamples", url, "EXMOD:Employee");
		// Copying the handle lets refresh read the object's current data by session id, and
		// setting the session id before open attaches other to the same server object, which
		// already holds EmpId 1006.
		other.setRBOHandle(obj.getRBOHandle());
		assertTrue(other.refresh(obj.getSessionId()).contains("Fisher"));
		other.setSessionId(obj.getSessionId());
		other.open();
		assertEquals("1006", other.getProperty("EmpId"));

		IOException e = assertThrows(IOException.class, () -> obj.callMethod("Fly"));
		assertEquals("Server Error Unknown method Fly of Employee", e.getMessage());
		obj.callMethod("ReadData");  // the error is not reported twice
		e = assertThrows(IOException.class, () -> new RBTPObject("rbexamples", url, "EXMOD:None").open());
		assertEquals("Server Error Missing or invalid server object instance identifier!", e.getMessage());
		// The logged error names account, URL and object before the message.
		assertTrue(Files.readString(ServerHome.log()).contains("(Err) rbexamples," + url + ",EXMOD:Employee callMethod exception Server Error Unknown method Fly"));

		RBTPObject list = new RBTPObject("rbexamples", url, "EXMOD:EmployeeList");
		list.open();
		assertEquals(25, list.callMethod("Select").getNumItems());
	}

	@Test
	void threadCountsComeFromTheConfiguration() throws Exception {
		// rbexamples has its own thread count of 3, while an account with no threads setting takes
		// the Default section's 2.
		assertEquals(3, new RBServletControl().getThreadNumber("rbexamples"));
		// an account without its own threads takes the Default section's
		assertEquals(2, RBTPControl.getInstance("no-threads").getNumThreads());
		// A non-numeric thread count makes getThreadNumber return -1 and the pool start with one
		// thread; ServerHome.init then re-initialises the server home so later tests do not see
		// bad-threads.
		Files.writeString(ServerHome.conf(), "[bad-threads]\nthreads=x\n", StandardOpenOption.APPEND);
		assertEquals(-1, new RBServletControl().getThreadNumber("bad-threads"));
		assertEquals(1, RBTPControl.getInstance("bad-threads").getNumThreads());
		ServerHome.init();
	}

	@Test
	void removedPoolsKeepTheirQueueAndStoppedWorkersSaySo() throws Exception {
		RBThreadPool pool = RBTPControl.getInstance("removed");
		RBQueue queue = pool.getRBQueue();
		RBTPStatus status = new RBTPStatus();
		// Removing a pool resets its status to not started with zero current requests, yet
		// getInstance on the same name still returns the same queue.
		status.removeThreads("removed");
		assertEquals("Not started yet", status.getStartTime("removed"));
		assertEquals("0", status.getCurrent("removed"));
		assertSame(queue, RBTPControl.getInstance("removed").getRBQueue());

		// In a one-worker pool, the first task blocks on hold so that the next two have to wait in
		// the queue.
		RBThreadPool one = new RBThreadPool("one-worker", 1, null);
		CountDownLatch hold = new CountDownLatch(1);
		CountDownLatch done = new CountDownLatch(3);
		one.add((Runnable) () -> {
			try {
				hold.await();
			} catch (InterruptedException ie) {
			}
			done.countDown();
		});
		// The sleeps give the worker time to take the first task, and later to finish, before its
		// status is read; they rely on timing, not on synchronisation.
		Thread.sleep(100);
		assertEquals(List.of("running"), List.of(one.getWorkerStatus()));
		one.add((Runnable) done::countDown);
		one.add((Runnable) done::countDown);
		// Three requests are counted and two sit queued at once, so maxQ records the peak of 2.
		assertEquals(3, one.getReqNo());
		assertEquals(2, one.getMaxQ());
		assertEquals(2, one.getQueueSize());
		hold.countDown();
		done.await();
		Thread.sleep(100);
		one.stopWorkers();
		assertEquals(List.of("stopped"), List.of(one.getWorkerStatus()));
	}

	@Test
	void workersOutliveFailedRequestsAndServeANewQueue() throws Exception {
		// The first Runnable throws, and the latch released by the second shows that the pool's
		// single worker carries on; the failure goes to the log as an Err line.
		RBThreadPool pool = new RBThreadPool("failing", 1, null);
		CountDownLatch first = new CountDownLatch(1);
		pool.add((Runnable) () -> {
			throw new IllegalStateException("broken request");
		});
		pool.add((Runnable) first::countDown);
		assertTrue(first.await(5, TimeUnit.SECONDS));
		assertTrue(Files.readString(ServerHome.log()).contains("(Err) request failed java.lang.IllegalStateException: broken request"));

		RBQueue queue = new RBQueue();
		// After setRBQueue the worker takes work from the new queue, which getRBQueue then
		// returns.
		pool.setRBQueue(queue);
		CountDownLatch second = new CountDownLatch(1);
		pool.add((Runnable) second::countDown);
		assertTrue(second.await(5, TimeUnit.SECONDS));
		assertSame(queue, pool.getRBQueue());
	}

	/** Run in a JVM of its own, without a server home, by logAndConfigurationPathsComeFromTheEnvironment. */
	public static void main(String[] args) {
		// Prints the log path, then the properties path, then writes a line and prints the whole
		// current log, in the order the parent test parses them.
		System.out.println(RBServletLogger.getRedBackLogFilePath());
		System.out.println(new RBServletControl().getRedBackPropsFilePath());
		RBServletLogger.getInstance().writeToLog("child line");
		System.out.println(RBServletLogger.getInstance().getCurrentLog());
	}

	static String child(Path log, Path conf) throws Exception {
		ProcessBuilder pb = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
			"-cp", System.getProperty("java.class.path"), ThreadPoolTest.class.getName());
		// rblog and rbconf are removed first so the child sees only what the test sets, and with a
		// null log it gets neither.
		pb.environment().remove("rblog");
		pb.environment().remove("rbconf");
		if (log != null) {
			pb.environment().put("rblog", log.toString());
			pb.environment().put("rbconf", conf.toString());
		}
		// stderr is merged into stdout and read in full before waitFor, so the child never stalls
		// on a full pipe, and a non-zero exit fails with the output shown.
		Process p = pb.redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor(), out);
		return out;
	}

	@Test
	void logAndConfigurationPathsComeFromTheEnvironment() throws Exception {
		Path dir = Files.createTempDirectory("rbenv");
		Path log = dir.resolve("rblog");
		Files.writeString(log, "old line\n");
		String out = child(log, dir.resolve("redback.properties"));
		assertTrue(out.startsWith(log + "\n" + dir.resolve("redback.properties") + "\n"), out);
		assertTrue(out.contains(" - child line"), out);
		// Starting the logger over an existing log file keeps its previous contents in a .bak file
		// beside it.
		assertEquals("old line\n", Files.readString(dir.resolve("rblog.bak")));

		// with no log at all the logger still answers
		out = child(null, null);
		// Without the environment variables the log path prints as null, and reading the log gives
		// a "Read log error" text instead of failing.
		assertTrue(out.startsWith("null\n") && out.contains("Read log error "), out);
	}

	@Test
	void loggerBacksUpThePreviousLog() throws Exception {
		// Clearing the private static instance by reflection forces getInstance to build a new
		// logger, which is when the backup happens.
		Field instance = RBServletLogger.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		Files.writeString(ServerHome.log(), "old line\n");
		RBServletLogger log = RBServletLogger.getInstance();
		assertEquals("old line\n", Files.readString(ServerHome.log().resolveSibling("redback.bak")));
		log.writeToLog("new line");
		String current = log.getCurrentLog().toString();
		// The current log holds only the backup notice and the new line, each stamped with time
		// and date, so a fresh log was started after the backup.
		assertTrue(current.matches("\\d\\d:\\d\\d:\\d\\d [-\\d]+ \\(Inf\\) previous log file Backed up\n"
			+ "\\d\\d:\\d\\d:\\d\\d [-\\d]+ - new line"), current);
	}

	@Test
	void statusReportsTheEnvironmentAndThePools() throws Exception {
		RBTPStatus status = new RBTPStatus();
		assertEquals("RedBack Examples", status.getEnvName());
		assertEquals("Servlet environment of the rbexamples account", status.getDescription());
		assertEquals(List.of("rbexamples"), status.getAccounts());
		assertEquals(5, status.getTests().size());
		assertEquals("RB Servlet Test 5", status.getTest("RBServletTest5"));
		assertTrue(status.getTestDescription("RBServletTest5").startsWith("Select"));
		assertEquals(List.of("3"), status.getThreads());
		assertEquals("3", status.getAccThreads("rbexamples"));
		assertEquals("2", status.getAccThreads("nobody"));
		assertEquals(Files.readString(ServerHome.conf()).trim(), status.getCurrentConf());
		RBServletLogger.getInstance().writeToLog("status check");
		assertTrue(status.getCurrentLog().contains(" - status check"));

		// A pool name that has not been started reports zero threads, zero requests and null
		// worker status.
		assertEquals(0, status.getNumThreads("status"));
		assertEquals("0", status.getRequests("status"));
		assertNull(status.getThreadStatus("status"));
		status.startThreads("status");
		assertEquals(2, status.getNumThreads("status"));
		assertTrue(status.getStartTime("status").matches("\\d\\d:\\d\\d:\\d\\d \\d+ \\w+ \\d+"));
		// getStartTime returns the pool's live Calendar, so changing its hour shows up in the next
		// formatted start time.
		RBTPControl.getInstance("status").getStartTime().set(Calendar.HOUR_OF_DAY, 15);
		assertTrue(status.getStartTime("status").startsWith("15:"));
		assertEquals("0", status.getMaxQ("status"));
		status.stopThreads("status");
		assertEquals(List.of("stopped", "stopped"), List.of(status.getThreadStatus("status")));
		// After removal, startThreads builds fresh workers, which wait for work rather than
		// staying stopped.
		status.removeThreads("status");
		assertEquals(0, status.getNumThreads("status"));
		status.startThreads("status");
		assertEquals(List.of("waiting", "waiting"), List.of(status.getThreadStatus("status")));
	}
}
