/*
 * Logs the start of a backup to the CdpLogStartBackup servlet. The path prefix comes from the
 * inherited getSubAdminHost, so it follows the backup set's server id, and the parent constructor
 * still adds the encrypted computer details.
 */
package com.ixdaria.obc.core.bset.rpc;

import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcConstants;

public class CdpLogStartBackupRpc extends LogStartBackupRpc
{
	public CdpLogStartBackupRpc(AppConfig obc, String protocol, String host, BackupSet backupSet, String lang, int passwdStatus)
	{
		super(obc, protocol, host, backupSet, lang, passwdStatus);
	}

	public String getStubURI()
	{
		// Only the servlet name is changed here. Routing by the set's server id stays in the
		// parent.
		String suffix = new StringBuffer().append(getSubAdminHost()).append("CdpLogStartBackup.").append(ObcConstants.servletExtension).toString();

		return new StringBuffer().append(suffix).append(getUriParams()).toString();
	}
}
