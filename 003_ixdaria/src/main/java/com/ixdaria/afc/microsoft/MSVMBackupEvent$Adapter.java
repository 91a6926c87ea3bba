/*
 * No-op bodies for all six MSVMBackupEvent$Listener callbacks, so a subclass overrides only the
 * events it handles.
 */
package com.ixdaria.afc.microsoft;

import com.ixdaria.afc.event.ObjectEvent;

public abstract class MSVMBackupEvent$Adapter implements MSVMBackupEvent$Listener {
   public void doInfo(ObjectEvent e) {
   }

   public void doWarn(ObjectEvent e) {
   }

   public void doError(ObjectEvent e) {
   }

   public void doStartSnapShot(ObjectEvent e) {
   }

   public void doFinishSnapShot(ObjectEvent e) {
   }

   public void doRetrySnapShot(ObjectEvent e) {
   }
}
