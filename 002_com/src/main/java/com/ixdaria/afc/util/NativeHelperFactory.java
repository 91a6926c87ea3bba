package com.ixdaria.afc.util;

import com.ixdaria.ani.util.WinProcessInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Gives the process helper of this computer; it reads the process table through the JVM's
 * process API.
 */
public class NativeHelperFactory
{
	private static final NativeHelper instance = new NativeHelper()
	{
		@Override
		public List<WinProcessInfo> getProcessInfo(String sExecutableName)
		{
			List<WinProcessInfo> list = new ArrayList<WinProcessInfo>();
			ProcessHandle.allProcesses().forEach(h -> {
				String cmd = h.info().command().orElse(null);
				if (cmd != null && new File(cmd).getName().equalsIgnoreCase(sExecutableName))
				{
					list.add(new WinProcessInfo(h.pid(), new File(cmd).getName(), h.info().commandLine().orElse(cmd)));
				}
			});
			return list;
		}
	};

	public static NativeHelper getInstance()
	{
		return instance;
	}
}
