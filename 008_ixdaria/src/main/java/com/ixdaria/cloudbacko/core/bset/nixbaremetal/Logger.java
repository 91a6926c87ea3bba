package com.ixdaria.cloudbacko.core.bset.nixbaremetal;

/** Where the bare-metal restore steps write their progress and ask whether the job was cancelled. */
public interface Logger
{
	enum LogCtrl
	{
		NORMAL, DEBUG
	}

	void log(String msg);

	void debug(String msg);

	void error(Throwable e);

	boolean isEnabled(LogCtrl logCtrl);

	boolean isCancelled();

	String format(String info);
}
