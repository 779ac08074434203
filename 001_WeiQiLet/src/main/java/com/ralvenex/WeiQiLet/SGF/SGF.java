/*
 * Loads an SGF game record from a local file or a URL and parses it into a tree of SGFNode
 * objects, storing game-info properties in a GameInfo and counting main-line nodes, variations and
 * comments. Loading goes through parseSGF, which resets the tree and the counters before the
 * recursive parse. When a CA property names a charset other than the one in use, parsing stops
 * with SGFCharsetChanged, and the loader reopens the source and parses once more with that
 * charset. Read and connection errors are swallowed, so after a failed load the getters can return
 * null or partial data.
 */
package com.ralvenex.WeiQiLet.SGF;

import com.ralvenex.WeiQiLet.util.Translation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackReader;
import java.net.HttpURLConnection;
import java.net.URL;

public final class SGF
{
	/**
	 * Carries the charset named by the CA property as its message, so the loader can parse again
	 * with it.
	 */
	private static class SGFCharsetChanged extends Exception
	{
		SGFCharsetChanged (String charset) {super (charset);}
	}

	private File sgfFile;
	private URL sgfURL;
	private String currentCharset;
	private SGFNode root;
	private GameInfo gameInfo;

	private int moveNumber = 0;
	private int variations = 0;
	private int comments = 0;

	/**
	 * True until the first ';' is seen; that node is stored in the existing root instead of
	 * becoming a child. It is reset before each pass so that a second pass reuses the new root.
	 */
	private boolean firstTime = true;
	/**
	 * Stays true until the first ')' closes a branch. While it is true, each ';' counts as a move;
	 * only after it turns false does each '(' count as a variation.
	 */
	private boolean isMainBranch;

	public SGF (File sgf, String charset)
	{
		sgfFile = sgf;
		sgfURL = null;
		loadFile (charset);
	}

	public SGF (URL sgf, String charset)
	{
		sgfFile = null;
		sgfURL = sgf;
		loadFile (charset);
	}

	public void loadFile (String charset)
	{
		if (sgfFile != null)
		{
			loadLocalFile (charset);
		}
		else if (sgfURL != null)
		{
			loadURLFile (charset);
		}
	}

	protected void loadLocalFile (String charset)
	{
		firstTime = true;

		FileInputStream in = null;
		currentCharset = charset;
		try
		{
			in = new FileInputStream (sgfFile);
			parseSGF (in, charset);
		}
		catch (SGFCharsetChanged sgfCC)
		{
			try
			{
				// The first pass has already read part of the stream, so it is closed and reopened
				// to parse from the start. A second charset change during the retry is ignored.
				in.close ();
				in = new FileInputStream (sgfFile);
			}
			catch (IOException ioe) {}
			try
			{
				currentCharset = sgfCC.getMessage ();
				firstTime = true;
				parseSGF (in, currentCharset);
			}
			catch (SGFCharsetChanged sgfCC1) {}
			catch (IOException ioe) {}
		}
		catch (FileNotFoundException fnfe) {}
		catch (IOException ioe) {}
		finally
		{
			try
			{
				if (in != null)
					in.close ();
			}
			catch (IOException ioe) {}
		}
	}

	protected void loadURLFile (String charset)
	{
		firstTime = true;

		currentCharset = charset;
		HttpURLConnection connection = null;
		InputStream in = null;
		try
		{
			connection = (HttpURLConnection)sgfURL.openConnection ();
			in = connection.getInputStream ();
			parseSGF (in, charset);
		}
		catch (SGFCharsetChanged sgfCC)
		{
			try
			{
				// The connection is dropped and reopened so the retry reads the record from its
				// beginning.
				if (connection != null)
				{
					in.close ();
					connection.disconnect ();
				}
				connection = (HttpURLConnection)sgfURL.openConnection ();
				in = connection.getInputStream ();
			}
			catch (IOException ioe) {}
			try
			{
				currentCharset = sgfCC.getMessage ();
				firstTime = true;
				parseSGF (in, currentCharset);
			}
			catch (SGFCharsetChanged sgfCC1) {}
			catch (IOException ioe) {}
		}
		catch (FileNotFoundException fnfe) {}
		catch (IOException ioe) {}
		finally
		{
			try
			{
				if (connection != null)
				{
					if (in != null)
						in.close ();
					connection.disconnect ();
				}
			}
			catch (IOException ioe) {}
		}
	}

	private void parseSGF (InputStream in, String charset) throws SGFCharsetChanged, IOException
	{
		// Each pass gets a fresh root and GameInfo, so a charset retry throws away whatever the
		// stopped pass had built.
		root = new SGFNode ();
		gameInfo = new GameInfo ();
		PushbackReader pushrdr = new PushbackReader (new InputStreamReader (in, charset));

		isMainBranch = true;
		moveNumber = 0;
		variations = 0;
		comments = 0;
		parse (pushrdr, root);
		firstTime = true;
	}

