/*
 * Serves the web application from src/main/webapp in an embedded Jetty on a free port and checks
 * its servlet pages over HTTP against an RboServer. The five RBServletTest pages are reached as
 * /servlet/<class name> with a connection query parameter. The admin tree keeps its open nodes
 * between requests, so the node toggles in the admin test rely on their order. Pages are checked
 * by substring and by counting the tick and cross images.
 */
package com.ibm.redback.tests;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.redback.ServerHome;
import com.ibm.redback.threadpool.RBTPStatus;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import rbostub.RboServer;

/** The servlet pages, served by Jetty from the project's web.xml, against the stand-in. */
class ServletPagesTest {

	static RboServer rbo;
	static Server jetty;
	static String base;
	static String conn;

	@BeforeAll
	static void start() throws Exception {
		ServerHome.init();
		rbo = RboServer.start(0);
		conn = "connection=" + rbo.getURL();
		jetty = new Server(0);
		WebAppContext app = new WebAppContext("src/main/webapp", "/");
		// With parent loader priority the webapp loads classes from the test classpath first, so
		// an RBTPStatus made in the test sees the pools the servlets used.
		app.setParentLoaderPriority(true);
		jetty.setHandler(app);
		jetty.start();
		// Server(0) binds a free port, and the real port is read back from the first connector
		// once Jetty has started.
		base = "http://127.0.0.1:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
	}

	@AfterAll
	static void stop() throws Exception {
		jetty.stop();
		rbo.stop();
	}

