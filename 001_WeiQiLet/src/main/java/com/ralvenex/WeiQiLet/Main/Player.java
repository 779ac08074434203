package com.ralvenex.WeiQiLet.Main;

import com.amazon.kindle.kindlet.ui.KBox;
import com.amazon.kindle.kindlet.ui.KRepaintManager;
import com.amazon.kindle.kindlet.ui.KindletUIResources;
import com.ralvenex.WeiQiLet.SGF.GameInfo;
import com.ralvenex.WeiQiLet.SGF.SGF;
import com.ralvenex.WeiQiLet.SGF.SGFNode;
import com.ralvenex.WeiQiLet.Weiqi.WeiqiBoard;
import com.ralvenex.WeiQiLet.Weiqi.WeiqiGame;
import com.ralvenex.WeiQiLet.Weiqi.WeiqiMove;
import com.ralvenex.WeiQiLet.Weiqi.WeiqiPoint;
import com.ralvenex.WeiQiLet.util.Translation;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * <P>
 * Base container for replaying an SGF game on the board
 */
abstract public class Player extends Container{
    protected Dimension screenSize;         //kindlet window size
    protected int boardMargin;
    int commentFontSize = 21;                //font size for comments
    protected KBox panelBoard;
    protected ScrollableTextArea textAreaComment;
    SGF sgf;
    String charset = "UTF-8";
    WeiQiLet parent;
    WeiqiBoard board;
    WeiqiGame game;
    GameInfo info;
    String boardImageDir;

    int boardSize = 19;
    boolean _3D, thickBorder;
    int moveNumberOffsetX = 0;
    int moveNumberOffsetY = 0;
    SGFNode currentNode;
    /**
     * This is a stack of absolute move numbers at which each nested variation was entered. It is
     * empty on the main line.
     */
    ArrayList<Integer> baseMoveNumbers;
    int currentBaseMoveNumber = 0;
    /**
     * This is the number the next move receives. Setup stones do not advance it.
     */
    int nextMoveNumber = 1;
    boolean showCoordinates;
    /**
     * The display level: 0 shows no numbers, 1 shows the newest stone's, 2 shows the current
     * branch's.
     */
    int showMoveNumber;
    int lastShowMoveNumber = 0;
    String inputCoordinate = "";
    int startTryMoveNumber = 0;
    SGFNode startTryNode;
    int variation = 0;
    int commentCount;
    int labelCount = 0;
    Point UL, LR, lastUL, lastLR;

    public Player(WeiQiLet parent, Dimension screenSize, int boardMargin, boolean showCoordinates,
        int showMoveNumber, int moveNumberOffsetX, int moveNumberOffsetY,
        int commentFontSize, boolean _3D, boolean thickBorder, String boardImageDir){
        this.screenSize = screenSize;
        this.boardMargin = boardMargin;
        this.boardImageDir = boardImageDir;
        this.commentFontSize = commentFontSize;
        this.parent = parent;
        this.showMoveNumber = showMoveNumber;
        this.showCoordinates = showCoordinates;
        this.moveNumberOffsetX = moveNumberOffsetX;
        this.moveNumberOffsetY = moveNumberOffsetY;
        this.setFocusable(false);

        // The canvas is the screen width minus a margin on each side. Example: 600 and margin 10
        // give 580.
        int boardCanvasSize = screenSize.width - 2 * boardMargin;
        baseMoveNumbers = new ArrayList(3);
        // 999 and -1 form an empty box, so the first recorded point sets both corners.
        UL = new Point(999,999);
        LR = new Point(-1,-1);
        lastUL = new Point(999,999);
        lastLR = new Point(-1,-1);
        this._3D = _3D;
        this.thickBorder = thickBorder;
        board = new WeiqiBoard(boardSize, boardCanvasSize, _3D, thickBorder, parent.getFontName(),
            parent.getMoveNumberFontName(), showCoordinates, boardImageDir);
        board.setFocusable(false);
        board.setMoveNumberOffsetX(moveNumberOffsetX);
        board.setMoveNumberOffsetY(moveNumberOffsetY);
         panelBoard = new KBox(0);
    }

    abstract protected void initComponents();

    /**
     *  load an SGF game & setup the related GUI components
     */
    public void loadSGFGame(String sgfFileName, String charset){
        File sgfFile = new File(sgfFileName);
        // A missing file is silently ignored and the current game stays loaded.
        if (sgfFile.exists())
            loadSGFGame(sgfFile, charset);
    }

