/*
 * Gives subclasses the platform line separator and the shared application message resources.
 */
package com.ixdaria.obc.ui;

import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcRes;

public class ObcUiConstants implements UiBase
{
	public static final String lineSeparator = System.getProperty("line.separator");
	protected static ObcRes resources = AppConfig.getObcRes();
}
