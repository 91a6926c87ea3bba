package com.ixdaria.obx.cxp.cloud;

import java.io.File;

/**
 * A filter of a backup set's source files: exclude filters reject what they match.
 */
public abstract class AbstractFilter
{
	/** Whether the file is backed up. */
	public abstract boolean accept(File file);

	/** Hidden filters are set by the product, not by the user. */
	public boolean isHidden()
	{
		return false;
	}
}
