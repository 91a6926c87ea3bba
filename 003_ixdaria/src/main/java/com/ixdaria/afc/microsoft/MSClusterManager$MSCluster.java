package com.ixdaria.afc.microsoft;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An item of the failover cluster tree: the cluster itself, a group (role) or a resource of a
 * group. Each item has the selection path of its parent and its own path name. The cluster holds
 * its groups and the names of its nodes, as the native library reads them.
 */
public class MSClusterManager$MSCluster
{
	protected String parentPath;
	protected String pathName;
	protected final ArrayList clusterGroups = new ArrayList();
	protected final ArrayList clusterNodes = new ArrayList();
	/** The item's common and private properties as the cluster API gives them (property lists). */
	protected byte[] commonProperties = new byte[0];
	protected byte[] privateProperties = new byte[0];
	/** The nodes a group prefers to run on, in order. */
	protected final ArrayList preferredNodes = new ArrayList();
	/** The handle of the item while the native library has it open. */
	protected long pointer = -1;

	public MSClusterManager$MSCluster()
	{
		this("", "");
	}

	public MSClusterManager$MSCluster(String parentPath, String pathName)
	{
		this.parentPath = parentPath;
		this.pathName = pathName;
	}

	public String getParentPath()
	{
		return parentPath;
	}

	public void setParentPath(String parentPath)
	{
		this.parentPath = parentPath;
	}

	public String getPathName()
	{
		return pathName;
	}

	public void setPathName(String pathName)
	{
		this.pathName = pathName;
	}

	/** Every group of the cluster. */
	public Collection getClusterGroup()
	{
		return clusterGroups;
	}

	/** Called by the native library for each group it reads. */
	public void addClusterGroup(MSClusterManager$ClusterGroup group)
	{
		clusterGroups.add(group);
	}

	/** Called by the native library for each node it reads. */
	public void addClusterNode(String nodeName)
	{
		clusterNodes.add(nodeName);
	}

	/** The groups that are online on a node. */
	public Collection getActiveClusterGroup()
	{
		return groups(true);
	}

	public Collection getNonActiveClusterGroup()
	{
		return groups(false);
	}

	public ArrayList getClusterNodes()
	{
		return clusterNodes;
	}

	private Collection groups(boolean active)
	{
		ArrayList list = new ArrayList();
		for (Iterator it = clusterGroups.iterator(); it.hasNext();)
		{
			MSClusterManager$ClusterGroup g = (MSClusterManager$ClusterGroup) it.next();
			if (g.isActive() == active)
			{
				list.add(g);
			}
		}
		return list;
	}

	public String getName()
	{
		return pathName;
	}

	public String getType()
	{
		return "";
	}

	/** Sets the name and type read back by parseBytes (each kind of item keeps its own). */
	protected void setNameAndType(String name, String type)
	{
	}

	public byte[] getCommonProperties()
	{
		return commonProperties;
	}

	public void setCommonProperties(byte[] properties)
	{
		commonProperties = properties == null ? new byte[0] : properties;
	}

	public byte[] getPrivateProperties()
	{
		return privateProperties;
	}

	public void setPrivateProperties(byte[] properties)
	{
		privateProperties = properties == null ? new byte[0] : properties;
	}

	public ArrayList getPreferredNode()
	{
		return preferredNodes;
	}

	/** Called by the native library for each preferred node it reads. */
	public void addPreferredNode(String nodeName)
	{
		preferredNodes.add(nodeName);
	}

	public long getPointer()
	{
		return pointer;
	}

	public void setPointer(long pointer)
	{
		this.pointer = pointer;
	}

	/** The item as kept with a backup: names, both property lists and the preferred nodes. */
	public byte[] write()
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF(parentPath == null ? "" : parentPath);
			out.writeUTF(pathName == null ? "" : pathName);
			out.writeUTF(getName() == null ? "" : getName());
			out.writeUTF(getType() == null ? "" : getType());
			out.writeInt(commonProperties.length);
			out.write(commonProperties);
			out.writeInt(privateProperties.length);
			out.write(privateProperties);
			out.writeInt(preferredNodes.size());
			for (Iterator it = preferredNodes.iterator(); it.hasNext();)
				out.writeUTF((String) it.next());
			out.flush();
			return bytes.toByteArray();
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** Reads back what {@link #write} gave. */
	public void parseBytes(byte[] data)
	{
		try
		{
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			parentPath = in.readUTF();
			pathName = in.readUTF();
			String name = in.readUTF();
			setNameAndType(name, in.readUTF());
			commonProperties = new byte[in.readInt()];
			in.readFully(commonProperties);
			privateProperties = new byte[in.readInt()];
			in.readFully(privateProperties);
			preferredNodes.clear();
			for (int n = in.readInt(); n > 0; n--)
				preferredNodes.add(in.readUTF());
		}
		catch (IOException e)
		{
			throw new IllegalArgumentException("Bad cluster item data", e);
		}
	}

	/**
	 * The private properties by name, values as text. The list is the cluster API's: a count,
	 * then per property a name entry and value entries up to an end mark; each entry is a
	 * syntax, a length and the data padded to four bytes, little-endian.
	 */
	public Map getDisplayPrivateProperties()
	{
		Map map = new LinkedHashMap();
		ByteBuffer b = ByteBuffer.wrap(privateProperties).order(ByteOrder.LITTLE_ENDIAN);
		if (b.remaining() < 4)
			return map;
		int count = b.getInt();
		for (int i = 0; i < count && b.remaining() >= 8; i++)
		{
			String name = null;
			String value = null;
			while (b.remaining() >= 4)
			{
				int syntax = b.getInt();
				if (syntax == 0)
					break;
				int length = b.getInt();
				byte[] data = new byte[Math.min(length, b.remaining())];
				b.get(data);
				b.position(Math.min(b.limit(), b.position() + ((4 - length % 4) % 4)));
				int format = syntax & 0xFFFF;
				String text;
				if (format == 2 || format == 7)
					text = Long.toString(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt() & (format == 2 ? 0xFFFFFFFFL : -1L));
				else if (format == 6 && data.length >= 8)
					text = Long.toString(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getLong());
				else if (format == 3 || format == 4 || format == 5)
					text = new String(data, StandardCharsets.UTF_16LE).replace("\0", "");
				else
					text = "";
				if (name == null)
					name = text;
				else if (value == null)
					value = text;
			}
			if (name != null)
				map.put(name, value);
		}
		return map;
	}
}
