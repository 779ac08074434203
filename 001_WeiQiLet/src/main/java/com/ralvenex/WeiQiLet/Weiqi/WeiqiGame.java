/*
 * Plays a game of weiqi on a square board, keeping stone groups, the move record and a running
 * score. Each group is a list of points kept in groups at an index that every member stores as its
 * group id, and freed ids are recycled through abandonedGroup. addMove places a stone, removes
 * dead neighbour groups, rejects illegal points, merges groups and records the move. undoMove
 * reverses this from the record. For scoring, setScoringModeOn must run first: it groups the empty
 * areas that toggleDead later re-evaluates as stones are marked dead, and setScoringModeOff
 * removes those marks and resets the score.
 */
package com.ralvenex.WeiQiLet.Weiqi;

import com.ralvenex.WeiQiLet.SGF.GameInfo;

import java.awt.Point;
import java.io.OutputStream;
import java.util.ArrayList;

/** 
 * This is a weiqi game: board, stone groups, record and score board. 
 * It processes moves, undoes moves, counts scores and so on,
 * independent of the GUI.
 */

public class WeiqiGame {
	/**
	 * Indexed as board[x][y]. Captures and undo replace whole cell objects rather than recolouring
	 * the old ones.
	 */
	private WeiqiPoint[][] board;
	/**
	 * Each entry is an ArrayList of WeiqiPoint. Discarded entries stay in place as empty lists so
	 * that the other ids keep their positions.
	 */
	private ArrayList groups;
	/**
	 * Freed ids as Integer values; getUnusedGroup takes the most recently freed one first.
	 */
	private ArrayList abandonedGroup;
	private int size;
	private WeiqiRecord record;
	private ScoreBoard scoreboard;
	
	public WeiqiGame(GameInfo gameInfo){
		try{
			// A value that does not parse as an integer, including null, falls back to a 19-line
			// board.
			size = Integer.parseInt(gameInfo.getInfo("SZ"));
		} catch (NumberFormatException nfe) {
			size = 19;
		}
		// SGF point coordinates use the letters a-z and A-Z, so a board has at most 52 lines
		if(size < 1 || size > 52)
			size = 19;
		board = new WeiqiPoint[size][size];
		for(int x=0; x<size; x++)
			for(int y=0; y<size; y++)
				board[x][y] = new WeiqiPoint(x, y);
		groups = new ArrayList();
		abandonedGroup = new ArrayList();
		record = new WeiqiRecord(gameInfo);
		// ScoreBoard reads size in its constructor, so it has to be built after size is settled.
		scoreboard = new ScoreBoard(this, gameInfo.getRule(), gameInfo.getKomi());
	}
	
	/* Add a new stone to board. If check is false,
	 * don't need to check liberty, suicide, captured etc. */
	
