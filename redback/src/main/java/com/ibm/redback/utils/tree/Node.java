package com.ibm.redback.utils.tree;

import java.util.Vector;

/**
 * This class provides the capability for Node processing
 */
public class Node extends Leaf {
  /**
   * Protected so Tree can walk the top-level branches directly; order here is display order.
   */
  protected Vector ourBranches = new Vector();

  /**
   * Whether or not this branch is showing its children
   */
  private boolean openStatus = false;

  /**
   * Stays empty unless a constructor or setOpenIcon supplies one. Tree shows it in place of the
   * normal icon while the node is open.
   */
  private String openIcon = "";

  /**
   * Default constructor
   */
  public Node() {
    super();
  }

  /**
   * Secondary constructor
   * @param name   The node name
   * @param href   The link to be invoked for this node
   */
  public Node(String name, String href) {
    super(name, href);
  }

  /**
   * Secondary constructor
   * @param name     The node name
   * @param href     The link to be invoked for this node
   * @param iconPath The icon used for this node's opened status
   */
  public Node(String name, String href, String iconPath) {
    // Only the open icon is set here; no normal icon or image path is passed up.
    super(name, href);
    this.openIcon = iconPath;
  }

  /**
   * Secondary constructor
   * @param name      The node name
   * @param href      The link to be invoked for this node
   * @param icon      The graphical image representing this node
   * @param gpathName The path the graphical images reside
   */
  public Node(String name, String href, String icon, String gpathName) {
    super(name, href, icon, gpathName);
  }

  /**
   * Primary constructor
   * @param name      The node name
   * @param href      The link to be invoked for this node
   * @param iconPath  The icon used for this node's opened status
   * @param icon      The graphical image representing this node
   * @param gpathName The path the graphical images reside
   */
  public Node(String name, String href, String iconPath, String icon, String gpathName) {
    super(name, href, icon, gpathName);
    this.openIcon = iconPath;
  }

  /**
   * Sets the opened status for the tree node
   * @param open - If true, the node is open
   */
  public void setOpenStatus(boolean open) {
    // Nodes start closed. Tree renders the children of open nodes only, and clicked flips this
    // flag.
    openStatus = open;
  }

  /**
   * Gets the opened status for the tree node
   */
  public boolean getOpenStatus() {
    return openStatus;
  }

  /**
   * Register the icon for this node's opened status
   * @param iconPath The path to the icon
   */
  public void setOpenIcon(String iconPath) {
    openIcon = iconPath;
  }

  /**
   * Return the icon path for this node's opened status
   * @return The icon path for this node's opened status
   */
  public String getOpenIcon() {
    return openIcon;
  }

  /**
   * Register Branch objects with this Node
   * @param branches Array of Branch objects
   */
  public void addBranch(Branch[] branches) {
    // Appends in array order through addBranch, so duplicates are kept.
    for (int i = 0; i < branches.length; ++i) {
      addBranch(branches[i]);
    }
  }

  /**
   * Return the Branch objects associated with this Node
   * @return A Vector object containing Branch objects
   */
  public Vector getBranches() {
    // Returns the live Vector, so changes made through it alter this node's children.
    return ourBranches;
  }

  /**
   * Register Branch object with this Node
   * @param branch A Branch object
   */
  public void addBranch(Branch branch) {
    ourBranches.addElement(branch);
  }

  public int indexOf(Branch branch) {
    return ourBranches.indexOf(branch);
  }

  /**
   * Remove the specified Branch from this Node
   * @param branch The Branch to remove
   */
  public void removeBranch(Branch branch) {
    // Removes only the first equal entry; an absent branch is ignored.
    if (ourBranches.contains(branch))
      ourBranches.remove(branch);
  }

  /**
   * Remove the Branch at the given position from this Node
   * @param index The position of the Branch to remove
   */
  public void removeBranch(int index) {
    // An index at or beyond the current size is ignored.
    if (ourBranches.size() > index) {
      ourBranches.remove(index);
    }
  }
}
