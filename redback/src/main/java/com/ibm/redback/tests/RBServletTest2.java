package com.ibm.redback.tests;

import com.ibm.redback.threadpool.RBTPObject;
import com.ibm.redback.utils.table.TableBuilder;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Tester class. used for testing the java server.
 * 
 */
public class RBServletTest2 extends RBServletTester {
	
	private static final String HEADER = "RB Servlet Test 2";

	/**
	 * This will run through various open, read, write and delete tests and make sure they get the return values
	 * they expect
	 * @see javax.servlet.http.HttpServlet#doGet(HttpServletRequest, HttpServletResponse)
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse resp) {
		long timeTotal = System.currentTimeMillis();
		
		// build the connection string
		String conn = req.getParameter("connection");
		
		// the image used to display the tick or cross
		String ImageTick = tb.buildImage(GPATH+TICK_GRAPHIC);
		String ImageCross = tb.buildImage(GPATH+CROSS_GRAPHIC);

		String errMsg = "";
		if(conn == null || conn.length() < 1) {
			errMsg = "no connection details passed in!";
		}

		try {
			PrintWriter out = resp.getWriter();
			String BUSY = "busy";
			RBTPObject rbso1 = null;

			// writes the page header
			getHeader(out, HEADER, "Runs various, opens, reads and writes and test each result", BUSY);
			resp.flushBuffer();
			// hides the busy graphic shown by the header
			// the BUSY name must match the one passed in to getHeader() above
			out.println("<script>document.all[\""+BUSY+"\"].style.visibility = \"hidden\";</script>");
			
			// open the main table
			out.println(tb.startTable(TableBuilder.DEFAULT,TableBuilder.CENTER,1));
			
			// if no connection was passed in, halt and print a message
			if(errMsg.length() > 0) {
				out.println(tb.buildRow("err",errMsg, 3, TableBuilder.CENTER));
				return;
			}

			String headers[] = {"Test Description", "Result"};
			out.println(tb.buildRow("subHeader",headers));
			
			String imageUrl = "";
			String logo = ""; 
			String details[] = {"", ""};

		
			// start the tests
			
			// The first connection test uses a bad connection string
			// if we have been passed a URL there is nothing to test here
			// so check for http:// or https://
			if(conn.length() > 4 && conn.substring(0,4).equals("http")) {
				// no JNI, so we skip this test 
				logo="No JNI!";
				String noJni[] = {"Connection Test 1", logo};
				out.println(tb.buildRow("rowDetail",noJni));
			} else {
				rbso1 = null;
				logo = "";
				rbso1 = new RBTPObject("rbexamples", "badconnection", "EXMOD:Employee");
				try {
					rbso1.open();
	                imageUrl = ImageCross;
	            }
	            catch (java.io.IOException ioe) {
					imageUrl = ImageTick;
				}
	    		details[0] = "Connection Test 1";
	    		details[1] = imageUrl;
	    		out.println(tb.buildRow("rowDetail",details));
			}
			
			
			// now try calling a non-existent Model
			rbso1 = null;
			logo = "";
			rbso1 = new RBTPObject("rbexamples", conn, "badMOD:Employee");
			try {
				rbso1.open();
                imageUrl = ImageCross;
            }
            catch (java.io.IOException ioe) {
				imageUrl = ImageTick;
			}
    		details[0] = "Connection Test 2";
    		details[1] = imageUrl;
    		out.println(tb.buildRow("rowDetail",details));

    		
    		// a new object used for the remaining tests
    		rbso1 = new RBTPObject("rbexamples", conn, "EXMOD:Employee");

    		try {
                rbso1.open();
                imageUrl = ImageTick;
            }
            catch (java.io.IOException ioe) {
                imageUrl = ImageCross;
            }
    		details[0] = "Connection Test 3";
    		details[1] = imageUrl;
    		out.println(tb.buildRow("rowDetail",details));
    		
    		try {
                rbso1.setProperty("EmpId", "1001");
                rbso1.callMethod("ReadData");
                boolean response =  !rbso1.getProperty("new_item").equals("0");
                if(response == true)
                    imageUrl = ImageCross;
                else
                    imageUrl = ImageTick;
            }
            catch (java.io.IOException ioe) {
                imageUrl = ImageCross;
            }
    		details[0] = "Read Test 1";
    		details[1] = imageUrl;
    		out.println(tb.buildRow("rowDetail",details));
    		
    		try {
                rbso1.setProperty("EmpId", "9991001");
                rbso1.callMethod("ReadData");
                boolean response =  !rbso1.getProperty("new_item").equals("1"); 
                if(response == true)
                    imageUrl = ImageCross;
                else
                    imageUrl = ImageTick;
            }
            catch (java.io.IOException ioe) {
                imageUrl = ImageTick;
            }
    		
    		details[0] = "Read Test 2";
    		details[1] = imageUrl;
    		out.println(tb.buildRow("rowDetail",details));
    		
    		
    		try {
                rbso1.setProperty("EmpId", "1001");
                rbso1.callMethod("ReadData");
                String temp = rbso1.getProperty("LastName");
                rbso1.setProperty("EmpId", "123123123");
                rbso1.callMethod("WriteData");
                rbso1.setProperty("EmpId", "123123123");
                rbso1.callMethod("ReadData");
                if(temp.equals(rbso1.getProperty("LastName")))
                    imageUrl = ImageTick;
                else
                    imageUrl = ImageCross;
            }
            catch (java.io.IOException ioe) {
                imageUrl = ImageCross;
            }
    		details[0] = "Write Test";
    		details[1] = imageUrl;
    		out.println(tb.buildRow("rowDetail",details));
    		
    		try {
                rbso1.setProperty("EmpId", "123123123");
                rbso1.callMethod("DeleteData");
                rbso1.setProperty("EmpId", "123123123");
                rbso1.callMethod("ReadData");
                if(rbso1.getProperty("new_item").equals("1"))
                    imageUrl = ImageTick;
                else
                    imageUrl = ImageCross;
            }
            catch (java.io.IOException ioe) {
                imageUrl = ImageCross;
            }
    		details[0] = "Delete Test";
    		details[1] = imageUrl;
    		out.println(tb.buildRow("rowDetail",details));

    		
    		
    		details[0] = "Total Time";
    		details[1] = ""+(System.currentTimeMillis()-timeTotal);
    		out.println(tb.buildRow("rowHeader",details));
    		
    		out.println(tb.endTable()+"</body></html>");
    		
		
		} catch(IOException e)  {
			System.out.println("IO Exception "+e);
		}
		
	}

}
