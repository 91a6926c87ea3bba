/*
 * ConnectionException subtype carrying a parse error message, with a generic default.
 */
package com.ixdaria.obc;

public class XmlParseException extends ConnectionException {

   public XmlParseException() {
      super("unspecified error");
   }

   public XmlParseException(String errdesc) {
      super(errdesc);
   }
}
