/*
 * Holds the game-info properties read from an SGF record as raw key/value strings and turns some
 * of them into display text built from Translation strings. The rule set and komi are worked out
 * together on first request and cached in the rule and komi fields, with rule at -1 meaning not
 * yet worked out. The komi and result formatters switch on that rule to choose between point,
 * quarter-stone and plain styles. Every formatter except the komi one returns an empty string when
 * its property is absent.
 */
package com.ralvenex.WeiQiLet.SGF;

import com.ralvenex.WeiQiLet.util.Translation;

import java.util.HashMap;

public class GameInfo
{
	/**
	 * Keyed by SGF property identifiers such as KM, with an initial capacity of half the
	 * supported-property count, which is 11 for the 22 listed.
	 */
	private HashMap gameInfo;
	/**
	 * Stays at -1 until findRuleAndKomi sets it. An RU value that matches none of the three names
	 * also leaves it at -1, so the lookup runs again on every call and the formatters' switches
	 * fall to their default Japanese branch.
	 */
	private int rule = -1;
	private float komi = 0;

	public static final int JapaneseRule = 0;
	public static final int ChineseRule = 1;
	public static final int IngRule = 2;

	public GameInfo ()
	{
		gameInfo = new HashMap (GameInfoConstants.supported.length / 2);
	}

	public String getInfo (String key)
	{
		// An absent key gives null.
		return (String)gameInfo.get (key);
	}

	public void setInfo (String key, String value)
	{
		gameInfo.put (key, value);
	}

	public int getRule ()
	{
		// Rule and komi are worked out once, so values stored with setInfo after that are not read
		// again.
		if (rule < 0)
			findRuleAndKomi ();
		return rule;
	}

	public float getKomi ()
	{
		if (rule < 0)
			findRuleAndKomi ();
		return komi;
	}

	private void findRuleAndKomi ()
	{
		String r = getInfo (GameInfoConstants.Rules);
		String k = getInfo (GameInfoConstants.Komi);
		// No rules given: guess them from the komi
		if (r == null || r.length () == 0)
		{
			// Only a komi ending in .75 counts as Chinese; a komi of 6.5, of 5 or of nothing all
			// give Japanese.
			if (k == null || k.length () == 0)
				rule = JapaneseRule;
			else if (k.endsWith (".5"))
				rule = JapaneseRule;
			else if (k.endsWith (".75"))
				rule = ChineseRule;
			else
				rule = JapaneseRule;
		}
		else
		{
			if (r.equals (GameInfoConstants.ChineseRule))
				rule = ChineseRule;
			else if (r.equals (GameInfoConstants.JapaneseRule))
				rule = JapaneseRule;
			else if (r.equals (GameInfoConstants.IngRule))
				rule = IngRule;
		}
		// Komi is parsed whichever way the rule was found, and a missing or unparsable value gives
		// 0 rather than an error.
		if (k == null || k.length () == 0)
			komi = 0;
		else
		{
			try
			{
				komi = Float.parseFloat (k);
			}
			catch (NumberFormatException nfe)
			{
				komi = 0;
			}
		}
	}

	public String getHandicapString ()
	{
		String tempString = getInfo (GameInfoConstants.Handicap);
		if (tempString == null)
			return "";
		String string = "";
		try
		{
			// The parse is only a check: a non-integer handicap yields an empty string, while an
			// integer is shown as written.
			Integer.parseInt (tempString);
			string = Translation.getTranslationString ("Handicap") + tempString + Translation.getTranslationString ("Zi");
		}
		catch (NumberFormatException nfe)
		{}
		return string;
	}