    /**
     * load an SGF file thru an URL response
     * @param sgfURL
     */
    public void loadSGFGame(URL sgfURL, String charset){
        // The previous game's extent is kept in lastUL/lastLR before the box is reset.
        lastUL.x = UL.x;    lastUL.y = UL.y;
        lastLR.x = LR.x;    lastLR.y = LR.y;
        UL.y = 999; UL.x = 999;
        LR.y = -1; LR.x = -1;
        commentCount = 0;
        variation = 0;
        inputCoordinate = "";

        this.charset = charset;
        nextMoveNumber = 1;
        baseMoveNumbers.clear();
        currentBaseMoveNumber = 0;
        sgf = new SGF(sgfURL, charset);
        currentNode = sgf.getRoot();
        info = sgf.getGameInfo();
        game = new WeiqiGame(info);
        boardSize = game.getBoardSize();
        board.setWeiqiGame(boardSize);
        // The root can carry setup stones, so it is played before comments and markups are drawn.
        playCurrentMove();
        drawComments();
        drawMarkups();
    }


    /**
     *  load an SGF File onto the panel
     */
    public void loadSGFGame(File sgfFile, String charset){
        lastUL.x = UL.x;    lastUL.y = UL.y;
        lastLR.x = LR.x;    lastLR.y = LR.y;
        UL.y = 999; UL.x = 999;
        LR.y = -1; LR.x = -1;
        commentCount = 0;
        variation = 0;
        inputCoordinate = "";

        this.charset = charset;
        nextMoveNumber = 1;
        baseMoveNumbers.clear();
        currentBaseMoveNumber = 0;
        sgf = new SGF(sgfFile, charset);
        currentNode = sgf.getRoot();
        info = sgf.getGameInfo();
        game = new WeiqiGame(info);
        boardSize = game.getBoardSize();
        board.setWeiqiGame(boardSize);
        playCurrentMove();
        drawComments();
        drawMarkups();
    }

    /**
     * reload the sgf file
     */
    public void reloadSGFGame(String charset){
        // Without a loaded game there is nothing to reload.
        if (sgf == null) return;

        lastUL.x = UL.x;    lastUL.y = UL.y;
        lastLR.x = LR.x;    lastLR.y = LR.y;
        UL.y = 999; UL.x = 999;
        LR.y = -1; LR.x = -1;
        variation = 0;
        inputCoordinate = "";

        this.charset = charset;
        sgf.loadFile(charset);
        nextMoveNumber = 1;
        baseMoveNumbers.clear();
        currentBaseMoveNumber = 0;
        currentNode = sgf.getRoot();
        info = sgf.getGameInfo();
        game = new WeiqiGame(info);
        boardSize = game.getBoardSize();
        board.setWeiqiGame(boardSize);
        drawComments();
        playCurrentMove();
        drawComments();
        drawMarkups();
    }

    /**
     * forward the current branch for noOfMoves plies,
     * advancing the branch to the specified variant
     * If there are no children, do nothing and return false.
     * @param variant
     * @param noOfMoves
     * @return true if moved forward at least 1 ply; false otherwise
     */
    protected boolean forward(int variant, int noOfMoves){
        if (currentNode == null ||
            variant >= currentNode.childrenNumber()){ //Bounds checking

            return false;
        }
        // Markups must be erased while currentNode is still the node whose properties drew them.
        clearMarkups();
        // At level 1 only the newest stone carries a number, so it is removed before stones are
        // added.
        if (showMoveNumber == 1)
            clearCurrentMoveNumber();

        int n;
        // This stops early at a leaf. n counts the plies actually played.
        for (n = 0; n < noOfMoves && currentNode.childrenNumber() > 0; n ++){
            currentNode = currentNode.getChild(variant);
            playCurrentMove();
        }
        if (n > 0){
            drawMoveNumbers(n);
            drawMarkups();
            drawComments();
            return true;
        } else {
            // This is reached only when noOfMoves is zero or negative, because the bounds check
            // already guarantees a child exists.
            variation = 0;
            return n > 0;
        }
    }

    /**
     * backward the current branch for noOfMoves plies
     * If current node does not have a parent, do nothing and return false.
     * @return true if moved backward at least 1 move; false otherwise.
     */
    protected boolean backward(int noOfMoves){
        if (currentNode == null || currentNode.isTop()) return false;
        clearMarkups();

        int n;
        for (n = 0; n < noOfMoves && !currentNode.isTop(); n ++){
            // The undo must run before moving to the parent, because it reads the current node's
            // properties.
            undoCurrentMove();
            currentNode = currentNode.getParent();
        }
        if (n > 0){
            // Stepping back to or before the try start drops startTryNode's last child and ends
            // try mode.
            if (startTryNode != null && nextMoveNumber <= startTryMoveNumber){
                startTryNode.removeChild(startTryNode.childrenNumber() - 1);
                startTryNode = null;
                startTryMoveNumber = 0;
            }
            drawMarkups();
            drawComments();
            drawMoveNumbers(-n);
        }
        variation = 0;
        return n > 0;
    }

