/*
 * Displays an SGF game record and lets the user step through it, branch into variations, play
 * trial moves and run timed auto-play. It relies on inherited fields (game, sgf, board,
 * currentNode and others). initComponents lays out four rows: event info, player names with
 * capture stones, the board, and the comment area. keyReleased maps keys onto the inherited
 * forward and backward steps. Each successful forward or backward call refreshes the capture
 * counts, and each load resets them before the game info is redrawn. Auto-play runs a one-second
 * timer whose task shares the autoPlay field with stopAutoPlay and the Backspace key.
 */
package com.ralvenex.WeiQiLet.Main;

import com.amazon.kindle.kindlet.ui.KPanel;
import com.amazon.kindle.kindlet.ui.KRepaintManager;
import com.amazon.kindle.kindlet.ui.KindletUIResources;
import com.amazon.kindle.kindlet.util.Timer;
import com.amazon.kindle.kindlet.util.TimerTask;
import com.ralvenex.WeiQiLet.SGF.SGFNode;
import com.ralvenex.WeiQiLet.Weiqi.WeiqiGame;
import com.ralvenex.WeiQiLet.Weiqi.WeiqiPoint;
import com.ralvenex.WeiQiLet.util.Translation;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.URL;

/**
 * SGF game player and browser, with SGF editing functions.
 * 
 */
public final class SGFPlayer extends Player {

	/**
	 * Height of the player names panel.
	 */
	protected static final int labelPlayerHeight = 27;

	/**
	 * Height of the event info label.
	 */
	private static final int labelEventHeight = 25;

	/**
	 * Height of the other info label (result, komi, etc.).
	 */
	private static final int labelMiscHeight = 17;

	/**
	 * Point size for the event label; initComponents, setFontFace and localizeInfo each build
	 * fonts from this and the two sizes below.
	 */
	private static final int eventFontSize = 20;

	private static final int miscFontSize = 15;

	private static final int playerFontSize = 17;

	/**
	 * Pixel gap used as a vertical inset between rows; panelEventHeight counts it twice around its
	 * two labels.
	 */
	private static final int vGap = 2;

	/**
	 * Pixel gap used as a horizontal inset around the capture stones and the comment area.
	 */
	private static final int hGap = 3;

	/**
	 * Accumulated number of black captures.
	 */
	int blackCapture = 0;

	/**
	 * Accumulated number of white captures.
	 */
	int whiteCapture = 0;

	/**
	 * Capture display for black, placed in column 1 of the player row; its text is blank while the
	 * count is zero.
	 */
	private CaptureStoneComponent labelBlackCapture;

	private MyLabel labelBlackPlayer;

	private MyLabel labelWhitePlayer;

	private MyLabel labelEvent;

	private MyLabel labelMisc;

	private CaptureStoneComponent labelWhiteCapture;

	/**
	 * Player names and capture counts.
	 */
	private KPanel panelPlayer;

	/**
	 * Event info and other fine print.
	 */
	private KPanel panelEvent;

	/**
	 * Whether to reverse the behavior of the backward and forward buttons.
	 */
	boolean reversedKeys;

	/**
	 * How many moves to jump while in fast forward/backward.
	 */
	int fastForward;

	/**
	 * The number of seconds to wait before moving onto the next move. Note that
	 * autoPlaySec is an additional delay on top of the time needed to display
	 * the comment, which can be set via commentSpeed.
	 */
	int autoPlaySec = 2;

	/**
	 * Timer for auto-play.
	 */
	Timer autoPlay;

	/**
	 * Additional comment viewing time, on top of autoPlaySec.
	 */
	int commentSpeed;

