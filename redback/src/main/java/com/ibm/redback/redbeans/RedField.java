package com.ibm.redback.redbeans;

import java.util.StringTokenizer;

/**
 * RedField Interface This class provides the necessary mechanisms for
 * handling "pick-like" RedField records delimited by attribute, value and
 * subvalue marks.
 */
public class RedField extends RbString {
	
	/**
	 * Record Mark chararter
	 */
	public static char RM = '\u00FF';

	/**
	 * Attribute Mark chararter
	 */
	public static char AM = '\u00FE';

	/**
	 * Value Mark character
	 */
	public static char VM = '\u00FD';

	/**
	 * Subvalue Mark character
	 */
	public static char SVM = '\u00FC';

	/**
	 * Text Mark character
	 */
	public static char TM = '\u00FB';

	/**
	 * array of default token characters
	 */
	public static final char[] TOKCHRS = { RM, AM, VM, SVM, TM };

	/**
	 * Charaters contained in token list.
	 */
	public static final String TOKLIST = new String(TOKCHRS);

	
	/**
	 * Read position, reset whenever the value changes.
	 */
	private int myRd = 0;

	/**
	 * StringTokenizer st
	 */
	private StringTokenizer mySt = null;

	/**
	 * Creates a new RedField
	 */
	public RedField() {
		// The no-argument constructor passes null as the initial value.
		this(null);
	}

	
	/**
	 * Creates a new RedField
	 * @param reader
	 */
	public RedField(String reader) {
		super(reader);
		mySt = null;
		myRd = 0;
	}
	
	
	/**
	 * Replaces the whole value and resets the read position and tokenizer, since both refer to the
	 * previous value.
	 */
	public synchronized void setStringValue(String value) {
		super.string(value);
		mySt = null;
		myRd = 0;	
	}
	

	/**
	 * @param insertPos
	 * @param src
	 */
	public synchronized void ins(int insertPos, String src) {

		ins(insertPos, 0, src);

	}

	/**
	 * Sets value Attribute Mark
	 * @param v New attribute mark.
	 */
	public void setAM(char v) {
		// The marks are static, so a change applies to every RedField. TOKCHRS and TOKLIST were
		// built when the class loaded and keep the original characters. The scans compare mark
		// codes, so a new mark has to keep the descending order from RM to TM.
		AM = v;
	}
	
	/**
	 * 
	 * Set the new value mark.
	 * @param v VM
	 */
	public void setVM(char v) {
		 VM = v ;
	}
	
	/**
	 * Gets the value mark.
	 * @return Value Mark (VM)
	 */
	public char getVM() {
		return VM;
	}

	/**
	 * Set the new Sub Value Mark.
	 * @param v SUBVM
	 */
	public void setSVM(char v) {
		SVM = v ;
	}
	
	/**
	 * @param insertPos
	 * @param subElem
	 * @param src
	 */
	public synchronized void ins(int insertPos, int subElem, String src) {
		// Works inside the first AM segment. insertPos counts VM-separated values and subElem
		// counts SVM-separated subvalues, both starting at 1.
		string(insrep(true, new StringBuffer(this.toString()), 1, insertPos,
				subElem, src));
	}

	/**
	 * @param attribNo
	 * @param src
	 */
	public synchronized void replace(int attribNo, String src) {

		// subElem 0 replaces the whole value, including any subvalues it holds.
		replace(1, attribNo, 0, src);
	}

	/**
	 * @param attribNo
	 * @param subElem
	 * @param src
	 */
	public synchronized void replace(int attribNo, int subElem, String src) {

		replace(1, attribNo, subElem, src);
	}

	/**
	 * @param lineNo
	 * @param attribNo
	 * @param subElem
	 * @param src
	 */
	private synchronized void replace(int lineNo, int attribNo, int subElem,
			String src) {

		string(insrep(false, new StringBuffer(this.toString()), lineNo,
				attribNo, subElem, src));

	}


	/**
	 * Removes one or more attributes from this record at the specified position.
	 * @param attribNoToDel
	 */
	public synchronized void del(int attribNoToDel) {

		setStringValue(del(this.toString(), 1, attribNoToDel, 0));

	}

	/**
	 * Removes one or more attributes from this record beginning at the specified position 
	 * and subelement. 
	 * @param attribNoToDel Attribute to delete.
	 * @param subElemNoToDel SubElement to delete.
	 */
	public synchronized void del(int attribNoToDel, int subElemNoToDel) {

		setStringValue(del(this.toString(), 1, attribNoToDel,
				subElemNoToDel));

	}