    protected void playCurrentMove(){
        String properties = currentNode.getProperty("AB");
        if (properties != null){
            StringTokenizer st = new StringTokenizer(properties, ",");
            while(st.hasMoreTokens()){
                addStones(st.nextToken(), WeiqiPoint.BLACK);
            }
        }
        properties = currentNode.getProperty("AW");
        if (properties != null){
            StringTokenizer st = new StringTokenizer(properties, ",");
            while(st.hasMoreTokens()){
                addStones(st.nextToken(), WeiqiPoint.WHITE);
            }
        }
        properties = currentNode.getProperty("AE");
        if (properties != null){
            StringTokenizer st = new StringTokenizer(properties, ",");
            while(st.hasMoreTokens()){
                addStones(st.nextToken(), WeiqiPoint.EMPTY);
            }
        }

        properties = currentNode.getProperty("B");
        if (properties != null){
            addStone(properties, WeiqiPoint.BLACK);
        } else {
            properties = currentNode.getProperty("W");
            if (properties != null){
                addStone(properties, WeiqiPoint.WHITE);
            }
        }
    }

    private void undoCurrentMove(){
        // The game record is a stack, so the move played last is undone first and the setup
        // entries in the reverse of the order playCurrentMove added them.
        String properties = currentNode.getProperty("B");
        if (properties != null){
            removeStone();
        } else {
            properties = currentNode.getProperty("W");
            if (properties != null){
                removeStone();
            }
        }

        properties = currentNode.getProperty("AE");
        if (properties != null){
            StringTokenizer st = new StringTokenizer(properties, ",");
            while(st.hasMoreTokens()){
                removeStones(st.nextToken());
            }
        }
        properties = currentNode.getProperty("AW");
        if (properties != null){
            StringTokenizer st = new StringTokenizer(properties, ",");
            while(st.hasMoreTokens()){
                removeStones(st.nextToken());
            }
        }
        properties = currentNode.getProperty("AB");
        if (properties != null){
            StringTokenizer st = new StringTokenizer(properties, ",");
            while(st.hasMoreTokens()){
                removeStones(st.nextToken());
            }
        }
    }

    private void addStone(String sgfCoordinate, int color){
        Point pt = toBoardCoordinate(sgfCoordinate);
        // A pass, shorter than two chars or "tt", is recorded as color 0 at (boardSize, boardSize)
        // so it still fills a move slot. No stone is drawn, but it takes a move number, as
        // removeStone gives one back.
        if (pt == null){
            pt = new Point(boardSize, boardSize);
            game.addMove(pt, WeiqiPoint.EMPTY, nextMoveNumber, true);
            nextMoveNumber ++;
            return;
        }
        ArrayList capturedGroups = game.addMove(pt, color, nextMoveNumber, true);
        if (capturedGroups != null){
            if (showMoveNumber == 2)
                board.drawStone(pt, color, nextMoveNumber - currentBaseMoveNumber);
            else
                board.drawStone(pt, color, -1);
            // Only a move that addMove accepted (non-null result) consumes a move number.
            nextMoveNumber ++;

            // The result holds one list per captured group, and every point in it is wiped from
            // the board.
            for (int i = 0; i < capturedGroups.size(); i ++){
                ArrayList deads = (ArrayList)capturedGroups.get(i);
                for (int j = 0; j < deads.size(); j ++)
                    board.clearStone((WeiqiPoint)deads.get(j));
            }
        }
    }

    private void removeStone(){
        WeiqiMove move = game.undoMove();
        nextMoveNumber --;
        // A color-0 move (a pass) has no stone or captures to restore.
        if (move.getPoint().getColor() == WeiqiPoint.EMPTY) return;

        // The captured stones are redrawn with their stored move numbers, so level 2 labels come
        // back correctly.
        board.clearStone(move.getPoint());
        ArrayList capturedGroups = move.getCapturedStones();
        if (capturedGroups != null && capturedGroups.size() > 0){
            for (int i = 0; i < capturedGroups.size(); i ++){
                ArrayList deads = (ArrayList)capturedGroups.get(i);
                for (int j = 0; j < deads.size(); j ++){
                    WeiqiPoint dead = (WeiqiPoint)deads.get(j);
                    if (showMoveNumber == 2)
                        board.drawStone(dead, dead.getColor(), dead.getMoveNo() - currentBaseMoveNumber);
                    else
                        board.drawStone(dead, dead.getColor(), -1);
                }
            }
        }
    }

    private void addStones(String sgfCoordinates, int color){
        Point pts[] = toBoardCoordinates(sgfCoordinates);
        for (int i = 0; i < pts.length; i ++){
            // Setup stones are still pushed as moves so they can be undone, but with move number
            // -1 and no capture.
            game.addMove(pts[i], color, -1, false);  //Don't capture dead
            board.drawStone(pts[i], color, -1);
        }
    }

