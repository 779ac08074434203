/*
 * Records a game as its info plus a stack of moves, where addMove pushes each play with its ko
 * point and prisoners, popMove takes back the latest, and isKoPoint checks a point against the
 * latest move.
 */
package com.ralvenex.WeiQiLet.Weiqi;

import com.ralvenex.WeiQiLet.SGF.GameInfo;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Stack;

/**
 * This is a record of the history of moves taken in a game of Weiqi, together with game information
 */
public class WeiqiRecord {

    private GameInfo gameInfo;
    private Stack moves = new Stack();

    public WeiqiRecord(GameInfo gameInfo) {
        this.gameInfo = gameInfo;
    }

    protected void addMove(WeiqiPoint moveP, WeiqiPoint koP, ArrayList prisoners) {
        WeiqiMove move = new WeiqiMove(moveP, koP, prisoners);
        moves.push(move);
    }

    protected WeiqiMove popMove() {
        // Returns null rather than throwing when there is no move to take back.
        if (moves.size() == 0)
            return null;
        return (WeiqiMove) moves.pop();
    }

    protected boolean isKoPoint(WeiqiPoint point) {
        if (moves.isEmpty()) {
            return false;
        }
        // Only the most recent move's ko point is checked, compared by x and y alone.
        WeiqiMove move = (WeiqiMove) moves.peek();
        WeiqiPoint koP = move.getKoPoint();
        if (koP != null && koP.x == point.x && koP.y == point.y) {
            return true;
        }
        return false;
    }

    void toSGF(OutputStream opStream) {
    }

}
