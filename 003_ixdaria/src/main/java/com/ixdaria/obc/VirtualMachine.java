package com.ixdaria.obc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * A VM as a host lists it for an upload job, named (as a Snapshot) by its configuration path: its
 * small files, which the job copies to the spool folder, and its disks, which are read from the
 * host while the backup snapshot holds them. Disks in an independent mode are left out of a
 * snapshot and so out of the backup.
 */
public class VirtualMachine extends Snapshot
{
	private final String uuid;
	private final String vmName;
	private final boolean running;
	private final SortedSet fileEntries;
	private final SortedSet diskEntries;
	private ArrayList independentDisks;
	private String errorMessage = null;

	public VirtualMachine(VMHost host, String vmPath, String uuid, String vmName, boolean running,
		SortedSet fileEntries, SortedSet diskEntries, ArrayList independentDisks)
	{
		super(host, vmPath);
		this.uuid = uuid;
		this.vmName = vmName;
		this.running = running;
		this.fileEntries = fileEntries;
		this.diskEntries = diskEntries;
		this.independentDisks = independentDisks;
	}

	public String getUuid()
	{
		return uuid;
	}

	public String getVmPath()
	{
		return getName();
	}

	public String getVmName()
	{
		return vmName;
	}

	public boolean isRunning()
	{
		return running;
	}

	/** A VM whose listing failed is not ready; the message tells why. */
	public boolean isReady()
	{
		return errorMessage == null;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	public void setErrorMessage(String message)
	{
		errorMessage = message;
	}

	/** The folder that holds the configuration file, as its last path segment. */
	public String getFolderName()
	{
		String p = getName().replace('\\', '/');
		int end = p.indexOf(']');
		if (p.startsWith("[") && end > 0) p = p.substring(end + 1).trim();
		int slash = p.lastIndexOf('/');
		return slash >= 0 ? getBaseName(p.substring(0, slash)) : "";
	}

	public String getVmFolderPath()
	{
		return getFolderName();
	}

	public ArrayList getIndependentDisks()
	{
		return new ArrayList(independentDisks);
	}

	public void setIndependentDisks(ArrayList disks)
	{
		independentDisks = new ArrayList(disks);
	}

	public SortedSet getFileEntries()
	{
		return fileEntries;
	}

	/** The configuration file and the disks, without the independent disks. */
	public SortedSet getDiskEntries()
	{
		TreeSet set = new TreeSet();
		for (Iterator it = diskEntries.iterator(); it.hasNext();)
		{
			FileEntry e = (FileEntry) it.next();
			if (!independentDisks.contains(e.getFileName())) set.add(e);
		}
		return set;
	}

	/** The entry of the configuration file; its path names the VM in the backup. */
	public FileEntry getSnapshot()
	{
		for (Iterator it = diskEntries.iterator(); it.hasNext();)
		{
			FileEntry e = (FileEntry) it.next();
			if (e.getFileName().equals(getName())) return e;
		}
		return new FileEntry(getName(), getFolderName() + "/" + getBaseName(getName()), "config", null);
	}

	/** A disk's changes are kept apart from the disk under a name of its own. */
	public boolean needsExtension(String path)
	{
		FileEntry e = find(diskEntries, path);
		return e != null && !e.getFileName().equals(getName());
	}

	/**
	 * Copies the small file at the path from the host into the spool file.
	 */
	public void setDiskFile(String path, File local) throws IOException
	{
		FileEntry e = find(fileEntries, path);
		if (e == null) throw new IOException("No such file of VM " + vmName + ": " + path);
		local.getParentFile().mkdirs();
		InputStream in = getHost().openInput(e.getFileName());
		if (in == null) throw new IOException("Cannot read " + e.getFileName());
		try
		{
			OutputStream out = new FileOutputStream(local);
			try
			{
				in.transferTo(out);
			}
			finally
			{
				out.close();
			}
		}
		finally
		{
			in.close();
		}
	}

	private static FileEntry find(SortedSet entries, String path)
	{
		for (Iterator it = entries.iterator(); it.hasNext();)
		{
			FileEntry e = (FileEntry) it.next();
			if (e.getPath().equals(path)) return e;
		}
		return null;
	}

	/**
	 * "key=value;key=value" with keys and values URL-encoded, as Snapshot.parseProperties reads it.
	 */
	public static String formatAttributes(Map attributes)
	{
		StringBuilder sb = new StringBuilder();
		for (Iterator it = attributes.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry e = (Map.Entry) it.next();
			if (sb.length() > 0) sb.append(';');
			sb.append(encode(String.valueOf(e.getKey()))).append('=').append(encode(String.valueOf(e.getValue())));
		}
		return sb.toString();
	}

	private static String encode(String s)
	{
		try
		{
			return URLEncoder.encode(s, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return s;
		}
	}
}
