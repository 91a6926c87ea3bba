package com.ixdaria.obc;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A snapshot that a host took of a VM, named by the VM's configuration path, and the helpers
 * that read the VM attributes a backup keeps in the permission field of its VM folder entry
 * ("key=value" pairs separated by ";", values URL-encoded, as VirtualMachine.formatAttributes
 * writes them).
 */
public class Snapshot
{
	private static final Pattern ENCODING = Pattern.compile("^\\s*\\.encoding\\s*=\\s*\"([^\"]*)\"\\s*$");
	private static final Pattern SNAPSHOT_DISK = Pattern.compile("^(.*)-\\d{6}(\\.vmdk)$", Pattern.CASE_INSENSITIVE);

	private final VMHost host;
	private final String name;
	private String displayName;
	private ArrayList files;

	public Snapshot(VMHost host, String name)
	{
		this.host = host;
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public VMHost getHost()
	{
		return host;
	}

	/**
	 * The path the VM is listed under: its configuration file.
	 */
	public String getPath()
	{
		return name;
	}

	/**
	 * The VM's name as its host shows it, read from the host once.
	 */
	public String getDisplayName()
	{
		if (displayName == null && host != null) displayName = host.getVmName(name);
		return displayName;
	}

	/**
	 * The files are read when the VM is opened, not with the VM list.
	 */
	public boolean isLazy()
	{
		return files == null;
	}

	/**
	 * The files in the VM's folder (a product on this machine keeps them in a local folder), by
	 * name; each is listed under the folder's name.
	 */
	public ArrayList getFiles()
	{
		if (files == null)
		{
			files = new ArrayList();
			File folder = new File(name).getParentFile();
			File[] list = folder == null ? null : folder.listFiles();
			if (list != null)
			{
				Arrays.sort(list);
				for (File f : list)
				{
					String ext = f.getName().lastIndexOf('.') > 0 ? f.getName().substring(f.getName().lastIndexOf('.') + 1) : "";
					if (f.isFile()) files.add(new FileEntry(f.getPath(), folder.getName() + "/" + f.getName(), ext, ""));
				}
			}
		}
		return files;
	}

	/**
	 * Reads the VM's name and files from its host; returns this snapshot.
	 */
	public Snapshot getInfo()
	{
		getDisplayName();
		getFiles();
		return this;
	}

	/**
	 * Removes the backup snapshot of this VM from its host.
	 */
	public void remove() throws ConfigException
	{
		host.removeSnapshot(this);
	}

	/**
	 * Reads "key=value;key=value" into an ordered map. Null or empty text gives an empty map.
	 */
	public static HashMap parseProperties(String text)
	{
		HashMap map = new LinkedHashMap();
		if (text == null || text.length() == 0) return map;
		String[] pairs = text.split(";");
		for (int i = 0; i < pairs.length; i++)
		{
			int eq = pairs[i].indexOf('=');
			if (eq <= 0) continue;
			try
			{
				map.put(URLDecoder.decode(pairs[i].substring(0, eq), "UTF-8"), URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8"));
			}
			catch (UnsupportedEncodingException e)
			{
				map.put(pairs[i].substring(0, eq), pairs[i].substring(eq + 1));
			}
		}
		return map;
	}

	public static Map parsePermission(String text)
	{
		return parseProperties(text);
	}

	public static Map parseMetadata(String text)
	{
		return parseProperties(text);
	}

	public static HashMap parsePmit(String text)
	{
		return parseProperties(text);
	}

	/**
	 * The encoding a .vmx line declares (.encoding = "UTF-8"), or null.
	 */
	public static String parseEncoding(String line)
	{
		if (line == null) return null;
		Matcher m = ENCODING.matcher(line);
		return m.matches() ? m.group(1) : null;
	}

	/**
	 * The base disk a snapshot disk belongs to: "disk-000001.vmdk" gives "disk.vmdk"; other names
	 * stay as they are.
	 */
	public static String getPhysicalName(String name)
	{
		if (name == null) return null;
		Matcher m = SNAPSHOT_DISK.matcher(name);
		return m.matches() ? m.group(1) + m.group(2) : name;
	}

	/**
	 * The last segment of a path.
	 */
	public static String getBaseName(String path)
	{
		if (path == null) return null;
		String p = path;
		while (p.length() > 1 && (p.endsWith("/") || p.endsWith("\\")))
		{
			p = p.substring(0, p.length() - 1);
		}
		int pos = Math.max(p.lastIndexOf('/'), p.lastIndexOf('\\'));
		return pos >= 0 ? p.substring(pos + 1) : p;
	}

	/**
	 * The VM folder of a restore path: the segment under the host node ("host/vm/file" gives
	 * "vm"); "" when the path holds no VM folder.
	 */
	public static String getVmName(String path)
	{
		if (path == null) return "";
		String[] parts = path.replace('\\', '/').split("/");
		int seen = 0;
		for (int i = 0; i < parts.length; i++)
		{
			if (parts[i].length() == 0) continue;
			if (++seen == 2) return parts[i];
		}
		return "";
	}

	/**
	 * A path under the VM hidden folder without that prefix and its separators.
	 */
	public static String normalizePath(String path)
	{
		if (path == null) return null;
		String p = path;
		String hidden = VMHostVCenter.getVmHiddenPath();
		if (p.startsWith(hidden)) p = p.substring(hidden.length());
		while (p.startsWith("/")) p = p.substring(1);
		while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
		return p;
	}
}
