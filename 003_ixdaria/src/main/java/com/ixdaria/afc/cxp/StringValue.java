/*
 * StringValue holds one text value of a key. parse sets the name and then the text from "data", or
 * from "value" when "data" is absent.
 */
package com.ixdaria.afc.cxp;

import org.xml.sax.Attributes;

public class StringValue extends Value
{
	private String string;

	public StringValue(Key key)
	{
		this(key, null, null);
	}

	public StringValue(Key key, String name, String string)
	{
		super(key);
		setName(name);
		this.string = string;
	}

	public String getString()
	{
		return string;
	}

	public void setString(String string)
	{
		this.string = string;
	}

	@Override
	public void parse(String uri, String localName, String qName, Attributes attributes)
	{
		super.parse(uri, localName, qName, attributes);
		// When both attributes are missing, the text becomes null.
		string = data(attributes);
	}
}
