/*
 * Draws a Go board and everything on it into an off-screen image, and paint only copies that image
 * to the screen. initBoard derives the cell size, margins and height from the canvas width and
 * board size, then paints tiled wood, bevel, grid, star points and optional letters. Later calls
 * such as drawStone, drawMarkup and the indicator methods patch small regions of that image and
 * repaint only those regions. The wood image must be loaded before initBoard runs and the stone
 * images after it, because the stone file names are built from the computed cell size. Each
 * initBoard call replaces the buffer, so earlier stones and marks are gone until the caller draws
 * them again.
 */
package com.ralvenex.WeiQiLet.Weiqi;

import com.amazon.kindle.kindlet.ui.KComponent;
import com.amazon.kindle.kindlet.ui.KRepaintManager;
import com.amazon.kindle.kindlet.ui.KindletUIResources;
import com.amazon.kindle.kindlet.ui.image.ImageUtil;
import com.ralvenex.WeiQiLet.Main.WeiQiLet;

import java.awt.AlphaComposite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.io.File;
import java.lang.reflect.InvocationTargetException;

public class WeiqiBoard extends KComponent {
	
	/**
	 * When true, column and row letters are drawn in the bottom and right margins, and the
	 * indicator methods also underline the matching letter.
	 */
	private boolean showCoordinates;
	private int offsetX = 0; // distance of the left edge of the canvas to the left edge of the board
	private int offsetY = 0; // distance of the top edge of the canvas to the top edge of the board
	private int gridSize = 0; // dimension of the square grid cell
	private int stoneRadius = 0; // radius of a stone
	/**
	 * Number of lines per side; it selects the star-point layout and divides the canvas width into
	 * cells.
	 */
	private int boardSize = 0;
	/**
	 * Set by the caller; the height is then derived from it in initBoard.
	 */
	private int canvasWidth; // width of the game board
	/**
	 * Derived in initBoard from the grid, the bevel and both margins, and passed to setSize, so
	 * the component is as tall as the board needs.
	 */
	private int canvasHeight; // height of the game board
	/**
	 * Width reserved around the grid for the bevel: 4 in 3D mode, else 1. The 1 is still
	 * subtracted in the size math even though no bevel is drawn.
	 */
	private int boardShadeWidth = 4; // the width of the shading margin
	/**
	 * Pixel nudges added to the position of every move number and label; they affect only text
	 * drawn after they are set.
	 */
	private int moveNumberOffsetX  = 0;
	private int moveNumberOffsetY  = 0;
	/**
	 * Holds the loaded texture tiled 2 by 2, so a source rectangle that starts anywhere inside the
	 * first tile can extend up to one tile width or height without leaving the image.
	 */
	private Image wood; // board background image object
	/**
	 * Every drawing method paints into this image, and paint only copies it; replacing it discards
	 * all stones and marks.
	 */
	private Image board; // image buffer
	/**
	 * A value starting with "/com" is read as a classpath resource folder; any other value is a
	 * file system folder whose missing files fall back to the bundled Shell images.
	 */
	private String imageDir;
	private Image blackStoneImage; // black stone image object
	private Image whiteStoneImage; // white stone image object
	private KindletUIResources.KFontFamilyName fontName;
	private KindletUIResources.KFontFamilyName moveNumberFontName;
	private boolean _3D;
	private boolean thickBorder;

	public WeiqiBoard(int boardSize,
					  int canvasSize,
					  boolean _3D,
					  boolean thickBorder,
					  KindletUIResources.KFontFamilyName fontName,
					  KindletUIResources.KFontFamilyName moveNumberFontName,
					  boolean showCoordinates,
					  String imageDir) {
		
		// Assignment order matters: loadBoardImage needs imageDir, initBoard reads the wood size
		// and the shade width, and loadStoneImages needs the gridSize that initBoard computes.
		this.imageDir = imageDir;
		this.canvasWidth = canvasSize;
		this.showCoordinates = showCoordinates;
		this.boardSize = boardSize;
		this._3D = _3D;
		this.thickBorder = thickBorder;
		if (_3D) {
			this.boardShadeWidth = 4;
		}
		else {
			this.boardShadeWidth = 1;
		}
		this.fontName = fontName;
		this.moveNumberFontName = moveNumberFontName;
		this.loadBoardImage();
		this.initBoard();
		this.loadStoneImages();
	}

	/**
	 * The grid is drawn for the new size. Stone images are reloaded only when the size changed,
	 * since their file names follow gridSize.
	 */
	public void setWeiqiGame(int boardSize) {
		boolean sizeChanged = this.boardSize != boardSize;
		this.boardSize = boardSize;
		// initBoard builds a fresh buffer, so the caller has to redraw any stones after this call.
		this.initBoard();
		if (sizeChanged) {
			this.loadStoneImages();
		}
	}
	
	/**
	 * Repaints one cell square around the intersection. Since stoneRadius is (gridSize - 3) / 2
	 * with gridSize odd, a gridSize of 29 gives radius 13 and covers center - 13 through center +
	 * 15, which includes the 3D shadow that drawBackground reaches.
	 */
	public void refreshBoard(Point p) {
		Point p1 = toPixel(p.x, p.y);
		this.repaint(p1.x - stoneRadius, p1.y - stoneRadius, (gridSize), (gridSize));
	}
	
	/**
	 * Forces a visible refresh of the block of cells from (x1, y1) to (x2, y2). The block's pixels
	 * are saved, the block is painted white and shown at once, then the saved pixels are put back
	 * and repainted. For cells (0,0) to (2,2) with gridSize 29, the block is 2 * 29 + 29 = 87
	 * pixels square.
	 */
	public void refreshBoard(int x1, int y1, int x2, int y2) {
		Point p1 = toPixel(x1, y1);
		Point p2 = toPixel(x2, y2);
		int x = p1.x - stoneRadius;
		int y = p1.y - stoneRadius;
		int width = p2.x - p1.x + gridSize;
		int height = p2.y - p1.y + gridSize;
		Image partBoard = ImageUtil.createCompatibleImage(width, height,
				Transparency.OPAQUE);
		Graphics g1 = this.board.getGraphics();
		Graphics g2 = partBoard.getGraphics();
		// Copies the block from the buffer into partBoard at the origin, unscaled, before the
		// block is overwritten with white.
		g2.drawImage(this.board, 0, 0, width, height, x, y, x + width, y + height, this);
		g1.setColor(WeiQiLet.White);
		g1.fillRect(x, y, width, height);
		try {
			// The white block has to reach the screen synchronously before the saved pixels go
			// back; otherwise both changes would merge into one ordinary repaint. Interruptions
			// and invocation errors are ignored and the restore still runs.
			KRepaintManager.paintImmediately(this, new Rectangle(x, y, width, height), false);
		} catch (InterruptedException ie) {
		} catch (InvocationTargetException ite) {
		}
		g1.drawImage(partBoard, x, y, this);
		this.repaint(x, y, width, height);
	}

