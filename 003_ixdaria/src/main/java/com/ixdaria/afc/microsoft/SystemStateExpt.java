/*
 * Checked exception for system state work; the nested SystemStateNotAvailable lets callers catch
 * that case apart from the base.
 */
package com.ixdaria.afc.microsoft;

public class SystemStateExpt extends Exception
{
	public SystemStateExpt()
	{
	}

	public SystemStateExpt(String message)
	{
		super(message);
	}

	public static class SystemStateNotAvailable extends SystemStateExpt
	{
		public SystemStateNotAvailable()
		{
		}

		public SystemStateNotAvailable(String message)
		{
			super(message);
		}
	}
}
