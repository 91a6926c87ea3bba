/*
 * XmlParseException subtype for decoding errors; the no-argument form carries a fixed generic
 * message.
 */
package com.ixdaria.obc;

public class XmlDecodeException extends XmlParseException {

   public XmlDecodeException() {
      super("Unspecified Expt.");
   }

   public XmlDecodeException(String errdesc) {
      super(errdesc);
   }
}