	/**
	 * Full-screen version of the block refresh. paint draws whatever this.board holds, so a white
	 * image is swapped in, shown immediately, and then the real buffer is swapped back and
	 * repainted.
	 */
	public void refreshBoard() {
		Image backupBoard = this.board;
		this.board = ImageUtil.createCompatibleImage(backupBoard.getWidth(this),
				backupBoard.getHeight(this), Transparency.OPAQUE);
		Graphics g = this.board.getGraphics();
		g.setColor(WeiQiLet.White);
		g.fillRect(0, 0, this.board.getWidth(this), this.board.getHeight(this));
		try {
			KRepaintManager.paintImmediately(this, false);
		} catch (InterruptedException ie) {
		} catch (InvocationTargetException ite) {
		}
		this.board = backupBoard;
		this.repaint();
	}

	/**
	 * Waits on a MediaTracker so the image's width and height are known before it is tiled,
	 * because the Toolkit calls can return before loading has finished.
	 */
	private void loadBoardImage() {
		Image oneWood;
		if (imageDir.startsWith("/com")) {
			oneWood = Toolkit.getDefaultToolkit().createImage(this.getClass().getResource(imageDir + "/board.png"));
		}
		else {
			File userBoard = new File(imageDir, "board.png");
			if (userBoard.exists()) {
				oneWood = Toolkit.getDefaultToolkit().getImage(userBoard.getAbsolutePath());
			}
			else {
				oneWood = Toolkit.getDefaultToolkit().createImage(this.getClass().getResource("/com/ralvenex/WeiQiLet/images/Shell/board.png"));
			}
		}
		MediaTracker mt = new MediaTracker(this);
		mt.addImage(oneWood, 0);
		try {
			mt.waitForAll();
		} catch (InterruptedException ie) {
		}
		// The 2 by 2 tiling is what lets toWoodPoint reduce a point modulo one tile and still copy
		// a full stone-sized area from that offset.
		this.wood = ImageUtil.createCompatibleImage(oneWood.getWidth(null) * 2, oneWood.getHeight(null) * 2,
				Transparency.OPAQUE);
		this.wood.getGraphics().drawImage(oneWood, 0, 0, null);
		this.wood.getGraphics().drawImage(oneWood, 0, oneWood.getHeight(null), null);
		this.wood.getGraphics().drawImage(oneWood, oneWood.getWidth(null), 0, null);
		this.wood.getGraphics().drawImage(oneWood, oneWood.getWidth(null), oneWood.getHeight(null), null);
	}

	/**
	 * Derives all geometry from the canvas width. For example, width 600, size 19 and 3D give
	 * gridSize (600 - 8 - 4) / 19 = 30, which is made odd as 29. offsetX is (600 - 551) / 2 - 6 =
	 * 18, stoneRadius is 13, offsetY is 9, and the height is 551 + 12 + 18 + 9 = 590.
	 */
	private void initBoard() {
		/* compute the dimension of each grid cell */
		gridSize = (canvasWidth - 2 * boardShadeWidth - 4) / boardSize;
		// An odd cell gives every intersection an exact center pixel, with stoneRadius pixels on
		// each side.
		if (gridSize % 2 == 0)
			gridSize--;
		if (gridSize > 51)
			gridSize = 51;
		/* compute the left margin distance */
		offsetX = (canvasWidth - boardSize * gridSize) / 2 - boardShadeWidth - 2;
		// Makes sure the side margins have room for the letters and indicators. It shrinks by one
		// odd step, and only once: width 300, size 9 and 3D give gridSize 31 and offsetX 4, which
		// becomes gridSize 29 and offsetX 13.
		if (offsetX < gridSize / 2) {
			gridSize -= 2;
			offsetX = (canvasWidth - boardSize * gridSize) / 2 - boardShadeWidth - 2;
		}

		stoneRadius = (gridSize - 3) / 2;

		/* compute the height of the board */
		offsetY = gridSize / 3;
		// The bottom margin is offsetX tall, not offsetY, so the column letters have the same room
		// as the row letters on the right.
		canvasHeight = boardSize * gridSize + 2 * (this.boardShadeWidth + 2) + offsetX + offsetY;
		this.setSize(this.canvasWidth, this.canvasHeight);
		/* paint the canvas */
		this.board = ImageUtil.createCompatibleImage(canvasWidth, canvasHeight, Transparency.OPAQUE);
		int width = this.wood.getWidth(this);
		int height = this.wood.getHeight(this);
		Graphics g = this.board.getGraphics();
		// Tiles the doubled wood image from the origin. A canvas pixel then matches the texture
		// pixel at its coordinates modulo one tile, which is the mapping toWoodPoint relies on
		// when patches are restored.
		for (int x = 0; x < canvasWidth; x += width) {
			for (int y = 0; y < canvasHeight; y += height) {
				g.drawImage(this.wood, x, y, this);
			}
		}
		/* paint the board margins */
		g.setColor(this.getBackground());
		// Covers the left, right, top and bottom margins with the component background, leaving
		// only the board rectangle as wood.
		g.fillRect(0, 0, offsetX, canvasHeight);
		g.fillRect(canvasWidth - offsetX, 0, offsetX, canvasHeight);
		g.fillRect(offsetX, 0, canvasWidth - 2 * offsetX, offsetY);
		g.fillRect(offsetX, canvasHeight - offsetX, canvasWidth - 2 * offsetX, offsetX);

		// draw the shading edges
		if (_3D) {
			// paint the left shading edge
			g.setColor(KindletUIResources.getInstance().getBackgroundColor(
					KindletUIResources.KColorName.GRAY_01));
			// Each bevel side is boardShadeWidth one-pixel lines moving inward, and the four sides
			// use four gray shades. The ends are inset by i, so the sides meet on a diagonal.
			for (int i = 0; i < boardShadeWidth; i++) {
				g.drawLine(offsetX + i, offsetY + i, offsetX + i, canvasHeight - offsetX - 1 - i);
			}
			// paint the top shading edge
			g.setColor(KindletUIResources.getInstance().getBackgroundColor(
					KindletUIResources.KColorName.GRAY_04));
			for (int i = 0; i < boardShadeWidth; i++) {
				g.drawLine(offsetX + i, offsetY + i, canvasWidth - offsetX - 1 - i, offsetY + i);
			}
			// paint the right shading edge
			g.setColor(KindletUIResources.getInstance().getBackgroundColor(
					KindletUIResources.KColorName.DARK_GRAY));
			for (int i = 0; i < boardShadeWidth; i++) {
				g.drawLine(canvasWidth - offsetX - 1 - i, offsetY + i, canvasWidth - offsetX - 1 - i, canvasHeight
						- offsetX - 1 - i);
			}
			// paint the bottom shading edge
			g.setColor(KindletUIResources.getInstance().getBackgroundColor(
					KindletUIResources.KColorName.GRAY_08));
			for (int i = 0; i < boardShadeWidth; i++) {
				g.drawLine(offsetX + i, canvasHeight - offsetX - 1 - i, canvasWidth - offsetX - 1 - i, canvasHeight
						- offsetX - 1 - i);
			}
		}
		
		/* draw the grid lines */
		/* compute the ending points of the grid lines */
		int x1 = offsetX + boardShadeWidth + 2 + gridSize / 2;
		// x1 and y1 are the center of intersection (0,0), the same value toPixel gives; x2 and y2
		// are the last line, (boardSize - 1) cells further on.
		int x2 = x1 + (boardSize - 1) * gridSize;
		int y1 = offsetY + boardShadeWidth + 2 + gridSize / 2;
		int y2 = y1 + (boardSize - 1) * gridSize;

		/* draw white shadow first */
		if (_3D) {
			// In 3D mode each grid line gets a white copy one pixel lower or to the right, drawn
			// first so the dark line stays on top.
			g.setColor(WeiQiLet.White);
			for (int i = 0; i < boardSize; i++) {
				int y = y1 + i * gridSize + 1;
				g.drawLine(x1, y, x2, y);
				int x = x1 + i * gridSize + 1;
				g.drawLine(x, y1, x, y2);
			}
		}
		/* now draw the black lines */
		g.setColor(WeiQiLet.GridLineColor);
		for (int i = 0; i < boardSize; i++) {
			int y = y1 + i * gridSize;
			g.drawLine(x1, y, x2, y);
			int x = x1 + i * gridSize;
			g.drawLine(x, y1, x, y2);
			// Thick border adds a second line just outside the outermost rows and columns: one
			// pixel above and left for index 0, and one pixel below and right for the last index.
			if (this.thickBorder) {
				if (i == 0) {
					g.drawLine(x1 - 1, y - 1, x2 + 1, y - 1);
					g.drawLine(x - 1, y1, x - 1, y2);
				}
				else if (i == boardSize - 1) {
					g.drawLine(x1 - 1, y + 1, x2 + 1, y + 1);
					g.drawLine(x + 1, y1, x + 1, y2);
				}
			}
		}
		
		// The first three entries are crossed with each other to place star points, skipping -1;
		// the last entry is a single center point drawn on the diagonal. Size 19 gives nine
		// points, and size 13 gives four plus the center at (6,6).
		int[] validCoordinates = handicapPoints(boardSize);
		for (int x = 0; x < validCoordinates.length - 1; x++) {
			if (validCoordinates[x] == -1)
				continue;
			for (int y = 0; y < validCoordinates.length - 1; y++) {
				if (validCoordinates[y] == -1)
					continue;
				// put a hoshi at (validCoordinates[x], validCoordinates[y])
				drawHandicapPoints(new Point(validCoordinates[x], validCoordinates[y]));
			}
		}
		if (validCoordinates[validCoordinates.length - 1] != -1) {
			// put a hoshi at (validCoordinates[validCoordinates.length - 1],
			// validCoordinates[validCoordinates.length - 1])
			drawHandicapPoints(new Point(validCoordinates[validCoordinates.length - 1], validCoordinates[validCoordinates.length - 1]));
		}
		if (this.showCoordinates)
			drawBoardCoordinates();
		this.repaint();
	}
	
