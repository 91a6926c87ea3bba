package com.ixdaria.obc.core.bset.rpc;

/**
 * Each code is the single letter sent as BACKUP_JOB_MODE.
 */
public enum BackupMode
{
	MANUAL("M"), SCHEDULE("S"), SERVERINIT("R"); // M = Manual, S = schedule, R = Server Initiated
	private String code;
	private BackupMode(String code2)
	{
		code = code2;
	}
	public String getCode()
	{
		return code;
	}
}
