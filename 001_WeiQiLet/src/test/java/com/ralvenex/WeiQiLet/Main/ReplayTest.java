/*
 * Replays a full game on the SGF Player and checks the labels built from its root, captures shown
 * in the black capture box, the keys that jump between moves and page long comments, Reverse Keys,
 * and the X key that enlarges the comment area. The second test steps back over a node with both
 * setup and a capture.
 */
package com.ralvenex.WeiQiLet.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.event.KeyEvent;

import org.junit.Test;

/** Job 4: replaying a game on the SGF Player. */
public class ReplayTest extends KindleCase {
	/**
	 * The root holds the game info and setup stone jj; move 7 carries 40 wrapped lines, enough for
	 * a second comment page.
	 */
	static final String GAME = "(;SZ[19]EV[Final]PB[Kim]BR[3k]PW[Lee]KM[6.5]RE[B+R]C[root comment]AB[jj]"
			+ ";B[ba];W[aa];B[ab];W[dd]C[comment at 4];B[pp];W[pd]"
			+ ";B[dp]C[" + "A long comment line that wraps.\n".repeat(40) + "];W[qq])";

	int color(String sgfPoint) {
		return kindle.player().game.getWeiqiPoint(new Point(sgfPoint.charAt(0) - 'a', sgfPoint.charAt(1) - 'a')).getColor();
	}

	@Test
	public void stepsMovesCountsCapturesAndShowsComments() throws Exception {
		SGFPlayer player = open(GAME);
		assertEquals("root comment", player.getComment());
		assertEquals(1, color("jj"));
		assertEquals("Final", Kindle.field(Kindle.field(player, "labelEvent"), "string"));
		assertEquals("Komi 6.5 points  8 moves  Black wins by resignation",
				Kindle.field(Kindle.field(player, "labelMisc"), "string"));
		assertEquals("Kim  3 kyu", Kindle.field(Kindle.field(player, "labelBlackPlayer"), "string"));

		// B ba, W aa, B ab capture the white stone in the corner, so aa is empty and Black's count
		// shows 1; stepping back restores it and clears the count to "".
		for (int i = 0; i < 3; i++) {
			kindle.key(Kindle.PREVIOUS_PAGE);
		}
		assertEquals(0, color("aa"));
		assertEquals("1", ((CaptureStoneComponent) Kindle.field(player, "labelBlackCapture")).no);
		kindle.key(Kindle.NEXT_PAGE);
		assertEquals(2, color("aa"));
		assertEquals("", ((CaptureStoneComponent) Kindle.field(player, "labelBlackCapture")).no);

		// The move numbers after each jump below are fixed by where the comments are, at the root
		// and moves 4 and 7, and by the game's end at move 8.
		kindle.shiftKey(KeyEvent.VK_RIGHT);
		assertEquals(4, player.getMoveNumber());
		assertEquals("comment at 4", player.getComment());
		kindle.key(KeyEvent.VK_PAGE_UP);
		kindle.key(KeyEvent.VK_RIGHT);
		assertEquals(8, player.getMoveNumber());
		assertTrue(player.getComment().endsWith("(End of game)"));
		kindle.key(KeyEvent.VK_LEFT);
		assertEquals(3, player.getMoveNumber());
		kindle.shiftKey(KeyEvent.VK_PAGE_DOWN);
		kindle.key(Kindle.NEXT_PAGE);
		assertEquals(7, player.getMoveNumber());
		// At move 7 the long comment makes PAGE_DOWN and PAGE_UP turn its pages instead of moving.
		kindle.key(KeyEvent.VK_PAGE_DOWN);
		assertEquals(1, Kindle.field(player.textAreaComment, "currentPage"));
		kindle.key(KeyEvent.VK_PAGE_UP);
		assertEquals(0, Kindle.field(player.textAreaComment, "currentPage"));
		kindle.shiftKey(KeyEvent.VK_LEFT);
		assertEquals(4, player.getMoveNumber());
		kindle.shiftKey(KeyEvent.VK_PAGE_UP);
		assertEquals(0, player.getMoveNumber());
		assertEquals("root comment", player.getComment());
		assertEquals(1, color("jj"));

		// Reverse Keys choice 1 swaps the page keys, so NEXT_PAGE now steps forward from 0.
		kindle.option("Reverse Keys", 1);
		kindle.key(Kindle.NEXT_PAGE);
		assertEquals(1, player.getMoveNumber());

		int height = player.textAreaComment.getHeight();
		// X hides the event panel, and the comment area grows into the freed space.
		kindle.type("x");
		assertFalse(((java.awt.Component) Kindle.field(player, "panelEvent")).isVisible());
		assertTrue(player.textAreaComment.getHeight() > height);
	}

	@Test
	public void steppingBackOverSetupAndAMoveRedrawsTheCapture() throws Exception {
		// The fourth node adds black dd and plays W ab, which captures the black stone at aa;
		// stepping back must undo both.
		SGFPlayer player = open("(;SZ[19];B[aa];W[ba];B[cc];AB[dd]W[ab])");
		for (int i = 0; i < 4; i++) {
			kindle.key(Kindle.PREVIOUS_PAGE);
		}
		assertEquals(0, color("aa"));
		kindle.key(Kindle.NEXT_PAGE);
		assertEquals(1, color("aa"));
		// The captured black stone is drawn again, dark all over, and the white one at ab is gone.
		assertEquals(0, DisplayTest.numberPixels(player.board, 0, 0));
		assertTrue(DisplayTest.numberPixels(player.board, 0, 1) < DisplayTest.numberPixels(player.board, 1, 0));
	}
}
