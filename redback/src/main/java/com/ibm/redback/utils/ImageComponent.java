/*
 * An AWT component that shows one image and sizes itself to it. setImage loads the image, waits
 * until it is fully loaded, and stores its width and height, which serve as both minimum and
 * preferred size. When loading fails, the size becomes 0 by 0 and paint draws nothing.
 */
package com.ibm.redback.utils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.InputStream;

public class ImageComponent extends Component {
   private Image myImage = null;
   private int width = 0;
   private int height = 0;
   /**
    * When true, paint draws the image at the stored size over the background color, so transparent
    * pixels show that color.
    */
   private boolean tpixels = false;

   public ImageComponent() {
    this(null);
   }

   public ImageComponent(String image) {
      super();

      if (image == null || image.length() < 1) 
	myImage = null;
      else 
	setImage(image);
   }

   public Dimension getMinimumSize() {
      return new Dimension(width, height);
   }

   public Dimension getPreferredSize() { 
      return getMinimumSize();
   }

   public void paint(Graphics g) {
      if (myImage != null) {
	 if (tpixels) 
         g.drawImage(myImage, 0, 0, width, height, getBackground(), this);
	 else
	 g.drawImage(myImage, 0, 0, this);
      }
   }

   public boolean setImage(String image) {
      return setImage(image, false);
   }

   // Loads the image as a class resource, falling back to a file path.
   public boolean setImage(String image, boolean trans) {
     boolean ok = true;
      this.tpixels = trans;
	// A name not found as a resource gives a null stream. The exception from readAllBytes then
	// sends the name to Toolkit.getImage as a file path.
	try(InputStream is = getClass().getResourceAsStream(image)){
	byte[] b = is.readAllBytes();
	myImage = Toolkit.getDefaultToolkit().createImage(b);  	
	}
	catch(Exception e){
		try{
         myImage = Toolkit.getDefaultToolkit().getImage(image);
		}		
		catch(Exception e1){
			myImage = null;
		}	
	}
	if ( myImage != null){	
		try{ 
	         	MediaTracker mt = new MediaTracker(this);
	 			mt.addImage(myImage, 0);
	 			
	 			// Blocks until the image is loaded, so getWidth and getHeight return the real
	 			// size. An image that failed to load takes the failure branch below.
	 			mt.waitForID(0);
	 			if (mt.isErrorID(0)) myImage = null;
	 			else {
	 			width = myImage.getWidth(this);
	 			height = myImage.getHeight(this);
	 			}
	 		}catch(Exception e){
	 			myImage = null;    	
	    	}			
	}
			
	 	if ( myImage == null) {
	 		width = 0;
	 		height = 0;
	 		ok = false;
        }

      // Repaints only when the component is on screen.
      if (this.isShowing())
	repaint();

      return ok;
   }


}
