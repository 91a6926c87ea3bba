/*
 * Sends a start-backup request marked SKIP_BACKUP=Y, passing "" and 0 as the last two arguments to
 * LogStartBackupRpc. Servers at or above the version checked in getStubURI() get the parent's
 * stub, and older servers get the StartBackup stub under the default prefix.
 */
package com.ixdaria.obc.core.bset.rpc;

import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcConstants;

public class StartBackup extends LogStartBackupRpc
{
    public StartBackup(AppConfig projectInfo, String loginName, String password, BackupSet bProfile,
                       BackupMode mode)
    {
        super(projectInfo, loginName, password, bProfile, "", mode, 0);
        set("SKIP_BACKUP", "Y");
    }

    public String getStubURI()
    {
        if (projectInfo.isServerVersionAtLeast("6.9.2.3"))
        {
            return super.getStubURI();
        }

        StringBuffer sb = new StringBuffer();
        sb.append(AppConfig.getProduct().getDefaultUrlPrefix());
        sb.append("StartBackup.");
        sb.append(ObcConstants.STUB_SUFFIX);
        sb.append(resolveServerAddress());
        return sb.toString();
    }
}