	/**
	 * Constructor.
	 * 
	 * @param parent
	 * @param screenSize
	 * @param boardMargin
	 * @param showCoordinates
	 * @param showMoveNumber
	 * @param reversedKeys
	 * @param fastForward
	 * @param autoPlaySec
	 * @param commentSpeed
	 * @param moveNumberOffsetX
	 * @param moveNumberOffsetY
	 * @param commentFontSize
	 * @param _3D
	 * @param thickBorder
	 */
	public SGFPlayer(WeiQiLet parent, Dimension screenSize, int boardMargin,
			boolean showCoordinates, int showMoveNumber,
			boolean reversedKeys, int fastForward, int autoPlaySec,
			int commentSpeed, int moveNumberOffsetX, int moveNumberOffsetY,
			int commentFontSize, boolean _3D, boolean thickBorder,
			String boardImageDir) {

		// The superclass must set up screenSize, board and panelBoard first, because
		// initComponents reads screenSize and the board's preferred size.
		super(parent, screenSize, boardMargin, showCoordinates, showMoveNumber,
				moveNumberOffsetX, moveNumberOffsetY, commentFontSize, _3D,
				thickBorder, boardImageDir);

		this.reversedKeys = reversedKeys;
		this.autoPlaySec = autoPlaySec;
		this.commentSpeed = commentSpeed;
		this.fastForward = fastForward;

		// The layout reserves row 2 for panelBoard, so the board is added to it afterwards.
		initComponents();
		panelBoard.add(board);
		
	}
	/**
	 * Loads the sgf file.
	 * @param sgfURL
	 * @param charset
	 */
	public void loadSGFGame(URL sgfURL, String charset) {

		// Resetting the cached counts and blanking the labels keeps them in step, since
		// drawCaptures only rewrites a label when the count differs from the cached value.
		super.loadSGFGame(sgfURL, charset);
		blackCapture = 0;
		whiteCapture = 0;
		updateGameInfo();
		labelBlackCapture.setText("");
		labelWhiteCapture.setText("");

	}
	/**
	 * Loads the sgf file.
	 * @param sgfFile
	 * @param charset
	 */
	public void loadSGFGame(File sgfFile, String charset) {
		// Same reset as the URL overload, for a local file.
		super.loadSGFGame(sgfFile, charset);
		blackCapture = 0;
		whiteCapture = 0;
		updateGameInfo();
		labelBlackCapture.setText("");
		labelWhiteCapture.setText("");

	}
	/**
	 * Reloads the current sgf file with a new encoding.
	 * @param charset
	 */
	public void reloadSGFGame(String charset) {
		// Same reset after the game is re-read with the new charset.
		super.reloadSGFGame(charset);
		blackCapture = 0;
		whiteCapture = 0;
		updateGameInfo();
		labelBlackCapture.setText("");
		labelWhiteCapture.setText("");
	}

	/**
	 * Displays the game information.
	 */
	private void updateGameInfo() {
		// The event title falls back from EV to GN to a translated placeholder.
		String infoString = info.getInfo("EV");
		if (infoString == null) {
			infoString = info.getInfo("GN");
			if (infoString == null)
				infoString = Translation.getTranslationString("UnknownEvent");
		}
		labelEvent.setText(infoString);

		// The fine-print line is handicap, komi, time (if any), total moves, result, date, place
		// and annotator, each followed by two spaces.
		infoString = info.getHandicapString() + "  ";
		infoString += info.getKomiString() + "  ";

		String tempInfoString = info.getTimeString();
		if (!tempInfoString.equals(""))
			infoString += tempInfoString + "  ";

		// TotalMoves is a template in which "--" marks the count. With a template "-- moves" and
		// 230 moves the text becomes "230 moves"; a template without "--" is used as is.
		String tempString = Translation.getTranslationString("TotalMoves");
		int i = tempString.indexOf("--");
		if (i > -1) {
			tempString = tempString.substring(0, i)
					+ String.valueOf(sgf.getMoveNumber())
					+ tempString.substring(i + 2) + "  ";
		} else {
			tempString += "  ";
		}

		infoString += tempString;
		infoString += info.getResultString() + "  ";

		tempInfoString = info.getInfo("DT");
		if (tempInfoString != null)
			infoString += tempInfoString + "  ";

		tempInfoString = info.getInfo("PC");
		if (tempInfoString != null)
			infoString += tempInfoString + "  ";

		infoString += info.getAnnotatorString();
		// trim drops the trailing separator spaces, which remain when the annotator string adds
		// nothing.
		infoString = infoString.trim();
		labelMisc.setText(infoString);

		labelBlackPlayer.setText(info.getPlayerString("PB"));
		labelWhitePlayer.setText(info.getPlayerString("PW"));

	}

	protected boolean forward(int varNo, int noOfMoves) {

		// Captures are redrawn only when the superclass reports that it moved.
		if (super.forward(varNo, noOfMoves)) {
			drawCaptures();
			return true;
		}
		return false;

	}

	protected boolean backward(int noOfMoves) {

		if (super.backward(noOfMoves)) {
			drawCaptures();
			return true;
		}
		return false;

	}

