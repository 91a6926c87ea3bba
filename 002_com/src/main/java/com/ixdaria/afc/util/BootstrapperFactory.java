package com.ixdaria.afc.util;

/**
 * Gives the bootstrapper named by the system property
 * <code>com.ixdaria.afc.util.Bootstrapper</code> (a class with a no-argument constructor), or
 * null when none is named.
 */
public class BootstrapperFactory
{
	public static final String PROPERTY = "com.ixdaria.afc.util.Bootstrapper";

	public static Bootstrapper create()
	{
		String name = System.getProperty(PROPERTY);
		if (name == null || name.isEmpty())
		{
			return null;
		}
		try
		{
			return (Bootstrapper) Class.forName(name).getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException | ClassCastException e)
		{
			System.out.println("[BootstrapperFactory] Cannot create bootstrapper " + name + ": " + e);
			return null;
		}
	}
}
