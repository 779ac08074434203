/*
 * Node of a parsed SGF game tree. Each node keeps a parent link, its children in the order they
 * were added and a map of property strings, plus a head flag that the parser sets on nodes that
 * open a '(' group.
 */
package com.ralvenex.WeiQiLet.SGF;

import java.util.ArrayList;
import java.util.HashMap;

public final class SGFNode
{
	private ArrayList children;
	private SGFNode parent = null;
	private HashMap properties;
	private boolean head = false;

	public SGFNode ()
	{
		properties = new HashMap (1, (float)1);
		parent = null;
		children = new ArrayList ();
	}

	public SGFNode (SGFNode parent)
	{
		this ();
		setParent (parent);
	}

	public void setParent (SGFNode parent)
	{
		this.parent = parent;
		// The node is appended to the new parent's children, so index 0 is the first child added;
		// it is not removed from any earlier parent's list.
		parent.addChild (this);
	}

	public SGFNode getParent ()
	{
		return parent;
	}

	private void addChild (SGFNode child)
	{
		children.add (child);
	}

	public void removeChild (int index)
	{
		if (children.size () > index)
			children.remove (index);
	}

	public SGFNode getChild (int i)
	{
		// An index at or past the end gives null instead of an exception.
		if (i >= children.size ())
			return null;

		return (SGFNode)children.get (i);
	}

	public int childrenNumber ()
	{
		return children.size ();
	}

	public void addProperty (String key, String value)
	{
		// A later value for the same key replaces the earlier one.
		properties.put (key, value);
	}

	public String getProperty (String key)
	{
		return (String)properties.get (key);
	}

	public boolean isTop ()
	{
		return (parent == null);
	}

	public boolean isLast ()
	{
		return children.isEmpty ();
	}

	protected void setHead ()
	{
		head = true;
	}

	protected boolean isHead ()
	{
		return head;
	}

	public boolean hasVariation ()
	{
		return (children.size () > 1);
	}
}
