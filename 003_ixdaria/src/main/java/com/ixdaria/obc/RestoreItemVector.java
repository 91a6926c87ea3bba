/*
 * Vector holding BackupSetEntry items, which are added through addItem.
 */
package com.ixdaria.obc;

import java.util.Vector;

public class RestoreItemVector extends Vector
{

	public RestoreItemVector(int initialCapacity, int capacityIncrement)
	{
		super(initialCapacity, capacityIncrement);
	}

	public void addItem(BackupSetEntry item)
	{
		this.addElement(item);
	}
}