    private void removeStones(String sgfCoordinates){
        Point pts[] = toBoardCoordinates(sgfCoordinates);
        for (int i = pts.length - 1; i >= 0; i --){     //reverse order to remove
            game.undoMove();
            // An AE entry erased only the drawing, so the stone the game still holds comes back.
            WeiqiPoint point = game.getWeiqiPoint(pts[i]);
            if (point.getColor() == WeiqiPoint.EMPTY)
                board.clearStone(pts[i]);
            else
                board.drawStone(pts[i], point.getColor(), -1);
        }
    }

    private void drawMarkups(){
        String markups[] = {"CR","SQ","TR","MA",};
        for (int n = 0; n < markups.length; n ++){
            String properties = currentNode.getProperty(markups[n]);
            if (properties != null){
                StringTokenizer st = new StringTokenizer(properties, ",");
                while(st.hasMoreTokens()){
                    Point pts[] = toBoardCoordinates(st.nextToken());
                    for (int j = 0; j < pts.length; j ++){
                        // The markup is drawn in the color of the stone beneath so it stays
                        // visible.
                        board.drawMarkup(pts[j], markups[n], game.getWeiqiPoint(pts[j]).getColor());
                    }
                }
            }
        }
        labelCount = 0;
        String properties = currentNode.getProperty("LB");
        if (properties != null){
            StringTokenizer st = new StringTokenizer(properties, ",");
            while(st.hasMoreTokens()){
                // Every LB entry is counted, including ones without exactly a "point:text" pair,
                // which are not drawn.
                labelCount ++;
                StringTokenizer st1 = new StringTokenizer(st.nextToken(), ":");
                if (st1.countTokens() == 2){
                    Point pt = toBoardCoordinate(st1.nextToken());
                    board.drawMarkup(pt, st1.nextToken(), game.getWeiqiPoint(pt).getColor());
                }
            }
        }
    }

    /**
     * Draw move numbers for the incoming branch.
     * If the incoming branch does not belong to the same variation tree,
     * clean the screen and redraw the move numbers for the incoming branch.
     * @param noOfMoves number of moves advanced; negative when moved backward
     */
    private void drawMoveNumbers(int noOfMoves){
        if (noOfMoves > 0){
            if (showMoveNumber == 1)
                drawCurrentMoveNumber();
        } else {
            boolean sameBranch = true;
            // This is the number of the last stone on the board, not of the next one.
            int currentMoveNumber = nextMoveNumber - 1;
            if (baseMoveNumbers.size() > 0){
                sameBranch = false;
                // Backward moves pass a negative count, so this is the move number before stepping
                // back. Example: stepping back 5 from move 30 gives current 25 and start 30.
                int startMoveNumber = currentMoveNumber - noOfMoves;
                //get (absolute) base move numbers array
                int[] baseNumbers = new int[baseMoveNumbers.size() + 2];
                baseNumbers[0] = 0;
                for (int i = 0; i < baseMoveNumbers.size(); i ++)
                    baseNumbers[i+1] = baseMoveNumbers.get(i);
                baseNumbers[baseNumbers.length - 1] = 99999;    //an arbitrarily large number

                //check if the incoming branch falls into current move number tree
                for (int i = baseNumbers.length - 1; i > 0; i --){
                    if (currentMoveNumber > baseNumbers[i - 1] && currentMoveNumber <= baseNumbers[i] &&
                        startMoveNumber > baseNumbers[i - 1] && startMoveNumber <= baseNumbers[i]){
                        // The step counts as within one branch only if both ends share an
                        // interval.
                        sameBranch = true;
                    }
                }
            }
            if (sameBranch){
               if (showMoveNumber == 1)
                drawCurrentMoveNumber();
            } else {
                //if currentMoveNumber is beyond any base move number,
                //clean the screen and redraw the last tree
                if (currentMoveNumber > baseMoveNumbers.get(0)){
                    // The size is re-read on each pass, so this pops the deepest bases until one
                    // lies below the current move. Index 0 is never popped and is the base when
                    // every deeper one goes.
                    currentBaseMoveNumber = baseMoveNumbers.get(0);
                    for (int i = baseMoveNumbers.size() - 1; i > 0; i = baseMoveNumbers.size() - 1){
                        if (currentMoveNumber > baseMoveNumbers.get(i)){
                            currentBaseMoveNumber = baseMoveNumbers.get(i);
                            break;
                        } else
                            baseMoveNumbers.remove(baseMoveNumbers.size() - 1);
                    }
                    // Moves after the surviving base are redrawn relative to it.
                    drawMoveNumbers(currentBaseMoveNumber, currentMoveNumber);
                } else {
                    //if currentMoveNumber is not beyond the long tree,
                    //clean the screen and redraw the entire game
                    showMoveNumber = lastShowMoveNumber;
                    baseMoveNumbers.clear();
                    currentBaseMoveNumber = 0;
                    if (showMoveNumber == 2)
                        drawMoveNumbers(0, currentMoveNumber);
                    else if (showMoveNumber == 1)
                        drawCurrentMoveNumber();
                }
            }
        }
    }


