/*
 * Builds a backup-block request for the GetChecksum stub. It carries the checksum job, and adds
 * CHECKSUM=LAST only when the job type is "I".
 */
package com.ixdaria.obc.core.bset.rpc;

import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcConstants;

public class ChecksumRequest
    extends BackupBlock
{
    public ChecksumRequest(String loginName, String password, String host, String protocol,
        String callerId, int numRetry, AppConfig obcAgent, String jobType, String chkJob)
    {
        super(loginName, password, host, protocol, numRetry, callerId, obcAgent);
        if ("I".equals(jobType))
        {
            set("CHECKSUM", "LAST");
        }
        set("CHK_JOB", chkJob);
    }

    public String getStubURI()
    {
        // The URI is the product prefix, then the stub name with its extension, then the resolved
        // server address.
        return AppConfig.getProduct().getUriPrefix() + "GetChecksum." + ObcConstants.STUB_EXTENSION
            + resolveServerAddress();
    }
}
