/*
 * Static helpers that check and read parsed XmlNode trees: tag names, first-child text, attribute
 * values and children. Failed checks throw XmlDecodeException with the tag or attribute name in
 * the message.
 */
package com.ixdaria.obc;

import java.util.Enumeration;

public class XmlDecoder
   extends XmlParser {

   /**
    * The node must be named tagName exactly. The text of its first child is returned, or "" when
    * it has no children; for example, <id>42</id> gives "42".
    */
   public static
   String getTagText( XmlNode xmlNode, String tagName)
      throws XmlDecodeException {

      if ( xmlNode == null || xmlNode.getName() == null) {
         throw new XmlDecodeException( "XmlDecoder.GetStringTag: ParsedXML is null for tag=" + tagName);
      }

      if ( xmlNode.getName().compareTo( tagName) == 0) {
         Enumeration attrList = xmlNode.getChildren();

         if ( attrList.hasMoreElements()) {
            return ( ( XmlNode)attrList.nextElement()).getText();
         }

         return "";
      }
      else {
         throw new XmlDecodeException( "XmlDecoder.GetStringTag: " + tagName + " tag is missing");
      }
   }

   /**
    * Looks for an exact match among the attribute names; an absent attribute gives null, and only
    * a null node throws.
    */
   public static
   String getAttribute( XmlNode xmlNode, String attribName)
      throws XmlDecodeException {

      if ( xmlNode == null) {
         throw new XmlDecodeException( "XmlDecoder.GetAttribute: ParsedXML is null where getting attrib=" + attribName);

      }

      String attribValue = null;
      Enumeration attrList = xmlNode.getAttributeNames();

      while ( attrList.hasMoreElements()) {
         String attrib = ( String)attrList.nextElement();

         if ( attrib.compareTo( attribName) == 0) {
            return xmlNode.getAttribute( attrib);
         }
      }

      return attribValue;
   }

   public static
   void checkTagName( XmlNode xmlNode, String tagName)
      throws XmlDecodeException {

      if ( xmlNode == null) {
         throw new XmlDecodeException( "XmlDecoder.CheckTagName: ParsedXML is null where check Tag=" + tagName);
      }

      if ( xmlNode.getName().compareTo( tagName) != 0) {
         // A mismatched node named "Err" gets its own error message, separate from the missing-tag
         // one.
         if ( xmlNode.getName().compareTo( "Err") == 0) {
            throw new XmlDecodeException( "XmlDecode.CheckTagName: Error tag is encountered in XML document.");
         }
         else {
            throw new XmlDecodeException( "XmlDecode.CheckTagName: " + tagName + " tag is missing.");
         }
      }
   }

   public static
   String getTagName( XmlNode xmlNode)
      throws XmlDecodeException {

      if ( xmlNode == null) {
         throw new XmlDecodeException( "XmlDecoder.getTagName: ParsedXML is null");
      }

      return xmlNode.getName();
   }

   /**
    * Does not check for children: on an XmlElement with none, the Vector enumeration throws
    * NoSuchElementException.
    */
   public static
   XmlNode firstChild( XmlNode xmlNode) {

      return ( XmlNode)xmlNode.getChildren().nextElement();
   }

   public static
   Enumeration getChildren( XmlNode xmlNode) {

      return xmlNode.getChildren();
   }
}
