/*
 * Sends a permission-update request built from the backup set, job and OTHERS fields, and the four
 * classes differ only in the stub URI. The base class and CDPFile use the default URL prefix,
 * while MSVM and VMware use their own product prefixes. CDPFile names the CdpUpdatePermission stub
 * instead, and every class appends the query from resolveServerAddress().
 */
package com.ixdaria.obc.core.bset.rpc;

import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcConstants;

public class UpdatePermission extends BackupBlock
{
    public UpdatePermission(String loginName, String password, String backupSet, String backupJob, int timeout, String others, AppConfig projectInfo)
    {
        super(loginName, password, backupSet, backupJob, timeout, others, projectInfo);
    }

    /**
     * Gives prefix + "UpdatePermission." + stub suffix + "?u=...", with the query built from the
     * request's fields on each call.
     */
    public String getStubURI()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(AppConfig.getProduct().getDefaultUrlPrefix());
        sb.append("UpdatePermission.");
        sb.append(ObcConstants.STUB_SUFFIX);
        sb.append(resolveServerAddress());
        return sb.toString();
    }

    /**
     * Same request and stub name, under the MSVM URL prefix.
     */
    public static class MSVM extends UpdatePermission
    {
        public MSVM(String loginName, String password, String backupSet, String backupJob, int timeout, String others, AppConfig projectInfo)
        {
            super(loginName, password, backupSet, backupJob, timeout, others, projectInfo);
        }

        public String getStubURI()
        {
            StringBuffer sb = new StringBuffer();
            sb.append(AppConfig.getProduct().getMsvmUrlPrefix());
            sb.append("UpdatePermission.");
            sb.append(ObcConstants.STUB_SUFFIX);
            sb.append(resolveServerAddress());
            return sb.toString();
        }
    }

    /**
     * Same request and stub name, under the VMware URL prefix.
     */
    public static class VMware extends UpdatePermission
    {
        public VMware(String loginName, String password, String backupSet, String backupJob, int timeout, String others, AppConfig projectInfo)
        {
            super(loginName, password, backupSet, backupJob, timeout, others, projectInfo);
        }

        public String getStubURI()
        {
            StringBuffer sb = new StringBuffer();
            sb.append(AppConfig.getProduct().getVmwareUrlPrefix());
            sb.append("UpdatePermission.");
            sb.append(ObcConstants.STUB_SUFFIX);
            sb.append(resolveServerAddress());
            return sb.toString();
        }
    }

    /**
     * Keeps the default prefix but sends to the CdpUpdatePermission stub.
     */
    public static class CDPFile extends UpdatePermission
    {
        public CDPFile(String loginName, String password, String backupSet, String backupJob, int timeout, String others, AppConfig projectInfo)
        {
            super(loginName, password, backupSet, backupJob, timeout, others, projectInfo);
        }

        public String getStubURI()
        {
            StringBuffer sb = new StringBuffer();
            sb.append(AppConfig.getProduct().getDefaultUrlPrefix());
            sb.append("CdpUpdatePermission.");
            sb.append(ObcConstants.STUB_SUFFIX);
            sb.append(resolveServerAddress());
            return sb.toString();
        }
    }
}
