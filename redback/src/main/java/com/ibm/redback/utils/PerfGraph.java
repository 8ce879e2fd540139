package com.ibm.redback.utils;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

/**
 * A scrolling line graph of the last histNum samples. Each sample is scaled to 0..100 pixels and
 * drawn 2 px apart, with the newest at the right edge.
 */
public class PerfGraph extends Canvas
{
  private int maxWidth;
  private int maxHeight;
  private Image offScreenImage; //buffer
  private Dimension offScreenSize; //buffer
  private Graphics offScreen; //buffer

  private double minY = 0;
  private int maxY = 100;
  Color bgc = new Color(0,0,0);
  Color grc = new Color(0,128,0);
  Color lic = new Color(255,255,0);

  private String title;
  public int histNum = 100;
  private int[] histArray;
  private int plotCntr = 0;
  private int redrawCntr = 0;

  private double grRange = 100; // this is the diff. between minY and maxY.  Default is 100.

  private int gapper = 20;  // vertical space taken for the title
  private int border = 5; // border size

  private boolean firsttime = true;
  private int lastVal = 0;

  public boolean loaded = false;

  public PerfGraph (double minnum, double maxnum, String title, Color lineColor) {
    this(title, lineColor);
    // Values are scaled from minnum over the span.
    this.minY = minnum;
    this.grRange = maxnum - minnum;
  }

  public PerfGraph (int minnum, int maxnum, String title)
  {
    this(title, Color.yellow);
    int min,max;
    min = minnum;
    max = maxnum;
    this.maxY = maxnum;
    // Swapped so grRange stays positive, e.g. (100, 0) gives 100. minY is the lower end, and maxY
    // keeps the order given.
    if (maxnum < minnum) {
      min = maxnum;
      max = minnum;
    }
    this.grRange = max - min;
    this.minY = min;
  }

  public PerfGraph (String title) {
     this(title, Color.yellow);
  }

  public PerfGraph (String title, Color lineColor)
  {
    lic = lineColor;
    this.title = title;
    // 210 x 130 by default: 200 px fits 100 samples at 2 px each, and 100 px of plot height lies
    // below the 20 px title band.
    setSize(border + 100*2 + border, border + 100 + gapper + border);
    histArray = new int[histNum];
  }

  public void paint (Graphics g) {
      
    int totalWidth = getSize().width;
    int totalHeight = getSize().height;
    
    g.setColor(Color.white);
    g.fillRect(0, 0, totalWidth, totalHeight);
    
    g.setColor(Color.black);
    g.drawString(title, border + 5, border + 10);
    
    int thisWidth = totalWidth - border*2;
    int thisHeight = totalHeight - border*2;
    int thisGap = thisWidth/10;
    int thisHeightGap = thisHeight/10;
    
    g.setColor(bgc);
    g.drawRect(border, border + gapper, thisWidth, thisHeight - gapper);
    g.fillRect(border, border + gapper, thisWidth, thisHeight - gapper);
    
    g.setColor(Color.lightGray);
    g.drawLine(2,2,2,thisHeight + 2*border - 2);
    g.drawLine(2,2,thisWidth + 2*border - 2,2);
    g.drawLine(2,thisHeight + 2*border - 3, thisWidth + 2*border - 3, thisHeight + 2*border - 3);
    g.drawLine(thisWidth + 2*border - 3, 3, thisWidth + 2*border - 3, thisHeight + 2*border - 3);

    g.setColor(Color.gray);
    g.drawLine(3,3,3,thisHeight + 2*border - 3);
    g.drawLine(3,3,thisWidth + 2*border - 3,3);
    g.drawLine(thisWidth -1 + 2*border, 1, thisWidth-1+2*border, thisHeight + 2*border);
    g.drawLine(1, thisHeight + 2*border - 1, thisWidth + 2*border, thisHeight + 2*border - 1);

    g.setColor(grc);
    // draw vertical lines first
    for (int k = 10; k < thisWidth+10; k+=10)
    {
       // redrawCntr (0..4) moves the grid 2 px left per sample so it scrolls with the line. After
       // 5 samples (10 px) it lines up with the next grid line and wraps.
       g.drawLine(border+k - redrawCntr*2, border + gapper, border+k - redrawCntr*2, thisHeight+border);
    }
    // draw horizontal lines
    for (int m = border + gapper; m <= thisHeight + border; m+=10)
    {
       g.drawLine(border, m, thisWidth + border , m);
    }
    
    // now actually draw the histogram lines
    g.setColor(lic);
    for (int q = 1; q < plotCntr; q++)
    {
      // Sample q is drawn at x = right edge - 2q. y is counted up from the bottom, so a value of
      // 100 reaches the top of the default 100 px plot.
      g.drawLine(thisWidth+border - 2*q, border+thisHeight - histArray[q], thisWidth + border - 2*(q-1), border + thisHeight - histArray[q-1]);
    }

    loaded = true; 
  } // end of paint



  public void setVal(String newTitle, int newVal)
  {
    title = newTitle;
    int k = 0;
    // The copy is needed because the history is shifted into a new array: newest goes in slot 0
    // and the oldest falls off the end.
    int temp[] = new int[histNum];

    for (k=0; k!=histNum; k++)
       temp[k] = histArray[k];

    histArray = new int[histNum];

    // scale the value to the 0..100 range of the graph
    
    double flow = 100/grRange;
    // For minY 0, grRange 200 and newVal 50: flow = 0.5, so val = 25. Only the top is clamped at 100.
    int val = (int) (flow * (newVal - minY));

    if (val > 100)
      val = 100;
  
    histArray[0] = val;   
    plotCntr++;
    // plotCntr counts the samples held so far and limits how many segments paint draws.
    if (plotCntr > 100)
      plotCntr = 100;

    redrawCntr++;
    if (redrawCntr > 4)
      redrawCntr = 0;
    
    for (k=1; k!=histNum; k++)
       histArray[k] = temp[k-1];

    // update paints directly, whereas repaint would only queue the paint. Before the graph is
    // shown there is nothing to paint on, and the sample waits for the first paint.
    Graphics g = this.getGraphics();
    if (g != null) {
      this.update(g);
      g.dispose();
    }

    // flush the screen after each graph redraw
    getToolkit().sync();
  }

  /**
   * Paints into an off-screen image and copies it over in one step, replacing the default
   * clear-then-paint. The buffer is rebuilt whenever the size changes.
   */
  public final synchronized void update (Graphics g)
  {
      Dimension d = getSize();
      if ((offScreenImage == null) || (d.width != offScreenSize.width) || (d.height != offScreenSize.height)) {
	  offScreenImage = createImage(d.width, d.height);
	  offScreenSize = d;
	  offScreen = offScreenImage.getGraphics();
      }
      paint(offScreen);
      g.drawImage(offScreenImage, 0, 0, null);
  }
}