    private void drawCurrentMoveNumber(){
        // A pass has no stone to number.
        String coord = currentNode.getProperty("B");
        if (coord != null){
            if (toBoardCoordinate(coord) != null)
                board.drawMoveNumber(toBoardCoordinate(coord), WeiqiPoint.BLACK,
                    nextMoveNumber - currentBaseMoveNumber - 1);
        } else {
            coord = currentNode.getProperty("W");
            if (coord != null && toBoardCoordinate(coord) != null)
                board.drawMoveNumber(toBoardCoordinate(coord), WeiqiPoint.WHITE,
                    nextMoveNumber - currentBaseMoveNumber - 1);
        }
    }

    protected void drawMoveNumbers(int startMoveNumber, int endMoveNumber){
        if (startMoveNumber >= endMoveNumber) return;
        for (int x = 0; x < boardSize; x ++)
            for (int y = 0; y < boardSize; y ++){
            WeiqiPoint pt = game.getWeiqiPoint(new Point(x,y));
            // Only stones with move numbers in (start, end] are labelled, relative to
            // currentBaseMoveNumber.
            if (pt.getColor() != WeiqiPoint.EMPTY &&
                pt.getMoveNo() <= endMoveNumber &&
                pt.getMoveNo() > startMoveNumber)

                board.drawStone(pt, pt.getColor(), pt.getMoveNo() - currentBaseMoveNumber);
        }
    }


    protected void clearMoveNumbers(int startMoveNumber, int endMoveNumber){
        if (startMoveNumber >= endMoveNumber) return;

        for (int x = 0; x < boardSize; x ++)
            for (int y = 0; y < boardSize; y ++){
            WeiqiPoint pt = game.getWeiqiPoint(new Point(x,y));
            if (pt.getColor() != WeiqiPoint.EMPTY &&
                pt.getMoveNo() <= endMoveNumber &&
                pt.getMoveNo() > startMoveNumber)
                board.drawStone(pt, pt.getColor(), -1);
        }
    }

    private void drawComments(){
        // Move number 1 means no stone has been played yet. The game comment GC takes priority
        // over the root comment.
        if (nextMoveNumber ==1){
            String comment = info.getInfo("GC");
            if (comment != null)
                setComment(comment);
            else{
                comment = sgf.getRoot().getProperty("C");
                if (comment != null)
                    setComment(comment);
                else
                    clearComment();
            }
            if (currentNode.hasVariation()){
                String tempString = Translation.getTranslationString("Variation");
                int i = tempString.indexOf("--");
                // The "--" in the translated text is replaced by the number of alternatives.
                // Example: 3 children give "2".
                if (i > -1){
                    tempString = tempString.substring(0, i) + String.valueOf(currentNode.childrenNumber() - 1) +
                        tempString.substring(i + 2);
                }
                comment = comment == null ? tempString : comment + "\n" + tempString;
                setComment(comment);
            }
        } else {
            String comment = currentNode.getProperty("C");
            if (comment == null){
                comment = currentNode.getProperty("N");  //Use the node name as a comment if node comment not found
                if (comment == null) comment = "";
            }
            else {
                String nodeName = currentNode.getProperty("N");  //prefix the node name to the comment
                if (nodeName != null)
                    comment = nodeName + "\n" + comment;
            }
            if (currentNode.hasVariation()){
                String tempString = Translation.getTranslationString("Variation");
                int i = tempString.indexOf("--");
                if (i > -1){
                    tempString = tempString.substring(0, i) + String.valueOf(currentNode.childrenNumber() - 1) +
                        tempString.substring(i + 2);
                }
                comment = comment + "\n" + tempString;
            } else if (startTryNode == null && currentNode.isLast()){
                if (baseMoveNumbers.isEmpty()){
                    comment = comment.trim();
                    comment += " " + Translation.getTranslationString("GameEnd");
                } else
                    comment += "\n" + Translation.getTranslationString("VariationEnd");
            }
            if (comment.length() > 0)
                setComment(comment);
            else
                clearComment();
        }
    }

