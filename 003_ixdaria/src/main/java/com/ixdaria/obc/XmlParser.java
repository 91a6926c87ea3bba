/*
 * Parses a whole XML document into an XmlElement tree under a type 0 root node, in one pass over a
 * single lookahead character. Start tags push the enclosing element onto openElements. An end tag
 * or a self-closing tag sets pendingCloseTag, which closeElement matches against currentNode
 * before popping. parseDocument enforces one root element, no text outside it, and an <?xml?>
 * declaration only at the very start. It finishes when advance throws the shared eofError.
 */
package com.ixdaria.obc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Stack;

public class XmlParser {

   /**
    * A single shared instance, so parseDocument can tell the normal end of input from other errors
    * by identity.
    */
   private static final XmlParseException eofError =
      new XmlParseException("unexpected end of document");

   //
   // PUBLIC INTERFACE =========================================================
   //

   public static XmlNode parse(InputStream istr) throws XmlParseException {
      // Uses a new parser for each call, because the parse state lives in instance fields.
      return (new XmlParser()).parseDocument(istr);
   }

   public static XmlNode parse(Reader rdr) throws XmlParseException {
      return (new XmlParser()).parseDocument(rdr);
   }

   /**
    * Throws XmlDecodeException unless the node is named tagName.
    */
   public static void checkTag(XmlNode xmlNode, String tagName) throws XmlDecodeException {
      XmlDecoder.checkTagName(xmlNode, tagName);
   }

   public static void checkTagName(XmlNode xmlNode, String tagName) throws XmlDecodeException {
      XmlDecoder.checkTagName(xmlNode, tagName);
   }

   public static String getAttribute(XmlNode xmlNode, String attribName) throws XmlDecodeException {
      return XmlDecoder.getAttribute(xmlNode, attribName);
   }

   //
   // PRIVATE ==================================================================
   //

   private Reader reader;

   /**
    * Lookahead character: every routine starts reading here and leaves it on the first character
    * it has not consumed.
    */
   private char current;

   /**
    * Name from an end tag or a self-closing start tag, waiting for closeElement; null when nothing
    * is waiting to be closed.
    */
   private String pendingCloseTag;

   private XmlElement rootNode;

   private XmlElement currentNode;

   /**
    * Ancestors of currentNode; the stack is empty exactly when currentNode is the root.
    */
   private Stack openElements;

   /**
    * Keys start with '&' and omit ';', because readEntity stops before ';'. The text &amp; is
    * looked up as "&amp".
    */
   private static Hashtable entities = new Hashtable();

   static {
      entities.put("&quot", "\"");
      entities.put("&apos", "'");
      entities.put("&lt", "<");
      entities.put("&gt", ">");
      entities.put("&amp", "&");
   }

   //
   // STATIC FUNCTIONS ---------
   //

   private static boolean isWhitespace(char ch) {
      return (ch == ' ') ||
             (ch == '\t') ||
             (ch == '\r') ||
             (ch == '\n');
   }

   private static boolean isNameStart(char ch) {
      return Character.isLetter(ch) || ch == ':' || ch == '_';
   }

   //
   // CHARACTER READING FUNCTIONS ---------
   //

   private void advance() throws XmlParseException {
      try {
         current = (char) reader.read();
      }
      catch (IOException e) {
         throw new XmlParseException(e.getMessage());
      }

      if (current == (char) -1) { throw eofError; }
   }

   private void skipWhitespace() throws XmlParseException {
      while (isWhitespace(current)) { advance(); }
   }

   //
   // TAG PARSING SUBRUTINES ---------
   //

