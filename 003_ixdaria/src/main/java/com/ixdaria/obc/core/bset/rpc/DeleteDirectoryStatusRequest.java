/*
 * Backup-block request for the CdpGetDeleteDirectoryStatus stub. BackupSetDispatcher sends a new
 * one on each poll while it waits for a directory deletion and reads the one-line reply.
 */
package com.ixdaria.obc.core.bset.rpc;

import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcConstants;

public class DeleteDirectoryStatusRequest extends BackupBlock{

  public DeleteDirectoryStatusRequest(String backupUser, String password, String host, String protocol, int maxRetry, AppConfig obmAgent){
     super( backupUser, password, host, protocol, maxRetry, obmAgent);
  }
  
  public String getStubURI()
  {
    return AppConfig.getProduct().getUriPrefix() + "CdpGetDeleteDirectoryStatus." + ObcConstants.STUB_EXTENSION + resolveServerAddress();
  }
    
}
