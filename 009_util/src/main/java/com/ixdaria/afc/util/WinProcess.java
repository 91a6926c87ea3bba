/*
 * Presents native handles of a started process as a java.lang.Process: each stream and status call
 * passes the matching handle to its own WindowsUtil instance. The input and error streams report
 * end of stream when a native read returns zero or less. The output stream throws when a native
 * write returns a negative count. The handles stay open until closeHandles is called.
 */
package com.ixdaria.afc.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A Windows process started under another account by WindowsUtil.createProcessAsUser. The native
 * side fills the process handle and the handles of its standard streams; every call goes through
 * WindowsUtil.
 */
public class WinProcess extends Process
{
	protected long hProcess;
	protected long hStdIn;
	protected long hStdOut;
	protected long hStdErr;

	private final WindowsUtil util = new WindowsUtil();

	public WinProcess()
	{
	}

	public WinProcess(long hProcess, long hStdIn, long hStdOut, long hStdErr)
	{
		this.hProcess = hProcess;
		this.hStdIn = hStdIn;
		this.hStdOut = hStdOut;
		this.hStdErr = hStdErr;
	}

	public OutputStream getOutputStream()
	{
		return new OutputStream()
		{
			public void write(int b) throws IOException
			{
				write(new byte[] { (byte) b }, 0, 1);
			}

			public void write(byte[] b, int off, int len) throws IOException
			{
				if (util.WriteHandle(hStdIn, b, off, len) < 0)
					throw new IOException("[WinProcess] write failed");
			}
		};
	}

	public InputStream getInputStream()
	{
		return handleStream(hStdOut);
	}

	public InputStream getErrorStream()
	{
		return handleStream(hStdErr);
	}

	private InputStream handleStream(final long handle)
	{
		return new InputStream()
		{
			public int read() throws IOException
			{
				byte[] b = new byte[1];
				// A read of zero bytes counts as end of stream; otherwise the byte is masked to 0
				// to 255, so a byte of 0xFF gives 255 and not -1.
				return read(b, 0, 1) <= 0 ? -1 : b[0] & 0xFF;
			}

			public int read(byte[] b, int off, int len) throws IOException
			{
				int n = util.readHandle(handle, b, off, len);
				return n <= 0 ? -1 : n;
			}
		};
	}

	public int waitFor() throws InterruptedException
	{
		// Blocks until the process handle is signalled, then reads the exit code from the same
		// handle.
		util.waitForSingleObject(hProcess);
		return util.exitValue(hProcess);
	}

	public int exitValue()
	{
		return util.exitValue(hProcess);
	}

	public void destroy()
	{
		util.endProcess(hProcess);
	}

	/** Closes the process and stream handles. */
	public void closeHandles() throws IOException
	{
		util.closeHandle(hStdIn);
		util.closeHandle(hStdOut);
		util.closeHandle(hStdErr);
		util.closeHandle(hProcess);
	}
}
