package com.ixdaria.obcs;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the XML replies of the backup server.
 */
public class XmlHelper
{
    /**
     * The document, as an element whose only child is the root element.
     */
    public static XmlElement parse(InputStream in) throws IOException
    {
        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // These three features and the XInclude setting stop the parser from resolving
            // entities, a DTD or includes from outside the input stream.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbf.setXIncludeAware(false);
            org.w3c.dom.Document doc = dbf.newDocumentBuilder().parse(in);
            org.w3c.dom.Element holder = doc.createElement("document");
            // A deep clone of the root goes under the holder, so a reply <reply><item/></reply>
            // becomes document > reply > item.
            holder.appendChild(doc.getDocumentElement().cloneNode(true));
            return new XmlElement(holder);
        }
        catch (Exception e)
        {
            // Any failure becomes an IOException that keeps only the original message, including a
            // parser that rejects one of the features above.
            throw new IOException("[XmlHelper.parse] " + e.getMessage());
        }
    }

    public static XmlElement getFirstChild(XmlElement e) throws IOException
    {
        Enumeration en = e.elements();
        // An element with no children, or with only text, throws here instead of returning null.
        if (!en.hasMoreElements())
            throw new IOException("[XmlHelper.getFirstChild] <" + e.getName() + "> has no child element");
        return (XmlElement) en.nextElement();
    }

    public static String getTagName(XmlElement e)
    {
        return e.getName();
    }

    public static void checkTagName(XmlElement e, String name) throws IOException
    {
        // The comparison is exact and case-sensitive, and a null expected name throws
        // NullPointerException.
        if (!name.equals(e.getName()))
            throw new IOException("[XmlHelper.checkTagName] Expected <" + name + "> but found <" + e.getName() + ">");
    }
}
