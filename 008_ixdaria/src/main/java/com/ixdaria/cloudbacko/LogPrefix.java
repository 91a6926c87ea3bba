/*
 * Builds a fixed log prefix of the form "[hash][Class.method] " once, at construction.
 */
package com.ixdaria.cloudbacko;

public class LogPrefix
{
	private String prefix;

	public LogPrefix(Object caller, String className, String method)
	{
		prefix = "[" + caller.hashCode() + "][" + className + '.' + method + "] ";
	}

	@Override
	public String toString()
	{
		return prefix;
	}
}
