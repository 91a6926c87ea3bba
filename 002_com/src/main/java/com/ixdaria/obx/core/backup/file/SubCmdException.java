package com.ixdaria.obx.core.backup.file;

/**
 * No sub-command can be started now; the caller polls again later.
 */
public class SubCmdException extends Exception
{
	public SubCmdException(String message)
	{
		super(message);
	}
}
