/*
 * Turns a server's XML answer into a reply object. A Reply element whose first child is OK gives
 * an OkReply, and an ERROR child gives a NamedItem carrying the text of that child's first child.
 */
package com.ixdaria.obcs;

import java.io.InputStream;

public abstract class Reply
{
  public static Reply parseReply(InputStream s)
  {
    new XmlHelper();
    try {
      XmlElement replyTag = XmlHelper.getFirstChild(XmlHelper.parse(s));
      XmlHelper.checkTagName(replyTag, "Reply");
      XmlElement childTag = XmlHelper.getFirstChild(replyTag);
      if ("OK".equals(XmlHelper.getTagName(childTag)))
        return new OkReply();
      if ("ERROR".equals(XmlHelper.getTagName(childTag))) {
        XmlElement errTag = XmlHelper.getFirstChild(childTag);
        return new NamedItem(errTag.getText());
      }
    } catch (Exception e) {
      System.out.println(e.getMessage());
    }

    return new NamedItem("[Reply.parse] Unknown error");
  }
}
