package com.ixdaria.afc.util;

/** Helpers to look at the causes of an exception. */
public class ThrowableUtil
{
	/** True when the exception or one of its causes is an instance of one of the classes. */
	public static boolean isInstanceOfAny(Throwable t, Class[] classes)
	{
		for (Throwable c = t; c != null; c = c.getCause() == c ? null : c.getCause())
		{
			for (int i = 0; classes != null && i < classes.length; i++)
			{
				if (classes[i].isInstance(c))
					return true;
			}
		}
		return false;
	}
}
