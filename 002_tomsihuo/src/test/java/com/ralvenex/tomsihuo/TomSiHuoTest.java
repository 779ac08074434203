/*
 * Runs the download window against a local HTTP server. Before each test it writes sihuobase.txt
 * beside the compiled class, builds the frame on the event thread, and collects its text fields
 * and buttons. After each test it removes the written files and folders and empties error.log.
 * Tests cover downloading page ranges for both topics, leaving existing files as they are, logging
 * missing pages, and refusing a start that is not a number. They also cover fetching a missing
 * game on a later run and ending the run when a folder cannot be made.
 */
package com.ralvenex.tomsihuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.SiteServer;

/** Job 12: downloading the site's problems beside the program. */
public class TomSiHuoTest {
	SiteServer site;
	File base;
	TomSiHuo frame;
	/**
	 * Filled by collect in layout order, so list indices stand for particular fields and buttons.
	 */
	List<JTextField> fields = new ArrayList<JTextField>();
	List<AbstractButton> buttons = new ArrayList<AbstractButton>();

	@Before
	public void open() throws Exception {
		site = new SiteServer(0, new File("../stubs/site"));
		// The folder holding the compiled class, where sihuobase.txt is placed and the downloads
		// are expected.
		base = new File(TomSiHuo.class.getResource("TomSiHuo.class").toURI()).getParentFile();
		String host = "http://127.0.0.1:" + site.getPort();
		// Holds two list-page prefixes, one per topic, each followed in the tests by a page number
		// and .htm. The third line is the text that precedes game links.
		Files.write(new File(base, "sihuobase.txt").toPath(), (host + "/hubo/sihuoying_\n" + host
				+ "/shoujin/shoujin_\njavascript:newwindow2('\n").getBytes("UTF-8"));
		// invokeAndWait builds and inspects the Swing components on the event thread and returns
		// only when the lists are filled.
		SwingUtilities.invokeAndWait(() -> {
			frame = new TomSiHuo();
			frame.setVisible(true);
			collect(frame.getContentPane());
		});
	}

	@After
	public void close() throws Exception {
		SwingUtilities.invokeAndWait(() -> frame.dispose());
		site.stop();
		for (String name : new String[] { "sihuobase.txt", "sihuo", "shoujin" }) {
			delete(new File(base, name));
		}
		// The program's one logger keeps error.log open, so the next test finds it emptied.
		if (new File(base, "error.log").exists()) {
			Files.write(new File(base, "error.log").toPath(), new byte[0]);
		}
	}

	/**
	 * Depth first: listFiles gives null for plain or missing files, which ends the recursion
	 * there. Each folder is emptied before its own delete.
	 */
	static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/**
	 * Components are visited in container order. Fields 0 to 2 are the URL, start and end, and
	 * buttons follow START, SIHUO and SHOUJIN.
	 */
	void collect(Container container) {
		for (Component c : container.getComponents()) {
			if (c instanceof JTextField) {
				fields.add((JTextField) c);
			} else if (c instanceof AbstractButton) {
				buttons.add((AbstractButton) c);
			} else if (c instanceof Container) {
				collect((Container) c);
			}
		}
	}

