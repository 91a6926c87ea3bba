/*
 * Overrides getBackupFileListUrl from RestoreListCmd to return the ListBackupFile.do action under
 * the product's action path. CdpListBackupFileRpc overrides it again with its own action.
 */
package com.ixdaria.obc.core.bset.rpc;

import com.ixdaria.obc.RestoreListCmd;
import com.ixdaria.obc.core.AppConfig;

public class ListBackupFileRpc extends RestoreListCmd
{
	public ListBackupFileRpc(AppConfig obc)
	{
		super(obc);
	}

	protected String getBackupFileListUrl(AppConfig obc)
	{
		return new StringBuffer().append(AppConfig.getProduct().getActionPath()).append("ListBackupFile.do").toString();
	}
}
