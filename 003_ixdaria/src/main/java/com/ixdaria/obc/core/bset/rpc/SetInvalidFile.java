/*
 * Sends one file's entry, made of the backup set, job, BACKUP_IN_JOB, FILE_TYPE and PATH, to the
 * SetInvalidFile stub under the default URL prefix. The PATH value also supplies the shortened
 * name query value.
 */
package com.ixdaria.obc.core.bset.rpc;

import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcConstants;

public class SetInvalidFile extends BackupBlock
{
    public SetInvalidFile(String loginName, String password, String backupSet, String backupJob, String backupInJob, String type, AppConfig projectInfo, String path)
    {
        super(loginName, password, backupSet, backupJob, backupInJob, type, projectInfo, path);
    }

    public String getStubURI()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(AppConfig.getProduct().getDefaultUrlPrefix());
        sb.append("SetInvalidFile.");
        sb.append(ObcConstants.STUB_SUFFIX);
        sb.append(resolveServerAddress());
        return sb.toString();
    }
}
