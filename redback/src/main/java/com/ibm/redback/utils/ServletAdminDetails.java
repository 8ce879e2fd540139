/*
 * Serves the detail-frame pages as HTML. doGet reads the action parameter, writes the page head
 * and opens one table, then picks the body from the action and closes the table and the page. The
 * actions envdet, envtest and envthread show the environment, its tests and the thread counts per
 * account. Any other action is tried as a test name, then as an account, then as an account name
 * followed by threadpool, and otherwise is shown as unknown. All data comes from one RBTPStatus
 * and all markup from one TableBuilder, both kept in fields and used by each request.
 */
package com.ibm.redback.utils;

import com.ibm.redback.threadpool.RBTPStatus;
import com.ibm.redback.utils.table.TableBuilder;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Provides the detail pages that ServletAdmin links to in its detail frame: the environment, its
 * tests, the threads per account, a test, an account and an account's thread pool.
 */
public class ServletAdminDetails extends HttpServlet {

	/**
	 * Suffix that turns an account name into its thread pool action, so acc1threadpool shows the
	 * pool of account acc1.
	 */
	private static final String THREADPOOL = "threadpool";

	private RBTPStatus tps = new RBTPStatus();
	private TableBuilder tb = new TableBuilder();

	public void doGet(HttpServletRequest request, HttpServletResponse response) {

		String action = request.getParameter("action");
		// A missing parameter becomes empty, which matches none of the fixed actions.
		if (action == null) action = "";

		try {
			PrintWriter out = response.getWriter();
			out.println("<html><head><title>" + action + "</title>"
				+ "<link rel=stylesheet href=" + ServletAdmin.PATH + "rb.css TYPE=text/css></head><body>");
			out.println(tb.startTable(-1, TableBuilder.LEFT, 1));
			// Failures while reading the status are shown as a row inside the table that is still
			// open, so the table and the page are closed either way.
			try {
				// Both lists are read for every action, because the name lookups in the later
				// branches need them.
				Vector accounts = tps.getAccounts();
				Vector tests = tps.getTests();
				if (action.equals("envdet")) {
					doEnv(out);
				} else if (action.equals("envtest")) {
					out.println(tb.buildRow("hdr1", "Tests", 3, TableBuilder.LEFT));
					out.println(tb.buildRow("subHeader", new String[] {"Test", "Name", "Description"}));
					for (int i = 0; i < tests.size(); i++) {
						String test = tests.elementAt(i).toString();
						out.println(tb.buildRow("rowDetail",
							new String[] {test, tps.getTest(test), tps.getTestDescription(test)}));
					}
				} else if (action.equals("envthread")) {
					Vector threads = tps.getThreads();
					out.println(tb.buildRow("hdr1", "ThreadPool", 2, TableBuilder.LEFT));
					out.println(tb.buildRow("subHeader", new String[] {"Account", "Threads"}));
					// Accounts and thread counts are paired by index, so getThreads must have at
					// least as many entries as getAccounts.
					for (int i = 0; i < accounts.size(); i++) {
						out.println(tb.buildRow("rowDetail",
							new String[] {accounts.elementAt(i).toString(), threads.elementAt(i).toString()}));
					}
				} else if (tests.contains(action)) {
					out.println(tb.buildRow("hdr1", action, 2, TableBuilder.LEFT));
					out.println(tb.buildRow("rowDetail", new String[] {"Name", tps.getTest(action)}));
					out.println(tb.buildRow("rowDetail", new String[] {"Description", tps.getTestDescription(action)}));
				} else if (accounts.contains(action)) {
					out.println(tb.buildRow("hdr1", action, 2, TableBuilder.LEFT));
					out.println(tb.buildRow("rowDetail", new String[] {"Threads", tps.getAccThreads(action)}));
				} else if (action.endsWith(THREADPOOL)
						&& accounts.contains(action.substring(0, action.length() - THREADPOOL.length()))) {
					// Strips the suffix: for an action ending in threadpool, the account is the
					// text before it, and the page is built only when that account is known.
					doThreadPool(out, action.substring(0, action.length() - THREADPOOL.length()));
				} else {
					out.println(tb.buildRow("err", "Unknown action " + action, 2, TableBuilder.LEFT));
				}
			} catch (Exception e) {
				out.println(tb.buildRow("err", "Error reading the configuration: " + e.getMessage(), 2, TableBuilder.LEFT));
			}
			out.println(tb.endTable());
			out.println("</body></html>");
		} catch (IOException e) {
			// If the writer cannot be obtained, nothing is sent, and the error goes only to
			// standard output.
			System.out.println("IO Exception " + e);
		}
	}

	private void doEnv(PrintWriter out) throws Exception {
		out.println(tb.buildRow("hdr1", tps.getEnvName(), 2, TableBuilder.LEFT));
		out.println(tb.buildRow("rowDetail", new String[] {"Description", tps.getDescription()}));
		// The configuration is wrapped in pre so that its line breaks stay visible in the page.
		out.println(tb.buildRow("rowDetail", new String[] {"Configuration", "<pre>" + tps.getCurrentConf() + "</pre>"}));
	}

	private void doThreadPool(PrintWriter out, String acc) {
		out.println(tb.buildRow("hdr1", acc + " ThreadPool", 2, TableBuilder.LEFT));
		out.println(tb.buildRow("rowDetail", new String[] {"Start time", tps.getStartTime(acc)}));
		out.println(tb.buildRow("rowDetail", new String[] {"Current time", tps.getCurrentTime()}));
		out.println(tb.buildRow("rowDetail", new String[] {"Threads", "" + tps.getNumThreads(acc)}));
		String[] status = tps.getThreadStatus(acc);
		// A null status array gives no thread rows; otherwise the rows are numbered from 1.
		for (int i = 0; status != null && i < status.length; i++) {
			out.println(tb.buildRow("rowDetail", new String[] {"Thread " + (i + 1), status[i]}));
		}
		out.println(tb.buildRow("rowDetail", new String[] {"Requests", tps.getRequests(acc)}));
		out.println(tb.buildRow("rowDetail", new String[] {"Current queue", tps.getCurrent(acc)}));
		out.println(tb.buildRow("rowDetail", new String[] {"Max queue", tps.getMaxQ(acc)}));
	}
}
