/*
 * Parses SGF text from a temporary file and checks the node tree, escaped brackets, markup turned
 * into comment text, the move, variation and comment counts, and a charset named by CA.
 */
package com.ralvenex.WeiQiLet.SGF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ralvenex.WeiQiLet.util.Translation;

/** Parsing SGF files into nodes, variations and counts. */
public class SGFTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void english() {
		Translation.setBundleName("com.ralvenex.WeiQiLet.SGF.WeiQiLet");
	}

	/**
	 * Writes with fileCharset but parses with charset, so the two can differ to test CA.
	 */
	SGF parse(String text, String charset, String fileCharset) throws Exception {
		File file = folder.newFile();
		Files.write(file.toPath(), text.getBytes(fileCharset));
		return new SGF(file, charset);
	}

	@Test
	public void nodesVariationsCountsAndValues() throws Exception {
		// The escaped \] stays in the value, and AB values join with commas. BM, TE and V become
		// "Bad move", "Tesuji" and "Value: 3". The first line has 4 moves (pd, dd, pp, dp) and one
		// branching point. The 5 comments are root, bracket, Bad move, Value and Tesuji.
		SGF sgf = parse("(;GM[1]SZ[19]EV[Test]C[root];B[pd]C[a \\] bracket];W[dd]"
				+ "(;B[pp]BM[];W[dp]V[3])(;B[dp]AB[aa][bb]TE[]))", "UTF-8", "UTF-8");
		assertEquals("Test", sgf.getGameInfo("EV"));
		assertEquals("19", sgf.getGameInfo().getInfo("SZ"));
		SGFNode root = sgf.getRoot();
		assertEquals("root", root.getProperty("C"));
		SGFNode first = root.getChild(0);
		assertEquals("pd", first.getProperty("B"));
		assertEquals("a ] bracket", first.getProperty("C"));
		// first.getChild(0) is W[dd], which holds both branches.
		SGFNode branch = first.getChild(0);
		assertTrue(branch.hasVariation());
		assertEquals("pp", branch.getChild(0).getProperty("B"));
		assertEquals("Bad move", branch.getChild(0).getProperty("C"));
		assertEquals("Value: 3", branch.getChild(0).getChild(0).getProperty("C"));
		assertEquals("aa,bb", branch.getChild(1).getProperty("AB"));
		assertEquals("Tesuji", branch.getChild(1).getProperty("C"));
		assertEquals(4, sgf.getMoveNumber());
		assertEquals(1, sgf.getNoOfVariations());
		assertEquals(5, sgf.getNoOfComments());
	}

	@Test
	public void aCharsetNamedInTheFileIsReadWithIt() throws Exception {
		// The caller asks for ISO8859_1, but the file's CA[GB18030] decides how the text is read.
		SGF sgf = parse("(;CA[GB18030]EV[名人战];B[pd])", "ISO8859_1", "GB18030");
		assertEquals("名人战", sgf.getGameInfo("EV"));
		assertEquals("pd", sgf.getRoot().getChild(0).getProperty("B"));
	}
}
