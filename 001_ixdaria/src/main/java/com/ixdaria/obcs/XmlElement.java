package com.ixdaria.obcs;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An element of a parsed XML reply or profile.
 */
public class XmlElement
{
    private final Element element;

    public XmlElement(Element element)
    {
        this.element = element;
    }

    public String getName()
    {
        return element.getTagName();
    }

    public String getText()
    {
        return element.getTextContent();
    }

    /**
     * The value of the attribute, or null when it is absent.
     */
    public String getAttribute(String name)
    {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    /**
     * The child elements in document order.
     */
    public Enumeration elements()
    {
        Vector v = new Vector();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                v.add(new XmlElement((Element) n));
        return v.elements();
    }

    public String toString()
    {
        return getName();
    }
}
