/*
 * Holds one name and value and writes them as a framed record. getLength sizes the buffer, writeTo
 * fills it, and toBytes and write build on both. A null value is stored as NULL_VALUE, so value is
 * never null. Equality compares the name and the value bytes.
 */
package com.ixdaria.obcs;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * One request parameter, framed as byte 'P', int name length, name (UTF-8), int value length,
 * value, byte 'P'.
 */
public class FieldLengthParam implements Param
{
	public static final byte[] NULL_VALUE = "null".getBytes(StandardCharsets.UTF_8);

	private final String name;
	private byte[] value;

	public FieldLengthParam(String name, String value)
	{
		// For example, "ab" becomes a 2-byte value.
		this(name, value == null ? NULL_VALUE : value.getBytes(StandardCharsets.UTF_8));
	}

	public FieldLengthParam(String name, byte[] value)
	{
		// trim is true here, so the whole array is always copied.
		this(name, value, 0, value == null ? 0 : value.length, true);
	}

	/**
	 * With trim, the given range is copied; else the array is kept as it is.
	 */
	public FieldLengthParam(String name, byte[] value, int offset, int len, boolean trim)
	{
		this.name = name;
		if (value == null)
		{
			this.value = NULL_VALUE;
		}
		else if (trim || offset != 0 || len != value.length)
		{
			// For example, a 10-byte array with offset 2 and len 3 keeps a copy of bytes 2 to 4.
			this.value = Arrays.copyOfRange(value, offset, offset + len);
		}
		else
		{
			// Kept without a copy, so later changes to the caller's array show in this value.
			this.value = value;
		}
	}

	public String getName()
	{
		return name;
	}

	public byte[] getValue()
	{
		return value;
	}

	public void setValue(byte[] value)
	{
		// Non-null arrays are stored as given, without a copy.
		this.value = value == null ? NULL_VALUE : value;
	}

	public int getLength()
	{
		// For example, name "id" with a 3-byte value gives 1+4+2+4+3+1 = 15.
		return 1 + 4 + name.getBytes(StandardCharsets.UTF_8).length + 4 + value.length + 1;
	}

	public byte[] toBytes()
	{
		byte[] buf = new byte[getLength()];
		writeTo(buf, 0);
		return buf;
	}

	/**
	 * buf needs getLength() free bytes from offset; the return value equals getLength().
	 */
	public int writeTo(byte[] buf, int offset)
	{
		byte[] n = name.getBytes(StandardCharsets.UTF_8);
		int i = offset;
		buf[i++] = 0x50;
		i += ByteUtil.putInt(n.length, buf, i);
		System.arraycopy(n, 0, buf, i, n.length);
		i += n.length;
		i += ByteUtil.putInt(value.length, buf, i);
		System.arraycopy(value, 0, buf, i, value.length);
		i += value.length;
		buf[i++] = 0x50;
		return i - offset;
	}

	public int write(OutputStream os) throws IOException
	{
		byte[] b = toBytes();
		os.write(b);
		return b.length;
	}

	public boolean equals(Object o)
	{
		return o instanceof FieldLengthParam && name.equals(((FieldLengthParam) o).name)
			&& Arrays.equals(value, ((FieldLengthParam) o).value);
	}

	public int hashCode()
	{
		// Uses the name only, which stays consistent with equals because equal params share a
		// name.
		return name.hashCode();
	}
}
