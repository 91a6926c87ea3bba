/*
 * Checked exception for native activity library load failures; the one-argument form builds the
 * localized UNABLE_LOAD_DLL message around the given name.
 */
package com.ixdaria.obc.core.idlebkp;

import com.ixdaria.obc.core.AppConfig;

public class ActivityLoadException extends Exception
{
	public ActivityLoadException(String name)
	{
		super(AppConfig.getObcRes().getMessage("UNABLE_LOAD_DLL", name));
	}

	public ActivityLoadException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
