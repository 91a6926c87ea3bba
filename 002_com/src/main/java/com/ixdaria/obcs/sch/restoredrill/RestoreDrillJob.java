package com.ixdaria.obcs.sch.restoredrill;

/**
 * The restore drill job table of the client scheduler (in scheduler.db).
 */
public class RestoreDrillJob extends com.ixdaria.obx.util.restoredrill.management.RestoreDrillJob
{
	@Override
	public String getTableName()
	{
		return "client_restore_drill_job";
	}
}
