package com.ibm.redback.tests;

import com.ibm.redback.utils.table.TableBuilder;

import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;

/**
 * Test class, used to verify the Java Server
 * 
 * @see javax.servlet.http.HttpServlet
 */
public class RBServletTester extends HttpServlet {
	
	protected TableBuilder tb;
	protected TestThread tt[] = new TestThread[10];

	protected final static String PATH = "/redback/";
	protected final static String GPATH = PATH+"graphics/";
	protected final static String TICK_GRAPHIC = "tick.gif";
	protected final static String CROSS_GRAPHIC = "cross.gif";
	
	protected String errMsg = "";
	

    public RBServletTester() {
        tb = new TableBuilder();
    }
	
	/**
	 * All tests require a 3 col wide table and the same header, written here as the first set of output.
	 * @param out PrintWriter from the HttpServletResponse
	 * @param header String header or title of the test
	 * @param text String description of the test
	 * @param busyDiv String name of the div used to reference the picture
	 */
	protected void getHeader(PrintWriter out, String header, String text, String busyDiv) {
		out.println("<html><head><title>"+header+"</title><link rel=stylesheet href="+PATH+"rb.css TYPE=text/css></head><body>");
		out.println(tb.startTable(TableBuilder.DEFAULT,TableBuilder.CENTER,0));
		out.println(tb.getRow(tb.getBlankCell(1)));
		out.println(tb.buildRow("hdr1",header, 3, TableBuilder.CENTER));
		out.println(tb.buildRow("text1",text, 3, TableBuilder.CENTER));
		out.println(tb.getRow(tb.getBlankCell(1)));
		out.println(tb.endTable());
		out.println("<div id="+busyDiv+" name="+busyDiv+"  style=visibility:visible;position:absolute;top:50;left:150>");
		out.println(tb.startTable(TableBuilder.DEFAULT,TableBuilder.CENTER,0));
		out.println(tb.getRow(tb.getBlankCell(1)));
		out.println(tb.getRow(tb.buildImage(GPATH+"busy.gif")));
		out.println(tb.endTable());
		out.println("</div>");		
	}

}
