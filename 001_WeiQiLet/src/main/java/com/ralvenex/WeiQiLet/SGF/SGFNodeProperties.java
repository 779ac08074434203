/*
 * Holds the SGF property identifiers as string constants and sorts an incoming key against two
 * fixed tables. One table lists the properties handled per node and the other lists annotation
 * keys that are all handled alike as comments. Each lookup scans its table linearly with equals,
 * so a null key yields false, and a key such as PL or AR that is in neither table is rejected by
 * both checks.
 */
package com.ralvenex.WeiQiLet.SGF;

public class SGFNodeProperties {

	/* 	Move Properties			*/
	public static final String 	Black		= "B";
	public static final String	White		= "W";
	/*	Setup Properties		*/
	public static final String	AddBlack	= "AB";
	public static final String	AddWhite	= "AW";
	public static final String	AddEmpty	= "AE";
	public static final String	PlayerToPlay= "PL";
	/* 	Node Annotation Properties	*/
	public static final String	Arrow		= "AR";
	public static final String	Comment		= "C";
	public static final String  Circle		= "CR";
	public static final String	DimPoints	= "DD";
	public static final String 	EvenPosition= "DM";
	public static final String	Figure		= "FG";
	public static final String	GoodforBlack= "GB";
	public static final String	GoodforWhite= "GW";
	public static final String	Hotspot		= "HO";
	public static final String	Label		= "LB";
	public static final String	Line		= "LN";
	public static final String	Mark		= "MA";
	public static final String	Nodename	= "N";
	public static final String	PrintMoveMode= "PM";
	public static final String	Selected	= "SL";
	public static final String	Square		= "SQ";
	public static final String 	Triangle	= "TR";
	public static final String	UnclearPos	= "UC";
	public static final String 	Value		= "V";
	public static final String 	View		= "VW";
	/*	Move Annotation Properties */
	public static final String 	BadMove		= "BM";
	public static final String 	DoubtfulMove= "DO";
	public static final String 	InterestingMove = "IT";
	public static final String 	Tesuji		= "TE";

	/*  Supported properties currently */
	private static final String supported[] = {Black, White, AddBlack, AddWhite, AddEmpty, 
		Comment, Nodename, Circle, Mark, Square, Triangle, Label};
	/**
	 * Ten annotation keys that isCommentEqu accepts; none of them also appears in supported.
	 */
	private static final String comments[] = {Hotspot, GoodforBlack, GoodforWhite,
		UnclearPos, EvenPosition, BadMove, DoubtfulMove, InterestingMove, Tesuji, Value};
	
	
	/**
	 * The match is exact and case-sensitive, so "b" is not taken as the move property "B".
	 */
	public static boolean isSGFNodeProp(String key){
		for(int i=0; i< supported.length; i++) 
			if(supported[i].equals(key))
				return true;
		return false;		
	}
	
	public static int getSupportedNumber(){
		return supported.length;
	}
	
	
	/** 
	 *  Whether the key is one of the comment-like properties, which are all treated as equal.
	 */
	public static boolean isCommentEqu(String key){
		for(int i=0; i < comments.length; i++)
			if(comments[i].equals(key)) return true;
		return false;
	}

}
