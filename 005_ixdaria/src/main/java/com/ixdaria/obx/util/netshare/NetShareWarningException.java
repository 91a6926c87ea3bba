package com.ixdaria.obx.util.netshare;

/**
 * A network share that cannot be used now; the run goes on without it.
 */
public class NetShareWarningException extends Exception
{
	public NetShareWarningException(String message)
	{
		super(message);
	}
}
