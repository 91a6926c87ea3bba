package com.ixdaria.obx.core.backup.nixbaremetal;

/** Names of a Linux bare-metal backup: the type of a node is a prefix of its name, e.g. "INFO@devices.json". */
public class Constant
{
	public enum NodeType
	{
		INFO_FILE("INFO@"), FILE("");

		private final String prefix;

		NodeType(String prefix)
		{
			this.prefix = prefix;
		}

		private static String lastSegment(String name)
		{
			return name.substring(name.lastIndexOf('/') + 1);
		}

		/** The type given by the prefix of the name's last segment. */
		public static NodeType parseTypeByName(String name)
		{
			return name != null && lastSegment(name).startsWith(INFO_FILE.prefix) ? INFO_FILE : FILE;
		}

		/** The name's last segment without its type prefix. */
		public static String removePrefix(String name)
		{
			if (name == null)
			{
				return null;
			}
			String last = lastSegment(name);
			return last.substring(parseTypeByName(last).prefix.length());
		}
	}
}