	private void parse (PushbackReader rdr, SGFNode currentNode) throws SGFCharsetChanged
	{
		int ch;
		try
		{
			while ((ch = rdr.read ()) != -1)
			{
				if (Character.isWhitespace ((char)ch))
					continue;
				// A property name begins with a capital letter, which is pushed back so that
				// readPropertyName sees the whole name.
				if (Character.isUpperCase ((char)ch))
				{
					rdr.unread (ch);
					String key = readPropertyName (rdr);
					String value = readPropertyValue (rdr);
					if (key == null || value == null)
						continue;
					// CA is checked before the game-info test, so a differing CA stops the parse,
					// while a matching CA is stored in GameInfo like any other game info.
					if (key.equals (GameInfoConstants.Charset) && !value.equals (currentCharset))
						throw new SGFCharsetChanged (value);
					else if (GameInfoConstants.isGameInfo (key))
						gameInfo.setInfo (key, value);
					else if (SGFNodeProperties.isSGFNodeProp (key))
					{
						if (key.equals ("C"))
							comments ++;
						currentNode.addProperty (key, value);
					}
					else if (SGFNodeProperties.isCommentEqu (key))
					{
						comments ++;
						// The translated V text may contain "--", which is replaced by the
						// property value. addProperty replaces any C already set on the node.
						if (key.equals ("V"))
						{
							String comment = Translation.getTranslationString (key);
							int i = comment.indexOf ("--");
							if (i > -1)
							{
								currentNode.addProperty ("C",
									comment.substring (0, i) + value + comment.substring (i + 2));
							}
							else
								currentNode.addProperty ("C", comment);
						}
						else
							currentNode.addProperty ("C", Translation.getTranslationString (key));
					}
				}
				else if (ch == '(')
				{
					// '(' marks the node whose children are alternatives; only groups opened after
					// the first ')' add to the variation count.
					if (!isMainBranch)
						variations ++;
					currentNode.setHead ();
				}
				else if (ch == ')')
				{
					isMainBranch = false;
					return;
				}
				else if (ch == ';')
				{
					// Counts each node on the main branch except the root, so "(;A;B;C)" gives 2.
					if (isMainBranch && !firstTime)
						moveNumber ++;
					SGFNode newNode;
					if (currentNode.isTop () && firstTime)
					{
						newNode = currentNode;
						firstTime = false;
					}
					else
					{
						newNode = new SGFNode (currentNode);
					}
					// Each following node is parsed as a child of the one before it, by recursion.
					// On return, a non-head node hands control back up, so the unwinding stops at
					// the nearest node that opened a '(' group, and that node then reads its next
					// alternative.
					parse (rdr, newNode);
					if (!currentNode.isHead ())
						return;
				}
			}
		}
		catch (IOException ioe) {}
	}

	private String readPropertyName (PushbackReader rdr)
	{
		StringBuffer sbuf = new StringBuffer ();
		int ch;
		try
		{
			ch = rdr.read ();
			// The first character is taken without a check; after it only capitals are kept, and
			// other characters up to '[' are skipped.
			sbuf.append ((char)ch);
			while ((ch = rdr.read ()) != -1)
			{
				if (Character.isUpperCase ((char)ch))
					sbuf.append ((char)ch);
				else if ((char)ch == '[')
				{
					rdr.unread (ch);
					break;
				}
			}
		}
		catch (IOException ioe) {}
		return sbuf.toString ();
	}

	private String readPropertyValue (PushbackReader rdr)
	{
		StringBuffer sbuf = new StringBuffer ();
		int ch;
		try
		{
			skipSpaces (rdr);
			while ((ch = rdr.read ()) == '[')
			{
				// Inside brackets a backslash makes the next character literal, so "\]" does not
				// end the value.
				while ((ch = rdr.read ()) != -1)
				{
					if (ch == ']')
					{
						// Each closing bracket adds a comma and the last one is cut off below, so
						// "[aa][bb]" gives "aa,bb" and "[]" gives an empty string.
						sbuf.append (",");
						break;
					}
					if (ch == '\\')
						ch = rdr.read ();
					sbuf.append ((char)ch);
				}
				skipSpaces (rdr);
			}
			// The first character after the last value is pushed back for the main parse loop to
			// read.
			rdr.unread (ch);
		}
		catch (IOException ioe) {}
		if (sbuf.length () > 0)
			return sbuf.toString ().substring (0, sbuf.length () - 1);
		return sbuf.toString ();
	}

	private void skipSpaces (PushbackReader rdr)
	{
		int ch;
		try
		{
			while ((ch = rdr.read ()) != -1)
			{
				if (!Character.isWhitespace ((char)ch))
				{
					rdr.unread (ch);
					break;
				}
			}
		}
		catch (IOException ioe) {}
	}

	public SGFNode getRoot ()
	{
		return root;
	}

	public GameInfo getGameInfo ()
	{
		return gameInfo;
	}

	public String getGameInfo (String key)
	{
		return gameInfo.getInfo (key);
	}

	public int getMoveNumber ()
	{
		return moveNumber;
	}

	public int getNoOfVariations ()
	{
		return variations;
	}

	public int getNoOfComments ()
	{
		return comments;
	}


	public File getSGFFile ()
	{
		return sgfFile;
	}
}
