/*
 * Checks the dynamic-array editing of RedField, the static and instance string routines of
 * RbString, and percent encoding and decoding in Encoder, RedObject and RecordSet. The marks AM,
 * VM and SVM are kept as one-character strings, so the expected arrays can be written by
 * concatenation.
 */
package com.ibm.redback.redbeans;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Dynamic arrays, string routines, Encoder and URLDecode. */
class RedFieldTest {

	private static final String VM = "" + RedField.VM;
	private static final String SVM = "" + RedField.SVM;
	private static final String AM = "" + RedField.AM;

	@Test
	void dynamicArrayEditing() {
		RedField f = new RedField("a" + VM + "b");
		// Inserting at value 2 shifts b to value 3.
		f.ins(2, "x");
		assertEquals("a" + VM + "x" + VM + "b", f.getValue());
		f.replace(3, "c");
		assertEquals("c", f.getValue(3));
		f.replace(5, "e");  // padded with empty values
		assertEquals("a" + VM + "x" + VM + "c" + VM + VM + "e", f.getValue());
		// Replacing value 5 of a 3-value array adds an empty value 4, so the count becomes 5.
		assertEquals(5, f.count());
		f.del(2);
		assertEquals("a" + VM + "c" + VM + VM + "e", f.getValue());
		// Inserting subvalue 2 into value 1 turns a into a, SVM, s.
		f.ins(1, 2, "s");
		assertEquals(2, f.count(1));
		assertEquals("s", f.getValue(1, 2));
		// Deleting subvalue 1 leaves s as the only subvalue of value 1.
		f.del(1, 1);
		assertEquals("s", f.getValue(1, 1));
		// Six characters: s, VM, c, VM, VM, e.
		assertEquals(1 + 1 + 1 + 1 + 1 + 1, f.getLength());
		assertEquals(0, new RedField().count());
		// A value past the end reads as empty rather than failing.
		assertEquals("", f.getValue(9));

		// characters past the marks are text
		f = new RedField("\u20ac1" + VM + "b");
		assertEquals("b", f.getValue(2));
		f.replace(2, "c");
		f.ins(2, "x");
		// After the replace and the insert, c has moved to value 3 and the first value is
		// untouched.
		assertEquals("\u20ac1" + VM + "x" + VM + "c", f.getValue());
		f.del(3);
		assertEquals("\u20ac1" + VM + "x", f.getValue());
	}

	@Test
	void marksSplitLinesValuesAndSubvalues() {
		RedField f = new RedField("k1" + SVM + "k2" + VM + "v" + AM + "second");
		// With one index, getValue returns a whole value together with its subvalue marks; two
		// indexes pick a single subvalue.
		assertEquals("k1" + SVM + "k2", f.getValue(1));
		assertEquals("k2", f.getValue(1, 2));
		assertEquals("second", f.getValue(2, 1, 0));
		assertEquals(2, f.count(1));
	}

	@Test
	void stringRoutines() {
		RbString s = new RbString("a,b,,a");
		assertEquals(2, s.count("a"));
		// count with a string counts matches, 2 for a; with a char it counts characters, 3 commas.
		assertEquals(3, s.count(','));
		s.swap(",", ";;");
		assertEquals("a;;b;;;;a", s.toString());
		assertEquals("x b", RbString.swap("a b", "a", "x"));
		// The pattern 2N#2N#4N needs exact digit counts, 0A2N accepts the three letters of abc12,
		// and quoted text must match literally.
		assertTrue(RbString.matches("12/11/2003", "2N#2N#4N"));
		assertFalse(RbString.matches("123", "2N"));
		assertTrue(RbString.matches("abc12", "0A2N"));
		assertTrue(RbString.matches("id-7", "'id'-1N"));
		assertEquals("bc", RbString.convert("ab", "ab", "bc"));
		assertEquals("ab", RbString.convert("a-b", "-", ""));
		// Surrounding spaces and an exponent still count as numeric, and an empty string is not
		// alphabetic.
		assertTrue(RbString.num(" 1.5e3 "));
		assertFalse(RbString.num("12a"));
		assertTrue(RbString.alpha("Abc"));
		assertFalse(RbString.alpha(""));
		assertFalse(RbString.alpha("ab1"));
		// The two-argument trim removes leading and trailing spaces and squeezes inner runs to
		// one; L trims only the left side, and A removes every occurrence.
		assertEquals("a b", RbString.trim("  a   b ", ' '));
		assertEquals("a  ", RbString.trim("  a  ", ' ', 'L'));
		assertEquals("ab", RbString.trim("-a--b-", '-', 'A'));
		assertEquals("three", RbString.field("one,two,three", ',', 3));
		assertEquals("", RbString.field("one", ',', 2));
		RbString cols = new RbString("one,two");
		assertEquals("two", cols.field(",", 2));
		assertEquals(3, cols.col1());
		assertEquals(7, cols.col2());
		// fold breaks at spaces into lines no wider than the width and cuts a word that is too
		// long at the width; a width of 0 gives an empty string.
		assertEquals("aaa|bbb|ccc", RbString.fold("aaa bbb ccc", 5, '|'));
		assertEquals("abcd|ef", RbString.fold("abcdef", 4, '|'));
		assertEquals("", RbString.fold("abc", 0, '|'));
	}

	@Test
	void stringRoutinesOnShortInput() {
		assertEquals("a", RbString.trim(" a ", ' '));
		assertEquals("a", RbString.trim(" a", ' '));
		assertEquals("7", RbString.trim("007", '0', 'L'));
		// Input shorter than the pattern fails the match instead of throwing.
		assertFalse(RbString.matches("12", "2N-"));
		assertFalse(RbString.matches("12/11", "2N#2N#4N"));
		assertFalse(RbString.matches("id", "'id'-1N"));
		assertEquals("hello world", RbString.fold("hello world", 20, '|'));
		assertEquals("aaaaa|bbbbb", RbString.fold("aaaaa bbbbb", 5, '|'));
		assertEquals("the cat|sat", RbString.fold("the cat sat", 7, '|'));
		assertEquals("bc", RbString.convert("abc", "ab", "b"));
		// Counting an empty substring returns 0; the preemptive timeout turns a loop that never
		// ends into a failure.
		assertEquals(0, assertTimeoutPreemptively(java.time.Duration.ofSeconds(2), () -> new RbString("ab").count("")));
	}

	@Test
	void encodeAndDecode() throws RbException {
		assertEquals("a+b%26c%3D", Encoder.encode("a b&c="));
		RedObject ro = new RedObject();
		// %FE decodes to AM here and %FD to VM below, while a bad escape throws a REDBEANSERROR.
		assertEquals("a bA" + AM, ro.URLDecode("a+b%41%FE"));
		assertNull(ro.URLDecode(null));
		RbException e = assertThrows(RbException.class, () -> ro.URLDecode("bad%zz"));
		assertEquals(RbException.REDBEANSERROR, e.getType());
		assertEquals("RedBeans Error ", e.getTypeDesc());
		RecordSet rs = new RecordSet(ro);
		assertEquals("x" + VM, rs.URLDecode("x%FD"));
		assertThrows(RbException.class, () -> rs.URLDecode("%g1"));
		// A percent sign followed by fewer than two characters is reported with the partial code
		// in the message.
		assertEquals("%2 is an invalid code", assertThrows(RbException.class, () -> rs.URLDecode("5%2")).getMessage());
	}
}