	/**
	 * Despite the plural name, this draws one filled dot at a board point. The radius grows with
	 * gridSize: 2 up to 33, 3 up to 50, 4 above, giving a dot 2 * radius + 1 pixels wide centered
	 * on the intersection.
	 */
	public void drawHandicapPoints(Point p) {
		int radius;
		if (gridSize <= 33)
			radius = 2;
		else if (gridSize <= 50)
			radius = 3;
		else
			radius = 4;
		Graphics g = this.board.getGraphics();
		g.setColor(WeiQiLet.Black);
		Point pt = this.toPixel(p.x, p.y);
		g.fillOval(pt.x - radius, pt.y - radius, 2 * radius + 1, 2 * radius + 1);
	}
	
	/**
	 * Draws or erases the letters in the buffer directly, so stones already on the board are kept.
	 */
	public void toggleShowCoordinates() {
		this.showCoordinates = !this.showCoordinates;
		if (this.showCoordinates)
			drawBoardCoordinates();
		else
			clearBoardCoordinates();
	}
	
	/**
	 * Letters run A, B, C and so on, one per line, with no letters skipped: columns are centered
	 * under each line in the bottom margin, and rows are centered beside each line in the right
	 * margin. The font is gridSize / 2.5, so gridSize 29 gives size 11.
	 */
	private void drawBoardCoordinates() {
		Graphics g = this.board.getGraphics();
		g.setColor(WeiQiLet.Black);
		Font f = KindletUIResources.getInstance().getFont(this.fontName,
				(int) (gridSize / 2.5), KindletUIResources.KFontStyle.PLAIN);
		g.setFont(f);
		FontMetrics metrics = g.getFontMetrics();
		int ascent = metrics.getAscent();
		int descent = metrics.getDescent();
		int halfAscent = metrics.getAscent() / 2;
		// The width of "Q" is used as the column width for the right-hand letters, so each letter
		// is centered in that slot with a 3-pixel gap after the board edge.
		int baseX = canvasWidth - offsetX + metrics.stringWidth("Q") / 2 + 3;
		int baseY = canvasHeight - offsetX + ascent + 3;
		char c = 'A';
		for (int i = 0; i < boardSize; i++) {
			String string = Character.toString(c);
			int dx = metrics.stringWidth(string) / 2;
			g.drawString(string, offsetX + boardShadeWidth + 2 + gridSize / 2 + i * gridSize - dx, baseY);
			g.drawString(string, baseX - dx, offsetY + boardShadeWidth + 2 + gridSize / 2 + i * gridSize + halfAscent);
			c++;
		}
		this.repaint(offsetX, baseY - ascent, canvasWidth - 2 * offsetX, ascent + descent);
		this.repaint(canvasWidth - offsetX, offsetY, offsetX, canvasHeight - offsetY - offsetX);
	}

	/**
	 * Uses the same font and position math as drawBoardCoordinates so that it covers exactly the
	 * same strips. That means the font must still be the one the letters were drawn with.
	 */
	private void clearBoardCoordinates() {
		Graphics g = this.board.getGraphics();
		Font f = KindletUIResources.getInstance().getFont(this.fontName,
				(int) (gridSize / 2.5), KindletUIResources.KFontStyle.PLAIN);
		g.setFont(f);
		FontMetrics metrics = g.getFontMetrics();
		int ascent = metrics.getAscent();
		int descent = metrics.getDescent();
		int baseY = canvasHeight - offsetX + ascent + 3;
		g.setColor(this.getBackground());
		g.fillRect(offsetX, baseY - ascent, canvasWidth - 2 * offsetX, ascent + descent);
		g.fillRect(canvasWidth - offsetX, offsetY, offsetX, canvasHeight - offsetY - offsetX);
		this.repaint(offsetX, baseY - ascent, canvasWidth - 2 * offsetX, ascent + descent);
		this.repaint(canvasWidth - offsetX, offsetY, offsetX, canvasHeight - offsetY - offsetX);
	}