	/**
	 * Updates capture counts.
	 */
	private void drawCaptures() {

		// Index 1 of the score array is taken as that colour's capture count; zero is shown as a
		// blank label rather than "0".
		int[] scores = game.getScores(WeiqiPoint.BLACK);
		if (scores[1] != blackCapture) {
			blackCapture = scores[1];
			if (scores[1] == 0)
				labelBlackCapture.setText("");
			else
				labelBlackCapture.setText(String.valueOf(scores[1]));
		}

		scores = game.getScores(WeiqiPoint.WHITE);
		if (scores[1] != whiteCapture) {
			whiteCapture = scores[1];
			if (scores[1] == 0)
				labelWhiteCapture.setText("");
			else
				labelWhiteCapture.setText(String.valueOf(scores[1]));
		}

	}

	/**
	 * Create the interface widgets, etc.
	 */
	protected void initComponents() {

		// Width leaves 6 pixels of margin. The event panel is 25 + 17 + 2*2 = 46. The comment area
		// gets the remaining screen height, e.g. 800 - 46 - 27 - 4 - 580 - 2 = 141 for an
		// 800-pixel screen and a 580-pixel board.
		int width = screenSize.width - 6;
		int panelEventHeight = labelEventHeight + labelMiscHeight + 2 * vGap;
		int panelPlayerHeight = labelPlayerHeight;
		int panelCommentHeight = screenSize.height - panelEventHeight
				- panelPlayerHeight - 2 * vGap - board.getPreferredSize().height - vGap;
		// The names share the width left after two 27-pixel capture stones and three gaps: (594 -
		// 54 - 9) / 2 = 265 for width 594.
		int labelPlayerWidth = (width - 54 - 3 * hGap) / 2;

		KindletUIResources kUIRes = KindletUIResources.getInstance();
		// Each label gets a display font plus a reference font of the same size in the locale
		// font, which is passed to setRefFontMetrics.
		Font eventFont = kUIRes.getFont(parent.getFontName(), eventFontSize,
				KindletUIResources.KFontStyle.PLAIN);
		Font eventRefFont = new Font(parent.getLocaleFontName(), Font.PLAIN,
				eventFontSize);
		Font miscFont = kUIRes.getFont(parent.getFontName(), miscFontSize,
				KindletUIResources.KFontStyle.PLAIN);
		Font miscRefFont = new Font(parent.getLocaleFontName(), Font.PLAIN,
				miscFontSize);
		Font playerFont = kUIRes.getFont(parent.getFontName(), playerFontSize,
				KindletUIResources.KFontStyle.PLAIN);
		Font playerRefFont = new Font(parent.getLocaleFontName(), Font.PLAIN,
				playerFontSize);
		Font numberFont = kUIRes.getFont(parent.getMoveNumberFontName(), 14,
				KindletUIResources.KFontStyle.PLAIN);

		// One GridBagLayout instance is set on this panel and on both sub-panels.
		GridBagLayout gbLayout = new GridBagLayout();

		panelEvent = new KPanel();
		panelPlayer = new KPanel();
		labelEvent = new MyLabel();
		labelMisc = new MyLabel();
		labelBlackCapture = new CaptureStoneComponent(0,
				labelPlayerHeight, boardImageDir);
		labelWhiteCapture = new CaptureStoneComponent(1,
				labelPlayerHeight, boardImageDir);
		labelBlackPlayer = new MyLabel();
		labelWhitePlayer = new MyLabel();

		// Add panels
		setSize(screenSize);
		setLayout(gbLayout);

		panelEvent.setLayout(gbLayout);
		panelEvent.setFocusable(false);
		panelEvent.setSize(width, panelEventHeight);
		GridBagConstraints c = new GridBagConstraints();
		// Outer grid: row 0 event panel, row 1 player row, row 2 board, row 3 comment area. Rows
		// 0, 1 and 3 stretch to the full width.
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		add(panelEvent, c);

		panelPlayer.setLayout(gbLayout);
		panelPlayer.setBackground(WeiQiLet.LightGray);
		panelPlayer.setFocusable(false);
		panelPlayer.setSize(width, panelPlayerHeight);
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(vGap, 0, vGap, 0);
		add(panelPlayer, c);

		panelBoard.setFocusable(false);
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 2;
		add(panelBoard, c);

		// Create event panel
		labelEvent.setFocusable(false);
		labelEvent.setHorizontalAlignment(0);
		labelEvent.setFont(eventFont);
		labelEvent.setRefFontMetrics(eventRefFont);
		labelEvent.setSize(width, labelEventHeight);
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(vGap, 0, vGap, 0);
		panelEvent.add(labelEvent, c);

		labelMisc.setFocusable(false);
		labelMisc.setHorizontalAlignment(0);
		labelMisc.setFont(miscFont);
		labelMisc.setRefFontMetrics(miscRefFont);
		labelMisc.setSize(width, labelMiscHeight);
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelEvent.add(labelMisc, c);

		// Create Player Panel

		labelBlackCapture.setOffsetX(moveNumberOffsetX);
		labelBlackCapture.setOffsetY(moveNumberOffsetY);
		labelBlackCapture.setFont(numberFont);
		// White digits go on the black capture stone; the white stone keeps the default
		// foreground.
		labelBlackCapture.setForeground(WeiQiLet.White);
		labelBlackCapture.setFocusable(false);
		labelBlackCapture.setSize(labelPlayerHeight, labelPlayerHeight);
		c = new GridBagConstraints();
		// Player row columns: 0 black name, 1 black capture, 2 white capture, 3 white name. Only
		// the names have weight, so they absorb spare width.
		c.gridx = 1;
		c.gridy = 0;
		c.insets = new Insets(0, hGap, 0, hGap);
		panelPlayer.add(labelBlackCapture, c);

		labelWhiteCapture.setOffsetX(moveNumberOffsetX);
		labelWhiteCapture.setOffsetY(moveNumberOffsetY);
		labelWhiteCapture.setFont(numberFont);
		labelWhiteCapture.setFocusable(false);
		labelWhiteCapture.setSize(labelPlayerHeight, labelPlayerHeight);
		c = new GridBagConstraints();
		c.gridx = 2;
		c.gridy = 0;
		c.insets = new Insets(0, 0, 0, hGap);
		panelPlayer.add(labelWhiteCapture, c);

		labelBlackPlayer.setFocusable(false);
		labelBlackPlayer.setHorizontalAlignment(0);
		labelBlackPlayer.setSize(labelPlayerWidth, labelPlayerHeight);
		labelBlackPlayer.setFont(playerFont);
		labelBlackPlayer.setRefFontMetrics(playerRefFont);
		labelBlackPlayer.setBackground(WeiQiLet.LightGray);
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelPlayer.add(labelBlackPlayer, c);

		labelWhitePlayer.setFocusable(false);
		labelWhitePlayer.setHorizontalAlignment(0);
		labelWhitePlayer.setSize(labelPlayerWidth, labelPlayerHeight);
		labelWhitePlayer.setFont(playerFont);
		labelWhitePlayer.setRefFontMetrics(playerRefFont);
		labelWhitePlayer.setBackground(WeiQiLet.LightGray);
		c = new GridBagConstraints();
		c.gridx = 3;
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelPlayer.add(labelWhitePlayer, c);

		// Create comment area
		textAreaComment = new ScrollableTextArea(new Dimension(width,
				panelCommentHeight), (int) (1.3 * commentFontSize), 10, parent
				.getLocale(), kUIRes.getFont(parent.getFontName(),
				commentFontSize, KindletUIResources.KFontStyle.PLAIN),
				new Font(parent.getLocaleFontName(), Font.PLAIN,
						commentFontSize));
		textAreaComment.setFocusable(false);
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 3;
		c.weightx = 1.0;
		// weighty is the computed comment height and no other outer row has vertical weight, so
		// any spare height goes to the comment area. Its line height is 1.3 times the comment font
		// size (26 for size 20).
		c.weighty = panelCommentHeight;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(0, hGap, vGap, hGap);
		add(textAreaComment, c);

	}

