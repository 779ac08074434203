/*
 * The Kindlet entry point for a Go record viewer with three modes: 0 plays local SGF files, 1
 * plays quizzes, and 2 plays SGFs from a web list. It builds four cards under a CardLayout: group
 * list, file list, player, and a blank card shown between them. Key releases, menu actions and
 * option-pane selections all arrive here and are routed by the current card and mode. create reads
 * settings.json and then builds the menu, option pane and cards, and start restores the saved
 * group and file selection. Switching mode rebuilds cards 1 and 2 through initComponents and then
 * calls start again, and destroy writes the settings back.
 */
package com.ralvenex.WeiQiLet.Main;

import com.amazon.kindle.kindlet.Kindlet;
import com.amazon.kindle.kindlet.KindletContext;
import com.amazon.kindle.kindlet.ui.KMenu;
import com.amazon.kindle.kindlet.ui.KMenuItem;
import com.amazon.kindle.kindlet.ui.KOptionPane;
import com.amazon.kindle.kindlet.ui.KPanel;
import com.amazon.kindle.kindlet.ui.KRepaintManager;
import com.amazon.kindle.kindlet.ui.KTextOptionListMenu;
import com.amazon.kindle.kindlet.ui.KTextOptionMenuItem;
import com.amazon.kindle.kindlet.ui.KTextOptionPane;
import com.amazon.kindle.kindlet.ui.KindletUIResources;
import com.ralvenex.WeiQiLet.util.Translation;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.FileAppender;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class WeiQiLet implements Kindlet, KeyListener, ActionListener,
		KOptionPane.MessageDialogListener, ItemListener {

	/**
	 * Taken off the toolkit's screen height in create, so the cards are sized to the area below
	 * the title bar.
	 */
	private static int titlebarHeight = 40;

	/**
	 * charset is the encoding picked from the Reload menu and saved in the settings. groupCharset
	 * is the encoding used to load the selected group's SGFs, and it differs from charset only in
	 * mode 2.
	 */
	private String charset = "ISO8859_1", groupCharset = charset;

	/**
	 * Used as the dialog title by about.
	 */
	private static String title = "WeiQiLe-t 3.02";
	/**
	 * Card names indexed by card number: 0 is the group list, 1 the file list, 2 the player and 3
	 * the blank panel that showCard paints first.
	 */
	private static String cardName[] = { "GroupPanel", "ListPanel", "Player",
			"WhitePanel" };
	/**
	 * These two arrays are parallel: index i of charsets is a menu label and index i of
	 * charsetNames is the encoding sent in that item's "Reload_" action command.
	 */
	private static String[] charsets = { "GB18030", "Big5", "UTF-8", "Latin1" };
	private static String[] charsetNames = { "GB18030", "Big5_HKSCS", "UTF-8",
			"ISO8859_1" };

	/**
	 * Moves per fast-forward step, indexed by fastForward, so the default index 1 gives 5.
	 */
	private static int[] fastForwardMoves = { 3, 5, 10, 15, 20 };

	/**
	 * Only labels the autoplay menu; players receive autoPlay + 1, which equals the shown entry
	 * for these values, e.g. index 1 shows and passes 2.
	 */
	private static int[] autoPlayIntervals = { 1, 2, 3, 4, 5 };

	/**
	 * The menu index is stored, not the offset. Players receive the index minus 2, which is the
	 * entry shown: the default index 2 passes 0 and indices 0 to 6 pass -2 to 4.
	 */
	private static int[] offsets = { -2, -1, 0, 1, 2, 3, 4 };

	/**
	 * Labels for both font menus; getFontName and getMoveNumberFontName map index 0 to serif, 1 to
	 * sans-serif and anything else to monospace.
	 */
	private static String[] fontnames = { "Serif", "Sans", "Mono" };

	/**
	 * The order must match setLocale and getLocaleFontName: 0 English, 1 traditional Chinese, 2
	 * simplified Chinese.
	 */
	private static String[] languages = { "English", "Chi-Trad", "Chi-Simp" };

	/**
	 * Labels for the comment speed menu; each matches commentSpeeds at the same index.
	 */
	private static String[] strCommentSpeeds = { "Same", "Slower", "Slow",
			"x-Slow", "Pause" };

	/**
	 * Labels for the comment font menu; each matches commentFontSizes at the same index.
	 */
	private static String[] strCommentFontSize = { "x-Small", "Small",
			"Medium", "Large" };

	/**
	 * Board image folder names; getBoardDir reads indices 0 to 2 from jar resources and indices 3
	 * and 4 from the images folder in the home directory.
	 */
	private static String[] boards = { "Shell", "YunZi", "Plain", "User1",
			"User2" };

	/**
	 * Labels for the board size menu; each matches boardMargins at the same index.
	 */
	private static String[] boardSizes = { "Big", "Normal", "Small" };

	/**
	 * Point sizes handed to players, so the default commentFontSize 1 gives 18.
	 */
	private static int[] commentFontSizes = { 16, 18, 21, 25 };

	/**
	 * Values passed to setCommentSpeed by index; the default index 2 passes 4, and "Pause" passes
	 * -1.
	 */
	private static int[] commentSpeeds = { 0, 2, 4, 6, -1 };

	/**
	 * Margins passed to players as the board size, so the default boardSize 1 gives 15 and "Small"
	 * gives 30.
	 */
	private static int[] boardMargins = { 1, 15, 30 };

	/**
	 * Static so other classes can read them; create fills them from the platform's UI resources
	 * before any card is built.
	 */
	public static Color White, Black, Gray, LightGray;

	/**
	 * SelectedColor is not fetched on its own; create sets it to LightGray.
	 */
	public static Color GridLineColor, BgColor, SelectedColor;

	/** Layout switching between the cards of the root container. */
	private CardLayout cardLayout = new CardLayout();

	/** The card index of the current component being displayed */
	private int currentCard = 0;

	/** Components to be dispalyed on cards in cardLayout */
	private Component[] cardComponents = new Component[4];

	/**
	 * The list model of the current mode; in mode 2 it is the same object as zhiBoList.
	 */
	private SgfList sgfList;

	/**
	 * Shared by all cards; create stores the toolkit size minus titlebarHeight.
	 */
	protected static Dimension screenSize;

	/**
	 * json is the list file of the current mode and fileSettings is settings.json in the home
	 * directory. sgfDir is the local SGF folder in modes 0 and 1 and null in mode 2.
	 */
	private File sgfDir, json, fileSettings;

	/**
	 * The list entry of the game loaded in mode 2; its LASTMOVE string records the move number to
	 * resume at.
	 */
	private JSONObject currentSGF = null;

	/**
	 * Kept across mode switches so the web list is parsed only once. It is dropped when Reload
	 * fails and replaced by ClearList.
	 */
	private ZhiBoList zhiBoList = null;

	/**
	 * Menu indices into the arrays above; all are read from and written to settings.json under
	 * their own keys.
	 */
	private int language = 0, fontname = 0, mnFontname = 1, fastForward = 1,
			autoPlay = 1, commentSpeed = 2, commentFontSize = 1;

	/**
	 * Maps to the Reverse Keys menu, where true selects "Yes" at index 0.
	 */
	private boolean reversedKeys = true;

	/**
	 * The move-number offsets are menu indices, so players get the value minus 2. The init fields
	 * hold the saved group and file selection of each mode, with -1 meaning none; start replaces a
	 * -1 with the panel's current selection.
	 */
	private int mnOffsetX = 2, mnOffsetY = 2, initQipuGroup = -1,
			initQipu = -1, initQuizGroup = -1, initQuiz = -1,
			initZhiBoGroup = -1, initZhiBo = -1;

	/**
	 * Passed to each new SGFPlayer; before switching to Quiz mode it is copied back from the
	 * outgoing SGFPlayer.
	 */
	private boolean initShowCoordinates = false;

	/**
	 * Passed to each new SGFPlayer and refreshed the same way as initShowCoordinates.
	 */
	private int initShowMoveNumber = 1;

	/**
	 * Checked once when plain Space leaves the blank card in modes 0 and 2; if true, autoplay
	 * starts and the flag is cleared.
	 */
	private boolean isAutoPlay = false;

	/**
	 * Together these pick the 3D/Thick Border entry: 3D on gives 0 and off gives 2, then a thin
	 * border adds 1.
	 */
	private boolean _3D = true, thickBorder = false;

	/**
	 * Indices into boards and boardSizes, also used as the selected indices of their menus.
	 */
	private int board = 0, boardSize = 1;

	/**
	 * Reset by start, by every key release and by every option change; isSSWarning measures idle
	 * time from it.
	 */
	private long startTime;

	private int mode = 0; // 0 for Qipu mode, 1 for Quiz mode, 2 for WebQipu
							// mode

	private static Logger logger;

	/** The context provided when the Kindlet is created. */
	private KindletContext kContext;

	/** The root container used by the Kindlet. */
	private Container rootContainer;

	/** The menu used by the Kindlet. */
	private KMenu menu;

	/** The option pane shown above the Player screen. */
	private KTextOptionPane textOptionPane;

	/**
	 * The two mode-switch items always name the two modes other than the current one;
	 * actionPerformed relabels them after each switch.
	 */
	private KMenuItem miMode_1, miMode_2;

	/**
	 * Each option menu registers this class as its item listener, and itemStateChanged tells them
	 * apart by reference.
	 */
	private KTextOptionListMenu langOptionMenu;

	private KTextOptionListMenu keysOptionMenu;

	private KTextOptionListMenu forwardOptionMenu;

	private KTextOptionListMenu autoplayOptionMenu;

	private KTextOptionListMenu commentSpeedOptionMenu;

	private KTextOptionListMenu commentFontOptionMenu;

	private KTextOptionListMenu fontOptionMenu;

	private KTextOptionListMenu mnFontOptionMenu;

	private KTextOptionListMenu mnOffsetXOptionMenu;

	private KTextOptionListMenu mnOffsetYOptionMenu;

	private KTextOptionListMenu boardFeaturesOptionMenu;

	private KTextOptionListMenu boardOptionMenu;

	private KTextOptionListMenu boardSizeOptionMenu;

	/** Called exactly once on instantiation of the Kindlet. */
	public void create(KindletContext context) {
        // The colours are fetched before any card is built, because the blank card below uses
        // BgColor.
        KindletUIResources kindletUi = KindletUIResources.getInstance();
		White =kindletUi.getColor(KindletUIResources.KColorName.WHITE);
		Black =kindletUi.getColor(KindletUIResources.KColorName.BLACK);
		LightGray = kindletUi.getColor(KindletUIResources.KColorName.LIGHT_GRAY);
		Gray = kindletUi.getColor(KindletUIResources.KColorName.DARK_GRAY);
		GridLineColor =kindletUi.getColor(KindletUIResources.KColorName.GRAY_14);
		BgColor = kindletUi.getBackgroundColor(KindletUIResources.KColorName.GRAY_02);

        SelectedColor = LightGray;

		kContext = context;
		rootContainer = kContext.getRootContainer();
		rootContainer.setLayout(cardLayout);

		// Settings must be read before the menu, the option pane and the cards are built, since
		// all three use the mode, indices and charset loaded here.
		fileSettings = new File(kContext.getHomeDirectory(), "settings.json");
		readSettings(fileSettings);

		// Set screen size
		screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		screenSize.height = screenSize.height - titlebarHeight;

		// setSubTitle, initMenu and initKTextOptionPane each branch on the mode just read from the
		// settings.
		setSubTitle();
		initMenu();
		initKTextOptionPane();

		// Create card components
		// 0: Panel with all groups
		cardComponents[0] = new GroupPanel(this, screenSize, null);
		// Card 0 is built only here and survives every mode switch; initComponents replaces only
		// cards 1 and 2.
		rootContainer.add(cardName[0], cardComponents[0]);

		// This must come after card 0 exists, because initComponents fills or clears the group
		// panel.
		initComponents();

		// 3: WhitePanel
		cardComponents[3] = new KPanel();
		cardComponents[3].setBackground(BgColor);
		rootContainer.add(cardName[3], cardComponents[3]);

		// All keys are handled at the root container. Turning off focus traversal keys lets keys
		// such as Tab reach keyReleased as ordinary key events.
		rootContainer.addKeyListener(this);
		rootContainer.setFocusTraversalKeysEnabled(false);
	}

	/** Called exactly once when the Kindlet is destroyed. */
	public void destroy() {
		// The settings and the last move are saved first, while the cards are still referenced.
		writeSettings();
		saveLastMove();
		// The web list is written back only if mode 2 was entered during this run.
		if (zhiBoList != null) {
			zhiBoList.writeJSON();
		}

		((GroupPanel) cardComponents[0]).cleanUp();
		((ListPanel) cardComponents[1]).cleanUp();
		// The player card's class depends on the mode: QuizPlayer in mode 1, SGFPlayer in modes 0
		// and 2.
		switch (mode) {
		case 1:
			((QuizPlayer) cardComponents[2]).cleanUp();
			break;

		default:
			((SGFPlayer) cardComponents[2]).cleanUp();
			break;
		}

		// The logger exists only if getLogger was called, so log4j is shut down only then.
		if (logger != null)
			LogManager.shutdown();

		// release references
		cardComponents = null;
		sgfList = null;

		System.gc();
	}

	/**
	 * Called each time the Kindlet is started. When destroy has been called,
	 * objects may be created only from start.
	 */
	public void start() {
		// Restarting counts as activity for isSSWarning.
		startTime = System.currentTimeMillis();

		// The group card is shown first, so the simulated select key below runs its card-0 branch.
		showCard(0);

		int initGroup, initSGF;
		// For the current mode, a saved index of -1 is replaced by the panel's current selection,
		// so the mode's init fields end up matching what is shown.
		switch (mode) {
		case 1:
			if (initQuizGroup == -1) {
				initQuizGroup = ((GroupPanel) cardComponents[0])
						.getSelectedLabel();
			}
			initGroup = initQuizGroup;

			if (initQuiz == -1) {
				initQuiz = ((ListPanel) cardComponents[1]).getSelectedLabel();
			}
			initSGF = initQuiz;
			break;

		case 2:
			if (initZhiBoGroup == -1) {
				initZhiBoGroup = ((GroupPanel) cardComponents[0])
						.getSelectedLabel();
			}
			initGroup = initZhiBoGroup;

			if (initZhiBo == -1) {
				initZhiBo = ((ListPanel) cardComponents[1]).getSelectedLabel();
			}
			initSGF = initZhiBo;
			break;

		default:
			if (initQipuGroup == -1) {
				initQipuGroup = ((GroupPanel) cardComponents[0])
						.getSelectedLabel();
			}
			initGroup = initQipuGroup;

			if (initQipu == -1) {
				initQipu = ((ListPanel) cardComponents[1]).getSelectedLabel();
			}
			initSGF = initQipu;
			break;
		}

		// The group is selected and its charset computed before the list is filled, because the
		// select key handler loads the list using that selection.
		if (initGroup > -1) {
			((GroupPanel) cardComponents[0]).select(initGroup);
			groupCharset = getSelectedGroupCharset();

			// simulate the select key to pop ListPanel with the group's SGFs
			KeyEvent s = new KeyEvent(rootContainer, KeyEvent.KEY_RELEASED, 0L,
					0, 61451, KeyEvent.CHAR_UNDEFINED);
			// Since currentCard is 0, this runs the select branch of keyReleased. It fills the
			// list panel and shows card 1, but only if the selected group has a non-null file
			// array.
			keyReleased(s);

			// The saved file index is applied only after the list panel has been filled with the
			// group's files.
			if (initSGF > -1) {
				((ListPanel) cardComponents[1]).select(initSGF);
			}
		}
	}

	/**
	 * Called each time the Kindlet is stopped. This method is called on a
	 * Kindlet that is in the Active state when the application manager requests
	 * that it become Paused.
	 */
	public void stop() {
		// nothing to do here
	}

	/**
	 * Initialize the components on this Kindlet.
	 **/
	private void initComponents() {
		// The cards of the mode being left go before their replacements come in.
		for (int i = 1; i < 3; i++) {
			// On the first call, from create, cards 1 and 2 are still null, so nothing is removed.
			if (cardComponents[i] != null)
				rootContainer.remove(cardComponents[i]);
		}
		// Create individual cards
		switch (mode) {
		// Quiz mode uses QuizList.json and a quiz folder in the home directory, creating each one
		// if it is missing.
		case 1:
			json = new File(kContext.getHomeDirectory(), "QuizList.json");
			try {
				if (!json.exists()) {
					json.createNewFile();
				}
				sgfList = new QuizList(this, json);

				sgfDir = new File(kContext.getHomeDirectory(), "quiz");
				if (!sgfDir.exists()) {
					sgfDir.mkdir();
				}
			} catch (IOException ioe) {
				getLogger().error("Error in creating quizList.json", ioe);
			}
			cardComponents[1] = new QuizListPanel(this, screenSize, null, "");
			// QuizPlayer gets only board, move-number, comment-font and image settings; the
			// autoplay, fast-forward, comment-speed, key and coordinate settings go to SGFPlayer
			// only.
			cardComponents[2] = new QuizPlayer(this, screenSize,
					boardMargins[boardSize], mnOffsetX - 2, mnOffsetY - 2,
					commentFontSizes[commentFontSize], _3D, thickBorder,
					getBoardDir());
			break;

		case 2:
			// Web mode keeps no local SGF folder, which is why sgfDir is set to null below.
			json = new File(kContext.getHomeDirectory(), "WebQipuList.json");
			try {
				if (!json.exists()) {
					json.createNewFile();
				}
				// the web list is parsed only once and then kept
				if (zhiBoList == null) {
					zhiBoList = new ZhiBoList(this, json);
					zhiBoList.parseJSONList();
				}
				sgfList = zhiBoList;
				// The group panel is cleared when the list has no groups, and then setQipuGroups
				// receives that same value either way.
				if (sgfList.get(SgfList.QIPUGROUPS) == null)
					((GroupPanel) cardComponents[0]).clearPanel();
				((GroupPanel) cardComponents[0])
						.setQipuGroups((JSONArray) sgfList
								.get(SgfList.QIPUGROUPS));

				sgfDir = null;
			} catch (IOException ioe) {
				getLogger().error("Error in creating WebQipuList.json", ioe);
			}
			cardComponents[1] = new QipuListPanel(this, screenSize, null, "");
			// autoPlay + 1 turns the menu index into seconds, e.g. the default 1 passes 2. The
			// move-number offsets drop 2, e.g. the default index 2 passes 0.
			cardComponents[2] = new SGFPlayer(this, screenSize,
					boardMargins[boardSize], initShowCoordinates,
					initShowMoveNumber, reversedKeys,
					fastForwardMoves[fastForward], autoPlay + 1,
					commentSpeeds[commentSpeed], mnOffsetX - 2, mnOffsetY - 2,
					commentFontSizes[commentFontSize], _3D, thickBorder,
					getBoardDir());
			break;

		default: // Qipu mode:
			// Qipu mode uses QipuList.json and a qipu folder in the home directory, creating each
			// one if it is missing.
			json = new File(kContext.getHomeDirectory(), "QipuList.json");
			try {
				if (!json.exists())
					json.createNewFile();
				sgfList = new QipuList(this, json);

				sgfDir = new File(kContext.getHomeDirectory(), "qipu");
				if (!sgfDir.exists()) {
					sgfDir.mkdir();
				}
			} catch (IOException ioe) {
				getLogger().error("Error in creating qipuList.json", ioe);
			}
			cardComponents[1] = new QipuListPanel(this, screenSize, null, "");
			cardComponents[2] = new SGFPlayer(this, screenSize,
					boardMargins[boardSize], initShowCoordinates,
					initShowMoveNumber, reversedKeys,
					fastForwardMoves[fastForward], autoPlay + 1,
					commentSpeeds[commentSpeed], mnOffsetX - 2, mnOffsetY - 2,
					commentFontSizes[commentFontSize], _3D, thickBorder,
					getBoardDir());
		}

		// Modes 0 and 1 parse their list file on every rebuild, whereas mode 2 filled the group
		// panel above. If parsing fails, both the group panel and the list panel are cleared.
		if (mode != 2) {
			if (sgfList.parseJSONList()) {
				((GroupPanel) cardComponents[0])
						.setQipuGroups((JSONArray) sgfList
								.get(SgfList.QIPUGROUPS));
			} else { // clear the first two panels if
						// QipuList is invalid
				((GroupPanel) cardComponents[0]).clearPanel();
				((ListPanel) cardComponents[1]).clearPanel();
			}
		}

		// add the list and player cards
		for (int i = 1; i < 3; i++) {
			// The new cards are added under the fixed names, so showCard can find them.
			rootContainer.add(cardName[i], cardComponents[i]);
		}
	}

	/** Set up the menu items, and installs the menu. */
	private void initMenu() {
		// A new menu replaces the Kindlet's menu, but this class calls initMenu only from create;
		// later mode changes just relabel the two items.
		menu = new KMenu();

		// ChangeMode1 and ChangeMode2 are fixed commands that actionPerformed maps by the current
		// mode. From mode 0, ChangeMode1 leads to Quiz (1) and ChangeMode2 to Web (2); from mode 1
		// they lead to 0 and 2, and from mode 2 to 0 and 1.
		switch (mode) {
		case 1:
			miMode_1 = new KMenuItem("SGF Player");
			miMode_2 = new KMenuItem("Web SGF Player");
			break;

		case 2:
			miMode_1 = new KMenuItem("SGF Player");
			miMode_2 = new KMenuItem("Quiz Player");
			break;

		default:
			miMode_1 = new KMenuItem("Quiz Player");
			miMode_2 = new KMenuItem("Web SGF Player");
			break;
		}
		miMode_1.setActionCommand("ChangeMode1");
		miMode_2.setActionCommand("ChangeMode2");
		miMode_1.addActionListener(this);
		miMode_2.addActionListener(this);
		menu.add(miMode_1);
		menu.add(miMode_2);
		menu.addSeparator();

		// menu items to reload with a charset
		KMenuItem menuItem;
		// Each item carries its encoding in the command; for example the "Big5" item sends
		// "Reload_Big5_HKSCS", and actionPerformed strips the seven-character prefix.
		for (int i = 0; i < charsets.length; i++) {
			menuItem = new KMenuItem(charsets[i]);
			menuItem.setActionCommand("Reload_" + charsetNames[i]);
			menuItem.addActionListener(this);
			menu.add(menuItem);
		}
		menu.addSeparator();

		// menu items for sgfList
		menuItem = new KMenuItem("Clear List");
		menuItem.setActionCommand("ClearList");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menuItem = new KMenuItem("About");
		menuItem.setActionCommand("About");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		// This must run after every item is added, because setMenuFont only styles the items
		// already in the menu.
		setMenuFont();

		kContext.setMenu(menu);
	}

	/**
	 * Applies the chosen text font family at size 22 to each menu item; itemStateChanged calls it
	 * again when the text font changes.
	 */
	private void setMenuFont() {
        Font menuFont = KindletUIResources.getInstance().getFont(getFontName(), 22, KindletUIResources.KFontStyle.PLAIN);
		for (int i = menu.getItemCount() - 1; i >= 0; i--){
			menu.getItem(i).setFont(menuFont);
		}
	}

	/**
	 * Initialize the KTextOptionPane to show at the top of the Kindlet. Uses
	 * instance variables for the components.
	 **/
	private void initKTextOptionPane() {
		// The order of the addListMenu calls sets each menu's position: board size 0, board 1,
		// features 2 and comment font 3. The four SGF-only menus follow at 4 to 7, which is where
		// the mode-switch handlers insert them.
		textOptionPane = new KTextOptionPane();

		int i;

		// ListMenus for textOptionPane
		boardSizeOptionMenu = new KTextOptionListMenu("Board Size");
		for (i = 0; i < boardSizes.length; i++) {
			KTextOptionMenuItem optionItem = new KTextOptionMenuItem(
					boardSizes[i]);
			boardSizeOptionMenu.add(optionItem);
		}
		boardSizeOptionMenu.setSelectedIndex(boardSize);
		boardSizeOptionMenu.addItemListener(this);
		textOptionPane.addListMenu(boardSizeOptionMenu);

		boardOptionMenu = new KTextOptionListMenu("Board & Stones");
		for (i = 0; i < boards.length; i++) {
			KTextOptionMenuItem optionItem = new KTextOptionMenuItem(boards[i]);
			boardOptionMenu.add(optionItem);
		}
		boardOptionMenu.setSelectedIndex(board);
		boardOptionMenu.addItemListener(this);
		textOptionPane.addListMenu(boardOptionMenu);

		boardFeaturesOptionMenu = new KTextOptionListMenu("3D/Thick Border");
		KTextOptionMenuItem yy = new KTextOptionMenuItem("Y/Y");
		KTextOptionMenuItem yn = new KTextOptionMenuItem("Y/N");
		KTextOptionMenuItem ny = new KTextOptionMenuItem("N/Y");
		KTextOptionMenuItem nn = new KTextOptionMenuItem("N/N");
		boardFeaturesOptionMenu.add(yy);
		boardFeaturesOptionMenu.add(yn);
		boardFeaturesOptionMenu.add(ny);
		boardFeaturesOptionMenu.add(nn);
		// For example, 3D on with a thin border gives 0 + 1 = 1, which selects "Y/N".
		int index = _3D ? 0 : 2;
		index += thickBorder ? 0 : 1;
		boardFeaturesOptionMenu.setSelectedIndex(index);
		boardFeaturesOptionMenu.addItemListener(this);
		textOptionPane.addListMenu(boardFeaturesOptionMenu);

		commentFontOptionMenu = new KTextOptionListMenu("Comment Font");
		for (i = 0; i < strCommentFontSize.length; i++) {
			KTextOptionMenuItem optionItem = new KTextOptionMenuItem(
					strCommentFontSize[i]);
			commentFontOptionMenu.add(optionItem);
		}
		commentFontOptionMenu.setSelectedIndex(commentFontSize);
		commentFontOptionMenu.addItemListener(this);
		textOptionPane.addListMenu(commentFontOptionMenu);

		autoplayOptionMenu = new KTextOptionListMenu("AutoPlay Period");
		for (i = 0; i < autoPlayIntervals.length; i++) {
			KTextOptionMenuItem optionItem = new KTextOptionMenuItem(
					String.valueOf(autoPlayIntervals[i]));
			autoplayOptionMenu.add(optionItem);
		}
		// This menu, and the next three, are only configured here; whether they are attached
		// depends on the mode check further down.
		autoplayOptionMenu.setSelectedIndex(autoPlay);
		autoplayOptionMenu.addItemListener(this);

		commentSpeedOptionMenu = new KTextOptionListMenu("Comment Speed");
		for (i = 0; i < strCommentSpeeds.length; i++) {
			KTextOptionMenuItem optionItem = new KTextOptionMenuItem(
					strCommentSpeeds[i]);
			commentSpeedOptionMenu.add(optionItem);
		}
		commentSpeedOptionMenu.setSelectedIndex(commentSpeed);
		commentSpeedOptionMenu.addItemListener(this);

		forwardOptionMenu = new KTextOptionListMenu("Fast Forward");
		for (i = 0; i < fastForwardMoves.length; i++) {
			KTextOptionMenuItem optionItem = new KTextOptionMenuItem(
					String.valueOf(fastForwardMoves[i]));
			forwardOptionMenu.add(optionItem);
		}
		forwardOptionMenu.setSelectedIndex(fastForward);
		forwardOptionMenu.addItemListener(this);

		keysOptionMenu = new KTextOptionListMenu("Reverse Keys");
		KTextOptionMenuItem yes = new KTextOptionMenuItem("Yes");
		KTextOptionMenuItem no = new KTextOptionMenuItem("No");
		keysOptionMenu.add(yes);
		keysOptionMenu.add(no);
		// true selects index 0, "Yes".
		keysOptionMenu.setSelectedIndex(reversedKeys ? 0 : 1);
		keysOptionMenu.addItemListener(this);

		// The four SGF-only menus are built in every mode but attached here only when starting in
		// mode 0 or 2. The mode-switch handlers later insert them at indices 4 to 7 or remove them.
		if (mode != 1) { // Qipu or WebQipu mode
			textOptionPane.addListMenu(autoplayOptionMenu);
			textOptionPane.addListMenu(commentSpeedOptionMenu);
			textOptionPane.addListMenu(forwardOptionMenu);
			textOptionPane.addListMenu(keysOptionMenu);
		}

		// The entries show the offsets -2 to 4, but the selected index is the stored menu index
		// itself; the default 2 shows 0.
		mnOffsetXOptionMenu = new KTextOptionListMenu("Move No. X");
		for (i = 0; i < offsets.length; i++) {
			KTextOptionMenuItem optionItem = new KTextOptionMenuItem(
					String.valueOf(offsets[i]));
			mnOffsetXOptionMenu.add(optionItem);
		}
		mnOffsetXOptionMenu.setSelectedIndex(mnOffsetX);
		mnOffsetXOptionMenu.addItemListener(this);
		textOptionPane.addListMenu(mnOffsetXOptionMenu);

		mnOffsetYOptionMenu = new KTextOptionListMenu("Move No. Y");
		for (i = 0; i < offsets.length; i++) {
			KTextOptionMenuItem optionItem = new KTextOptionMenuItem(
					String.valueOf(offsets[i]));
			mnOffsetYOptionMenu.add(optionItem);
		}
		mnOffsetYOptionMenu.setSelectedIndex(mnOffsetY);
		mnOffsetYOptionMenu.addItemListener(this);
		textOptionPane.addListMenu(mnOffsetYOptionMenu);

		mnFontOptionMenu = new KTextOptionListMenu("Move No. Font");
		for (i = 0; i < fontnames.length; i++) {
			KTextOptionMenuItem optionItem = new KTextOptionMenuItem(
					fontnames[i]);
			mnFontOptionMenu.add(optionItem);
		}
		mnFontOptionMenu.setSelectedIndex(mnFontname);
		mnFontOptionMenu.addItemListener(this);
		textOptionPane.addListMenu(mnFontOptionMenu);

		fontOptionMenu = new KTextOptionListMenu("Text Font");
		for (i = 0; i < fontnames.length; i++) {
			KTextOptionMenuItem optionItem = new KTextOptionMenuItem(
					fontnames[i]);
			fontOptionMenu.add(optionItem);
		}
		fontOptionMenu.setSelectedIndex(fontname);
		fontOptionMenu.addItemListener(this);
		textOptionPane.addListMenu(fontOptionMenu);

		langOptionMenu = new KTextOptionListMenu("Language");
		for (i = 0; i < languages.length; i++) {
			KTextOptionMenuItem optionItem = new KTextOptionMenuItem(
					languages[i]);
			langOptionMenu.add(optionItem);
		}
		langOptionMenu.setSelectedIndex(language);
		langOptionMenu.addItemListener(this);
		textOptionPane.addListMenu(langOptionMenu);

		// The pane is installed only after every menu has been added, including the SGF-only ones
		// when they apply.
		kContext.setTextOptionPane(textOptionPane);
	}

	/**
	 * Shows card n by first showing the blank card, forcing a full repaint, and then showing n.
	 * When n equals currentCard this redraws the current card, which the Z key, page keys and
	 * onClose use as a refresh.
	 */
	private void showCard(int n) {
		this.currentCard = n;
		cardLayout.show(rootContainer, cardName[3]);

		// repaint the blank card before showing the target card
		fullRefresh();

		// show n-th panel
		cardLayout.show(rootContainer, cardName[n]);
	}

	/**
	 * Only modes 0 to 2 set a subtitle; any other value leaves the subtitle unchanged.
	 */
	private void setSubTitle() {
		switch (mode) {
		case 0:
			kContext.setSubTitle(Translation
					.getTranslationString("SGFPlayer"));
			break;
		case 1:
			kContext.setSubTitle(Translation
					.getTranslationString("QuizPlayer"));
			break;
		case 2:
			kContext.setSubTitle(Translation
					.getTranslationString("WebSGFPlayer"));
			break;
		}

	}

	/**
	 * Only key releases are acted on, so a held key triggers one action.
	 */
	public void keyTyped(KeyEvent KE) {
		// do nothing
	}

	public void keyPressed(KeyEvent KE) {
		// do nothing
	}

	/**
	 * Dispatches a key release. While the player card is shown, mode-specific keys are handled
	 * first and return early; any other key except plain Space and Enter goes to the player. The
	 * remaining keys move between cards and move the selection in the group and file panels. Every
	 * selection change is written into the current mode's init fields so it can be saved and
	 * restored.
	 */
	public void keyReleased(KeyEvent KE) {
		startTime = System.currentTimeMillis();

		Player player;
		int sel;

		// functions implemented for individual players
		if (currentCard == 2) {
			player = (Player) cardComponents[2];

			// In Quiz mode, Left and Right move to the previous or next quiz in the list and load
			// it without leaving the player. A press that leaves the index unchanged loads
			// nothing.
			if (mode == 1) {
				if (KE.getKeyCode() == KeyEvent.VK_LEFT) {
					QuizListPanel qpanel = (QuizListPanel) cardComponents[1];
					sel = qpanel.UP();
					if (sel != initQuiz) {
						initQuiz = sel;
						String sgf = qpanel.getSelectedSGFName();
						if (sgf != null) {
							((QuizPlayer) cardComponents[2]).loadSGFGame(sgf,
									groupCharset);
						}
					}
					return;
				} else if (KE.getKeyCode() == KeyEvent.VK_RIGHT) {
					QuizListPanel qpanel = (QuizListPanel) cardComponents[1];
					sel = qpanel.DOWN();
					if (sel != initQuiz) {
						initQuiz = sel;
						String sgf = qpanel.getSelectedSGFName();
						if (sgf != null) {
							((QuizPlayer) cardComponents[2]).loadSGFGame(sgf,
									groupCharset);
						}
					}
					return;
				}
			} else if (mode == 2) {
				// Enter in Web mode reloads the current game with groupCharset and steps forward
				// again. On the main line it steps to the current move number, e.g. at move 57 it
				// reloads and calls forward(0, 57); in a variation it calls forward(0, 1000).
				if (KE.getKeyCode() == KeyEvent.VK_ENTER) {
					if (player.inVariation()) {
						player.reloadSGFGame(groupCharset);
						player.forward(0, 1000);
					} else {
						int mm = player.getMoveNumber();
						player.reloadSGFGame(groupCharset);
						player.forward(0, mm);
					}
					return;
				} else if (KE.getKeyCode() == 61450) { // page-back key
					// Shift with page-back jumps to the previous marked web SGF. saveLastMove runs
					// first to record the move reached in the game being left; the new game is
					// then loaded by URL when its name starts with "http", or as a path otherwise,
					// and resumed at its saved LASTMOVE.
					if (KE.getModifiers() == KeyEvent.SHIFT_MASK) { // Shift
																	// Key
																	// pressed
																	// at
																	// the same
																	// time
						ListPanel listpanel = (ListPanel) cardComponents[1];
						sel = listpanel.previousMarkedSGF();
						if (sel != initZhiBo && sel > -1) {
							initZhiBo = sel;
							String sgf = listpanel.getSelectedSGFName();
							if (sgf != null) {
								saveLastMove();

								if (sgf.startsWith("http")) {
									try {
										((SGFPlayer) cardComponents[2])
												.loadSGFGame(new URL(sgf),
														groupCharset);
										currentSGF = ((ListPanel) cardComponents[1])
												.getSelectedSGF();
										String lastmove = (String) currentSGF
												.get(SgfList.LASTMOVE);
										// For a URL the saved move is applied only when it is
										// positive, while for a path any saved value is passed to
										// forward.
										if (lastmove != null
												&& Integer.parseInt(lastmove) > 0) {
											((SGFPlayer) cardComponents[2])
													.forward(
															0,
															Integer.parseInt(lastmove));
										}
									} catch (MalformedURLException e) {
										getLogger()
												.error(
														"Error in loading tomqipu sgf: "
																+ sgf);
									}
								} else {
									((SGFPlayer) cardComponents[2]).loadSGFGame(
											sgf, groupCharset);
									currentSGF = ((ListPanel) cardComponents[1])
											.getSelectedSGF();
									String lastmove = (String) currentSGF
											.get(SgfList.LASTMOVE);
									if (lastmove != null) {
										((SGFPlayer) cardComponents[2])
												.forward(0,
														Integer.parseInt(lastmove));
									}
								}
							}
						}
						return;
					}
				} else if ((KE.getKeyCode() == 61449 || KE
						.getKeyCode() == 61448)
						&& KE.getModifiers() == KeyEvent.SHIFT_MASK) { // next-page keys with Shift
					// This mirrors the Shift with page-back case above, moving to the next marked
					// web SGF instead.
					ListPanel listpanel = (ListPanel) cardComponents[1];
					sel = listpanel.nextMarkedSGF();
					if (sel != initZhiBo && sel > -1) {
						initZhiBo = sel;
						String sgf = listpanel.getSelectedSGFName();
						if (sgf != null) {
							saveLastMove();

							if (sgf.startsWith("http")) {
								try {
									((SGFPlayer) cardComponents[2])
											.loadSGFGame(new URL(sgf),
													groupCharset);
									currentSGF = ((ListPanel) cardComponents[1])
											.getSelectedSGF();
									String lastmove = (String) currentSGF
											.get(SgfList.LASTMOVE);
									if (lastmove != null
											&& Integer.parseInt(lastmove) > 0) {
										((SGFPlayer) cardComponents[2])
												.forward(0,
														Integer.parseInt(lastmove));
									}
								} catch (MalformedURLException e) {
									getLogger().error(
											"Error in loading tomqipu sgf: "
													+ sgf);
								}
							} else {
								((SGFPlayer) cardComponents[2]).loadSGFGame(
										sgf, groupCharset);
								currentSGF = ((ListPanel) cardComponents[1])
										.getSelectedSGF();
								String lastmove = (String) currentSGF
										.get(SgfList.LASTMOVE);
								if (lastmove != null) {
									((SGFPlayer) cardComponents[2]).forward(0,
											Integer.parseInt(lastmove));
								}
							}
						}
					}
					return;
				}
			}

			// The player gets Space only while in a variation, and gets every other key except
			// Enter. Plain Space on the main line and Enter fall through to card switching and
			// details below; Enter in Web mode has already returned above.
			if (KE.getKeyCode() == KeyEvent.VK_SPACE && player.inVariation()
					|| KE.getKeyCode() != KeyEvent.VK_SPACE
					&& KE.getKeyCode() != KeyEvent.VK_ENTER) {
				switch (mode) {
				case 1:
					((QuizPlayer) player).keyReleased(KE);
					break;
				default:
					((SGFPlayer) player).keyReleased(KE);
					break;
				}
				return;
			}
		}

		// Z redraws the current card through the blank-card refresh in showCard.
		if (KE.getKeyCode() == KeyEvent.VK_Z) {
			showCard(currentCard);
		} else if (KE.getKeyCode() == KeyEvent.VK_SPACE) {
			// Shift with Space steps forward through the cards (0 to 1 to 2) and goes back to 0
			// from 2 or 3. Plain Space goes from 0 to 2, 1 to 0, 2 to 1 and 3 to 2.
			if (KE.getModifiers() == KeyEvent.SHIFT_MASK) { // Shift Key pressed
															// at the same time
				switch (currentCard) {
				case 0:
				case 1:
					showCard(currentCard + 1);
					break;
				default:
					showCard(0);
					break;
				}
			} else { // Shift Key not pressed
				switch (currentCard) {
				case 0:
					showCard(2);
					break;
				case 1:
					showCard(0);
					break;
				case 2:
					showCard(1);
					break;
				case 3:
					showCard(2);
					// isAutoPlay is used only once: autoplay starts and the flag is cleared.
					if (mode == 0 || mode == 2) { // Qipu Mode or zhibo Mode
						if (isAutoPlay) {
							((SGFPlayer) cardComponents[2]).startAutoPlay();
							isAutoPlay = false;
						}
					}
					break;
				}
			}
		} else if (KE.getKeyCode() == KeyEvent.VK_ENTER) {
			// Enter on the group or file card opens a details dialog with this class as its close
			// listener, so onClose redraws the card afterwards. Dialog errors are only logged.
			try {
				if (currentCard == 0) {
					switch (mode) {
					case 1:
						KOptionPane.showMessageDialog(rootContainer,
								((GroupPanel) cardComponents[0]).getDetails(),
								Translation.getTranslationString("QuizDatabase"),
								this);
						break;
					default:
						KOptionPane.showMessageDialog(rootContainer,
								((GroupPanel) cardComponents[0]).getDetails(),
								Translation.getTranslationString("QipuDatabase"),
								this);
						break;
					}
				} else if (currentCard == 1) {
					switch (mode) {
					case 1:
						KOptionPane.showMessageDialog(rootContainer,
								((ListPanel) cardComponents[1]).getDetails(),
								Translation.getTranslationString("QuizDetails"),
								this);
						break;
					default:
						KOptionPane.showMessageDialog(rootContainer,
								((ListPanel) cardComponents[1]).getDetails(),
								Translation.getTranslationString("QipuDetails"),
								this);
						break;
					}
				}
			} catch (IllegalArgumentException iae) {
				getLogger().error(
						"Error when show details: " + iae.getMessage());
			} catch (IllegalStateException ise) {
				getLogger().error("Error when show details: " + ise.getMessage());
			}
		}

		else if (KE.getKeyCode() == 61451) { // select key
			// Select on the group card fixes groupCharset before the list is filled. The list card
			// is shown only when the group has a non-null file array.
			if (currentCard == 0) { // if sgfList panel is displayed
				groupCharset = getSelectedGroupCharset();

				GroupPanel panel = (GroupPanel) cardComponents[0];
				JSONArray qipus = panel.getSelectedGroup();
				if (qipus != null) {
					ListPanel listpanel = (ListPanel) cardComponents[1];
					listpanel
							.setSgfFiles(qipus, panel.getSelectedGroupName());
					showCard(1);
				}
			} else if (currentCard == 1) {
				// Select on the file card records the move reached into the previous currentSGF,
				// unless the player is in a variation, without clearing it. It then loads the
				// chosen game by URL or path according to the mode; only mode 2 resumes at the
				// saved LASTMOVE.
				String sgf = ((ListPanel) cardComponents[1]).getSelectedSGFName();
				if (sgf != null) {
					if (currentSGF != null
							&& !((Player) cardComponents[2]).inVariation()) { // not
																				// in
																				// variation
						currentSGF.put(SgfList.LASTMOVE, Integer
								.toString(((Player) cardComponents[2])
										.getMoveNumber()));
					}

					if (sgf.startsWith("http")) {
						try {
							switch (mode) {
							case 1:
								((QuizPlayer) cardComponents[2]).loadSGFGame(
										new URL(sgf), groupCharset);
								showCard(2);
								break;

							case 2:
								((SGFPlayer) cardComponents[2]).loadSGFGame(
										new URL(sgf), groupCharset);

								currentSGF = ((ListPanel) cardComponents[1])
										.getSelectedSGF();
								String lastmove = (String) currentSGF
										.get(SgfList.LASTMOVE);
								if (lastmove != null
										&& Integer.parseInt(lastmove) > 0) {
									((SGFPlayer) cardComponents[2]).forward(0,
											Integer.parseInt(lastmove));
								}
								showCard(2);
								break;

							default:
								((SGFPlayer) cardComponents[2]).loadSGFGame(
										new URL(sgf), groupCharset);
								showCard(2);
								break;
							}
						} catch (MalformedURLException e) {
							getLogger().error("Error in loading tomqipu sgf: " + sgf);
						}
					} else {
						switch (mode) {
						case 1:
							((QuizPlayer) cardComponents[2]).loadSGFGame(sgf,
									groupCharset);
							showCard(2);
							break;

						case 2:
							((SGFPlayer) cardComponents[2]).loadSGFGame(sgf,
									groupCharset);

							currentSGF = ((ListPanel) cardComponents[1])
									.getSelectedSGF();
							String lastmove = (String) currentSGF
									.get(SgfList.LASTMOVE);
							if (lastmove != null) {
								((SGFPlayer) cardComponents[2]).forward(0,
										Integer.parseInt(lastmove));
							}
							showCard(2);
							break;

						default:
							((SGFPlayer) cardComponents[2]).loadSGFGame(sgf,
									groupCharset);
							showCard(2);
							break;
						}
					}
				}
			}
		} else if (KE.getKeyCode() == KeyEvent.VK_PAGE_UP) {
			// Page Up and Page Down move the selection by one in the visible panel; the returned
			// index becomes the current mode's saved selection.
			if (currentCard == 0) {
				switch (mode) {
				case 1:
					initQuizGroup = ((GroupPanel) cardComponents[0]).UP();
					break;
				case 2:
					initZhiBoGroup = ((GroupPanel) cardComponents[0]).UP();
					break;
				default:
					initQipuGroup = ((GroupPanel) cardComponents[0]).UP();
					break;
				}
			} else if (currentCard == 1) {
				switch (mode) {
				case 1:
					initQuiz = ((QuizListPanel) cardComponents[1]).UP();
					break;
				case 2:
					initZhiBo = ((QipuListPanel) cardComponents[1]).UP();
					break;
				default:
					initQipu = ((QipuListPanel) cardComponents[1]).UP();
					break;
				}
			}
		} else if (KE.getKeyCode() == KeyEvent.VK_PAGE_DOWN) {
			if (currentCard == 0) {
				switch (mode) {
				case 1:
					initQuizGroup = ((GroupPanel) cardComponents[0]).DOWN();
					break;
				case 2:
					initZhiBoGroup = ((GroupPanel) cardComponents[0]).DOWN();
					break;
				default:
					initQipuGroup = ((GroupPanel) cardComponents[0]).DOWN();
					break;
				}
			} else if (currentCard == 1) {
				switch (mode) {
				case 1:
					initQuiz = ((QuizListPanel) cardComponents[1]).DOWN();
					break;
				case 2:
					initZhiBo = ((QipuListPanel) cardComponents[1]).DOWN();
					break;
				default:
					initQipu = ((QipuListPanel) cardComponents[1]).DOWN();
					break;
				}
			}
		} else if (KE.getKeyCode() == KeyEvent.VK_LEFT) {
			// Left and Right use the panels' fast moves and store the resulting index the same
			// way.
			if (currentCard == 0) {
				switch (mode) {
				case 1:
					initQuizGroup = ((GroupPanel) cardComponents[0]).fastUP();
					break;
				case 2:
					initZhiBoGroup = ((GroupPanel) cardComponents[0]).fastUP();
					break;
				default:
					initQipuGroup = ((GroupPanel) cardComponents[0]).fastUP();
					break;
				}
			} else if (currentCard == 1) {
				switch (mode) {
				case 1:
					initQuiz = ((QuizListPanel) cardComponents[1]).fastUP();
					break;
				case 2:
					initZhiBo = ((QipuListPanel) cardComponents[1]).fastUP();
					break;
				default:
					initQipu = ((QipuListPanel) cardComponents[1]).fastUP();
					break;
				}
			}
		} else if (KE.getKeyCode() == KeyEvent.VK_RIGHT) {
			if (currentCard == 0) {
				switch (mode) {
				case 1:
					initQuizGroup = ((GroupPanel) cardComponents[0]).fastDOWN();
					break;
				case 2:
					initZhiBoGroup = ((GroupPanel) cardComponents[0]).fastDOWN();
					break;
				default:
					initQipuGroup = ((GroupPanel) cardComponents[0]).fastDOWN();
					break;
				}
			} else if (currentCard == 1) {
				switch (mode) {
				case 1:
					initQuiz = ((QuizListPanel) cardComponents[1]).fastDOWN();
					break;
				case 2:
					initZhiBo = ((QipuListPanel) cardComponents[1]).fastDOWN();
					break;
				default:
					initQipu = ((QipuListPanel) cardComponents[1]).fastDOWN();
					break;
				}
			}
		} else if (KE.getKeyCode() == 61450) { // page-back key
			// pageUP returns true when the page changed; only then is the new selection recorded
			// and the card redrawn through showCard.
			if (currentCard == 0) {
				if (((GroupPanel) cardComponents[0]).pageUP()) {
					switch (mode) {
					case 0:
						initQipuGroup = ((GroupPanel) cardComponents[0])
								.getSelectedLabel();
						showCard(currentCard);
						break;
					case 1:
						initQuizGroup = ((GroupPanel) cardComponents[0])
								.getSelectedLabel();
						showCard(currentCard);
						break;
					case 2:
						initZhiBoGroup = ((GroupPanel) cardComponents[0])
								.getSelectedLabel();
						showCard(currentCard);
						break;
					}
				}
			} else if (currentCard == 1) {
				if (((ListPanel) cardComponents[1]).pageUP()) {
					switch (mode) {
					case 0:
						initQipu = ((QipuListPanel) cardComponents[1])
								.getSelectedLabel();
						showCard(currentCard);
						break;
					case 1:
						initQuiz = ((QuizListPanel) cardComponents[1])
								.getSelectedLabel();
						showCard(currentCard);
						break;
					case 2:
						initZhiBo = ((QipuListPanel) cardComponents[1])
								.getSelectedLabel();
						showCard(currentCard);
						break;
					}
				}
			}
		} else if (KE.getKeyCode() == 61449 || KE.getKeyCode() == 61448) { // next-page keys

			// This mirrors the page-back case: pageDOWN reports a page change, and then the
			// selection is recorded and the card redrawn.
			if (currentCard == 0) {
				if (((GroupPanel) cardComponents[0]).pageDOWN()) {
					switch (mode) {
					case 0:
						initQipuGroup = ((GroupPanel) cardComponents[0])
								.getSelectedLabel();
						showCard(currentCard);
						break;
					case 1:
						initQuizGroup = ((GroupPanel) cardComponents[0])
								.getSelectedLabel();
						showCard(currentCard);
						break;
					case 2:
						initZhiBoGroup = ((GroupPanel) cardComponents[0])
								.getSelectedLabel();
						showCard(currentCard);
						break;
					}
				}
			} else if (currentCard == 1) {
				if (((ListPanel) cardComponents[1]).pageDOWN()) {
					switch (mode) {
					case 0:
						initQipu = ((QipuListPanel) cardComponents[1])
								.getSelectedLabel();
						showCard(currentCard);
						break;
					case 1:
						initQuiz = ((QuizListPanel) cardComponents[1])
								.getSelectedLabel();
						showCard(currentCard);
						break;
					case 2:
						initZhiBo = ((QipuListPanel) cardComponents[1])
								.getSelectedLabel();
						showCard(currentCard);
						break;
					}
				}
			}
		} else if (KE.getKeyCode() == 61443) { // toggle mark in the web SGF list
			// Toggling a mark applies only to the file list in Web mode, and the marks are what
			// the Shift page keys on the player jump between.
			if (currentCard == 1 && mode == 2) {
				((QipuListPanel) cardComponents[1]).toggleMark();
			}
		}
	}

	/**
	 * Handles the menu commands. A mode switch saves the last move, adjusts the option pane and
	 * labels, rebuilds cards 1 and 2, restores the new mode's selection through start, and re-lays
	 * out the root container. Reload re-reads the list or the game with a new charset, ClearList
	 * empties the current list file, and About shows the about dialog.
	 */
	public void actionPerformed(ActionEvent AE) {
		String command = AE.getActionCommand();

		if (command.equals("ChangeMode1")) {
			// saveLastMove must run before initComponents replaces the player it reads from.
			saveLastMove();
			switch (mode) {
			case 0:
				mode = 1;
				miMode_1.setLabel("SGF Player");
				// Quiz mode has no autoplay, comment speed, fast-forward or key menus, so they are
				// removed. The SGFPlayer's coordinate and move-number display is kept so the next
				// SGFPlayer can start with it.
				textOptionPane.remove(autoplayOptionMenu);
				textOptionPane.remove(commentSpeedOptionMenu);
				textOptionPane.remove(forwardOptionMenu);
				textOptionPane.remove(keysOptionMenu);
				initShowCoordinates = ((SGFPlayer) cardComponents[2])
						.getShowCoordinates();
				initShowMoveNumber = ((SGFPlayer) cardComponents[2])
						.getShowMoveNumber();
				initComponents();
				start();
				rootContainer.validate();
				break;

			case 1:
				mode = 0;
				miMode_1.setLabel("Quiz Player");
				// The four SGF menus are put back at positions 4 to 7, right after the comment
				// font menu, matching the order built in initKTextOptionPane.
				textOptionPane.addListMenu(4, autoplayOptionMenu);
				textOptionPane.addListMenu(5, commentSpeedOptionMenu);
				textOptionPane.addListMenu(6, forwardOptionMenu);
				textOptionPane.addListMenu(7, keysOptionMenu);

				initComponents();
				start();
				rootContainer.validate();
				break;

			case 2:
				// Modes 2 and 0 both use the SGF menus, so the option pane is left as it is.
				mode = 0;
				miMode_1.setLabel("Quiz Player");
				miMode_2.setLabel("Web SGF Player");
				initComponents();
				start();
				rootContainer.validate();
				break;
			}
			// The subtitle is updated after the mode has changed, since setSubTitle reads the new
			// mode.
			setSubTitle();
		} else if (command.equals("ChangeMode2")) {
			saveLastMove();
			switch (mode) {
			case 0:
				mode = 2;
				miMode_1.setLabel("SGF Player");
				miMode_2.setLabel("Quiz Player");
				initComponents();
				start();
				rootContainer.validate();
				break;

			case 1:
				mode = 2;
				miMode_2.setLabel("Quiz Player");
				textOptionPane.addListMenu(4, autoplayOptionMenu);
				textOptionPane.addListMenu(5, commentSpeedOptionMenu);
				textOptionPane.addListMenu(6, forwardOptionMenu);
				textOptionPane.addListMenu(7, keysOptionMenu);

				initComponents();
				start();
				rootContainer.validate();
				break;

			case 2:
				mode = 1;
				miMode_2.setLabel("Web SGF Player");
				textOptionPane.remove(autoplayOptionMenu);
				textOptionPane.remove(commentSpeedOptionMenu);
				textOptionPane.remove(forwardOptionMenu);
				textOptionPane.remove(keysOptionMenu);
				initShowCoordinates = ((SGFPlayer) cardComponents[2])
						.getShowCoordinates();
				initShowMoveNumber = ((SGFPlayer) cardComponents[2])
						.getShowMoveNumber();
				initComponents();
				start();
				rootContainer.validate();
				break;
			}
			setSubTitle();
		} else if (command.startsWith("Reload_")) {
			// For example "Reload_UTF-8" sets charset to "UTF-8", which is also saved in the
			// settings on exit.
			charset = command.substring(7);
			if (currentCard == 0) { // sgfList panel
				switch (mode) {
				// On the group card, Web mode re-parses the web list and drops zhiBoList if that
				// fails, so the next rebuild creates it again. The other modes rescan the SGF
				// folder with the new charset.
				case 2:
					if (((ZhiBoList) sgfList).parseZhiBo()) {
						((GroupPanel) cardComponents[0])
								.setQipuGroups((JSONArray) sgfList
										.get(SgfList.QIPUGROUPS));
					} else {
						zhiBoList = null;
						((GroupPanel) cardComponents[0]).clearPanel();
					}
					break;

				default:
					if (sgfList.parseDirectory(charset)) {
						((GroupPanel) cardComponents[0])
								.setQipuGroups((JSONArray) sgfList
										.get(SgfList.QIPUGROUPS));
					} else {
						((GroupPanel) cardComponents[0]).clearPanel();
					}
				}
			} else if (currentCard == 1) { // list
				switch (mode) {
				case 2:
					if (((ZhiBoList) sgfList).parseZhiBo()) {
						((GroupPanel) cardComponents[0])
								.setQipuGroups((JSONArray) sgfList
										.get(SgfList.QIPUGROUPS));
					} else {
						zhiBoList = null;
						((GroupPanel) cardComponents[0]).clearPanel();
					}
					break;

				default:
					if (sgfList.parseDirectory(charset)) {
						((GroupPanel) cardComponents[0])
								.setQipuGroups((JSONArray) sgfList
										.get(SgfList.QIPUGROUPS));
					} else {
						((GroupPanel) cardComponents[0]).clearPanel();
					}
				}
				// After the lists are re-parsed from the file card, the group card is shown,
				// because the file list was filled from the previous parse. On the player card,
				// the current game is reloaded with the new charset instead.
				showCard(0);
			} else if (currentCard == 2) { // Player
				((Player) cardComponents[2]).reloadSGFGame(charset);
			}
		} else if (command.equals("ClearList")) {
			// Opening a FileOutputStream on the list file truncates it to zero bytes. A new list
			// object for the current mode is then built over the empty file.
			if (json.exists()) {
				try {
					FileOutputStream outputStream = new FileOutputStream(json);
					OutputStreamWriter writer = new OutputStreamWriter(
							outputStream, "utf-8");
					writer.flush();
					writer.close();

					switch (mode) {
					case 1:
						sgfList = new QuizList(this, json);
						break;

					case 2:
						zhiBoList = new ZhiBoList(this, json);
						sgfList = zhiBoList;
						break;

					default:
						sgfList = new QipuList(this, json);
					}
				} catch (IOException ioe) {
				}
			}
		} else if (command.equals("About")) {
			about();
		}
	}

	/**
	 * Applies an option-pane change; only SELECTED events count, and the menu is identified by
	 * reference. The SGF-only menus are handled only in modes 0 and 2, where card 2 is an
	 * SGFPlayer. Each branch stores the new index, which is saved later, and passes the mapped
	 * value to the player at once.
	 */
	public void itemStateChanged(ItemEvent ie) {
		startTime = System.currentTimeMillis();
		if (ie.getStateChange() == ItemEvent.SELECTED) {
			KTextOptionListMenu optionMenu = (KTextOptionListMenu) ie
					.getItemSelectable();

			if ((mode == 0 || mode == 2) && optionMenu == forwardOptionMenu) {
				fastForward = optionMenu.getSelectedIndex();
				((SGFPlayer) cardComponents[2])
						.setFastForward(fastForwardMoves[fastForward]);
			} else if ((mode == 0 || mode == 2) && optionMenu == keysOptionMenu) { // Reversed
																					// or
																					// not
																					// Reversed
																					// keys
				reversedKeys = optionMenu.getSelectedIndex() == 0;
				((SGFPlayer) cardComponents[2]).setReversedKeys(reversedKeys);
			} else if (optionMenu == boardSizeOptionMenu) {
				// The index is turned into a margin, e.g. "Small" at index 2 passes 30.
				boardSize = optionMenu.getSelectedIndex();
				((Player) cardComponents[2]).setBoardSize(boardMargins[boardSize]);
			} else if (optionMenu == boardOptionMenu) {
				board = optionMenu.getSelectedIndex();
				((Player) cardComponents[2]).setImageDir(getBoardDir());

				// Choosing the Plain board turns 3D off, moves the features menu to "N/Y" or "N/N"
				// to match, and redraws the board.
				if (board == 2 && _3D) // Plain Board -- no 3D effect
				{
					_3D = false;

					boardFeaturesOptionMenu.setSelectedIndex(thickBorder ? 2
							: 3);
					((Player) cardComponents[2])
							.redrawBoard(_3D, thickBorder);
				}
			} else if (optionMenu == boardFeaturesOptionMenu) {
				// Decodes the four entries: 0 Y/Y and 1 Y/N have 3D on, 2 N/Y and 3 N/N have it
				// off. Even indices (0 and 2) mean a thick border.
				_3D = optionMenu.getSelectedIndex() < 2;
				thickBorder = optionMenu.getSelectedIndex() % 2 == 0;

				((Player) cardComponents[2]).redrawBoard(_3D, thickBorder);
			} else if ((mode == 0 || mode == 2) && optionMenu == autoplayOptionMenu) { // AutoPlayInterval
																						// changed
				autoPlay = optionMenu.getSelectedIndex();
				((SGFPlayer) cardComponents[2]).setAutoPlayInterval(autoPlay + 1);
			} else if ((mode == 0 || mode == 2) && optionMenu == commentSpeedOptionMenu) { // CommentSpeed
																							// changed
				commentSpeed = optionMenu.getSelectedIndex();
				((SGFPlayer) cardComponents[2])
						.setCommentSpeed(commentSpeeds[commentSpeed]);
			} else if (optionMenu == commentFontOptionMenu) { // CommentFontSize
																// changed
				commentFontSize = optionMenu.getSelectedIndex();
				((Player) cardComponents[2])
						.setCommentFontSize(commentFontSizes[commentFontSize]);
			} else if (optionMenu == fontOptionMenu) { // font face changed
				// The menu, both list panels and the player each re-read getFontName after the
				// index changes.
				fontname = fontOptionMenu.getSelectedIndex();
				setMenuFont();
				((GroupPanel) cardComponents[0]).setFontFace();
				((ListPanel) cardComponents[1]).setFontFace();
				switch (mode) {
				case 1:
					((QuizPlayer) cardComponents[2]).setFontFace();
					break;
				default:
					((SGFPlayer) cardComponents[2]).setFontFace();
					break;
				}
			} else if (optionMenu == mnFontOptionMenu) { // Move number font
															// face changed
				mnFontname = mnFontOptionMenu.getSelectedIndex();
				switch (mode) {
				case 1:
					((QuizPlayer) cardComponents[2]).setMoveNumberFontFace();
					break;
				default:
					((SGFPlayer) cardComponents[2]).setMoveNumberFontFace();
					break;
				}
			} else if (optionMenu == mnOffsetXOptionMenu) { // Move number
															// offset-x changed
				mnOffsetX = mnOffsetXOptionMenu.getSelectedIndex();
				switch (mode) {
				case 1:
					((QuizPlayer) cardComponents[2])
							.setMoveNumberOffsetX(mnOffsetX - 2);
					break;
				default:
					((SGFPlayer) cardComponents[2])
							.setMoveNumberOffsetX(mnOffsetX - 2);
					break;
				}
			} else if (optionMenu == mnOffsetYOptionMenu) { // Move number
															// offset-y changed
				mnOffsetY = mnOffsetYOptionMenu.getSelectedIndex();
				switch (mode) {
				case 1:
					((QuizPlayer) cardComponents[2])
							.setMoveNumberOffsetY(mnOffsetY - 2);
					break;
				default:
					((SGFPlayer) cardComponents[2])
							.setMoveNumberOffsetY(mnOffsetY - 2);
					break;
				}
			} else if (optionMenu == langOptionMenu) { // Language changed
				// After the language changes, the subtitle is refreshed only while a list card is
				// showing, and the player re-localizes its information.
				language = langOptionMenu.getSelectedIndex();
				setLocale(); // sets the Translation locale from the chosen language

				if (currentCard < 2) {
					setSubTitle();
				}
				switch (mode) {
				case 1:
					((QuizPlayer) cardComponents[2]).localizeInfo();
					break;
				default:
					((SGFPlayer) cardComponents[2]).localizeInfo();
					break;
				}
			}
		}
	}

	/**
	 * Called when a dialog opened with this class as listener closes; it redraws the card that was
	 * under it.
	 */
	public void onClose() {
		showCard(currentCard);
	}

	/**
	 * Creates the static logger on first use and adds a file appender that writes bare messages,
	 * one per line, to error.log in the home directory. If the appender cannot be created, the
	 * logger is returned without it. The method is synchronized so the logger is only set up once.
	 */
	public synchronized Logger getLogger() {
		if (logger != null) {
			return logger;
		}

		logger = Logger.getLogger("WeiQiLet");
		try {
			logger.addAppender(new FileAppender(new PatternLayout("%m%n"),
					new File(kContext.getHomeDirectory(), "error.log")
							.getAbsolutePath()));
		} catch (Throwable t) {
		}

		return logger;
	}

	/**
	 * Loads settings.json into the fields, keeping the default of any missing key. Integers are
	 * parsed from their string form, and booleans are "T" or "F". A missing file is created empty
	 * and the defaults are kept. A parse error is logged and the file is scheduled for deletion
	 * when the JVM exits.
	 */
	private void readSettings(File f) {
		// The bundle name is set first, since reading Language below calls setLocale on
		// Translation.
		Translation.setBundleName("com.ralvenex.WeiQiLet.SGF.WeiQiLet");

		if (!f.exists())
			try {
				f.createNewFile();
				return;
			} catch (IOException ioe) {
			}

		JSONParser parser = new JSONParser();
		try {
			InputStreamReader reader = new InputStreamReader(
					new FileInputStream(f), "utf-8");

			// Makes the parser build JSON arrays as JSONArray and objects as HashMap, so the
			// result can be read as a Map.
			ContainerFactory containerFactory = new ContainerFactory() {
				public List creatArrayContainer() {
					return new JSONArray();
				}

				public Map createObjectContainer() {
					return new HashMap();
				}
			};
			Map settings = (Map) parser.parse(reader, containerFactory);
			reader.close();

			if (settings.containsKey("Font")) {
				fontname = Integer.parseInt(settings.get("Font").toString());
			}
			if (settings.containsKey("Language")) {
				language = Integer
						.parseInt(settings.get("Language").toString());
				setLocale();
			}
			if (settings.containsKey("MoveNumberFont")) {
				mnFontname = Integer.parseInt(settings.get("MoveNumberFont")
						.toString());
			}
			if (settings.containsKey("MoveNumberOffsetX")) {
				mnOffsetX = Integer.parseInt(settings.get("MoveNumberOffsetX")
						.toString());
			}
			if (settings.containsKey("MoveNumberOffsetY")) {
				mnOffsetY = Integer.parseInt(settings.get("MoveNumberOffsetY")
						.toString());
			}
			if (settings.containsKey("ReversedKeys")) {
				reversedKeys = settings.get("ReversedKeys").toString()
						.equals("T");
			}
			if (settings.containsKey("BoardSize")) {
				boardSize = Integer
						.parseInt(settings.get("BoardSize").toString());
			}
			if (settings.containsKey("Board")) {
				board = Integer.parseInt(settings.get("Board").toString());
			}
			if (settings.containsKey("3DBoard")) {
				_3D = settings.get("3DBoard").toString().equals("T");
			}
			if (settings.containsKey("ThickBorder")) {
				thickBorder = settings.get("ThickBorder").toString()
						.equals("T");
			}
			if (settings.containsKey("FastForward")) {
				fastForward = Integer.parseInt(settings.get("FastForward")
						.toString());
			}
			if (settings.containsKey("AutoPlay")) {
				autoPlay = Integer
						.parseInt(settings.get("AutoPlay").toString());
			}
			if (settings.containsKey("CommentSpeed")) {
				commentSpeed = Integer.parseInt(settings.get("CommentSpeed")
						.toString());
			}
			if (settings.containsKey("CommentFontSize")) {
				commentFontSize = Integer.parseInt(settings
						.get("CommentFontSize").toString());
			}
			if (settings.containsKey("ShowCoordinates")) {
				initShowCoordinates = settings.get("ShowCoordinates")
						.toString().equals("T");
			}
			if (settings.containsKey("ShowMoveNumber")) {
				initShowMoveNumber = Integer.parseInt(settings.get(
						"ShowMoveNumber").toString());
			}
			// The saved charset also seeds groupCharset, so the first load in start uses it.
			if (settings.containsKey("Charset")) {
				charset = (String) settings.get("Charset");
				groupCharset = charset;
			}
			if (settings.containsKey("Mode")) {
				mode = Integer.parseInt(settings.get("Mode").toString());
			}

			// Qipu mode settings
			if (settings.containsKey("QipuGroup")) {
				initQipuGroup = Integer.parseInt(settings.get("QipuGroup")
						.toString());
			}
			if (settings.containsKey("Qipu")) {
				initQipu = Integer.parseInt(settings.get("Qipu").toString());
			}

			// Quiz mode settings
			if (settings.containsKey("QuizGroup")) {
				initQuizGroup = Integer.parseInt(settings.get("QuizGroup")
						.toString());
			}
			if (settings.containsKey("Quiz")) {
				initQuiz = Integer.parseInt(settings.get("Quiz").toString());
			}

			// WebQipu mode settings
			if (settings.containsKey("ZhiBoGroup")) {
				initZhiBoGroup = Integer.parseInt(settings.get("ZhiBoGroup")
						.toString());
			}
			if (settings.containsKey("ZhiBo")) {
				initZhiBo = Integer.parseInt(settings.get("ZhiBo").toString());
			}
		} catch (ParseException pe) {
			getLogger().error("Error in parsing settings.json", pe);
			f.deleteOnExit();
		} catch (IOException ioe) {
			getLogger().error("Error in reading settings.json", ioe);
		}
	}

	/**
	 * Writes every setting under the same keys readSettings reads, with booleans as "T" or "F".
	 * Nothing is written if settings.json does not exist. The file is overwritten as UTF-8.
	 */
	private void writeSettings() {
		if (fileSettings.exists()) {
			try {
				JSONObject settings = new JSONObject();

				settings.put("Language", new Integer(language));
				settings.put("Font", new Integer(fontname));
				settings.put("MoveNumberFont", new Integer(mnFontname));
				settings.put("MoveNumberOffsetX", new Integer(mnOffsetX));
				settings.put("MoveNumberOffsetY", new Integer(mnOffsetY));
				settings.put("Charset", charset);
				settings.put("ShowCoordinates", initShowCoordinates ? "T"
						: "F");
				settings.put("ShowMoveNumber", new Integer(initShowMoveNumber));
				settings.put("ReversedKeys", reversedKeys ? "T" : "F");
				settings.put("BoardSize", new Integer(boardSize));
				settings.put("Board", new Integer(board));
				settings.put("3DBoard", _3D ? "T" : "F");
				settings.put("ThickBorder", thickBorder ? "T" : "F");
				settings.put("FastForward", new Integer(fastForward));
				settings.put("AutoPlay", new Integer(autoPlay));
				settings.put("CommentSpeed", new Integer(commentSpeed));
				settings.put("CommentFontSize", new Integer(commentFontSize));
				settings.put("Mode", new Integer(mode));
				settings.put("QipuGroup", new Integer(initQipuGroup));
				settings.put("Qipu", new Integer(initQipu));
				settings.put("QuizGroup", new Integer(initQuizGroup));
				settings.put("Quiz", new Integer(initQuiz));
				settings.put("ZhiBoGroup", new Integer(initZhiBoGroup));
				settings.put("ZhiBo", new Integer(initZhiBo));

				FileOutputStream outputStream = new FileOutputStream(fileSettings);
				OutputStreamWriter writer = new OutputStreamWriter(
						outputStream, "utf-8");
				settings.writeJSONString(writer);
				writer.flush();
				writer.close();
			} catch (IOException ioe) {
				getLogger().error("Error in writing settings.json", ioe);
			}
		}
	}

	/**
	 * Maps language index 0 to English, 1 to Taiwan and any other value to China for the
	 * Translation lookups.
	 */
	private void setLocale() {
		// set Translation's Locale
		switch (language) {
		case 0:
			Translation.setLocale(Locale.ENGLISH);
			break;

		case 1:
			Translation.setLocale(Locale.TAIWAN);
			break;

		default:
			Translation.setLocale(Locale.CHINA);
		}
	}

	/**
	 * Returns null for English, "hant" for index 1 and "hans" for any other value.
	 */
	protected String getLocaleFontName() {
		switch (language) {
		case 0:
			return null;
		case 1:
			return "hant";
		default:
			return "hans";
		}
	}

	/**
	 * Unlike setLocale, this does not tell the two Chinese scripts apart: any non-zero language
	 * returns Chinese.
	 */
	public Locale getLocale() {
		switch (language) {
		case 0:
			return Locale.ENGLISH;
		default:
			return Locale.CHINESE;
		}
	}

	/**
	 * Index 0 gives serif, 1 sans-serif, and any other value monospace, matching the order of
	 * fontnames.
	 */
	public KindletUIResources.KFontFamilyName getFontName() {
		switch (fontname) {
		case 0:
			return KindletUIResources.KFontFamilyName.SERIF;
		case 1:
			return KindletUIResources.KFontFamilyName.SANS_SERIF;
		default:
			return KindletUIResources.KFontFamilyName.MONOSPACE;
		}
	}

	/**
	 * Uses the same mapping as getFontName, applied to the move-number font index.
	 */
	public KindletUIResources.KFontFamilyName getMoveNumberFontName() {
		switch (mnFontname) {
		case 0:
			return KindletUIResources.KFontFamilyName.SERIF;
		case 1:
			return KindletUIResources.KFontFamilyName.SANS_SERIF;
		default:
			return KindletUIResources.KFontFamilyName.MONOSPACE;
		}
	}

	protected KindletContext getContext() {
		return kContext;
	}

	/**
	 * Returns null in Web mode, where initComponents sets sgfDir to null.
	 */
	public File getSGFDirectory() {
		return sgfDir;
	}

	/**
	 * Forces a synchronous repaint of the whole root container; interruption and invocation errors
	 * are ignored, so the caller goes on regardless.
	 */
	public void fullRefresh() {
		// repaint the whole root container at once
		try {
			KRepaintManager.paintImmediately(rootContainer, true);
		} catch (InterruptedException ie) {
		} catch (InvocationTargetException ite) {
		}
	}

	/**
	 * Combines the translated title with a fixed notice line and shows it in a dialog; onClose
	 * redraws the card when it closes. Dialog errors are only logged.
	 */
	private void about() {
		String distr = Translation.getTranslationString("Title");
		distr += "\n(c) 08-2011 Sam Example (HK)";

		try {
			KOptionPane
					.showMessageDialog(rootContainer, distr, title, this);
		} catch (IllegalArgumentException iae) {
			getLogger().error(
					"Error when show details: " + iae.getMessage());
		} catch (IllegalStateException ise) {
			getLogger().error("Error when show details: " + ise.getMessage());
		}
	}

	/**
	 * For example, board 1 gives the resource path /com/ralvenex/WeiQiLet/images/YunZi, while
	 * board 3 gives the images/User1 folder under the home directory.
	 */
	private String getBoardDir() {
		String boarddir = boards[board];
		if (board < 3) {
			boarddir = "/com/ralvenex/WeiQiLet/images/" + boarddir;
		} else {
			boarddir = kContext.getHomeDirectory() + File.separator + "images"
					+ File.separator + boarddir;
		}

		return boarddir;
	}

	/**
	 * True once more than 9 × 60 × 1000 = 540000 ms have passed since the last key, option change
	 * or start.
	 */
	public boolean isSSWarning() {
		long endTime = System.currentTimeMillis();
		return endTime - startTime > 9 * 60 * 1000;
	}

	/**
	 * Reads the selected index from the current list panel.
	 */
	public int getSelectedSGF() {
		return ((ListPanel) cardComponents[1]).getSelectedLabel();
	}

	/**
	 * In Web mode the list is asked for the selected group's charset, with charset passed along as
	 * the second argument.
	 */
	private String getSelectedGroupCharset() { // Qipu, Quiz Mode returns static
												// charset, zhibo mode returns
												// JSON charset
		if (mode == 2) { // WebQipu mode
			return ((ZhiBoList) sgfList).getGroupCharset(
					((GroupPanel) cardComponents[0]).getSelectedGroupName(),
					charset);
		}
		return charset;
	}

	/**
	 * Stores the move number, as a string, in the current web entry's LASTMOVE and clears
	 * currentSGF. In a variation nothing is recorded and currentSGF stays set.
	 */
	private void saveLastMove() {
		if (currentSGF != null && !((Player) cardComponents[2]).inVariation()) { // not
																					// in
																					// variation
			currentSGF.put(SgfList.LASTMOVE, Integer
					.toString(((Player) cardComponents[2]).getMoveNumber()));
			currentSGF = null;
		}
	}
}
