/*
 * Sets each option on an open game and checks the player field it drives, the translated labels,
 * comment and dialog, then the settings.json written on close and the choices restored on the next
 * start. The second test checks that a board size chosen before any game is open is used when one
 * opens.
 */
package com.ralvenex.WeiQiLet.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;

import org.json.simple.JSONObject;
import org.junit.Test;

import com.amazon.kindle.kindlet.ui.KindletUIResources;

/** Job 10: each option of the pane applies at once and is saved. */
public class OptionsTest extends KindleCase {
	/**
	 * Reads the private text of the misc label.
	 */
	String misc(Player player) throws Exception {
		return (String) Kindle.field(Kindle.field(player, "labelMisc"), "string");
	}

	@Test
	public void optionsApplyAtOnceAndAreSaved() throws Exception {
		kindle.sgf("qipu/pro/game.sgf", "(;SZ[19]PB[Kim]KM[6.5]HA[2]RE[B+3.5]TM[5400];B[pd]BM[];W[dd])");
		kindle.start().menu("UTF-8");
		kindle.key(Kindle.SELECT);
		kindle.key(Kindle.SELECT);
		SGFPlayer player = (SGFPlayer) kindle.player();
		kindle.shiftKey(KeyEvent.VK_PAGE_DOWN);

		// Move No. X choice 2 reads "0" and choice 6 reads "4", so the offset is the index minus
		// 2; Move No. Y choice 0 gives -2.
		assertEquals("0", ((JMenuItem) kindle.optionMenu("Move No. X").getMenuComponent(2)).getText());
		kindle.option("Move No. X", 6);
		assertEquals(4, player.moveNumberOffsetX);
		assertEquals("4", ((JMenuItem) kindle.optionMenu("Move No. X").getMenuComponent(6)).getText());
		kindle.option("Move No. Y", 0);
		assertEquals(-2, player.moveNumberOffsetY);
		kindle.option("Board Size", 0);
		assertEquals(1, player.boardMargin);
		kindle.option("Board & Stones", 1);
		assertTrue(player.boardImageDir.endsWith("YunZi"));
		kindle.option("3D/Thick Border", 2);
		assertFalse(player._3D);
		assertTrue(player.thickBorder);
		kindle.option("Comment Font", 3);
		assertEquals(25, player.commentFontSize);
		kindle.option("AutoPlay Period", 4);
		assertEquals(5, player.autoPlaySec);
		kindle.option("Comment Speed", 0);
		assertEquals(0, player.commentSpeed);
		kindle.option("Fast Forward", 3);
		assertEquals(15, player.fastForward);
		kindle.option("Reverse Keys", 1);
		assertFalse(player.reversedKeys);
		kindle.option("Move No. Font", 2);
		assertEquals(KindletUIResources.KFontFamilyName.MONOSPACE, Kindle.field(player.board, "moveNumberFontName"));
		kindle.option("Text Font", 2);
		assertEquals("Monospaced", kindle.list().details[0][0].getFont().getFamily());

		// TM 5400 seconds shows as "1 h 30 min", and RE B+3.5 as "Black wins by 3.5 points".
		assertTrue(misc(player).startsWith("Handicap 2 stones  Komi 6.5 points  Time 1 h 30 min  2 moves  Black wins by 3.5 points"));
		assertTrue(player.getComment().endsWith("(End of game)"));
		// Language choice 1 rebuilds the misc label and the end-of-game comment in its own texts
		// at once.
		kindle.option("Language", 1);
		assertTrue(misc(player).startsWith("讓2子  黑貼6.5目  每方用時1小時30分  共2手  黑勝3.5目"));
		assertTrue(player.getComment().endsWith("（終局）"));
		// SPACE moves to the list, ENTER shows the game details, whose player label is translated
		// too, and SPACE moves on to the groups card.
		kindle.key(KeyEvent.VK_SPACE);
		kindle.key(KeyEvent.VK_ENTER);
		assertTrue(kindle.closeDialog()[1].contains("黑方: Kim"));
		kindle.key(KeyEvent.VK_SPACE);
		kindle.option("Language", 2);
		assertEquals("棋谱播放", kindle.launcher.getSubTitle());
		assertTrue(misc(player).startsWith("让2子  黑贴6.5目"));
		// Closing the launcher writes settings.json.
		kindle.close();

		JSONObject settings = kindle.json("settings.json");
		String[] keys = { "MoveNumberOffsetX", "MoveNumberOffsetY", "BoardSize", "Board", "CommentFontSize", "AutoPlay",
				"CommentSpeed", "FastForward", "MoveNumberFont", "Font", "Language" };
		// The file stores the choice indexes, not the values applied: X is 6, not 4. They are
		// boxed to Long to match the numbers json-simple parses.
		long[] values = { 6, 0, 0, 1, 3, 4, 0, 3, 2, 2, 2 };
		for (int i = 0; i < keys.length; i++) {
			assertEquals(keys[i], values[i], settings.get(keys[i]));
		}
		// Booleans are saved as "T" and "F".
		assertEquals("F", settings.get("3DBoard"));
		assertEquals("T", settings.get("ThickBorder"));
		assertEquals("F", settings.get("ReversedKeys"));

		// A new start reads the settings back: the subtitle is in Language 2's texts, and Move No.
		// X is on choice 6 again.
		kindle.start();
		assertEquals("棋谱播放", kindle.launcher.getSubTitle());
		assertEquals(6, kindle.optionMenu("Move No. X").getSelectedIndex());
		kindle.close();
	}

	@Test
	public void aBoardSizeChosenBeforeAnyGameIsUsedByTheNextGame() throws Exception {
		kindle.sgf("qipu/pro/game.sgf", "(;SZ[19];B[pd];W[dd])");
		kindle.start().menu("UTF-8");
		// Chosen while the group card is in front; the player opened afterwards must take margin
		// 30.
		kindle.option("Board Size", 2);
		kindle.key(Kindle.SELECT);
		kindle.key(Kindle.SELECT);
		SGFPlayer player = (SGFPlayer) kindle.player();
		assertEquals(30, player.boardMargin);
		Component comment = (Component) Kindle.field(player, "textAreaComment");
		// The comment area paints down to its bottom inset of 2.
		assertEquals(player.getHeight() - 2, comment.getY() + (Integer) Kindle.field(comment, "height"));
	}
}
