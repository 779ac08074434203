/*
 * Builds positions and plays stones through addMove to check captures, suicide, ko, undo and
 * scoring with dead stones. A checked move returns the captured groups, or null when refused.
 * getScores(color) gives an array whose index 0 counts live stones, 1 captured stones, and 2
 * territory.
 */
package com.ralvenex.WeiQiLet.Weiqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.util.ArrayList;

import org.junit.Test;

import com.ralvenex.WeiQiLet.SGF.GameInfo;

/** The rules of play: captures, suicide, ko and undo, and the scoring that rests on them. */
public class WeiqiGameTest {
	WeiqiGame game = new WeiqiGame(new GameInfo());
	int moves = 0;

	/**
	 * Numbers moves from 1 and applies the rules. setup instead places stones with number -1 and
	 * no checks, only to build a position.
	 */
	ArrayList play(int x, int y, int color) {
		return game.addMove(new Point(x, y), color, ++moves, true);
	}

	void setup(int color, int... xy) {
		for (int i = 0; i < xy.length; i += 2) {
			game.addMove(new Point(xy[i], xy[i + 1]), color, -1, false);
		}
	}

	int color(int x, int y) {
		return game.getWeiqiPoint(new Point(x, y)).getColor();
	}

	@Test
	public void capturesOneOrSeveralGroups() {
		// Black at (1, 0) and (0, 1) takes the white corner stone, one group, so Black's captures
		// become 1.
		setup(2, 0, 0);
		play(1, 0, 1);
		assertEquals(1, play(0, 1, 1).size());
		assertEquals(0, color(0, 0));
		assertEquals(1, game.getScores(1)[1]);

		setup(2, 2, 1, 4, 1, 4, 2);
		setup(1, 2, 2, 3, 2, 5, 1, 4, 0, 5, 2, 4, 3, 2, 0, 1, 1);
		// The Black move at (3, 1) removes two separate white groups, (2, 1) and the pair (4, 1),
		// (4, 2). With the first capture that makes 1 + 1 + 2 = 4.
		ArrayList groups = play(3, 1, 1);
		assertEquals(2, groups.size());
		assertEquals(0, color(2, 1));
		assertEquals(0, color(4, 2));
		assertEquals(4, game.getScores(1)[1]);
		assertEquals(0, game.getScores(2)[1]);
	}

	@Test
	public void suicideIsRefused() {
		setup(1, 1, 0, 0, 1);
		// White at (0, 0) would have no liberty and captures nothing, so the move is refused and
		// the board is unchanged.
		assertNull(play(0, 0, 2));
		assertEquals(0, color(0, 0));
		assertEquals(1, color(0, 1));
	}

	@Test
	public void koRetakeWaitsForAMoveElsewhereAndUndoPutsStonesBack() {
		setup(1, 1, 0, 0, 1, 1, 2);
		setup(2, 1, 1, 2, 0, 3, 1, 2, 2);
		// Black at (2, 1) captures (1, 1). White's immediate retake is refused as ko, but after a
		// pair of moves elsewhere it is allowed and captures (2, 1).
		assertEquals(1, play(2, 1, 1).size());
		assertNull(play(1, 1, 2));
		assertEquals(0, color(1, 1));
		play(10, 10, 2);
		play(11, 11, 1);
		assertNotNull(play(1, 1, 2));
		assertEquals(0, color(2, 1));
		assertEquals(1, game.getScores(2)[1]);

		// The first undo reverts the retake and White's capture. Three more remove the two moves
		// elsewhere and Black's capture, bringing white (1, 1) back.
		game.undoMove();
		assertEquals(1, color(2, 1));
		assertEquals(0, color(1, 1));
		assertEquals(0, game.getScores(2)[1]);
		game.undoMove();
		game.undoMove();
		game.undoMove();
		assertEquals(2, color(1, 1));
		assertEquals(0, color(2, 1));
		assertEquals(0, game.getScores(1)[1]);
	}

	@Test
	public void undoTakesTheStoneOffTheAliveCount() {
		play(3, 3, 1);
		game.undoMove();
		assertEquals(0, game.getScores(1)[0]);
	}

	@Test
	public void markingAGroupDeadCountsItAndTheAreasItClosesForTheOpponent() {
		// Black walls column 1 and White walls column 3 on all 19 rows, plus a white stone at (0,
		// 2) inside Black's side.
		for (int y = 0; y < 19; y++) {
			setup(1, 1, y);
			setup(2, 3, y);
		}
		setup(2, 0, 2);
		game.setScoringModeOn();
		assertEquals(0, game.getScores(1)[2]);

		game.toggleDead(new Point(0, 2));
		assertTrue(game.getWeiqiPoint(new Point(0, 2)).isDead());
		assertEquals(1, game.getScores(1)[1]);
		assertEquals(19, game.getScores(2)[0]);
		// Marked dead, that stone counts as 1 capture. Black's territory is all of column 0, 19
		// points, including the dead stone's own point.
		assertEquals(2 + 16 + 1, game.getScores(1)[2]);

		game.toggleDead(new Point(0, 2));
		assertFalse(game.getWeiqiPoint(new Point(0, 2)).isDead());
		assertEquals(0, game.getScores(1)[1]);
		assertEquals(0, game.getScores(1)[2]);
	}

	@Test
	public void aRevivedGroupIsNoLongerTheOpponentsTerritory() {
		setup(1, 1, 0, 0, 1);
		setup(2, 0, 0);
		game.setScoringModeOn();
		game.toggleDead(new Point(0, 0));
		// With the white corner dead, Black owns every point but its two stones: 361 - 2 = 359.
		// Revived, it also leaves the white stone out: 358.
		assertEquals(359, game.getScores(1)[2]);
		game.toggleDead(new Point(0, 0));
		assertEquals(358, game.getScores(1)[2]);
	}
}
