package com.ixdaria.obcs;

import java.util.Iterator;

/**
 * The listeners of one child process launched by {@link ProcessLauncher}.
 */
public class ProcessCaller extends EventBroadcaster
{
	public void broadcastFinished(int exitCode)
	{
		ProcessEvent e = new ProcessEvent(this, Integer.valueOf(exitCode));
		for (Iterator it = getListeners().iterator(); it.hasNext();)
		{
			Object l = it.next();
			if (l instanceof ProcessEventHandler)
			{
				((ProcessEventHandler) l).onFinished(e);
			}
		}
	}
}
