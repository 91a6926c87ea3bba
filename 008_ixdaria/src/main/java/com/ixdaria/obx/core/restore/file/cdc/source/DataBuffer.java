package com.ixdaria.obx.core.restore.file.cdc.source;

import java.util.Arrays;

/**
 * The decoded data of one chunk on its way from a source to the outputs: the range
 * [start, end) of the data array, whether it has been read, and the error of a failed read.
 */
public class DataBuffer
{
	private byte[] data = new byte[0];
	private int start = 0;
	private int end = 0;
	private int totalLength = 0;
	private boolean loaded = false;
	private String error = null;

	/** Makes the buffer ready for a chunk of storedSize bytes that decodes to length bytes. */
	public void reset(int storedSize, int length)
	{
		if (data.length < length)
			data = new byte[length];
		start = 0;
		end = length;
		totalLength = storedSize;
		loaded = false;
		error = null;
	}

	public byte[] getData()
	{
		return data;
	}

	public int getStart()
	{
		return start;
	}

	public int getOffset()
	{
		return start;
	}

	public int getEnd()
	{
		return end;
	}

	public int getLength()
	{
		return end - start;
	}

	public int getTotalLength()
	{
		return totalLength;
	}

	public void markFilled()
	{
		loaded = true;
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	public void fillZero()
	{
		Arrays.fill(data, start, end, (byte) 0);
		loaded = true;
	}

	public boolean hasError()
	{
		return error != null;
	}

	public String getError()
	{
		return error;
	}

	public void setError(String error)
	{
		this.error = error;
	}
}
