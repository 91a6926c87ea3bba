package com.ixdaria.ani.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>An output stream whose data is read through the connected {@link FastPipedInputStream}.</p>
 * 
 * <p>The data passes through a ring buffer of byte arrays; the number of arrays must be a power of two.</p>
 * 
 * <p>Set waitForReader to true if {@link #close()} has to wait until the FastPipedInputStream has been closed.</p>
 * 
 */
public class FastPipedOutputStream extends OutputStream
{
	
	volatile boolean readerClosed = false;
	volatile boolean writerClosed = false;
	volatile byte[][] buffers = null;
	/**
	 * Per slot: length -1 means unused. Length 0 or more with filled -1 means the writer is
	 * filling it. Filled 0 means it is handed to the reader.
	 */
	volatile int[] bufferFilled = null;
	volatile int[] bufferLength = null;
	volatile IOException writeError = null;
	
	/**
	 * Must be a power of two because indexes wrap with "& (bufferCount - 1)". With 4 slots, 3
	 * wraps to 0; with 3 slots the index would stick at 2.
	 */
	int bufferCount;
	int bufferSize;
	/** The index to the current slot of the array to write to. */
	private int writeIndex = 0;
	/** The array index to read from. */
	int readIndex = 0;
	
	/** Flag to decide whether to wait for the reader to close. */
	private boolean waitForReader;
	
	/** The inputStream connected (after the FastPipe). */
	private InputStream inputStream = new FastPipedInputStream(this);
	
	public FastPipedOutputStream()
	{
		this(false);
	}
	
	/**
	 * Creates the {@link FastPipedOutputStream}, attaching the {@link FastPipedInputStream} to it.
	 * 
	 * @param waitForReader Set to true if closing this stream has to wait until the
	 *            {@link FastPipedInputStream} (the one after pipe) has been closed.
	 */
	public FastPipedOutputStream(boolean waitForReader)
	{
		this(32768, 4, waitForReader);
	}
	
	public FastPipedOutputStream(int bufferSize, int bufferCount)
	{
		this(bufferSize, bufferCount, false);
	}
	
	public FastPipedOutputStream(int bufferSize, int bufferCount, boolean waitForReader)
	{
		this.bufferSize = bufferSize;
		this.bufferCount = bufferCount;
		buffers = new byte[bufferCount][bufferSize];
		bufferLength = new int[bufferCount];
		bufferFilled = new int[bufferCount];
		for (int i = 0; i < bufferCount; i++)
		{
			bufferFilled[i] = -1;
			bufferLength[i] = -1;
		}
		this.waitForReader = waitForReader;
	}
	
	@Override
	public void write(int b) throws IOException
	{
		byte buf[] = new byte[1];
		buf[0] = (byte) b;
		write(buf, 0, 1);
	}
	
	@Override
	public synchronized void write(byte b[], int off, int len) throws IOException
	{
		try
		{
			while (writeError == null && !writerClosed && bufferFilled[writeIndex] != -1 && bufferLength[writeIndex] != -1)
			{
				// Timed wait, so an error passed to setError, which does not notify, is noticed
				// within a second.
				wait(1000);
			}
			
			if (writerClosed)
			{
				throw new IOException("[FastPipedOutputStream.write] FastPipedOutputStream has been closed already.");
			}
			if (writeError != null)
			{
				throw writeError;
			}
			
			if (bufferLength[writeIndex] == -1)
			{
				bufferLength[writeIndex] = 0;
			}
			int spaceSize = bufferSize - bufferLength[writeIndex];
			// A write that exactly fills the slot does not hand it over; the next write or close
			// does.
			if (len <= spaceSize)
			{
				System.arraycopy(b, off, buffers[writeIndex], bufferLength[writeIndex], len);
				bufferLength[writeIndex] = bufferLength[writeIndex] + len;
			}
			else
			{
				System.arraycopy(b, off, buffers[writeIndex], bufferLength[writeIndex], spaceSize);
				bufferLength[writeIndex] = bufferLength[writeIndex] + spaceSize;
				// Move on next free buffer
				bufferFilled[writeIndex] = 0;
				writeIndex = (writeIndex + 1) & (bufferCount - 1);
				notifyAll();
				// Write the rest into the next buffer
				write(b, off + spaceSize, len - spaceSize);
			}
		}
		catch (Exception ex)
		{
			writeError = new IOException("[FastPipedOutputStream.write] FastPipedOutputStream has error '" + ex.getMessage() + "'");
			notifyAll();
			throw writeError;
		}
	}
	
	@Override
	public synchronized void close()
	{
		if (writerClosed)
		{
			return;
		}
		
		// Hands over a partly filled slot so the last bytes reach the reader.
		if (bufferFilled[writeIndex] == -1 && bufferLength[writeIndex] != -1)
		{
			// Buffer not empty, mark it ready for reading
			bufferFilled[writeIndex] = 0;
		}
		
		writerClosed = true;
		notifyAll();
		
		// Wait for the reader to close if needed
		try
		{
			while (waitForReader && !readerClosed)
			{
				wait(1000);
			}
			// Buffers are released only after the reader has closed; otherwise they stay for it to
			// drain.
			if (readerClosed)
			{
				buffers = null;
				bufferLength = null;
				bufferFilled = null;
			}
		}
		catch (InterruptedException ie)
		{
			IOException ioe = new IOException("[FastPipedOutputStream.close] Unexpected InterruptedException");
			ioe.initCause(ie);
			// close() declares no IOException, so it is thrown unchecked.
			throw sneakyThrow(ioe);
		}
	}
	
	/** Return the {@link FastPipedInputStream} connected to this output stream. */
	public InputStream getInputStream()
	{
		return inputStream;
	}
	
	/** Set {@link IOException} in order to stop the stream because of error. */
	public void setError(IOException error)
	{
		this.writeError = error;
	}
	
	/** Throws the given checked exception from a method that does not declare it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
	
}
