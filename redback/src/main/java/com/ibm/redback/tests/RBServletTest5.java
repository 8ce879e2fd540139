package com.ibm.redback.tests;

import com.ibm.redback.redbeans.RecordSet;
import com.ibm.redback.threadpool.RBTPObject;
import com.ibm.redback.utils.table.TableBuilder;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Calls Select on the EXMOD:EmployeeList object and displays the first 10 records returned
 */
public class RBServletTest5 extends RBServletTester {
	
	private static final String HEADER = "RB Servlet Test 5";

	
	private void createThreads(String server) {
	    for(int idx=0;idx < 10; idx++) 
			tt[idx] = new TestThread(server,""+(1001+idx), false);
	}
	
	/**
	 * @see javax.servlet.http.HttpServlet#doGet(HttpServletRequest, HttpServletResponse)
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse resp) {
		
    	long timeTotal = System.currentTimeMillis();
		
    	RecordSet rs = null; 
		RBTPObject rbso1 = null;
		String errMsg = "";
    	
		
		// build the connection string
		String conn = req.getParameter("connection");

		
		// build the tick and cross images
		tb.buildImage(GPATH+TICK_GRAPHIC);
		tb.buildImage(GPATH+CROSS_GRAPHIC);

		try {
			PrintWriter out = resp.getWriter();
			String BUSY = "busy";
			
			// writes the page header
			getHeader(out, HEADER, "Access a uQuery and display results", BUSY);
			resp.flushBuffer();
			
            // no connection details, just log it
            if(conn == null || conn.length() < 1) {
                System.out.println(HEADER+"no connection details passed in!");
            } else {
                createThreads(conn);
                rbso1 = new RBTPObject("rbexamples", conn, "EXMOD:EmployeeList");
                
                try {
                    rbso1.open();
                    rs = rbso1.callMethod("Select");
                } catch (Exception rbe) {
                    errMsg = "open error - "+rbe.getMessage();
                }
            }
            // hides the busy graphic shown by the header
            // the BUSY name must match the one passed in to getHeader() above
            out.println("<script>document.all[\""+BUSY+"\"].style.visibility = \"hidden\";</script>");

			// open the main table
			out.println(tb.startTable(TableBuilder.DEFAULT,TableBuilder.CENTER,1));
			
            
            // if the connection was bad, halt and print a message
            if(errMsg.length() > 0) {
                out.println(tb.buildRow("", "&nbsp;", 3, TableBuilder.DEFAULT));
                out.println(tb.buildRow("err",errMsg, 3, TableBuilder.CENTER));
            } else {
            
            	String headers[] = {"Emp Id", "FirstName", "LastName"};
            	out.println(tb.buildRow("subHeader",headers));

            	if(rs != null) {
            		rs.moveFirst();
            		String empId, fnme, lnme;
            		for(int idx=1; idx <=10; idx++) {
                		empId = rs.getProperty("EMP.ID");
                		fnme = rs.getProperty("FIRST.NAME");
                		lnme = rs.getProperty("LAST.NAME");
               		
                		String details[] = {empId, fnme, lnme};
                		int colspan[] = {1,1,1};
                		out.println(tb.buildRow("rowDetail",details,null, colspan));
                		rs.moveNext();
            		}

            		// display the time it took for all this
            
            		String details[] = {"Total Time", ""+(System.currentTimeMillis()-timeTotal)};
            		int colspan[] = {1, 3};
            		int indents[] = {TableBuilder.LEFT, TableBuilder.RIGHT};
            		out.println(tb.buildRow("rowHeader",details,colspan,indents));
            	} else {
            		out.println(tb.buildRow("Could not get RecordSet",errMsg, 3, TableBuilder.CENTER));

            	}
            	
            	out.println(tb.endTable()+"</body></html>");

            }
            
			

		} catch(java.io.IOException e)  {
			System.out.println("IO Exception "+e);
		}
		
	}

}
