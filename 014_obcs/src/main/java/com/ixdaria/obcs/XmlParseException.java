package com.ixdaria.obcs;

/**
 * An XML document that cannot be parsed.
 */
public class XmlParseException extends XmlException
{
    public XmlParseException(String message)
    {
        super(message);
    }
}
