package com.ixdaria.obcs;

import com.ixdaria.afc.util.Gate;

/**
 * A gate under the names of the database schedulers: waitFor blocks until stop() or the timeout.
 */
public class StopSignal extends Gate
{
	public void stop()
	{
		open();
	}

	public void waitFor(long millis)
	{
		await(millis);
	}
}
