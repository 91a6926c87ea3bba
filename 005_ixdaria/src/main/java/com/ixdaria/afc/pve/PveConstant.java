package com.ixdaria.afc.pve;

import com.ixdaria.afc.bfs.RestoreFile;

/** Names of a Proxmox VE source and its backup: the type of a node is a prefix of its name, e.g. "VM@100-web". */
public class PveConstant
{
	public enum NodeType
	{
		NODE("NODE@"), VM("VM@"), VMDISK_FILE("DISK@"), FILE("");

		private final String prefix;

		NodeType(String prefix)
		{
			this.prefix = prefix;
		}

		/** The name of a node of this type: the raw name with the type's prefix. */
		public String addPrefix(String rawName)
		{
			return prefix + rawName;
		}

		/** The type given by the prefix of the name's last segment. */
		public static NodeType parseTypeByName(String name)
		{
			String last = name == null ? "" : name.substring(name.lastIndexOf('/') + 1);
			for (NodeType t : values())
			{
				if (last.startsWith(t.prefix))
					return t;
			}
			return FILE;
		}

		/** The name's last segment without its type prefix. */
		public static String removePrefix(String name)
		{
			if (name == null)
				return null;
			String last = name.substring(name.lastIndexOf('/') + 1);
			return last.substring(parseTypeByName(last).prefix.length());
		}
	}

	/** The type of a backed-up entry, by its name. */
	public static NodeType getNodeType(RestoreFile file)
	{
		return NodeType.parseTypeByName(file.getName());
	}
}
