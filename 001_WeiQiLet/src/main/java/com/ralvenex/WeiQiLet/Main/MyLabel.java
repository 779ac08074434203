package com.ralvenex.WeiQiLet.Main;

import com.amazon.kindle.kindlet.ui.KComponent;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

/**
 * A fixed-size label that paints its own text. The preferred, minimum and maximum sizes all equal
 * the current size, so layouts keep whatever size is set.
 */
public class MyLabel extends KComponent {
	private int height;
	private int width;
	private FontMetrics fontMetrics;
	private FontMetrics refFontMetrics;
	private String string = "";
	// 0 = centre, 1 = right, anything else = left
	private int hAlignment = 2;
	private Insets margin = new Insets(0,0,0,0);
	
	MyLabel(){
		super();
	}
	
	/**
	 * Unlike setSize(int, int), this does not call resetText.
	 */
	public void setSize(Dimension size){
		this.height = size.height;
		this.width = size.width;
		super.setSize(width, height);
	}
	
	public void setSize(int width,int height){
		this.height = height;
		this.width = width;
		super.setSize(width, height);
		this.resetText();
	}
	
	/**
	 * paint uses these metrics, so setFont must be called before the first paint.
	 */
	public void setFont(Font font){
		super.setFont(font);
		this.fontMetrics = this.getFontMetrics(font);
	}
	
	public void setText(String txt){
		this.string = txt;
		this.repaint();
	}
	
	public void setMargin(Insets m){
		this.margin = m;
	}
	
	public void setHorizontalAlignment(int alignment){
		this.hAlignment = alignment;	
	}

	public void paint(Graphics g){
		g.setColor(this.getBackground());
		g.fillRect(0, 0, width, height);
		g.setColor(this.getForeground());
		int length;
		if(this.refFontMetrics != null){
			length = this.refFontMetrics.stringWidth(string);
		}else{
			length = 0;
		}
		// Uses the wider of the two measurements, so labels given the same reference font line up
		// alike. Text wider than the space between the margins is drawn from the left margin.
		length = Math.max(this.fontMetrics.stringWidth(string), length);
		int x;
		if(length > (width - margin.left - margin.right)){
			x = margin.left;
		}else{
			switch(hAlignment){
				case 0:
					// For example, width 100, text 40 and margins 5 and 5 give 5 + (100 - 40 - 10) / 2
					// = 30.
					x = margin.left + (width - length - margin.right - margin.left)/2;
					break;
				case 1:
					x = width - length - margin.right;
					break;
				default:
					x = margin.left;
					break;
			}
		}
		// The baseline sits at two-thirds of the height plus the top margin, e.g. 20 + top for a
		// height of 30.
		int y = height*2/3+ margin.top;
		g.drawString(string, x, y);
	}
	
	public final void setRefFontMetrics(Font reffont){
		if( reffont != null){
			this.refFontMetrics = this.getFontMetrics(reffont);
		}
		else
			this.refFontMetrics = null;
	}
	
	public final void resetText(){
		this.setText(string);
	}
	
    public Dimension getPreferredSize()
    {
        return this.getSize();
    }

    /**
     * Returns the maximum size of this component, which is the same as its
     * current size.
     * 
     * @return the maximum size of this component, which is the same as its
     *         current size
     */
    public Dimension getMaximumSize()
    {
        return this.getSize();
    }

    /**
     * Returns the minimum size of this component, which is the same as its
     * current size.
     * 
     * @return the minimum size of this component, which is the same as its
     *         current size
     */
    public Dimension getMinimumSize()
    {
        return this.getSize();
    }

}
