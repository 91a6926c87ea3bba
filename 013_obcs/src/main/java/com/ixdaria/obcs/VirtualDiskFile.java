package com.ixdaria.obcs;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import com.ixdaria.obc.BlockDB;
import com.ixdaria.obx.core.restore.file.RestoreEntry;

/**
 * A virtual disk of a Run Direct VM, read on demand from the downloaded backup data of the disk
 * (IFDv3) while the restore writes the disk to its place in the background.
 */
public class VirtualDiskFile extends RedirectFile
{
	private final RestoreEntry entry;
	private final BlockDB metaDB;
	private final BlockDB deltaDB;
	private final File dataFile;
	private RandomAccessFile data;

	/**
	 * @param prefix the backup path prefix of the VM's files, cut from the entry's path under vmPath
	 * @param vmPath the folder the VM's files are restored to ("" for the entry's own path)
	 */
	public VirtualDiskFile(RestoreEntry entry, BlockDB metaDB, String prefix, String vmPath, File dataFile, BlockDB deltaDB)
	{
		super(targetPath(entry, prefix, vmPath));
		this.entry = entry;
		this.metaDB = metaDB;
		this.deltaDB = deltaDB;
		this.dataFile = dataFile;
	}

	private static String targetPath(RestoreEntry entry, String prefix, String vmPath)
	{
		String p = entry.getPath();
		if (vmPath == null || "".equals(vmPath))
			return p;
		if (prefix != null && p.startsWith(prefix))
			p = p.substring(prefix.length());
		return new File(vmPath, p).getPath();
	}

	public RestoreEntry getEntry() { return entry; }

	public BlockDB getMetaDB() { return metaDB; }

	public BlockDB getDeltaDB() { return deltaDB; }

	public synchronized int read(long offset, int size, byte[] buf) throws IOException
	{
		if (offset >= entry.getSize())
			return -1;
		if (data == null)
			data = new RandomAccessFile(dataFile, "r");
		data.seek(offset);
		int n = (int) Math.min(size, entry.getSize() - offset);
		data.readFully(buf, 0, n);
		return n;
	}

	public synchronized void close() throws IOException
	{
		if (data != null)
		{
			data.close();
			data = null;
		}
	}

	public boolean isRestored()
	{
		File f = new File(path);
		return f.isFile() && f.length() == entry.getSize();
	}
}
