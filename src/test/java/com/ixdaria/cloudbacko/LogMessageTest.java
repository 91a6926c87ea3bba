/*
 * Checks how logged JSON lines become readable log entries. LogMessage.parseMessage picks a
 * message class from sClassName, and toLogMessage renders that message for a locale with a level
 * and a text. An optional MessageTranslator gets the final say over the result. The tests cover
 * nested exception details, raw lines, unknown keys and unknown classes.
 */
package com.ixdaria.cloudbacko;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.ixdaria.afc.vmware.attrib.KeyedMessage;
import com.ixdaria.afc.vmware.attrib.MessageAttrib;

class LogMessageTest
{
	/**
	 * Builds one JSON line from a class name and a message key, then adds the remaining arguments
	 * as name/value pairs. fields must hold an even count.
	 */
	private static String json(String type, String key, String... fields)
	{
		JSONObject o = new JSONObject().put("sClassName", type).put("sMsgId", key);
		for (int i = 0; i < fields.length; i += 2)
			o.put(fields[i], fields[i + 1]);
		return o.toString();
	}

	@Test
	void restoreFailedWithNestedExceptionDetail()
	{
		// The innermost exception's detail is an empty string and adds nothing, so only "write
		// failed" appears in the brackets.
		String inner = json("IConfigCallbacks.ExptMessage", null, "sMessage", "disk full", "sDetail",
			json("IConfigCallbacks.ExptMessage", null, "sMessage", "write failed", "sDetail", ""));
		String line = json("RestoreVSphereEntityUtils.EntityMessage", "RESTORE_FAILED", "sName", "vm1", "sDetail", inner);

		MessageAttrib parsed = LogMessage.parseMessage(line);
		assertInstanceOf(EntityMessage.class, parsed);
		LogMessage msg = LogMessage.toLogMessage(Locale.ENGLISH, (KeyedMessage) parsed, null);
		assertEquals("ERRO", msg.getLevel());
		// Each nested detail is shown in brackets after its parent's message.
		assertEquals("Failed to restore vm1. Reason = \"disk full (write failed)\"", msg.getText());
	}

	@Test
	void rawUnknownAndTranslatedMessages()
	{
		LogMessage raw = LogMessage.toLogMessage(Locale.ENGLISH, (KeyedMessage) LogMessage.parseMessage(
			new RawMessage("ERRO", 1L, "plain text").toString()), null);
		assertEquals("ERRO", raw.getLevel());
		assertEquals("plain text", raw.getText());

		KeyedMessage unknownKey = (KeyedMessage) LogMessage.parseMessage(json("IConfigCallbacks.Message", "NO_SUCH_KEY"));
		LogMessage warn = LogMessage.toLogMessage(Locale.ENGLISH, unknownKey, null);
		assertEquals("WARN", warn.getLevel());
		// An unknown key falls back to a warning that still names the key.
		assertTrue(warn.getText().contains("NO_SUCH_KEY"));

		// An unknown class name gives null rather than an error, and so does text that is not
		// JSON.
		assertNull(LogMessage.parseMessage(json("Other.Type", "X")));
		assertNull(LogMessage.formatMessageText(Locale.ENGLISH, "not json", null));

		MessageTranslator hideAll = new MessageTranslator()
		{
			@Override
			public LogMessage adjust(Locale locale, MessageAttrib am, LogMessage msg)
			{
				// The translator's returned message replaces the rendered one.
				return new LogMessage("HIDE", am.getKey());
			}
		};
		LogMessage hidden = LogMessage.toLogMessage(Locale.ENGLISH, unknownKey, hideAll);
		assertEquals("HIDE", hidden.getLevel());
		assertEquals("NO_SUCH_KEY", hidden.getText());
	}
}
