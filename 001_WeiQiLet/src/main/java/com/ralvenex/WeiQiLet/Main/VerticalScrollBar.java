/*
 * Draws a paged vertical scroll bar: arrow squares at the top and bottom, and a rounded thumb in
 * the track between them marking the current page. Positions from min to max are split into pages
 * of pageSize. The track height is shared evenly among the pages. scrollTo moves the thumb and
 * repaints only the old and new thumb areas.
 */
package com.ralvenex.WeiQiLet.Main;

import com.amazon.kindle.kindlet.ui.KComponent;
import com.amazon.kindle.kindlet.ui.KindletUIResources;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

public class VerticalScrollBar extends KComponent {

    /**
     * Pixel margins; hGap is taken off each side of the drawn width, and vGap separates the track
     * from the arrow squares.
     */
    private static int vGap = 2;
    private static int hGap = 2;
    
	private int width;
    private int height;
    private int min;
    private int max;
    private int pageSize;
    private int noOfPage;
    private int pageHeight;
    private int lastPage;
    private int currentPage;

	public VerticalScrollBar(int width, int height, int min, int max, int pageSize, int startPos) {
		this.height = height;    	 	
    	this.min = min;
    	this.pageSize = pageSize;
    	currentPage = getPageNo(startPos);
		lastPage = currentPage;
		setSize(width,height);
		// The drawn width is stored only after setSize. setMax must come after it, because
		// pageHeight and the arrow squares (width tall) depend on it.
		this.width = width - 2 * hGap;
		setMax(max);				
	}
		
    /**
     * Rounds max up so min..max is a whole number of pages, e.g. min 0, pageSize 10, m 25 gives 26
     * positions, so max becomes 0+20+9=29 and there are 3 pages.
     */
    public final void setMax(int m) {
    	if (m < 0) {
    		m = 0;
    	}
    	if ((m - min + 1) % pageSize == 0) {
    		this.max = m;
    	} else {
    		this.max = min + (m - min + 1)/pageSize * pageSize + pageSize - 1;
    	}
    	this.noOfPage = (this.max - this.min + 1)/pageSize;
    	// Integer division leaves a remainder, e.g. a 156-pixel track over 5 pages gives
    	// pageHeight 31 with 1 pixel left over, which the last page's thumb absorbs.
    	pageHeight = (this.height - 2 * this.width - 2 * vGap) / noOfPage;
    }
    
    private int getPageNo(int x) {
    	return (x - min)/pageSize;
    } 
    

    /**
     * Positions above max are ignored. Repainting just the two thumb areas keeps the redraw small.
     */
    public void scrollTo(int x) {
    	if (x > max) {
    		return;
    	}        	
    	
    	lastPage = currentPage;    	
    	currentPage = getPageNo(x);   	
    	if (currentPage == lastPage) {
    		return;
    	}
    	// On the last page the thumb stretches down to the bottom arrow, so the repaint area is
    	// computed the same way paint draws it.
    	if (lastPage == noOfPage - 1) {
    		//repaint the last part of scrollbar    		
    		int h = vGap + width + lastPage * pageHeight;   		
    		this.repaint(hGap, h, width, height - h - width - vGap);    		
    	} else {    		
    		this.repaint(hGap, vGap + width + lastPage * pageHeight, width, pageHeight);
    	}
    	if (currentPage == noOfPage -1) {
    		int h = vGap + width + currentPage * pageHeight;
    		this.repaint(hGap, h, width, height - h - width - vGap);
    	} else {
    		this.repaint(hGap, vGap + width + currentPage * pageHeight, width, pageHeight);
    	}
    }

    public void paint(Graphics g) {
    	KindletUIResources kui = KindletUIResources.getInstance();    	
    	
    	final Color white = kui
		.getColor(KindletUIResources.KColorName.WHITE);
    	final Color lightgray = kui
		.getColor(KindletUIResources.KColorName.LIGHT_GRAY);
    	final Color gray = kui
		.getColor(KindletUIResources.KColorName.DARK_GRAY);    
    	
    	g.setColor(white);
    	g.fillRect(hGap, 0, width, height);
    	g.setColor(gray);
    	g.fillRect(hGap, 0, width, width);
    	g.fillRect(hGap, height - width, width, width);
    	
    	g.setColor(lightgray);
    	if (currentPage == noOfPage - 1) {    		
    		int h = vGap + width + currentPage * pageHeight; 
    		g.fillRoundRect(hGap, h , width, height - h - width - vGap, 10, 10);
    	} else {
    		g.fillRoundRect(hGap, vGap + width + currentPage * pageHeight, width, pageHeight, 10, 10);
    	}
    	    	
		g.setColor(white);
		// White triangles on the arrow squares: the top one points up with its tip at y=2, and the
		// bottom one reuses the x values and points down.
		int [] x = new int[3];  
		int [] y = new int[3];
		x[0] = hGap + width / 2;
		x[1] = x[0] - width / 3;
		x[2] = x[0] + width / 3;
		y[0] = 2;
		y[1] = width - 4;
		y[2] = y[1];

		g.fillPolygon(x, y, 3);

		y[0] = height - 3;
		y[1] = height - width + 3;
		y[2] = y[1];

		g.fillPolygon(x, y, 3);
    }
    
    public Dimension getPreferredSize() {
		return this.getSize();
	}

	public Dimension getMaximumSize() {
		return this.getSize();
	}

	public Dimension getMinimumSize() {
		return this.getSize();
	}
}
