package com.ixdaria.obcs;

import java.io.InputStream;
import java.util.Enumeration;

/**
 * Reads account XML documents.
 */
public class XmlUtil
{
    /**
     * The document: an element whose only child is the root element.
     */
    public static XmlElement parse(InputStream in) throws XmlParseException
    {
        try
        {
            return XmlHelper.parse(in);
        }
        catch (java.io.IOException e)
        {
            throw new XmlParseException(e.getMessage());
        }
    }

    public static void checkName(XmlElement e, String name) throws XmlException
    {
        if (e == null || !name.equals(e.getName()))
            throw new XmlException("Expected <" + name + "> but found <" + (e == null ? "" : e.getName()) + ">");
    }

    /** The attribute's value; null when it is absent. */
    public static String getAttribute(XmlElement e, String name)
    {
        return e == null ? null : e.getAttribute(name);
    }

    /** The element's name; "" for none. */
    public static String getName(XmlElement e)
    {
        return e == null ? "" : e.getName();
    }

    public static String getText(XmlElement e)
    {
        return e == null ? "" : e.getText();
    }

    /** The text of the element (named name, as the caller expects it). */
    public static String getText(XmlElement e, String name)
    {
        return getText(e);
    }

    public static Enumeration children(XmlElement e)
    {
        return e.elements();
    }
}
