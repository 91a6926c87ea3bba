package com.ixdaria.afc.util;

/** The name of a virtual machine as a file name: characters a file name cannot hold become '_'. */
public class VmNameFormatter
{
	public static String format(String name)
	{
		return name == null ? "" : name.replaceAll("[\\\\/:*?\"<>|]", "_");
	}
}
