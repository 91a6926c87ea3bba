package com.ixdaria.afc.jcom;

/**
 * COM state of each thread for IJCom$Impl: 0 until COM is initialized on the thread.
 */
class IJCom$Impl$COMImplThreadLocal extends ThreadLocal
{
	protected Object initialValue()
	{
		return Integer.valueOf(0);
	}
}
