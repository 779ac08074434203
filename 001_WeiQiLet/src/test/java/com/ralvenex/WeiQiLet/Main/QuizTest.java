/*
 * Opens the problems in quiz/life on the Quiz Player and plays them. A wrong move is refused with
 * a WrongMove text, a hint is shown, and a right move is answered by the problem's reply.
 * Refreshing leaves the board image unchanged, RIGHT/LEFT moves to the other problem, and options
 * still apply.
 */
package com.ralvenex.WeiQiLet.Main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;

import com.ralvenex.WeiQiLet.util.Translation;

/** Job 8: the Quiz Player checks the answers to the problems of quiz/. */
public class QuizTest extends KindleCase {
	/**
	 * Black's right answer is ba, White replies ca, and B aa captures; C at the root and at the
	 * end give the question and final comment.
	 */
	static final String KILL = "(;SZ[19]AB[ac][bc][cc][dc][ec][eb][ea]AW[da][ab][bb][cb][db]C[Black to kill]"
			+ ";B[ba]C[Right];W[ca];B[aa]C[Dead])";
	/**
	 * Two answer branches; da starts the second one.
	 */
	static final String TWO_ANSWERS = "(;SZ[19]EV[Capture]AW[cb][db]AB[bb][eb][cc][dc]"
			+ "(;B[ca];W[da];B[ea])(;B[da];W[ca];B[ba]))";

	int color(String p) {
		// Turns SGF letters into 0-based x, y, e.g. "ba" gives (1, 0).
		return kindle.player().game.getWeiqiPoint(new Point(p.charAt(0) - 'a', p.charAt(1) - 'a')).getColor();
	}

	String question() throws Exception {
		return (String) Kindle.field(Kindle.field(kindle.player(), "labelQuestion"), "string");
	}

	@Test
	public void answersAreCheckedAndProblemsFollowEachOther() throws Exception {
		kindle.sgf("quiz/life/kill.sgf", KILL);
		kindle.sgf("quiz/life/two.sgf", TWO_ANSWERS);
		kindle.start().menu("Quiz Player");
		assertEquals("Quiz Player", kindle.launcher.getSubTitle());
		kindle.menu("UTF-8");
		JSONArray games = (JSONArray) ((JSONObject) ((JSONArray) kindle.json("QuizList.json").get("groups")).get(0))
				.get("sgfFiles");
		// The file order in the group is not fixed, so the index of kill.sgf is found first; its
		// root comment fills EV, and no RE is stored.
		int kill = "kill.sgf".equals(((JSONObject) games.get(0)).get("filename")) ? 0 : 1;
		assertEquals("Black to kill", ((JSONObject) games.get(kill)).get("EV"));
		assertFalse(((JSONObject) games.get(kill)).containsKey("RE"));

		kindle.key(Kindle.SELECT);
		kindle.list().select(kill);
		kindle.key(KeyEvent.VK_ENTER);
		assertEquals("Problem details", kindle.closeDialog()[0]);
		kindle.key(Kindle.SELECT);
		// The question label joins the group name and the 1-based index of the problem.
		assertEquals("life Question " + (kill + 1), question());

		kindle.type("aa");
		kindle.key(Kindle.SELECT);
		boolean wrong = false;
		for (int i = 1; i <= 11; i++) {
			// The wrong-move text is one of WrongMove1 to WrongMove11, so any match counts.
			wrong |= Translation.getTranslationString("WrongMove" + i).equals(kindle.player().getComment());
		}
		assertTrue(wrong);
		assertEquals(0, color("aa"));
		kindle.key(Kindle.TOGGLE);
		// TOGGLE shows the hint, the answer point "ba".
		assertEquals("ba", Kindle.field(kindle.player(), "hints"));
		kindle.type("ba");
		kindle.key(Kindle.SELECT);
		// After the right move the reply is played at once, so two moves are on the board.
		assertEquals(2, kindle.player().getMoveNumber());
		assertEquals(1, color("ba"));
		assertEquals(2, color("ca"));
		kindle.type("aa");
		kindle.key(Kindle.SELECT);
		// B aa captures the white stones, bb among them, and ends the problem.
		assertEquals(0, color("bb"));
		assertEquals("Dead (End of game)", kindle.player().getComment());
		// X refreshes the played area through white and puts the board back as it was.
		BufferedImage board = (BufferedImage) Kindle.field(kindle.player().board, "board");
		int[] pixels = board.getRGB(0, 0, board.getWidth(), board.getHeight(), null, 0, board.getWidth());
		kindle.type("x");
		assertArrayEquals(pixels, board.getRGB(0, 0, board.getWidth(), board.getHeight(), null, 0, board.getWidth()));

		// The other problem lies to the right when kill is first and to the left otherwise.
		kindle.key(kill == 0 ? KeyEvent.VK_RIGHT : KeyEvent.VK_LEFT);
		assertEquals("life Question " + (2 - kill), question());
		kindle.type("da");
		kindle.key(Kindle.SELECT);
		// da is the second answer branch, so the player is in a variation; SPACE leaves it and
		// takes the stone away.
		assertTrue(kindle.player().inVariation());
		assertEquals(1, color("da"));
		kindle.key(KeyEvent.VK_SPACE);
		assertFalse(kindle.player().inVariation());
		assertEquals(0, color("da"));

		kindle.option("Text Font", 1);
		kindle.option("Board & Stones", 2);
		// Board & Stones choice 2 turns the board's 3D drawing off.
		assertFalse((Boolean) Kindle.field(kindle.player().board, "_3D"));
	}
}
