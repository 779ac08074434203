/*
 * Checks that choices made in one session come back in the next. Six games in two groups are
 * written and picked with keys. After close, settings.json and a fresh start must both show group
 * 1, game 2 and UTF-8, with the list screen showing.
 */
package com.ralvenex.WeiQiLet.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.nio.file.Files;

import org.json.simple.JSONObject;
import org.junit.Test;

/** Job 1: create reads the settings and builds the screens, start reopens the remembered game. */
public class StartTest extends KindleCase {
	@Test
	public void restartReopensTheRememberedGroupAndGame() throws Exception {
		// Each game's EV value differs, so the selected SGF name identifies one file.
		for (String group : new String[] { "a", "b" }) {
			for (int i = 0; i < 3; i++) {
				kindle.sgf("qipu/" + group + "/" + i + ".sgf", "(;EV[" + group + i + "];B[aa])");
			}
		}
		kindle.start();
		assertEquals(10, kindle.launcher.getMenu().getItemCount());
		assertEquals(13, kindle.launcher.getTextOptionPane().getMenuComponentCount());
		kindle.menu("UTF-8");
		// One PAGE_DOWN reaches group 1 and SELECT opens it. Two more PAGE_DOWN reach game 2, the
		// values stored as QipuGroup and Qipu.
		kindle.key(KeyEvent.VK_PAGE_DOWN);
		kindle.key(Kindle.SELECT);
		kindle.key(KeyEvent.VK_PAGE_DOWN);
		kindle.key(KeyEvent.VK_PAGE_DOWN);
		String game = kindle.list().getSelectedSGFName();
		kindle.close();

		JSONObject settings = kindle.json("settings.json");
		assertEquals(1L, settings.get("QipuGroup"));
		assertEquals(2L, settings.get("Qipu"));
		assertEquals("UTF-8", settings.get("Charset"));

		// The second start reads the settings written by close.
		kindle.start();
		assertSame(kindle.list(), kindle.card());
		assertEquals(1, kindle.groups().getSelectedLabel());
		assertEquals(2, kindle.list().getSelectedLabel());
		assertEquals(game, kindle.list().getSelectedSGFName());
		kindle.close();
		assertTrue(Files.size(folder.getRoot().toPath().resolve("settings.json")) > 0);
	}
}
