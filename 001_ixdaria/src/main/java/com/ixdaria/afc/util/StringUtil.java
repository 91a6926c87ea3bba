package com.ixdaria.afc.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;

/**
 * String helpers: literal (not regular expression) replace and split, null-safe comparison, trimming
 * of prefixes and suffixes, XML escaping and the length-prefixed string fields of the binary rows.
 */
public class StringUtil
{
	private StringUtil()
	{
	}

	public static boolean isEqual(Object a, Object b)
	{
		return a == null ? b == null : a.equals(b);
	}

	public static int compareTo(String a, String b)
	{
		if (a == null)
			return b == null ? 0 : -1;
		if (b == null)
			return 1;
		return a.compareTo(b);
	}

	public static boolean isEmpty(String s)
	{
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s)
	{
		return !isEmpty(s);
	}

	/** Replaces every occurrence of from with to. */
	public static String replace(String s, String from, String to)
	{
		return replace(s, from, to, -1);
	}

	/** Replaces at most max occurrences (all when max is negative), scanning from the left. */
	public static String replace(String s, String from, String to, int max)
	{
		if (s == null || from == null || from.length() == 0 || to == null)
			return s;
		StringBuilder sb = new StringBuilder(s.length());
		int start = 0;
		int idx;
		int count = 0;
		while ((max < 0 || count < max) && (idx = s.indexOf(from, start)) >= 0)
		{
			sb.append(s, start, idx).append(to);
			start = idx + from.length();
			count++;
		}
		sb.append(s.substring(start));
		return sb.toString();
	}

	public static String replaceAll(String s, String from, String to)
	{
		return replace(s, from, to, -1);
	}

	public static String remove(String s, String part)
	{
		return replace(s, part, "", -1);
	}

	/** Splits at every occurrence of the literal separator; empty tokens are dropped. */
	public static String[] split(String s, String sep)
	{
		if (s == null)
			return new String[0];
		List<String> list = new ArrayList<>();
		if (sep == null || sep.length() == 0)
		{
			if (s.length() > 0)
				list.add(s);
			return list.toArray(new String[0]);
		}
		int start = 0;
		int idx;
		while ((idx = s.indexOf(sep, start)) >= 0)
		{
			if (idx > start)
				list.add(s.substring(start, idx));
			start = idx + sep.length();
		}
		if (start < s.length())
			list.add(s.substring(start));
		return list.toArray(new String[0]);
	}

	public static String[] stringToArray(String s, String sep)
	{
		return split(s, sep);
	}

	public static String join(Object[] parts, String sep)
	{
		return join(parts, sep, 0);
	}

	/** Joins the parts from index start on. */
	public static String join(Object[] parts, String sep, int start)
	{
		return parts == null ? "" : merge(parts, sep, start, parts.length - 1);
	}

	public static String join(Collection<?> parts, String sep)
	{
		return parts == null ? "" : join(parts.toArray(), sep);
	}

	public static String merge(Object[] parts, String sep)
	{
		return join(parts, sep, 0);
	}

	/** Joins the parts from index first to index last, both included. */
	public static String merge(Object[] parts, String sep, int first, int last)
	{
		StringBuilder sb = new StringBuilder();
		if (parts == null)
			return "";
		for (int i = Math.max(0, first); i <= last && i < parts.length; i++)
		{
			if (sb.length() > 0 || i > Math.max(0, first))
				sb.append(sep);
			sb.append(parts[i]);
		}
		return sb.toString();
	}