	/**
	 * File names carry the stone diameter gridSize - 2, so gridSize 29 loads whitestone27.png and
	 * blackstone27.png. An image must exist for every diameter initBoard can produce. The call
	 * blocks until both images are loaded.
	 */
	private void loadStoneImages() {
		if (imageDir.startsWith("/com")) {
			this.whiteStoneImage = Toolkit.getDefaultToolkit().createImage(
					this.getClass().getResource(imageDir + "/white/whitestone" + (gridSize - 2) + ".png"));
			this.blackStoneImage = Toolkit.getDefaultToolkit().createImage(
					this.getClass().getResource(imageDir + "/black/blackstone" + (gridSize - 2) + ".png"));
		}
		else {
			File userStone = new File(imageDir, "white/whitestone" + (gridSize - 2) + ".png");
			if (userStone.exists()) {
				this.whiteStoneImage = Toolkit.getDefaultToolkit().getImage(userStone.getAbsolutePath());
			}
			else {
				this.whiteStoneImage = Toolkit.getDefaultToolkit().createImage(this.getClass().getResource("/com/ralvenex/WeiQiLet/images/Shell/white/whitestone" + (gridSize - 2)
						+ ".png"));			
			}
			userStone = new File(imageDir, "black/blackstone" + (gridSize - 2) + ".png");
			if (userStone.exists()) {
				this.blackStoneImage = Toolkit.getDefaultToolkit().getImage(userStone.getAbsolutePath());
			}
			else {
				this.blackStoneImage = Toolkit.getDefaultToolkit().createImage(this.getClass().getResource("/com/ralvenex/WeiQiLet/images/Shell/black/blackstone" + (gridSize - 2)
						+ ".png"));			
			}
		}
		MediaTracker mt = new MediaTracker(this);
		mt.addImage(this.blackStoneImage, 1);
		mt.addImage(this.whiteStoneImage, 2);
		try {
			mt.waitForAll();
		} catch (InterruptedException ie) {
		}
	}
	
	/**
	 * Passing EMPTY with move number -1 only restores the wood, grid and star point under the
	 * cell.
	 */
	public void clearStone(Point p) {
		drawStone(p, WeiqiPoint.EMPTY, -1);
	}
	
	/**
	 * Takes board coordinates, rebuilds the cell background, then draws the stone and, for move
	 * numbers above 0, its number, and finally repaints that one cell.
	 */
	public void drawStone(Point p, int color, int moveNumber) {
		Point pt = this.toPixel(p.x, p.y);
		drawBackground(pt, p);
		if (color != WeiqiPoint.EMPTY) {
			drawStone(pt, color);
			if (moveNumber > 0)
				drawNumber(pt, color, moveNumber);
		}
		this.refreshBoard(p);
	}
	
	/**
	 * Puts back what initBoard had drawn at one intersection, using the wood copied from the
	 * matching texture offset, then the line pieces and a star point if there is one. Line pieces
	 * are drawn only toward neighbors that exist, so edge and corner points keep their open sides.
	 */
	private void drawBackground(Point pt, Point p) {
		int shadow = 0;
		if (this._3D)
			shadow = 2;
		/* clear the image area */
		Point UL = new Point(pt.x - stoneRadius, pt.y - stoneRadius);
		// LR is the first pixel past the stone and its shadow; the wood is copied unscaled.
		Point LR = new Point(pt.x + stoneRadius + shadow + 1, pt.y + stoneRadius + shadow + 1);
		Point woodUL = toWoodPoint(UL);
		Graphics g = this.board.getGraphics();
		// The destination and source rectangles have the same size, so the texture is copied pixel
		// for pixel and lines up with the surrounding wood.
		g.drawImage(this.wood, UL.x, UL.y, LR.x, LR.y, woodUL.x, woodUL.y, woodUL.x + LR.x - UL.x, woodUL.y + LR.y - UL.y, this);
		
		// draw the shading edges
		if (this._3D) {
			g.setColor(WeiQiLet.White);
			// These white pieces redo the 3D line highlights from initBoard within this cell; the
			// right and lower pieces run 2 pixels further to cover the stone shadow area.
			if (p.x > 0)
				g.drawLine(pt.x - stoneRadius, pt.y + 1, pt.x - 1, pt.y + 1);
			if (p.x < this.boardSize - 1)
				g.drawLine(pt.x + 1, pt.y + 1, pt.x + stoneRadius + 2, pt.y + 1);
			if (p.y > 0)
				g.drawLine(pt.x + 1, pt.y - stoneRadius, pt.x + 1, pt.y - 1);
			if (p.y < this.boardSize - 1)
				g.drawLine(pt.x + 1, pt.y + 1, pt.x + 1, pt.y + stoneRadius + 2);
		}
		
		// draw the grid lines
		g.setColor(WeiQiLet.GridLineColor);
		// draw the left portion of the crossing horizontal line
		if (p.x > 0)
			g.drawLine(pt.x - stoneRadius, pt.y, pt.x, pt.y);
		else if (thickBorder) {
			// At the left edge there is no line to the left, so the thick border's extra vertical
			// line at x - 1 is restored instead; it is clipped at the corners so it does not stick
			// out past the board.
			g.setColor(WeiQiLet.Black);
			if (p.y == 0)
				g.drawLine(pt.x - 1, pt.y, pt.x - 1, pt.y + stoneRadius + 2);
			else if (p.y == this.boardSize - 1)
				g.drawLine(pt.x - 1, pt.y, pt.x - 1, pt.y - stoneRadius - 2);
			else
				g.drawLine(pt.x - 1, pt.y - stoneRadius, pt.x - 1, pt.y + stoneRadius + 2);
			g.setColor(WeiQiLet.GridLineColor);
		}
		
		// draw the right portion of the crossing horizontal line
		if (p.x < this.boardSize - 1)
			g.drawLine(pt.x, pt.y, pt.x + stoneRadius + shadow, pt.y);
		else if (thickBorder) {
			// Restores the right edge's extra line at x + 1, clipped the same way at the top and
			// bottom corners.
			g.setColor(WeiQiLet.Black);
			if (p.y == 0)
				g.drawLine(pt.x + 1, pt.y, pt.x + 1, pt.y + stoneRadius + 2);
			else if (p.y == this.boardSize - 1)
				g.drawLine(pt.x + 1, pt.y, pt.x + 1, pt.y - stoneRadius - 2);
			else
				g.drawLine(pt.x + 1, pt.y - stoneRadius, pt.x + 1, pt.y + stoneRadius + 2);
			g.setColor(WeiQiLet.GridLineColor);
		}
		
		// draw the upper portion of the crossing vertical line
		if (p.y > 0)
			g.drawLine(pt.x, pt.y - stoneRadius, pt.x, pt.y);
		else if (thickBorder) {
			// Restores the top edge's extra line at y - 1; the corner cases shorten it toward the
			// inside of the board.
			g.setColor(WeiQiLet.Black);
			if (p.x == 0)
				g.drawLine(pt.x - 1, pt.y - 1, pt.x + stoneRadius + 2, pt.y - 1);
			else if (p.x == this.boardSize - 1)
				g.drawLine(pt.x - stoneRadius, pt.y - 1, pt.x + 3, pt.y - 1);
			else
				g.drawLine(pt.x - stoneRadius, pt.y - 1, pt.x + stoneRadius + 2, pt.y - 1);
			g.setColor(WeiQiLet.GridLineColor);
		}
		
		// draw the lower portion of the crossing vertical line
		if (p.y < this.boardSize - 1)
			g.drawLine(pt.x, pt.y, pt.x, pt.y + stoneRadius + shadow);
		else if (thickBorder) {
			// Restores the bottom edge's extra line at y + 1, mirroring the top-edge case.
			g.setColor(WeiQiLet.Black);
			if (p.x == 0)
				g.drawLine(pt.x - 1, pt.y + 1, pt.x + stoneRadius + 2, pt.y + 1);
			else if (p.x == this.boardSize - 1)
				g.drawLine(pt.x - stoneRadius, pt.y + 1, pt.x + 3, pt.y + 1);
			else
				g.drawLine(pt.x - stoneRadius, pt.y + 1, pt.x + stoneRadius + 2, pt.y + 1);
			g.setColor(WeiQiLet.GridLineColor);
		}
		
		// Star points are restored last so they sit above the freshly drawn grid lines.
		if (isHandicapPoint(p))
			drawHandicapPoints(p);
	}
	
