package com.ixdaria.afc.util;

public class Logger
{
	/** Cuts the resource fork of a restored Mac file back to its original size. */
	public void setFork(String path, long size) throws java.io.IOException
	{
		java.io.RandomAccessFile fork = new java.io.RandomAccessFile(path + "/..namedfork/rsrc", "rw");
		try
		{
			fork.setLength(size);
		}
		finally
		{
			fork.close();
		}
	}
}
