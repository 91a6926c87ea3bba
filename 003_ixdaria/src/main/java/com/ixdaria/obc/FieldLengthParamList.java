package com.ixdaria.obc;

import com.ixdaria.afc.util.ByteUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * This class is for implementing a parameter list that is precded and proceeded by markers.
 */
public class FieldLengthParamList implements ParamList
{
	/**
	 * Every serialized list starts with B=Y and ends with E=Y. These markers are never kept in
	 * entries.
	 */
	protected static final Parameter beginMarker = new Parameter("B", "Y");
	protected static final byte[] beginMarkerBytes = beginMarker.toBytes();

	protected static final Parameter endMarker = new Parameter("E", "Y");
	protected static final byte[] endMarkerBytes = endMarker.toBytes();

	protected LinkedList entries = new LinkedList();
	/**
	 * Whether the begin and the end marker were added or parsed since the list was last parsed or
	 * cleared.
	 */
	protected boolean hasBegin = false, hasEnd = false;

	/**
	 * Constructs an empty parameter list.
	 */
	public FieldLengthParamList()
	{
	}

	/**
	 * Creates a new parameter list by parsing binary data.
	 * 
	 * @see #parse(byte[])
	 * @param b the parameter list in its binary form.
	 */
	public FieldLengthParamList(byte[] b) throws BackupException
	{
		parse(b);
	}

	/**
	 * Add a parameter to the list.
	 * 
	 * @param s parameter name.
	 * @param v parameter value.
	 */
	public void add(String s, String v)
	{
		add(new Parameter(s, v));
	}

	/**
	 * Add a parameter to the list. Marker parameters are only noted for isCompleteBlock.
	 * 
	 * @param p a pareter of the list.
	 */
	public void add(ParamEntry p)
	{
		// Dropping markers keeps parse from storing them and keeps write and getBytes from
		// emitting them twice.
		if (beginMarker.equals(p) || endMarker.equals(p))
		{
			hasBegin |= beginMarker.equals(p);
			hasEnd |= endMarker.equals(p);
			return;
		}
		entries.add(p);
	}

	/**
	 * Add a parameter to the list.
	 * 
	 * @param s parameter name.
	 * @param v parameter value.
	 */
	public void add(String s, byte[] v)
	{
		add(new Parameter(s, v));
	}

	/**
	 * Add a parameter to the list.
	 * 
	 * @param s parameter name.
	 * @param bytes an array of values that is the source of the parameter value.
	 * @param offset the offset of the value in the byte array.
	 * @param len the length of the value in the byte array.
	 */
	public void add(String s, byte[] bytes, int offset, int len)
	{
		add(s, bytes, offset, len, true);
	}

	/**
	 * Adds a binary parameter inside the parameter list.
	 * 
	 * @param s the parameter name.
	 * @param bytes an array of values that is the source of the parameter value.
	 * @param offset the offset of the value in the byte array.
	 * @param len the length of the value in the byte array.
	 */
	public void add(String s, byte[] bytes, int offset, int len, boolean bDataOnly)
	{
		add(new Parameter(s, bytes, offset, len, bDataOnly));
	}

	/**
	 * Delete a parameter form the parameter list.
	 * 
	 * @param s paramter name.
	 */
	public void remove(String s)
	{
		Parameter p;

		Iterator it = entries.iterator();
		while (it.hasNext())
		{
			p = (Parameter) it.next();
			if (p == null)
				continue;
			// Only the first match is removed. The method returns right after changing the list,
			// so the iterator is not used again.
			if (p.getName().equals(s))
			{
				entries.remove(p);
				return;
			}
		}
	}

	/**
	 * Get the value of a parameter as long value.
	 * 
	 * @param s parameter name.
	 */
	public long getLong(String s)
	{
		// An absent parameter gives 0. A non-numeric value throws NumberFormatException.
		if (getString(s) == null)
			return 0;
		return Long.parseLong(getString(s));
	}

	/**
	 * Get the value of a parameter as string.
	 * 
	 * @param s parameter name.
	 */
	public String getString(String s)
	{
		String sTmp = null;
		try
		{
			byte[] b = getBytes(s);
			if (b == null)
				return null;
			else
				sTmp = new String(b, "UTF8");
		}
		catch (UnsupportedEncodingException e)
		{
			// On an encoding failure this error text is returned as if it were the value.
			sTmp = "Encoding Exception";
		}
		return sTmp;
	}

	/**
	 * Set the value of a parameter with a long value.
	 * 
	 * @param s parameter name.
	 * @param value parameter value.
	 */
	public void set(String s, long value)
	{
		set(s, Long.toString(value));
	}

