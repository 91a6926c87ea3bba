package com.ixdaria.cloudbacko.core.bset.nixbaremetal;

/** A task of the restore wizard, named by its key. */
public interface RestoreTask
{
	String getKey();
}
