package com.ixdaria.obc.core.bset.file;

import com.ixdaria.obc.core.BackupLogger;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Base checked exception for file backup errors.
 */
public class FileBackupException extends Exception
{
	public FileBackupException(String msg)
	{
		super(msg);
	}

	public FileBackupException(String msg, Throwable cause)
	{
		super(msg, cause);
	}

	/**
	 * Returns the stack trace text of the given {@code t} {@link Throwable}.
	 *<p/>
	 * @param t the {@link Throwable}
	 * <p/>
	 * @return the stack trace text of the given {@code t} {@link Throwable}
	 */
	public static String getStackTraceText(Throwable t)
	{
		// Debug mode returns the full stack trace; otherwise one line like "[java.io.IOException]
		// a, caused by [java.lang.Exception] b".
		if(BackupLogger.debug)
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);
			PrintStream ps = new PrintStream(baos);
			try
			{
				t.printStackTrace(ps);
			}
			finally
			{
				ps.close();
			}

			return baos.toString();
		}
		else
		{
			StringBuffer sb = new StringBuffer(1024);
			Throwable tmp = t;
			do
			{
				if (tmp != t)
				{
					sb.append(", caused by ");
				}
				sb.append("[");
				sb.append(tmp.getClass().getName());
				sb.append("] ");
				// A null message is appended as the text "null".
				sb.append(tmp.getMessage());

				tmp = tmp.getCause();
			}
			while (tmp != null);

			return sb.toString();
		}
	}
}
