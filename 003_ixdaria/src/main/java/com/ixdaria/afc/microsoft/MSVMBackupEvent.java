/*
 * Adds snapshot notifications to GeneralEvent: each fire method wraps its payload in a single
 * ObjectEvent with this as the source, then passes that same event to every registered listener in
 * iteration order. Listeners are cast to MSVMBackupEvent$Listener, so any other listener type that
 * is registered causes a ClassCastException.
 */
package com.ixdaria.afc.microsoft;

import com.ixdaria.afc.event.GeneralEvent;
import com.ixdaria.afc.event.ObjectEvent;

import java.util.Iterator;

public class MSVMBackupEvent extends GeneralEvent {
   public final void fireStartSnapShotEvent(Object s) {
      ObjectEvent givt = new ObjectEvent(this, s);
      Iterator it = this.listeners.iterator();
      while(it.hasNext()) {
         ((MSVMBackupEvent$Listener)it.next()).doStartSnapShot(givt);
      }

   }

   public final void fireFinishSnapShotEvent(Object s) {
      ObjectEvent givt = new ObjectEvent(this, s);
      Iterator it = this.listeners.iterator();
      while(it.hasNext()) {
         ((MSVMBackupEvent$Listener)it.next()).doFinishSnapShot(givt);
      }

   }

   public final void fireRetrySnapShotEvent(Object s) {
      ObjectEvent givt = new ObjectEvent(this, s);
      Iterator it = this.listeners.iterator();
      while(it.hasNext()) {
         ((MSVMBackupEvent$Listener)it.next()).doRetrySnapShot(givt);
      }

   }
}
