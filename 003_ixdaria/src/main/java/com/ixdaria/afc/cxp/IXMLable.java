package com.ixdaria.afc.cxp;

import org.xml.sax.Attributes;

/** Something that takes its fields from the attributes of its XML element. */
public interface IXMLable
{
	void parse(String uri, String localName, String qName, Attributes attributes);
}
