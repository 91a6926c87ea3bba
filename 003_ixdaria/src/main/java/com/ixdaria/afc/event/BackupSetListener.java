package com.ixdaria.afc.event;

import java.util.EventListener;

/**
 * Listener with one callback per numbered event, onEvent1 to onEvent67, plus onEventLogged. Each
 * callback takes an ObjectEvent. Extending EventListenerAdapter avoids writing all 68 methods.
 */
public interface BackupSetListener extends EventListener
{
    /**
     * In EventListenerAdapter this forwards to onEvent2, but only while
     * BackupSetEvent.debugEnabled2 is set.
     */
    public abstract void onEventLogged(ObjectEvent event);

    /**
     * The numbers run from 1 to 67 with no gaps. Renaming or removing any method breaks every
     * implementor, including EventListenerAdapter, so append new ones at the end.
     */
    public abstract void onEvent1(ObjectEvent event);

    public abstract void onEvent2(ObjectEvent event);

    public abstract void onEvent3(ObjectEvent event);

    public abstract void onEvent4(ObjectEvent event);

    public abstract void onEvent5(ObjectEvent event);

    public abstract void onEvent6(ObjectEvent event);

    public abstract void onEvent7(ObjectEvent event);

    public abstract void onEvent8(ObjectEvent event);

    public abstract void onEvent9(ObjectEvent event);

    public abstract void onEvent10(ObjectEvent event);

    public abstract void onEvent11(ObjectEvent event);

    public abstract void onEvent12(ObjectEvent event);

    public abstract void onEvent13(ObjectEvent event);

    public abstract void onEvent14(ObjectEvent event);

    public abstract void onEvent15(ObjectEvent event);

    public abstract void onEvent16(ObjectEvent event);

    public abstract void onEvent17(ObjectEvent event);

    public abstract void onEvent18(ObjectEvent event);

    public abstract void onEvent19(ObjectEvent event);

    public abstract void onEvent20(ObjectEvent event);

    public abstract void onEvent21(ObjectEvent event);

  public abstract void onEvent22(ObjectEvent event);

    public abstract void onEvent23(ObjectEvent event);

    public abstract void onEvent24(ObjectEvent event);

    public abstract void onEvent25(ObjectEvent event);

    public abstract void onEvent26(ObjectEvent event);

    public abstract void onEvent27(ObjectEvent event);

    public abstract void onEvent28(ObjectEvent event);

    public abstract void onEvent29(ObjectEvent event);

    public abstract void onEvent30(ObjectEvent event);

    public abstract void onEvent31(ObjectEvent event);

    public abstract void onEvent32(ObjectEvent event);

    public abstract void onEvent33(ObjectEvent event);

    public abstract void onEvent34(ObjectEvent event);

    public abstract void onEvent35(ObjectEvent event);

    public abstract void onEvent36(ObjectEvent event);

    public abstract void onEvent37(ObjectEvent event);

    public abstract void onEvent38(ObjectEvent event);

    public abstract void onEvent39(ObjectEvent event);

    public abstract void onEvent40(ObjectEvent event);

    public abstract void onEvent41(ObjectEvent event);

    public abstract void onEvent42(ObjectEvent event);

    public abstract void onEvent43(ObjectEvent event);

    public abstract void onEvent44(ObjectEvent event);

    public abstract void onEvent45(ObjectEvent event);

    public abstract void onEvent46(ObjectEvent event);

    public abstract void onEvent47(ObjectEvent event);

    public abstract void onEvent48(ObjectEvent event);

    public abstract void onEvent49(ObjectEvent event);

    public abstract void onEvent50(ObjectEvent event);

    public abstract void onEvent51(ObjectEvent event);

    public abstract void onEvent52(ObjectEvent event);

    public abstract void onEvent53(ObjectEvent event);

    public abstract void onEvent54(ObjectEvent event);

    public abstract void onEvent55(ObjectEvent event);

    public abstract void onEvent56(ObjectEvent event);

    public abstract void onEvent57(ObjectEvent event);

    public abstract void onEvent58(ObjectEvent event);

    public abstract void onEvent59(ObjectEvent event);

    public abstract void onEvent60(ObjectEvent event);

    public abstract void onEvent61(ObjectEvent event);

    public abstract void onEvent62(ObjectEvent event);

    public abstract void onEvent63(ObjectEvent event);

    public abstract void onEvent64(ObjectEvent event);

    public abstract void onEvent65(ObjectEvent event);

    public abstract void onEvent66(ObjectEvent event);

    public abstract void onEvent67(ObjectEvent esm);
       
}
