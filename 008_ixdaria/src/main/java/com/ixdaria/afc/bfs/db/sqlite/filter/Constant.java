package com.ixdaria.afc.bfs.db.sqlite.filter;

/**
 * What an index query lists, so that a filter knows which of its conditions apply.
 */
public class Constant
{
	public enum TYPE
	{
		FILE
	}
}
