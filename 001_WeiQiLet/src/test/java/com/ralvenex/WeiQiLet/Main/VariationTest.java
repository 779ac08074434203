/*
 * Drives the player with key presses to check variation handling. Two PREVIOUS_PAGE presses reach
 * the node that offers the variations, and a typed digit enters one. Two typed letters plus SELECT
 * add try moves, and SPACE leaves a variation or takes the tries back. The second test checks the
 * move numbering after stepping out of a nested variation.
 */
package com.ralvenex.WeiQiLet.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.event.KeyEvent;

import org.junit.Test;

/** Job 5: a digit enters a variation, two letters and select try a move, SPACE goes back. */
public class VariationTest extends KindleCase {
	@Test
	public void variationsAndTryMoves() throws Exception {
		Player player = open("(;SZ[19];B[pd];W[dd](;B[pp];W[dp])(;B[dp]C[var one];W[pp])(;B[cc]))");
		kindle.key(Kindle.PREVIOUS_PAGE);
		kindle.key(Kindle.PREVIOUS_PAGE);
		assertEquals("Variations 1 to 2: press the digit", player.getComment());

		kindle.type("1");
		assertTrue(player.inVariation());
		assertEquals("var one", player.getComment());
		// Inside a variation the move number counts from its start, so B[dp] is move 1. After
		// SPACE the main line's W[dd] is move 2 again.
		assertEquals(1, player.getMoveNumber());
		kindle.key(KeyEvent.VK_SPACE);
		assertFalse(player.inVariation());
		assertEquals("dd", player.currentNode.getProperty("W"));
		assertEquals(2, player.getMoveNumber());
		// Letters count from a, so "dp" is x 3, y 15; colour 0 there shows the variation's stone
		// was taken off.
		assertEquals(0, player.game.getWeiqiPoint(new Point(3, 15)).getColor());

		// "cd" is point (2, 3), played by Black (colour 1). The next try "ce" (2, 4) goes to White
		// (colour 2).
		kindle.type("cd");
		kindle.key(Kindle.SELECT);
		assertEquals("Your try starts here. SPACE takes the tries back.", player.getComment().split("\n")[0]);
		assertEquals(1, player.game.getWeiqiPoint(new Point(2, 3)).getColor());
		kindle.type("ce");
		kindle.key(Kindle.SELECT);
		assertEquals(2, player.game.getWeiqiPoint(new Point(2, 4)).getColor());
		// Two parents up from the second try is the branch node: the three variations plus the try
		// make four children.
		assertEquals(4, player.currentNode.getParent().getParent().childrenNumber());
		kindle.key(KeyEvent.VK_SPACE);
		assertFalse(player.inVariation());
		assertEquals(0, player.game.getWeiqiPoint(new Point(2, 3)).getColor());
		// SPACE drops the try branch, leaving three children, and clears startTryNode.
		assertEquals(3, player.currentNode.childrenNumber());
		assertNull(player.startTryNode);

		// BACK_SPACE erases a half-typed coordinate. Selecting "pd", the point of move 1, sets the
		// move number to 1 and clears the input.
		kindle.type("c");
		kindle.key(KeyEvent.VK_BACK_SPACE);
		assertEquals("", player.inputCoordinate);
		kindle.type("pd");
		kindle.key(Kindle.SELECT);
		assertEquals(1, player.getMoveNumber());
		assertEquals("", player.inputCoordinate);
	}

	@Test
	public void steppingOutOfANestedVariationNumbersFromTheOuterOne() throws Exception {
		Player player = open("(;SZ[19];B[pd];W[dd](;B[pp])(;B[dp];W[pp](;B[qq])(;B[cc];W[ee])))");
		kindle.key(Kindle.PREVIOUS_PAGE);
		kindle.key(Kindle.PREVIOUS_PAGE);
		kindle.type("1");
		kindle.key(Kindle.PREVIOUS_PAGE);
		kindle.type("1");
		kindle.key(Kindle.PREVIOUS_PAGE);
		// After stepping back out, the count is 2. Two NEXT_PAGE presses then reach W[pp], also 2,
		// counted within the outer variation.
		assertEquals(2, player.getMoveNumber());
		kindle.key(Kindle.NEXT_PAGE);
		kindle.key(Kindle.NEXT_PAGE);
		assertEquals("pp", player.currentNode.getProperty("W"));
		assertEquals(2, player.getMoveNumber());
	}
}
