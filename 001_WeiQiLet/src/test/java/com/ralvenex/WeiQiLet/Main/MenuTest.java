/*
 * Checks that a charset item on the player reloads the open game in that charset, that About shows
 * its title and text, and that Clear List empties QipuList.json.
 */
package com.ralvenex.WeiQiLet.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/** Job 11: Clear List, About, and a charset item on the player. */
public class MenuTest extends KindleCase {
	@Test
	public void clearListAboutAndReloadInAnotherCharset() throws Exception {
		// The file is written as GB18030, so read as Latin1 the event name comes out wrong until
		// the GB18030 item reloads it.
		kindle.sgf("qipu/pro/game.sgf", "(;EV[名人战];B[pd])", "GB18030");
		kindle.start().menu("Latin1");
		kindle.key(Kindle.SELECT);
		kindle.key(Kindle.SELECT);
		assertNotEquals("名人战", kindle.player().info.getInfo("EV"));
		kindle.menu("GB18030");
		assertEquals("名人战", kindle.player().info.getInfo("EV"));

		kindle.menu("About");
		String[] about = kindle.closeDialog();
		assertEquals("WeiQiLe-t 3.02", about[0]);
		assertTrue(about[1].startsWith("WeiQiLet: Go game records"));

		File list = new File(folder.getRoot(), "QipuList.json");
		assertTrue(list.length() > 0);
		// Clear List truncates the file to zero bytes rather than deleting it.
		kindle.menu("Clear List");
		assertEquals(0, list.length());
	}
}