	public void keyReleased(KeyEvent ke) {

		// Z redraws the board without moving.
		if (ke.getKeyCode() == KeyEvent.VK_Z) {
			board.refreshBoard();
		} else if (ke.getKeyCode() == 61448
				|| ke.getKeyCode() == 61449) {
			// Key codes 61448 and 61449 step one move forward and 61450 one move back;
			// reversedKeys swaps these directions but not the arrow keys.
			if (reversedKeys)
				backward(1);
			else
				forward(0, 1);
		} else if (ke.getKeyCode() == 61450) {
			if (reversedKeys)
				forward(0, 1);
			else
				backward(1);
		} else if (ke.getKeyCode() == KeyEvent.VK_RIGHT) {
			// Shift+Right keeps stepping until it reaches a node with a comment or forward fails;
			// plain Right jumps fastForward moves.
			if (ke.getModifiers() == KeyEvent.SHIFT_MASK) {
				boolean cont = forward(0, 1);
				while (cont && getComment().length() == 0) {
					cont = forward(0, 1);
				}
			} else {
				forward(0, fastForward);
			}
		} else if (ke.getKeyCode() == KeyEvent.VK_LEFT) {
			if (ke.getModifiers() == KeyEvent.SHIFT_MASK) {
				boolean cont = backward(1);
				while (cont && getComment().length() == 0) {
					cont = backward(1);
				}
			} else {
				backward(fastForward);
			}
		} else if (ke.getKeyCode() == KeyEvent.VK_PAGE_UP) { // PREV
			// Shift+Page Up rebuilds the game from the header info and replays from the root
			// instead of stepping back. It then shows the GC header comment, else the root's C
			// property, else nothing.
			if (ke.getModifiers() == KeyEvent.SHIFT_MASK) {
				// Move to first move of game
				if (game == null)
					return;
				else {
					game = new WeiqiGame(info);
					board.setWeiqiGame(boardSize);
					// Move counters and the trial-move base stack are reset together, so a later
					// Space press finds nothing to unwind.
					nextMoveNumber = 1;
					baseMoveNumbers.clear();
					currentBaseMoveNumber = 0;
					currentNode = sgf.getRoot();

					playCurrentMove();
					String string = info.getInfo("GC");
					if (string != null)
						setComment(string);
					else {
						string = sgf.getRoot().getProperty("C");
						if (string != null)
							setComment(string);
						else
							clearComment();
					}
					labelBlackCapture.setText("");
					labelWhiteCapture.setText("");
					blackCapture = 0;
					whiteCapture = 0;
				}
			} else
				textAreaComment.pageUP();

		} else if (ke.getKeyCode() == KeyEvent.VK_PAGE_DOWN) { // NEXT
			// Shift+Page Down asks for up to 1000 moves along variation 0, reaching the end of
			// that line for any game no longer than that.
			if (ke.getModifiers() == KeyEvent.SHIFT_MASK) {
				// Move to last move of game
				if (game == null)
					return;
				else
					forward(0, 1000);
			} else
				textAreaComment.pageDOWN();
		} else if (ke.getKeyCode() == KeyEvent.VK_PERIOD) {
			if (ke.getModifiers() == KeyEvent.SHIFT_MASK)
				toggleShowMoveNumber(false);
			else
				toggleShowMoveNumber(true);
		} else if (ke.getKeyCode() == 61443) {
			// The local flag is flipped alongside the board's so the two stay in step.
			board.toggleShowCoordinates();
			showCoordinates = !showCoordinates;
		} else if (ke.getKeyChar() >= '0' && ke.getKeyChar() <= '9') {
			// Digits pick a variation, with '0' standing for 10. With fewer than 11 children the
			// choice takes effect at once. Otherwise the digits build a number, e.g. '1' then '2'
			// gives 12, which key 61451 enters. The pending number resets when there are no
			// variations or it is not below the child count.
			if (currentNode != null && currentNode.hasVariation()
					&& variation < currentNode.childrenNumber()) {
				int var;
				if (ke.getKeyChar() == '0') {
					var = 10;
				} else {
					var = ke.getKeyChar() - '0';
				}
				if (currentNode.childrenNumber() < 11) {
					enterVariation(var);
				} else {
					// var % 10 turns the '0' key's value of 10 back into digit 0.
					variation = variation * 10 + var % 10;
				}
			} else {
				variation = 0;
			}
		} else if (ke.getKeyCode() == KeyEvent.VK_SPACE) {
			// Space unwinds the latest trial sequence: it pops its base move number, steps back to
			// it and redraws the move numbers. When the stack empties, the saved showMoveNumber
			// mode is restored and sets where drawing starts. Example: nextMoveNumber 15 and base
			// 10 give backward(4), landing on move 10.
			if (baseMoveNumbers.size() > 0) {
				int lastBaseMoveNumber = baseMoveNumbers.remove(baseMoveNumbers
						.size() - 1);
				int startMoveNumber;
				if (baseMoveNumbers.size() > 0) {
					currentBaseMoveNumber = baseMoveNumbers.get(baseMoveNumbers
							.size() - 1);
					startMoveNumber = currentBaseMoveNumber;
				} else {
					currentBaseMoveNumber = 0;
					showMoveNumber = lastShowMoveNumber;
					if (showMoveNumber == 2)
						startMoveNumber = 0;
					else if (showMoveNumber == 1)
						startMoveNumber = lastBaseMoveNumber - 1;
					else
						startMoveNumber = lastBaseMoveNumber;
				}
				backward(nextMoveNumber - lastBaseMoveNumber - 1);
				drawMoveNumbers(startMoveNumber, lastBaseMoveNumber);
			}
		} else if ((ke.getKeyChar() >= 'a' && ke.getKeyChar() < 'a' + boardSize)
				|| (ke.getKeyChar() >= 'A' && ke.getKeyChar() < 'A' + boardSize)) {
			// Two letters form a coordinate, column first. The first draws a horizontal indicator
			// and the second a vertical one; further letters are ignored until key 61451 or
			// Backspace clears the input.
			if (inputCoordinate.length() == 2) {
				return;
			} else {
				// Case-insensitive: 'C' and 'c' both give 2 and are stored as 'c'.
				int coord = (ke.getKeyChar() >= 'a') ? ke.getKeyChar() - 'a'
						: ke.getKeyChar() - 'A';
				if (game == null
						|| coord >= boardSize) {
					return;
				}
				inputCoordinate += (char) (coord + 'a');
				if (inputCoordinate.length() == 2) {
					board.drawVIndicator(coord);
				} else {
					board.drawHIndicator(coord);
				}		
			}
		} else if (ke.getKeyChar() == 'x' || ke.getKeyChar() == 'X') {
			toggleDetails();
		} else if (ke.getKeyCode() == 61451) {
			// Key 61451 first enters a pending variation if it is below the child count; otherwise
			// it acts on a complete two-letter coordinate. The pending variation is cleared either
			// way.
			if (currentNode != null && currentNode.hasVariation()
					&& variation > 0) {
				if (variation < currentNode.childrenNumber())
					enterVariation(variation);
			} else if (inputCoordinate.length() == 2) {
				Point input = toBoardCoordinate(inputCoordinate);
				WeiqiPoint point = game.getWeiqiPoint(input);
				// Empty point: try a move there, otherwise go back to the stone's move
				if (point.getColor() == WeiqiPoint.EMPTY) {
					// The trial node is a new child of the current node. It is black unless the
					// current node holds a B or AB property, in which case it is white.
					SGFNode tryNode = new SGFNode(currentNode);
					if (currentNode.getProperty("B") == null
							&& currentNode.getProperty("AB") == null)
						tryNode.addProperty("B", inputCoordinate);
					else
						tryNode.addProperty("W", inputCoordinate);
					// Only the first trial move of a sequence does the following: it records where
					// trying started and, when no trial is open, saves the numbering mode and
					// switches to mode 2. It then clears the numbers in the old range and pushes
					// the new base onto baseMoveNumbers, which Space later pops.
					if (startTryNode == null) {
						tryNode.addProperty("C", Translation
								.getTranslationString("StartTry"));
						startTryMoveNumber = nextMoveNumber;
						startTryNode = currentNode;
						currentBaseMoveNumber = nextMoveNumber - 1;
						int previousBaseMoveNumber = 0;
						if (baseMoveNumbers.isEmpty()) {
							lastShowMoveNumber = showMoveNumber;
							showMoveNumber = 2;
							if (lastShowMoveNumber == 1)
								previousBaseMoveNumber = currentBaseMoveNumber - 1;
							else if (lastShowMoveNumber == 0)
								previousBaseMoveNumber = currentBaseMoveNumber;
						} else
							previousBaseMoveNumber = baseMoveNumbers
									.get(baseMoveNumbers.size() - 1);
						clearMoveNumbers(previousBaseMoveNumber,
								currentBaseMoveNumber);
						baseMoveNumbers.add(new Integer(currentBaseMoveNumber));
					}
					// Steps into the last child, index childrenNumber() - 1.
					forward(currentNode.childrenNumber() - 1, 1);
				} else {
					// On an occupied point it steps back so the stone's own move is the last one
					// played, e.g. nextMoveNumber 20 and stone move 12 give backward(7).
					backward(nextMoveNumber - point.getMoveNo() - 1);
				}
				// Indicators and the typed coordinate are cleared after either action.
				board.removeIndicators(input);
				inputCoordinate = "";
			}
			variation = 0;
		} else if (ke.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
			// Backspace stops a running auto-play. Otherwise it deletes the last coordinate letter
			// and its indicator, or starts auto-play when nothing is typed.
			if (autoPlay != null) {
				stopAutoPlay();
			} else {
				switch (inputCoordinate.length()) {
				case 2:
					int coord = inputCoordinate.charAt(1) - 'a';
					inputCoordinate = inputCoordinate.substring(0, 1);
					board.removeVIndicator(coord);
					break;
				case 1:
					coord = inputCoordinate.charAt(0) - 'a';
					inputCoordinate = "";
					board.removeHIndicator(coord);
					break;
				default:
					startAutoPlay();
				}
			}

		}

	}

