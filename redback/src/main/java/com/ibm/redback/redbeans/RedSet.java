package com.ibm.redback.redbeans;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * In-memory set of records with named string fields.
 */
public class RedSet{

	/**
	 * Columns are stored separately: fields holds one Vector per name in fieldNames, and every
	 * column has the same number of rows.
	 */
	private Vector fieldNames = null;

	private Vector[] fields = null;

	/**
	 * currentRow starts at 1. 0 is before the first row, size+1 is past the last, and -1 follows
	 * open or close. Row access uses currentRow - 1.
	 */
	private int currentRow = -1;

	/**
	 * A Vector of Strings of the field names that are to created.
	 * @param names Names a comma separated list of token names.
	 */
	public void open( String names ){
		fieldNames = new Vector();

		currentRow = -1;

		// get a list of the fields
		StringTokenizer st = new StringTokenizer( names, "," );
		while ( st.hasMoreElements() ){
			fieldNames.addElement( st.nextToken() );
		}

		int num = fieldNames.size();
		// The row count is read from column 0, so the set needs at least one field name.
		// StringTokenizer drops empty tokens, and with duplicate names only the first is
		// reachable.
		fields = new Vector[num];
		for ( int loop = 0; loop < num; loop++ ){
			fields[loop] = new Vector();
		}
	}

	/**
	 * Add a new record to the set.
	 * 
	 */
	public void addNew(){
		// Every column gets an empty string, then the cursor moves to the new last row.
		int numCols = fieldNames.size();
		for ( int loop = 0; loop < numCols; loop++ ){
			fields[loop].addElement( "" );
		}

		currentRow = fields[0].size();
	}
	
	
	public void close(){
		fieldNames = null;
		
		fields = null;
		
		currentRow = -1;
		
		
	}

	/**
	 * Add a new record to the set and set all of the field values for that
	 * record.
	 * 
	 * @param f
	 *            Array of names of fileds
	 * @param values
	 *            Values corresponding to field names.
	 */
	public void addNew( String f[], String[] values ){
		int numCols = fieldNames.size();
		for ( int loop = 0; loop < numCols; loop++ ){
			fields[loop].addElement( "" );
		}

		currentRow = fields[0].size();

		// Unknown names are skipped. values needs at least as many entries as f.
		for ( int loop = 0; loop < f.length; loop++ ){
			String name = f[loop];
			int pos = fieldNames.indexOf( name );
			if ( pos >= 0 ){
				fields[pos].setElementAt( values[loop], currentRow - 1 );
			}
		}
	}


	/**
	 * Assign value to property.
	 * 
	 * @param name Name of property.
	 * @param value Value to assign to property.
	 */
	public void setProperty( String name, String value ){
		int pos = fieldNames.indexOf( name );
		if ( pos < 0 ){
			return;
		}
		// The current row has to lie between 1 and the row count, or the Vector index throws.
		fields[pos].setElementAt( value, currentRow - 1 );
	}	
	
	/**
	 * Get the index of the named field, or -1 if it does not exist.
	 */
	public int getFieldPos( String name ){
		return fieldNames.indexOf( name );
	}

	/**
	 * Make the first row of the set the current row.
	 *  
	 */
	public void moveFirst(){
		// On an empty set this leaves isEOF true.
		currentRow = 1;
	}
	
	/**
	 * Make the last row of the set the current row.
	 * 
	 */
	public void moveLast(){
		currentRow = fields[0].size();
	}
	
	

	/**
	 * Check to see whether we are before the first row.
	 * 
	 * @return Boolean true if we are before the first rows, false otherwise.
	 */
	public boolean isBOF(){
		return ( currentRow < 1 );
	}

	/**
	 * Check to see whether we are past the last row.
	 * 
	 * @return Boolean true if we are, false otherwise.
	 */
	public boolean isEOF(){
		return ( currentRow > getNumItems() );
	}

	/**
	 * Get the number of rows in the set.
	 * 
	 * @return Integer
	 */
	public int getNumItems(){
		return fields[0].size();
	}

	/**
	 * Get the value for the row and property specified.
	 */
	public String getProperty( String name ){
		int pos = fieldNames.indexOf( name );
		if ( pos < 0 ){
			return null;
		}
		return ( fields[pos].elementAt( currentRow - 1 ).toString() );
	}
	
	/**
	 * Delete the current record.
	 * 
	 *  
	 */
	public void delete(){

		if ( ( currentRow < 1 ) || ( currentRow > getNumItems() ) ){
			return;
		}

		int num = fieldNames.size();
		for ( int loop = 0; loop < num; loop++ ){
			Vector vect = fields[loop];
			// The cursor does not move, so it now points at the following row, or past the end
			// when the last row was deleted.
			vect.removeElementAt( currentRow - 1 );
		}
	}

	/**
	 * Return the index of the current row in the set.
	 * 
	 * @return Integer of the current row.
	 */
	public int getAbsolutePosition()
	{
		return currentRow;
	}
	
	public void moveNext()
	{
		if ( getNumItems() == 0 )
		{
			return;
		}
		
		// Clamped to size+1, the EOF position.
		currentRow++;
		if ( currentRow > getNumItems() )
		{
			currentRow = getNumItems() + 1;
		}
	}
	
	public void move( int position )
	{
		if ( getNumItems() == 0 )
		{
			return;
		}
		
		// Clamped to 0..size+1, the BOF and EOF positions.
		currentRow = position;
		
		if ( currentRow < 1 )
		{
			currentRow = 0;	
		}
		
		if ( currentRow > getNumItems() )
		{
			currentRow = getNumItems() + 1;
		}	
	}

	public void movePrevious()
	{
		if ( getNumItems() == 0 )
		{
			return;
		}
		currentRow--;
		if ( currentRow < 1 )
		{
			currentRow = 0;
		}
	}
	
}
