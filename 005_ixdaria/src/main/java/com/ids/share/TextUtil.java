package com.ids.share;

/**
 * Text as it is shown to a person.
 */
public class TextUtil
{
	/** The text on one line: control characters become spaces, outer spaces go; "" for null. */
	public static String toDisplayText(String s)
	{
		return s == null ? "" : s.replaceAll("\\p{Cntrl}", " ").trim();
	}
}
