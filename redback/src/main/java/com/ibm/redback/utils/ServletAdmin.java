/*
 * Serves an HTML tree of the RedBack setup: environment, its tests and thread pool, the accounts
 * with their thread pools, and a logs node. The constructor loads the environment name, account
 * list and test list once from RBTPStatus. Each GET first applies an optional toggle action, then
 * redraws the whole tree from open/closed flags held in instance fields. Because those flags are
 * fields, they carry over from one request to the next. Expand links point back to this servlet,
 * and item links open ServletAdminDetails in the frame named detail.
 */
package com.ibm.redback.utils;

import com.ibm.redback.threadpool.RBTPStatus;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Provides a servlet which displays the state of RedBack
 *
 */
public class ServletAdmin extends HttpServlet {

	/**
	 * Image file names, each resolved under GPATH when the tree is drawn.
	 */
	private static final String DOMAIN = "Domain.gif";
	private static final String PLUS = "tplus20.gif";
	private static final String MINUS = "tminus20.gif";
	private static final String LPLUS = "lplus20.gif";
	private static final String LMINUS = "lminus20.gif";
	private static final String OPEN_FOLDER = "open_folder.gif";
	private static final String CLOSED_FOLDER = "closed_folder.gif";
	private static final String VLINE = "vbar20.gif";
	private static final String TBAR = "tbar20.gif";
	private static final String LBAR = "lbar20.gif";
	private static final String APPREF = "ApplicationRef.gif";
	private static final String APPSERVER = "ApplicationServer.gif";
	private static final String THREADPOOL = "ThreadPool.gif";
	private static final String ONEPIX = "onepixel.gif";
	/**
	 * Toggle links target SERVLET; item links target DETAIL_SERVLET, with an action naming the
	 * item.
	 */
	private static final String SERVLET = "/servlet/com.ibm.redback.utils.ServletAdmin";
	private static final String DETAIL_SERVLET =	"/servlet/com.ibm.redback.utils.ServletAdminDetails";

	/**
	 * Base path for the stylesheet; GPATH adds the graphics folder for every image.
	 */
	protected static final String PATH = "/redback/";
	protected static final String GPATH = PATH + "graphics/";


	/**
	 * Node flags, each flipped by checkAction: param 1 is the environment, 2 accounts, 3 logs, 4
	 * the environment's tests.
	 */
	private boolean envopen = false;
	private boolean envtest = false;
	private boolean envthread = false;
	private boolean accountsopen = false;
	private boolean logsopen = false;

	private String envnode;
	private String accountsnode;
	private String logsnode;
	private String envName = "";

	private RBTPStatus tps = new RBTPStatus();

	/**
	 * accountStatus runs parallel to accounts, so index i holds the open flag for account i.
	 */
	private Vector accounts = null;
	private Vector accountStatus = null;
	private Vector envTests = null;

	/**
	 * Lists are read only here, so accounts or tests added later do not appear until a new servlet
	 * instance is created.
	 */
	public ServletAdmin(){
		try{
		envName = tps.getEnvName();
		accounts = tps.getAccounts();
		accountStatus = new Vector();
		envTests = tps.getTests();
		for(int i=0;i<accounts.size();i++){
			// One false per account, so every account starts collapsed and both vectors keep the
			// same length.
			accountStatus.addElement(new Boolean(false));
		}
		}catch(Exception e){
			System.out.println("e="+e);
			// an empty tree rather than lists that later requests can't use
			accounts = new Vector();
			accountStatus = new Vector();
			envTests = new Vector();
		}
	}

	public void doGet(HttpServletRequest request,
		HttpServletResponse response){

		String action = request.getParameter("action");
		String param =
			request.getParameter("param");
		// The toggle is applied before rendering, so the page returned already shows the new
		// state.
		if(action!=null&&action.length()>0){
			checkAction(action,param);
		}

		try{
			PrintWriter out = response.getWriter();
			out.println(
				"<html><head><title></title>"
				+ "<link rel=stylesheet href=" + PATH + "rb.css TYPE=text/css></head><body>");
			out.println("<table cellspacing=0 cellpadding=0 border=0>");
			// The three top-level rows share one table, in the order environment, accounts, logs.
			doEnv(out);
			doAccounts(out);
			doLogs(out);
			out.println("</table>");
			out.println("</body></html>");
		}catch(IOException e){
			System.out.println("IO Exception "+e);
		}

	}

