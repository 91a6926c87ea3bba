package com.ixdaria.obc;

/**
 * Key of the CDP file list table (core.bset.file.cdp.CDPFileList): the path text of a queued
 * change. The table loads it by name.
 */
public class dS extends SimpleKey
{
	public dS()
	{
		super();
	}

	public dS(String text)
	{
		super(text);
	}

	public Object clone()
	{
		return new dS(getText());
	}
}
