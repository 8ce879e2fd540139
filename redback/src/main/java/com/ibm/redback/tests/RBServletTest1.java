/*
 * Servlet that reads the "connection" request parameter, opens an RBTPObject for EXMOD:Employee on
 * that server, then times ten ReadData calls and renders them as an HTML table. The page header
 * from the base class is written and flushed first. A missing parameter or a failed open is
 * recorded in errMsg, which makes the page show an error row and return before any read.
 */
package com.ibm.redback.tests;

import com.ibm.redback.threadpool.RBTPObject;
import com.ibm.redback.utils.table.TableBuilder;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RBServletTest1 extends RBServletTester {

	private static final String HEADER = "RB Servlet Test 1";
	
	/**
	 * Opens a separate object for the given server; an open failure is only printed to standard
	 * output, and the object is not kept after the method returns.
	 */
	private void createAPI(String server) {

	    RBTPObject rbsapi = new RBTPObject("rbexamples", server, "EXMOD:Employee");

	    try {
	        rbsapi.open();
	    } catch (java.io.IOException ioe) {
	        // Output an error message
	        System.out.println("Exception on open "+ioe);
	    }
	}

	/**
	 * @see javax.servlet.http.HttpServlet#doGet(HttpServletRequest, HttpServletResponse)
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse resp) {

		int idx;
    	long timeNow, timeTotal;
    	RBTPObject rbsapi = null;
    	String errMsg = "";

		
		// build the connection string
		String conn = req.getParameter("connection");
		
		
		// When this branch is taken rbsapi stays null, and the non-empty errMsg check further down
		// returns before rbsapi is used.
		if(conn == null || conn.length() < 1) {
			errMsg = "no connection details passed in!";
		} else {
		    rbsapi = new RBTPObject("rbexamples", conn, "EXMOD:Employee");
		
		    try {
		        rbsapi.open();
		    } catch (java.io.IOException ioe) {
		        // Output an error message
		        errMsg = "Exception on open "+ioe;
		    }
			
		}
		
		try {
			PrintWriter out = resp.getWriter();
			String BUSY = "busy";
			
			// writes the page header
			getHeader(out, HEADER, "Connects and does 10 reads to rbexamples, EXMOD:Employee RBO", BUSY);
			// Flushing sends the header to the browser before the rest of the page is built.
			resp.flushBuffer();
			// hides the busy graphic shown by the header
			// the BUSY name must match the one passed in to getHeader() above
			out.println("<script>document.all[\""+BUSY+"\"].style.visibility = \"hidden\";</script>");
			
			// open the main table
			out.println(tb.startTable(TableBuilder.DEFAULT,TableBuilder.CENTER,1));

			// if the connection was bad, halt and print a message
			if(errMsg.length() > 0) {
				// A blank spacer row, then the error text, both spanning three columns.
				out.println(tb.buildRow("", "&nbsp;", 3, TableBuilder.DEFAULT));
				out.println(tb.buildRow("err",errMsg, 3, TableBuilder.CENTER));
				return;
			}
			
			String headers[] = {"Emp Id", "Name", "Read Time"};
    		timeTotal = System.currentTimeMillis();
    		out.println(tb.buildRow("subHeader",headers));

    		for(idx=0;idx<10;idx++) {

    			timeNow = System.currentTimeMillis(); 
    			// Ids run from 1001 (idx 0) to 1010 (idx 9).
    			String id = ""+(1001+idx); 
    			rbsapi.setProperty("EmpId", id);

    			// A failed read prints the exception text but still writes a row, using whatever
    			// LastName the object currently holds.
    			try {
                    rbsapi.callMethod("ReadData");
                } catch (java.io.IOException ioe) {
                    out.println("IOException "+ioe);
                }
                
                // The third cell is the milliseconds since timeNow, taken at the start of this
                // iteration.
                String details[] = { id, rbsapi.getProperty("LastName"), ""+(System.currentTimeMillis()-timeNow)};
                int colspan[] = {1,1,2};
                out.println(tb.buildRow("rowDetail",details, null, colspan));

    		}

    		// Measured from timeTotal, so this includes all ten reads and their row output.
    		String details[] = {"Total Time", ""+(System.currentTimeMillis()-timeTotal)};
    		int colspan[] = {2, 1};
            int indents[] = {TableBuilder.LEFT, TableBuilder.RIGHT};
    		out.println(tb.buildRow("rowHeader",details,colspan,indents));

			out.println(tb.endTable()+"</body></html>");



		} catch(java.io.IOException e)  {
			// A failure to get the writer is only logged to standard output.
			System.out.println("IO Exception "+e);
		}
		
		
	}
	

}