	/**
	 * @param v
	 * @param lineNo
	 * @param attribNo
	 * @param subElem
	 * @return String after delete.
	 */
	private static String del(String v, int lineNo, int attribNo, int subElem) {
		// Returns v unchanged when lineNo is not positive or the addressed element does not exist.
		int start = 0;
		int len = v.length();
		char mark = AM;
		if (lineNo <= 0) {
			return v;
		}
		if ((start = scanMarks(v, len, start, mark, lineNo)) < 0)
			return v;
		if (attribNo != 0) {
			mark = VM;
			if ((start = scanMarks(v, len, start, mark, attribNo)) < 0)
				return v;
			if (subElem != 0) {
				mark = SVM;
				if ((start = scanMarks(v, len, start, mark, subElem)) < 0)
					return v;
			}
		}

		// Removes the element with one adjacent delimiter, the following mark if there is one,
		// else the preceding one. For "a" VM "b", deleting value 2 gives "a" and deleting value 1
		// gives "b".
		int end = start;
		while (end < len && (v.charAt(end) < mark || v.charAt(end) > RM))
			++end;
		if (end < len && v.charAt(end) == mark)
			++end;
        else if (start > 0 && v.charAt(start-1) == mark)
            --start;
		if (start > 0) {
			if (end == len)
				return v.substring(0, start);
			else
				return (new StringBuffer().append(v.substring(0, start)).append(
						v.substring(end, len)).toString());
		} else
			return v.substring(end, len);
	}

	/**
	 * @return The value converted to a string.
	 */
	public String getValue() {
		return this.toString();
	}

	/**
	 * @param attribNo
	 * @param subElemNo
	 * @return Value of the specified element.
	 */
	public String getValue(int attribNo, int subElemNo) {
		return getValue(new String(this.toString()), 1, attribNo, subElemNo);
	}

	/**
	 * @param lineNo
	 * @param attribNo
	 * @param subElemNo
	 * @return Value of the specified element.
	 */
	protected String getValue(int lineNo, int attribNo, int subElemNo) {
		return getValue(new String(this.toString()), lineNo, attribNo,
				subElemNo);
	}

	/**
	 * @param attribNo
	 * @return Value of the specified attribute.
	 */
	public String getValue(int attribNo) {
		return getValue(new String(this.toString()), 1, attribNo, 0);
	}

	private static String getValue(String v, int lineNo, int attribNo,
			int subElem) {
		int start = 0;
		int len = v.length();
		char mark = AM;
		// lineNo 0 returns the whole string. A negative lineNo or a missing element gives an empty
		// string.
		if (lineNo == 0)
			return v;
		if (lineNo < 0)
			return "";
		if ((start = scanMarks(v, len, start, mark, lineNo)) < 0)
			return "";
		if (attribNo != 0) {
			mark = VM;
			if ((start = scanMarks(v, len, start, mark, attribNo)) < 0)
				return "";
			if (subElem != 0) {
				mark = SVM;
				if ((start = scanMarks(v, len, start, mark, subElem)) < 0)
					return "";
			}
		}

		// The element ends at the first mark of this level or higher, so with subElem 0 the result
		// still contains its SVMs.
		int end = start;
		while (end < len && (v.charAt(end) < mark || v.charAt(end) > RM))
			++end;

		return v.substring(start, start + (end - start));
	}

	/**
	 * @param v
	 * @param len
	 * @param start
	 * @param mark
	 * @param elem
	 * @return index into v.
	 */
	private static int scanMarks(String v, final int len, int start,
			char mark, int elem) {
		// Returns the start of element elem, counting from 1 within the segment that begins at
		// start, or -1. The scan stops at the end of the string or at any mark above mark, since
		// the marks descend in code from RM to TM; characters past RM are text. For "a" VM "b"
		// and elem 2 it returns 2.
		// An elem of 0 or below always gives -1.
		char c;
		--elem;
		while (elem != 0 && start != len && ((c = v.charAt(start)) <= mark || c > RM)) {
			if (c == mark)
				--elem;
			++start;
		}
		if (elem < 0 && len > 0 && start > 0 && ((c = v.charAt(start - 1)) <= mark || c > RM))
			start = -1;
		else if (elem != 0) {
			start = -1;
		}
		return start;
	}

