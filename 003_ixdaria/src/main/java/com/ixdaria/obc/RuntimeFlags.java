package com.ixdaria.obc;

/** Switches of the running client. */
public class RuntimeFlags
{
	/** This client (version 29) speaks the request forms of version 8 and later. */
	public static final boolean v8Plus = true;
}
