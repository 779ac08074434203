/*
 * Records one placed move for undo: a copy of the placed point, the captured point kept as the ko
 * point, and the captured groups, each of them a list of removed points.
 */
package com.ralvenex.WeiQiLet.Weiqi;

import java.util.ArrayList;

public class WeiqiMove {
	private WeiqiPoint position;
	private WeiqiPoint koPoint;
	private ArrayList deads; // a dead (captured) group set: ArrayList(ArrayList(WeiqiPoint))
	
	public WeiqiMove(WeiqiPoint pos, WeiqiPoint ko, ArrayList deads){
		this.position = pos.clonePoint();
		this.koPoint= ko;
		this.deads = deads;
	}
	
	WeiqiPoint getKoPoint(){
		return koPoint;
	}
    public WeiqiPoint getPoint(){
    	return position;
    }
    public ArrayList getCapturedStones(){
    	return deads;
    }
}