   private String readEntity() throws XmlParseException {
      // Called on '&'. Gathers '#', letters and digits up to ';' and leaves current on the ';'.
      // For example, "&#x41;" gives "&#x41", and hexadecimal 41 is code point 65, "A"; "&#65" is
      // read as decimal, and other names are looked up in the entities table.
      StringBuffer tmp = new StringBuffer();

      tmp.append(current);
      advance();

      while (current != ';') {
         if ((current == '#') || Character.isLetterOrDigit(current))
         { tmp.append(current); advance(); }
         else { throw new XmlParseException("non alphanumeric in character reference"); }
      }

      String dec = tmp.toString();

      if (dec.startsWith("&#x")) {
         int n;

         try {
            n = Integer.parseInt(dec.substring(3), 16);
         }
         catch (NumberFormatException e) {
            throw new XmlParseException("unrecognized character reference");
         }

         // Character.toChars throws IllegalArgumentException for an invalid code point, and that
         // exception reaches parseDocument's general catch.
         return new String(Character.toChars(n));
      }
      else if (dec.startsWith("&#")) {
         int n;

         try {
            n = Integer.parseInt(dec.substring(2), 10);
         }
         catch (NumberFormatException e) {
            throw new XmlParseException("unrecognized character reference");
         }

         return new String(Character.toChars(n));
      }
      else {
         String entity = (String) entities.get(dec);

         if (entity == null) {
            throw new XmlParseException("unrecognized character reference");
         }

         return entity;
      }
   }

   private String readAttributeValue() throws XmlParseException {
      // The value must be quoted with ' or " and ends at the same kind of quote, so the other kind
      // may appear inside. Entities are decoded and '<' is refused. Afterwards current is past the
      // quote and any following whitespace.
      StringBuffer                 tmp = new StringBuffer();
      char                      endchar;

      if ((current == '\'' ) || (current == '\"')) { endchar = current; }
      else { throw new XmlParseException("unquoted attribute value"); }

      advance();

      while (current != endchar) {
         if (current == '<') {
            throw new XmlParseException("unescaped < in attribute value");
         }

         if (current == '&') { tmp.append(readEntity()); }
         else { tmp.append(current); }

         advance();
      }

      advance();
      skipWhitespace();

      return tmp.toString();
   }

   private String readName() throws XmlParseException {
      if (!isNameStart(current)) {
         throw new XmlParseException("name in tag started without letter, : or _");
      }

      // After a first letter, ':' or '_', the name may also contain digits, '.' and '-'. Trailing
      // whitespace is skipped, so whitespace before '=' in an attribute is accepted.
      StringBuffer                 tmp = new StringBuffer();

      do {
         tmp.append(current);
         advance();
      } while (Character.isLetterOrDigit(current)
               || (current == '.')
               || (current == '-')
               || (current == '_')
               || (current == ':'));

      skipWhitespace();
      return tmp.toString();
   }

   private Hashtable readAttributes() throws XmlParseException {
      // Stays null when the tag has no attributes; a repeated name keeps its last value, because
      // put overwrites.
      Hashtable ret = null;

      while (isNameStart(current)) {
         String key = readName();

         if (current != '=') {
            throw new XmlParseException("expected = after attribute name");
         }

         advance();
         skipWhitespace();

         String val = readAttributeValue();

         if (ret == null) {
            ret = new Hashtable();
         }

         ret.put(key, val);
      }

      return ret;
   }

   private XmlElement readComment(char endchar) throws XmlParseException {
      // Collects characters until '>' follows two endchar characters, then drops those two. For
      // example, <!-- a --> gives " a " and <![CDATA[x]]> gives "x". In a comment, "--" followed
      // by anything but '>' is an error.
      int nread = 0;
      StringBuffer tmp = new StringBuffer();

      while (true) {
         if ((current == '>') && (nread >= 2)
               && (tmp.charAt(nread - 2) == endchar)
               && (tmp.charAt(nread - 1) == endchar)) { break; }

         if ((endchar == '-') && (nread >= 2)
               && (tmp.charAt(nread - 2) == '-')
               && (tmp.charAt(nread - 1) == '-')) {
            throw new XmlParseException("-- found in comment");
         }

         tmp.append(current);
         nread ++;
         advance();
      }

      tmp.setLength(nread - 2);

      // node type 32: comment, 8: CDATA section
      XmlElement anElement = new XmlElement((endchar == '-')
            ? 32 : 8);

      anElement.setText(tmp.toString());

      return anElement;
   }

