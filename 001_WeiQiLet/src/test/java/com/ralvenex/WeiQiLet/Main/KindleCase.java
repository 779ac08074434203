package com.ralvenex.WeiQiLet.Main;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** A test of WeiQiLet running in the Kindle stand-in on a home folder of its own. */
public abstract class KindleCase {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	Kindle kindle;

	@Before
	public void home() {
		kindle = new Kindle(folder.getRoot());
	}

	@After
	public void close() throws Exception {
		if (kindle.launcher != null) {
			kindle.close();
		}
	}

	/** Lists the game with Menu > UTF-8 and opens it on the SGF Player. */
	SGFPlayer open(String game) throws Exception {
		kindle.sgf("qipu/pro/game.sgf", game);
		kindle.start().menu("UTF-8");
		kindle.key(Kindle.SELECT);
		kindle.key(Kindle.SELECT);
		return (SGFPlayer) kindle.player();
	}
}
