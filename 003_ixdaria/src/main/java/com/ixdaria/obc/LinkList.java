package com.ixdaria.obc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * A list of link references (the reverse links of a backup file), one LinkTarget text a line.
 */
public class LinkList
{
	public static final char LINE_SEPARATOR = '\n';

	/** The LinkTarget objects of a list text; an empty or null text gives an empty list. */
	public static ArrayList parse(String list)
	{
		ArrayList result = new ArrayList();
		if(list == null || "".equals(list)) return result;
		int from = 0;
		while(from <= list.length())
		{
			int idx = list.indexOf(LINE_SEPARATOR, from);
			if(idx < 0) idx = list.length();
			if(idx > from) result.add(LinkTarget.parse(list.substring(from, idx)));
			from = idx + 1;
		}
		return result;
	}

	public static String format(Collection links)
	{
		StringBuilder sb = new StringBuilder();
		for(Iterator i = links.iterator(); i.hasNext();)
		{
			Object o = i.next();
			if(sb.length() > 0) sb.append(LINE_SEPARATOR);
			sb.append(o instanceof LinkTarget ? ((LinkTarget) o).toReference() : String.valueOf(o));
		}
		return sb.toString();
	}

	public static String toString(Collection links)
	{
		return format(links);
	}

	/** The stored form of a list text (each entry validated). */
	public static String encode(String list)
	{
		if(list == null || "".equals(list)) return list;
		return format(parse(list));
	}
}
