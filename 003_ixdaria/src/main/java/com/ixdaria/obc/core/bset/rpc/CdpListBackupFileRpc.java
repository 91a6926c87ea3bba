package com.ixdaria.obc.core.bset.rpc;

import com.ixdaria.obc.core.AppConfig;

public class CdpListBackupFileRpc extends ListBackupFileRpc
{
	public CdpListBackupFileRpc(AppConfig obc)
	{
		super(obc);
	}

	/**
	 * Points the backup file listing at the cdpListBackupFile.do action in place of the parent's
	 * ListBackupFile.do. The obc argument is not read.
	 */
	protected String getBackupFileListUrl(AppConfig obc)
	{
		return new StringBuffer().append(AppConfig.getProduct().getActionPath()).append("cdpListBackupFile.do").toString();
	}
}