    private void clearMarkups(){
        String markups[] = {"CR","SQ","TR","MA",};
        for (int n = 0; n < markups.length; n ++){
            String properties = currentNode.getProperty(markups[n]);
            if (properties != null){
                StringTokenizer st = new StringTokenizer(properties, ",");
                while(st.hasMoreTokens()){
                    Point pts[] = toBoardCoordinates(st.nextToken());
                    for (int j = 0; j < pts.length; j ++){
                        if (showMoveNumber == 2)
                            board.drawStone(pts[j], game.getWeiqiPoint(pts[j]).getColor(),
                                game.getWeiqiPoint(pts[j]).getMoveNo() - currentBaseMoveNumber);
                        else
                            board.drawStone(pts[j], game.getWeiqiPoint(pts[j]).getColor(), -1);
                    }
                }
            }
        }
        String properties = currentNode.getProperty("LB");
        if (properties != null){
            StringTokenizer st = new StringTokenizer(properties, ",");
            while(st.hasMoreTokens()){
                StringTokenizer label = new StringTokenizer(st.nextToken(), ":");
                if (label.countTokens() == 2){
                    Point pt = toBoardCoordinate(label.nextToken());
                    if (showMoveNumber == 2)
                        board.drawStone(pt, game.getWeiqiPoint(pt).getColor(),
                            game.getWeiqiPoint(pt).getMoveNo() - currentBaseMoveNumber);
                    else
                        board.drawStone(pt, game.getWeiqiPoint(pt).getColor(), -1);
                }
            }
        }
    }

    /**
     * remove move number of the current node
     */
    private void clearCurrentMoveNumber(){
        // A pass has no stone to un-number.
        String coord = currentNode.getProperty("B");
        if (coord != null){
            if (toBoardCoordinate(coord) != null)
                board.drawStone(toBoardCoordinate(coord), WeiqiPoint.BLACK, -1);
        } else {
            coord = currentNode.getProperty("W");
            if (coord != null && toBoardCoordinate(coord) != null)
                board.drawStone(toBoardCoordinate(coord), WeiqiPoint.WHITE, -1);
        }
    }

    /**
     * toggle show move numbers: current move number and branch move numbers
     * turn click cycle: Level 0 (no move number) -> Level 1 (current move number)
     *                      -> Level 2 (branch move numbers)
     * @param inc true - increase  move number display level; false - decrease move number display level
     */
    protected void toggleShowMoveNumber(boolean inc){
        // The level cannot change inside a variation, where enterVariation pinned it to 2.
        if (game == null || baseMoveNumbers.size() > 0) return;

        if (showMoveNumber == 0){
            if (inc){
                drawCurrentMoveNumber();   //level 1
                showMoveNumber = 1;
            } else {
                drawMoveNumbers(currentBaseMoveNumber, nextMoveNumber - 1);  //level 2
                showMoveNumber = 2;
            }
        } else if (showMoveNumber == 1){
            if (inc){
                drawMoveNumbers(currentBaseMoveNumber, nextMoveNumber - 1);  //level 2
                showMoveNumber = 2;
            } else {
                clearCurrentMoveNumber();  //level 0;
                showMoveNumber = 0;
            }
        } else {
            if (inc){
                clearMoveNumbers(currentBaseMoveNumber, nextMoveNumber - 1);  //level 0
                showMoveNumber = 0;
            } else {
                // Going from level 2 to level 1 clears every number except the last stone's.
                // Example: with nextMoveNumber 31, moves up to 29 are cleared and 30 keeps its
                // number.
                clearMoveNumbers(currentBaseMoveNumber, nextMoveNumber - 2); //level 1
                showMoveNumber = 1;
            }
        }
        // Redrawn stones cover markups, so the markups are painted again.
        drawMarkups();
    }

    /**
     * load curent variation
     * @param variation
     */
    protected void enterVariation(int variation){
        if (currentNode == null || !currentNode.hasVariation() || variation >= currentNode.childrenNumber())
            return;

        // The last played move becomes the base, so the branch's own moves are shown from 1.
        // Example: entering at move 40 shows move 43 as "3".
        currentBaseMoveNumber = nextMoveNumber - 1;
        int previousBaseMoveNumber = 0;
        if (baseMoveNumbers.isEmpty()){
            //get default previous base move number according to the current display level
            lastShowMoveNumber = showMoveNumber;

            //Always set to Level 2 when enter a new variation
            //to make sure we are not over-writing any already shown move numbers
            showMoveNumber = 2;
            // This picks the range of numbers already on screen to clear. Level 1 shows only the
            // base stone's number; level 0 gives an empty range; level 2 keeps 0 and clears them
            // all.
            if (lastShowMoveNumber == 1)
                previousBaseMoveNumber = currentBaseMoveNumber - 1;
            else if (lastShowMoveNumber == 0)
                previousBaseMoveNumber = currentBaseMoveNumber;
        } else
            previousBaseMoveNumber = baseMoveNumbers.get(baseMoveNumbers.size() - 1);
        clearMoveNumbers(previousBaseMoveNumber, currentBaseMoveNumber);
        baseMoveNumbers.add(new Integer(currentBaseMoveNumber));
        // The base is pushed before advancing, so the first branch move is numbered against it.
        forward(variation, 1);
    }

