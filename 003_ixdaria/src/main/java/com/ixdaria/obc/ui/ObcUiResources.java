/*
 * Exposes a shared FreeEditionMessages instance named ObcUIRes; SizeFormat takes its unit words
 * from it.
 */
package com.ixdaria.obc.ui;

import com.ixdaria.obc.FreeEditionMessages;

public class ObcUiResources extends FreeEditionMessages
{
	public  static final FreeEditionMessages resources = new FreeEditionMessages("ObcUIRes");

	public ObcUiResources(String edition)
	{
		super(edition);
	}
}