	public String getKomiString ()
	{
		String tempString = getInfo (GameInfoConstants.Komi);
		// Only a missing komi or exactly "0" gives the zero-komi text; "0.0" is not caught here
		// and goes through the rule formatting.
		if (tempString == null || tempString.equals ("0"))
			return Translation.getTranslationString("ZeroKomi");
		String string = "";
		try
		{
			float n = Float.parseFloat (tempString);
			switch (getRule ())
			{
			case JapaneseRule:
			default:
				// A negative komi is credited to White with its leading minus dropped, so "-5.5"
				// gives WhiteKomi + "5.5" + Mu.
				string = n >= 0 ? Translation.getTranslationString("BlackKomi") + tempString :
				Translation.getTranslationString ("WhiteKomi") + tempString.substring (1);
				string += Translation.getTranslationString ("Mu");
				break;
			case ChineseRule:
				// Quarter komi is spelled out, e.g. "3.75" gives "3" + And + "3/4" + Zi. With a
				// size of 1 or less the whole part is left out.
				if (tempString.endsWith (".75"))
				{
					tempString = tempString.substring (0, tempString.length () - 3);
					string = Math.abs (n) > 1 ? tempString + Translation.getTranslationString ("And") : n < 0 ? "-" : "";
					string += "3/4" + Translation.getTranslationString ("Zi");
				}
				else if (tempString.endsWith (".25"))
				{
					tempString = tempString.substring (0, tempString.length () - 3);
					string = Math.abs (n) > 1 ? tempString + Translation.getTranslationString ("And") : n < 0 ? "-" : "";
					string += "1/4" + Translation.getTranslationString ("Zi");
				}
				else
					string = tempString + Translation.getTranslationString ("Zi");
				// When n is negative the built string still begins with the minus sign, which
				// substring(1) strips; "-0.25" becomes "-" + "1/4" + Zi and is shown as WhiteKomi
				// + "1/4" + Zi.
				string = n >= 0 ? Translation.getTranslationString("BlackKomi") + string :
				Translation.getTranslationString ("WhiteKomi") + string.substring (1);
				break;
			case IngRule:
				string = n >= 0 ? Translation.getTranslationString("BlackKomi") + tempString :
					Translation.getTranslationString ("WhiteKomi") + tempString.substring (1);
				string += Translation.getTranslationString("Point");
				break;
			}
		}
		catch (NumberFormatException nfe)
		{}
		return string;
	}

	public String getResultString ()
	{
		String result = "";
		String tempString = getInfo(GameInfoConstants.Result);
		if (tempString == null)
			return "";
		else
			tempString = tempString.toLowerCase ();
		if (tempString == null || tempString.equals ("?") || tempString.equals ("void"))
			return Translation.getTranslationString("Void");
		if (tempString.equals ("0") || tempString.equals ("draw"))
			return Translation.getTranslationString("Draw");
		// The value was lowercased above, so matching ignores case; any result not starting with
		// b+ or w+ comes back lowercased but otherwise unchanged.
		if (tempString.startsWith ("b+"))
			result = Translation.getTranslationString ("Black");
		else if (tempString.startsWith ("w+"))
			result = Translation.getTranslationString ("White");
		else
			return tempString;
		// Short codes are matched by suffix, so "B+R" matches through "+r" and "W+Resign" through
		// "resign".
		if (tempString.endsWith ("resign") || tempString.endsWith ("+r"))
			return result + Translation.getTranslationString("Resign");
		if (tempString.endsWith ("time") || tempString.endsWith ("+t"))
			return result + Translation.getTranslationString ("Win") + Translation.getTranslationString ("Time");
		if (tempString.endsWith ("forfeit") || tempString.endsWith ("+f"))
			return result + Translation.getTranslationString ("Win") + Translation.getTranslationString ("Forfeit");
		if (tempString.endsWith ("draw"))
			return Translation.getTranslationString ("Draw") + result + Translation.getTranslationString ("Win");
		String string = "";
		try
		{
			// Drops the two-character winner prefix to leave the margin: "B+3.5" becomes "3.5"
			// and, under the Japanese rule, shows as Black + Win + "3.5" + Mu.
			tempString = tempString.substring (2, tempString.length ());
			float n = Float.parseFloat (tempString);
			switch (getRule ())
			{
			case JapaneseRule:
			default:
				string = n >= 0 ? Translation.getTranslationString("Win") + tempString :
					Translation.getTranslationString ("Win") + tempString.substring (1);
				string += Translation.getTranslationString ("Mu");
				break;
			case ChineseRule:
				if (tempString.endsWith (".75"))
				{
					tempString = tempString.substring (0, tempString.length () - 3);
					string = Math.abs (n) > 1 ? tempString + Translation.getTranslationString ("And") : n < 0 ? "-" : "";
					string += "3/4" + Translation.getTranslationString ("Zi");
				}
				else if (tempString.endsWith (".25"))
				{
					tempString = tempString.substring (0, tempString.length () - 3);
					string = Math.abs (n) > 1 ? tempString + Translation.getTranslationString ("And") : n < 0 ? "-" : "";
					string += "1/4" + Translation.getTranslationString ("Zi");
				}
				else
					string = tempString + Translation.getTranslationString ("Zi");
				string = n >= 0 ? Translation.getTranslationString("Win") + string :
				Translation.getTranslationString ("Win") + string.substring (1);
				break;
			case IngRule:
				string = n >= 0 ? Translation.getTranslationString("Win") + tempString :
					Translation.getTranslationString ("Win") + tempString.substring (1);
				string += Translation.getTranslationString("Point");
				break;
			}
		}
		catch (NumberFormatException nfe)
		{
			// A missing or non-numeric margin ends up here; "B+" leaves an empty margin, which
			// gives Black + Win with nothing after it.
			string = Translation.getTranslationString("Win") + tempString;
		}

		return result + string;
	}

