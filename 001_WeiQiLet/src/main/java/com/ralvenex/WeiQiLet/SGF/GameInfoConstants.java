/*
 * Lists the SGF property identifiers that count as game information, plus the RU values recognized
 * as rule names, and tests whether a property key is one of the former.
 */
package com.ralvenex.WeiQiLet.SGF;

public class GameInfoConstants
{
	public static final String BoardSize = "SZ";
	public static final String Komi = "KM";
	public static final String Handicap = "HA";
	public static final String Charset = "CA";

	public static final String Annotation = "AN";
	public static final String BlackRank = "BR";
	public static final String BlackTeam = "BT";
	public static final String Date = "DT";
	public static final String Event = "EV";
	public static final String GameComment = "GC";
	public static final String GameName = "GN";
	public static final String Overtime = "OT";
	public static final String PlayerBlack = "PB";
	public static final String Place = "PC";
	public static final String PlayerWhite = "PW";
	public static final String Result = "RE";
	public static final String Round = "RO";
	public static final String Rules = "RU";
	/**
	 * These three are values of the RU property, not property keys, and they are not in the
	 * supported list.
	 */
	public static final String ChineseRule = "Chinese";
	public static final String IngRule = "GOE";
	public static final String JapaneseRule = "Japanese";
	public static final String TimeLimit = "TM";
	public static final String User = "US";
	public static final String WhiteRank = "WR";
	public static final String WhiteTeam = "WT";

	/**
	 * Its order means nothing to isGameInfo, which scans all of it. Its length also sets
	 * GameInfo's initial map capacity.
	 */
	public static String[] supported = { //Board
									   BoardSize, Charset,
									   //Game Info
									   Event, GameName, Round, Place, Date, GameComment, BlackTeam,
									   PlayerBlack, BlackRank, WhiteTeam, PlayerWhite, WhiteRank,
									   Handicap, Komi, Rules, TimeLimit, Overtime, Result,
									   Annotation, User
									 };

	/**
	 * Makes a linear, case-sensitive comparison, so "sz" does not match. The argument must be
	 * non-null because equals is called on it.
	 */
	public static boolean isGameInfo (String string)
	{
		for (int i = 0; i < supported.length; ++ i)
		{
			if (string.equals (supported[i]))
				return true;
		}
		return false;
	}
}
