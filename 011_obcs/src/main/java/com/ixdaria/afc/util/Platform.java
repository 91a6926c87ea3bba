package com.ixdaria.afc.util;

/** The operating system this program runs on, as an object; see getInstance. */
public class Platform
{
	private static Platform instance;

	protected Platform()
	{
	}

	/** A UnixPlatform on a Unix other than Linux and macOS, else a plain Platform. */
	public static synchronized Platform getInstance()
	{
		if (instance == null)
			instance = UnixPlatform.IS_SUPPORTED ? new UnixPlatform() : new Platform();
		return instance;
	}
}
