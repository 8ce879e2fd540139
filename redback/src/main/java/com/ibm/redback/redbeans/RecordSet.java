package com.ibm.redback.redbeans;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <P>
 * The RecordSet class is responsible for managing a set of RedBeans data and paging through it.
 * Users of the RedBeans API instantiate a RecordSet object to manage their data.
 * The RecordSet references values returned from the server.
 * <P>All data is stored in name/value pairs (using
 * Hashtables and Vectors).
 * <p>A RecordSet object is used for:
 *<blockquote>
 *<ul><li>setting values</li>
 *<li>getting values</li>
 *<li>navigating within the set</li>
 *<li>setting properties</li></ul></blockquote>
 *
 * 
 */

public class RecordSet {

	private RedObject myRedObject;
	/**
	 * 1-based row across all pages; below 1 is BOF and past the item count is EOF. getPage sets
	 * it, and pageNo, to -1 for a page below 1.
	 */
	private int rowNo = 0;
	private int pageNo = 0;
	private int RPCRowSize = 0;
	private Hashtable hidValues = new Hashtable();
	private final Hashtable monitorMap = new Hashtable(25);
	private Vector rpcNames = new Vector();
	/**
	 * rpcValues[i] holds the column named by rpcNames.elementAt(i). Columns can be shorter than
	 * RPCRowSize, which is the length of the longest.
	 */
	private Vector[] rpcValues = null;
	private Vector propertyNames = new Vector();
	/**
	 * Turned on by setAllRPCValues and never turned off in this class; in RPC mode paging is
	 * skipped and rows come from rpcValues.
	 */
	private boolean RPCMode = false;
	private boolean monitorOn = false;

	/**
	 * Constructor that creates a RecordSet backed by the RedObject passed in
	 * @param myRedObject The RedObject used to populate the RecordSet object created
	 */
	public RecordSet(RedObject myRedObject) {
		this.myRedObject = myRedObject;
	}

	/**
	 * Checks if the position of the current row of the object is at the beginning of the set
	 * @return True if the current row is lower than one.  False if the current row is one or higher.
	 */
	public boolean isBOF() {
		return (rowNo < 1);
	}

	/**
	 * Checks if the position of the current row of the object is at the end of the set
	 * If RPCMode is True then checks if the current row is higher than the set RPC row size.
	 * If RPCMode is False then checks if the current row position is higher than the length of the set.
	 * @return True if the current row is higher than the set RPC row size, or the current row position is higher than the length of the set.
	 * False otherwise.
	 */
	public boolean isEOF() {
		if (RPCMode)
			return (rowNo > RPCRowSize);
		// With no item count loaded getNumItems is -1, so every row from 0 up is EOF.
		return (rowNo > (getNumItems()));
	}

	/**
	 * Sets the current row and position of current row to the beginning of the set.
	 * Retrieves the first page and sets the position of the current row to one.
	 */
	public void moveFirst() {
		getPage(1);
		rowNo = 1;
	}

	/**
	 * IF RPCMode is True: Sets the position of current row to the RPC row size.
	 * IF RPCMode is False: Retrieves the last page and sets the position of the current row
	 * to the number of items in the set.
	 */
	public void moveLast() {
		if (RPCMode) {
			rowNo = RPCRowSize;
			return;
		}
		getPage(getMaxPages());
		rowNo = getNumItems();
	}

	/**
	 *  Moves the position of current row to the next position in the set. If the current row a the last position of the set then does nothing.
	 *  If RPCMode is true and current row isn't at the last position of the set then does nothing. If RPCMode is false and PageSize is 0 then does
	 *  nothing.
	 */
	public void moveNext() {
		// The row moves even past the end, so after the last row the set rests at EOF.
		rowNo++;
		if (isEOF())
			return;
		if (RPCMode)
			return;

		if (getPageSize() == 0)
			return;
		// Reaching the first row of a page loads it: with page size 10, rows 11, 21 and so on
		// fetch the page that holds the row, through move, unless it is the current one.
		if (rowNo % getPageSize() == 1) {
			move(rowNo);
		}
	}