	public void setFastForward(int ff) {
		fastForward = ff;
	}

	public void setReversedKeys(boolean rk) {
		reversedKeys = rk;
	}

	public void setCommentSpeed(int speed) {
		commentSpeed = speed;
	}

	/**
	 * A running timer is restarted so the new interval applies; the restart also steps one move
	 * forward, as startAutoPlay always does.
	 */
	public void setAutoPlayInterval(int sec) {
		autoPlaySec = sec;
		if (autoPlay != null) {
			stopAutoPlay();
			startAutoPlay();
		}
	}

	/**
	 * Returns true only when a running timer was cancelled.
	 */
	public boolean stopAutoPlay() {

		if (autoPlay != null) {
			autoPlay.cancel();
			autoPlay = null;
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Starts auto-play immediately from the current position.
	 */
	public void startAutoPlay() {

		// One move is played at once; the task then runs every second after a one-second delay,
		// counting ticks down from autoPlaySec.
		autoPlay = new Timer();
		forward(0, 1);
		autoPlay.schedule(new TimerTask() {
			boolean checkText = false;
			int counter = SGFPlayer.this.autoPlaySec;
			public void run() {
				// The decrement comes before the comment check, so the extra time is added to
				// autoPlaySec - 1. In the example below the next move comes on tick 8, about 8
				// seconds after the last one.
				counter--;
				// The comment at each newly reached move is measured once, and its length adds
				// extra ticks.
				if (!checkText) {
					checkText = true;
					int textLength = textAreaComment.getText().length();
					if (textLength > 0) {
						// commentSpeed -1 ends auto-play at any commented move, 0 adds no time,
						// and any other value scales the extra ticks.
						switch (commentSpeed) {
						case -1:
							// Manualplay on
							autoPlay.cancel();
							autoPlay = null;
							return;							
						case 0:
							break;
						default:
							// n is one per full 30 characters plus one, plus labelCount / 2 - 2
							// when labelCount exceeds 4. Example: autoPlaySec 2, commentSpeed 2,
							// 70 characters gives n = 3. The counter goes from 2 to 1, then gains
							// (3 * 2 / 2) * 2 = 6, so it reaches 0 on tick 8.
							int n = (textLength / 30) + 1;
							if (labelCount > 4) {
								n += labelCount / 2 - 2;
							}
							counter += (n * commentSpeed / 2) * autoPlaySec;
							break;
						}
					}
				}
				if (counter == 0) {
					// When forward fails, the end has been reached and the timer stops. With the
					// parent's isSSWarning flag set, reaching a move without a comment also stops
					// and shows a translated warning; otherwise the count restarts.
					if (forward(0, 1)) {
						if (parent.isSSWarning() && getComment().length() == 0) {
							autoPlay.cancel();
							autoPlay = null;
							setComment(Translation
									.getTranslationString("ScreenSaverWarning"));
						} else {
							checkText = false;
							counter = autoPlaySec;
						}
					} else {
						autoPlay.cancel();
						autoPlay = null;
					}
				}

			}
		}, 1000, 1000);

	}

	/**
	 * Cleans up prior to exiting the program.
	 */
	public void cleanUp() {

		// Cancels any running auto-play timer before the inherited cleanup runs.
		stopAutoPlay();
		super.cleanUp();

	}

	/**
	 * Updates the fonts for the labels, etc.
	 */
	public void setFontFace() {

		// Only display fonts change here; reference fonts depend on the locale and are rebuilt in
		// localizeInfo.
		KindletUIResources kUIRes = KindletUIResources.getInstance();
		Font eventFont = kUIRes.getFont(parent.getFontName(), eventFontSize,
				KindletUIResources.KFontStyle.PLAIN);
		Font miscFont = kUIRes.getFont(parent.getFontName(), miscFontSize,
				KindletUIResources.KFontStyle.PLAIN);
		Font playerFont = kUIRes.getFont(parent.getFontName(), playerFontSize,
				KindletUIResources.KFontStyle.PLAIN);

		labelEvent.setFont(eventFont);
		labelMisc.setFont(miscFont);
		labelBlackPlayer.setFont(playerFont);
		labelWhitePlayer.setFont(playerFont);

		super.setFontFace();

	}

	/**
	 * Updates the fonts for the move numbers, etc.
	 */
	public void setMoveNumberFontFace() {

		super.setMoveNumberFontFace();

		// The capture stones use the move-number font at size 13 and are repainted so the change
		// shows at once.
		Font numberFont = KindletUIResources.getInstance().getFont(
				parent.getMoveNumberFontName(), 13,
				KindletUIResources.KFontStyle.PLAIN);
		labelBlackCapture.setFont(numberFont);
		labelBlackCapture.repaint();
		labelWhiteCapture.setFont(numberFont);
		labelWhiteCapture.repaint();

	}

	/**
	 * Updates a move number display parameter.
	 * 
	 * @param offset
	 */
	public void setMoveNumberOffsetX(int offset) {
		// The capture stones follow the board's move-number offsets so their digits line up the
		// same way.
		super.setMoveNumberOffsetX(offset);
		labelBlackCapture.setOffsetX(offset);
		labelBlackCapture.repaint();
		labelWhiteCapture.setOffsetX(offset);
		labelWhiteCapture.repaint();
	}

	/**
	 * Updates a move number display parameter.
	 * 
	 * @param offset
	 */
	public void setMoveNumberOffsetY(int offset) {
		super.setMoveNumberOffsetY(offset);
		labelBlackCapture.setOffsetY(offset);
		labelBlackCapture.repaint();
		labelWhiteCapture.setOffsetY(offset);
		labelWhiteCapture.repaint();
	}

	/**
	 * Changes the language of the information fields.
	 */
	public void localizeInfo() {

		// Reference fonts are rebuilt for the new locale before the info text is regenerated with
		// the new translations.
		Font eventRefFont = new Font(parent.getLocaleFontName(), Font.PLAIN,
				eventFontSize);
		Font miscRefFont = new Font(parent.getLocaleFontName(), Font.PLAIN,
				miscFontSize);
		Font playerRefFont = new Font(parent.getLocaleFontName(), Font.PLAIN,
				playerFontSize);

		labelEvent.setRefFontMetrics(eventRefFont);
		labelMisc.setRefFontMetrics(miscRefFont);
		labelBlackPlayer.setRefFontMetrics(playerRefFont);
		labelWhitePlayer.setRefFontMetrics(playerRefFont);

		updateGameInfo();
		super.localizeInfo();

	}

	/**
	 * Turns on or off the display of the event info. The
	 * space is given to the comment area.
	 */
	private void toggleDetails() {

		// Hiding the event panel gives its height to the comment area and showing it takes the
		// same amount back, so a pair of toggles restores the sizes.
		if (panelEvent.isVisible()) {
			panelEvent.setVisible(false);
			textAreaComment.setSize(textAreaComment.getSize().width,
					textAreaComment.getSize().height
							+ panelEvent.getSize().height);

		} else {
			panelEvent.setVisible(true);
			textAreaComment.setSize(textAreaComment.getSize().width,
					textAreaComment.getSize().height
							- panelEvent.getSize().height);
		}

		try {
			// The whole player area is marked dirty and painted at once; an IllegalStateException
			// from the repaint manager is ignored.
			KRepaintManager repaintManager = KRepaintManager
					.currentManager(this);
			repaintManager.addDirtyRegion(this, 0, 0, getWidth(), getHeight());
			repaintManager.paintDirtyRegions(true);

		} catch (IllegalStateException ise) {
			// Ignored.
		}
	}
	/**
	 * Both capture stones and the inherited components switch to the new image directory.
	 */
	public void setImageDir(String imageDir) {
		labelBlackCapture.setImageDir(imageDir);
		labelWhiteCapture.setImageDir(imageDir);
		super.setImageDir(imageDir);
		
	}
}
