package com.ixdaria.obc;

/**
 * A Windows system backup's file inventory (MsWindowsSystemBackup) cannot be built, e.g. because
 * the platform does not support it.
 */
public class InventoryException extends Exception
{
	public InventoryException()
	{
	}

	public InventoryException(String message)
	{
		super(message);
	}
}