	public ArrayList addMove(Point point, int color, int moveNo, boolean check){
		// The result lists the captured groups, each one the removed group's point list. Null
		// means the move was rejected because the point was occupied, was the ko point or was
		// suicide, and in every one of those cases the board is left as it was.
		ArrayList deads = new ArrayList();
		// pass, don't do anything with removal etc.
		if(color == WeiqiPoint.EMPTY){
			// A pass touches neither the board, the groups nor the score; it is only recorded.
			WeiqiPoint pass = new WeiqiPoint(point.x, point.y, color, -1, moveNo);
			record.addMove(pass, null, deads);
			return deads;
		}		
		
		WeiqiPoint pt = board[point.x][point.y];
		if( check && (pt.getColor() != WeiqiPoint.EMPTY) )	return null; // already have a stone at here		
		if( check && (record.isKoPoint(pt)) )	 return null; // this is ko point
		// The stone is coloured before the capture test so that the liberty checks of neighbouring
		// groups see this point as occupied.
		pt.setColor(color);
		int captured = 0;
		
		if(check){
			/* sequence: a. the new move may put adjacent weiqi group to dead
			 				b. the new move may put itself into a dead group, just though this as a fobbiden point */
			// process adjacent weiqi group into dead
			int tempColor = pt.getOppositeColor();		
			for(int direction=0; direction<4; direction++){
				WeiqiPoint adjPT = getWeiqiPoint(pt, direction); 
				if( (adjPT == null) ||(adjPT.getColor() != tempColor))
					continue;
				// If this stone filled the group's last empty neighbour, the group is dead. It is
				// removed at once, and its cells are replaced before the next direction is looked
				// at.
				if(isDead(adjPT)){
					ArrayList gpDeads = removeGroup(adjPT.getGroupID());
					captured += gpDeads.size();
					deads.add(gpDeads);
				}
			}
			
			// see whether the new stone is a dead point
			if(captured == 0){
				boolean suicidalPoint = true;
				
				tempColor = pt.getColor();
				for(int direction=0; direction<4; direction++){
					WeiqiPoint adjPT = getWeiqiPoint(pt, direction); 
					if( (adjPT == null)) 
						continue;
					// check liberty
					if( adjPT.getColor() == WeiqiPoint.EMPTY){
						suicidalPoint = false;
						break;
					}					
					// A friendly neighbour gives a liberty only if its group still has one. For
					// example, if that group's only liberty was this point, isDead now reports it
					// as dead and the move is suicide.
					if(adjPT.getColor() == tempColor && !isDead(adjPT)){
						suicidalPoint = false;
						break;
					}					
				}
				// go to dead point
				if(suicidalPoint){
					// This undoes the tentative colouring so that a rejected move leaves no trace
					// on the board.
					pt.setColor(WeiqiPoint.EMPTY);
					return null;
				}
			}			
		}
		
		pt.setMoveNo(moveNo);
		// The stone starts in a group of its own, and mergeGroups then folds in each same-colour
		// neighbour.
		addPointToGroup(pt, getUnusedGroup());
		
		this.scoreboard.addStones(color, 1);
		// Captures are credited to the colour that moved.
		if(captured  > 0) this.scoreboard.addCaptured(color, captured);
		/* merge with adjacent groups */
		for(int direction = 0; direction<4; direction++)
			mergeGroups(pt, getWeiqiPoint(pt, direction));
		
		// check ko
		if(check){
			// A ko point is recorded only when exactly one stone was captured and the new stone
			// still stands alone after merging. The single captured point is taken from the first
			// dead group.
			if(captured == 1 && 
				(((ArrayList)groups.get(pt.getGroupID())).size() == 1))
				record.addMove( pt, (WeiqiPoint)((ArrayList)deads.get(0)).get(0), deads);
			else
				record.addMove( pt, null, deads);
		}
		else
			record.addMove( pt, null, deads);

		
		return deads;
	}
	
	public WeiqiMove undoMove(){
		// Moves come back from the record in reverse order of addMove.
		WeiqiMove lastMove = record.popMove();
		/* pass */
		if(lastMove.getPoint().getColor() == WeiqiPoint.EMPTY)
			return lastMove;
		
		// The board's own point is used here because the move holds only a copy of it.
		WeiqiPoint oldPT = board[lastMove.getPoint().x][lastMove.getPoint().y];
		
		int oldID = oldPT.getGroupID();
		int color = oldPT.getColor();
		this.scoreboard.addStones(color, -1);
		oldPT.setColor(WeiqiPoint.EMPTY);
		// This holds the new ids already filled. A neighbour group reached from two sides carries
		// one of them after the first fill, so it is filled only once.
		int gps[] = new int[4];
		int n = 0;
		/* form new group in adjacent points */
		for(int direction = 0; direction<4; direction++){
			WeiqiPoint pt = getWeiqiPoint(oldPT, direction);
			if( pt!=null && (pt.getColor() == color) ){
				boolean shouldTry = true;
				int gid = pt.getGroupID();
				for(int i=0; i<n; i++)
					if(gid == gps[i]){
						shouldTry = false;
						break;
					}
				if(shouldTry){
					// fillGroup relabels the connected stones into a fresh id. For example, taking
					// the middle stone out of a line of three gives two groups of one stone. The
					// old id's list still holds these points until discardGroup clears it.
					fillGroup(pt, getUnusedGroup(), color);
					gps[n] = pt.getGroupID();
					n++;
				}
			}
		}
		// The old id is freed only after every neighbour has been moved into its new group.
		discardGroup(oldID);
		
		/* put the captured stones back on the board and take them off the captured count */
		this.scoreboard.addCaptured(color, -restoreDeadStones(lastMove.getCapturedStones()));
		return lastMove;
	}
	
