/*
 * Checks the texts GameInfo builds from SGF properties under the English bundle. These cover
 * handicap, komi and result by rule set, time limit, player with rank, and annotator, plus the
 * defaults when properties are missing. Wording follows the rule: points for Japanese and GOE,
 * stones with quarters for Chinese. A quarter-valued komi with no RU makes the rule Chinese.
 */
package com.ralvenex.WeiQiLet.SGF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ralvenex.WeiQiLet.util.Translation;

/** The game information as the player's info line and the lists show it. */
public class GameInfoTest {
	/**
	 * Runs once before the tests; the bundle fixes the language of the expected strings.
	 */
	@BeforeClass
	public static void english() {
		Translation.setBundleName("com.ralvenex.WeiQiLet.SGF.WeiQiLet");
	}

	/**
	 * Reads key and value pairs in turn, so an odd count would fail at pairs[i + 1].
	 */
	static GameInfo info(String... pairs) {
		GameInfo info = new GameInfo();
		for (int i = 0; i < pairs.length; i += 2) {
			info.setInfo(pairs[i], pairs[i + 1]);
		}
		return info;
	}

	@Test
	public void japaneseRulesCountInPoints() {
		assertEquals("Handicap 2 stones", info("HA", "2").getHandicapString());
		// A handicap that is not a number gives empty text.
		assertEquals("", info("HA", "two").getHandicapString());
		assertEquals("Komi 6.5 points", info("KM", "6.5").getKomiString());
		// A negative komi is shown as komi to Black with its absolute value.
		assertEquals("Komi to Black 5.5 points", info("KM", "-5.5").getKomiString());
		assertEquals("No komi", info("KM", "0").getKomiString());
		assertEquals("Black wins by 3.5 points", info("KM", "6.5", "RE", "B+3.5").getResultString());
		assertEquals("White wins by resignation", info("RE", "W+R").getResultString());
		assertEquals("White wins by time", info("RE", "W+Time").getResultString());
		assertEquals("Black wins by forfeit", info("RE", "B+F").getResultString());
		assertEquals("Draw", info("RE", "0").getResultString());
		assertEquals("No result", info("RE", "?").getResultString());
		// An RE value outside the forms above comes back as "jigo" from "Jigo".
		assertEquals("jigo", info("RE", "Jigo").getResultString());
	}

	@Test
	public void chineseRulesCountQuartersInStones() {
		// With no RU, 3.75 is read as Chinese komi: 3 whole stones and 3/4. Results split the same
		// way, 2.25 to 2 and 1/4. Below 1 the whole part is dropped, so 0.75 gives 3/4.
		assertEquals("Komi 3 and 3/4 stones", info("KM", "3.75").getKomiString());
		assertEquals("Komi 2 and 1/4 stones", info("RU", "Chinese", "KM", "2.25").getKomiString());
		assertEquals("Komi 3/4 stones", info("RU", "Chinese", "KM", "0.75").getKomiString());
		assertEquals("White wins by 2 and 1/4 stones", info("KM", "3.75", "RE", "W+2.25").getResultString());
		assertEquals("Black wins by 3/4 stones", info("KM", "3.75", "RE", "B+0.75").getResultString());
		assertEquals(GameInfo.ChineseRule, info("KM", "7.75").getRule());
	}

	@Test
	public void ingRulesCountPoints() {
		// Under GOE a whole komi still counts in points.
		assertEquals("Komi 8 points", info("RU", "GOE", "KM", "8").getKomiString());
		assertEquals("Black wins by 3 points", info("RU", "GOE", "RE", "B+3").getResultString());
	}

	@Test
	public void timeLimitRanksAndAbsentProperties() {
		// TM is in seconds: 5400 gives 1 h 30 min and 600 gives 10 min. Text that is not a number
		// passes through unchanged.
		assertEquals("Time 1 h 30 min", info("TM", "5400").getTimeString());
		assertEquals("Time 10 min", info("TM", "600").getTimeString());
		assertEquals("1 hour", info("TM", "1 hour").getTimeString());
		// Name and rank are separated by two spaces; d becomes dan and k becomes kyu, and other
		// ranks stay as given. PW takes its rank from WR, not BR.
		assertEquals("Kim  3 dan", info("PB", "Kim", "BR", "3d").getPlayerString("PB"));
		assertEquals("Lee  12 kyu", info("PW", "Lee", "WR", "12k", "BR", "1d").getPlayerString("PW"));
		assertEquals("Kim  pro", info("PB", "Kim", "BR", "pro").getPlayerString("PB"));
		assertEquals("Kim  ", info("PB", "Kim").getPlayerString("PB"));
		assertEquals("Annotated by Cho", info("AN", "Cho").getAnnotatorString());

		// With nothing set, getInfo gives null and most texts are empty, but komi reads "No komi".
		GameInfo none = info();
		assertNull(none.getInfo("EV"));
		assertEquals("", none.getPlayerString("PB"));
		assertEquals("", none.getResultString());
		assertEquals("", none.getTimeString());
		assertEquals("", none.getAnnotatorString());
		assertEquals("", none.getHandicapString());
		assertEquals("No komi", none.getKomiString());
	}
}
