/*
 * Presents game records with two text lines per entry: the title with date and place, then the
 * players. It fills the first page itself, because the ListPanel constructor only builds empty
 * slots, and then selects the first entry. getDetails builds the longer multi-line text for the
 * selected entry.
 */
package com.ralvenex.WeiQiLet.Main;

import com.ralvenex.WeiQiLet.util.Translation;

import java.awt.Dimension;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public final class QipuListPanel extends ListPanel {

	public QipuListPanel(WeiQiLet parent, Dimension screenSize,
			JSONArray fileDetails, String groupName) {
		super(parent, screenSize, fileDetails, groupName, 2);
		if (fileDetails != null) {
			// Stops at whichever is smaller, the page size or the number of entries.
			for (int i = 0; i < row && i < fileDetails.size(); i++) {
				setDetails(i, i);
			}
			select(0);
		}
	}

	protected void setDetails(int i, int j) {
		super.setDetails(i, j);
		JSONObject sgfFile = (JSONObject) sgfFiles.get(j);
		this.details[0][i].setText(((String) sgfFile
	             .get("EV"))
	             + " " + (sgfFile.get("DT") == null ? "" : (String) sgfFile.get("DT")));
	
		// The vs line appears only when both player names are non-empty; otherwise the line is
		// blanked so that text from a previous entry does not remain.
		String bPlayer = ((String) sgfFile.get("PB"));
		String wPlayer = ((String) sgfFile.get("PW"));
		if (bPlayer.length() > 0 && wPlayer.length() > 0){
			this.details[1][i].setText(bPlayer + " vs " + wPlayer);
		}else{
			this.details[1][i].setText("");
		}
	}
	
	/**
	 * Each key is added on its own line only when present and non-empty, in a fixed order: title,
	 * players, date, result, annotator, then the counts.
	 */
	public String getDetails(){
		if (selectedLabel == -1)
			return "";
		JSONObject sgfFile = (JSONObject) sgfFiles.get(selectedLabel);
		String strDetails = "";
		String value = (String) sgfFile.get("EV");
		if(value != null && value.length()>0)
			strDetails += value + "\n";
		value = ((String) sgfFile.get("PB"));
		if(value != null && value.length()>0)
			strDetails +=  Translation.getTranslationString("BlackPlayer")
					+ ": " + value + "\n";
		value = ((String) sgfFile.get("PW"));
		if(value != null && value.length()>0)
			strDetails += Translation.getTranslationString("WhitePlayer")
					+ ": " + value + "\n";
		value = ((String) sgfFile.get("DT"));
		if(value != null && value.length()>0)
			strDetails += value + "\n";
		value = ((String) sgfFile.get("RE"));
		if(value != null && value.length()>0)
			strDetails += value + "\n";
		value = ((String) sgfFile.get("AN"));
		if(value != null && value.length()>0)
			strDetails += value + "\n";
		value = ((String) sgfFile.get(QipuList.NOOFVARS));
		if(value != null && value.length()>0)
			strDetails += value + "\n";
		value = ((String) sgfFile.get(QipuList.NOOFCOMMENTS));
		if(value != null && value.length()>0)
			strDetails += value + "\n";
		return strDetails;
	}
}
