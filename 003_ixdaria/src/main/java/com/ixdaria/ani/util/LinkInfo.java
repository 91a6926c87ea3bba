package com.ixdaria.ani.util;

/** The type and target of an existing entry that may be a link; see LinkAwareFile. */
public class LinkInfo extends LinkAwareFile
{
	public LinkInfo(String path)
	{
		super(path);
	}
}
