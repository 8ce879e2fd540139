/*
 * Exercises RedSet entirely in memory: open declares the comma-separated field names, addNew
 * appends a row and makes it current, and the move methods walk a cursor whose rows run from 1 to
 * the item count, with 0 as BOF and count+1 as EOF.
 */
package com.ibm.redback.redbeans;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The in-memory RedSet. */
class RedSetTest {

	@Test
	void addMoveReadAndDelete() {
		RedSet set = new RedSet();
		set.open("id,name");
		set.addNew();
		set.setProperty("id", "1");
		set.setProperty("name", "Ann");
		// Values are matched to fields by name, so their order does not matter, and the unknown
		// "nope" is dropped, as its -1 field position and null read show.
		set.addNew(new String[] {"name", "nope", "id"}, new String[] {"Bill", "x", "2"});
		assertEquals(2, set.getNumItems());
		assertEquals(2, set.getAbsolutePosition());
		assertEquals(-1, set.getFieldPos("nope"));
		assertNull(set.getProperty("nope"));

		set.moveFirst();
		assertEquals("Ann", set.getProperty("name"));
		set.moveNext();
		assertEquals("2", set.getProperty("id"));
		set.moveNext();
		assertTrue(set.isEOF());
		set.moveLast();
		assertEquals("Bill", set.getProperty("name"));
		set.movePrevious();
		set.movePrevious();
		assertTrue(set.isBOF());
		// move clamps rather than failing: with two rows, 99 stops at EOF position 3 and -5 stops
		// at BOF position 0.
		set.move(99);
		assertEquals(3, set.getAbsolutePosition());
		set.move(-5);
		assertEquals(0, set.getAbsolutePosition());

		set.moveFirst();
		set.delete();
		assertEquals(1, set.getNumItems());
		assertEquals("Bill", set.getProperty("name"));
		set.moveNext();
		set.delete();  // past the end: nothing to delete
		assertEquals(1, set.getNumItems());

		set.close();
		assertEquals(-1, set.getAbsolutePosition());
	}

	@Test
	void moveNextStopsAtEof() {
		RedSet set = new RedSet();
		set.open("id");
		set.addNew();
		set.addNew();
		set.moveLast();
		set.moveNext();
		set.moveNext();
		set.movePrevious();
		assertEquals(2, set.getAbsolutePosition());
	}
}
