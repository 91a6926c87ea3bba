package com.ixdaria.obc;

/**
 * Body of the SCPOutputStream thread: connects the Scp session, marks the stream ready, then copies
 * the pipe's input side to the remote file. The stream is marked finished however the copy ends.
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
