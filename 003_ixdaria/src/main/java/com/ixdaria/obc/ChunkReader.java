package com.ixdaria.obc;

import java.io.IOException;

/**
 * Fills one slot of a ReadAheadInputStream with the chunk at a sequence and offset (see
 * ReadAheadReader.readStream); reading is true while it does.
 */
class ChunkReader extends Thread
{
	private final ReadAheadInputStream stream;
	private final int index;
	volatile boolean reading = false;

	ChunkReader(ReadAheadInputStream stream, int index, boolean daemon)
	{
		super("[ReadAheadInputStream.ChunkReader]@" + stream.hashCode() + "[" + index + "]");
		this.stream = stream;
		this.index = index;
		setDaemon(daemon);
	}

	/** Reads the chunk into the slot and publishes its length; -1 at the end of the source. */
	int readAt(long sequence, long offset) throws IOException
	{
		reading = true;
		try
		{
			int n = stream.readChunkAt(stream.buffers[index], 0, stream.chunkSize, sequence, offset);
			if (n >= 0)
			{
				synchronized (stream)
				{
					stream.bufferOffsets[index] = 0;
					stream.bufferStates[index] = n;
					stream.notifyAll();
				}
			}
			return n;
		}
		finally
		{
			reading = false;
			synchronized (stream)
			{
				stream.notifyAll();
			}
		}
	}

	public void run()
	{
		// readAt is called by the reader; a threaded stream would hand chunks to this thread.
	}
}
