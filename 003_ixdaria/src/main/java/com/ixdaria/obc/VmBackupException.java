package com.ixdaria.obc;

/**
 * A VM's backup stopped at a step whose name is the message (CREATE or REMOVE of the backup
 * snapshot, SKIP of a powered-on VM); the cause, if any, tells why.
 */
public class VmBackupException extends ConfigException
{
	public VmBackupException(String step)
	{
		super(step);
	}

	public VmBackupException(String step, Throwable cause)
	{
		super(step, cause);
	}
}
