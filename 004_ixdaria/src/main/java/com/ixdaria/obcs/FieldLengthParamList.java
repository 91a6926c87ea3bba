/*
 * Holds an ordered list of name/value parameters and serialises them between a fixed begin marker
 * and end marker, either to a stream or into one byte array. Values go in through put, add,
 * putString or putBytes: put and add always append, while putString and putBytes update an entry
 * of the same name if there is one. getLength adds the two marker lengths to each entry's
 * getLength, and toBytes sizes its buffer from that sum. writeNamed wraps the same serialised body
 * in a named, length-prefixed frame.
 */
package com.ixdaria.obcs;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.LinkedList;

public class FieldLengthParamList implements ParamList {

	/**
	 * The marker parameters are built once and their bytes cached so every write reuses them.
	 */
	protected static final FieldLengthParam beginMarker = new FieldLengthParam("B", "Y");
	protected static final byte[] beginBytes = beginMarker.toBytes();

	protected static final FieldLengthParam endMarker = new FieldLengthParam("E", "Y");
	protected static final byte[] endBytes = endMarker.toBytes();

	protected LinkedList params;

	public FieldLengthParamList() {

		params = new LinkedList();
	}

	public void put(final String sName, final String sValue) {

		add(new FieldLengthParam(sName, sValue));
	}

	public void add(final Param p)
	{

		// Every insertion path ends here, so a parameter equal to either marker is ignored and can
		// never appear between the real markers.
		if ((beginMarker.equals(p)) || (endMarker.equals(p)))
		{
			return;
		}

		params.add(p);
	}

	public void put(final String sName, final byte[] sValue) {

		add(new FieldLengthParam(sName, sValue));
	}

	public String getString(final String sName) {

		try {
			final byte[] sValue = getBytes(sName);
			if (sValue == null) {
				return null;
			}
			else {
				// Decoded as UTF-8, the same encoding putString uses to store text.
				return new String(sValue, "UTF8");
			}
		}
		catch (UnsupportedEncodingException e) {
			return "Encoding Exception";
		}
	}

	public void putString(final String sName, final String sValue) {

		if (sValue == null) {
			// A null string is stored as the FieldLengthParam.NULL_VALUE bytes instead of leaving
			// the entry out.
			putOrReplace(sName, FieldLengthParam.NULL_VALUE, false);
		}
		else {
			byte[] stringValue;
			try {
				stringValue = sValue.getBytes("UTF8");
			}
			catch (final UnsupportedEncodingException e) {
				stringValue = sValue.getBytes();
			}

			putOrReplace(sName, stringValue, false);
		}
	}

	public void putBytes(final String sName, final byte[] sValue) {

		putOrReplace(sName, sValue, true);
	}

	/**
	 * Linear scan: the first entry whose name equals sName gets the new value in place and keeps
	 * its position; otherwise a new entry covering the whole array is appended. The trim flag only
	 * reaches that new entry, and sValue must be non-null there because its length is read.
	 */
	public void putOrReplace(final String sName, final byte[] sValue, final boolean trim) {

		for (int i = 0; i < params.size(); i++)
		{

			final FieldLengthParam p = (FieldLengthParam) params.get(i);
			if (p.getName().equals(sName)) {

				p.setValue(sValue);
				return;
			}
		}

		add(new FieldLengthParam(sName, sValue, 0, sValue.length, trim));
	}

	/**
	 * Example: two entries of lengths 10 and 7 give beginBytes.length + 17 + endBytes.length; null
	 * entries add nothing.
	 */
	public int getLength() {

		int length = beginBytes.length;
		final Iterator iterator = params.iterator();
		while (iterator.hasNext()) {

			final FieldLengthParam p = (FieldLengthParam) iterator.next();
			if (p == null) {
				continue;
			}
			else {
				length += p.getLength();
			}
		}

		length += endBytes.length;

		return length;
	}

	/**
	 * Returns the first matching entry's value, or null when no name matches or the list is empty.
	 */
	public byte[] getBytes(final String sName) {

		final Iterator iterator = params.iterator();
		while (iterator.hasNext()) {

			final Param p = (FieldLengthParam) iterator.next();
			if (p == null) {
				continue;
			}
			else if (p.getName().equals(sName)) {
				return p.getValue();
			}
		}

		return null;
	}

	/**
	 * The returned count equals getLength when each entry's write returns the number of bytes it
	 * emitted.
	 */
	public int write(final OutputStream os) throws IOException {

		os.write(beginBytes);
		int length = beginBytes.length;
		final Iterator iterator = params.iterator();
		while (iterator.hasNext()) {

			final FieldLengthParam p = (FieldLengthParam) iterator.next();

			if (p == null) {
				continue;
			}
			else {
				length += p.write(os);
			}
		}
		os.write(endBytes);

		length += endBytes.length;

		return length;
	}

	/**
	 * Frame layout: 'P', 4-byte name length, UTF-8 name, 4-byte body length, the body from write,
	 * then a closing 'P'. For a 3-byte name the result is 1 + 4 + 3 + 4 + getLength() + 1.
	 */
	public int writeNamed(final String sName, final OutputStream os) throws IOException {

		if (sName == null) {
			throw new IOException("[FieldLengthParamList.write] sName is empty");
		}

		int length = 0;

		os.write(0x50); // 'P'
		length++;

		final byte[] sNameBytes = sName.getBytes("UTF8");
		os.write(ByteUtil.intToBytes(sNameBytes.length));
		length += 4;
		os.write(sNameBytes);
		length += sNameBytes.length;

		final int paramBufLen = getLength();
		os.write(ByteUtil.intToBytes(paramBufLen));
		length += 4;
		write(os);
		length += paramBufLen;

		os.write(0x50); // 'P'
		length++;

		return length;
	}

	/**
	 * Each writeTo must return exactly the number of bytes it placed at offset, or the end marker
	 * lands in the wrong place or runs past the buffer.
	 */
	public byte[] toBytes() {

		int offset = 0;

		final byte[] fileNameBuf = new byte[getLength()];

		System.arraycopy(beginBytes, 0, fileNameBuf, offset, beginBytes.length);
		offset += beginBytes.length;

		final Iterator iterator = params.iterator();
		while (iterator.hasNext()) {

			final FieldLengthParam p = (FieldLengthParam) iterator.next();

			if (p == null) {
				continue;
			}
			else {
				offset += p.writeTo(fileNameBuf, offset);
			}
		}

		System.arraycopy(endBytes, 0, fileNameBuf, offset, endBytes.length);

		return fileNameBuf;
	}

	@Override
	public String toString() {

		return new String(toBytes());
	}
}
