/*
 * Relays log events to the CdpUploadJob's backup-set event source, passing each ObjectEvent on
 * unchanged at its own level: info, warn or error. It holds no state beyond the job reference.
 */
package com.ixdaria.obc.core.bset.file.cdp;

import com.ixdaria.afc.event.ObjectEvent;
import com.ixdaria.afc.util.LogListenerAdapter;

public class CdpLogListener extends LogListenerAdapter
{
  private final CdpUploadJob cdpJob;

  public CdpLogListener(CdpUploadJob cdpUploadJob)
  {
    this.cdpJob = cdpUploadJob;
  }

  public void onLogInfo(ObjectEvent event)
  {
    CdpUploadJob.getBackupSetEvent(cdpJob).fireLogInfoEvent(event);
  }

  public void onLogWarn(ObjectEvent event)
  {
    CdpUploadJob.getBackupSetEvent(cdpJob).fireLogWarnEvent(event);
  }

  public void onLogError(ObjectEvent event)
  {
    CdpUploadJob.getBackupSetEvent(cdpJob).fireLogErrorEvent(event);
  }
}
