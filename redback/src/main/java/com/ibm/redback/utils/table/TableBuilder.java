/*
 * Builds HTML table markup as plain strings that a caller concatenates in order: startTable opens
 * the table, buildRow or getRow with getCell and getBlankCell produce rows, and endTable closes
 * it. Each attribute fragment carries its own leading space. Cell content, styles and image
 * sources are inserted exactly as given, with no quoting.
 */
package com.ibm.redback.utils.table;

public class TableBuilder {
  /* String constants */
  private static final String TD = "<td";

  private static final String TR = "<tr";

  private static final String ETD = "</td>";

  private static final String ETR = "</tr>";

  private static final String ETABLE = "</table>";

  private static final String CLOSER = ">";

  private static final String BORDER = " border=";

  private static final String CLASS_STYLE = " class=";

  private static final String ALIGN_LEFT = " align=left";

  private static final String ALIGN_RIGHT = " align=right";

  private static final String ALIGN_CENTER = " align=center";

  private static final String CELLPADDING = " cellpadding=";

  private static final String CELLSPACING = " cellspacing=";

  private static final String COLSPAN = " colspan=";

  private static final String WIDTH = " width=";

  /* Public constants */
  public static final int DEFAULT = -1;

  /**
   * Alignment codes read by getAlign; any other value, DEFAULT included, yields align=left.
   */
  public static final int LEFT = 1;

  public static final int RIGHT = 2;

  public static final int CENTER = 3;

  public static final String NBSP = "&nbsp;";

  /**
   * Construct table
   */
  public TableBuilder() {
    super();
  }

  String rowHeader = "";

  String rowDetail = "";

  /**
   * Passes zero padding and spacing, so cellpadding=0 and cellspacing=0 are still written.
   */
  public String startTable(int width, int align, int border) {
    return startTable(width, align, border, 0, 0);
  }

  public String endTable() {
    return ETABLE;
  }

  public String startTable(int width, int align, int border, int padding,
      int spacing) {
    // Example: startTable(80, CENTER, 1) gives "<table  width=80% align=center cellpadding=0
    // cellspacing=0 border=1>", with two spaces after table because each fragment adds its own
    // space.
    return "<table " + getWidth(width) + getAlign(align) + getPadding(padding)
        + getSpacing(spacing) + getBorder(border) + CLOSER;
  }

  public String buildRow(final String[] cells) {
    String row = TR + CLOSER;
    // Cells get bare td tags; an empty array gives "<tr></tr>".
    for (int i = 0; i < cells.length; ++i) {
      row += getCell(cells[i]);
    }
    row += ETR;
    return row;
  }

  public String getCell(final String data) {
    String cellData = TD + CLOSER + data + ETD;
    return cellData;
  }

  /**
   * Wraps an already joined run of cells, such as getCell or getBlankCell output, in one row.
   */
  public String getRow(String cells) {
    String row = TR + CLOSER + cells;
    row += ETR;
    return row;
  }

  /**
   * Zero or a negative count gives an empty string.
   */
  public String getBlankCell(int blanks) {
    String row = "";
    for (int i = 0; i < blanks; ++i) {
      row += TD + CLOSER + NBSP + ETD;
    }
    return row;
  }

  public String buildRow(String style, String cell, int colspan, int align) {
    return buildRow(style, new String[] { cell }, new int[] { colspan }, new int[] { align });
  }

  public String buildRow(String style, String rows[]) {
    return buildRow(style, rows, null, null);
  }

  /**
   * Builds a row with one cell per entry; colspan and align, when given,
   * hold one value per cell.
   */
  public String buildRow(String style, String[] rows, int[] colspan, int[] align) {
    // A null style leaves out the class attribute.
    StringBuffer sb = new StringBuffer(TR + getStyle(style) + CLOSER);
    for (int i = 0; i < rows.length; i++) {
      String line = TD;
      // When given, colspan and align are indexed in step with rows, so each must hold at least
      // rows.length values or the loop throws ArrayIndexOutOfBoundsException.
      if (colspan != null)
        line += getColSpan(colspan[i]);
      if (align != null)
        line += getAlign(align[i]);
      line += CLOSER + rows[i] + ETD;
      sb.append(line);
    }
    sb.append(ETR);
    return sb.toString();
  }

  public String buildImage(String src) {
    return "<img border=0 src=" + src + ">";
  }

  private String getColSpan(int span) {
    return COLSPAN + span;
  }

  private String getStyle(String style) {
    if (style == null)
      return "";

    return CLASS_STYLE + style;
  }

  private String getBorder(int border) {
    // Only DEFAULT omits the attribute; other negative values are written as given.
    if (border == DEFAULT)
      return "";

    return BORDER + border;
  }

  private String getWidth(int width) {
    // Width is read as a percentage: 50 gives " width=50%".
    if (width == DEFAULT)
      return "";

    return WIDTH + width + "%";
  }

  private String getPadding(int pad) {
    // Negative padding becomes 0, so this attribute is always written.
    if (pad < 0)
      pad = 0;

    return CELLPADDING + pad;
  }

  private String getSpacing(int space) {
    if (space < 0)
      space = 0;

    return CELLSPACING + space;
  }

  private String getAlign(int align) {
    switch (align) {
    case LEFT:
      return ALIGN_LEFT;
    case RIGHT:
      return ALIGN_RIGHT;
    case CENTER:
      return ALIGN_CENTER;
    }

    return ALIGN_LEFT;
  }

  private String getWidthPercent(int width) {
    // Only values below DEFAULT omit the attribute, and values above 100 are capped at 100. Unlike
    // getWidth, no percent sign is added.
    if (width < DEFAULT)
      return "";

    if (width > 100)
      width = 100;

    return WIDTH + width;
  }
}