    /**
     * Convert from SGF coordinate system to the board coordinate system.
     * Record extreme points of the moves to the class fields
     * @param sgfCoordinate representing point coordinate in .sgf files
     * @return board coordinates
     */
    protected Point toBoardCoordinate(String sgfCoordinate){
        if (sgfCoordinate.length() <2 || sgfCoordinate.startsWith("tt")) return null;
        // Subtracting 'a' maps letters to zero-based indices. Example: "dc" becomes (3, 2).
        // Only a real point extends the bounding box.
        Point point = new Point(sgfCoordinate.charAt(0) - 'a' , sgfCoordinate.charAt(1) - 'a');
        recordExtremePoint(point);
        return point;
    }

    /**
     * Batch convert points from SGF coordinate system to the board coordinate system
     * @param sgfCoordinates representing point coordinates in .sgf files
     * @return array of board coordinates
     */
    protected Point[] toBoardCoordinates(String sgfCoordinates){
        if (sgfCoordinates.indexOf(":") == -1){ //points
            Point point[] = new Point[1];
            point[0] = new Point(sgfCoordinates.charAt(0) - 'a' , sgfCoordinates.charAt(1) - 'a');
            recordExtremePoint(point[0]);
            return point;
        }
        int x1 = sgfCoordinates.charAt(0) - 'a';
        int y1 = sgfCoordinates.charAt(1) - 'a';
        // The rectangle must run from upper-left to lower-right. Otherwise the size below is
        // negative and array creation throws.
        int x2 = sgfCoordinates.charAt(3) - 'a';     //"aa:cc" format, chars 3-4 are the lower-right corner
        int y2 = sgfCoordinates.charAt(4) - 'a';
        // Example: "aa:cc" yields (2-0+1)*(2-0+1) = 9 points, filled column by column.
        Point points[] = new Point[(x2 - x1 +1) * (y2 - y1 + 1)];
        for (int x = x1, n=0; x <= x2; x++)
            for (int y = y1; y <= y2; y++){
                points[n] = new Point(x, y);
                n++;
            }
        // The first and last entries are the two corners, which is enough to extend the bounding
        // box.
        recordExtremePoint(points[0]);
        recordExtremePoint(points[points.length - 1]);
        return points;
    }

    /**
     * extend the UL/LR bounding box to include a point
     */
    private void recordExtremePoint(Point pt){
        if (pt.x < UL.x) UL.x = pt.x;
        if (pt.x > LR.x) LR.x = pt.x;
        if (pt.y < UL.y) UL.y = pt.y;
        if (pt.y > LR.y) LR.y = pt.y;

    }
    public boolean getShowCoordinates(){
        return showCoordinates;
    }

    public int getShowMoveNumber(){
        return showMoveNumber;
    }

    public String getComment(){
        return textAreaComment.getText();
    }


    /**
     * set comments in the text area
     * @param txt comment string
     */
    protected void setComment(String txt){
	    // The comment is trimmed, carriage returns are stripped, and runs of blank lines collapse
	    // to single line breaks.
	    StringBuffer sBuf = new StringBuffer (txt.trim());
	    int start = sBuf.indexOf("\r"); //Remove carriage return
	    while (start > -1){
	        sBuf = sBuf.delete(start, start + "\r".length());
	        start = sBuf.indexOf("\r");  //Check again in case \r was saved as \r\r
	    }
	    start = sBuf.indexOf("\n\n");
	    while (start > -1){
	        sBuf = sBuf.replace(start, start + "\n\n".length(), "\n");  //Remove possible empty lines
	        start = sBuf.indexOf("\n\n");  //Check again in case \n were saved as \n\n\n\n
	    }
	    textAreaComment.setText(sBuf.toString());
        // Every seventh call forces an immediate paint; the others only queue a repaint. A failed
        // immediate paint is ignored because the text is already set.
        if (commentCount > 5){              //repaint immediately after every few comments
            commentCount = 0;
            try{
                KRepaintManager.paintImmediately(textAreaComment, true);
	        } catch (InterruptedException ie){
	        } catch (InvocationTargetException ite){
	        }
        } else{
            commentCount ++;
            textAreaComment.repaint();
        }
    }

    /**
     * Clear the comment text area.
     * Note if the textArea is already empty, do nothing
     */
    protected void clearComment(){
        if (textAreaComment.getText().length() > 0)
            textAreaComment.setText("");                
    }    
    
    public void setCommentFontSize(int size){
        commentFontSize = size;
        textAreaComment.setRefFontMetrics(new Font(parent.getLocaleFontName(), Font.PLAIN, commentFontSize));
        Font bodyFont = KindletUIResources.getInstance().getFont(parent.getFontName(),
            commentFontSize, KindletUIResources.KFontStyle.PLAIN);
        textAreaComment.setFont(bodyFont);        
    }

    public boolean inVariation(){
        return baseMoveNumbers != null && baseMoveNumbers.size() > 0;
    }
  
