package stubs.obs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the backup server's side of the client's binary parameter lists: reads and writes
 * "B=Y", the parameters, "E=Y", each parameter framed as byte 80, 4-byte big-endian name length,
 * name (UTF-8), 4-byte value length, value, byte 80. A parameter whose value is itself a whole
 * list (a file block "FILE1", "FILE2", ...) is read with {@link #parse(byte[])} on its value.
 */
public final class ParamListCodec
{
	private ParamListCodec()
	{
	}

	/** One name and value, in the order they came. */
	public static final class Entry
	{
		public final String name;
		public final byte[] value;

		Entry(String name, byte[] value)
		{
			this.name = name;
			this.value = value;
		}

		public String text()
		{
			return new String(value, StandardCharsets.UTF_8);
		}
	}

	/**
	 * Reads the parameters of a list, without its B and E markers. Bytes after the E marker are
	 * ignored.
	 */
	public static List<Entry> parse(byte[] b) throws IOException
	{
		List<Entry> list = new ArrayList<>();
		int pos = 0;
		while (pos < b.length)
		{
			if (b[pos] != 80)
				throw new IOException("parameter marker missing at " + pos);
			pos++;
			int nlen = readInt(b, pos);
			pos += 4;
			check(b, pos, nlen);
			String name = new String(b, pos, nlen, StandardCharsets.UTF_8);
			pos += nlen;
			int vlen = readInt(b, pos);
			pos += 4;
			check(b, pos, vlen);
			byte[] value = new byte[vlen];
			System.arraycopy(b, pos, value, 0, vlen);
			pos += vlen;
			check(b, pos, 1);
			if (b[pos] != 80)
				throw new IOException("parameter end marker missing after '" + name + "'");
			pos++;
			if ("E".equals(name))
				break;
			if (!"B".equals(name))
				list.add(new Entry(name, value));
		}
		return list;
	}

	private static void check(byte[] b, int pos, int len) throws IOException
	{
		if (len < 0 || pos + len > b.length)
			throw new IOException("parameter list truncated at " + pos);
	}

	private static int readInt(byte[] b, int pos) throws IOException
	{
		check(b, pos, 4);
		return ((b[pos] & 0xff) << 24) | ((b[pos + 1] & 0xff) << 16) | ((b[pos + 2] & 0xff) << 8) | (b[pos + 3] & 0xff);
	}

	/** Writes a whole list: B=Y, the entries, E=Y. */
	public static byte[] write(List<Entry> entries) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeEntry(out, "B", "Y".getBytes(StandardCharsets.UTF_8));
		for (Entry e : entries)
			writeEntry(out, e.name, e.value);
		writeEntry(out, "E", "Y".getBytes(StandardCharsets.UTF_8));
		return out.toByteArray();
	}

	public static Entry entry(String name, String value)
	{
		return new Entry(name, value.getBytes(StandardCharsets.UTF_8));
	}

	private static void writeEntry(ByteArrayOutputStream out, String name, byte[] value) throws IOException
	{
		byte[] n = name.getBytes(StandardCharsets.UTF_8);
		out.write(80);
		writeInt(out, n.length);
		out.write(n);
		writeInt(out, value.length);
		out.write(value);
		out.write(80);
	}

	private static void writeInt(ByteArrayOutputStream out, int v)
	{
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}
}
