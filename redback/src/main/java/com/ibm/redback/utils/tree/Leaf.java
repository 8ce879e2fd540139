package com.ibm.redback.utils.tree;

/**
 * The base of every tree node: a name shown as a link to href, with an icon beside it
 */
public class Leaf {
  /**
   * The node name, shown as the link text
   */
  protected String name = "";

  /**
   * The link to be invoked for this node
   */
  protected String href = "";

  /**
   * The image representing this node; Tree puts the path the graphical images reside in front
   */
  protected String icon = "";

  /**
   * The CSS class Tree writes for this node's text
   */
  protected String style = "text1";

  /**
   * Default constructor
   */
  public Leaf() {
  }

  /**
   * Secondary constructor
   * @param name   The node name
   * @param href   The link to be invoked for this node
   */
  public Leaf(String name, String href) {
    this.name = name;
    this.href = href;
  }

  /**
   * Primary constructor
   * @param name      The node name
   * @param href      The link to be invoked for this node
   * @param icon      The graphical image representing this node
   * @param gpathName The path the graphical images reside
   */
  public Leaf(String name, String href, String icon, String gpathName) {
    this(name, href);
    this.icon = icon;
  }

  public String getName() {
    return name;
  }

  public String getHref() {
    return href;
  }

  public String getIcon() {
    return icon;
  }
}
