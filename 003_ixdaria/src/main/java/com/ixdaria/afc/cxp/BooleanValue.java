/*
 * BooleanValue holds one true or false value of a key, false by default. parse reads the name
 * first and then the data text through Value.data.
 */
package com.ixdaria.afc.cxp;

import org.xml.sax.Attributes;

public class BooleanValue extends Value
{
	private boolean value;

	public BooleanValue(Key key)
	{
		this(key, null, false);
	}

	public BooleanValue(Key key, String name, boolean value)
	{
		super(key);
		setName(name);
		this.value = value;
	}

	public boolean getBoolean()
	{
		return value;
	}

	public void setBoolean(boolean value)
	{
		this.value = value;
	}

	/** "Y" or "true" (any case) is true. */
	@Override
	public void parse(String uri, String localName, String qName, Attributes attributes)
	{
		super.parse(uri, localName, qName, attributes);
		String s = data(attributes);
		// When neither "data" nor "value" is present, s is null and the value becomes false.
		value = "Y".equalsIgnoreCase(s) || "true".equalsIgnoreCase(s);
	}
}