    protected void cleanUp(){
        // After this, any drawing, comment or navigation method dereferences null.
        sgf = null;
        board = null;
        game = null;
        info = null;
        currentNode = null;
        startTryNode = null;
        panelBoard = null;
        textAreaComment = null;
    }

    /**
     * Set font face and draw the affected board topics
     */
    public void setFontFace(){
        textAreaComment.setFont(KindletUIResources.getInstance().getFont(parent.getFontName(),
            commentFontSize,KindletUIResources.KFontStyle.PLAIN));
        board.setFontName(parent.getFontName());
    }

    /**
     * Set move number font face and draw the affected board topics
     */
    public void setMoveNumberFontFace(){
        board.setMoveNumberFontFace(parent.getMoveNumberFontName());
        // A down-then-up or up-then-down toggle returns to the same level while redrawing the
        // numbers with the new font. This does nothing inside a variation, where toggling is
        // ignored.
        if (showMoveNumber == 1){
            toggleShowMoveNumber(false);
            toggleShowMoveNumber(true);
        } else if (showMoveNumber == 2){
            toggleShowMoveNumber(true);
            toggleShowMoveNumber(false);
        }
    }

    public void setMoveNumberOffsetX(int offset){
        moveNumberOffsetX = offset;
        board.setMoveNumberOffsetX(offset);

        if (showMoveNumber == 1){
            toggleShowMoveNumber(false);
            toggleShowMoveNumber(true);
        } else if (showMoveNumber == 2){
            toggleShowMoveNumber(true);
            toggleShowMoveNumber(false);
        }
    }

    public void setMoveNumberOffsetY(int offset){
        moveNumberOffsetY = offset;
        board.setMoveNumberOffsetY(offset);

        if (showMoveNumber == 1){
            toggleShowMoveNumber(false);
            toggleShowMoveNumber(true);
        } else if (showMoveNumber == 2){
            toggleShowMoveNumber(true);
            toggleShowMoveNumber(false);
        }
    }

    /**
     * Reset fonts and load localized information on the game
     */
    public void localizeInfo(){
        textAreaComment.setRefFontMetrics(new Font(parent.getLocaleFontName(), Font.PLAIN, commentFontSize));
        drawComments();
    }

    protected abstract void keyReleased(KeyEvent e);

    /**
     * Reset go board according to existing game
     */
    public void setImageDir(String imageDir){
        boardImageDir = imageDir;
        board.setImageDir(imageDir);
        redrawBoard(_3D, thickBorder);
    }

    public void setBoardSize(int margin){
        // The comment area grows by exactly the height the board lost. Example: board 560 to 520
        // gives 40 more pixels.
        int heightDiff = board.getSize().height;

        boardMargin = margin;
        board.setCanvasSize(screenSize.width - 2 * boardMargin);
        heightDiff -= board.getSize().height;
        redrawBoard(_3D, thickBorder);
        textAreaComment.setSize(textAreaComment.getSize().width,
             textAreaComment.getSize().height + heightDiff);
        panelBoard.repaint();
    }

    /**
     * Redraw the bare board according to existing SGF file
     */
    public void redrawBoard(boolean _3D, boolean thickBorder){
        this._3D = _3D;
        this.thickBorder = thickBorder;
        board.setBoardFeatures(_3D, thickBorder);
        if (game == null)
            return;

        for (int x = 0; x < boardSize; x ++)
            for (int y = 0; y < boardSize; y ++){
                WeiqiPoint pt = game.getWeiqiPoint(new Point(x,y));
                if (pt.getColor() != WeiqiPoint.EMPTY){
                    switch(showMoveNumber){
                        case 2:                   //level 2
                            drawMoveNumbers(currentBaseMoveNumber, nextMoveNumber - 1);
                            board.drawStone(pt, pt.getColor(), pt.getMoveNo() - currentBaseMoveNumber);
                            break;
                        default:                      //level 0 and level 1
                            board.drawStone(pt, pt.getColor(), -1);
                            break;
                    }
                }
            }
        if (showMoveNumber == 1)
            drawCurrentMoveNumber();
        drawMarkups();

        // A half-typed coordinate shows only the column indicator, and a full one shows both.
        if (inputCoordinate.length() == 2){
            board.drawVIndicator(inputCoordinate.charAt(1) - 'a');
            board.drawHIndicator(inputCoordinate.charAt(0) - 'a');
        } else if (inputCoordinate.length() == 1){
            board.drawHIndicator(inputCoordinate.charAt(0) - 'a');
        }        
    }

    /**
     * get current move number
     * @return move number
     */
    protected int getMoveNumber(){
        // The number is relative to the current variation base. Example: base 40 and
        // nextMoveNumber 44 give 3.
        return nextMoveNumber - currentBaseMoveNumber - 1;
    }
}
