/*
 * Callbacks for backup progress messages and for snapshot start, finish and retry; each callback
 * receives an ObjectEvent.
 */
package com.ixdaria.afc.microsoft;

import com.ixdaria.afc.event.ObjectEvent;

import java.util.EventListener;

public interface MSVMBackupEvent$Listener extends EventListener
{
    void doInfo(ObjectEvent g);
    
    void doWarn(ObjectEvent g);
    
    void doError(ObjectEvent g);
    
    void doStartSnapShot(ObjectEvent g);
    
    void doFinishSnapShot(ObjectEvent g);
    
    void doRetrySnapShot(ObjectEvent g);
}
