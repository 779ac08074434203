/*
 * Turns one problem SGF file into a JSONObject holding a title, counts of variations and comments,
 * and the bare file name, with no player, date or result fields.
 */
package com.ralvenex.WeiQiLet.Main;

import com.ralvenex.WeiQiLet.SGF.GameInfo;
import com.ralvenex.WeiQiLet.SGF.SGF;
import com.ralvenex.WeiQiLet.util.Translation;

import java.io.File;

import org.json.simple.JSONObject;

@SuppressWarnings({ "unchecked" })
public class QuizList extends SgfList {

	QuizList(WeiQiLet parent, File json) {
		super(parent, json);
	}

    protected JSONObject getSGFDetails(File file, String charset) {
		SGF sgf = new SGF(file, charset);
		
		GameInfo info = sgf.getGameInfo();
		JSONObject details = new JSONObject();

		// The title falls back from EV to GC to the root comment C, is cut to 50 characters, and
		// is empty when all three are absent.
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
		// Each count is written into its translated template at the -- placeholder; a template
		// without -- leaves the key out.
		infoString = Translation.getTranslationString("NoOfVars");
		int n = infoString.indexOf("--");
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
