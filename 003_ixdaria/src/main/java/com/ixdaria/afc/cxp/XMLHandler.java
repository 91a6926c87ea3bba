package com.ixdaria.afc.cxp;

import java.util.ArrayDeque;
import java.util.Deque;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a setting file into its Setting. The document element only holds the keys. Every other
 * element is a key, except StringValue, LongValue, BooleanValue, BinaryValue (a value of the
 * enclosing key, with "name" and "data" attributes) and Attribute. A key element named after a
 * Key subclass (e.g. com.ixdaria.obx.cxp.RdrObc) is read into that class; others into a plain
 * Key of that name. Each key's postRead runs when its element ends.
 */
public class XMLHandler extends DefaultHandler implements IConstants
{
	private final Setting setting;
	private final Deque<Key> keys = new ArrayDeque<>();
	private int depth = 0;

	public XMLHandler(Setting setting)
	{
		this.setting = setting;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		depth++;
		if (depth == 1)
			return;
		Key current = keys.peek();
		if (current != null && ELEMENT_ATTRIBUTE.equals(qName))
		{
			Attribute a = new Attribute();
			a.parse(uri, localName, qName, attributes);
			current.addAttribute(a);
			keys.push(current);
			return;
		}
		Value value = current == null ? null : newValue(qName, current);
		if (value != null)
		{
			value.parse(uri, localName, qName, attributes);
			current.addValue(value);
			keys.push(current);
			return;
		}
		Key key = newKey(qName);
		key.parse(uri, localName, qName, attributes);
		if (key.getName() == null)
			key.setName(qName);
		keys.push(key);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		depth--;
		if (depth == 0)
			return;
		Key key = keys.pop();
		if (key == keys.peek())
			return; // end of a value or attribute element
		try
		{
			key.postRead();
		}
		catch (SettingException.InvalidValueTypeExpt e)
		{
			throw new SAXException(e.getMessage());
		}
		Key parent = keys.peek();
		if (parent == null)
			setting.keys.add(key);
		else
			parent.addSubKey(key);
	}

	private static Value newValue(String element, Key key)
	{
		if (ELEMENT_STRING_VALUE.equals(element))
			return new StringValue(key);
		if (ELEMENT_LONG_VALUE.equals(element))
			return new LongValue(key);
		if (ELEMENT_BOOLEAN_VALUE.equals(element))
			return new BooleanValue(key);
		if (ELEMENT_BINARY_VALUE.equals(element))
			return new BinaryValue(key);
		return null;
	}

	private static Key newKey(String element)
	{
		try
		{
			return Key.getInstance(element);
		}
		catch (Exception | LinkageError e)
		{
			return new Key(element);
		}
	}
}
