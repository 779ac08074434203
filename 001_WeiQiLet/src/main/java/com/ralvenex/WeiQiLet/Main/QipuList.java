/*
 * Turns one game-record SGF file, parsed with the given charset, into a JSONObject of display
 * strings. The fields are a title, date and place, players, a move count with the result, the
 * annotator, counts of variations and comments, and the bare file name. Most values are read
 * through the file's GameInfo.
 */
package com.ralvenex.WeiQiLet.Main;

import com.ralvenex.WeiQiLet.SGF.GameInfo;
import com.ralvenex.WeiQiLet.SGF.SGF;
import com.ralvenex.WeiQiLet.util.Translation;

import java.io.File;

import org.json.simple.JSONObject;

@SuppressWarnings({ "unchecked" })
public class QipuList extends SgfList {

	QipuList(WeiQiLet parent, File json) {
		super(parent, json);
	}

    protected JSONObject getSGFDetails(File file, String charset) {
		SGF sgf = new SGF(file, charset);
		
		GameInfo info = sgf.getGameInfo();
		JSONObject details = new JSONObject();

		// The title falls back from EV to GC to the root node's C comment and is cut to 50
		// characters; an absent title is stored as an empty string.
		String value = sgf.getGameInfo("EV");
		if (value == null) {
			value = info.getInfo("GC");
			if (value == null)
				value = sgf.getRoot().getProperty("C");
		}
		if (value != null && value.length() > 50)
			value = value.substring(0, 50);

		details.put("EV", (value==null?"":value));
		
		String infoString = "";
		value = info.getInfo("DT");
		if (value != null)
			infoString = value + "  ";
		value = info.getInfo("PC");
		if (value != null)
			infoString += value;
		
		// DT holds date and place joined by two spaces and is left out when both are absent.
		if (infoString.length() > 0)
			details.put("DT", infoString);

		details.put("PB", info.getPlayerString("PB"));
		details.put("PW", info.getPlayerString("PW"));

		// Translated templates carry -- as a placeholder for the number, so a template such as
		// Total -- moves with 120 moves gives Total 120 moves followed by two spaces. Without --,
		// the count and the word moves are appended instead.
		infoString = Translation.getTranslationString("TotalMoves");
		int n = infoString.indexOf("--");
		if (n > -1) {
			infoString = infoString.substring(0, n)
					+ String.valueOf(sgf.getMoveNumber())
					+ infoString.substring(n + 2) + "  ";
		} else {
			infoString += String.valueOf(sgf.getMoveNumber()) + "moves  ";
		}
		infoString += info.getResultString();
		
		details.put("RE", infoString);

		value = info.getAnnotatorString();
		if(value.length()>0)
			details.put("AN", value);
		
		// For variations and comments, a template without -- leaves the key out altogether.
		infoString = Translation.getTranslationString("NoOfVars");
		n = infoString.indexOf("--");
		if (n > -1) {
			infoString = infoString.substring(0, n)
					+ String.valueOf(sgf.getNoOfVariations())
					+ infoString.substring(n + 2) + "  ";
			details.put(SgfList.NOOFVARS, infoString);
		}

		infoString = Translation.getTranslationString("NoOfComments");
		n = infoString.indexOf("--");
		if (n > -1) {
			infoString = infoString.substring(0, n)
					+ String.valueOf(sgf.getNoOfComments())
					+ infoString.substring(n + 2) + "  ";
			details.put(SgfList.NOOFCOMMENTS, infoString);
		}
		details.put(SgfList.FILENAME, file.getName());
		return details;
	}

}
