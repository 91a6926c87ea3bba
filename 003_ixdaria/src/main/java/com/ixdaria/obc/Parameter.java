/*
 * Holds one name/value pair as byte slices and converts it to and from a framed record: a marker
 * byte 80, a 4-byte name length, the name bytes, a 4-byte value length, the value bytes and a
 * closing 80. Strings are stored as UTF-8, and a null or invalid name or value becomes the bytes
 * of "null". Each slice is an array plus offset and length, so a setter either copies its input or
 * keeps a reference to the caller's array. toBytes, writeTo and serializeInto produce the layout
 * that parse reads from an array and read reads from a stream.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.util.BytesConverter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public class Parameter
	implements ByteParameter
{

	/**
	 * Substituted for any null or invalid name or value, so a record never lacks a field; it is
	 * encoded with the platform default charset.
	 */
	public static final byte[] NULL_BYTES = "null".getBytes();
	
	/**
	 * Only the range given by the matching offset and length belongs to this parameter; when not
	 * copied, these are the caller's arrays.
	 */
	private byte[] nameBytes, valueBytes;
    
    private int nameLength, nameOffset;
    
    private int valueLength, valueOffset;

    public Parameter(String name, String value)
    {
        setName(name);
        setValue(value);
    }

	public Parameter(final String name, final byte[] value) {
		setName(name);
		setValue(value);
	}
	
	/**
	 * alwaysAccept is used as the copy flag, so false keeps a reference to the caller's value
	 * array.
	 */
	public Parameter(final String name, final byte[] value, final int offset, final int len, final boolean alwaysAccept) {
		setName(name);
		setValue(value, offset, len, alwaysAccept);
	}

	/**
	 * With alwaysAccept true, both arrays are copied through setName and setValue, and null
	 * becomes "null". With false, the arrays are wrapped as given and must not be null; parse and
	 * read use this for arrays they have just allocated.
	 */
	public Parameter(final byte[] name, final byte[] value, final boolean alwaysAccept) {
		if (alwaysAccept) {
			setName(name);
			setValue(value);
		} else {
			this.nameBytes = name;
			this.nameLength = name.length;
			this.nameOffset = 0;

			this.valueBytes = value;
			this.valueLength = value.length;
			this.valueOffset = 0;
		}
	}

	public int serializedLength() {
		// Marker, name length, name, value length, value and marker: a 2-byte name and a 2-byte
		// value give 1+4+2+4+2+1 = 14.
		return 1 + 4 + nameLength + 4 + valueLength + 1;
	}

	public void setName(String name) {
		if (name == null) {
			setName(NULL_BYTES, 0, NULL_BYTES.length, false);
		} else {
			byte[] bytes;

			try {
				bytes = name.getBytes("UTF8");
			} catch (UnsupportedEncodingException e) {
				// default platform encoding
				bytes = name.getBytes();
			}

			// The array from getBytes is new and unshared, so it is kept without a copy.
			setName(bytes, 0, bytes.length, false);
		}
	}

	public void setName(byte[] name) {
		if (name == null) {
			name = NULL_BYTES;
		}

		// The array is copied because the caller keeps it and could change it afterwards.
		setName(name, 0, name.length, true);
	}

	public void setName(final byte[] name, final int offset, final int len, final boolean copy) {
		// A null array, an offset outside 0..length or a negative len falls back to "null" instead
		// of throwing.
		if (name == null || offset > name.length || offset < 0 || len < 0) {
			nameBytes = NULL_BYTES;
			nameOffset = 0;
			nameLength = NULL_BYTES.length;
		}
		else {
			int allowableLength = name.length - offset;
	
			// len is clamped to what remains after offset: a 10-byte array with offset 8 and len 5
			// gives nameLength 2, and an offset equal to the length gives an empty name.
			nameLength = (len > allowableLength) ? allowableLength : len;
	
			if (copy) {
				nameBytes = new byte[nameLength];
				nameOffset = 0;
				System.arraycopy(name, offset, nameBytes, nameOffset, nameLength);
			} else {
				nameBytes = name;
				nameOffset = offset;
			}
		}
	}

    public String getName()
    {
        try {
        	// Only the slice is decoded; Java requires UTF-8 support, so the platform-default
        	// fallback is not expected to run.
        	return new String(nameBytes, nameOffset, nameLength, "UTF8");
        }
        catch(UnsupportedEncodingException e){
        	return new String(nameBytes, nameOffset, nameLength);
        }
    }

	public void setValue(String value) {
		if (value == null) {
			setValue(NULL_BYTES, 0, NULL_BYTES.length, false);
		} else {
			byte[] bytes;

			try {
				bytes = value.getBytes("UTF8");
			} catch (UnsupportedEncodingException e) {
				// default platform encoding
				bytes = value.getBytes();
			}

			setValue(bytes, 0, bytes.length, false);
		}
	}

	public void setValue(byte[] value) {
		if (value == null) {
			value = NULL_BYTES;
		}

		setValue(value, 0, value.length, true);
	}

	/**
	 * Uses the same validation, clamping and copy rule as the four-argument setName, applied to
	 * the value fields.
	 */
	public void setValue(byte[] value, int offset, int len, boolean copy) {
		if (value == null || offset > value.length || offset < 0 || len < 0) {
			valueBytes = NULL_BYTES;
			valueOffset = 0;
			valueLength = NULL_BYTES.length;
		} else {
			int allowableLength = value.length - offset;

			valueLength = (len > allowableLength) ? allowableLength : len;

			if (copy) {
				valueBytes = new byte[valueLength];
				valueOffset = 0;
				System.arraycopy(value, offset, valueBytes, valueOffset, valueLength);
			} else {
				valueBytes = value;
				valueOffset = offset;
			}
		}
	}

	public byte[] getValue() {
		// When the slice spans the whole backing array, that array itself is returned, so writes
		// to the result change this parameter; otherwise a trimmed copy is made.
		if (valueBytes == null)
			return NULL_BYTES;
		else if ((valueOffset == 0) && (valueBytes.length == valueLength))
			return valueBytes;
		else {
			byte[] b = new byte[valueLength];
			System.arraycopy(valueBytes, valueOffset, b, 0, valueLength);
			return b;
		}
	}

	public byte[] toBytes() {
		// The buffer is sized to exactly serializedLength, so every write below lands inside it.
		byte[] buff = new byte[serializedLength()];
		int pos = 0;

		buff[pos++] = 80;

		// The length fields come from BytesConverter.toBytes(int), and parse and read decode them
		// with BytesConverter.toInt, so both sides depend on that pair agreeing.
		System.arraycopy(BytesConverter.toBytes(nameLength), 0, buff, pos, 4);
		pos += 4;

		System.arraycopy(nameBytes, nameOffset, buff, pos, nameLength);
		pos += nameLength;

		System.arraycopy(BytesConverter.toBytes(valueLength), 0, buff, pos, 4);
		pos += 4;

		System.arraycopy(valueBytes, valueOffset, buff, pos, valueLength);
		pos += valueLength;

		buff[pos++] = 80;

		return buff;
	}

	/**
	 * Returns only the parameter, not the end position; the number of bytes consumed equals its
	 * serializedLength.
	 */
	public static ByteParameter parse(byte[] buff, int offset)
		throws BackupException
	{
		byte par[];
		int len;
		int pos = offset;

		if (buff.length <= pos)
			throw new BackupException("[error] [ParameterList40.parse]: Start offset > data length");
		if (buff[pos] != 80)
			throw new BackupException("[error] [ParameterList40.parse]: Begin parameter ID is missing");
		pos++;

		/*
		 * name
		 */
		if (buff.length <= pos + 4)
			throw new BackupException("[error] [ParameterList40.parse]: Parameter name length field is larger than data size");

		// This 4-byte buffer is reused for the value length below.
		par = new byte[4];
		System.arraycopy(buff, pos, par, 0, 4);
		pos += 4;
		len = (int)BytesConverter.toInt(par);

		// Using <= demands at least one byte beyond the name, leaving room for the value length
		// field. A negative length from a corrupt field is rejected before anything is allocated.
		if (len < 0 || buff.length - pos <= len)
			throw new BackupException("[error] [ParameterList40.parse]: Parameter name content field is larger than data size");

		byte name[] = new byte[len];
		System.arraycopy(buff, pos, name, 0, len);
		pos += len;

		/*
		 * value
		 */
		if (buff.length <= pos + 4)
			throw new BackupException("[error] [ParameterList40.parse]: Parameter value length field is larger than data size");

		byte value[];
		System.arraycopy(buff, pos, par, 0, 4);
		pos += 4;
		len = (int)BytesConverter.toInt(par);

		// Again <= keeps at least one byte after the value, which keeps buff[pos] in range for the
		// end-marker check.
		if (len < 0 || buff.length - pos <= len)
			throw new BackupException("[error] [ParameterList40.parse]: Parameter value content field is larger than data size");

		value = new byte[len];
		System.arraycopy(buff, pos, value, 0, len);
		pos += len;

		if (buff[pos] != 80)
			throw new BackupException("[error] [ParameterList40.parse]: End parameter ID is missing");

		// Passing false wraps the freshly allocated arrays without copying them a second time.
		return new Parameter(name, value, false);
	}

	public int writeTo(OutputStream out)
		throws IOException
	{
		// Writes the same layout as toBytes directly to the stream and returns the size taken from
		// serializedLength, not counted from the writes.
		int length = serializedLength();

		out.write(80);

		out.write(BytesConverter.toBytes(nameLength));
		out.write(nameBytes, nameOffset, nameLength);

		out.write(BytesConverter.toBytes(valueLength));
		out.write(valueBytes, valueOffset, valueLength);

		out.write(80);
		return length;
	}

	/**
	 * Writes one record whose value is the concatenation of parts, so a large value need not be
	 * joined into one array first; every element must be a byte[].
	 */
	public static int writeNameAndParts(OutputStream out, String name, Collection parts)
		throws IOException
	{
		int nameLength = 0;
		int totalLength = 0;

		out.write(80);

		byte nameBytes[] = name.getBytes("UTF8");
		nameLength = nameBytes.length;
		out.write(BytesConverter.toBytes(nameLength));
		out.write(nameBytes);
		
		// The first pass only sums the lengths, because the value length field has to be written
		// before any part. The collection must yield the same parts on the second pass.
		for (Iterator i = parts.iterator(); i.hasNext();) {
			byte part[] = (byte[])i.next();
			totalLength += part.length;
		}

		out.write(BytesConverter.toBytes(totalLength));

		for (Iterator i = parts.iterator(); i.hasNext();) {
			byte bytes[] = (byte[])i.next();
			out.write(bytes);
		}

		out.write(80);

		// Uses the same formula as serializedLength: name "a" with parts of 3 and 5 bytes gives
		// 1+4+1+4+8+1 = 19.
		return 1 + 4 + nameLength + 4 + totalLength + 1;
	}

	/**
	 * Writes only the raw value bytes, with no markers or length fields, and returns their count.
	 */
	public int writeValueTo(OutputStream out)
		throws IOException
	{
		out.write(valueBytes, valueOffset, valueLength);
		return valueLength;
	}

	/**
	 * The caller must leave room for serializedLength bytes from offset, or an array write throws.
	 * The return value is the number of bytes written.
	 */
	public int serializeInto(byte[] bytes, int offset)
	{
		int pos = offset;
		bytes[pos++] = 80;

		byte[] temp = BytesConverter.toBytes(nameLength);
		System.arraycopy(temp, 0, bytes, pos, 4);
		pos += 4;

		System.arraycopy(nameBytes, nameOffset, bytes, pos, nameLength);
		pos += nameLength;

		temp = BytesConverter.toBytes(valueLength);
		System.arraycopy(temp, 0, bytes, pos, 4);
		pos += 4;

		System.arraycopy(valueBytes, valueOffset, bytes, pos, valueLength);
		pos += valueLength;

		bytes[pos++] = 80;
		return pos - offset;
	}

	/**
	 * Returns null only when the stream ends before the first marker byte; an end of stream at any
	 * later point throws BackupException, from the helpers or from the end-marker check.
	 */
	public static Parameter read(InputStream in)
		throws IOException
	{
		byte par[];

		int firstByte = in.read();

		if (firstByte == -1)
			return null;

		if (firstByte != 80)
			throw new BackupException("[error] [ParameterList40.parse]: Begin parameter ID is missing");

		par = new byte[4];
		readFully(in, par);

		byte name[] = readBytes(in, (int)BytesConverter.toInt(par));

		byte value[];
		readFully(in, par);

		value = readBytes(in, (int)BytesConverter.toInt(par));

		// At end of stream, in.read() returns -1, which casts to byte -1 and so fails this
		// comparison.
		if (((byte)in.read()) != 80)
			throw new BackupException("[error] [ParameterList40.parse]: End parameter ID is missing");

		return new Parameter(name, value, false);
	}

	/**
	 * Builds the result in chunks of at most 8192 bytes, so a corrupt huge length is not allocated
	 * in one piece before the data arrives. For example, len 20000 goes through an 8192-byte chunk
	 * until remaining reaches 0, and len 0 returns an empty array.
	 */
	private static byte[] readBytes(InputStream in, int len)
		throws IOException
	{
		if (len < 0)
			throw new BackupException("Block Corruption");

		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, 8192));
		byte chunk[] = new byte[Math.min(len, 8192)];
		int remaining = len;

		while (remaining > 0) {
			int bytes = in.read(chunk, 0, Math.min(chunk.length, remaining));
			if (bytes == -1)
				throw new BackupException("Block Corruption");
			out.write(chunk, 0, bytes);
			remaining -= bytes;
		}

		return out.toByteArray();
	}

	/**
	 * Loops because InputStream.read may return fewer bytes than requested; it either fills buff
	 * completely or throws at end of stream.
	 */
	private static void readFully(InputStream in, byte buff[])
		throws IOException
	{
		int offset = 0;

		do {
			int bytes = in.read(buff, offset, buff.length - offset);
			if (bytes == -1)
				throw new BackupException("Block Corruption");
			offset += bytes;
		} while (offset != buff.length);
	}

    /**
     * Two parameters are equal when their decoded names match and their value slices hold the same
     * bytes; offsets and array sharing don't matter.
     */
    @Override
    public boolean equals(Object obj){
        if(obj == null)
            return false;
        if(!(obj instanceof Parameter))
            return false;
        Parameter p = (Parameter)obj;
        if(p.getName() == null || !p.getName().equals(getName()))
        	return false;
        byte v1[] = p.getValue();
        byte v2[] = getValue();
        if(!Arrays.equals(v1, v2))
            return false;
        else
            return true;
    }

}
