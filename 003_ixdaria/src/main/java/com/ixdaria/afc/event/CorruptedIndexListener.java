/*
 * The one callback that CorruptedIndexEvent invokes for each notice it fires.
 */
package com.ixdaria.afc.event;

import java.util.EventListener;

public interface CorruptedIndexListener extends EventListener 
{
    public abstract void onCorruptedIndex(ObjectEvent obj);
}
