/*
 * Base for restore sources, which holds a size that starts at zero and has a label and a key.
 */
package com.ixdaria.cloudbacko;

public abstract class RestoreItem
{
	protected long size = 0L;
	
	protected RestoreItem()
	{
	}
	
	protected abstract String getLabel();
	protected abstract String getKey();
}
