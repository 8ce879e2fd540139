package com.ibm.redback.tests;

import com.ibm.redback.threadpool.RBTPObject;
import com.ibm.redback.utils.table.TableBuilder;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This starts 10 threads. Each thread makes a ReadData call and records the response. A main
 * thread then makes the same 10 calls and both results are saved
 */
public class RBServletTest3 extends RBServletTester {
	
	private static final String HEADER = "RB Servlet Test 3";

	
	private void createThreads(String server) {
	    for(int idx=0;idx < 10; idx++) 
	        tt[idx] = new TestThread(server,""+(1001+idx), true);
	}
	
	/**
	 * @see javax.servlet.http.HttpServlet#doGet(HttpServletRequest, HttpServletResponse)
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse resp) {

    	long timeTotal = System.currentTimeMillis();
		RBTPObject rbso1 = null;
		String errMsg = "";
    	
		
		// build the connection string
		String conn = req.getParameter("connection");

		
		// the image used to display the tick or cross
		String ImageTick = tb.buildImage(GPATH+TICK_GRAPHIC);
		String ImageCross = tb.buildImage(GPATH+CROSS_GRAPHIC);

		try {
			PrintWriter out = resp.getWriter();
			String BUSY = "busy";
			
			// writes the page header
			getHeader(out, HEADER, "Use RedBeans ThreadPool to make calls from threads running on Java Server", BUSY);
			resp.flushBuffer();
			
            // no connection details, just log it
            if(conn == null || conn.length() < 1) {
                System.out.println(HEADER+"no connection details passed in!");
                errMsg = "no connection details passed in!";
            } else {
                createThreads(conn);
                rbso1 = new RBTPObject("rbexamples", conn, "EXMOD:Employee");
                
                try {
                    rbso1.open();
                } catch (java.io.IOException ioe) {
                    errMsg = "open error - "+ioe.getMessage();
                }
            }
            // hides the busy graphic shown by the header
            // the BUSY name must match the one passed in to getHeader() above
            out.println("<script>document.all[\""+BUSY+"\"].style.visibility = \"hidden\";</script>");

            // read the control values on this thread
            
            String control[] = new String[10];
            for(int idx=0;errMsg.length() == 0 && idx < 10;idx++) {
                rbso1.setProperty("EmpId", ""+(1001+idx));
                try {
                    rbso1.callMethod("ReadData");
                    control[idx] = rbso1.getProperty("LastName");
                } catch (java.io.IOException ioe) {
                    errMsg = "ReadData "+ioe.getMessage();

                }
            }
            
            // we have control data, spin up the threads now
            for(int idx=0; errMsg.length() == 0 && idx < 10; idx++)
                tt[idx].start();
            while(errMsg.length() == 0 && (tt[0].isRunning() || tt[1].isRunning() || tt[2].isRunning() || tt[3].isRunning() || tt[4].isRunning()
                    || tt[5].isRunning() || tt[6].isRunning() || tt[7].isRunning() || tt[8].isRunning() || tt[9].isRunning())) {
                try { 
                    Thread.sleep(500);
                } catch (InterruptedException ie) { }
            }
            
			// open the main table
			out.println(tb.startTable(TableBuilder.DEFAULT,TableBuilder.CENTER,1));
			
            
            // if the connection was bad, halt and print a message
            if(errMsg.length() > 0) {
                out.println(tb.buildRow("", "&nbsp;", 3, TableBuilder.DEFAULT));
                out.println(tb.buildRow("err",errMsg, 3, TableBuilder.CENTER));
                return;
            }
			
            // display columns to show what we read from DB and what we actually obtained from the actual thread
            // these need to be equal otherwise we have hit a thread problem
            
            String headers[] = {"Emp Id", "Control", "Thread", "Result"};
            out.println(tb.buildRow("subHeader",headers));
            
            for(int idx=0; idx < 10; idx++) {
                String mier = ""+(1001+idx);
                String details[] = {mier, control[idx], tt[idx].getLastName(), control[idx].equals(tt[idx].getLastName()) ? ImageTick : ImageCross};
                int colspan[] = {1,1,1,1};
                out.println(tb.buildRow("rowDetail",details,null, colspan));
            }

            
			
			// display the time it took for all this
            
    		String details[] = {"Total Time", ""+(System.currentTimeMillis()-timeTotal)};
    		int colspan[] = {1, 3};
    		int indents[] = {TableBuilder.LEFT, TableBuilder.RIGHT};
    		out.println(tb.buildRow("rowHeader",details,colspan,indents));
			out.println(tb.endTable()+"</body></html>");

		} catch(java.io.IOException e)  {
			System.out.println("IO Exception "+e);
		}
		
	}

}
