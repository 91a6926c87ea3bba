/*
 * Pairs the extra restore work area with whichever storage item was chosen.
 */
package com.ixdaria.cloudbacko;

public class WorkAreaAssignment extends Assignment<WorkAreaItem, StorageItem>
{
	WorkAreaAssignment(WorkAreaItem src, StorageItem dst)
	{
		super(src, dst);
	}
}