	/**
	 * color is the content of the point under the mark and picks its contrast and size. SQ, CR, TR
	 * and MA select a shape, and any other name is drawn as text cut to two characters. The buffer
	 * is changed before the cell is repainted.
	 */
	public void drawMarkup(Point p, String markName, int color) {
		Point pt = this.toPixel(p.x, p.y);
		if (markName.equals("SQ")) {
			drawSquare(pt, color);
		}
		else if (markName.equals("CR")){
			drawCircle(pt, color);
		}
		else if (markName.equals("TR")){
			drawTriangle(pt, color);
		}
		else if (markName.equals("MA")){
			drawMark(pt, color);
		}
		else {
			drawLabel(pt, color, markName);
		}
		this.refreshBoard(p);
	}

	/**
	 * Draws a number over whatever is already at the point, without clearing it first.
	 */
	public void drawMoveNumber(Point p, int color, int moveNumber) {
		Point pt = this.toPixel(p.x, p.y);
		drawNumber(pt, color, moveNumber);
		this.refreshBoard(p);
	}
	
	/**
	 * Draws into the buffer only, with no repaint. The stone image is scaled to gridSize - 2
	 * pixels, which matches the diameter in its file name.
	 */
	private void drawStone(Point pt, int color) {
		Graphics g = this.board.getGraphics();
		int diameter = gridSize - 2;
		// The 3D shadow is a black disc at 30 percent opacity shifted 2 right and 1 down. The mode
		// is reset afterwards so the stone image is drawn opaque.
		if (_3D && g instanceof Graphics2D) {
			Graphics2D g2D = (Graphics2D) g;
			g2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .3f));
			g2D.setColor(WeiQiLet.Black);
			g2D.fillOval(pt.x - stoneRadius + 2, pt.y - stoneRadius + 1, diameter, diameter);
			g2D.setPaintMode();
		}
		if (color == WeiqiPoint.BLACK) {
			g.drawImage(this.blackStoneImage, pt.x - this.stoneRadius, pt.y - this.stoneRadius, diameter, diameter, this);
		}
		else {
			g.drawImage(this.whiteStoneImage, pt.x - this.stoneRadius, pt.y - this.stoneRadius, diameter, diameter, this);
		}
	}
	
	/**
	 * On an empty point the mark is bigger (gridSize / 4) and black, and the wood is restored
	 * under it first so grid lines do not show through. On stones it is gridSize / 5, in the
	 * opposite color to the stone.
	 */
	private void drawCircle(Point pt, int color) {
		Graphics g = this.board.getGraphics();
		int halfWidth;
		if (color == WeiqiPoint.EMPTY) {
			g.setColor(WeiQiLet.Black);
			halfWidth = gridSize / 4;
		}
		else if (color == WeiqiPoint.BLACK) {
			g.setColor(WeiQiLet.White);
			halfWidth = gridSize / 5;
		}
		else {
			g.setColor(WeiQiLet.Black);
			halfWidth = gridSize / 5;
		}
		if (color == WeiqiPoint.EMPTY) {
			int dx1 = pt.x - halfWidth - 1;
			int dx2 = pt.x + halfWidth + 2;
			int dy1 = pt.y - halfWidth - 1;
			int dy2 = pt.y + halfWidth + 2;
			Point woodPoint = toWoodPoint(pt);
			int sx1 = woodPoint.x - halfWidth - 1;
			int sx2 = woodPoint.x + halfWidth + 2;
			int sy1 = woodPoint.y - halfWidth - 1;
			int sy2 = woodPoint.y + halfWidth + 2;
			g.drawImage(this.wood, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, this);
		}
		g.fillOval(pt.x - halfWidth, pt.y - halfWidth, halfWidth * 2 + 1, halfWidth * 2 + 1);
	}
	
	/**
	 * Builds a triangle inside a circle of radius halfWidth, with the apex at the top and the base
	 * halfWidth / 2 below center. The base half-width is 0.866 * halfWidth. With gridSize 29 on an
	 * empty point, halfWidth is 9, the apex is 9 above center, the base is 5 below, and the base
	 * corners are 7 and 8 pixels out.
	 */
	private void drawTriangle(Point pt, int color) {
		Graphics g = this.board.getGraphics();
		float halfWidth;
		if (color == WeiqiPoint.EMPTY) {
			g.setColor(WeiQiLet.Black);
			halfWidth = (gridSize / 3);
		}
		else if (color == WeiqiPoint.BLACK) {
			g.setColor(WeiQiLet.White);
			halfWidth = (gridSize / 4);
		}
		else {
			g.setColor(WeiQiLet.Black);
			halfWidth = (gridSize / 4);
		}
		int[] xPoints = new int[3];
		int[] yPoints = new int[3];
		xPoints[0] = pt.x;
		yPoints[0] = pt.y - (int) halfWidth;
		xPoints[1] = pt.x - (int) (0.866 * halfWidth);
		yPoints[1] = pt.y +  (int) (halfWidth / 2.0f) + 1;
		xPoints[2] = pt.x +  (int) (0.866 * halfWidth) + 1;
		yPoints[2] = pt.y + (int) (halfWidth / 2.0f) + 1;
		if (color == WeiqiPoint.EMPTY) {
			int dx1 = pt.x - (int)(halfWidth * 0.577) - 2;
			int dx2 = pt.x + (int)(halfWidth * 0.577) + 2;
			int dy1 = pt.y - (int) halfWidth - 1;
			int dy2 = pt.y + (int) (halfWidth / 2.0f) + 2;
			Point woodPoint = toWoodPoint(pt);
			int sx1 = woodPoint.x - (int)(halfWidth * 0.577) - 2;
			int sx2 = woodPoint.x + (int)(halfWidth * 0.577) + 2;
			int sy1 = woodPoint.y - (int) halfWidth - 1;
			int sy2 = woodPoint.y + (int) (halfWidth / 2.0f) + 2;
			g.drawImage(this.wood, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, this);
		}
		g.fillPolygon(xPoints, yPoints, 3);
	}
	
	/**
	 * Same sizing scheme as the circle except that on stones the half-width is gridSize / 6, so
	 * gridSize 29 gives a 9-pixel square there and a 15-pixel square on an empty point.
	 */
	private void drawSquare(Point pt, int color) {
		Graphics g = this.board.getGraphics();
		int halfWidth;
		if (color == WeiqiPoint.EMPTY) {
			g.setColor(WeiQiLet.Black);
			halfWidth = gridSize / 4;
		}
		else if (color == WeiqiPoint.BLACK) {
			g.setColor(WeiQiLet.White);
			halfWidth = gridSize / 6;
		}
		else {
			g.setColor(WeiQiLet.Black);
			halfWidth = gridSize / 6;
		}
		if (color == WeiqiPoint.EMPTY) {
			int dx1 = pt.x - halfWidth - 1;
			int dx2 = pt.x + halfWidth + 2;
			int dy1 = pt.y - halfWidth - 1;
			int dy2 = pt.y + halfWidth + 2;
			Point woodPoint = toWoodPoint(pt);
			int sx1 = woodPoint.x - halfWidth - 1;
			int sx2 = woodPoint.x + halfWidth + 2;
			int sy1 = woodPoint.y - halfWidth - 1;
			int sy2 = woodPoint.y + halfWidth + 2;
			g.drawImage(this.wood, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, this);
		}
		g.fillRect(pt.x - halfWidth, pt.y - halfWidth, halfWidth * 2 + 1, halfWidth * 2 + 1);
	}
	
	/**
	 * An X from corner to corner of a 2 * halfWidth square. On an empty point the wood is restored
	 * over that square first.
	 */
	private void drawMark(Point pt, int color) {
		Graphics g = this.board.getGraphics();
		int halfWidth;
		if (color == WeiqiPoint.EMPTY) {
			g.setColor(WeiQiLet.Black);
			halfWidth = gridSize / 4;
		}
		else if (color == WeiqiPoint.BLACK) {
			g.setColor(WeiQiLet.White);
			halfWidth = gridSize / 5;
		}
		else {
			g.setColor(WeiQiLet.Black);
			halfWidth = gridSize / 5;
		}
		if (color == WeiqiPoint.EMPTY) {
			int dx1 = pt.x - halfWidth;
			int dx2 = pt.x + halfWidth;
			int dy1 = pt.y - halfWidth;
			int dy2 = pt.y + halfWidth;
			Point woodPoint = toWoodPoint(pt);
			int sx1 = woodPoint.x - halfWidth;
			int sx2 = woodPoint.x + halfWidth;
			int sy1 = woodPoint.y - halfWidth;
			int sy2 = woodPoint.y + halfWidth;
			g.drawImage(this.wood, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, this);
		}
		g.drawLine(pt.x - halfWidth, pt.y - halfWidth,
					pt.x + halfWidth, pt.y + halfWidth);
		g.drawLine(pt.x - halfWidth, pt.y + halfWidth,
					pt.x + halfWidth, pt.y - halfWidth);
	}
	
	/**
	 * On an empty point the text uses a larger font (0.55 * gridSize) and the wood is restored in
	 * a box of twice the reduced ascent around the center. On a stone the font is gridSize / 2 - 1
	 * in the opposite color. The text is centered horizontally and by half the ascent vertically,
	 * then shifted by the configured offsets.
	 */
	private void drawLabel(Point pt, int color, String markName) {
		if (markName.length() > 2) {
			markName = markName.substring(0, 2);
		}
		Graphics g = this.board.getGraphics();
		Font f;
		if (color == WeiqiPoint.EMPTY) {
			g.setColor(WeiQiLet.Black);
			f = KindletUIResources.getInstance().getFont(this.moveNumberFontName,
					(int) (gridSize * 0.55f), KindletUIResources.KFontStyle.PLAIN);
			g.setFont(f);
		}
		else {
			f = KindletUIResources.getInstance().getFont(this.moveNumberFontName,
					(gridSize / 2) - 1, KindletUIResources.KFontStyle.PLAIN);
			g.setFont(f);
			
			if (color == WeiqiPoint.BLACK)
				g.setColor(WeiQiLet.White);
			else
				g.setColor(WeiQiLet.Black);
		}
		FontMetrics metrics = g.getFontMetrics();
		int ascent = (int) (metrics.getAscent() * 0.9);
		int halfAscent = ascent / 2;
		if (color == WeiqiPoint.EMPTY) {
			int stringHalfWidth = metrics.stringWidth(markName) / 2;
			int dx1 = pt.x - stringHalfWidth - 2;
			int dx2 = pt.x + stringHalfWidth + 2;
			int dy1 = pt.y - ascent - 1;
			int dy2 = pt.y + ascent + 1;
			// The wood source is taken at the texture offset of the box's top-left corner, so the
			// copied patch continues the surrounding grain.
			Point p = toWoodPoint(new Point(dx1, dy1));
			int sx2 = p.x + dx2 - dx1;
			int sy2 = p.y + dy2 - dy1;
			g.drawImage(this.wood, dx1, dy1, dx2, dy2, p.x, p.y, sx2, sy2, this);
		}
		g.drawString(markName, pt.x - 1 - metrics.stringWidth(markName) / 2 + this.moveNumberOffsetX, pt.y - 1 + halfAscent + this.moveNumberOffsetY);
	}
	
	/**
	 * Numbers on empty points are treated as labels, so the wood is cleared under them. On stones,
	 * cells above 35 pixels use a font of gridSize / 3 and smaller cells use gridSize / 2, so
	 * gridSize 29 gives size 14.
	 */
	private void drawNumber(Point pt, int color, int number) {
		if (color == WeiqiPoint.EMPTY) {
			drawLabel(pt, color, String.valueOf(number));
			return;
		}
		Graphics g = this.board.getGraphics();
		Font f;
		if (color == WeiqiPoint.BLACK)
			g.setColor(WeiQiLet.White);
		else
			g.setColor(WeiQiLet.Black);
		if (gridSize > 35) {
			f = KindletUIResources.getInstance().getFont(this.moveNumberFontName,
					gridSize / 3, KindletUIResources.KFontStyle.PLAIN);
			g.setFont(f);
		}
		else {
			f = KindletUIResources.getInstance().getFont(this.moveNumberFontName,
					gridSize / 2, KindletUIResources.KFontStyle.PLAIN);
			g.setFont(f);
		}
		FontMetrics metrics = g.getFontMetrics();
		int halfAscent = (int) (metrics.getAscent() * 0.9 / 2);
		String no = Integer.toString(number);
		g.drawString(no, pt.x - 1 - metrics.stringWidth(no) / 2 + moveNumberOffsetX, pt.y - 1 + halfAscent + moveNumberOffsetY);
	}
	
	/**
	 * Draws a right-pointing triangle in the left margin whose tip touches the board edge at the
	 * height of row coord. With gridSize 29 it is 9 - 2 = 7 pixels long and about 10 pixels tall.
	 * When letters are shown, a 2-pixel bar is also drawn under that row's letter on the right.
	 */
	public void drawVIndicator(int coord) {
		float width = (gridSize / 3 - 2);
		int baseY = offsetY + boardShadeWidth + 2 + gridSize / 2 + coord * gridSize;
		int[] xPoints = new int[3];
		int[] yPoints = new int[3];
		xPoints[0] = offsetX;
		yPoints[0] = baseY;
		xPoints[1] = offsetX - (int) width;
		yPoints[1] = baseY - (int) (0.577 * width) - 1;
		xPoints[2] = xPoints[1];	
		yPoints[2] = baseY + (int) (0.577 * width) + 1;
		Graphics g = this.board.getGraphics();
		g.setColor(WeiQiLet.Black);
		g.fillPolygon(xPoints, yPoints, 3);
		if (this.showCoordinates) {
			Font f = KindletUIResources.getInstance().getFont(this.fontName,
					(int) (gridSize / 2.5), KindletUIResources.KFontStyle.PLAIN);
			FontMetrics metrics = getFontMetrics(f);
			int halfAscent = metrics.getAscent() / 2;
			int charHalfWidth = metrics.stringWidth("Q") / 2;
			int baseX = canvasWidth - offsetX + charHalfWidth + 3;
			if (this.thickBorder) {
				for (int i = 0; i < 3; i++)
					xPoints[i]--;
			}
			g.fillRect(baseX - charHalfWidth, baseY + halfAscent + 2, 2 * charHalfWidth + 1, 2);
			this.repaint(baseX - charHalfWidth, baseY + halfAscent + 2, 2 * charHalfWidth + 1, 2);
		}
		this.repaint(xPoints[1], yPoints[1], (int) width, yPoints[2] - yPoints[1]);
	}
	
	/**
	 * Draws a downward-pointing triangle in the top margin whose tip touches offsetY above column
	 * coord. When letters are shown it also puts a bar under that column's letter, placed 2 pixels
	 * lower than the letter's own baseline math.
	 */
	public void drawHIndicator(int coord) {
		float height = (gridSize / 3 - 2);
		int baseX = offsetX + boardShadeWidth + 2 + gridSize / 2 + coord * gridSize;
		int[] xPoints = new int[3];
		int[] yPoints = new int[3];
		xPoints[0] = baseX;
		yPoints[0] = offsetY;
		xPoints[1] = baseX - (int) (0.577 * height);
		yPoints[1] = yPoints[0] - (int) height;
		xPoints[2] = baseX + (int) (0.577 * height);
		yPoints[2] = yPoints[1];
		Graphics g = this.board.getGraphics();
		g.setColor(WeiQiLet.Black);
		g.fillPolygon(xPoints, yPoints, 3);
		if (this.showCoordinates) {
			Font f = KindletUIResources.getInstance().getFont(this.fontName,
					(int) (gridSize / 2.5), KindletUIResources.KFontStyle.PLAIN);
			FontMetrics metrics = getFontMetrics(f);
			int ascent = metrics.getAscent();
			int charHalfWidth = metrics.stringWidth("Q") / 2;
			int baseY = canvasHeight - offsetX + ascent + 5;
			// Keeps the bar's top inside the canvas when the bottom margin is too short for the
			// letter plus the gap.
			if (baseY > canvasHeight - 1)
				baseY = canvasHeight - 1;
			if (this.thickBorder) {
				for (int i = 0; i < 3; i++)
					yPoints[i]--;
			}
			g.fillRect(baseX - charHalfWidth, baseY, 2 * charHalfWidth + 1, 2);       
			this.repaint(baseX - charHalfWidth, baseY, 2 * charHalfWidth + 1, 2);  
		}
		this.repaint(xPoints[1], yPoints[1], xPoints[2] - xPoints[1], (int) height);
	}
	
	/**
	 * Repeats drawVIndicator's geometry but fills the triangle's bounding box and the bar with the
	 * background color, so it must run with the same gridSize and font that drew them.
	 */
	public void removeVIndicator(int coord) {
		float width = (gridSize / 3 - 2);
		int baseY = offsetY + boardShadeWidth + 2 + gridSize / 2 + coord * gridSize;
		int[] xPoints = new int[3];
		int[] yPoints = new int[3];
		xPoints[0] = offsetX;
		yPoints[0] = baseY;
		xPoints[1] = offsetX - (int) width;
		yPoints[1] = baseY - (int) (0.577 * width) - 1;
		xPoints[2] = xPoints[1];	
		yPoints[2] = baseY + (int) (0.577 * width) + 1;
		Graphics g = this.board.getGraphics();
		g.setColor(this.getBackground());
		g.fillRect(xPoints[1], yPoints[1], (int)width, yPoints[2] - yPoints[1]);
		
		if (this.showCoordinates) {
			Font f = KindletUIResources.getInstance().getFont(this.fontName,
					(int) (gridSize / 2.5), KindletUIResources.KFontStyle.PLAIN);
			FontMetrics metrics = getFontMetrics(f);
			int halfAscent = metrics.getAscent() / 2;
			int charHalfWidth = metrics.stringWidth("Q") / 2;
			int baseX = canvasWidth - offsetX + charHalfWidth + 3;
			if (this.thickBorder) {
				for (int i = 0; i < 3; i++)
					xPoints[i]--;
			}
			g.fillRect(baseX - charHalfWidth, baseY + halfAscent + 2, 2 * charHalfWidth + 1, 2);
			this.repaint(baseX - charHalfWidth, baseY + halfAscent + 2, 2 * charHalfWidth + 1, 2);
		}
		this.repaint(xPoints[1], yPoints[1], (int) width, yPoints[2] - yPoints[1]);
	}
	/**
	 * Erases what drawHIndicator drew by filling the same bounding box and bar with the background
	 * color.
	 */
	public void removeHIndicator(int coord) {
		float height = (gridSize / 3 - 2);
		int baseX = offsetX + boardShadeWidth + 2 + gridSize / 2 + coord * gridSize;
		int[] xPoints = new int[3];
		int[] yPoints = new int[3];
		xPoints[0] = baseX;
		yPoints[0] = offsetY;
		xPoints[1] = baseX - (int) (0.577 * height);
		yPoints[1] = offsetY - (int) height;
		xPoints[2] = baseX + (int) (0.577 * height);
		yPoints[2] = yPoints[1];
		Graphics g = this.board.getGraphics();
		g.setColor(this.getBackground());
		g.fillRect(xPoints[1], yPoints[1], xPoints[2] - xPoints[1], (int) height);
			
		if (this.showCoordinates) {
			Font f = KindletUIResources.getInstance().getFont(this.fontName,
					(int) (gridSize / 2.5), KindletUIResources.KFontStyle.PLAIN);
			FontMetrics metrics = getFontMetrics(f);
			int ascent = metrics.getAscent();
			int charHalfWidth = metrics.stringWidth("Q") / 2;
			int baseY = canvasHeight - offsetX + ascent + 5;
			if (baseY > canvasHeight - 1)
				baseY = canvasHeight - 1;
			if (this.thickBorder) {
				for (int i = 0; i < 3; i++)
					yPoints[i]--;
			}
			g.fillRect(baseX - charHalfWidth, baseY, 2 * charHalfWidth + 1, 2);
			this.repaint(baseX - charHalfWidth, baseY, 2 * charHalfWidth + 1, 2);
		}
		this.repaint(xPoints[1], yPoints[1], xPoints[2] - xPoints[1], (int) height);
	}
	
	/**
	 * The horizontal indicator marks the column, so it takes p.x; the vertical one marks the row,
	 * so it takes p.y.
	 */
	public void removeIndicators(Point p) {
		removeHIndicator(p.x);
		removeVIndicator(p.y);
	}
	
	/**
	 * Reduces a canvas pixel modulo one texture tile. Because the buffer was tiled from the
	 * origin, the result is the texture pixel that originally lay under that canvas pixel. Half
	 * the doubled image is the single tile.
	 */
	private Point toWoodPoint(Point pt) {
		int width = this.wood.getWidth(this) / 2;
		int height = this.wood.getHeight(this) / 2;
		int x = pt.x % width;
		int y = pt.y % height;
		return new Point(x, y);
	}
	
	/**
	 * Converts board coordinates to the pixel center of an intersection. With offsetX 18, shade 4
	 * and gridSize 29, column 0 is at 18 + 4 + 2 + 14 = 38, and each further column adds 29.
	 */
	private Point toPixel(int x, int y) {
		return new Point(offsetX + this.boardShadeWidth + 2 + gridSize / 2 + x * gridSize,
				offsetY + this.boardShadeWidth + 2 + gridSize / 2 + y * gridSize); 
	}
	
	/**
	 * All drawing happens in the buffer, so painting is a single copy, and refreshBoard can swap
	 * the buffer to change what is shown.
	 */
	public void paint(Graphics g) {
		g.drawImage(this.board, 0, 0, this);
	}
	
	/**
	 * A point is a star point when both of its coordinates are among the first three entries, or
	 * when both equal the last entry. Entries of -1 never match a board coordinate, so unused
	 * slots drop out.
	 */
	private boolean isHandicapPoint(Point p) {
		int[] coords = handicapPoints(this.boardSize);
		boolean resultX = false;
		boolean resultY = false;
		for (int i = 0; i < coords.length - 1; i++) {
			if (p.x == coords[i])
				resultX = true;
			if (p.y == coords[i])
				resultY = true;
		}
		if ((resultX && resultY)
				||	(p.x == coords[coords.length - 1] && p.y == coords[coords.length - 1]))
			return true;
		return false;
	}
	
	/**
	 * The letters are cleared while the old font is still set, because the cleared strip is sized
	 * from that font's metrics. The font is swapped only after that.
	 */
	public void setFontName(KindletUIResources.KFontFamilyName fontName) {
		this.clearBoardCoordinates();
		this.fontName = fontName;
		if (this.showCoordinates)
			this.drawBoardCoordinates();
	}

	/**
	 * Affects only numbers and labels drawn after this call.
	 */
	public void setMoveNumberFontFace(KindletUIResources.KFontFamilyName fontName) {
		this.moveNumberFontName = fontName;
	}

	public void setMoveNumberOffsetX(int offset) {
		this.moveNumberOffsetX = offset;
	}
	
	public void setMoveNumberOffsetY(int offset) {
		this.moveNumberOffsetY = offset;
	}
	
	/**
	 * Reloads the wood and the stones but does not redraw the buffer. The new wood appears once
	 * initBoard runs again, and the new stones as they are drawn.
	 */
	public void setImageDir(String stoneImageDir)
	{
		this.imageDir = stoneImageDir;
		loadBoardImage();		
		loadStoneImages();
	}
	
	public void setBoardFeatures(boolean _3D, boolean thickBorder) {
		this._3D = _3D;
		if (this._3D)
			this.boardShadeWidth = 4;
		else
			this.boardShadeWidth = 1;
		this.thickBorder = thickBorder;
		// The bevel width changes gridSize, and the stone images follow it.
		this.initBoard();
		this.loadStoneImages();
	}
	
	/**
	 * Changing the width changes gridSize, so the board is rebuilt and the stone images for the
	 * new diameter are loaded.
	 */
	public void setCanvasSize(int canvasWidth) {
		this.canvasWidth = canvasWidth;
		this.initBoard();
		this.loadStoneImages();
	}

	/**
	 * Only odd sizes from 7 to 19 fill the array. For sizes 13 and below the third slot is -1 and
	 * the center goes in the last slot; for 15 to 19 the three crossed lines already include the
	 * center, so the last slot is -1.
	 */
	private int[] handicapPoints(int size) {
		int[] validCoordinates = new int[4];
		switch (size) {
		case 19:
			validCoordinates[0] = 3;
			validCoordinates[1] = 9;
			validCoordinates[2] = 15;
			validCoordinates[3] = -1;
			break;
		case 17:
			validCoordinates[0] = 3;
			validCoordinates[1] = 8;
			validCoordinates[2] = 13;
			validCoordinates[3] = -1;
			break;
		case 15:
			validCoordinates[0] = 3;
			validCoordinates[1] = 7;
			validCoordinates[2] = 11;
			validCoordinates[3] = -1;
			break;
		case 13:
			validCoordinates[0] = 3;
			validCoordinates[1] = 9;
			validCoordinates[2] = -1;
			validCoordinates[3] = 6;
			break;
		case 11:
			validCoordinates[0] = 2;
			validCoordinates[1] = 8;
			validCoordinates[2] = -1;
			validCoordinates[3] = 5;
			break;
		case 9:
			validCoordinates[0] = 2;
			validCoordinates[1] = 6;
			validCoordinates[2] = -1;
			validCoordinates[3] = 4;
			break;
		case 7:
			validCoordinates[0] = -1;
			validCoordinates[1] = -1;
			validCoordinates[2] = -1;
			validCoordinates[3] = 3;
			break;
		}
		return validCoordinates;
	}

	/**
	 * All three size hints return the size set in initBoard, so a layout keeps the computed canvas
	 * dimensions instead of stretching the board.
	 */
	public Dimension getPreferredSize() {
		return this.getSize();
	}
	
	public Dimension getMaximumSize() {
		return this.getSize();
	}
	
	public Dimension getMinimumSize() {
		return this.getSize();
	}
}