   private XmlElement readDoctype() throws XmlParseException {
      StringBuffer tmp = new StringBuffer();
      // Counts '[' and ']', so a '>' inside an internal subset does not end the declaration. The
      // text keeps everything after DOCTYPE, including the leading space.
      int count = 0;

      while ((current != '>') || (count != 0)) {
         tmp.append(current);

         if (current == '[') { count++; }

         if (current == ']') { count--; }

         advance();
      }

      // node type 2: DOCTYPE
      XmlElement anElement = new XmlElement(2);

      anElement.setText(tmp.toString());

      return anElement;
   }

   private String readChars(int n) throws XmlParseException {
      StringBuffer                 beg = new StringBuffer();

      while (beg.length() < n) {
         beg.append(current);
         advance();
      }

      return beg.toString();
   }

   private XmlElement readBang() throws XmlParseException {
      // Reads 2 characters after a '-' and 7 otherwise, and accepts only "--", "[CDATA[" and
      // "DOCTYPE"; each accepted branch leaves current on the final '>'.
      advance();
      String beg = "";

      if (current == '-') {
         beg = readChars(2);
      }
      else if (current == '[') {
         beg = readChars(7);
      }
      else {
         beg = readChars(7);
      }

      if (beg.equals("--")) {
         return readComment('-');
      }
      else if (beg.equals("[CDATA[")) {
         return readComment(']');
      }
      else if (beg.equals("DOCTYPE")) {
         return readDoctype();
      }
      else {
         throw new XmlParseException("unrecognized <! > tag");
      }
   }

   private XmlElement readProcessingInstruction()
   throws XmlParseException {

      advance();

      // node type 16: processing instruction
      XmlElement anElement = new XmlElement(16);
      anElement.setName(readName());

      StringBuffer                 tmp = new StringBuffer();
      // last trails current by one character, so the loop stops on the "?>" pair without adding
      // the '?'. For example, <?xml version='1.0'?> gives the name "xml" and the text
      // "version='1.0'".
      char                         last = current;

      advance();

      while ((last != '?') || (current != '>')) {
         tmp.append(last);
         last = current;
         advance();
      }

      anElement.setText(tmp.toString());

      return anElement;
   }

   private boolean readTagEnd() throws XmlParseException {
      // Reports a self-closing tag when the character just before '>' is '/'; current is left on
      // the '>'.
      boolean                      empty = false;

      if ((current != '/') && (current != '>')) {
         throw new XmlParseException("expected tag close");
      }

      while (current != '>') {
         empty = (current == '/');
         advance();
      }

      return empty;
   }

   private XmlElement readStartTag() throws XmlParseException {
      String nme = readName();
      // node type 1: start tag
      XmlElement anElement = new XmlElement(1);

      anElement.setName(nme);
      anElement.setAttributes(readAttributes());

      // A self-closing tag queues its own name, so closeElement pops it right after attach pushes
      // it.
      if (readTagEnd()) { pendingCloseTag = nme; }

      return anElement;
   }

   private void readEndTag() throws XmlParseException {
      advance();

      pendingCloseTag = readName();

      skipWhitespace();

      if (readTagEnd()) {
         throw new XmlParseException("close tag ended with />");
      }
   }

   private XmlElement readText() throws XmlParseException {
      // Stops on '<' without consuming it, which is why the main loop does not advance after a
      // text node. Leading whitespace has already been skipped by the loop, so <a>  hi </a> gives
      // "hi ".
      StringBuffer                 tmp = new StringBuffer();

      while (current != '<') {
         if (current == '&') { tmp.append(readEntity()); }
         else { tmp.append(current); }

         advance();
      }

      // node type 4: text
      XmlElement anElement = new XmlElement(4);

      anElement.setText(tmp.toString());

      return anElement;
   }

   //
   // HIEARCHY POLICING SUBRUTINES ---------
   //

   private void attach(XmlElement node) {
      if (node == null) { return; }

      currentNode.addChild(node);

      // Only start tags (type 1) take children: the parent goes onto the stack and the new element
      // becomes currentNode.
      if (node.getType() == 1) {
         openElements.push(currentNode);
         currentNode = node;
      }
   }

