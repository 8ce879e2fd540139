/*
 * Static helpers: centring an AWT component on screen, keeping the vector entries that start with
 * a given prefix, and building zero-padded date and time strings from the current Calendar.
 */
package com.ibm.redback.utils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.util.Calendar;
import java.util.Vector;

/**
 * Provides a number of utility methods
 *
 */
public class Util{

	/**
	 * Places the component's centre at the screen's centre. For a 1024x768 screen and a 200x100
	 * component, the location is (412, 334).
	 */
	public static void centreComponent(Component component){
		Dimension ds = component.getSize();
		int width = ds.width/2;
		int height = ds.height/2;
		Toolkit toolKit = Toolkit.getDefaultToolkit();
		Dimension sds = toolKit.getScreenSize();
		component.setLocation
			(new Point(sds.width/2-width,sds.height/2-height));
	}

	/**
	 * Removes entries in place from the given vector and returns that same vector, keeping only
	 * the strings that start with the filter. An empty filter changes nothing.
	 */
	public static Vector filter(String filter, Vector vector){
		if(filter.length()==0) return vector;

		int l = filter.length();
		// Walks backwards, so removing an entry never shifts an index still to be visited.
		for(int i=vector.size()-1;i>=0;i--){
			String str = (vector.elementAt(i)).toString();
			if(str.length()<l || !str.substring(0,l).equals(filter)){
				vector.removeElementAt(i);
			}
		}

		return vector;

	}

	public static String getDate(){
		Calendar calendar = Calendar.getInstance();
		String day =""+calendar.get(calendar.DAY_OF_MONTH);
		// Pads to two digits: 7 becomes "07"; 15 becomes "015", and the first character is then
		// dropped to give "15".
		day ="0"+day;
		if(day.length()>2) day = day.substring(1);

		// Calendar.MONTH counts from 0, so 1 is added.
		String month =""+(calendar.get(calendar.MONTH) + 1);
		month ="0"+month;
		if(month.length()>2) month = month.substring(1);

		String year =""+calendar.get(calendar.YEAR);

		return ""+year +"-"+month+"-"+day;
	}

	public static String getDateTime(){
		Calendar calendar = Calendar.getInstance();

		String second =""+calendar.get(calendar.SECOND);
		second ="0"+second;
		if(second.length()>2) second = second.substring(1);

		String minute =""+calendar.get(calendar.MINUTE);
		minute ="0"+minute;
		if(minute.length()>2) minute = minute.substring(1);

		// HOUR_OF_DAY gives a 24-hour value. The result reads hh:mm:ss followed by the yyyy-mm-dd
		// date from getDate.
		String hour =""+calendar.get(calendar.HOUR_OF_DAY);
		hour ="0"+hour;
		if(hour.length()>2) hour = hour.substring(1);

		return ""+hour +":"+minute+":"+second+" "+getDate();
	}
}
