package com.ralvenex.WeiQiLet.Main;

import com.amazon.kindle.kindlet.ui.KTextOptionListMenu;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import standin.KindleLauncher;

/** Runs WeiQiLet in the Kindle stand-in's launcher on a home folder, and drives it as a user. */
class Kindle {
	static final int SELECT = 61451, PREVIOUS_PAGE = 61450, NEXT_PAGE = 61449, TOGGLE = 61443;

	final File home;
	KindleLauncher launcher;
	WeiQiLet kindlet;

	Kindle(File home) {
		this.home = home;
	}

	Kindle start() throws Exception {
		onEdt(() -> {
			launcher = new KindleLauncher(home);
			kindlet = (WeiQiLet) launcher.start();
			return null;
		});
		return this;
	}

	void close() throws Exception {
		onEdt(() -> {
			launcher.close();
			launcher = null;
			return null;
		});
	}

	/** Writes an SGF file under home, e.g. "qipu/pro/a.sgf". */
	File sgf(String path, String text, String charset) throws Exception {
		File file = new File(home, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(Charset.forName(charset)));
		return file;
	}

	File sgf(String path, String text) throws Exception {
		return sgf(path, text, "UTF-8");
	}

	void key(int code) throws Exception {
		key(code, 0, KeyEvent.CHAR_UNDEFINED);
	}

	void shiftKey(int code) throws Exception {
		key(code, KeyEvent.SHIFT_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
	}

	/** Types letters and digits, one key release each. */
	void type(String chars) throws Exception {
		for (char c : chars.toCharArray()) {
			key(KeyEvent.getExtendedKeyCodeForChar(c), 0, c);
		}
	}

	void key(int code, int modifiers, char c) throws Exception {
		onEdt(() -> {
			Container root = launcher.getRootContainer();
			KeyEvent e = new KeyEvent(root, KeyEvent.KEY_RELEASED, 0L, modifiers, code, c);
			for (KeyListener listener : root.getKeyListeners()) {
				listener.keyReleased(e);
			}
			return null;
		});
	}

	/** Chooses an item of the Kindlet's Menu by its label. */
	void menu(String label) throws Exception {
		onEdt(() -> {
			for (int i = 0; i < launcher.getMenu().getItemCount(); i++) {
				Component item = launcher.getMenu().getItem(i);
				if (item instanceof JMenuItem && label.equals(((JMenuItem) item).getText())) {
					((JMenuItem) item).doClick();
					return null;
				}
			}
			throw new AssertionError("no menu item " + label);
		});
	}

	/** Picks choice index of the option list menu with this title. */
	void option(String title, int index) throws Exception {
		onEdt(() -> {
			((JMenuItem) optionMenu(title).getMenuComponent(index)).doClick();
			return null;
		});
	}

	KTextOptionListMenu optionMenu(String title) {
		for (Component c : launcher.getTextOptionPane().getMenuComponents()) {
			if (((KTextOptionListMenu) c).getText().equals(title)) {
				return (KTextOptionListMenu) c;
			}
		}
		return null;
	}

	/** The card being shown. */
	Component card() throws Exception {
		return onEdt(() -> {
			for (Component c : launcher.getRootContainer().getComponents()) {
				if (c.isVisible()) {
					return c;
				}
			}
			return null;
		});
	}

	GroupPanel groups() {
		return (GroupPanel) launcher.getRootContainer().getComponent(0);
	}

	/** The newest card of this class: the one in use after mode switches. */
	<T> T newest(Class<T> type) {
		Component[] cards = launcher.getRootContainer().getComponents();
		for (int i = cards.length - 1; i >= 0; i--) {
			if (type.isInstance(cards[i])) {
				return type.cast(cards[i]);
			}
		}
		return null;
	}

	ListPanel list() {
		return newest(ListPanel.class);
	}

	Player player() {
		return newest(Player.class);
	}

	/** Closes the open message dialog and gives its title and message. */
	String[] closeDialog() throws Exception {
		return onEdt(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isVisible()) {
					JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane();
					w.dispose();
					return new String[] { ((JDialog) w).getTitle(), (String) pane.getMessage() };
				}
			}
			return null;
		});
	}

	JSONObject json(String name) throws Exception {
		return (JSONObject) new JSONParser().parse(new String(
				Files.readAllBytes(new File(home, name).toPath()), "UTF-8"));
	}

	/** The group of a list file (e.g. "QipuList.json") whose name starts with prefix, or null. */
	JSONObject group(String listFile, String prefix) throws Exception {
		for (Object g : (org.json.simple.JSONArray) json(listFile).get("groups")) {
			if (((String) ((JSONObject) g).get("groupName")).startsWith(prefix)) {
				return (JSONObject) g;
			}
		}
		return null;
	}

	/** A private field of the Kindlet's own classes, read as the screen shows it. */
	static Object field(Object target, String name) throws Exception {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(target);
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	static <T> T onEdt(Callable<T> action) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> failure = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(action.call());
			} catch (Exception e) {
				failure.set(e);
			}
		});
		if (failure.get() != null) {
			throw failure.get();
		}
		return result.get();
	}
}
