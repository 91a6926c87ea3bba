package com.ixdaria.obcs;

import com.ixdaria.afc.util.Gate;

/**
 * A {@link Gate} under the names the scheduler threads use: sleep waits until the time is up or
 * the sleeper is woken up; once woken up, every later sleep returns at once.
 */
public class Sleeper extends Gate
{
	public void sleep(long millis)
	{
		await(millis);
	}

	public void wakeUp()
	{
		open();
	}
}
