package com.ixdaria.afc.util;

/** Names of Windows volumes and folders that are never read through a shadow copy. */
public class ShadowCopyExclusion
{
	private static final String[] EXCLUDED = { "System Volume Information", "$Recycle.Bin", "RECYCLER", "pagefile.sys", "hiberfil.sys", "swapfile.sys" };

	public static String[] getExcludedNames()
	{
		return EXCLUDED.clone();
	}
}
