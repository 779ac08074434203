/*
 * Lists quiz SGF entries held in a JSON array, showing each entry's "EV" value as its single
 * detail column and building a text summary for the selected entry.
 */
package com.ralvenex.WeiQiLet.Main;

import java.awt.Dimension;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public final class QuizListPanel extends ListPanel {

    public QuizListPanel(WeiQiLet parent, Dimension screenSize, JSONArray sgfFiles, String groupName) {
        super(parent, screenSize, sgfFiles, groupName, 1);
        if (sgfFiles != null) {
            // Fills details for at most row entries, visible slot i from entry i; the first entry
            // is selected only when a list was given.
            for (int i = 0; i < row && i < sgfFiles.size(); i++) {
                setDetails(i, i);
            }
            select(0);
        }
    }

    /**
     * i is the visible slot and j the index into sgfFiles.
     */
    protected void setDetails(int i, int j) {
        super.setDetails(i, j);
        String v = (String) ((JSONObject) sgfFiles.get(j)).get("EV");
        details[0][i].setText(v);
    }

    public String getDetails() {
        // Example: EV "Ko", an empty NOOFVARS and NOOFCOMMENTS "3" yield "Ko\n3\n"; with no
        // selection the result is empty.
        if (selectedLabel == -1) {
            return "";
        }

        JSONObject sgfFile = (JSONObject) sgfFiles.get(selectedLabel);

        String strDetails = "";
        String v = (String) sgfFile.get("EV");
        if (v != null && v.length() > 0) {
            strDetails += v + "\n";
        }

        v = (String) sgfFile.get(QuizList.NOOFVARS);
        if (v != null && v.length() > 0) {
            strDetails += v + "\n";
        }

        v = (String) sgfFile.get(QuizList.NOOFCOMMENTS);
        if (v != null && v.length() > 0) {
            strDetails += v + "\n";
        }

        return strDetails;
    }
}