	private void doEnv(PrintWriter out){
			out.println("<tr><td><img src="+GPATH+DOMAIN+"></td>");
			out.println(
				"<td colspan=2 class=text1>RedBack Servlet Admin</td></tr>");
			out.println("<tr><td><a href="
				+SERVLET
				+"?action=node&param=1>");

			// Shows a plus image while the node is closed and a minus image while it is open.
			out.println("<img align=top boder=0 src="
				+ GPATH
			      +(!envopen?PLUS:MINUS)
				+" border=0></a></td>");

			out.println(
				"<td colspan=2 class=text1><img align=top src="
				+ GPATH
			      +(!envopen?CLOSED_FOLDER:OPEN_FOLDER)
			      + " border=0>"
				+ "<a class=text1 href="
				+ DETAIL_SERVLET
				+ "?action=envdet target=detail>"
				+ envName
			      +"</a></td></tr>");

			// Child rows go in a nested table, and only while the environment is open.
			if(envopen){
				out.println("<tr><td colspan=3><table cellspacing=0 cellpadding=0 border=0>");

				out.println("<tr><td class=text1><img align=top src="
					+GPATH
					+VLINE
					+" border=0></td><td><a href="
					+SERVLET
					+"?action=node&param=4><img src="
					+ GPATH
					+(!envtest?PLUS:MINUS)
					+" border=0></a></td>");
				out.println("<td><img src="
					+GPATH
					+APPREF
					+" border=0></td><td><a class=text1 href="
					+DETAIL_SERVLET
					+"?action=envtest target=detail>Tests</a></td></tr>");

				// Tests are listed only when both the environment and its Tests node are open.
				// Each test links to the detail servlet with the test name as its action.
				if(envtest){
					for(int i=0;i<envTests.size();i++){
						String test = envTests.elementAt(i).toString();
						out.println("<tr><td><img align=top src="
							+GPATH
							+VLINE+" border=0></td>");
						out.println("<td colspan=3><table cellspacing=0 cellpadding=0 border=0>");
						out.println("<tr><td><img src="
							+GPATH
							+VLINE+" border=0></td>");
						out.println("<td class=text1><img align=top src="
							+GPATH
							+TBAR
							+" border=0></td><td><a target=detail href="
							+DETAIL_SERVLET
							+"?action="
							+test
							+"><img src="
							+GPATH
							+ CLOSED_FOLDER
							+" border=0>"
							+ test	+ "</a></td></tr>");
						out.println("</table></td></tr>");
					}
				}

				// The ThreadPool row always comes last under the environment, so it uses the
				// L-shaped bar.
				out.println("<tr><td class=text1><img align=top src="
					+GPATH
					+VLINE
					+" border=0></td><td><img src="
					+GPATH
					+LBAR
					+" border=0></td>");
				out.println("<td><img src="
					+GPATH
					+THREADPOOL
					+" border=0></td><td><a class=text1 href="
					+DETAIL_SERVLET
					+"?action=envthread target=detail>ThreadPool</a></td></tr>");

				out.println("</table></td></tr>");
			}
	}