	/**
	 * Each request uses a new HttpClient; fetch leaves the status code to the caller, while page
	 * requires 200.
	 */
	static HttpResponse<String> fetch(String path) throws Exception {
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + path)).build(),
			HttpResponse.BodyHandlers.ofString());
	}

	static String page(String path) throws Exception {
		HttpResponse<String> r = fetch(path);
		assertEquals(200, r.statusCode(), path);
		return r.body();
	}

	static String test(int n, String query) throws Exception {
		return page("/servlet/com.ibm.redback.tests.RBServletTest" + n + "?" + query);
	}

	/**
	 * Pattern.quote makes part literal, since "tick.gif" holds a regex dot. The -1 limit keeps
	 * trailing empty pieces, so the piece count minus one equals the occurrences, e.g. "a,b,"
	 * split on "," gives 3 pieces, that is 2 commas.
	 */
	static int count(String s, String part) {
		return s.split(Pattern.quote(part), -1).length - 1;
	}

	@Test
	void test1ReadsTenEmployeesThroughThePool() throws Exception {
		// An empty connection value halts the page just as a missing parameter does.
		String p = test(1, "connection=");
		assertTrue(p.contains("<tr class=err><td colspan=3 align=center>no connection details passed in!</td></tr>"), p);
		// tests 2 to 4 halt the same way without the parameter
		for (int n = 2; n <= 4; n++) {
			assertTrue(test(n, "x=1").contains("<tr class=err><td colspan=3 align=center>no connection details passed in!</td></tr>"), "test " + n);
		}
		p = test(1, conn);
		assertFalse(p.contains("class=err"), p);
		assertTrue(p.contains("<td align=left>1001</td><td align=left>Archer</td>"), p);
		assertTrue(p.contains("<td align=left>1010</td><td align=left>Jones</td>"), p);
		assertTrue(p.contains("Total Time"));
	}

	@Test
	void test2TicksEveryCheck() throws Exception {
		String p = test(2, conn);
		// With a URL as the connection, Connection Test 1 prints No JNI! instead of an image,
		// which leaves six ticks; by account name it ticks as well, giving seven.
		assertTrue(p.contains("<tr class=rowDetail><td>Connection Test 1</td><td>No JNI!</td></tr>"), p);
		assertEquals(6, count(p, "tick.gif"), p);
		assertEquals(0, count(p, "cross.gif"), p);
		// every check runs on the rbexamples pool
		assertEquals("0", new RBTPStatus().getRequests("rbexmples"));
	}

	@Test
	void test2ByAccountNameRunsTheGatewayCheckToo() throws Exception {
		Path dir = Files.createTempDirectory("jrgw");
		// The temporary jrgw.conf names the RboServer's port and is put in effect by
		// ServerHome.inFolder for a request that passes the account name rather than a URL.
		Files.writeString(dir.resolve("jrgw.conf"), "server=127.0.0.1:" + rbo.getPort());
		String p = ServerHome.inFolder(dir, () -> test(2, "connection=rbexamples"));
		assertTrue(p.contains("<td>Connection Test 1</td><td><img border=0 src=/redback/graphics/tick.gif></td>"), p);
		assertEquals(7, count(p, "tick.gif"), p);
	}

	@Test
	void tests3And4MatchTheirControlReads() throws Exception {
		for (int n = 3; n <= 4; n++) {
			String p = test(n, conn);
			assertEquals(10, count(p, "tick.gif"), p);
			assertEquals(0, count(p, "cross.gif"), p);
			assertTrue(p.contains("<td align=left>1005</td><td align=left>Ellis</td><td align=left>Ellis</td>"), p);
		}
	}

	@Test
	void test5ShowsTheFirstTenEmployees() throws Exception {
		// Swapping rbexamples for nobody in the URL makes the open fail, which the page shows as
		// an open error row.
		String p = test(5, "connection=" + rbo.getURL().replace("rbexamples", "nobody"));
		assertTrue(p.contains("<tr class=err><td colspan=3 align=center>open error - "), p);
		p = test(5, conn);
		// Exactly ten detail rows appear, from 1001 to 1010.
		assertEquals(10, count(p, "<tr class=rowDetail>"), p);
		assertTrue(p.contains("<td align=left>1001</td><td align=left>Ann</td><td align=left>Archer</td>"), p);
		assertTrue(p.contains("<td align=left>1010</td><td align=left>Jack</td><td align=left>Jones</td>"), p);
	}

	static final String ADMIN = "/servlet/com.ibm.redback.utils.ServletAdmin";

	@Test
	void adminTreeOpensAndClosesItsNodesAndEveryDetailLinkAnswers() throws Exception {
		String p = page(ADMIN);
		assertTrue(p.contains("?action=envdet target=detail>RedBack Examples</a>"), p);
		// Before any node is opened, the tree shows the environment link but not the account.
		assertFalse(p.contains("action=rbexamples"));
		page(ADMIN + "?action=node&param=1");
		page(ADMIN + "?action=node&param=4");
		page(ADMIN + "?action=node&param=2");
		p = page(ADMIN + "?action=account&param=0");
		assertTrue(p.contains("?action=rbexamplesthreadpool>"), p);
		assertTrue(p.contains("?action=RBServletTest3>"), p);
		assertTrue(p.contains("src=/redback/graphics/tminus20.gif"), p);
		// the last account closes its branch
		assertTrue(p.contains("?action=account&param=0><img src=/redback/graphics/lminus20.gif"), p);
		// Guards against a malformed closing tag and against unbalanced anchors in the generated
		// tree.
		assertFalse(p.contains("</td</tr>"), p);
		assertEquals(count(p, "<a "), count(p, "</a>"), p);

		List<String> actions = new ArrayList<>();
		// Collects the detail links in page order, which fixes both which details the open tree
		// offers and their order; each one must then render without an err row.
		Matcher m = Pattern.compile("ServletAdminDetails\\?action=([^ >]+)").matcher(p);
		while (m.find()) {
			actions.add(m.group(1));
		}
		assertEquals(List.of("envdet", "envtest", "RBServletTest1", "RBServletTest2", "RBServletTest3",
			"RBServletTest4", "RBServletTest5", "envthread", "rbexamples", "rbexamplesthreadpool"), actions);
		for (String a : actions) {
			String d = page("/servlet/com.ibm.redback.utils.ServletAdminDetails?action=" + a);
			assertFalse(d.contains("class=err"), d);
		}

		// Toggling node 2 and then node 1 again closes them, which removes the account and test
		// links.
		page(ADMIN + "?action=node&param=2");
		p = page(ADMIN + "?action=node&param=1");
		assertFalse(p.contains("action=rbexamples"), p);
		assertFalse(p.contains("action=envtest"), p);
	}

	@Test
	void detailPagesShowTheStatus() throws Exception {
		String details = "/servlet/com.ibm.redback.utils.ServletAdminDetails?action=";
		String p = page(details + "envdet");
		assertTrue(p.contains("<td>Description</td><td>Servlet environment of the rbexamples account</td>"), p);
		assertTrue(p.contains("<pre>[Environment]\nname=RedBack Examples"), p);
		p = page(details + "envtest");
		assertTrue(p.contains("<td>RBServletTest2</td><td>RB Servlet Test 2</td><td>Open, read, write and delete checks</td>"), p);
		assertTrue(page(details + "envthread").contains("<td>rbexamples</td><td>3</td>"));
		assertTrue(page(details + "RBServletTest1").contains("<td>Name</td><td>RB Servlet Test 1</td>"));
		assertTrue(page(details + "rbexamples").contains("<td>Threads</td><td>3</td>"));
		// Test 1 runs first so that the rbexamples pool has started, and its status page then
		// shows its threads waiting rather than "Not started yet".
		test(1, conn);
		p = page(details + "rbexamplesthreadpool");
		assertTrue(p.contains("<td>Threads</td><td>3</td>"), p);
		assertTrue(p.contains("<td>Thread 3</td><td>waiting</td>"), p);
		assertFalse(p.contains("Not started yet"), p);
		assertTrue(page(details + "nothing").contains("Unknown action nothing"));
	}

	@Test
	void framesetAndResourcesAreServed() throws Exception {
		String p = page("/");
		assertTrue(p.contains("<frame name=\"detail\""), p);
		assertTrue(p.contains("src=\"" + ADMIN + "\""), p);
		assertTrue(page("/redback/rb.css").contains(".rowDetail"));
		assertEquals(200, fetch("/redback/graphics/tick.gif").statusCode());
		// the tree's open and close links hold only an image, which must be big enough to click
		assertEquals(20, javax.imageio.ImageIO.read(new java.net.URL(base + "/redback/graphics/lplus20.gif")).getWidth());
		assertEquals(16, javax.imageio.ImageIO.read(new java.net.URL(base + "/redback/graphics/tick.gif")).getHeight());
	}
}