	public void setScoringModeOn(){
		// Every connected empty area becomes a group registered in the score board. An area then
		// counts as territory only when all of its living neighbours share one colour.
		groupEmptySpace();
		ArrayList emptyGroups = scoreboard.getEmptyGroups();
		for(int i=0; i<emptyGroups.size(); i++){
			int gid = ((Integer)emptyGroups.get(i)).intValue();
			int color = isTerritory(gid);
			if(color != WeiqiPoint.EMPTY){
				setTerritory(gid, color);
				scoreboard.addTerritory(color, ((ArrayList)groups.get(gid)).size());
			}
		}
	}
	
	public void setScoringModeOff(){
		// Dead stones and territory marks are both cleared with setAlive. resetScores then frees
		// the empty-area ids and zeroes territory and dead counts, while stone and capture counts
		// stay as they are.
		ArrayList groupIDs = scoreboard.getDeadGroups();
		/* clear dead stones */
		for(int i = 0; i< groupIDs.size(); i++){
			ArrayList pts = (ArrayList)groups.get(((Integer)groupIDs.get(i)).intValue());
			for(int j=0; j<pts.size(); j++)
				((WeiqiPoint)pts.get(j)).setAlive();
		}
		/* clear empty area territory marks */
		groupIDs = scoreboard.getEmptyGroups();
		for(int i=0; i<groupIDs.size(); i++){
			ArrayList pts = (ArrayList)groups.get(((Integer)groupIDs.get(i)).intValue());
			for(int j=0; j<pts.size(); j++)
				((WeiqiPoint)pts.get(j)).setAlive();
		}
		scoreboard.resetScores();
	}
	
	public void toggleDead(Point point){
		WeiqiPoint pt = board[point.x][point.y];
		int gid = pt.getGroupID();
		// Selecting an empty area toggles its territory mark. An unmarked area becomes territory
		// only if a single living colour borders it, and a marked area is cleared with its size
		// taken back.
		if( pt.getColor() == WeiqiPoint.EMPTY) { /* it is an empty area, not stone */
			if(pt.isTerritory(WeiqiPoint.EMPTY) ) { /* not marked as territory yet */
				int color = isTerritory(gid);
				if(color != WeiqiPoint.EMPTY) { /* surrounded by one color -> territory */
					this.scoreboard.addTerritory(color, ((ArrayList)groups.get(gid)).size());
					setTerritory(gid, color);
				} 
			} else { /* this area is a territory, and now is cleared */
				if(pt.isTerritory(WeiqiPoint.WHITE)) 
					this.scoreboard.addTerritory(WeiqiPoint.WHITE, -((ArrayList)groups.get(gid)).size());
				else 
					this.scoreboard.addTerritory(WeiqiPoint.BLACK, -((ArrayList)groups.get(gid)).size());
				setTerritory(gid, WeiqiPoint.EMPTY);
			}
			return;
		}
				
		// This is true only for a group that is already dead and whose empty neighbours are all
		// marked as the opponent's territory.
		boolean deadIsTerritoryBefore = pt.isDead() && checkDeadTerritory(gid);
		ArrayList group = (ArrayList)groups.get(gid);
		for(int i=0; i<group.size(); i++)
			((WeiqiPoint)group.get(i)).toggleDead();
		if(pt.isDead()){
			this.scoreboard.addDeadGroup(gid);
			this.scoreboard.addDeadStone(pt.getColor(), group.size());
		} else {
			this.scoreboard.removeDeadGroup(gid);
			this.scoreboard.addDeadStone(pt.getColor(), -group.size());
		}
			
		// re-evaluate the empty areas next to the toggled group
		ArrayList emptyGroupIDs = locateNearbyEmptyArea(pt);
		// Stays true only if the group is dead and every adjacent empty area is now bordered by a
		// single color. A dead group with no adjacent empty area stays true.
		boolean deadIsTerritoryAfter = pt.isDead();
		for(int i=0; i<emptyGroupIDs.size(); i++){
			int color = isTerritory( ((Integer)emptyGroupIDs.get(i)).intValue() );
			// the area's old territory leaves the totals and its new one joins them
			ArrayList area = (ArrayList)groups.get(((Integer)emptyGroupIDs.get(i)).intValue());
			// The area's old mark is taken out of the totals before the new one goes in. For
			// example, a 5-point black area that is now bordered by both colours gets -5 for black
			// and nothing added, because addTerritory ignores EMPTY.
			for(int c=WeiqiPoint.BLACK; c<=WeiqiPoint.WHITE; c++)
				if(((WeiqiPoint)area.get(0)).isTerritory(c))
					this.scoreboard.addTerritory(c, -area.size());
			this.scoreboard.addTerritory(color, area.size());
			setTerritory( ((Integer)emptyGroupIDs.get(i)).intValue() , color);
			if(color == WeiqiPoint.EMPTY)
				deadIsTerritoryAfter = false;
		}
		
		int oppoColor = pt.getOppositeColor();
		// The group's own stones count as the opponent's territory only while it is dead and fully
		// enclosed, so a change adds or subtracts its size.
		if(deadIsTerritoryAfter != deadIsTerritoryBefore){
			if(deadIsTerritoryAfter){
				setTerritory(gid, oppoColor );
				this.scoreboard.addTerritory(oppoColor, ((ArrayList)groups.get(gid)).size());
			}else{
				setTerritory(gid, WeiqiPoint.EMPTY );
				this.scoreboard.addTerritory(oppoColor, -((ArrayList)groups.get(gid)).size());
			}
		}
			
		
		// Other dead groups may border the areas that were just re-marked, so each of them is
		// checked again, comparing its stored mark with checkDeadTerritory.
		ArrayList deadGroupIDs = scoreboard.getDeadGroups();
		int checkedGID = gid;
		// try to find out whether dead groups become territory now
		for(int i =0; i<deadGroupIDs.size(); i++){
			gid = ((Integer)deadGroupIDs.get(i)).intValue();
			if(gid == checkedGID) continue;
			pt = (WeiqiPoint)((ArrayList)groups.get(gid)).get(0);
			oppoColor = pt.getOppositeColor();
			deadIsTerritoryBefore = pt.isTerritory(oppoColor);
			deadIsTerritoryAfter = checkDeadTerritory(gid);
			if(deadIsTerritoryAfter != deadIsTerritoryBefore){
				if(deadIsTerritoryAfter){
					setTerritory(gid, oppoColor );
					this.scoreboard.addTerritory(oppoColor, ((ArrayList)groups.get(gid)).size());
				}else{
					setTerritory(gid, WeiqiPoint.EMPTY );
					this.scoreboard.addTerritory(oppoColor, -((ArrayList)groups.get(gid)).size());
				}
			}
		}
	}
	