	/**
	 * Sets the position of the current row to the position specified.  If the new position is on another page then read that page.
	 * @param n Position to move to
	 */
	public void move(int n) {
		int p = getPageSize();
		// Without a page size the row is left where it was.
		if (p == 0)
			return;
		rowNo = n;
		// Rounds up: with page size 10, row 25 is on page 3 and row 20 on page 2. Row 0 gives page
		// 0; when that differs from the current page, getPage sets row and page to -1.
		int pNo = (n / p) + ((n % p) > 0 ? 1 : 0);
		if (pNo != pageNo) {
			getPage(pNo);
		}
	}

	/**
	 * Returns the RPC column names.
	 * @return clone of the rpcNames object, or null if RPCMode is False
	 */
	public Vector getColumns() {
		if (RPCMode)
			return (Vector) rpcNames.clone();
		return null;
	}

	/**
	 * Moves the position of the current row to the previous position in the set, decrementing the position of the current row by one.
	 * If the current row is at the beginning of the set does nothing.
	 * If RPCMode is true and current row is not at the beginning of the set then does nothing.
	 * If page size is 0, then does nothing.
	 */
	public void movePrevious() {
		rowNo--;
		if (isBOF())
			return;
		if (RPCMode)
			return;

		if (getPageSize() == 0)
			return;
		// Stepping back onto the last row of a page loads it: with page size 10, rows 10, 20 and
		// so on fetch the page that holds the row, through move, unless it is the current one.
		if (rowNo % getPageSize() == 0) {
			move(rowNo);
		}
	}

