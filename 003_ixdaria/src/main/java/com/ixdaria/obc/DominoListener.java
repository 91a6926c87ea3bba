/*
 * Turns each of four backup-ending events (cancelled, stopped, interrupted, aborted) into the
 * static cancel flag of LotusDominoBackup. The recursive backup methods poll that flag between
 * steps. archiveTranslogs registers this listener only for the duration of a run.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.EventListenerAdapter;
import com.ixdaria.afc.event.ObjectEvent;

class DominoListener extends EventListenerAdapter
{
   private final LotusDominoBackup owner;

    DominoListener(LotusDominoBackup lotusDominoBackup)
    {
        owner = lotusDominoBackup;
    }

   /**
    * Every handler sets the same static flag, so any instance's run notices the request at its
    * next check.
    */
   public void onBackupCancelled(ObjectEvent e)
   {
       LotusDominoBackup.setCancelled(true);
   }
   
   public void onBackupStopped(ObjectEvent e)
   {
       LotusDominoBackup.setCancelled(true);
   }
   
   public void onBackupInterrupted(ObjectEvent e)
   {
       LotusDominoBackup.setCancelled(true);
   }
   
   public void onBackupAborted(ObjectEvent e)
   {
       LotusDominoBackup.setCancelled(true);
   }
}
