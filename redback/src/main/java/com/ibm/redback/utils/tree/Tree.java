/*
 * Renders a tree of Branch objects as an HTML table and opens or closes branches by id.
 * getTreeTable clears the id registry, writes the root row and passes each top-level branch to
 * buildBranch. buildBranch registers each drawn branch through addNode and recurses only into open
 * branches. The connector and icon links carry that id, and clicked flips the matching branch, so
 * ids hold only for the latest render. Image names are prefixed with gpath.
 */
package com.ibm.redback.utils.tree;

import java.util.Hashtable;

public class Tree extends Node {

  private static final String TABLE = "<table cellspacing=0 cellpadding=0 border=0>";

  private static final String ETABLE = "</table>";

  private static final String TR = "<tr>";

  private static final String ETR = "</tr>";

  private static final String TD = "<td>";

  private static final String ETD = "</td>";

  private static final String DELIM = "\n";

  private static final String EA = "</a>";

  private String plus = "";

  private String lplus = "";

  private String minus = "";

  private String lminus = "";

  private String vbar = "";

  private String lbar = "";

  private String tbar = "";

  private String bbar = "";

  private String gpath = "";

  /**
   * Last id handed out; starting at -1 makes the first id "0".
   */
  private int nodeNumber = -1;

  private Hashtable nodes = new Hashtable();

  public Tree() {
    super();
  }

  /**
   * Primary constructor
   */
  public Tree(String name, String href, String icon, String gpathName) {
    super(name, href, icon, gpathName);
  }

  /**
   * Secondary constructor
   * @param name   The Tree name
   * @param href   The link to be invoked for this Tree
   */
  public Tree(String name, String href) {
    super(name, href);
  }

  public void setGPath(String path) {
    gpath = path;
  }

  public void setNodeImages(String plus, String minus, String lplus, String lminus) {
    this.plus = plus;
    this.minus = minus;
    this.lplus = lplus;
    this.lminus = lminus;
  }

  public void setBarImages(String vbar, String tbar, String lbar, String bbar) {
    this.tbar = tbar;
    this.vbar = vbar;
    this.lbar = lbar;
    this.bbar = bbar;
  }

  private String buildCell(String data) {
    return TD + data + ETD;
  }

  private String getCellStyle() {
    return "<TD class=" + style + ">";
  }

  private String buildStyle() {
    return " class=" + style;
  }

  private String buildImage(String src) {
    // gpath and src are joined directly, so "img/" and "plus.gif" give "img/plus.gif".
    return "<img align=top src=" + gpath + src + " border=0>";
  }

  private String getHRef(String addr, boolean style) {
    return "<a" + (style ? buildStyle() : "") + " href=" + addr + ">";

  }

  private String getNodeHref(String action) {
    return "<a href=?action=node&param=" + action + ">";
  }

  public String addNode(Branch node) {

    ++nodeNumber;
    String s = String.valueOf(nodeNumber);

    nodes.put(s, node);
    return s;
  }

  public void clicked(String id) {
    // An id not registered by the latest render gives null, and the toggle then throws
    // NullPointerException.
    Branch branch = (Branch) nodes.get(id);

    branch.setOpenStatus(!branch.getOpenStatus());

  }

  private void buildBranch(StringBuffer sb, Branch tree, boolean parentLast, boolean last, int level) {
    String image;
    String action = addNode(tree);
    sb.append(TR + TD);
    // A last child takes the l-prefixed images. A branch with children shows minus when open and
    // plus when closed; a childless one shows a bar.
    if (last) {
      if (tree.getBranches().size() == 0)
        image = buildImage(lbar);
      else
        image = buildImage(tree.getOpenStatus() ? lminus : lplus);
    } else {
      if (tree.getBranches().size() == 0)
        image = buildImage(tbar);
      else
        image = buildImage(tree.getOpenStatus() ? minus : plus);
    }

    // Indent is level-1 vbar images, then bbar or vbar depending on parentLast. Example: level 2
    // under a last parent gives vbar, bbar.
    if (level > 0) {
      for (int i = 1; i < level; i++)
        sb.append(buildImage(vbar));

      sb.append(buildImage((parentLast ? bbar : vbar)));
    }
    // Connector and icon both link to the toggle action; only the name follows the node's own
    // href.
    sb.append(getNodeHref(action) + image + EA + getNodeHref(action) + buildImage((tree.getOpenStatus() ? tree
        .getOpenIcon() : tree.getIcon())) + EA + getHRef(tree.getHref(), true) + tree.getName() + EA);
    sb.append(ETD + ETR);

    if (tree.getOpenStatus()) {
      for (int i = 0; i < tree.getBranches().size(); i++) {
        boolean finished = i >= tree.getBranches().size() - 1;
        // Children get this node's last flag as parentLast, so only the immediate parent picks the
        // final indent image.
        buildBranch(sb, (Branch) tree.getBranches().elementAt(i), last, finished, level + 1);
      }
    }
  }

  public StringBuffer getTreeTable() {

    StringBuffer sb = new StringBuffer(TABLE + DELIM);

    // Ids restart on each render so they match the links just written.
    nodes = new Hashtable();
    nodeNumber = -1;

    sb.append("<tr><td class=" + style + ">" + buildImage(icon));
    sb.append(name + ETD + ETR);

    for (int i = 0; i < ourBranches.size(); i++) {
      Branch branch = (Branch) ourBranches.elementAt(i);

      boolean last = i >= ourBranches.size() - 1;

      // Top-level branches sit at level 0 with no indent.
      buildBranch(sb, branch, last, last, 0);

    }
    sb.append(ETABLE);
    return sb;
  }
}
