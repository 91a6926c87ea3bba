/*
 * LongValue holds one whole-number value of a key, 0 by default. parse reads the name and then the
 * data text, trimmed first, so " 42 " reads as 42.
 */
package com.ixdaria.afc.cxp;

import org.xml.sax.Attributes;

public class LongValue extends Value
{
	private long value;

	public LongValue(Key key)
	{
		this(key, null, 0L);
	}

	public LongValue(Key key, String name, long value)
	{
		super(key);
		setName(name);
		this.value = value;
	}

	public long getLong()
	{
		return value;
	}

	public void setLong(long value)
	{
		this.value = value;
	}

	/** A data text that is not a number reads as 0. */
	@Override
	public void parse(String uri, String localName, String qName, Attributes attributes)
	{
		super.parse(uri, localName, qName, attributes);
		String s = data(attributes);
		try
		{
			// A missing data text also gives 0, the same as text that is not a number.
			value = s == null ? 0L : Long.parseLong(s.trim());
		}
		catch (NumberFormatException e)
		{
			value = 0L;
		}
	}
}
