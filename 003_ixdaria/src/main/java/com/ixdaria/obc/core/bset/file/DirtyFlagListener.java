/*
 * Cancels the owning BackupRequestTask when any of twelve specific events arrives. Each handler
 * has the same body: it sets the owner's cancelled flag and then calls taskParams.update(). Events
 * not overridden here get EventListenerAdapter's behaviour.
 */
package com.ixdaria.obc.core.bset.file;

import com.ixdaria.afc.event.EventListenerAdapter;
import com.ixdaria.afc.event.ObjectEvent;

class DirtyFlagListener extends EventListenerAdapter
{
    /**
     * Writes the owner's fields directly, which works because both classes sit in the same
     * package.
     */
    private final BackupRequestTask owner;

    DirtyFlagListener(BackupRequestTask owner)
    {
        this.owner = owner;
    }

    public void onEvent8(ObjectEvent event)
    {
        // The flag is set before update() runs; a repeated event sets it to true again, which
        // leaves the flag unchanged.
        owner.cancelled = true;
        owner.taskParams.update();
    }

    public void onEvent9(ObjectEvent event)
    {
        owner.cancelled = true;
        owner.taskParams.update();
    }

    public void onEvent10(ObjectEvent event)
    {
        owner.cancelled = true;
        owner.taskParams.update();
    }

    public void onEvent11(ObjectEvent event)
    {
        owner.cancelled = true;
        owner.taskParams.update();
    }

    public void onEvent14(ObjectEvent event)
    {
        owner.cancelled = true;
        owner.taskParams.update();
    }

    public void onEvent12(ObjectEvent event)
    {
        owner.cancelled = true;
        owner.taskParams.update();
    }

    public void onEvent13(ObjectEvent event)
    {
        owner.cancelled = true;
        owner.taskParams.update();
    }

    public void onEvent55(ObjectEvent event)
    {
        owner.cancelled = true;
        owner.taskParams.update();
    }

    public void onEvent56(ObjectEvent event)
    {
        owner.cancelled = true;
        owner.taskParams.update();
    }

    public void onEvent63(ObjectEvent event)
    {
        owner.cancelled = true;
        owner.taskParams.update();
    }

    public void onEvent64(ObjectEvent event)
    {
        owner.cancelled = true;
        owner.taskParams.update();
    }

    public void onEvent62(ObjectEvent event)
    {
        owner.cancelled = true;
        owner.taskParams.update();
    }
}
