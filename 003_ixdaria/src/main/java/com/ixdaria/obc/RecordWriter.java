package com.ixdaria.obc;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Writes text records one per line. A failed write is dropped: the summaries it builds go to
 * memory.
 */
public class RecordWriter
{
	private final BufferedWriter out;

	public RecordWriter(BufferedWriter out)
	{
		this.out = out;
	}

	public void writeLine(String record)
	{
		try
		{
			out.write(record);
			out.newLine();
		}
		catch (IOException e)
		{
		}
	}

	public void flush() throws IOException
	{
		out.flush();
	}
}