	/** A backup mode is sent as its one-letter code. */
	public void set(String s, com.ixdaria.obc.core.bset.rpc.BackupMode mode)
	{
		set(s, mode.getCode());
	}

	/**
	 * Set the value of a parameter of a string value.
	 * 
	 * @param s parameter name.
	 * @param str parameter value.
	 */
	public void set(String s, String str)
	{
		byte[] value = null;
		if (str == null)
		{
			// A null string is stored as Parameter.NULL_BYTES rather than removing the parameter.
			value = Parameter.NULL_BYTES;
			set(s, value, false);
		}
		else
		{
			try
			{
				value = str.getBytes("UTF8");
			}
			catch (UnsupportedEncodingException e)
			{
				value = str.getBytes();
			}
			set(s, value, false);
		}
	}

	/**
	 * Set the value of a parameter.
	 * 
	 * @param s paramater name.
	 * @param value value of the paramter.
	 */
	public void set(String s, byte value[])
	{
		set(s, value, true);
	}

	/**
	 * Set the value of a parameter.
	 * 
	 * @param s
	 * @param value
	 * @param bDataOnly
	 */
	public void set(String s, byte[] value, boolean bDataOnly)
	{
		Parameter param;

		for (int i = 0; i < entries.size(); i++)
		{
			param = (Parameter) entries.get(i);

			// Only the first entry with this name is updated. bDataOnly is used only when a new
			// parameter is added.
			if (param.getName().equals(s))
			{
				param.setValue(value);
				return;
			}
		}

		// The data is not found in the param list, so we add it.
		add(new Parameter(s, value, 0, value.length, bDataOnly));
	}

	/**
	 * Get the names of all entries in the list.
	 * 
	 * @return all entry names.
	 */
	public String[] getNames()
	{
		String[] names = new String[entries.size()];
		for (int i = 0; i < entries.size(); i++)
			names[i] = ((Parameter) entries.get(i)).getName();

		return names;
	}

	/**
	 * Get the binary size of the parameter list.
	 * 
	 * @return size of parameter list in bytes.
	 */
	public int size()
	{
		// Begin marker, plus each parameter's serialized length, plus end marker. This must match
		// what write and getBytes produce.
		int length = beginMarkerBytes.length;
		Parameter p;

		Iterator it = entries.iterator();
		while (it.hasNext())
		{
			p = (Parameter) it.next();
			if (p == null)
				continue;
			length += p.serializedLength();
		}

		return length + endMarkerBytes.length;
	}

	public byte[] getBytes(String s)
	{
		ParamEntry p;

		Iterator it = entries.iterator();
		while (it.hasNext())
		{
			p = (Parameter) it.next();

			if (p == null)
				continue;

			if (p.getName().equals(s))
			{
				return p.getValue();
			}
		}

		return null;
	}

	/**
	 * Writes the parameter list to an output stream.
	 * 
	 * @param out the output stream.
	 * @return number of bytes written.
	 */
	public int write(OutputStream out) throws IOException
	{
		Parameter p;
		out.write(beginMarkerBytes);
		int length = beginMarkerBytes.length;

		Iterator it = entries.iterator();
		while (it.hasNext())
		{
			p = (Parameter) it.next();

			if (p == null)
				continue;

			length += p.writeTo(out);
		}

		out.write(endMarkerBytes);
		return length + endMarkerBytes.length;
	}

	/**
	 * Writes the parameter list inside a parameter to an output stream.
	 * 
	 * @param sName the name of the parameter containing the parameter list.
	 * @param out the output stream.
	 * @return number of bytes written.
	 */
	public int write(String sName, OutputStream out) throws IOException
	{
		// A null name is rejected, but an empty name is written.
		if(sName == null) throw new IOException("[FieldLengthParamList.write] sName is empty");
		// Layout is 'P', name length, name, body size, body, 'P'. The returned count assumes each
		// length field takes 4 bytes. For example, name "ab" with a 20-byte body gives 5 + 2 + 4 +
		// 20 + 1 = 32.
		out.write('P');
		byte[] nameBytes = sName.getBytes("UTF8");
		int length = nameBytes.length;
		out.write(ByteUtil.intToBytes(length));
		out.write(nameBytes);
		int bodySize = size();
		out.write(ByteUtil.intToBytes(bodySize));

		// The body is counted through size(), not through this return value.
		write(out);

		out.write('P');
		return 5 + length + 4 + bodySize + 1;
	}

