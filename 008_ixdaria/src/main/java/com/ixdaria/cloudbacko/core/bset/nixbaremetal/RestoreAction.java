package com.ixdaria.cloudbacko.core.bset.nixbaremetal;

/** A restore step that writes a target device, keyed in a job by that device's name. */
public interface RestoreAction
{
	void execute() throws Exception;
}
