/*
 * Drives the group and list cards with keys and checks the selections, the details dialogs,
 * opening a game on the player and the SPACE / shift-SPACE card cycle. The second test checks the
 * paging limits on 25 groups, and the marked-game search on a list fed JSON directly.
 */
package com.ralvenex.WeiQiLet.Main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;

import org.junit.Test;

/** Job 3: moving through groups and games, opening them, details, and switching cards. */
public class BrowseTest extends KindleCase {
	/**
	 * Writes groups × games files as qipu/gNN/NN.sgf, each with event "event i" and one move, then
	 * starts and lists them with the UTF-8 menu item.
	 */
	Kindle withGames(int groups, int games) throws Exception {
		for (int g = 0; g < groups; g++) {
			for (int i = 0; i < games; i++) {
				kindle.sgf(String.format("qipu/g%02d/%02d.sgf", g, i), "(;EV[event " + i + "];B[aa])");
			}
		}
		kindle.start().menu("UTF-8");
		return kindle;
	}

	@Test
	public void keysMoveSelectOpenAndShowDetails() throws Exception {
		withGames(2, 30);
		kindle.key(KeyEvent.VK_PAGE_DOWN);
		kindle.key(KeyEvent.VK_ENTER);
		// ENTER on the group card opens a dialog titled "Game group" whose message is the group
		// card's own details text.
		String[] dialog = kindle.closeDialog();
		assertArrayEquals(new String[] { "Game group", kindle.groups().getDetails() }, dialog);
		kindle.key(KeyEvent.VK_PAGE_UP);
		kindle.key(Kindle.SELECT);
		assertSame(kindle.list(), kindle.card());

		// row is the number of games a page holds; with it, the keys below must land on labels 6,
		// 1, row and 0 in turn.
		int page = kindle.list().row;
		kindle.key(KeyEvent.VK_PAGE_DOWN);
		kindle.key(KeyEvent.VK_RIGHT);
		assertEquals(6, kindle.list().getSelectedLabel());
		kindle.key(KeyEvent.VK_LEFT);
		assertEquals(1, kindle.list().getSelectedLabel());
		kindle.key(Kindle.NEXT_PAGE);
		assertEquals(page, kindle.list().getSelectedLabel());
		kindle.key(Kindle.PREVIOUS_PAGE);
		assertEquals(0, kindle.list().getSelectedLabel());

		kindle.key(KeyEvent.VK_ENTER);
		// ENTER on the list card shows the selected game's details, here starting with its EV
		// text, and leaves the list in front.
		dialog = kindle.closeDialog();
		assertEquals("Game details", dialog[0]);
		assertTrue(dialog[1].startsWith("event "));
		assertSame(kindle.list(), kindle.card());

		// SELECT opens the selected game; the player's file path must equal the list's selected
		// name.
		kindle.key(Kindle.SELECT);
		assertSame(kindle.player(), kindle.card());
		assertEquals(kindle.list().getSelectedSGFName(), kindle.player().sgf.getSGFFile().getPath());
		// SPACE cycles player, list, groups and back to player; shift-SPACE runs the cycle the
		// other way, and Z leaves the card as it is.
		kindle.key(KeyEvent.VK_SPACE);
		assertSame(kindle.list(), kindle.card());
		kindle.key(KeyEvent.VK_SPACE);
		assertSame(kindle.groups(), kindle.card());
		kindle.key(KeyEvent.VK_SPACE);
		assertSame(kindle.player(), kindle.card());
		kindle.shiftKey(KeyEvent.VK_SPACE);
		assertSame(kindle.groups(), kindle.card());
		kindle.shiftKey(KeyEvent.VK_SPACE);
		assertSame(kindle.list(), kindle.card());
		kindle.key(KeyEvent.VK_Z);
		assertSame(kindle.list(), kindle.card());
	}

	@Test
	public void pagingStopsAtTheEndsAndMarkedGamesWrapAround() throws Exception {
		withGames(25, 1);
		GroupPanel groups = kindle.groups();
		// 25 groups of one game each: from the top, pageUP fails, one pageDOWN lands on label
		// rows, and a second one fails, so the moves below clamp to 0 and 24.
		int rows = (Integer) Kindle.field(groups, "row");
		assertFalse(groups.pageUP());
		assertTrue(groups.pageDOWN());
		assertEquals(rows, groups.getSelectedLabel());
		assertFalse(groups.pageDOWN());
		assertEquals(24, groups.fastDOWN());
		assertEquals(24, groups.DOWN());
		assertEquals(24, groups.select(25));
		assertEquals(0, groups.select(0));
		assertEquals(0, groups.fastUP());
		assertEquals(0, groups.UP());

		ListPanel list = kindle.list();
		// setSgfFiles runs on the event thread; with an empty array nothing is selected and the
		// marked search gives -1.
		Kindle.onEdt(() -> {
			list.setSgfFiles(new org.json.simple.JSONArray(), "none");
			return null;
		});
		assertEquals(-1, list.getSelectedLabel());
		assertEquals(-1, list.nextMarkedSGF());

		org.json.simple.JSONArray games = new org.json.simple.JSONArray();
		for (int i = 0; i < 30; i++) {
			org.json.simple.JSONObject game = new org.json.simple.JSONObject();
			game.put("EV", "e" + i);
			game.put("PB", "");
			game.put("PW", "");
			games.add(game);
		}
		Kindle.onEdt(() -> {
			list.setSgfFiles(games, "g");
			return null;
		});
		// fastDOWN from 0 jumps to 5. From 27 it clamps to 29, and startIndex is the first index
		// of 29's page, e.g. row 10 gives 20.
		assertEquals(5, list.fastDOWN());
		list.select(27);
		assertEquals(29, list.fastDOWN());
		assertEquals(29 / list.row * list.row, list.startIndex);
		// The line just after the last game on its page is blank.
		assertEquals("", list.details[0][29 - list.startIndex + 1].getText());
		assertFalse(list.pageDOWN());
		assertEquals(12, list.select(12));
		// An index past the end leaves the selection at 12, and with nothing marked the search
		// returns the current selection.
		assertEquals(12, list.select(30));
		assertEquals(12, list.nextMarkedSGF());

		list.select(25);
		list.toggleMark();
		list.select(2);
		list.toggleMark();
		list.select(10);
		// With 2 and 25 marked, searching forward from 10 finds 25 and then wraps to 2; searching
		// back from 2 wraps to 25; after 25 is unmarked, 2 is the only mark left.
		assertEquals(25, list.nextMarkedSGF());
		assertEquals(2, list.nextMarkedSGF());
		assertEquals(25, list.previousMarkedSGF());
		list.toggleMark();
		assertEquals(2, list.previousMarkedSGF());
		assertEquals(2, list.previousMarkedSGF());
	}
}
