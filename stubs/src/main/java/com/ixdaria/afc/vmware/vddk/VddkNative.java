package com.ixdaria.afc.vmware.vddk;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native side of the virtual disk library (the vendor's disk development kit,
 * a native library that can't be had here). A virtual disk is a plain file under a root folder
 * (system property com.ixdaria.afc.vmware.vddk.root, default TMP/vddk-disks), in a folder per VM;
 * every write is recorded in a change log beside the disk ("DISK.ctk", one "epoch offset length"
 * line per write), so changed blocks can be asked for since a change id "epoch:N". A new epoch
 * starts with each change id handed out (as when a snapshot is taken).
 */
public final class VddkNative
{
	public static final int SECTOR_SIZE = 512;

	private static final AtomicLong nextHandle = new AtomicLong(1);
	private static final Map<Long, String> connections = new HashMap<Long, String>();
	private static final Map<Long, File> disks = new HashMap<Long, File>();
	private static final Map<Long, RandomAccessFile> files = new HashMap<Long, RandomAccessFile>();

	private VddkNative()
	{
	}

	public static File getRoot()
	{
		return new File(System.getProperty("com.ixdaria.afc.vmware.vddk.root",
			new File(System.getProperty("java.io.tmpdir"), "vddk-disks").getPath()));
	}

	public static synchronized long connect(String vmRef)
	{
		long h = nextHandle.getAndIncrement();
		connections.put(Long.valueOf(h), vmRef == null ? "" : vmRef);
		return h;
	}

	public static synchronized void disconnect(long conn)
	{
		connections.remove(Long.valueOf(conn));
	}

	/**
	 * The file of a disk: "[ds] vm/disk.vmdk" of VM "vm-1" is ROOT/vm-1/ds/vm/disk.vmdk.
	 */
	public static File getDiskFile(String vmRef, String diskPath)
	{
		String p = diskPath.trim().replace('\\', '/');
		if (p.startsWith("["))
		{
			int end = p.indexOf(']');
			p = p.substring(1, end) + "/" + p.substring(end + 1).trim();
		}
		return new File(new File(getRoot(), vmRef), p.replace("..", "_"));
	}

	public static synchronized long open(long conn, String diskPath, boolean readOnly) throws IOException
	{
		String vmRef = connections.get(Long.valueOf(conn));
		if (vmRef == null) throw new IOException("Not connected");
		File f = getDiskFile(vmRef, diskPath);
		if (!f.exists())
		{
			if (readOnly) throw new IOException("The file specified is not a virtual disk: " + diskPath);
			f.getParentFile().mkdirs();
		}
		long h = nextHandle.getAndIncrement();
		disks.put(Long.valueOf(h), f);
		files.put(Long.valueOf(h), new RandomAccessFile(f, readOnly ? "r" : "rw"));
		return h;
	}

	public static synchronized void close(long disk) throws IOException
	{
		RandomAccessFile raf = files.remove(Long.valueOf(disk));
		disks.remove(Long.valueOf(disk));
		if (raf != null) raf.close();
	}

	private static RandomAccessFile file(long disk) throws IOException
	{
		RandomAccessFile raf = files.get(Long.valueOf(disk));
		if (raf == null) throw new IOException("Invalid disk handle " + disk);
		return raf;
	}

	public static synchronized long getCapacity(long disk) throws IOException
	{
		return file(disk).length();
	}

	public static synchronized int read(long disk, long offset, byte[] buf, int off, int len) throws IOException
	{
		RandomAccessFile raf = file(disk);
		if (offset >= raf.length()) return -1;
		raf.seek(offset);
		return raf.read(buf, off, len);
	}

	public static synchronized void write(long disk, long offset, byte[] buf, int off, int len) throws IOException
	{
		RandomAccessFile raf = file(disk);
		raf.seek(offset);
		raf.write(buf, off, len);
		File f = disks.get(Long.valueOf(disk));
		PrintWriter pw = new PrintWriter(new FileWriter(ctkFile(f), true));
		try
		{
			pw.println(currentEpoch(f) + " " + offset + " " + len);
		}
		finally
		{
			pw.close();
		}
	}

	private static File ctkFile(File disk)
	{
		return new File(disk.getPath() + ".ctk");
	}

	private static File epochFile(File disk)
	{
		return new File(disk.getPath() + ".epoch");
	}

	private static int currentEpoch(File disk) throws IOException
	{
		File e = epochFile(disk);
		if (!e.exists()) return 0;
		BufferedReader r = new BufferedReader(new FileReader(e));
		try
		{
			return Integer.parseInt(r.readLine().trim());
		}
		finally
		{
			r.close();
		}
	}

	/**
	 * Hands out the change id of the disk's present state and starts a new epoch: changes after
	 * this call are "since" the returned id.
	 */
	public static synchronized String newChangeId(String vmRef, String diskPath) throws IOException
	{
		File f = getDiskFile(vmRef, diskPath);
		int epoch = currentEpoch(f) + 1;
		f.getParentFile().mkdirs();
		FileWriter w = new FileWriter(epochFile(f));
		try
		{
			w.write(Integer.toString(epoch));
		}
		finally
		{
			w.close();
		}
		return "epoch:" + epoch;
	}

	/**
	 * The areas written since a change id, as {offset, length} pairs; "*" (or no id) gives the
	 * whole disk.
	 */
	public static synchronized long[][] queryChangedAreas(long disk, String changeId) throws IOException
	{
		File f = disks.get(Long.valueOf(disk));
		if (f == null) throw new IOException("Invalid disk handle " + disk);
		ArrayList<long[]> list = new ArrayList<long[]>();
		if (changeId == null || "*".equals(changeId) || !changeId.startsWith("epoch:"))
		{
			if (f.length() > 0) list.add(new long[] { 0L, f.length() });
			return list.toArray(new long[0][]);
		}
		int since = Integer.parseInt(changeId.substring("epoch:".length()));
		File ctk = ctkFile(f);
		if (ctk.exists())
		{
			BufferedReader r = new BufferedReader(new FileReader(ctk));
			try
			{
				String line;
				while ((line = r.readLine()) != null)
				{
					String[] p = line.trim().split(" ");
					if (p.length == 3 && Integer.parseInt(p[0]) >= since)
					{
						list.add(new long[] { Long.parseLong(p[1]), Long.parseLong(p[2]) });
					}
				}
			}
			finally
			{
				r.close();
			}
		}
		return list.toArray(new long[0][]);
	}
}
