package com.ibm.redback.utils.tree;

import java.util.Vector;

/**
 * A class to provide the necessary functions for branch node processing
 */
public class Branch extends Node {
  /**
   * Leaves are kept in insertion order, and adding the same leaf twice stores it twice.
   */
  private Vector ourLeaves = new Vector();

  /**
   * Default constructor
   */
  public Branch() {
    super();
  }

  /**
   * Primary constructor
   * @param name The node name
   * @param href The link to be invoked for this node
   * @param iconPath The icon used for this node's opened status
   * @param icon The image to be used for this node
   * @param gpathName The path the graphical images reside
   */
  public Branch(String name, String href, String iconPath, String icon, String gpathName) {
    super(name, href, iconPath, icon, gpathName);
  }

  /**
   * Secondary constructor
   * @param name The node name
   * @param href The link to be invoked for this node
   * @param icon The icon used for this node's opened status
   */
  public Branch(String name, String href, String icon) {
    super(name, href, icon);
  }

  /**
   * Secondary constructor
   * @param name   The node name
   * @param href   The link to be invoked for this node
   */
  public Branch(String name, String href) {
    super(name, href);
  }

  public void addLeaf(Leaf leaf) {
    ourLeaves.addElement(leaf);
  }

  public int indexOf(Leaf leaf) {
    return ourLeaves.indexOf(leaf);
  }

  /**
   * Removes only the first entry equal to the leaf; an absent leaf is ignored.
   */
  public void removeLeaf(Leaf leaf) {
    if (ourLeaves.contains(leaf))
      ourLeaves.remove(leaf);
  }

  /**
   * Remove the Leaf at the given position from this Branch
   * @param index The position of the Leaf to remove
   */
  public void removeLeaf(int index) {
    // An index at or beyond the current size is ignored rather than thrown.
    if (ourLeaves.size() > index) {
      ourLeaves.remove(index);
    }
  }
}
