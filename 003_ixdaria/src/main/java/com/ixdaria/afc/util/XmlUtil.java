package com.ixdaria.afc.util;

/** XML text helpers. */
public class XmlUtil
{
	/** The text with &amp; &lt; &gt; &quot; &apos; escaped, as it appears in an attribute. */
	public static String escape(String text)
	{
		return StringUtil.escapeXml(text);
	}
}