	/**
	 * Returns the maximum number of items that the set contains, which is represented by HID_MAX_ITEMS.
	 * @return maximum number of items in the set of type integer.  If operation fails then returns -1. 
	 */
	public int getNumItems() {
		try {
			return Integer.parseInt(getHiddenField("HID_MAX_ITEMS"));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Returns the position of the current row in our set
	 * @return an int representing the position of the current row in our set
	 */
	public int getAbsolutePosition() {
		return rowNo;
	}

	/**
	 * Returns the page number of the current row in our set
	 * @return page number of current row in our set of type integer
	 */
	public int getAbsolutePage() {
		return pageNo;
	}

	/**
	 * Tries to retrieve the next page from the set.
	 * If RPCMode is True: does nothing.
	 * If RPCMode is False: sets the current page to the following page in the set.
	 * @return True if moved to the next page.
	 * False if there is no next page or RPCMode is True.
	 */
	public boolean moveNextPage() {
		if (RPCMode)
			return false; // no pages
		// getMaxPages is -1 without a page size or item count, so this also returns false then.
		if (getAbsolutePage() + 1 > getMaxPages())
			return false; // end of pages
		setAbsolutePage(getAbsolutePage() + 1);
		return true;
	}

	/**
	 * Tries to retrieve the previous page from the set.  If RPCMode is True then does nothing.
	 * If RPCMode is False then sets the current page to the previous page in the set,
	 * and the position of the current row to the first row of the previous page in the set
	 * If current page is 1 then does nothing.
	 * @return True if moved to the previous page.
	 * False if the current page is 1 or RPCMode is True.
	 */
	public boolean movePrevPage() {
		if (RPCMode)
			return false; // no pages
		if (getAbsolutePage() == 1)
			return false; // end of pages
		setAbsolutePage(getAbsolutePage() - 1);
		return true;
	}

	/**
	 * Returns the maximum number of pages of the current set by dividing the current set's number of items, HID_MAX_ITEMS, by the
	 * current set's page size, HID_PAGE_SIZE, rounded up
	 * @return maximum number of pages with a value of type int.  If the operation fails returns -1.
	 */
	public int getMaxPages() {
		try {
			int numItems = Integer.parseInt(getHiddenField("HID_MAX_ITEMS"));
			int pageSize = Integer.parseInt(getHiddenField("HID_PAGE_SIZE"));
			if (pageSize == 0)
				return -1;
			// Rounds up: 25 items with page size 10 make 3 pages.
			return (numItems / pageSize) + ((numItems % pageSize) > 0 ? 1 : 0);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Method used to get the page size of the current set.
	 * IF RPCMode is True: Returns the RPCRowSize, which is the size of the current set.
	 * IF RPCMode is False: Returns the page size of the current set, which is represented by HID_PAGE_SIZE.
	 * @return The page size of the current set with a value of type int.  If operations fails returns 0.
	 */
	public int getPageSize() {
		if (RPCMode)
			return RPCRowSize;
		try {
			return Integer.parseInt(getHiddenField("HID_PAGE_SIZE"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Get method used to retrieve the member variable propertyNames
	 * @return propertyNames
	 */
	public Vector getPropertyNames() {
		// Returns the field itself, whereas getColumns returns a clone.
		return propertyNames;
	}

	/**
	 * Method used to retrieve the property for the current row, whose name is passed in as a parameter.
	 * @param name  - name of property to be retrieved
	 * @return property found in current row. Returns blank string if the property is not found or the operation fails.
	 */
	public String getProperty(String name) {
		if (RPCMode) {
			int pos = rpcNames.indexOf(name);
			if (pos < 0)
				return "";
			// Before the first row, or in a column shorter than the current row, it reads as "".
			// rowNo is 1-based, hence rowNo - 1 below.
			if (rowNo < 1 || rowNo > rpcValues[pos].size())
				return "";
			return rpcValues[pos].elementAt(rowNo - 1).toString();
		}
		try {
			RedField field = new RedField(getRow());
			int available_position = myRedObject.getDispFields().indexOf(name);
			if (available_position >= 0) {
				// Display-field positions are passed 1-based.
				return (field.getValue(available_position + 1, 0, 0));
			}
		} catch (RbException rbEx) {
		}
		return "";
	}

	/**
	 * Compiles the form instance, user id and page number hidden fields.
	 * @return hidden fields in a String
	 */
	public String getHidFields() {
		return "HID_FORM_INST=" +
			getHiddenField("HID_FORM_INST") + "&HID_USER=" +
			getHiddenField("HID_USER") + "&HID_PAGENO=" + getHiddenField("HID_PAGENO");
	}

	/**
	 * Method used to update the member variable monitorOn.
	 * @param monitorOn The value to update the member variable monitorOn
	 */
	public void setMonitorOn(boolean monitorOn) {
		this.monitorOn = monitorOn;
	}

	/**
	 * Get method for the monitorOn variable
	 * @return monitorOn
	 */
	public boolean isMonitorOn() {
		return monitorOn;
	}

	/**
	 * Sets the instance variable page number AND instance variable row number.
	 * Retrieves the values HidFields for the current, new page retrieved by getPage
	 * If RPCMode is True then does nothing.
	 * @param nPageNo The new page number that the instance variable page number will be set to.
	 */
	public void setAbsolutePage(int nPageNo) {
		if (RPCMode)
			return;
		getPage(nPageNo);
		// Computed after getPage, so the page size is read once the new page's hidden fields are
		// stored. Page 3 with page size 10 starts at row 21.
		rowNo = (nPageNo - 1) * getPageSize() + 1;
	}

	void initHidFields() { // this replaces the hidden field table.
		hidValues = new Hashtable();
	}
	/**
	 * Sets new HidFields from the server response.
	 * Populates Hashtables hidValues and monitorMap.
	 * @param initialValues : String of "name=value" lines separated by "\n". Names starting with HID_ are stored
	 * as hidden fields; other names following a "[group]" line are stored in the monitor data as "group.name".
	 * If it's passed empty or null, then does nothing.
	 */
	public void setHidFields(String initialValues) {
		String name, value;
		String monitordata_group = null;
		if ((initialValues == null) || (initialValues.length() < 1))
			return;
		// Monitor data is replaced by every non-empty response, whereas hidden fields are only
		// added or overwritten here; initHidFields empties them.
		monitorMap.clear();
		StringTokenizer st = new StringTokenizer(initialValues, "\n");

		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			// Lines are split at "\n" with empty lines skipped, and the name ends at the first
			// '=', so a value may itself contain '='.
			int equalSign = token.indexOf("=");
			if (equalSign != -1)
			{
				name = token.substring(0, equalSign);
				value = token.substring(equalSign + 1);
				// Needs a name longer than "HID_"; a bare "HID_" line falls through to the monitor
				// data branch. A value that fails to store is skipped.
				if ((4 < name.length()) && (name.substring(0, 4).equals("HID_"))) {
					try {
						setHiddenField(name, value);
					} catch (RbException e) {
					}
				} else {
					// Other names count only after a "[group]" line and only with more than one
					// character; they are keyed as "group.name".
					if ((1 < name.length()) && monitordata_group != null) {
						String nameValue = monitordata_group + "." + name;
						monitorMap.put(nameValue, value);
					}
				}
			}
			else
			{
				// A line without '=' changes the group only when it is wrapped in brackets; other
				// such lines are ignored.
				if (token.startsWith("[") && token.endsWith("]"))
					monitordata_group = token.substring(1, token.length() - 1);
			}
		}
	}

	/**
	 * Returns the contents of the monitorMap object
	 * @return A cloned Hashtable object of monitorMap
	 */
	public Hashtable getMonitorData() {
		return (Hashtable) (monitorMap.clone());
	}

	/**
	 * Puts a new name/value pair into the Hashtable hidValues.
	 * The Hashtable is the Objects Hidden Fields.
	 * Both name and value are first decoded with URLDecode() before entry.
	 * If the operation fails an RbException is thrown.
	 * @param name Name of new name/value pair
	 * @param value Value of new name/value pair
	 * @throws com.ibm.redback.redbeans.RbException
	 */
	void setHiddenField(String name, String value) throws RbException {
		try {
			// Keys are stored decoded, so getHiddenField must be given decoded names. A
			// NullPointerException from decoding or from the Hashtable, which rejects nulls,
			// becomes a REDBEANSERROR.
			hidValues.put(myRedObject.URLDecode(name), myRedObject.URLDecode(value));
		} catch (NullPointerException n) {
			throw new RbException(RbException.REDBEANSERROR, "Error setting hidden field: " + name + " to: " + value);
		}
	}

	/**
	 * Returns the hidden field value stored under name */
	protected String getHiddenField(String name) {
		// Null when the name is absent; Integer.parseInt turns that null into the
		// NumberFormatException the numeric getters map to -1 or 0.
		return (String) hidValues.get(name);

	}

	/**
	 * Decodes URL encoded strings: '+' becomes a space and %xx the character with that hex code.
	 *@param s - a String to be decoded
	 */
	public String URLDecode(String s) throws RbException {
		if (s == null)
			return null;

		// Decoded text is never longer than the input, so s.length() chars suffice; count
		// counts those used.
		char[] cs = new char[s.length()];
		int count = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '+') {
				cs[count++] = ' ';
			} else if (c == '%') {
				try {
					// Each %xx becomes one char with that code, as "%20" becomes a space; bytes of
					// a multi-byte encoding are not combined.
					cs[count++] = (char) Integer.parseInt(s.substring(i + 1, i + 3), 16);
				} catch (NumberFormatException | StringIndexOutOfBoundsException e) {
					throw new RbException(RbException.REDBEANSERROR, s.substring(i, Math.min(i + 3, s.length())) + " is an invalid code");
				}
				// Skips the two hex digits just consumed.
				i += 2;
			} else {
				cs[count++] = c;
			}
		}
		return String.valueOf(cs, 0, count);
	}

	/**
	 * Returns hidden field value associated with the ROW_ and the relative position,
	 * which is set by getPage()
	 * Throws an RbException if the current row is BOF or EOF
	 * @return value associated with the ROW_ and the relative position
	 */
	public String getRow() throws RbException {
		if (isBOF()) {
			throw new RbException(RbException.REDBEANSERROR, "Current Row is BOF");
		}
		if (isEOF()) {
			throw new RbException(RbException.REDBEANSERROR, "Current Row is EOF");
		}
		// The key uses the row's position within the loaded page; the result is null if the page
		// had no such row.
		return getHiddenField("HID_ROW_" + getRelativePosition());
	}

	/**
	 * Returns the current set of the RPCValues
	 * If RPCMode is false returns null
	 * @return current set of RPC Values
	 */
	public Vector getRPCRow() {
		if (!RPCMode)
			return null;
		if (rowNo < 1 || rowNo > RPCRowSize)
			return null;
		Vector ret = new Vector(rpcValues.length);
		for (int i = 0; i < rpcValues.length; i++) {
			// Columns shorter than the current row give "", so the result has one entry per
			// column.
			if (rpcValues[i].size() < rowNo) {
				ret.addElement("");
			} else {
				ret.addElement(rpcValues[i].elementAt(rowNo - 1));
			}
		}
		return ret;
	}

	/**
	 * Returns the position of the cursor relative to the current set of records (page)
	 * @return relative position
	 */
	public int getRelativePosition() {
		// Row 23 with page 3 of size 10 is relative position 3, the suffix of its HID_ROW_ field.
		return (rowNo - ((pageNo - 1) * getPageSize()));
	}

	/**
	 * Requests the first page of the given form instance and stores the returned hidden fields
	 * @param form_inst The form instance of the current set
	 */
	public void refresh(String form_inst) {
		try {
			// Always asks for page 1 and puts the cursor on its first row; a failed request
			// keeps the previous hidden fields and cursor.
			String snd = "HID_FORM_INST=" + form_inst + "&HID_PAGENO=1&redbeans=1";
			if (monitorOn)
				snd += "&MONITOR=1";
			if (myRedObject.hasIsHttp()) {
				snd = myRedObject.postRequest(myRedObject.getPostURL("PageDisp"), snd + "&redbeans=1");
			} else {
				snd = myRedObject.jrgwCallMethod("PageDisp", snd);
			}
			setHidFields(snd);
			pageNo = 1;
			rowNo = 1;
		} catch (RbException rb) {
		}
	}

	/**
	 * Retrieves the page from server and sets the instance variable pageNo
	 * If RPCMode is True then does nothing.
	 * If pageNo is lower than 1 then sets pageNo and rowNo to -1.
	 * If the first row of the page exceeds the number of items then the page is not requested.
	 * @param pageNo The page to retrieve
	 */
	private void getPage(int pageNo) {
		if (RPCMode)
			return;
		// The page number is recorded even when the range check below skips the request; a failed
		// request puts back the page that is still loaded.
		int loadedPage = this.pageNo;
		this.pageNo = pageNo;
		if (pageNo < 1) {
			rowNo = -1;
			this.pageNo = -1;
			return;
		}
		int pageSize = getPageSize();
		// The page's first row is (pageNo - 1) * pageSize + 1: page 4 of size 10 starts at row 31
		// and is not requested when there are 30 items. With no item count loaded (-1) the request
		// is skipped.
		if (((pageNo * pageSize) - pageSize) + 1 > getNumItems()) {
			return;
		}
		try {
			String snd =
				"HID_FORM_INST=" +
					getHiddenField("HID_FORM_INST") + "&HID_PAGENO=" + pageNo + "&HID_USER=" + getHiddenField("HID_USER");
			if (monitorOn)
				snd += "&MONITOR=1";
			if (myRedObject.hasIsHttp()) {
				snd = myRedObject.postRequest(myRedObject.getPostURL("PageDisp"), snd + "&redbeans=1");
			} else {
				snd = myRedObject.jrgwCallMethod("PageDisp", snd);
			}
			setHidFields(snd);
		} catch (RbException rb) {
			this.pageNo = loadedPage;
		}
	}

	//******************RPC RECORDSET METHODS*****************************
	/**
	 *Populates all the different RPC values of the RecordSet.
	 * If data is not null or empty string:
	 * 	Retrieve all RPC names and populate rpcNames Vector
	 * 	now we store all rpcValues
	 * 	find all data where = is in it and fill the value vectors with decoded values
	 * 	values that cannot be decoded are kept as they are
	 * @param all_values: String used to decode all of the rpc values.
	 */
	public void setAllRPCValues(String all_values) {
		// RPC mode turns on even for empty input, which leaves zero rows.
		RPCMode = true; // always turn RPC mode ON.
		RPCRowSize = 0;
		if ((all_values == null) || (all_values.length() < 1))
			return;

		//Read all values and retrieve the RPC names and populate rpcNames Vector
		rpcNames = new Vector();
		// First pass: collects distinct column names in order of first appearance; on a decode
		// error the raw name is used.
		StringTokenizer st = new StringTokenizer(all_values, "\n"); // pattern is "=" show up at least once in each member!!!!!
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			int equalSign = token.indexOf("="); // should NEVER be missing
			String nam = "";
			if (equalSign != -1) {
				try {
					nam = myRedObject.URLDecode(token.substring(0, equalSign));
				} catch (RbException er) {
					nam = token.substring(0, equalSign); // substitute
					if (myRedObject.isDebugOn()) {
						myRedObject.fireRbDebugEvent("rs decode error " + nam);
					}
				}
				if ((nam != null) && (rpcNames.indexOf(nam) < 0)) {
					rpcNames.addElement(nam);
				}
			}
		}

		//create the vectors for values.
		rpcValues = new Vector[rpcNames.size()];
		// Every column gets a vector, so later lookups by index never meet a null.
		for (int i = 0; i < rpcNames.size(); i++) {
			rpcValues[i] = new Vector();
		}
		// now we store all rpcValues
		// find all data where = is in it and fill the value vectors with decoded values
		// values that cannot be decoded are kept as they are
		st = new StringTokenizer(all_values, "\n"); // pattern is "=" show up at least once in each member!!!!!
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			int equalSign = token.indexOf("="); // should NEVER be missing
			String nam = "", val = "";
			if (equalSign != -1) {
				try {
					nam = myRedObject.URLDecode(token.substring(0, equalSign));
					val = myRedObject.URLDecode(token.substring(equalSign + 1));
				} catch (RbException er) {
					nam = token.substring(0, equalSign); // ignore decode error
					val = token.substring(equalSign + 1);
					if (myRedObject.isDebugOn()) {
						myRedObject.fireRbDebugEvent("rs decode error " + nam + "=" + val);
					}
				}
				if (nam != null) {
					int namPos = rpcNames.indexOf(nam);
					if (namPos >= 0) {
						rpcValues[namPos].addElement(val);
						// RPCRowSize follows the longest column.
						if (rpcValues[namPos].size() > RPCRowSize)
							RPCRowSize = rpcValues[namPos].size();
					}
				}
			}
		}
	}

	/**
	 * Method used to retrieve all the RedObject display field names.
	 * Populates member variable propertyNames with this data.
	 */
	public void setAllPropertyNames() {
		propertyNames = myRedObject.getDispFields();
	}

	/**
	 * Updates a RedObject Frames property depending on the propertyName passed and the value
	 * @param propertyName Name of the property to be updated
	 * @param value Value of the property to be updated
	 */
	public void setProperty(String propertyName, String value) {
		myRedObject.setProperty(propertyName, value);
	}
}
