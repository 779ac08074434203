/*
 * Shows a paged list of group names from a JSON array, one fixed row per name with its index
 * beside it, and keeps one highlighted selection. The row count is fixed at construction from the
 * screen height. Each page starts at a multiple of it, held in startIndex, so the selected
 * absolute index maps to row selectedLabel - startIndex. Navigation goes through select, which
 * turns the page with showPage when the target lies elsewhere, and the scroll bar follows the page
 * start. A null array means no data yet: a parse message shows and navigation does nothing until
 * setQipuGroups supplies a list.
 */
package com.ralvenex.WeiQiLet.Main;

import com.amazon.kindle.kindlet.ui.KLabel;
import com.amazon.kindle.kindlet.ui.KPanel;
import com.amazon.kindle.kindlet.ui.KTextField;
import com.amazon.kindle.kindlet.ui.KindletUIResources;
import com.ralvenex.WeiQiLet.util.Translation;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class GroupPanel extends Container {
	private static int scrollBarWidth = 20;
	private static int labelHeight = 35;
	private static int vGap = 2;
	private static int hGap = 2;
	
	private WeiQiLet parent;
	private int row; 

	private KLabel[] noLabels;
	private KTextField[] gpLabels;
	private KPanel[] gpPanels;

	private JSONArray qipuGroups; //of sgffiles
	
	private int startIndex = 0;
	/**
	 * Absolute index into qipuGroups, or -1 when nothing is highlighted.
	 */
	private int selectedLabel = -1;
	
	private VerticalScrollBar scrollBar;
	
	public GroupPanel(WeiQiLet parent, Dimension screenSize, JSONArray qipuGroups){
		this.parent = parent;
		Font labelFont = KindletUIResources.getInstance().getFont(parent.getFontName(), 24, KindletUIResources.KFontStyle.PLAIN);
		
		this.qipuGroups = qipuGroups;
		setSize(screenSize.width, screenSize.height);		
        setFocusable(false);
		
		setLayout(new BorderLayout());
		KPanel listPanel = new KPanel();
		listPanel.setFocusable(false);
		
		add(listPanel, BorderLayout.CENTER);

		// Rows that fit at labelHeight plus vGap each, minus one; e.g. height 600 gives 598 / 37 -
		// 1 = 15.
		row = (screenSize.height-vGap)/(labelHeight+vGap)-1;

		listPanel.setLayout(new GridBagLayout());
		KPanel noPanel = new KPanel(new GridLayout(row, 1, hGap, vGap));
		noPanel.setFocusable(false);
		KPanel gpPanel = new KPanel(new GridLayout(row, 1, hGap, vGap));
		gpPanel.setFocusable(false);
		
		GridBagConstraints c = new GridBagConstraints();		
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.1;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.ipadx = 10;
		c.insets = new Insets(vGap, hGap, vGap, hGap);
		listPanel.add(noPanel, c);
		

		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(vGap, 0, vGap, 0);
		listPanel.add(gpPanel, c);

		
		noLabels = new KLabel[row];
		gpLabels = new KTextField[row];
		gpPanels = new KPanel[row];
		
		GridLayout gLayout = new GridLayout(1, 1);
		Insets labelMargins = new Insets(2, 5, 0, 0);
		
		int i;
		for (i = 0; i < row; i++) {
			noLabels[i] = new KLabel("", KLabel.CENTER);
			noLabels[i].setVerticalAlignment(KLabel.CENTER);
			noLabels[i].setBackground(WeiQiLet.BgColor);
			noLabels[i].setFont(labelFont);
			noLabels[i].setFocusable(false);
			noPanel.add(noLabels[i]);
			
			gpPanels[i] = new KPanel();
			gpPanels[i].setLayout(gLayout);
			gpPanels[i].setBackground(WeiQiLet.BgColor);
			gpPanels[i].setFocusable(false);
			gpPanel.add(gpPanels[i]);

			gpLabels[i] = new KTextField();			
			gpLabels[i].setMargin(labelMargins);
			gpLabels[i].setBackground(WeiQiLet.BgColor);
			gpLabels[i].setFont(labelFont);
			gpLabels[i].setEditable(false);
			gpLabels[i].setFocusable(false);
			gpPanels[i].add(gpLabels[i]);
			
			// Only the first page is filled here; without data the rows stay blank.
			if (qipuGroups != null && i < qipuGroups.size()) {
				noLabels[i].setText(String.valueOf(i));
				gpLabels[i].setText(((JSONObject)qipuGroups.get(i)).get(QipuList.GROUPNAME).toString());
			}
		}
		
		// While no data exists, the middle row shows the parse message and the scroll bar spans
		// one page.
		if (qipuGroups == null){
			gpLabels[row/2-1].setText(Translation.getTranslationString("ParseList"));
			scrollBar = new VerticalScrollBar(scrollBarWidth, 
				screenSize.height - 2*vGap, 0, row-1, row, 0);
		}
		else {
			scrollBar = new VerticalScrollBar(scrollBarWidth, 
					screenSize.height - 2*vGap, 0, qipuGroups.size()-1, row, 0);
			select(0);
		}

		add(scrollBar, BorderLayout.EAST);

		scrollBar.setFocusable(false);
	}
	
	public void setQipuGroups(JSONArray qipuGroups) {
		if (qipuGroups == null)
			return;
		// An empty list leaves no rows of the last one behind.
		if (qipuGroups.size() == 0) {
			clearPanel();
			return;
		}

		this.qipuGroups = qipuGroups;

		// Must run before showPage, because it finds the highlighted row through the old
		// startIndex.
		deselectCurrent();

		showPage(0);
		
		scrollBar.setMax(qipuGroups.size()-1);
		
		select(0);
	}
	

	public void clearPanel() {
		int i;
		
		for (i = 0; i < row; i++) {
			clearDetails(i);
		}
		
		deselectCurrent();
		// With no array, paging and select return early until new data arrives.
		qipuGroups = null;
	}
	

	public boolean pageUP() {
		if (qipuGroups == null)
			return false;
		
		// Turns back only if a previous page exists, then selects its first item; returns false on
		// the first page or with no data.
		if (startIndex - row >= 0) {
			deselectCurrent();
			showPage(startIndex - row);
			select(startIndex);
			return true;
		}
		else
			return false;
	}
	
	public boolean pageDOWN() {
		if (qipuGroups == null)
			return false;
		
		if (startIndex + row < qipuGroups.size()) {
			deselectCurrent();
			showPage(startIndex + row);
			select(startIndex);
			return true;
		}
		else
			return false;
	}
	
	private void showPage(int item) {
		if (qipuGroups == null || item > qipuGroups.size()-1 || item < 0)
			return;
		
		// Rounds down to the page holding item; e.g. row 15 and item 37 give 30. Rows past the end
		// are blanked.
		if (item == 0)
			startIndex = 0;
		else
			startIndex = row * (item/row);
		
		for (int i = 0; i < row; i++) {
			if (startIndex+i < qipuGroups.size()) {
				setLabel(i, startIndex+i);
			}
			else {
				clearDetails(i);
			}
		}
		
		scrollBar.scrollTo(startIndex);
	}
	
	private void setLabel(int i, int j) {
		noLabels[i].setText(String.valueOf(j));
		gpLabels[i].setText(((JSONObject)qipuGroups.get(j)).get(QipuList.GROUPNAME).toString());
	}
	
	private void clearDetails(int i) {
		noLabels[i].setText("");
		gpLabels[i].setText("");
	}
	
	/**
	 * select ignores out-of-range indices, so at either end the selection stays and its index is
	 * returned.
	 */
	public int UP() {
		return select(selectedLabel-1);
	}
	
	public int DOWN() {
		return select(selectedLabel+1);
	}
	
	public int fastUP() {
		// Jumps five items, clamped to the first; fastDOWN likewise clamps to the last.
		int newIndex = selectedLabel - 5;
		
		if (newIndex < 0) //would go before the first one
			return select(0);
		else
			return select(newIndex);
	}
	
	public int fastDOWN() {
		int newIndex = selectedLabel + 5;
		
		if (qipuGroups == null)
			return selectedLabel;
		
		if (newIndex >= qipuGroups.size()) //would go past the last one
			return select(qipuGroups.size() - 1);
		else
			return select(newIndex);
	}
	
	public final int select(int i) {
		if (qipuGroups == null)
			return selectedLabel;
		
		if (i >= 0 && i < qipuGroups.size()) {
			if (i == selectedLabel)
				return selectedLabel;

			deselectCurrent();
			
			boolean newPage = false;
			
			// A target off the current page turns to its page and repaints the whole panel;
			// otherwise only the old and new rows repaint.
			if (i-startIndex >= row || i-startIndex < 0) {				
				showPage(i);
				newPage = true;
			}
			
			selectedLabel = i;
			
			noLabels[selectedLabel-startIndex].setBackground(WeiQiLet.SelectedColor);
			gpLabels[selectedLabel-startIndex].setBackground(WeiQiLet.SelectedColor);
			gpPanels[selectedLabel-startIndex].setBackground(WeiQiLet.SelectedColor);
			
			if (newPage)
				repaint();
			else {
				noLabels[selectedLabel-startIndex].repaint();
				gpPanels[selectedLabel-startIndex].repaint();
			}
			return selectedLabel;
		}
		else 
			return selectedLabel;
	}
	
	public int getSelectedLabel() {
		return selectedLabel;
	}
 	
	/**
	 * Assumes startIndex still refers to the page holding the selection.
	 */
	public void deselectCurrent() {
		if (selectedLabel > -1) {
			noLabels[selectedLabel-startIndex].setBackground(WeiQiLet.BgColor);
			noLabels[selectedLabel-startIndex].repaint();
			gpLabels[selectedLabel-startIndex].setBackground(WeiQiLet.BgColor);
			gpPanels[selectedLabel-startIndex].setBackground(WeiQiLet.BgColor);
			gpPanels[selectedLabel-startIndex].repaint();			
			selectedLabel = -1;
		}
	}
	
	/**
	 * The selected group's sgf file list, or null when nothing is selected.
	 */
	public JSONArray getSelectedGroup() {
		if (selectedLabel == -1)
			return null;
		else
			return (JSONArray) ((JSONObject)qipuGroups.get(selectedLabel)).get(QipuList.SGFFILES);
	}
	
	public String getDetails() {
		if (selectedLabel == -1)
			return "";
		else
			return (String) ((JSONObject)qipuGroups.get(selectedLabel)).get(QipuList.GROUPNAME);		
	}

	
	/**
	 * Drops the data and row arrays; no row method may be called afterwards.
	 */
	public void cleanUp() {			
		qipuGroups = null;
		gpPanels = null;
		gpLabels = null;
		noLabels = null;	
	}
	
	/**
	 * Rebuilds the 24-point font from the parent's current font name and applies it to every row.
	 */
	public void setFontFace() {
		int i;

		Font labelFont = KindletUIResources.getInstance().getFont(parent.getFontName(), 24, KindletUIResources.KFontStyle.PLAIN);

		for (i = 0; i < row; i++) {
			noLabels[i].setFont(labelFont);
			gpLabels[i].setFont(labelFont);
		}
	}
	
	
	public String getSelectedGroupName(){
		if (selectedLabel <= -1 || selectedLabel >= qipuGroups.size())
			return "";

		String name = ((JSONObject) qipuGroups.get(selectedLabel)).get(QipuList.GROUPNAME).toString();
		// Cuts at the last " (", e.g. "Joseki (12)" gives "Joseki", so the stored name must
		// contain that marker.
		return name.substring(0, name.lastIndexOf(" ("));
	}
	
}
