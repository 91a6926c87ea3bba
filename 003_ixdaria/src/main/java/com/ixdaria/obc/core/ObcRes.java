package com.ixdaria.obc.core;

import com.ixdaria.obc.BaseRes;

/** The client's messages (bundle "ObcCoreRes"); the language is set for all with setLanguage. */
public class ObcRes extends BaseRes
{
	public ObcRes(String name)
	{
		super(name);
	}
}
