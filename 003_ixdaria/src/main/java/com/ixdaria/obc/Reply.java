/*
 * Parses XML replies from the server. parseReply reads a stream whose root is Reply and maps a
 * first child OK to OkReply and ERROR to ErrorReply. parseErrorReason returns the REASON attribute
 * from a ROOT/ERROR string. Neither returns null or throws, because parse failures become an
 * unknown-error ErrorReply or an empty string.
 */
package com.ixdaria.obc;

import java.io.InputStream;
import java.io.StringReader;

public abstract class Reply
{
	public static String parseErrorReason(String input)
	{
		StringReader r = new StringReader(input);
		XmlDecoder decoder = new XmlDecoder();
		try
		{
			XmlNode doc = XmlDecoder.firstChild(XmlDecoder.parse(r));

			XmlDecoder.checkTagName(doc, "ROOT");

			XmlNode node = XmlDecoder.firstChild(doc);

			XmlDecoder.checkTagName(node, "ERROR");

			return node.getAttribute("REASON");
		}
		catch (Exception e)
		{
			// Any failure, including a wrong tag or a missing child, gives an empty reason.
			return "";
		}
	}

	public static Reply parseReply(InputStream input)
	{
		XmlDecoder decoder = new XmlDecoder();

		try
		{
			XmlNode doc = XmlDecoder.firstChild(XmlDecoder.parse(input));

			XmlDecoder.checkTagName(doc, "Reply");

			XmlNode child = XmlDecoder.firstChild(doc);

			if ("OK".equals(XmlDecoder.getTagName(child)))
			{
				return new OkReply();
			}
			else if ("ERROR".equals(XmlDecoder.getTagName(child)))
			{
				// The message is the text of the first element inside ERROR, not of ERROR itself.
				child = XmlDecoder.firstChild(child);
				return new ErrorReply(child.getText());
			}
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
		}

		// reply unknown
		return new ErrorReply("[Reply.parse] Unknown error");
	}
}
