package com.ixdaria.afc.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StringUtilTest
{
	@Test
	void literalSplitAndReplace()
	{
		// separators are literal text, and empty tokens are dropped
		assertArrayEquals(new String[] { "C:", "a", "b.txt" }, StringUtil.split("C:\\a\\\\b.txt\\", "\\"));
		assertArrayEquals(new String[] { "a", "c" }, StringUtil.split("a.*c", ".*"));
		assertEquals("x-b-a", StringUtil.replace("a-b-a", "a", "x", 1));
		assertEquals("$1b", StringUtil.replace("ab", "a", "$1", -1));
		assertEquals("/a/b", StringUtil.removeTrailing("/a/b///", "/"));
		assertEquals("b,c", StringUtil.join(new String[] { "a", "b", "c" }, ",", 1));
		assertTrue(StringUtil.isEqual(null, null));
		assertFalse(StringUtil.isEqual("a", null));
	}

	@Test
	void xmlRules()
	{
		assertTrue(StringUtil.containsInvalidXmlChar("a\u0001b"));
		assertTrue(StringUtil.containsInvalidXmlChar("\uD800"));
		assertFalse(StringUtil.containsInvalidXmlChar("tab\tok \uD83D\uDE00"));
		assertEquals("&lt;a href=&quot;x&quot;&gt;&amp;", StringUtil.escapeXml("<a href=\"x\">&"));
	}

	@Test
	void binaryStringFieldsRoundTripAndMeasure() throws Exception
	{
		int size = StringUtil.putString("h\u00e9llo", "UTF8", null, 0, true);
		assertEquals(4 + 6, size);
		byte[] buf = new byte[size + 8];
		int end = ByteUtil.putLong(-2L, buf, StringUtil.putString("h\u00e9llo", "UTF8", buf, 0, true), false);
		StringBuffer sb = new StringBuffer("old");
		int idx = StringUtil.getString(buf, 0, true, "UTF8", sb);
		assertEquals("h\u00e9llo", sb.toString());
		assertEquals(-2L, ByteUtil.getLong(buf, idx, false));
		assertEquals(buf.length, end);
		// byte order: big endian puts the high byte first
		assertArrayEquals(new byte[] { 0, 0, 1, 2 }, ByteUtil.intToBytes(258));
		byte[] le = new byte[2];
		ByteUtil.putShort((short) 0x1234, le, 0, false);
		assertEquals(0x34, le[0]);
		assertEquals((short) 0x1234, ByteUtil.getShort(le, 0, false));
	}
}