	/** The elements of a followed by those of b. */
	public static String[] merge(String[] a, String[] b)
	{
		if (a == null)
			return b;
		if (b == null)
			return a;
		String[] r = new String[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	public static String[] append(String[] a, String s)
	{
		return merge(a, new String[] { s });
	}

	public static String removePrefix(String s, String prefix)
	{
		if (s == null || prefix == null || !s.startsWith(prefix))
			return s;
		return s.substring(prefix.length());
	}

	public static String removeSuffix(String s, String suffix)
	{
		if (s == null || suffix == null || suffix.length() == 0 || !s.endsWith(suffix))
			return s;
		return s.substring(0, s.length() - suffix.length());
	}

	public static String stripSuffix(String s, String suffix)
	{
		return removeSuffix(s, suffix);
	}

	/** Removes every repetition of part from the start. */
	public static String removeLeading(String s, String part)
	{
		if (s == null || part == null || part.length() == 0)
			return s;
		while (s.startsWith(part))
			s = s.substring(part.length());
		return s;
	}

	/** Removes every repetition of part from the end. */
	public static String removeTrailing(String s, String part)
	{
		if (s == null || part == null || part.length() == 0)
			return s;
		while (s.endsWith(part))
			s = s.substring(0, s.length() - part.length());
		return s;
	}

	public static String trimLeading(String s, String part)
	{
		return removeLeading(s, part);
	}

	public static String trimTrailing(String s, String part)
	{
		return removeTrailing(s, part);
	}

	public static String trimEnd(String s, String part)
	{
		return removeTrailing(s, part);
	}

	public static String substringAfter(String s, String mark)
	{
		if (s == null || mark == null)
			return s;
		int idx = s.indexOf(mark);
		return idx < 0 ? "" : s.substring(idx + mark.length());
	}

	/** Drops the wildcard characters * and ? from a pattern, putting the given text in their place. */
	public static String replaceWildcards(String pattern, String with)
	{
		return replace(replace(pattern, "*", with), "?", with);
	}

	/** Collapses repeated separators ('/' and '\\') into one. */
	public static String normalizePath(String path)
	{
		if (path == null)
			return null;
		StringBuilder sb = new StringBuilder(path.length());
		char last = 0;
		for (int i = 0; i < path.length(); i++)
		{
			char c = path.charAt(i);
			if ((c == '/' || c == '\\') && c == last && i > 1)
				continue;
			sb.append(c);
			last = c;
		}
		return sb.toString();
	}

	/** Trimmed and lower case, e.g. for domain names. */
	public static String normalize(String s)
	{
		return s == null ? null : s.trim().toLowerCase();
	}

	/** Shows null as "null" and quotes nothing else; used in log lines. */
	public static String toDisplay(String s)
	{
		return s == null ? "null" : s;
	}

	public static String format(String s)
	{
		return toDisplay(s);
	}

	/** Hex SHA-256 of the UTF-8 bytes; null hashes as "". */
	public static String hash(String s)
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			byte[] d = md.digest((s == null ? "" : s).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(d.length * 2);
			for (byte b : d)
				sb.append(String.format("%02x", b & 0xFF));
			return sb.toString();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** SHA-2 (SHA-256) hex digest, for logging a secret without showing it. */
	public static String hashPwdSHA2(String s)
	{
		return hash(s);
	}

	/** Turns backslash-u escapes (as in properties files) into the characters they stand for. */
	public static String unicodeToUtf8(String s)
	{
		if (s == null || s.indexOf("\\u") < 0)
			return s;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '\\' && i + 5 < s.length() && s.charAt(i + 1) == 'u')
			{
				try
				{
					sb.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
					i += 5;
					continue;
				}
				catch (NumberFormatException e)
				{
					// not an escape: keep the text as it is
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/** Base64 of the UTF-8 bytes, for values kept in attribute text. */
	public static String encode(String s)
	{
		return s == null ? "" : Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	public static String decode(String s)
	{
		if (s == null || s.length() == 0)
			return "";
		try
		{
			return new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
		}
		catch (IllegalArgumentException e)
		{
			return s;
		}
	}

	/** True for characters that XML 1.0 does not allow. */
	public static boolean containsInvalidXmlChar(String s)
	{
		if (s == null)
			return false;
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c < 0x20 && c != 0x9 && c != 0xA && c != 0xD)
				return true;
			if (c == 0xFFFE || c == 0xFFFF)
				return true;
			if (Character.isHighSurrogate(c))
			{
				if (i + 1 >= s.length() || !Character.isLowSurrogate(s.charAt(i + 1)))
					return true;
				i++;
			}
			else if (Character.isLowSurrogate(c))
				return true;
		}
		return false;
	}

	public static boolean needsEncoding(String s)
	{
		return containsInvalidXmlChar(s);
	}

	public static String escapeXml(String s)
	{
		if (s == null)
			return "";
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String escape(String s)
	{
		return escapeXml(s);
	}

	/**
	 * Writes s as an int byte count followed by its bytes in the charset; a null buffer only
	 * measures. Returns the index after the field.
	 */
	public static int putString(String s, String charset, byte[] buf, int idx, boolean bigEndian) throws java.io.UnsupportedEncodingException
	{
		byte[] b = toBytes(s, charset);
		idx = ByteUtil.putInt(b.length, buf, idx, bigEndian);
		if (buf != null)
			System.arraycopy(b, 0, buf, idx, b.length);
		return idx + b.length;
	}

	public static int writeString(String s, String charset, byte[] buf, int idx, boolean bigEndian) throws java.io.UnsupportedEncodingException
	{
		return putString(s, charset, buf, idx, bigEndian);
	}

	/** Reads a field written by putString into sb (cleared first); returns the index after it. */
	public static int getString(byte[] buf, int idx, boolean bigEndian, String charset, StringBuffer sb)
	{
		int len = ByteUtil.getInt(buf, idx, bigEndian);
		idx += 4;
		sb.setLength(0);
		sb.append(fromBytes(buf, idx, len, charset));
		return idx + len;
	}

	public static int getString(byte[] buf, int idx, boolean bigEndian, String charset, StringBuilder sb)
	{
		int len = ByteUtil.getInt(buf, idx, bigEndian);
		idx += 4;
		sb.setLength(0);
		sb.append(fromBytes(buf, idx, len, charset));
		return idx + len;
	}

	public static int readString(byte[] buf, int idx, boolean bigEndian, String charset, StringBuffer sb) throws java.io.UnsupportedEncodingException
	{
		return getString(buf, idx, bigEndian, charset, sb);
	}

	public static int readString(byte[] buf, int idx, boolean bigEndian, String charset, StringBuilder sb) throws java.io.UnsupportedEncodingException
	{
		return getString(buf, idx, bigEndian, charset, sb);
	}

	private static byte[] toBytes(String s, String charset)
	{
		if (s == null)
			return new byte[0];
		try
		{
			return s.getBytes(charset);
		}
		catch (UnsupportedEncodingException e)
		{
			return s.getBytes(StandardCharsets.UTF_8);
		}
	}

	private static String fromBytes(byte[] b, int off, int len, String charset)
	{
		try
		{
			return new String(b, off, len, charset);
		}
		catch (UnsupportedEncodingException e)
		{
			return new String(b, off, len, StandardCharsets.UTF_8);
		}
	}
}
