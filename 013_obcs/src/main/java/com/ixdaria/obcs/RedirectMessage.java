package com.ixdaria.obcs;

/**
 * A read request of the redirector driver: which redirected file, at which offset, how many
 * bytes. The native getMessage fills it in; the header identifies it in the reply.
 */
public class RedirectMessage
{
	private final RunDirectRedirector owner;
	private long messageHeader;
	private String path;
	private long offset;
	private int size;

	public RedirectMessage(RunDirectRedirector owner)
	{
		this.owner = owner;
	}

	/** Called by the native side. */
	public void set(long messageHeader, String path, long offset, int size)
	{
		this.messageHeader = messageHeader;
		this.path = path;
		this.offset = offset;
		this.size = size;
	}

	public RunDirectRedirector getOwner() { return owner; }

	public long getMessageHeader() { return messageHeader; }

	public String getPath() { return path; }

	public long getOffSet() { return offset; }

	public int getSize() { return size; }
}