	/**
	 * @param insert
	 * @param v
	 * @param lineNo
	 * @param attribNo
	 * @param subElem
	 * @param src
	 * @return String after insert or replace.
	 */
	private static String insrep(boolean insert, StringBuffer v, int lineNo,
			int attribNo, int subElem, String src) {
		// A subvalue given with attribNo 0 addresses value 1. A negative lineNo appends src at the
		// very end. lineNo 0 with attribNo 0 returns src as the whole new value.
		int start = 0;
		char mark = AM;
		if (attribNo == 0 && subElem != 0)
			attribNo = 1;
		if (lineNo <= 0) {
			if (lineNo < 0) {
				insert = true;
				start = v.length();
			} else if (attribNo == 0)
				return src;
			else
				lineNo = 1;
		}
		boolean newEntry = (lineNo > 0);
		// A negative result means setToMark padded missing marks. The padded slot is empty, so src
		// goes in there with no extra separator.
		if ((start = setToMark(v, start, mark, lineNo)) < 0) {
			start = -start;
			insert = true;
			newEntry = false;
		}

		if (attribNo != 0) {
			mark = VM;
			// A negative index addresses a new element after the last one in its segment, so it
			// always inserts.
			newEntry = attribNo > 0;
			if ((start = setToMark(v, start, mark, attribNo)) < 0) {
				start = -start;
				insert = true;
				newEntry = false;
			} else if (attribNo < 0)
				insert = true;

			if (subElem != 0) {
				mark = SVM;
				newEntry = subElem > 0;
				if ((start = setToMark(v, start, mark, subElem)) < 0) {
					start = -start;
					insert = true;
					newEntry = false;
				} else if (subElem < 0)
					insert = true;
			}
		}

		if (insert) {
			StringBuffer newVal;
			if (start == v.length())
				newVal = v.append(src);
			else {
				// A new entry is split from what follows by one mark, so the old element moves to
				// the next position. Inserting "x" at value 2 of "a" VM "b" gives "a" VM "x" VM
				// "b". No mark is added when a higher mark follows.
				if (newEntry && (v.charAt(start) <= mark || v.charAt(start) > RM)) {
					src = new StringBuffer().append(src).append(mark)
							.toString();
				}
				newVal = v.insert(start, src);
			}
			return newVal.toString();
		}

		int len = v.length();
		int end = start;
		// Replace swaps only the text up to the next mark of this level or higher, and the
		// delimiters around it stay in place.
		while (end < len && (v.charAt(end) < mark || v.charAt(end) > RM))
			++end;

		String oldValue = v.toString();
		String newVal;
		if (start > 0) {
			if (end == len) {
				newVal = new StringBuffer().append(oldValue.substring(0, start))
						.append(src).toString();
			} else {
				newVal = new StringBuffer().append(oldValue.substring(0, start))
						.append(src).append(oldValue.substring(end, len))
						.toString();
			}
		} else {
			newVal = new StringBuffer().append(src).append(
					oldValue.substring(end, len)).toString();
		}

		return newVal;
	}

	/**
	 * Moves to the requested element, padding v with missing marks.
	 * @param v
	 * @param start
	 * @param mark
	 * @param elem
	 * @return position of the element, negated if marks were added.
	 */
	private static int setToMark(StringBuffer v, int start, char mark, int elem) {
		// Like scanMarks, but appends missing marks instead of failing. For "a" and VM element 3,
		// two VMs are inserted after "a" and -3 is returned, so replace(3, "z") yields "a" VM VM
		// "z".
		final int len = v.length();
		char c;
		--elem;
		while (elem != 0 && start != len && ((c = v.charAt(start)) <= mark || c > RM)) {
			if (c == mark)
				--elem;
			++start;
		}
		// A negative elem appends after the last element. One mark is added when the segment is
		// not empty, and an empty segment is used as it is.
		if (elem < 0 && len > 0 && start > 0 && ((c = v.charAt(start - 1)) <= mark || c > RM))
			elem = 1;
		if (elem > 0) {
			StringBuffer pad = new StringBuffer(elem);
			for (int i = 0; i < elem; ++i)
				pad.append(mark);

			if (start > 0)
				v.insert(start, pad);
			else
				v.insert(0, pad);

			start = -(start + elem);
		}

		return start;
	}

	/**
	 * @return vm count (i.e. number of elements in array).
	 */
	public int count() {
		// Counts VMs across the whole string, not within one attribute.
		return RbString.countStr(new String(this.toString()), "" + VM, true);
	}

	/**
	 * @param attribNo
	 * @return # of subvalue marks in the field
	 */
	public int count(int attribNo) {
		return RbString.countStr(getValue(attribNo), "" + SVM, true);
	}

	/**
	 * @param mark
	 * @return count of mark in my string
	 */
	private int dcount(char mark) {
		return RbString.countStr(new String(this.toString()), "" + mark, true);
	}

	/**
	 * Gets the field length.
	 * @return Returns the field length.
	 */
	public int getLength() {
		return this.toString().length();
	}

	/**
	 * @param attribNo
	 * @return length.
	 */
	public int getLength(int attribNo) {
		return getValue(attribNo).length();
	}
}