	public int[] getScores(int color){
		// The entries are, in order, living stones, captures plus the opponent's dead stones, and
		// territory.
		int scores[] = new int[3];
		scores[0] = this.scoreboard.getAliveScore(color);
		scores[1] = this.scoreboard.getCapturedScore(color);
		scores[2] = this.scoreboard.getTerritoryScore(color);
		return scores;
	}
	
	
	public float getFinalScore(){
		return this.scoreboard.getFinalScore();
	}
		
	private boolean checkDeadTerritory(int gid){
		// This is true when every empty neighbour of the group is marked as the opponent's
		// territory; a group with no empty neighbour also gives true.
		ArrayList group = (ArrayList)groups.get(gid);
		int oppoColor = ((WeiqiPoint)group.get(0)).getOppositeColor();
		for(int i=0; i<group.size(); i++){
			WeiqiPoint pt = (WeiqiPoint)group.get(i);
			for(int direction=0; direction<4; direction++){
				WeiqiPoint adjPt = getWeiqiPoint(pt, direction);
				if( (adjPt != null) && adjPt.isEmpty() && (!adjPt.isTerritory(oppoColor)) )
					return false;
			}
		}
		
		return true;
	}
	private ArrayList locateNearbyEmptyArea(WeiqiPoint originPoint){
		// index runs parallel to the registered empty-area list. Each area touching the group is
		// returned once, in that list's order, and empty points whose id is not registered are
		// skipped.
		ArrayList emptyGroupIDs = scoreboard.getEmptyGroups();
		int[] index=new int[emptyGroupIDs.size()];
		for(int i=0; i< index.length; i++) index[i] = -1;
		ArrayList originGroup = (ArrayList)groups.get(originPoint.getGroupID());
		WeiqiPoint pt;
		int count = 0;
		for(int i=0; i<originGroup.size(); i++){
			pt = (WeiqiPoint)originGroup.get(i);
			for(int direction=0; direction<4; direction++){
				WeiqiPoint tempPt = getWeiqiPoint(pt, direction);
				if((tempPt != null) && tempPt.isEmpty()){
					int tempGID = tempPt.getGroupID();
					for(int j=0; j<index.length; j++){
						if(((Integer)emptyGroupIDs.get(j)).intValue() == tempGID){
							if(index[j] == -1){ 
								index[j] = tempGID;
								count ++;
							}
							break;
						}						
					}
				}
			}
		}
		emptyGroupIDs = new ArrayList(count);
		for(int i=0; i<index.length; i++)
			if(index[i] != -1)
				emptyGroupIDs.add(new Integer(index[i]));
		return emptyGroupIDs;
	}
	
