/*
 * Checks the navigation rules of the SGF Player. Before each test, two games in qipu/a are listed
 * and the first one opened; load then swaps games on the event thread. The tests read point
 * colours (0 empty, 1 black, 2 white), move numbers and variation state after key steps.
 */
package com.ralvenex.WeiQiLet.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.event.KeyEvent;

import org.junit.Before;
import org.junit.Test;

/** The navigation rules the SGF Player rests on. */
public class PlayerTest extends KindleCase {
	Player player;

	@Before
	public void twoGames() throws Exception {
		// 9×9 with setup stones aa, bb (black) and cc (white), then B dd, W tt (the SGF pass), B
		// ee, a setup node adding ff, and W gg.
		kindle.sgf("qipu/a/1.sgf", "(;SZ[9]AB[aa][bb]AW[cc];B[dd];W[tt];B[ee];AB[ff]C[setup];W[gg])");
		// After B pd W dd the game splits into two branches; the second is one move longer.
		kindle.sgf("qipu/a/2.sgf", "(;SZ[19];B[pd];W[dd](;B[pp];W[dp])(;B[dp];W[pp];B[qq]))");
		kindle.start().menu("UTF-8");
		kindle.key(Kindle.SELECT);
		kindle.key(Kindle.SELECT);
		player = kindle.player();
	}

	void load(String name) throws Exception {
		Kindle.onEdt(() -> {
			player.loadSGFGame(new java.io.File(folder.getRoot(), "qipu/a/" + name), "UTF-8");
			return null;
		});
	}

	int color(int x, int y) {
		// Points are 0-based x, y on the board grid.
		return player.game.getWeiqiPoint(new Point(x, y)).getColor();
	}

	@Test
	public void setupStonesAndPassesStepBothWaysWithTheSameMoveNumbers() throws Exception {
		load("1.sgf");
		assertEquals(1, color(0, 0));
		assertEquals(2, color(2, 2));
		int[] forward = new int[5];
		for (int i = 0; i < 5; i++) {
			kindle.key(Kindle.PREVIOUS_PAGE);
			forward[i] = player.getMoveNumber();
		}
		// The setup node keeps move number 3, so a setup step neither counts as a move nor skips
		// one, in either direction.
		assertEquals("[1, 2, 3, 3, 4]", java.util.Arrays.toString(forward));
		assertEquals(1, color(5, 5));
		assertEquals(4, player.game.getWeiqiPoint(new Point(6, 6)).getMoveNo());
		assertTrue(player.getComment().endsWith("(End of game)"));
		int[] back = new int[5];
		for (int i = 0; i < 5; i++) {
			kindle.key(Kindle.NEXT_PAGE);
			back[i] = player.getMoveNumber();
		}
		// Stepping back clears the added ff and the move dd but keeps the root setup stone bb.
		assertEquals("[3, 3, 2, 1, 0]", java.util.Arrays.toString(back));
		assertEquals(0, color(5, 5));
		assertEquals(0, color(3, 3));
		assertEquals(1, color(1, 1));
	}

	@Test
	public void leavingAVariationBackwardsAndTryMovesRemovedOnTheWayBack() throws Exception {
		load("2.sgf");
		kindle.key(Kindle.PREVIOUS_PAGE);
		kindle.key(Kindle.PREVIOUS_PAGE);
		// Typing 1 here leads into a branch: the move counts and shown numbers are checked inside
		// it, and again after LEFT leaves it.
		kindle.type("1");
		kindle.key(Kindle.PREVIOUS_PAGE);
		assertEquals(2, player.getMoveNumber());
		assertEquals(2, player.getShowMoveNumber());
		kindle.key(KeyEvent.VK_LEFT);
		assertFalse(player.inVariation());
		assertEquals(0, player.getMoveNumber());
		assertEquals(1, player.getShowMoveNumber());

		kindle.key(Kindle.PREVIOUS_PAGE);
		// Typing a point and pressing SELECT plays a try move; two try moves are then removed by
		// two backward steps, leaving no try start, one child on the node and jj empty.
		kindle.type("jj");
		kindle.key(Kindle.SELECT);
		kindle.type("kk");
		kindle.key(Kindle.SELECT);
		assertEquals(2, player.getMoveNumber());
		kindle.key(Kindle.NEXT_PAGE);
		kindle.key(Kindle.NEXT_PAGE);
		assertNull(player.startTryNode);
		assertEquals(1, player.currentNode.childrenNumber());
		assertEquals(0, color(9, 9));
	}

	@Test
	public void aSmallerBoardAfterABigOneIsDrawnOnItsOwnLines() throws Exception {
		// After a 19-line board, a 9-line game must get its own, larger grid, with stone images
		// two pixels narrower than a grid cell.
		load("2.sgf");
		int grid19 = (Integer) Kindle.field(player.board, "gridSize");
		load("1.sgf");
		assertEquals(9, Kindle.field(player.board, "boardSize"));
		int grid9 = (Integer) Kindle.field(player.board, "gridSize");
		assertTrue(grid9 > grid19);
		assertEquals(grid9 - 2, ((java.awt.Image) Kindle.field(player.board, "blackStoneImage")).getWidth(null));
	}
}
