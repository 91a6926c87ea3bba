package com.ixdaria.afc.util;

import java.util.Vector;

/**
 * The keys and values under one registry key, as the native side lists them. With no key given
 * the list holds the root keys.
 */
public class WinRegistryList extends Vector
{
	public static final String[] ROOT_KEYS = { "HKEY_CLASSES_ROOT", "HKEY_CURRENT_USER", "HKEY_LOCAL_MACHINE", "HKEY_USERS", "HKEY_CURRENT_CONFIG" };

	public void addKeyNodes()
	{
		for (int i = 0; i < ROOT_KEYS.length; i++)
		{
			add(new WinRegistryNode(ROOT_KEYS[i] + "\\", ROOT_KEYS[i], "KEY"));
		}
	}

	/** Called by the native side for each sub key. */
	public void addKey(String path, String name)
	{
		add(new WinRegistryNode(path, name, "KEY"));
	}

	/** Called by the native side for each value. */
	public void addValue(String path, String name, String value)
	{
		WinRegistryNode n = new WinRegistryNode(path, name, "VALUE");
		n.value = value;
		add(n);
	}

	/** Called by the native side for each REG_MULTI_SZ value. */
	public void addMultiStringValue(String path, String name, String[] values)
	{
		add(new WinRegistryMultiStringNode(path, name, values));
	}

	/** A key ("KEY") or a value ("VALUE") of the registry. */
	public static class WinRegistryNode
	{
		private final String path;
		private final String name;
		private final String type;
		protected String value = "";

		public WinRegistryNode(String path, String name, String type)
		{
			this.path = path;
			this.name = name;
			this.type = type;
		}

		public String getPath()
		{
			return path;
		}

		public String getName()
		{
			return name;
		}

		public String getType()
		{
			return type;
		}

		public String getValue()
		{
			return value;
		}

		public String toString()
		{
			return name;
		}
	}

	/** A REG_MULTI_SZ value: a list of strings. */
	public static class WinRegistryMultiStringNode extends WinRegistryNode
	{
		private final String[] values;

		public WinRegistryMultiStringNode(String path, String name, String[] values)
		{
			super(path, name, "VALUE");
			this.values = values == null ? new String[0] : values;
			this.value = String.join("\n", this.values);
		}

		public String[] getMultiReg_sz()
		{
			return values;
		}
	}
}
