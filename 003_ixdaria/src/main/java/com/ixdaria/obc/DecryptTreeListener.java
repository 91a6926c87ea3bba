/*
 * Listener that cancels its owner's current BackupNameFinder worker whenever any event reaches it.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.ObjectEvent;

class DecryptTreeListener extends EventListener2 {
  private final DecryptFileSetTree owner;
  
  DecryptTreeListener(DecryptFileSetTree owner) {
    super();
    this.owner = owner;
  }
  
  public void onEvent(ObjectEvent event) {
    this.owner.worker.cancel();
  }
}
