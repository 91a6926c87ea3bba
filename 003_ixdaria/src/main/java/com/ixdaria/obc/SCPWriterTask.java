package com.ixdaria.obc;

/**
 * Body of the SCPOutputStream thread: connects the Scp session, marks the stream ready, then copies
 * the pipe's input side to the remote file. The stream is marked finished however the copy ends; a
 * failure is kept for the stream's close, and the pipe's input side is closed so writes no longer wait.
 */
class SCPWriterTask implements Runnable
{
	private final SCPOutputStream owner;

	SCPWriterTask(SCPOutputStream owner)
	{
		this.owner = owner;
	}

	public void run()
	{
		try
		{
			owner.scp.connect();
			owner.ready = true;
			owner.scp.upload(owner.inputStream, owner.size, owner.remoteDir, owner.fileName);
		}
		catch (Throwable t)
		{
			owner.error = t;
			try
			{
				owner.inputStream.close();
			}
			catch (java.io.IOException ignored)
			{
			}
			if (SCPOutputStream.debug)
				System.out.println("[SCPWriterTask] " + owner.remoteDir + owner.fileName + " failed: " + t.getMessage());
		}
		finally
		{
			owner.finished = true;
			owner.scp.disconnect();
		}
	}
}