	/* return 1, black
	 * return 2, white
	 * return 0, neither
	 */
	private int isTerritory(int groupID){
		// The first pass takes the colour of the first living stone found next to the area, and
		// the second pass returns EMPTY if any living stone of another colour borders it. Dead
		// stones are ignored, so an area bordered by black stones and a dead white group counts as
		// black, while an area with no living neighbour returns EMPTY.
		int color = WeiqiPoint.EMPTY;
		WeiqiPoint emptyPt, pt;
		
		ArrayList group = (ArrayList)groups.get(groupID);
		for(int i=0; i<group.size(); i++){
			emptyPt = (WeiqiPoint)group.get(i);
			for(int direction=0; direction<4; direction++){
				pt = getWeiqiPoint(emptyPt, direction);
				if( (pt!= null) &&(!pt.isEmpty()) && (!pt.isDead())){
					color = pt.getColor();
					break;
				}
			}
			if(color != WeiqiPoint.EMPTY)	break;
		}
		
		if(color == WeiqiPoint.EMPTY) return color;
		
		for(int i=0; i<group.size(); i++){
			emptyPt = (WeiqiPoint)group.get(i);
			for(int direction=0; direction<4; direction++){
				pt = getWeiqiPoint(emptyPt, direction);
				if( (pt!= null) &&(!pt.isEmpty()) && (!pt.isDead())){
					if(pt.getColor() != color)
						return WeiqiPoint.EMPTY;
				}
			}
		}
			
		return color;
	}
	
	/* color {0, 1, 2}  */
	private void setTerritory(int groupID, int color){
		ArrayList group = (ArrayList)groups.get(groupID);
		
		// The first point stands for the whole group, since this method always marks every member
		// alike.
		if( (((WeiqiPoint)group.get(0)).isEmpty()) && 
				(((WeiqiPoint)group.get(0)).isTerritory(color)))
			return;
			
		for(int i=0; i<group.size(); i++){
			((WeiqiPoint)group.get(i)).setTerritory(color);
		}
	}
	
	
	// collect every connected empty area into its own group
	private void groupEmptySpace(){
		// One id is reserved ahead. fillGroup returns true only if it labelled the start point, so
		// only then is that id registered and a new one reserved, and the spare id is freed at the
		// end.
		int gid = getUnusedGroup();
		WeiqiPoint pt;
		for(int x=0; x<size; x++)
			for(int y=0; y<size; y++){
				pt = board[x][y];
				// Only empty points without a group are taken, which requires empty points to
				// carry group id -1.
				if((pt.getColor()==WeiqiPoint.EMPTY) && (pt.getGroupID()==-1)){
					if(fillGroup(board[x][y], gid, WeiqiPoint.EMPTY)){
						scoreboard.addEmptyGroup(gid);
						gid = getUnusedGroup();
					}
				}					
			}
		discardGroup(gid);
	}
	
	
	public WeiqiPoint getWeiqiPoint(Point point){
		return board[point.x][point.y];
	}
	
	public void toSGF(OutputStream opStream){
		record.toSGF(opStream);
	}
	
	public int getBoardSize(){
		return size;
	}
	
	private int restoreDeadStones(ArrayList deads){
		if((deads == null)||(deads.isEmpty()))
			return 0;
		// Each captured group gets a fresh id. The same point objects that were taken off the
		// board are put back into their cells, and the total count is returned.
		int captured = 0;
		for(int i=0; i<deads.size(); i++){
			ArrayList pts = (ArrayList)deads.get(i);
			captured += pts.size();
			int id = getUnusedGroup();
			for(int j=0; j<pts.size(); j++){
				WeiqiPoint pt = (WeiqiPoint)pts.get(j);
				board[pt.x][pt.y] = pt;
				addPointToGroup(pt, id);
			}
		}
		return captured;
	}
	
