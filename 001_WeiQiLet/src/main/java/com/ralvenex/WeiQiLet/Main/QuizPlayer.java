/*
 * Runs a keyboard-driven quiz on an SGF problem, with a question label, the board and a paged
 * comment area stacked vertically. Key presses build a two-letter coordinate, which is checked
 * against the moves stored in the current node's children. A match advances the game, possibly
 * into a variation, and a miss shows a randomly chosen wrong-move message. The hints string and
 * the wrongMessage flag carry state between key presses so hint markers and the wrong-move comment
 * can be removed later, and both are reset on load and reload.
 */
package com.ralvenex.WeiQiLet.Main;

import com.amazon.kindle.kindlet.ui.KBox;
import com.amazon.kindle.kindlet.ui.KindletUIResources;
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
import java.util.StringTokenizer;

public final class QuizPlayer extends Player {

    private MyLabel labelQuestion;
    /**
     * Comma-separated SGF coordinates of the hint markers now drawn, such as "cd,ef"; empty when
     * none are shown.
     */
    private String hints = "";
    /**
     * True while the comment area shows a wrong-move message, so a correct answer knows to clear
     * it.
     */
    private boolean wrongMessage = false;

    public QuizPlayer(WeiQiLet parent, Dimension screenSize, int boardMargin, int moveNumberOffsetX, int moveNumberOffsetY, int commentFontSize, boolean _3D, boolean thickBorder, String boardImageDir) {
        super(parent, screenSize, boardMargin, true, 2, moveNumberOffsetX, moveNumberOffsetY, commentFontSize, _3D, thickBorder, boardImageDir);

        initComponents();
        panelBoard.add(board);
    }

    public void loadSGFGame(File sgfFile, String charset) {
        super.loadSGFGame(sgfFile, charset);
        hints = "";
        wrongMessage = false;
        // The label is the SGF file's folder name plus the translated question text, with the last
        // "--" replaced by the 1-based selected index: folder "Easy" and text "Question --" give
        // "Easy Question 3" for index 2.
        String q = sgfFile.getParent();
        q = q.substring(q.lastIndexOf(File.separator) + 1);
        q += " " + Translation.getTranslationString("QuestionNo");
        int i = q.lastIndexOf("--");
        labelQuestion.setText(q.substring(0, i) + (parent.getSelectedSGF() + 1) + q.substring(i + 2));
    }

    public void reloadSGFGame(String charset) {
        super.reloadSGFGame(charset);
        hints = "";
        wrongMessage = false;
    }

    protected void initComponents() {
        int hGap = 3;
        int vGap = 2;
        GridBagLayout gbLayout = new GridBagLayout();

        panelBoard = new KBox(0);

        setSize(screenSize);
        setLayout(gbLayout);
        KindletUIResources kUIRes = KindletUIResources.getInstance();
        Font questionFont = kUIRes.getFont(parent.getFontName(), 20, KindletUIResources.KFontStyle.PLAIN);
        Font questionRefFont = new Font(parent.getLocaleFontName(), Font.PLAIN, 20);
        labelQuestion = new MyLabel();
        labelQuestion.setFocusable(false);
        labelQuestion.setHorizontalAlignment(0);
        labelQuestion.setFont(questionFont);
        labelQuestion.setRefFontMetrics(questionRefFont);
        labelQuestion.setSize(screenSize.width - 2 * hGap, 25);
        GridBagConstraints c;
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(5 * vGap, 0, vGap, 0);
        add(labelQuestion, c);

        panelBoard.setFocusable(false);

        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        add(panelBoard, c);

        // add the comment text area
        int panelCommentHeight = screenSize.height - labelQuestion.getSize().height - board.getPreferredSize().height - 7 * vGap;
        // The comment area takes the height left over: the screen height minus the 25-pixel label,
        // the board's preferred height and the 7 vGap of insets (5+1 around the label, 1 below
        // this area); e.g. 800-25-560-14 = 201. Its line height is 1.3 times the font size.
        textAreaComment = new ScrollableTextArea(new Dimension(screenSize.width - 2 * hGap, panelCommentHeight), (int) (commentFontSize * 1.3), 10, parent.getLocale(), kUIRes.getFont(parent.getFontName(), commentFontSize, KindletUIResources.KFontStyle.PLAIN), new Font(parent.getLocaleFontName(), Font.PLAIN, commentFontSize));
        textAreaComment.setFocusable(false);

        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 2;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(0, 0, vGap, 0);
        add(textAreaComment, c);
    }

