package com.ixdaria.afc.util;

/** Windows system files that a restore does not overwrite. */
public class ProtectedFiles
{
	private static final String[] NAMES = { "C:\\pagefile.sys", "C:\\hiberfil.sys", "C:\\swapfile.sys" };

	public static String[] getNames()
	{
		return NAMES.clone();
	}
}
