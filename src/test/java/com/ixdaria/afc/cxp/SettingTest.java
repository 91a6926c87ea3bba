/*
 * Parses a Setting XML document and checks how elements become keys. Each element under the root
 * is a Key named after its tag, typed value elements become named values read back by their type,
 * and nested plain elements become sub-keys.
 */
package com.ixdaria.afc.cxp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SettingTest
{
	@Test
	void readsKeysValuesAndSubKeys() throws Exception
	{
		// Dialog carries a plain attribute besides its typed values, and Button is a nested
		// element holding its own string value.
		String xml = "<Setting><Dialog textColor=\"x\"><StringValue name=\"backgroundColor\" data=\"#ffffff\"/>"
			+ "<LongValue name=\"width\" data=\"640\"/><BooleanValue name=\"modal\" data=\"Y\"/>"
			+ "<Button><StringValue name=\"font\" data=\"Dialog\"/></Button></Dialog></Setting>";
		Setting s = new Setting(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		List keys = new ArrayList(s.getKeys());
		assertEquals(1, keys.size());
		Key dialog = (Key) keys.get(0);
		assertEquals("Dialog", dialog.getName());
		assertEquals("#ffffff", dialog.getStringValue("backgroundColor"));
		assertEquals(640L, dialog.getLongValue("width"));
		// The stored data Y reads back as true.
		assertTrue(dialog.getBooleanValue("modal"));
		Key button = (Key) new ArrayList(dialog.getSubKeys()).get(0);
		assertEquals("Dialog", button.getStringValue("font"));
		// a value read as another type than it was stored with is refused
		assertThrows(SettingException.InvalidValueTypeExpt.class, () -> dialog.getStringValue("width"));
	}
}