	public String getAnnotatorString ()
	{
		String tempString = getInfo(GameInfoConstants.Annotation);
		if (tempString == null)
			return "";
		return Translation.getTranslationString ("Annotator") + tempString;
	}

	public String getTimeString ()
	{
		String tempString = getInfo(GameInfoConstants.TimeLimit);
		if (tempString == null)
			return "";
		try
		{
			// The time limit is given in seconds
			int n = Integer.parseInt (tempString);
			// For example 5400 gives 1 hour and 30 minutes. Leftover seconds are dropped, so a
			// limit under 60 gives the label with no amount.
			int hr = n / 3600;
			int mn = n % 3600 / 60;
			tempString = "";
			if (hr > 0)
				tempString = hr + Translation.getTranslationString ("Hour");
			if (mn > 0)
				tempString += mn + Translation.getTranslationString ("Minute");
			return Translation.getTranslationString ("TimeLimit") + tempString;
		}
		catch (NumberFormatException nfe)
		{
			// This is reached only when parsing fails, before tempString is reassigned, so the raw
			// value is returned.
			return tempString;
		}
	}

	public String getPlayerString (String player)
	{
		String playerString = getInfo (player);
		if (playerString == null)
			return "";
		// Two spaces separate the name from the rank text added below, and they stay even when no
		// rank is known.
		playerString = playerString + "  ";
		// The rank comes from WR only for the PW key; every other key, PB included, uses BR.
		String string = player.equals (GameInfoConstants.PlayerWhite) ?
			getInfo (GameInfoConstants.WhiteRank) : getInfo (GameInfoConstants.BlackRank);
		if (string == null)
			return playerString;
		else if (string.endsWith ("kyu") || string.endsWith ("k"))
		{
			// Copies only the leading digits, so "12k" becomes "12" + Kyu, while a rank with no
			// leading digit, such as "k", gives only the Kyu text.
			for (int i = 0; i < string.length (); ++ i)
			{
				char c = string.charAt (i);
				if (Character.isDigit (c))
					playerString += c;
				else
					break;
			}
			playerString += Translation.getTranslationString ("Kyu");
		}
		else if (string.endsWith ("dan") || string.endsWith ("d"))
		{
			for (int i = 0; i < string.length (); ++ i)
			{
				char c = string.charAt (i);
				if (Character.isDigit (c))
					playerString += c;
				else
					break;
			}
			playerString += Translation.getTranslationString ("Dan");
		}
		else
			playerString += string;
		return playerString;
	}
}
