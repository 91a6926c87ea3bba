package com.ixdaria.afc.cxp;

import org.xml.sax.Attributes;

/** A named value of a Key; the subclasses hold the data. */
public class Value implements IXMLable
{
	private final Key key;
	private String name;
	private boolean inheritParentAttribs = false;

	public Value(Key key)
	{
		this.key = key;
	}

	public Key getKey()
	{
		return key;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public boolean isInheritParentAttribs()
	{
		return inheritParentAttribs;
	}

	public void setInheritParentAttribs(boolean inheritParentAttribs)
	{
		this.inheritParentAttribs = inheritParentAttribs;
	}

	public void parse(String uri, String localName, String qName, Attributes attributes)
	{
		setName(attributes.getValue("name"));
	}

	/** The data attribute of the element ("data", or "value"). */
	protected static String data(Attributes attributes)
	{
		String s = attributes.getValue("data");
		return s != null ? s : attributes.getValue("value");
	}
}
