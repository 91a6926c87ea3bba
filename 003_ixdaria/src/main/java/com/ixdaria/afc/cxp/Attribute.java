/*
 * Attribute holds a name and value taken from the "name" and "value" XML attributes. XMLHandler
 * builds it empty, calls parse and adds it to the enclosing key.
 */
package com.ixdaria.afc.cxp;

import org.xml.sax.Attributes;

/** A name and value attached to a Key. */
public class Attribute implements IXMLable
{
	private String name;
	private String value;

	public Attribute()
	{
	}

	public Attribute(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}

	public void parse(String uri, String localName, String qName, Attributes attributes)
	{
		name = attributes.getValue("name");
		value = attributes.getValue("value");
	}
}