	private void doAccounts(PrintWriter out){

			out.println("<tr><td><a href="
				+SERVLET
				+"?action=node&param=2><img border=0 src="
				+ GPATH
			      +(!accountsopen?PLUS:MINUS)
				+" boder=0></a></td>");


			out.println("<td colspan=2 class=text1><img align=top src="
				+ GPATH
			      +(!accountsopen?CLOSED_FOLDER:OPEN_FOLDER)
				+" border=0>Accounts</td></tr>");


			if(accountsopen){
				out.println("<tr><td colspan=3><table cellspacing=0 cellpadding=0 border=0>");
			for(int i=0;i<accounts.size();i++){

				boolean accountOpen = ((Boolean)accountStatus.elementAt(i)).booleanValue();

				// Only the last account gets the L-shaped images, which end the tree line. With 3
				// accounts, index 2 uses LPLUS or LMINUS and indexes 0 and 1 use PLUS or MINUS.
				String plus =  (i == accounts.size() - 1? LPLUS:PLUS);
				String minus = (i == accounts.size() - 1? LMINUS:MINUS);

				// The toggle link carries the list index i as param; checkAction uses it to flip
				// accountStatus at that index.
				out.println("<tr><td class=text1><img align=top src="
					+GPATH
					+VLINE
					+" border=0></td><td><a class=text1 href="
					+ SERVLET
					+"?action=account&param="
					+ i
					+"><img src="
					+ GPATH
					+(!accountOpen?plus:minus)
					+" border=0></a></td>");

				// The account name is both the detail action and the visible label.
				out.println("<td><img src="
					+ GPATH
					+ APPSERVER
					+" border=0></td><td><a class=text1 href="
					+ DETAIL_SERVLET
					+"?action="
					+accounts.elementAt(i).toString()
					+" target=detail>"
					+ accounts.elementAt(i).toString()
					+"</a></td></tr>");

				if(accountOpen){
				out.println("<tr><td><img align=top src="
					+GPATH
					+ VLINE
					+" border=0></td>");
				out.println("<td colspan=3><table cellspacing=0 cellpadding=0 border=0>");
				out.println("<tr>");
				// Every account but the last draws a vertical bar, so the line continues down to
				// the accounts below it.
				if(i<accountStatus.size()-1){
					out.println("<td><img align=top src="
						+GPATH
						+VLINE
						+" border=0></td>");
				}
				// The detail action is the account name with "threadpool" appended, for example
				// Acct1threadpool for account Acct1.
				out.println("<td class=text1><img align=top src="
					+ GPATH
					+(i==accounts.size()-1?LBAR:TBAR)
					+" border=0></td><td><a class=text1 target=detail href="
					+DETAIL_SERVLET
					+"?action="+ accounts.elementAt(i).toString()
					+"threadpool><img src="
					+ GPATH
					+ THREADPOOL
					+" border=0>"
					+"ThreadPool</a></td></tr>");
				out.println("</table></td></tr>");
				}
			}
			out.println("</table></td></tr>");
			}
	}

	/**
	 * Logs is the last top-level node, so it uses the L-shaped images; no children are drawn for
	 * it.
	 */
	private void doLogs(PrintWriter out){

			out.println(
				"<tr><td><a href="
				+SERVLET
				+"?action=node&param=3><img src="
				+ GPATH
			      +(!logsopen?LPLUS:LMINUS)
				+" border=0></a></td>");
			out.println(
				"<td colspan=2 class=text1><img align=top src="
				+ GPATH
			      +(!logsopen?CLOSED_FOLDER:OPEN_FOLDER)
				+" border=0>Logs</td></tr>");

	}

	private void checkAction(String action,String param){

		if(action.equals("node")){
			// A missing or non-numeric param leaves i at -1; that matches no case, so no flag
			// changes.
			int i = -1;
			try{
				i = Integer.parseInt(param);
			}catch(NumberFormatException e){
				System.out.println("nfe="+e);
			}
			switch(i){

			case 1:
					envopen = !envopen;
					break;
			case 2:
					accountsopen = !accountsopen;
					break;
			case 3:
					logsopen = !logsopen;
					break;
			case 4:
					envtest = !envtest;
					break;
			}


		}else if (action.equals("account")){
			// param is the account index that doAccounts wrote into the toggle link.
			int i = -1;
			try{
				i = Integer.parseInt(param);
			}catch(NumberFormatException e){
				System.out.println("nfe="+e);
			}
			// Inverts the stored flag and writes a new Boolean back at the same index.
			boolean accountOpen = !((Boolean)accountStatus.elementAt(i)).booleanValue();
			accountStatus.setElementAt(new Boolean(accountOpen),i);

		}
	}
}