    public void keyReleased(KeyEvent ke) {
        // Z redraws the whole board. X redraws only the rectangle covering both the current and
        // previous UL/LR bounds, and only once UL.x is not 999 and LR.x is not negative.
        if (ke.getKeyCode() == KeyEvent.VK_Z) {
            board.refreshBoard();
        } else if (ke.getKeyCode() == KeyEvent.VK_X) {
            if (UL.x != 999 && LR.x > -1) {
                board.refreshBoard(Math.min(UL.x, lastUL.x), Math.min(UL.y, lastUL.y), Math.max(LR.x, lastLR.x), Math.max(LR.y, lastLR.y));
            }
        } else if (ke.getKeyCode() == KeyEvent.VK_PAGE_UP) {
            // getModifiers must equal SHIFT_MASK exactly, so Shift combined with another modifier
            // falls through to plain comment scrolling.
            if (ke.getModifiers() == KeyEvent.SHIFT_MASK) { // the start of the game
                if (game == null) {
                    return;
                }
                // Restart from the root: a fresh game from the stored info and move numbering back
                // to 1 with no base numbers. The root is then replayed, and the comment comes from
                // the "GC" info, else the root's "C" property, else it is cleared.
                game = new WeiqiGame(info);
                board.setWeiqiGame(boardSize);
                nextMoveNumber = 1;
                baseMoveNumbers.clear();
                currentBaseMoveNumber = 0;
                currentNode = sgf.getRoot();

                playCurrentMove();
                String string = info.getInfo("GC");
                if (string != null) {
                    setComment(string);
                } else {
                    string = sgf.getRoot().getProperty("C");
                    if (string != null) {
                        setComment(string);
                    } else {
                        clearComment();
                    }
                }
            } else {
                textAreaComment.pageUP();
            }
        } else if (ke.getKeyCode() == KeyEvent.VK_PAGE_DOWN) {
            if (ke.getModifiers() == KeyEvent.SHIFT_MASK) { // the end of the game
                if (game == null) {
                    return;
                }
                // Hint markers are removed while the board still shows the position they were
                // drawn on.
                clearHints();
                forward(0, 1000);
            } else {
                textAreaComment.pageDOWN();
            }
        } else if (ke.getKeyCode() == KeyEvent.VK_SPACE) {
            // Space steps back to the previous base move number. Example: bases [3, 7] with
            // nextMoveNumber 10 pop 7, make 3 the current base, go back 10-7-1 = 2 moves and
            // redraw numbers from 3 to 7; with a single base the start becomes 0.
            if (baseMoveNumbers.size() <= 0) {
                return;
            }
            clearHints();

            int lastBaseMoveNumber = baseMoveNumbers.remove(baseMoveNumbers.size() - 1);

            int startMoveNumber;
            if (baseMoveNumbers.size() > 0) {
                currentBaseMoveNumber = baseMoveNumbers.get(baseMoveNumbers.size() - 1);
                startMoveNumber = currentBaseMoveNumber;
            } else {
                currentBaseMoveNumber = 0;
                startMoveNumber = 0;
            }

            backward(nextMoveNumber - lastBaseMoveNumber - 1);
            drawMoveNumbers(startMoveNumber, lastBaseMoveNumber);
        } else if (ke.getKeyChar() >= 'a' && ke.getKeyChar() < 'a' + boardSize || ke.getKeyChar() >= 'A' && ke.getKeyChar() < 'A' + boardSize) {
            if (inputCoordinate.length() == 2) {
                return;
            }

            int coord = ke.getKeyChar() >= 'a' ? ke.getKeyChar() - 'a' : ke.getKeyChar() - 'A';

            if (game == null || coord >= boardSize) {
                return;
            }
            inputCoordinate += (char) (coord + 'a');

            if (inputCoordinate.length() == 2) {
                board.drawVIndicator(coord);
            } else {
                board.drawHIndicator(coord);
            }
        } else if (ke.getKeyCode() == 61451) { // check answer
            // Acts only on a full two-letter input and only on an empty point. The
            // indicators and input are cleared either way.
            if (inputCoordinate.length() == 2) {
                Point input = toBoardCoordinate(inputCoordinate);
                WeiqiPoint point = game.getWeiqiPoint(input);

                if (point.getColor() == WeiqiPoint.EMPTY) {
                    boolean wrongMove = true;
                    // The answer is right when it equals a child's B move, or its W move if it has
                    // no B; the first matching child wins.
                    for (int i = 0; i < currentNode.childrenNumber(); i++) {
                        SGFNode node = currentNode.getChild(i);
                        String properties = node.getProperty("B");
                        if (properties == null) {
                            properties = node.getProperty("W");
                        }
                        if (properties != null) {
                            Point pt = toBoardCoordinate(properties);
                            if (pt.x == input.x && pt.y == input.y) {
                                wrongMove = false;
                                clearHints();
                                if (wrongMessage) {
                                    clearComment();
                                    wrongMessage = false;
                                }
                                // The first child is played with forward, while any other child is
                                // entered as a variation with its index recorded; the following
                                // forward(0, 1) then advances one more node past the answer.
                                if (i == 0) {
                                    forward(0, 1);
                                } else {
                                    variation = i;
                                    enterVariation(i);
                                }
                                forward(0, 1);
                                break;
                            }
                        }
                    }
                    if (wrongMove) {
                        wrongMessage = true;
                        // Math.random() * 11 + 1 lies in [1, 12), so the message key is WrongMove1
                        // through WrongMove11.
                        int x = (int) (Math.random() * 11 + 1);
                        setComment(Translation.getTranslationString("WrongMove" + x));
                    }
                }

                board.removeIndicators(input);
                inputCoordinate = "";
            }
        } else if (ke.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
            // Backspace drops the last letter and its indicator, the vertical one for the second
            // letter and the horizontal one for the first; an empty input does nothing.
            switch (inputCoordinate.length()) {
                case 1:
                    int coord = inputCoordinate.charAt(0) - 'a';
                    inputCoordinate = "";
                    board.removeHIndicator(coord);
                    return;
                case 2:
                    coord = inputCoordinate.charAt(1) - 'a';
                    inputCoordinate = inputCoordinate.substring(0, 1);
                    board.removeVIndicator(coord);
                    return;
            }
        } else if (ke.getKeyCode() == 61443) { // give a hint
            // The hint key toggles. A second press erases the markers; otherwise each child's move
            // is marked with "MA" and collected, so children at cd and ef give "cd,ef" once the
            // trailing comma is cut.
            if (hints.length() > 0) {
                clearHints();
            } else {
                for (int i = 0; i < currentNode.childrenNumber(); i++) {
                    SGFNode node = currentNode.getChild(i);
                    String properties = node.getProperty("B");
                    if (properties == null) {
                        properties = node.getProperty("W");
                    }
                    if (properties != null) {
                        hints += properties + ",";
                        board.drawMarkup(toBoardCoordinate(properties), "MA", WeiqiPoint.EMPTY);
                    }
                }
                if (hints.length() > 0) {
                    hints = hints.substring(0, hints.length() - 1);
                }
            }
        }
    }

    /**
     * Clears the drawing at each coordinate recorded in hints, then forgets them; does nothing
     * when no hints are shown.
     */
    private void clearHints() {
        if (hints.length() > 0) {
            StringTokenizer st = new StringTokenizer(hints, ",");
            while (st.hasMoreTokens()) {
                Point pts = toBoardCoordinate(st.nextToken());
                board.clearStone(pts);
            }
            hints = "";
        }
    }

    public void cleanUp() {
        super.cleanUp();
    }

    public void setFontFace() {
        Font questionFont = KindletUIResources.getInstance().getFont(parent.getFontName(), 20, KindletUIResources.KFontStyle.PLAIN);
        labelQuestion.setFont(questionFont);
        super.setFontFace();

    }

    /**
     * Rebuilds the label's reference metrics from the locale font, at the same size 20 as the
     * display font.
     */
    public void localizeInfo() {
        labelQuestion.setRefFontMetrics(new Font(parent.getLocaleFontName(), Font.PLAIN, 20));
        super.localizeInfo();
    }
}
