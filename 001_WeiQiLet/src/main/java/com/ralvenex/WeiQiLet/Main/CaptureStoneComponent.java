/*
 * Draws one square stone image with optional short text centred on it in the opposite colour. The
 * constructor and setImageDir load the picture for the stone's colour and size and block until it
 * is loaded; paint scales it one pixel in from each edge.
 */
package com.ralvenex.WeiQiLet.Main;

import com.amazon.kindle.kindlet.ui.KindletUIResources;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.File;

public final class CaptureStoneComponent extends Component {
	
	/**
	 * 0 selects the black stone with white text; any other value selects white with black text.
	 */
	int color;
	/**
	 * Side of the square in pixels; the image file name uses diameter minus 2, matching the inset
	 * drawing in paint.
	 */
	int diameter;	
	private Image stoneImage;
	int offsetX = 0;
	int offsetY = 0;
	String no = "";
	
	public CaptureStoneComponent(int color, int diameter, String imageDir) {
		this.color = color;
		this.diameter = diameter;

		setSize(new Dimension(diameter, diameter));
		getImage(imageDir);
	}
	
	public void setText(String no) {
		this.no = no;
		this.repaint();
	}
	
	public void paint(Graphics g) {
		g.drawImage(stoneImage, 1, 1, diameter-2, diameter-2, this);
		
		if (no.length() > 0) {
			FontMetrics metrics = g.getFontMetrics();
			// Centres the text: e.g. diameter 30 and text width 10 give x = 15 - 1 - 5 = 9, and
			// ascent 20 gives y = 14 + 9 = 23, putting the baseline about half the ascent below
			// the centre.
			int x = diameter / 2 - 1 - metrics.stringWidth(no) / 2 + offsetX;
			int y = diameter / 2 - 1 + (int)(metrics.getAscent() * 0.9 / 2) + offsetY;
			// text colour is the opposite of the stone colour
			if (color == 0) {
				g.setColor(KindletUIResources.getInstance().getBackgroundColor(KindletUIResources.KColorName.WHITE));
				g.drawString(no, x, y);
			}
			else {
				g.setColor(KindletUIResources.getInstance().getBackgroundColor(KindletUIResources.KColorName.BLACK));
				g.drawString(no, x, y);
			}
		}
	}
	
	public void setImageDir(String imageDir) {
		getImage(imageDir);
		repaint();
	}
	
	private void getImage(String imageDir) {
		String colorString = "white";

		if (color == 0)
			colorString = "black";
		
		// A path starting with /com is a classpath resource; any other path is a disk directory,
		// falling back to the bundled Shell set when the file is absent. E.g. black at diameter 30
		// reads black/blackstone28.png.
		if (imageDir.startsWith("/com")) {
			stoneImage = Toolkit.getDefaultToolkit().createImage(getClass()
			            .getResource(imageDir+"/"+colorString+
			            		"/"+colorString+
			            	    "stone"+(diameter - 2)+".png"));
		}
		else {
			File userStone = new File(imageDir, colorString + File.separator + colorString + "stone"+
    	    	(diameter - 2)+".png");
			if (userStone.exists()) {
				stoneImage = Toolkit.getDefaultToolkit().getImage(userStone.getAbsolutePath());			
			}
			else 
				stoneImage = Toolkit.getDefaultToolkit().createImage(getClass()
                    .getResource("/com/ralvenex/WeiQiLet/images/Shell/"+
                    colorString+"/"+colorString+
                    "stone"+(diameter - 2)+".png"));
		}
		MediaTracker mt = new MediaTracker(this);  
	    mt.addImage(stoneImage, 0);  
	    try {  
	      // Waiting here means paint always has the loaded image; an interrupt just ends the wait.
	      mt.waitForAll();  
	    } catch (InterruptedException e) {  
	    }
	}
	
	public Dimension getPreferredSize(){
	    return getSize();
	}

	public Dimension getMaximumSize(){
	    return getSize();
	}

	public Dimension getMinimumSize(){
	    return getSize();
	}
	
	/**
	 * The offsets move only the text and take effect on the next paint, which they do not request.
	 */
	public void setOffsetX(int offset) {
		offsetX = offset;
	}
	
	public void setOffsetY(int offset) {
		offsetY = offset;
	}
}
