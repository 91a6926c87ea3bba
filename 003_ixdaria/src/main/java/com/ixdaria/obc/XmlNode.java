/*
 * Read-only view of a parsed XML node: its name, text, children and attributes; XmlElement
 * implements it.
 */
package com.ixdaria.obc;

import java.util.Enumeration;

public interface XmlNode {
   public String getName();
   public String getText();
   public boolean hasNoChildren();
   public Enumeration getChildren();
   /** Same as getChildren(). */
   public Enumeration children();
   /** Same as hasNoChildren(). */
   public boolean isLeaf();
   public Enumeration getAttributeNames();
   public String getAttribute(String name);
}