   private void closeElement() throws XmlParseException {
      if (pendingCloseTag == null) { return; }

      // An empty stack means currentNode is the root, so there is no open element to close.
      if (openElements.isEmpty()) {
         throw new XmlParseException("tag closure outside root tag");
      }

      if (!pendingCloseTag.equals(currentNode.getName())) {
         throw new XmlParseException("mismatched close tag");
      }

      currentNode = (XmlElement) openElements.pop();
      pendingCloseTag = null;
   }

   //
   // MAIN PARSING ROUTINE ---------
   //

   private XmlElement parseDocument(Reader rdr) throws XmlParseException {

      try {
         // node type 0: document root
         rootNode = new XmlElement(0);
         currentNode = rootNode;

         openElements = new Stack();
         pendingCloseTag = null;

         // inProlog holds until the first start tag. sawInitText records a first character other
         // than '<', such as leading whitespace, and that bars a later <?xml?>. seenRoot is set
         // once the root element has closed.
         boolean inProlog = true;
         boolean sawInitText = false;
         boolean seenRoot = false;

         reader = new BufferedReader(rdr);
         advance();

         if (current != '<') { sawInitText = true; }

         skipWhitespace();

         while (true) {
            XmlElement tmp = null;

            if (current == '<') {
               advance();

               switch (current) {
                  case '?':
                     tmp = readProcessingInstruction();
                     break;

                  case '!':
                     tmp = readBang();
                     break;

                  case '/':
                     readEndTag();
                     break;

                  default:
                     tmp = readStartTag();
               }
            }
            else { tmp = readText(); }

            if (tmp != null) {
               switch (tmp.getType()) {
                  case 1: // start tag

                     if (seenRoot) {
                        throw new XmlParseException("tag found outside root tag");
                     }
                     else { inProlog = false; }
                     break;

                  case 4: // text

                     // Non-whitespace text before or after the root element is refused; whitespace
                     // never reaches here, because the loop skips it.
                     if (inProlog || seenRoot) {
                        throw new XmlParseException("character data outside root tag");
                     }
                     break;

                  case 16: // processing instruction

                     // An xml declaration, in any letter case, must come before every other node
                     // and after no initial text.
                     if (tmp.getName().toLowerCase().equals("xml")) {
                        if (!inProlog || !rootNode.hasNoChildren() || sawInitText) {
                           throw new XmlParseException("<?xml?> tag not absolutely first in document");
                        }
                     }
                     break;
               }
            }

            attach(tmp);
            closeElement();

            // Returning to the root after leaving the prolog means the single root element has
            // closed, and any later start tag or text is refused.
            if (!seenRoot && !inProlog && (rootNode == currentNode)) {
               seenRoot = true; // pop back to 0 depth
            }

            try {
               if ((tmp != null) && (tmp.getType() == 4)) {
                  continue; //text does not advance :-(
               }

               advance();
               skipWhitespace();
            }
            catch(XmlParseException e) {
               // Only the end-of-input signal counts as a normal finish, and only once the root
               // has closed.
               if (e == eofError) {
                  if (!seenRoot) {
                     throw new XmlParseException("no root tag in document");
                  }

                  try {
                     reader.close();
                     reader = null;
                  }
                  catch (IOException ioe) {
                     throw new XmlParseException(ioe.getMessage());
                  }

                  return rootNode;
               }
               else { throw e; }
            }
         }
      }
      catch(Exception e) {
         // Every failure inside the try lands here: the rest of the input is read until advance
         // fails, and that text is appended to the original message. End of input inside a token,
         // such as trailing text after the root, gives the "unexpected end of document" message.
         StringBuffer tmp = new StringBuffer();

         try {
            while (true) {
               advance();
               tmp.append(current);
            }
         }
         catch(XmlParseException e2) {
            throw new XmlParseException(e.getMessage() + tmp.toString());
         }
      }
   }

   private XmlElement parseDocument(InputStream istr) throws XmlParseException {

      try {
         // Decodes the stream as UTF-8; if that encoding name were refused, null would be returned
         // instead of an exception being thrown.
         return parseDocument(new InputStreamReader(istr, "UTF8"));
      }
      catch(UnsupportedEncodingException ee) {
         return null;
      }
   }

}
