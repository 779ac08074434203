/*
 * Drives auto-play on a five-move game, with a comment on the third move. BACKSPACE starts it, a
 * second BACKSPACE stops it and the move number then stays put, and with a Comment Speed choice
 * set, auto-play stops by itself at the commented move.
 */
package com.ralvenex.WeiQiLet.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.awt.event.KeyEvent;
import java.util.function.BooleanSupplier;

import org.junit.Test;

/** Job 7: BACKSPACE starts and stops auto-play; "Pause" stops it at a comment. */
public class AutoPlayTest extends KindleCase {
	/**
	 * Polls every 100 ms and gives up after 100 tries, about ten seconds; it returns quietly on
	 * timeout, so the assertion that follows reports the failure.
	 */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
	}

	@Test
	public void playsOnByItselfUntilStoppedOrACommentWhenPaused() throws Exception {
		SGFPlayer player = open("(;SZ[19];B[pd];W[dd];B[pp]C[stop here];W[dp];B[qq])");
		kindle.option("AutoPlay Period", 0);

		kindle.key(KeyEvent.VK_BACK_SPACE);
		assertNotNull(player.autoPlay);
		await(() -> player.getMoveNumber() >= 2);
		kindle.key(KeyEvent.VK_BACK_SPACE);
		assertNull(player.autoPlay);
		int stopped = player.getMoveNumber();
		// 1.5 s with no new move shows the timer really stopped, not just the field.
		Thread.sleep(1500);
		assertEquals(stopped, player.getMoveNumber());

		// NEXT_PAGE steps backwards, so these three steps put the game before the commented move;
		// restarted auto-play must then halt on move 3.
		kindle.key(Kindle.NEXT_PAGE);
		kindle.key(Kindle.NEXT_PAGE);
		kindle.key(Kindle.NEXT_PAGE);
		kindle.option("Comment Speed", 4);
		kindle.key(KeyEvent.VK_BACK_SPACE);
		await(() -> player.autoPlay == null);
		assertNull(player.autoPlay);
		assertEquals(3, player.getMoveNumber());
	}
}
