/*
 * Checks the QipuList.json written when a charset menu item scans qipu/. Each folder becomes a
 * group named "name (Nsgf)", and each file becomes a summary of formatted SGF properties that the
 * list card shows on two lines. A rescan after files and folders change must drop stale groups,
 * and an empty qipu/ leaves nothing selected.
 */
package com.ralvenex.WeiQiLet.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;

/** Job 2: a charset item of the Menu scans qipu/ into groups of game summaries. */
public class CatalogueTest extends KindleCase {
	/**
	 * Reads the list as written to disk, not the panel's copy.
	 */
	static JSONArray groups(Kindle kindle) throws Exception {
		return (JSONArray) kindle.json("QipuList.json").get("groups");
	}

	static JSONObject group(Kindle kindle, String prefix) throws Exception {
		return kindle.group("QipuList.json", prefix);
	}

	@Test
	public void reloadListsTheGroupsWithEachGameSummary() throws Exception {
		// The main line is B[pd];W[dd], so RE counts "2 moves"; the one extra branch gives "1
		// variations", and C[star] gives "1 comments".
		kindle.sgf("qipu/pro/game.sgf", "(;EV[Meijin]DT[2011-08-01]PB[Lee]BR[9d]PW[Kim]RE[W+R]AN[Cho]"
				+ "(;B[pd];W[dd]C[star])(;B[dp]))");
		kindle.sgf("qipu/pro/other.sgf", "(;GC[a long game comment];B[aa])");
		kindle.start().menu("UTF-8");

		assertEquals("pro (2sgf)", kindle.groups().getDetails());
		JSONObject game = null;
		// Game order within a group is not fixed, so the entry is found by filename.
		for (Object entry : (JSONArray) group(kindle, "pro").get("sgfFiles")) {
			if ("game.sgf".equals(((JSONObject) entry).get("filename"))) {
				game = (JSONObject) entry;
			}
		}
		assertEquals("Meijin", game.get("EV"));
		assertEquals("2011-08-01  ", game.get("DT"));
		assertEquals("Lee  9 dan", game.get("PB"));
		assertEquals("2 moves  White wins by resignation", game.get("RE"));
		assertEquals("Annotated by Cho", game.get("AN"));
		assertEquals("1 variations  ", game.get("noOfVars"));
		assertEquals("1 comments  ", game.get("noOfComments"));

		kindle.key(Kindle.SELECT);
		java.util.List<String> lines = new java.util.ArrayList<String>();
		for (int i = 0; i < 2; i++) {
			// Each game takes two label lines; other.sgf has no EV, so its GC text fills the first
			// line and the second stays empty.
			lines.add(kindle.list().details[0][i].getText() + "|" + kindle.list().details[1][i].getText());
		}
		assertTrue(lines.contains("Meijin 2011-08-01  |Lee  9 dan vs Kim  "));
		assertTrue(lines.contains("a long game comment |"));
	}

	@Test
	public void rescanKeepsTheListInStepWithTheFolders() throws Exception {
		kindle.sgf("qipu/a/1.sgf", "(;EV[one])");
		File two = kindle.sgf("qipu/a/2.sgf", "(;EV[two])");
		File b = kindle.sgf("qipu/b/3.sgf", "(;EV[three])").getParentFile();
		kindle.start().menu("UTF-8");
		assertEquals(2, groups(kindle).size());

		// Group a loses 2.sgf and gains 4.sgf, b is removed and c added; the rescan must give a
		// (2sgf) and c (1sgf), with no b.
		two.delete();
		kindle.sgf("qipu/a/4.sgf", "(;EV[four])");
		new File(b, "3.sgf").delete();
		b.delete();
		kindle.sgf("qipu/c/5.sgf", "(;EV[five])");
		kindle.menu("UTF-8");
		assertEquals(2, groups(kindle).size());
		assertEquals("c (1sgf)", group(kindle, "c").get("groupName"));
		JSONArray files = (JSONArray) group(kindle, "a").get("sgfFiles");
		assertEquals("a (2sgf)", group(kindle, "a").get("groupName"));
		assertEquals(2, files.size());
		assertNull(group(kindle, "b"));

		// Emptying qipu/ entirely makes the group card select -1 and show no details.
		for (String group : new String[] { "qipu/a", "qipu/c" }) {
			for (File f : new File(folder.getRoot(), group).listFiles()) {
				f.delete();
			}
			new File(folder.getRoot(), group).delete();
		}
		kindle.menu("UTF-8");
		assertEquals(-1, kindle.groups().getSelectedLabel());
		assertFalse(kindle.groups().getDetails().length() > 0);
	}
}
