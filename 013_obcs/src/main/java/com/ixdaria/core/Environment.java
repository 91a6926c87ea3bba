package com.ixdaria.core;

import com.ixdaria.afc.util.WindowsUtil;

/**
 * The product environment the client runs in (its brand decides the names of its drivers and
 * services), and the system registry it reads them from.
 */
public abstract class Environment
{
	/** Reads values of the Windows registry. */
	public interface Registry
	{
		/** The value at KEY_PATH\VALUE_NAME; "" when there is none. */
		String getRegistryString(String path);
	}

	private static Environment instance;

	private static final Registry registry = new Registry()
	{
		public String getRegistryString(String path)
		{
			if (!WindowsUtil.available)
				return "";
			String v = new WindowsUtil().getRegistryString(path);
			return v == null ? "" : v;
		}
	};

	/** The environment set by the program's start; the standard one when none was set. */
	public static synchronized Environment getInstance()
	{
		if (instance == null)
			instance = new com.ixdaria.obcs.StandardEnvironment();
		return instance;
	}

	public static synchronized void setInstance(Environment environment)
	{
		instance = environment;
	}

	public static Registry getRegistry()
	{
		return registry;
	}

	/** Name of the product, e.g. in service names. */
	public abstract String getProductName();
}