	/**
	 * The topic button is clicked first so field 0 holds that topic's prefix before start, end and
	 * the download click.
	 */
	void download(int topic, String start, String end) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			buttons.get(topic).doClick();
			fields.get(1).setText(start);
			fields.get(2).setText(end);
			buttons.get(0).doClick();
		});
	}

	static final int START = 0, SIHUO = 1, SHOUJIN = 2;

	/**
	 * The downloaded files are read as EUC_CN.
	 */
	String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(base, path).toPath()), "EUC_CN");
	}

	@Test
	public void downloadsEachPageOnceAndLogsMissingPages() throws Exception {
		assertEquals("开始下载", buttons.get(START).getText());
		assertEquals("http://127.0.0.1:" + site.getPort() + "/hubo/sihuoying_", fields.get(0).getText());
		download(SIHUO, "1", "3");
		for (String name : new String[] { "sh001", "sh002", "sh003" }) {
			assertTrue(read("sihuo/sh/" + name + ".sgf").startsWith("(;GM[1]FF[4]SZ[19]"));
		}
		assertTrue(read("sihuo/sh/sh001.sgf").contains("C[黑先杀]"));

		// After sh001 is overwritten, the run over page 2 leaves the changed file as it is and
		// logs no error.
		Files.write(new File(base, "sihuo/sh/sh001.sgf").toPath(), "kept".getBytes());
		download(SIHUO, "2", "2");
		assertEquals("kept", read("sihuo/sh/sh001.sgf"));
		assertFalse(new File(base, "error.log").exists() && read("error.log").length() > 0);

		download(SHOUJIN, "1", "3");
		assertTrue(fields.get(0).getText().endsWith("/shoujin/shoujin_"));
		for (String name : new String[] { "sj001", "sj002", "sj003" }) {
			assertTrue(read("shoujin/" + name + ".sgf").startsWith("(;GM[1]FF[4]SZ[19]"));
		}

		// error.log records each missing list page's URL.
		download(SIHUO, "4", "6");
		assertTrue(read("error.log").contains("page not found: http://127.0.0.1:" + site.getPort()
				+ "/hubo/sihuoying_2.htm"));
	}

	@Test
	public void aStartThatIsNotANumberIsRefused() throws Exception {
		// invokeLater, not invokeAndWait, so the test thread can keep polling while the click's
		// message dialog is up.
		SwingUtilities.invokeLater(() -> buttons.get(START).doClick());
		AtomicReference<Object> message = new AtomicReference<Object>();
		// Polls up to 100 times at 100 ms, reading the first visible dialog's JOptionPane message
		// and disposing it.
		for (int i = 0; i < 100 && message.get() == null; i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isVisible()) {
						message.set(((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage());
						w.dispose();
					}
				}
			});
		}
		assertEquals("Please enter numbers in the Start and End fields.", message.get());
		// The refused start creates no download folder.
		assertFalse(new File(base, "sihuo").exists());
	}

	@Test
	public void aMissingGameLeavesNoFileAndIsFetchedOnALaterRun() throws Exception {
		// A second server on a temporary folder serves one list page linking sh001, whose game
		// page is empty at first. The first run leaves no file; after the game page is written,
		// the next run fetches it.
		File folder = Files.createTempDirectory("site").toFile();
		File game = new File(folder, "hubo/sihuo/game/sh001sgf.htm");
		game.getParentFile().mkdirs();
		Files.write(new File(folder, "hubo/sihuoying_1.htm").toPath(),
				"<a href=\"javascript:newwindow2('sihuo/sh001.htm')\">1</a>\n".getBytes("UTF-8"));
		SiteServer other = new SiteServer(0, folder);
		try {
			SwingUtilities.invokeAndWait(() -> fields.get(0).setText("http://127.0.0.1:" + other.getPort() + "/hubo/sihuoying_"));
			download(SIHUO, "1", "1");
			assertFalse(new File(base, "sihuo/sh/sh001.sgf").exists());
			Files.write(game.toPath(), "(;GM[1]FF[4]SZ[19])\n".getBytes("UTF-8"));
			download(SIHUO, "1", "1");
			assertTrue(read("sihuo/sh/sh001.sgf").startsWith("(;GM[1]FF[4]SZ[19])"));
		} finally {
			other.stop();
			delete(folder);
		}
	}

	@Test(timeout = 30000)
	public void aFolderThatCannotBeMadeEndsTheRunWithTheErrorLogged() throws Exception {
		// A plain file named sihuo takes the folder's place, so the folder cannot be made. The
		// timeout fails the test if the run never ends.
		Files.write(new File(base, "sihuo").toPath(), "a file".getBytes("UTF-8"));
		download(SIHUO, "1", "1");
		assertTrue(read("error.log").contains("Error in loading page"));
	}
}