	/**
	 * Writes the value of a parameter to an output stream.
	 * 
	 * @param sParamName the name of the parameter.
	 * @param out the output stream.
	 * @return number of bytes written.
	 */
	public int writeValue(String sParamName, OutputStream out) throws IOException
	{
		Iterator it = entries.iterator();
		while (it.hasNext())
		{
			Parameter param = (Parameter) it.next();
			if (!param.getName().equals(sParamName))
				continue;
			return param.writeValueTo(out);
		}
		// Writes nothing and returns 0 when the name is absent.
		return 0;
	}

	/**
	 * Returns a string representation of the object
	 * 
	 * @return string string representation of parameter list
	 */
	public String getString()
	{
		String str = null;
		try
		{
			str = new String(getBytes(), "UTF8");
		}
		catch (UnsupportedEncodingException e)
		{
			str = "Unsupported Encoding Exception";
		}
		return str;
	}

	/**
	 * Serializes the parameter list into a new byte array.
	 * 
	 * @return new byte array containing parameter list in binary form.
	 */
	public byte[] getBytes()
	{
		// The array is sized from size(). Filling it relies on serializeInto returning the same
		// count as serializedLength.
		byte[] bytes = new byte[size()];
		int offset = 0;
		Parameter p;

		System.arraycopy(beginMarkerBytes, 0, bytes, offset, beginMarkerBytes.length);
		offset += beginMarkerBytes.length;

		Iterator it = entries.iterator();
		while (it.hasNext())
		{
			p = (Parameter) it.next();

			if (p == null)
				continue;

			offset += p.serializeInto(bytes, offset);
		}

		System.arraycopy(endMarkerBytes, 0, bytes, offset, endMarkerBytes.length);
		return bytes;
	}

	/**
	 * Fill the parameter list with parable form a byte array.
	 * 
	 * @param b byte array of parameters.
	 */
	public void parse(byte[] b) throws BackupException
	{
		parse(b, 0);
	}

	/**
	 * Parses the byte array into the parameter list.
	 * 
	 * @param b byte array of parameters.
	 * @param offset offset of the param list in the byte array.
	 */
	public void parse(byte[] b, int offset) throws BackupException
	{
		// Parsing replaces the current entries. The begin marker is skipped by add, but the offset
		// still advances past it. Parsing stops at the end marker or the end of the array.
		entries = new LinkedList();
		hasBegin = hasEnd = false;
		while (b.length > offset)
		{
			ParamEntry param = Parameter.parse(b, offset);

			if (param.equals(endMarker))
			{
				hasEnd = true;
				break;
			}

			add(param);
			offset += param.serializedLength();
		}
	}

	/**
	 * Parse parameters form a input stream. This function reads from the input stream until no further parameter can
	 * be read.
	 * 
	 * @param in the source input stream.
	 */
	public void parse(InputStream in) throws IOException
	{
		// Parsing replaces the current entries and reads until Parameter.read returns null.
		// Markers read here are dropped by add.
		entries = new LinkedList();
		hasBegin = hasEnd = false;
		while (true)
		{
			Parameter param = Parameter.read(in);
			if (param == null)
				return;
			add(param);
		}
	}

	/**
	 * Parse parameters from a input stream. This function reads from the input stream until the number of bytes specified
	 * by lLen.
	 * 
	 * @param in the source input stream.
	 */
	public void parse(InputStream in, int lLen) throws IOException
	{
		int lLeft = lLen;
		entries = new LinkedList();
		hasBegin = hasEnd = false;
		// Markers also use up lLeft. A parameter that overshoots the length simply ends the loop.
		while (lLeft > 0)
		{
			Parameter param = Parameter.read(in);
			if (param == null)
				return;
			lLeft -= param.serializedLength();
			add(param);
		}
	}

	/**
	 * Checks whether the parameter list is empty
	 * 
	 * @return boolean true if the parameter is empty, otherwise false
	 */
	public boolean isEmpty()
	{
		return entries.isEmpty();
	}

	/**
	 * Checks whether the parameter is a complete block (has Begin and End markers)
	 * 
	 * @return boolean true if the parameter list is a complete block (has Begin and End markers), otherwise false
	 */
	public boolean isCompleteBlock()
	{
		// The markers are never kept in entries; add and parse note whether they were seen.
		if (hasBegin && hasEnd)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public void clear()
	{
		entries.clear();
		hasBegin = hasEnd = false;
	}

	public String toString()
	{
		// Uses the platform default charset, whereas getString() decodes as UTF-8.
		return new String(getBytes());
	}
}
