package com.ixdaria.obc;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Reads a folder (the WindowsImageBackup folder of a system backup, a node backup folder) as one
 * tar stream, which UntarRestoreTask unpacks again on restore. {@link #getLength()} gives the
 * length of the whole stream before it is read.
 */
public class FileLengthReader extends InputStream
{
	private static final int BLOCK = 512;

	private final File root;
	private final int bufferSize;
	private final ArrayList entries = new ArrayList();
	private int next = 0;
	private InputStream current = null;
	private boolean ended = false;

	public FileLengthReader(File root, int bufferSize) throws IOException
	{
		if (!root.exists())
			throw new java.io.FileNotFoundException(root.getPath());
		this.root = root;
		this.bufferSize = bufferSize;
		collect(root);
	}

	private void collect(File f)
	{
		entries.add(f);
		File[] children = f.isDirectory() ? f.listFiles() : null;
		if (children == null)
			return;
		java.util.Arrays.sort(children);
		for (int i = 0; i < children.length; i++)
			collect(children[i]);
	}

	private String nameOf(File f)
	{
		String rel = root.getName();
		String sub = f.getPath().substring(root.getPath().length());
		rel = (rel + sub).replace(File.separatorChar, '/');
		return f.isDirectory() ? rel + "/" : rel;
	}

	private static long padded(long n)
	{
		return (n + BLOCK - 1) / BLOCK * BLOCK;
	}

	/** Length of the tar stream: a header per entry, each file's data padded to 512, two end blocks. */
	public long getLength()
	{
		long total = 2 * BLOCK;
		for (int i = 0; i < entries.size(); i++)
		{
			File f = (File) entries.get(i);
			total += BLOCK + (f.isFile() ? padded(f.length()) : 0);
		}
		return total;
	}

	private byte[] header(File f) throws IOException
	{
		byte[] h = new byte[BLOCK];
		byte[] name = nameOf(f).getBytes(StandardCharsets.UTF_8);
		String prefix = "";
		if (name.length > 100)
		{
			// ustar: up to 155 bytes of the path go in the prefix field, split at a '/'
			String n = nameOf(f);
			int cut = n.lastIndexOf('/', n.length() - 2);
			if (cut <= 0 || n.substring(0, cut).getBytes(StandardCharsets.UTF_8).length > 155
				|| n.substring(cut + 1).getBytes(StandardCharsets.UTF_8).length > 100)
				throw new IOException("Path too long for tar: " + n);
			prefix = n.substring(0, cut);
			name = n.substring(cut + 1).getBytes(StandardCharsets.UTF_8);
		}
		System.arraycopy(name, 0, h, 0, name.length);
		octal(h, 100, 8, f.isDirectory() ? 0755 : 0644);
		octal(h, 108, 8, 0);
		octal(h, 116, 8, 0);
		octal(h, 124, 12, f.isFile() ? f.length() : 0);
		octal(h, 136, 12, f.lastModified() / 1000);
		h[156] = (byte) (f.isDirectory() ? '5' : '0');
		System.arraycopy("ustar\u000000".getBytes(StandardCharsets.US_ASCII), 0, h, 257, 8);
		byte[] p = prefix.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(p, 0, h, 345, p.length);
		for (int i = 148; i < 156; i++)
			h[i] = ' ';
		long sum = 0;
		for (int i = 0; i < BLOCK; i++)
			sum += h[i] & 0xff;
		octal(h, 148, 7, sum);
		return h;
	}

	private static void octal(byte[] h, int off, int len, long value)
	{
		String s = Long.toOctalString(value);
		if (s.length() > len)
		{
			// too large even for a field of octal digits only: base-256, high bit of the first byte set
			for (int i = off + len - 1; i > off; i--, value >>>= 8)
				h[i] = (byte) value;
			h[off] = (byte) 0x80;
			return;
		}
		while (s.length() < len - 1)
			s = "0" + s;
		// a value of len digits (a size of 8 GiB or more) fills the field without its NUL
		System.arraycopy(s.getBytes(StandardCharsets.US_ASCII), 0, h, off, s.length());
	}

	/** Moves to the next piece (a header, a file's data with its padding, or the end blocks). */
	private boolean advance() throws IOException
	{
		if (current != null)
			current.close();
		current = null;
		if (next < entries.size())
		{
			final File f = (File) entries.get(next++);
			InputStream h = new ByteArrayInputStream(header(f));
			if (f.isFile())
			{
				long pad = padded(f.length()) - f.length();
				InputStream data = new java.io.BufferedInputStream(new FileInputStream(f), bufferSize);
				h = new java.io.SequenceInputStream(h, new java.io.SequenceInputStream(data,
					new ByteArrayInputStream(new byte[(int) pad])));
			}
			current = h;
			return true;
		}
		if (!ended)
		{
			ended = true;
			current = new ByteArrayInputStream(new byte[2 * BLOCK]);
			return true;
		}
		return false;
	}

	public int read() throws IOException
	{
		byte[] b = new byte[1];
		int n = read(b, 0, 1);
		return n <= 0 ? -1 : b[0] & 0xff;
	}

	public int read(byte[] b, int off, int len) throws IOException
	{
		while (true)
		{
			if (current != null)
			{
				int n = current.read(b, off, len);
				if (n > 0)
					return n;
			}
			if (!advance())
				return -1;
		}
	}

	public void close() throws IOException
	{
		if (current != null)
			current.close();
		current = null;
		next = entries.size();
		ended = true;
	}
}
