/*
 * Checks the exact HTML strings TableBuilder produces and the table Tree renders, including how
 * clicking a node id opens or closes a branch. The tree part builds a root with two branches,
 * renders, toggles node 0 and renders again, so the node ids and bar images asserted depend on
 * that build order.
 */
package com.ibm.redback.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.redback.utils.table.TableBuilder;
import com.ibm.redback.utils.tree.Branch;
import com.ibm.redback.utils.tree.Tree;

import org.junit.jupiter.api.Test;

/** HTML tables and the tree whose nodes open and close by id. */
class HtmlTest {

	@Test
	void tableBuilderWritesTablesRowsCellsAndImages() {
		TableBuilder tb = new TableBuilder();
		// Spacing counts in the comparison, including the double space after table; the first call
		// has no width attribute and the five-argument call no border.
		assertEquals("<table  align=center cellpadding=0 cellspacing=0 border=1>", tb.startTable(-1, 3, 1));
		assertEquals("<table  width=50% align=left cellpadding=0 cellspacing=0>", tb.startTable(50, -1, -1, -4, 0));
		assertEquals("<tr><td>a</td><td>b</td></tr>", tb.buildRow(new String[] {"a", "b"}));
		// getBlankCell(2) gives two &nbsp; cells, which getRow wraps in one row.
		assertEquals("<tr><td>&nbsp;</td><td>&nbsp;</td></tr>", tb.getRow(tb.getBlankCell(2)));
		// Alignment is passed as a number: 3 gives center here, and in the next call 2 gives right
		// and 1 gives left.
		assertEquals("<tr class=err><td colspan=3 align=center>oops</td></tr>", tb.buildRow("err", "oops", 3, 3));
		assertEquals("<tr class=r><td colspan=2 align=right>x</td><td colspan=1 align=left>y</td></tr>",
			tb.buildRow("r", new String[] {"x", "y"}, new int[] {2, 1}, new int[] {2, 1}));
		// A null class leaves the class attribute out of the row.
		assertEquals("<tr><td>z</td></tr>", tb.buildRow(null, new String[] {"z"}));
		assertEquals("<img border=0 src=/g/tick.gif>", tb.buildImage("/g/tick.gif"));
		assertEquals("</table>", tb.endTable());
	}

	@Test
	void treeRendersAndTogglesNodesById() {
		// The root row gets only its icon and name, with no node link, as the first assertion
		// shows.
		Tree tree = new Tree("Root", "/root", "root.gif", "/g/");
		tree.setNodeImages("plus.gif", "minus.gif", "lplus.gif", "lminus.gif");
		tree.setBarImages("vbar.gif", "tbar.gif", "lbar.gif", "bbar.gif");
		tree.setGPath("/g/");
		Branch env = new Branch("Env", "/env", "open.gif", "closed.gif", "/g/");
		Branch tests = new Branch("Tests", "/tests");
		env.addBranch(tests);
		Branch logs = new Branch("Logs", "/logs", "/g/log.gif");
		tree.addBranch(new Branch[] {env, logs});

		// At first Env is closed: its plus and closed icons both link to node 0, and its child
		// Tests is not rendered.
		String html = tree.getTreeTable().toString();
		assertTrue(html.startsWith("<table cellspacing=0 cellpadding=0 border=0>\n<tr><td class=text1>"
			+ "<img align=top src=/g/root.gif border=0>Root</td></tr>"), html);
		assertTrue(html.contains("<a href=?action=node&param=0><img align=top src=/g/plus.gif border=0></a>"
			+ "<a href=?action=node&param=0><img align=top src=/g/closed.gif border=0></a><a class=text1 href=/env>Env</a>"), html);
		assertTrue(html.contains("<img align=top src=/g/lbar.gif border=0></a>"), html);
		assertFalse(html.contains("Tests"));

		// Clicking id 0 opens Env; after that Tests is rendered with id 1 and another node with id
		// 2.
		tree.clicked("0");
		html = tree.getTreeTable().toString();
		assertTrue(html.contains("src=/g/minus.gif"), html);
		assertTrue(html.contains("src=/g/open.gif"), html);
		// the child is node 1 and its parent's bar comes first
		assertTrue(html.contains("<img align=top src=/g/vbar.gif border=0><a href=?action=node&param=1>"
			+ "<img align=top src=/g/lbar.gif border=0></a>"), html);
		// every row opened is closed once
		assertEquals(4, html.split("<tr>", -1).length - 1, html);
		// The four rows are the root, Env, its child Tests and Logs.
		assertEquals(4, html.split("</tr>", -1).length - 1, html);
		assertTrue(html.contains("<a class=text1 href=/tests>Tests</a>"), html);
		assertTrue(html.contains("?action=node&param=2"), html);

		// A second click on the same id closes Env again.
		tree.clicked("0");
		assertFalse(tree.getTreeTable().toString().contains("Tests"));
		// An id not in the tree is expected to throw NullPointerException rather than be ignored.
		assertThrows(NullPointerException.class, () -> tree.clicked("9"));

		// Branches and leaves are kept apart: once tests is removed as a branch it can be added as
		// a leaf, and the casts pick the indexOf overload for leaves.
		env.removeBranch(tests);
		assertEquals(0, env.getBranches().size());
		env.addLeaf(tests);
		assertEquals(0, env.indexOf((com.ibm.redback.utils.tree.Leaf) tests));
		// removeLeaf takes a position, so removing 0 empties the leaves and the lookup then gives
		// -1.
		env.removeLeaf(0);
		assertEquals(-1, env.indexOf((com.ibm.redback.utils.tree.Leaf) tests));
	}
}
