package com.ixdaria.cloudbacko;

import com.ixdaria.cloudbacko.core.bset.nixbaremetal.Logger;

/** What a bare-metal restore job runs in: the logger of the restore. */
public class JobContext
{
	private final Logger logger;

	public JobContext(Logger logger)
	{
		this.logger = logger;
	}

	public Logger getLogger()
	{
		return logger;
	}
}