	private WeiqiPoint getWeiqiPoint(WeiqiPoint p, int direction){
		try{
			int x = p.x;
			int y = p.y;
			// Direction 0 is y+1, 1 is y-1, 2 is x-1 and 3 is x+1. Any other value leaves x and y
			// unchanged and returns the point's own cell, while a step off the board returns null.
			switch(direction){
				case 0:
					y+=1;
					break;
				case 1:
					y-=1;
					break;
				case 2:
					x-=1;
					break;
				case 3:
					x+=1;
					break;
			}
			if(x<0 || x>=size || y<0 || y>= size)
				return null;
			else
				return board[x][y];
		}catch(IndexOutOfBoundsException ioobe){
			return null;
		}
	}

	private boolean isDead(WeiqiPoint pt){		
		// A group is dead when none of its stones has an empty neighbour, and a null point counts
		// as alive.
		if(pt == null)
			return false;
		
		ArrayList group = (ArrayList) groups.get(pt.getGroupID());
	    for(int i=0; i < group.size(); i++){			
	    	if( hasLiberties( (WeiqiPoint)group.get(i)))	return false;
		}
	    return true;
	}
	
	private boolean hasLiberties(WeiqiPoint pt){
		WeiqiPoint adjPoint;
		for(int direction=0; direction<4; direction++){
			if(((adjPoint = getWeiqiPoint(pt,direction ))) != null)
				if(adjPoint.getColor() == WeiqiPoint.EMPTY)		
					return true;
		}
		return false;
	}
	
	/* truly expand the group, if member of target group, set it to id; 
	 * else recursively try */
	private boolean fillGroup(WeiqiPoint pt, int id, int color){
		// This is a recursive flood fill that stops at null, at a different colour or at points
		// already in this id, so its depth grows with the size of the area.
		if( (pt == null) || (pt.getColor() != color) || (pt.getGroupID() == id) )	
			return false;

		addPointToGroup(pt, id);
		for(int direction=0; direction<4; direction++)
			fillGroup(getWeiqiPoint(pt, direction), id, color);		
		
		return true;
	}
	
	private ArrayList removeGroup(int id){
		// Each cell is replaced by a fresh point, so the returned list keeps the original objects
		// for undo. The slot gets a new list rather than going through discardGroup, because
		// discardGroup would clear the returned list.
		ArrayList deads = ((ArrayList) groups.get(id));
		for(int i=0; i<deads.size(); i++){			
			WeiqiPoint pt = (WeiqiPoint) deads.get(i);
			WeiqiPoint newPoint = new WeiqiPoint(pt.x, pt.y);
			board[pt.x][pt.y] = newPoint;
		}
		
		groups.set(id, new ArrayList(size));
		abandonedGroup.add(new Integer(id));
		return deads;
	}
	
	private void mergeGroups(WeiqiPoint pt1, WeiqiPoint pt2 ){
		if( (pt1 == null) || (pt2 ==null) || (pt1.getColor() != pt2.getColor()) || (pt1.getGroupID() == pt2.getGroupID()))
			return;
		
		int id1, id2;
		// The smaller group is relabelled into the larger one; when the sizes are equal, pt2's
		// group moves into pt1's.
		if( ((ArrayList)groups.get(pt1.getGroupID())).size() < ((ArrayList)groups.get(pt2.getGroupID())).size()){
			id1 = pt1.getGroupID();	
			id2 = pt2.getGroupID();
		} else {
			id1 = pt2.getGroupID();
			id2 = pt1.getGroupID();
		}
		
		ArrayList group = (ArrayList)groups.get(id1);
		for(int i=0; i<group.size(); i++)
			((WeiqiPoint)group.get(i)).setGroupID(id2);
		((ArrayList)groups.get(id2)).addAll((ArrayList)groups.get(id1) );		
		discardGroup(id1);
	}
	
	private int getUnusedGroup(){
		// With no freed id available, a new empty list is appended and its index is returned.
		if(abandonedGroup.isEmpty()){
			groups.add(new ArrayList(size));
			return groups.size()-1;			
		}
		return ((Integer)abandonedGroup.remove(abandonedGroup.size()-1)).intValue();
	}
	
	private void discardGroup(int id){
		((ArrayList)groups.get(id)).clear();
		abandonedGroup.add(new Integer(id));
	}
	
	private void addPointToGroup(WeiqiPoint pt, int id){
		pt.setGroupID(id);
		((ArrayList)groups.get(id)).add(pt);		
	}
	

