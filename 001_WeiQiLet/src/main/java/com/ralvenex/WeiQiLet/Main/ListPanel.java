/*
 * Shows a paged, selectable list of SGF entries held in a JSONArray. Each entry is drawn as a
 * number label plus a panel of read-only text lines, and a scroll bar tracks the page. The
 * constructor only lays out empty slots; subclasses fill them through setDetails and supply
 * getDetails. Navigation goes through select, which calls showPage when the target lies off the
 * current page; showPage then calls setDetails or clearDetails for each slot. Shared state is
 * sgfFiles, startIndex (absolute index of the first visible entry) and selectedLabel, whose slot
 * is selectedLabel minus startIndex.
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
import java.io.File;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

abstract class ListPanel extends Container {

	private final WeiQiLet parent;
	private static int scrollBarWidth = 20;
	private static int labelHeight = 27;
	private static int vGap = 2;
	private static int hGap = 2;
	/**
	 * One number label per visible slot, indexed 0 to row - 1; a marked entry shows it white on
	 * black.
	 */
	protected KLabel[] nos;
	protected KPanel[] panels;
	/**
	 * Indexed [line][slot]: the first index is the text line within an entry (0 to lines - 1), the
	 * second the visible slot, so details.length equals lines.
	 */
	protected KTextField[][] details;

	protected JSONArray sgfFiles;
	protected int startIndex = 0;
	/**
	 * Absolute index into sgfFiles of the highlighted entry, or -1 when nothing is selected.
	 */
	protected int selectedLabel = -1;
	/**
	 * Counts entries per page, not text rows; it is set once in the constructor from the screen
	 * height.
	 */
	protected int row; // no of rows

	protected String groupName = "";

	protected VerticalScrollBar scrollBar;

	public ListPanel(WeiQiLet parent, Dimension screenSize,
			JSONArray fileDetails, String groupName, int lines) {
		super();
		this.parent = parent;
		this.groupName = groupName;
		this.sgfFiles = fileDetails;
		this.setSize(screenSize.width, screenSize.height);
		this.setBackground(WeiQiLet.White);
		this.setFocusable(false);
		row = (screenSize.height + vGap) / (labelHeight + vGap) - 1;
		if (lines > 1 && (row % lines) > 0) {
			row = row - (row % lines);
		}
		row = row / lines;
		this.setLayout(new BorderLayout());
		KPanel listPanel = new KPanel();

		listPanel.setFocusable(false);
		this.add(listPanel, BorderLayout.CENTER);

		KindletUIResources kUIRes = KindletUIResources.getInstance();
		// The size is 20 for fewer than ten lines per entry and grows by 20 for each further ten.
		Font noFont = kUIRes.getFont(parent.getFontName(), 20 * (1 + lines / 10),
				KindletUIResources.KFontStyle.PLAIN);
		Font detailsFont = kUIRes.getFont(parent.getFontName(), 20,
				KindletUIResources.KFontStyle.PLAIN);
		GridBagLayout gridBagLayout = new GridBagLayout();

		listPanel.setLayout(gridBagLayout);
		this.panels = new KPanel[row];
		this.nos = new KLabel[row];
		this.details = new KTextField[lines][row];
		GridLayout gLayout = new GridLayout(lines, 1, 0, 0);
		Insets detailsMargins = new Insets(1, 5, 0, 0);
		for (int i = 0; i < row; i++) {
			this.nos[i] = new KLabel();
			this.nos[i].setHorizontalAlignment(KLabel.CENTER);
			this.nos[i].setVerticalAlignment(KLabel.CENTER);
			this.nos[i].setBackground(WeiQiLet.BgColor);
			this.nos[i].setFocusable(false);
			this.nos[i].setFont(noFont);

			// Column 0 holds the number with a small horizontal weight and column 1 the text
			// panel. The top slot gets no vertical gap, so the grid starts at the edge.
			GridBagConstraints c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = i;
			c.weightx = 0.1;
			c.weighty = 1.0;
			c.fill = GridBagConstraints.BOTH;
			c.insets = new Insets((i == 0 ? 0 : ListPanel.vGap),
					ListPanel.hGap, 0, 0);
			c.ipadx = 10;
			listPanel.add(nos[i], c);
			this.panels[i] = new KPanel();
			this.panels[i].setLayout(gLayout);
			this.panels[i].setBackground(WeiQiLet.BgColor);
			this.panels[i].setFocusable(false);

			c = new GridBagConstraints();
			c.gridx = 1;
			c.gridy = i;
			c.weightx = 1.0;
			c.weighty = 1.0;
			c.fill = GridBagConstraints.BOTH;
			c.insets = new Insets((i == 0 ? 0 : ListPanel.vGap),
					ListPanel.hGap, 0, 0);
			listPanel.add(panels[i], c);
			for (int x = 0; x < lines; x++) {
				this.details[x][i] = new KTextField();
				this.details[x][i].setEditable(false);
				this.details[x][i].setBackground(WeiQiLet.BgColor);
				this.details[x][i].setFocusable(false);
				this.details[x][i].setFont(detailsFont);
				this.details[x][i].setMargin(detailsMargins);

				panels[i].add(details[x][i]);
			}
		}
		// With no data the scroll bar covers exactly one page, range 0 to row - 1. Otherwise its
		// maximum is the last entry index and its visible amount is one page.
		if (fileDetails == null) {
			this.details[0][row / lines - 1].setText(Translation
					.getTranslationString("NoSGFinGroup"));
			this.scrollBar = new VerticalScrollBar(scrollBarWidth,
					(screenSize.height - 2 * vGap), 0, row - 1, row, 0);
		} else {
			this.scrollBar = new VerticalScrollBar(scrollBarWidth,
					(screenSize.height - 2 * vGap), 0,
					fileDetails.size() - 1, row, 0);
		}
		this.scrollBar.setFocusable(false);
		this.add(scrollBar, BorderLayout.EAST);
	}

	public void setSgfFiles(JSONArray fileDetails, String groupName) {
		if (fileDetails == null)
			return;
		// Deselecting must come before the data is replaced, because deselectCurrent reads the old
		// entry's mark and uses the old startIndex to find its slot.
		deselectCurrent();
		this.groupName = groupName;
		this.sgfFiles = fileDetails;
		// An empty list clears every slot; select(0) below then returns without effect because
		// index 0 is out of range.
		if (fileDetails.size() == 0) {
			clearPanel();
		} else {
			showPage(0);
		}
		scrollBar.setMax(fileDetails.size() - 1);
		select(0);
	}

	public boolean pageUP() {
		if (sgfFiles == null)
			return false;
		// Moves only when a whole page lies above, then selects the first entry of the new page;
		// it returns false at the top.
		if (startIndex - row >= 0) {
			deselectCurrent();
			showPage(startIndex - row);
			select(startIndex);
			return true;
		}
		return false;
	}

	public boolean pageDOWN() {
		if (sgfFiles == null)
			return false;
		// Moves when at least one entry begins the next page, so a partial last page is reachable.
		if (startIndex + row < sgfFiles.size()) {
			deselectCurrent();
			showPage(startIndex + row);
			select(startIndex);
			return true;
		}
		return false;
	}

	/**
	 * Aligns item down to the start of its page: with row 9, item 20 gives startIndex 18. Slots
	 * whose index passes the end of the list are cleared.
	 */
	private void showPage(int item) {
		if (sgfFiles == null || item > sgfFiles.size() - 1 || item < 0)
			return;
		if (item == 0) {
			startIndex = 0;
		} else {
			startIndex = row * (item / row);
		}
		for (int i = 0; i < row; i++) {
			if (startIndex + i < sgfFiles.size()) {
				setDetails(i, startIndex + i);
			} else {
				clearDetails(i);
			}
		}
		scrollBar.scrollTo(startIndex);
	}

	/**
	 * This base version writes the one-based number and applies the mark colours; subclasses call
	 * it and then fill the text lines.
	 */
	protected void setDetails(int i, int j) {
		this.nos[i].setText(String.valueOf(j + 1));
		if (isMarked(j)) {
			mark(i);
		} else {
			unmark(i);
		}
	}

	private void clearDetails(int i) {
		this.nos[i].setText("");
		this.nos[i].setForeground(WeiQiLet.Black);
		this.nos[i].setBackground(WeiQiLet.BgColor);
		for (int x = 0; x < details.length; x++) {
			details[x][i].setText("");
		}
	}

	public void clearPanel() {
		for (int i = 0; i < row; i++) {
			clearDetails(i);
		}
		// Removes the highlight from the selected slot and drops the selection, since clearDetails
		// alone leaves the selection colours in place.
		if (selectedLabel > -1) {
			for (int x = 0; x < details.length; x++) {
				details[x][selectedLabel - this.startIndex]
						.setBackground(WeiQiLet.BgColor);
			}
			panels[selectedLabel - this.startIndex]
					.setBackground(WeiQiLet.BgColor);
			this.nos[selectedLabel - this.startIndex].repaint();
			panels[selectedLabel - this.startIndex].repaint();
			selectedLabel = -1;
		}
	}

	public int UP() {
		return select(selectedLabel - 1);
	}

	public int DOWN() {
		return select(selectedLabel + 1);
	}

	/**
	 * Moves five entries down, stopping at the last one.
	 */
	public int fastDOWN() {
		// Past the end it clamps to the last index: with 12 entries and the selection at 9, it
		// selects 11.
		int newIndex = selectedLabel + 5;
		if (sgfFiles == null)
			return selectedLabel;
		if (newIndex >= sgfFiles.size())
			return select(sgfFiles.size() - 1);
		else
			return select(newIndex);
	}

	/**
	 * Clamps to 0: from index 3 it selects 0, and with nothing selected, -6 also clamps to 0.
	 */
	public int fastUP() {
		int newIndex = selectedLabel - 5;
		if (newIndex < 0)
			return select(0);
		else
			return select(newIndex);
	}

	/**
	 * Returns the current index unchanged for null data, an out-of-range i or the entry already
	 * selected, so UP and DOWN stop at the ends. A target off the current page triggers showPage
	 * and a full repaint; otherwise only the one slot repaints. A marked entry keeps its black
	 * number label instead of the selection colour.
	 */
	public final int select(int i) {
		if (sgfFiles == null || i < 0 || i >= sgfFiles.size()
				|| i == selectedLabel) {
			return selectedLabel;
		}
		// This must run before showPage changes startIndex, or the old slot offset would point at
		// the wrong row.
		deselectCurrent();
		boolean newPage = false;
		if (i - this.startIndex >= row || (i - this.startIndex) < 0) {
			showPage(i);
			newPage = true;
		}
		selectedLabel = i;
		if (!isMarked(selectedLabel))
			this.nos[selectedLabel - this.startIndex]
					.setBackground(WeiQiLet.SelectedColor);
		for (int x = 0; x < details.length; x++) {
			this.details[x][selectedLabel - this.startIndex]
					.setBackground(WeiQiLet.SelectedColor);
		}
		this.panels[selectedLabel - this.startIndex]
				.setBackground(WeiQiLet.SelectedColor);
		if (newPage)
			this.repaint();
		else {
			this.nos[selectedLabel - this.startIndex].repaint();
			this.panels[selectedLabel - this.startIndex].repaint();
		}
		return selectedLabel;
	}

	private void deselectCurrent() {
		if (selectedLabel > -1) {
			if (!isMarked(selectedLabel))
				this.nos[selectedLabel - this.startIndex]
						.setBackground(WeiQiLet.BgColor);
			for (int x = 0; x < details.length; x++) {
				this.details[x][selectedLabel - this.startIndex]
						.setBackground(WeiQiLet.BgColor);
			}
			this.panels[selectedLabel - this.startIndex]
					.setBackground(WeiQiLet.BgColor);
			this.nos[selectedLabel - this.startIndex].repaint();
			this.panels[selectedLabel - this.startIndex].repaint();
			selectedLabel = -1;
		}
	}

	public int getSelectedLabel() {
		return selectedLabel;
	}

	/**
	 * A file name starting with http is returned as it is. Other names are built from the SGF
	 * directory, the group name and the file name, joined by the platform separator.
	 */
	public String getSelectedSGFName() {
		if (selectedLabel == -1)
			return null;
		String filename = (String) ((JSONObject) sgfFiles.get(selectedLabel))
				.get(QipuList.FILENAME);
		if (filename.startsWith("http"))
			return filename;
		else {
			StringBuffer sb = new StringBuffer();
			sb.append(this.parent.getSGFDirectory().getAbsolutePath())
					.append(File.separator).append(groupName)
					.append(File.separator);
			sb.append((String) ((JSONObject) sgfFiles.get(selectedLabel))
					.get(QipuList.FILENAME));
			return sb.toString();
		}
	}

	public String getSelectedSGFDetails(String key) {
		if (selectedLabel == -1)
			return null;
		return (String) ((JSONObject) sgfFiles.get(selectedLabel)).get(key);
	}

	public JSONObject getSelectedSGF() {
		if (selectedLabel == -1)
			return null;
		return (JSONObject) sgfFiles.get(selectedLabel);
	}

	abstract public String getDetails();

	/**
	 * After this sgfFiles is null, so methods that check it, such as select and the page moves,
	 * return early.
	 */
	public void cleanUp() {
		sgfFiles = null;
		nos = null;
		details = null;
		panels = null;
	}

	/**
	 * Reapplies fonts after the font name changes; details.length equals lines, so the number font
	 * size matches the constructor's.
	 */
	public void setFontFace() {
		KindletUIResources kUIRes = KindletUIResources.getInstance();

		Font noFont = kUIRes.getFont(parent.getFontName(), 20 * (1 + details.length / 10),
				KindletUIResources.KFontStyle.PLAIN);
		Font detailsFont = kUIRes.getFont(parent.getFontName(), 20,
				KindletUIResources.KFontStyle.PLAIN);
		for (int i = 0; i < row; i++) {
			nos[i].setFont(noFont);
			for (int x = 0; x < details.length; x++) {
				details[x][i].setFont(detailsFont);
			}

		}
	}

	/**
	 * Stores the mark as y or n in the selected JSON entry, then recolours its number label.
	 */
	public void toggleMark() {
		if (selectedLabel != -1) {
			if (isMarked(selectedLabel)) {
				((JSONObject) sgfFiles.get(selectedLabel)).put(SgfList.MARK,
						"n");
				unmark(selectedLabel - this.startIndex);
				// the entry is still selected
				this.nos[selectedLabel - this.startIndex].setBackground(WeiQiLet.SelectedColor);
				this.nos[selectedLabel - this.startIndex].repaint();
			} else {
				((JSONObject) sgfFiles.get(selectedLabel)).put(SgfList.MARK,
						"y");
				mark(selectedLabel - this.startIndex);
				this.nos[selectedLabel - this.startIndex].repaint();
			}
		}
	}

	private void mark(int i) {
		this.nos[i].setBackground(WeiQiLet.Black);
		this.nos[i].setForeground(WeiQiLet.White);
	}

	private void unmark(int i) {
		this.nos[i].setBackground(WeiQiLet.BgColor);
		this.nos[i].setForeground(WeiQiLet.Black);
	}

	/**
	 * Only a value starting with y counts as marked; a missing key counts as unmarked.
	 */
	private boolean isMarked(int i) {
		String mark = (String) ((JSONObject) sgfFiles.get(i))
				.get(SgfList.MARK);
		if (mark != null && mark.startsWith("y"))
			return true;
		else
			return false;
	}

	/**
	 * Searches forward with wrap-around and skips the current entry: with 5 entries and selection
	 * 3 it checks 4, 0, 1, 2. If no entry is marked, the selection stays as it is and is returned.
	 */
	public int nextMarkedSGF() {
		if (sgfFiles == null || sgfFiles.size() == 0)
			return -1;
		
		for(int i=1; i<sgfFiles.size(); i++){
			int index = selectedLabel + i;
			if (index>=sgfFiles.size())
				index = index - sgfFiles.size();
			if(isMarked(index)){
				select(index);
				break;
			}
		}
		return selectedLabel;
	}

	/**
	 * Searches the same way backwards: with 5 entries and selection 1 it checks 0, 4, 3, 2.
	 */
	public int previousMarkedSGF() {
		if (sgfFiles == null || sgfFiles.size() == 0)
			return -1;
		for(int i=1; i<sgfFiles.size(); i++){
			int index = selectedLabel - i;
			if (index<0)
				index = index + sgfFiles.size();
			if(isMarked(index)){
				select(index);
				break;
			}
		}
		return selectedLabel;
	}
}
