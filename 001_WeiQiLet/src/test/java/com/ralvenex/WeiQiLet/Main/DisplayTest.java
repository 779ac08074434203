/*
 * Checks the move number and coordinate toggles on the board image itself by counting light or
 * dark pixels in regions of the drawn board, which are read through reflection on private fields.
 */
package com.ralvenex.WeiQiLet.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Method;

import org.junit.Test;

import com.ralvenex.WeiQiLet.Weiqi.WeiqiBoard;

/** Job 6: PERIOD cycles the move numbers on the stones, the 61443 key the coordinates. */
public class DisplayTest extends KindleCase {
	/** Light pixels near the centre of the black stone at x, y: the digits of its number. */
	static int numberPixels(WeiqiBoard board, int x, int y) throws Exception {
		// toPixel is private, so it is called by reflection to find the stone's centre.
		Method toPixel = WeiqiBoard.class.getDeclaredMethod("toPixel", int.class, int.class);
		toPixel.setAccessible(true);
		Point centre = (Point) toPixel.invoke(board, x, y);
		// The box is 2r wide with r half the stone radius, e.g. stoneRadius 20 gives a 20 × 20 box
		// around the centre.
		int r = (Integer) Kindle.field(board, "stoneRadius") / 2;
		return lightPixels((BufferedImage) Kindle.field(board, "board"), centre.x - r, centre.y - r, 2 * r, 2 * r, true);
	}

	static int lightPixels(BufferedImage image, int x0, int y0, int width, int height, boolean light) {
		int n = 0;
		for (int x = x0; x < x0 + width; x++) {
			for (int y = y0; y < y0 + height; y++) {
				// Only the low (blue) byte is tested against 128; light = true counts bright
				// pixels, false counts dark ones.
				if (((image.getRGB(x, y) & 0xff) > 128) == light) {
					n++;
				}
			}
		}
		return n;
	}

	@Test
	public void moveNumbersAndCoordinatesToggle() throws Exception {
		open("(;SZ[19];B[pd];W[dd];B[pp];W[dp])");
		// Three forward steps play B pd, W dd, B pp; in mode 1 only pp at (15,15) shows a number,
		// and mode 2 adds pd at (15,3).
		for (int i = 0; i < 3; i++) {
			kindle.key(Kindle.PREVIOUS_PAGE);
		}
		WeiqiBoard board = kindle.player().board;
		assertEquals(1, kindle.player().getShowMoveNumber());
		assertTrue(numberPixels(board, 15, 15) > 0);
		assertEquals(0, numberPixels(board, 15, 3));

		kindle.type(".");
		assertEquals(2, kindle.player().getShowMoveNumber());
		assertTrue(numberPixels(board, 15, 3) > 0);
		kindle.type(".");
		assertEquals(0, kindle.player().getShowMoveNumber());
		assertEquals(0, numberPixels(board, 15, 15) + numberPixels(board, 15, 3));
		// '.' cycles 1, 2, 0; shifted PERIOD with '>' goes from 0 back to 2.
		kindle.key(KeyEvent.VK_PERIOD, KeyEvent.SHIFT_DOWN_MASK, '>');
		assertEquals(2, kindle.player().getShowMoveNumber());
		assertTrue(numberPixels(board, 15, 3) > 0);

		BufferedImage image = (BufferedImage) Kindle.field(board, "board");
		int margin = (Integer) Kindle.field(board, "offsetX");
		// The strip along the bottom edge, offsetX high, has no dark pixels until the coordinates
		// are shown.
		int bottom = image.getHeight() - margin;
		assertEquals(0, lightPixels(image, margin, bottom, image.getWidth() - 2 * margin, margin, false));
		kindle.key(Kindle.TOGGLE);
		assertTrue(kindle.player().getShowCoordinates());
		assertTrue(lightPixels(image, margin, bottom, image.getWidth() - 2 * margin, margin, false) > 0);
		kindle.key(Kindle.TOGGLE);
		assertEquals(0, lightPixels(image, margin, bottom, image.getWidth() - 2 * margin, margin, false));
	}
}
