package com.ixdaria.afc.util;

import java.util.ArrayList;
import java.util.List;

/** The hooks registered while a job runs. */
public class HookRegistry
{
	private final List hooks = new ArrayList();

	public synchronized void add(Object hook)
	{
		hooks.add(hook);
	}

	public synchronized void remove(Object hook)
	{
		hooks.remove(hook);
	}
}
