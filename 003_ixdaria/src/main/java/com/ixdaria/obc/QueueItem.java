package com.ixdaria.obc;

/** A file waiting in a backup set's queue: type 1 closes it, type 0 closes and deletes it. */
public class QueueItem
{
	private final byte type;
	private final BufferedRandomAccessFile raf;

	public QueueItem(byte type, BufferedRandomAccessFile raf)
	{
		this.type = type;
		this.raf = raf;
	}

	public byte getType()
	{
		return type;
	}

	public BufferedRandomAccessFile getRandomAccessFile()
	{
		return raf;
	}
}
