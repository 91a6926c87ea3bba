package com.ixdaria.obx.cxp.cpf.policy.userSettings;

/**
 * The e-mail report options of a policy.
 */
public class EmailReportSettings
{
	/**
	 * Which restore drill jobs the restore drill report lists.
	 */
	public enum RestoreDrillReportType
	{
		EVERY_RESTORE_DRILL, EVERY_RESTORE_DRILL_WITH_CORRUPTED_DATA
	}
}
