/*
 * Backup-block request with no extra parameters for the GetFileList stub. Its URI is the product
 * prefix, the stub name and extension, then the resolved server address.
 */
package com.ixdaria.obc.core.bset.rpc;

import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcConstants;

public class FileListRequest
    extends BackupBlock
{
    public FileListRequest(String loginName, String password, String host, String protocol,
        int maxRetry, AppConfig obmAgent)
    {
        super(loginName, password, host, protocol, maxRetry, obmAgent);
    }

    public String getStubURI()
    {
        return AppConfig.getProduct().getUriPrefix() + "GetFileList." + ObcConstants.STUB_EXTENSION + resolveServerAddress();
    }
}
