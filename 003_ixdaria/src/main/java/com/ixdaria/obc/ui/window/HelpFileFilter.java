/*
 * Accepts any file whose name starts with obc_help, regardless of directory.
 */
package com.ixdaria.obc.ui.window;

import java.io.File;
import java.io.FilenameFilter;

final class HelpFileFilter implements FilenameFilter
{

	@Override
	public boolean accept(File dir, String name)
	{
		if (name.startsWith("obc_help"))
		{
			return true;
		}
		
		return false;
	}

}