	class ScoreBoard {
		WeiqiGame game;
		float komi = 0F;
		int rule = 0;
		int whiteStone = 0;
		int blackStone = 0;
		int whiteCaptured = 0;
		int blackCaptured = 0;
		int whiteDead = 0;
		int blackDead = 0;
		int whiteTerritory = 0;
		int blackTerritory = 0;
		ArrayList deads;
		ArrayList empty;
		
		/**
		 * The running totals change only through the add methods. Captured counts are keyed by the
		 * capturing colour and dead counts by the colour of the dead stones.
		 */
		ScoreBoard(WeiqiGame game, int rule, float komi){
			this.game = game;
			this.rule = rule;
			this.komi = komi;
			this.deads = new ArrayList(size/2);
			this.empty = new ArrayList(size*size/10);
		}
		
		void addStones(int color, int number){
			switch(color){
				case WeiqiPoint.BLACK:
					blackStone += number;
					break;
				case WeiqiPoint.WHITE:
					whiteStone += number;
					break;
			}
		}
		void addCaptured(int color, int number){
			switch(color){
				case WeiqiPoint.BLACK:
					blackCaptured += number;
					break;
				case WeiqiPoint.WHITE:
					whiteCaptured += number;
					break;
			}
		}
		void addDeadStone(int color, int number){
			switch(color){
				case WeiqiPoint.BLACK:
					blackDead += number;
					break;
				case WeiqiPoint.WHITE:
					whiteDead += number;
					break;
			}
		}
		void addTerritory(int color, int number){
			switch(color){
				case WeiqiPoint.BLACK:
					blackTerritory += number;
					break;
				case WeiqiPoint.WHITE:
					whiteTerritory += number;
					break;
			}
		}
		int getAliveScore(int color){
			switch(color){
				case WeiqiPoint.BLACK:
					// Stones placed are never decreased when captured, so the stones captured by
					// the opponent and this colour's dead stones are subtracted. For example, 50
					// black stones placed, 4 captured by white and 3 marked dead leave 43.
					return blackStone - whiteCaptured - blackDead;					
				case WeiqiPoint.WHITE:
					return whiteStone - blackCaptured - whiteDead;
				}
			return 0;
		}
		
		int getCapturedScore(int color){
			switch(color){
				case WeiqiPoint.BLACK:
					return (blackCaptured + whiteDead);					
				case WeiqiPoint.WHITE:
					return (whiteCaptured + blackDead);
			}
			return 0;
		}
		
		int getTerritoryScore(int color){
			switch(color){
				case WeiqiPoint.BLACK:
					return blackTerritory;					
				case WeiqiPoint.WHITE:
					return whiteTerritory;
			}
			return 0;
		}
		
		/**
		 * Positive favours black. ChineseRule: territory plus captures plus the opponent's dead.
		 * IngRule: living stones plus territory. Otherwise black's area against half the board,
		 * e.g. 19x19 gives 361/2 = 180 by integer division.
		 */
		public float getFinalScore(){
						
			switch (this.rule) {
				case GameInfo.ChineseRule:
					return (blackTerritory+blackCaptured+whiteDead)-(whiteTerritory+whiteCaptured+blackDead)-this.komi;
				case GameInfo.IngRule:
					return (getAliveScore(WeiqiPoint.BLACK) + blackTerritory) - (getAliveScore(WeiqiPoint.WHITE)+whiteTerritory) - this.komi;
				default:
					return getAliveScore(WeiqiPoint.BLACK) + blackTerritory - size*size/2 - this.komi;
			}
			
		}
		
		void addDeadGroup(int groupID){
			deads.add(new Integer(groupID));
		}
		void removeDeadGroup(int groupID){
			// Integer.valueOf makes this call remove(Object) rather than remove by index.
			deads.remove(Integer.valueOf(groupID));
		}
		void addEmptyGroup(int groupID){
			empty.add(new Integer(groupID));
		}
		void removeEmptyGroup(int groupID){
			empty.remove(Integer.valueOf(groupID));
		}
		ArrayList getDeadGroups(){
			return deads;
		}
		ArrayList getEmptyGroups(){
			return empty;
		}
		void resetScores(){
			blackTerritory = 0;
			whiteTerritory = 0;
			blackDead = 0;
			whiteDead = 0;
			this.deads.clear();
			// The empty-area group ids are handed back to the game for reuse.
			for(int i=0; i<empty.size(); i++)
				game.discardGroup( ((Integer)empty.get(i)).intValue() );
			this.empty.clear();
		}
	}
	
}
