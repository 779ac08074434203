package com.ralvenex.WeiQiLet.Weiqi;

import java.awt.Point;

/**
 * A point on an intersection of the Go/Weiqi/Baduk board.
 */
public class WeiqiPoint extends Point {
    public static final int EMPTY = 0;
    public static final int BLACK = 1;
    public static final int WHITE = 2;
    /**
     * Color of the stone on this point, or EMPTY.
     */
    private int color;
    /**
     * Group the stone on this point belongs to.
     */
    private int groupID;  // -1 indicates that the point is not in a group.
    /**
     * order the point was played
     */
    private int moveNo;
    /**
     * The territory that this point belong to.
     */
    private int territory;

    public WeiqiPoint(int x, int y, int color, int groupID, int moveNo) {
        super(x, y);
        this.color = color;
        this.groupID = groupID;
        this.moveNo = moveNo;
        // Territory starts as the stone's color, so a new stone is never dead and a new empty
        // point has EMPTY territory.
        territory = color; // default territory is the color of the point
    }

    public WeiqiPoint(int x, int y) {
        // A new point is empty; -1 means it has no group and no move number.
        this(x, y, EMPTY, -1, -1);
    }

    public boolean isEmpty() {
        return (color == EMPTY);
    }

    public boolean isBlack() {
        return (color == BLACK);
    }

    public boolean isWhite() {
        return (color == WHITE);
    }

    protected void setColor(int color) {
        this.color = color;
        // Setting a color clears any dead marking.
        territory = color;   // reset the territory to this color as well
        // Placing a stone keeps the old group ID and move number, so callers must set both
        // afterwards.
        if (color == EMPTY) { // reset group id and move number to invalid
            groupID = -1;
            moveNo = -1;
        }
    }

    public int getColor() {
        return color;
    }

    /**
     * EMPTY and any unknown value both map to EMPTY.
     */
    public int getOppositeColor() {
        switch (color) {
            case WHITE:
                return BLACK;
            case BLACK:
                return WHITE;
            default:
                return EMPTY;
        }
    }

    public static int getOppositeColor(int color) {
        switch (color) {
            case WHITE:
                return BLACK;
            case BLACK:
                return WHITE;
            default:
                return EMPTY;
        }
    }

    protected void setMoveNo(int moveNo) {
        this.moveNo = moveNo;
    }

    public int getMoveNo() {
        return moveNo;
    }

    protected void toggleDead() {
        if (color == EMPTY) {
            // Empty point, do nothing
        } else {
            // toggle the territory
            territory = isDead() ? color : getOppositeColor();
        }
    }

    public boolean isDead() {
        if (color == EMPTY) {
            return false;  // not applicable
        } else {
            // A stone is dead exactly when its territory differs from its own color.
            return (territory != color);
        }
    }

    /**
     * A stone keeps its group ID here; only an empty point loses it.
     */
    protected void setAlive() {
        territory = color; // reset the territory to this color
        if (color == EMPTY) {
            groupID = -1;  // reset group id to invalid
        }
    }

    protected void setTerritory(int territory) {
        if ((this.color != WeiqiPoint.EMPTY) && (territory == WeiqiPoint.EMPTY)) {
            // toggle the territory
            this.territory = isDead() ? getOppositeColor() : this.color;
        } else {
            this.territory = territory;
        }
    }

    public boolean isTerritory(int color) {
        switch (color) {
            case EMPTY:
                return (territory == color);
            default:
                return (territory == color);
        }
    }

    public WeiqiPoint clonePoint() {
        // Territory is not copied, so the constructor resets it to the color and a dead marking is
        // lost.
        return new WeiqiPoint(this.x, this.y, this.color, this.groupID, this.moveNo);
    }

    protected void setGroupID(int id) {
        this.groupID = id;
    }

    public int getGroupID() {
        return groupID;
    }

}
