/*
 * Runs the web player against a local HTTP server that serves files from a folder. The main test
 * lists groups, opens a game by its URL, and marks games and moves between them with shifted page
 * keys. It then checks that the list file stores the last move and mark, that a restart reopens
 * the list and game, and that switching back to the file player changes the option menu. The
 * second test checks that a mode switch shows no groups from the previous mode.
 */
package com.ralvenex.WeiQiLet.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.SiteServer;

/** Job 9: the Web SGF Player lists the site's games, opens them from their URLs and resumes them. */
public class WebTest extends KindleCase {
	/**
	 * Started before and stopped after each test, so each test gets its own port.
	 */
	SiteServer site;

	@Before
	public void startSite() throws Exception {
		// Port 0 lets the system pick a free port. The http proxy properties route the JVM's HTTP
		// requests to this server whatever host the game URLs name.
		site = new SiteServer(0, new File("../stubs/site"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(site.getPort()));
	}

	@After
	public void stopSite() {
		site.stop();
	}

	@Test
	public void listsOpensMarksAndResumesTheSiteGames() throws Exception {
		kindle.start();
		kindle.menu("Web SGF Player");
		kindle.menu("GB18030");
		assertEquals("Tom live (2sgf)", kindle.groups().getDetails());
		kindle.key(KeyEvent.VK_PAGE_DOWN);
		assertEquals("Tom archive (4sgf)", kindle.groups().getDetails());
		kindle.key(Kindle.SELECT);
		assertEquals(4, kindle.list().sgfFiles.size());
		kindle.key(Kindle.SELECT);
		Player player = kindle.player();
		assertEquals(kindle.list().getSelectedSGFName(), "http://weiqi.sports.tom.com/qipu/2011/q1.sgf");
		assertEquals("新人王战", player.info.getInfo("EV"));
		for (int i = 0; i < 3; i++) {
			kindle.key(Kindle.PREVIOUS_PAGE);
		}
		kindle.key(KeyEvent.VK_ENTER);
		// ENTER keeps the player on screen at move 3.
		assertEquals(3, player.getMoveNumber());
		assertSame(player, kindle.card());

		kindle.key(KeyEvent.VK_SPACE);
		kindle.key(Kindle.TOGGLE);
		kindle.key(KeyEvent.VK_PAGE_DOWN);
		kindle.key(KeyEvent.VK_PAGE_DOWN);
		kindle.key(Kindle.TOGGLE);
		kindle.key(Kindle.SELECT);
		assertEquals("业余赛", player.info.getInfo("EV"));
		// The shifted page keys move between games of the list. Returning to the first game keeps
		// it at move 3.
		kindle.shiftKey(Kindle.NEXT_PAGE);
		assertEquals("新人王战", player.info.getInfo("EV"));
		assertEquals(3, player.getMoveNumber());
		kindle.shiftKey(Kindle.PREVIOUS_PAGE);
		assertEquals("业余赛", player.info.getInfo("EV"));
		kindle.shiftKey(Kindle.PREVIOUS_PAGE);
		kindle.key(Kindle.PREVIOUS_PAGE);
		kindle.close();

		// The archive group's first entry stores lastmove and mark as strings, "4" and "y".
		JSONObject first = (JSONObject) ((JSONArray) kindle.group("WebQipuList.json", "Tom archive").get("sgfFiles")).get(0);
		assertEquals("4", first.get("lastmove"));
		assertEquals("y", first.get("mark"));

		kindle.start();
		// Web mode offers AutoPlay Period; after switching to SGF Player the menu offers Comment
		// Speed instead.
		assertNotNull(kindle.optionMenu("AutoPlay Period"));
		assertSame(kindle.list(), kindle.card());
		kindle.key(Kindle.SELECT);
		assertEquals("新人王战", kindle.player().info.getInfo("EV"));
		assertEquals(4, kindle.player().getMoveNumber());
		kindle.menu("SGF Player");
		assertNotNull(kindle.optionMenu("Comment Speed"));
		assertTrue(kindle.player() instanceof SGFPlayer);
		kindle.close();
	}

	@Test
	public void aModeSwitchWithNoWebListShowsNoGroupsOfTheOldMode() throws Exception {
		// The quiz mode has one local group. With no web list file, the web mode shows empty
		// details and stays on the groups card even after PAGE_DOWN, RIGHT and SELECT.
		kindle.sgf("quiz/life/kill.sgf", QuizTest.KILL);
		kindle.start().menu("Quiz Player");
		kindle.menu("UTF-8");
		assertEquals("life (1sgf)", kindle.groups().getDetails());
		kindle.menu("Web SGF Player");
		assertEquals("Web SGF Player", kindle.launcher.getSubTitle());
		assertEquals("", kindle.groups().getDetails());
		assertSame(kindle.groups(), kindle.card());
		kindle.key(KeyEvent.VK_PAGE_DOWN);
		kindle.key(KeyEvent.VK_RIGHT);
		kindle.key(Kindle.SELECT);
		assertEquals("", kindle.groups().getDetails());
		assertSame(kindle.groups(), kindle.card());
	}
}
