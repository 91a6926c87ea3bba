/*
 * Mutable node built by XmlParser, which sets its type code, name, text, attributes and children;
 * other code reads it through XmlNode.
 */
package com.ixdaria.obc;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class XmlElement implements XmlNode {

   /**
    * Shared empty sentinels for nodes without children or attributes. addChild swaps in the node's
    * own Vector through an identity check, so the shared one never receives elements.
    */
   private static final Vector emptyChildren = new Vector();
   private static final Hashtable emptyAttributes = new Hashtable();

   /**
    * Codes set by XmlParser: 0 root, 1 element, 2 DOCTYPE, 4 text, 8 CDATA, 16 processing
    * instruction, 32 comment.
    */
   private int type;
   private String name = null;
   private Hashtable attributes = emptyAttributes;
   private Vector children = emptyChildren;
   private String text = null;

   XmlElement(int type) {
      this.type = type;
   }

   int getType() {
      return type;
   }

   void setName(String name) {
      this.name = name;
   }

   void setText(String text) {
      this.text = text;
   }

   public String getName() {
      return name;
   }

   public String getText() {
      return text;
   }

   public boolean hasNoChildren() {
      return children.size() == 0;
   }

   void addChild(XmlElement kid) {
      if (children == emptyChildren) {
         children = new Vector();
      }

      children.addElement(kid);
   }

   public Enumeration getChildren() {
      return children.elements();
   }

   public Enumeration children() {
      return getChildren();
   }

   public boolean isLeaf() {
      return hasNoChildren();
   }

   /**
    * A null table, which readAttributes returns for a tag without attributes, maps to the shared
    * empty one.
    */
   void setAttributes(Hashtable attrs) {
      if (attrs == null) {
         attributes = emptyAttributes;
      }
      else {
         attributes = attrs;
      }
   }

   public Enumeration getAttributeNames() {
      return attributes.keys();
   }

   public String getAttribute(String name) {
      return (String) attributes.get(name);
   }

}
