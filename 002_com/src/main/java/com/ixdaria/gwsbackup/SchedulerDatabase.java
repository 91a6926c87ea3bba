/*
 * Opens the job database file scheduler.db under the given home and, when the info table exists
 * but holds no version entry, records version 1000. The two overrides give the base class the
 * restore-drill job class and the plain info table class.
 */
package com.ixdaria.gwsbackup;

import com.ixdaria.obx.core.InfoTable;
import com.ixdaria.obx.core.JobDatabase;
import com.ixdaria.obx.util.restoredrill.management.RestoreDrillJob;

import java.io.File;
import java.sql.SQLException;

public class SchedulerDatabase extends JobDatabase
{
	public SchedulerDatabase(String appHome) throws SQLException
	{
		super(appHome + File.separator + "scheduler.db");

		// check if the info table exists
		if (jobInfoTable == null)
		{
			// A null info table ends construction with no version written.
			return;
		}

		String version = jobInfoTable.getValue("version");
		if (version == null)
		{
			// insert version info to the info table
			jobInfoTable.insertInfo("version", "1000");
		}
	}

	@Override
	protected Class<? extends RestoreDrillJob> getJobClass()
	{
		return com.ixdaria.obcs.sch.restoredrill.RestoreDrillJob.class;
	}

	@Override
	protected Class<? extends InfoTable> getInfoTableClass()
	{
		return InfoTable.class;
	}
}
