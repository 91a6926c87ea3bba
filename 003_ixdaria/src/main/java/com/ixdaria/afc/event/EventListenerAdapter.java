/*
 * Base for BackupSetListener implementations in which every numbered callback has an empty body,
 * so a subclass overrides only the events it handles and all other events are dropped. Named
 * events that come through the interface's default methods land in these bodies unless a subclass
 * overrides the numbered or the named method. The class is abstract but leaves nothing abstract,
 * so it is used only through subclasses, anonymous ones included.
 */
package com.ixdaria.afc.event;

public abstract class EventListenerAdapter implements BackupSetListener
{
    public EventListenerAdapter()
    {
    }

    // Forwards to onEvent2 when BackupSetEvent debugging is enabled
    public void onEventLogged(ObjectEvent event)
    {
        // onEvent2 is also where onLogInfo lands by default, so in debug mode a logged event
        // reaches the same handler as an info log event, and outside debug mode it is dropped.
        if (BackupSetEvent.debugEnabled2)
        	onEvent2(event);
    }

    /**
     * Overriding a numbered method catches every named event the interface routes to it: onEvent10
     * gets both onInterruptedByQuota and onQuotaExceeded, and onEvent14 gets
     * onInterruptedByRunning.
     */
    public void onEvent1(ObjectEvent event)
    {
    }

    public void onEvent2(ObjectEvent event)
    {
    }

    public void onEvent3(ObjectEvent event)
    {
    }

    public void onEvent4(ObjectEvent event)
    {
    }

    public void onEvent5(ObjectEvent event)
    {
    }
    
    public void onEvent6(ObjectEvent event)
    {
    }

    public void onEvent7(ObjectEvent event)
    {
    }

    public void onEvent8(ObjectEvent event)
    {
    }

    public void onEvent9(ObjectEvent event)
    {
    }

    /**
     * Both quota events arrive here, so an override should check the event to learn which one it
     * received.
     */
    public void onEvent10(ObjectEvent event)
    {
    }

    public void onEvent11(ObjectEvent event)
    {
    }

    public void onEvent12(ObjectEvent event)
    {
    }

    public void onEvent13(ObjectEvent event)
    {
    }

    public void onEvent14(ObjectEvent event)
    {
    }

    public void onEvent15(ObjectEvent event)
    {
    }

    public void onEvent16(ObjectEvent event)
    {
    }

    public void onEvent17(ObjectEvent event)
    {
    }

    public void onEvent18(ObjectEvent event)
    {
    }

    public void onEvent19(ObjectEvent event)
    {
    }

    public void onEvent20(ObjectEvent event)
    {
    }

    public void onEvent21(ObjectEvent event)
    {
    }

    public void onEvent22(ObjectEvent event)
    {
    }

    public void onEvent23(ObjectEvent event)
    {
    }

    public void onEvent24(ObjectEvent event)
    {
    }

    public void onEvent25(ObjectEvent event)
    {
    }

    public void onEvent26(ObjectEvent event)
    {
    }

    public void onEvent27(ObjectEvent event)
    {
    }

    public void onEvent28(ObjectEvent event)
    {
    }

    public void onEvent29(ObjectEvent event)
    {
    }

    public void onEvent30(ObjectEvent event)
    {
    }

    public void onEvent31(ObjectEvent event)
    {
    }

    public void onEvent32(ObjectEvent event)
    {
    }

    public void onEvent33(ObjectEvent event)
    {
    }

    public void onEvent34(ObjectEvent event)
    {
    }

    public void onEvent35(ObjectEvent event)
    {
    }

    public void onEvent36(ObjectEvent event)
    {
    }

    public void onEvent37(ObjectEvent event)
    {
    }

    public void onEvent38(ObjectEvent event)
    {
    }

    public void onEvent39(ObjectEvent event)
    {
    }

    public void onEvent40(ObjectEvent event)
    {
    }

    public void onEvent41(ObjectEvent event)
    {
    }

    public void onEvent42(ObjectEvent event)
    {
    }

    public void onEvent43(ObjectEvent event)
    {
    }

    public void onEvent44(ObjectEvent event)
    {
    }

    public void onEvent45(ObjectEvent event)
    {
    }

    public void onEvent46(ObjectEvent event)
    {
    }

    public void onEvent47(ObjectEvent event)
    {
    }

    public void onEvent48(ObjectEvent event)
    {
    }

    public void onEvent49(ObjectEvent event)
    {
    }

    public void onEvent50(ObjectEvent event)
    {
    }

    public void onEvent51(ObjectEvent event)
    {
    }

    public void onEvent52(ObjectEvent event)
    {
    }

    public void onEvent53(ObjectEvent event)
    {
    }

    public void onEvent54(ObjectEvent event)
    {
    }

    public void onEvent55(ObjectEvent event)
    {
    }

    public void onEvent56(ObjectEvent event)
    {
    }

    public void onEvent57(ObjectEvent event)
    {
    }

    public void onEvent58(ObjectEvent event)
    {
    }

    public void onEvent59(ObjectEvent event)
    {
    }

    public void onEvent60(ObjectEvent event)
    {
    }

    public void onEvent61(ObjectEvent event)
    {
    }

    public void onEvent62(ObjectEvent event)
    {
    }

    public void onEvent63(ObjectEvent event)
    {
    }

    public void onEvent64(ObjectEvent event)
    {
    }

    public void onEvent65(ObjectEvent event)
    {
    }

    public void onEvent66(ObjectEvent event)
    {
    }

    /**
     * The last numbered callback; a new one added to BackupSetListener needs an empty body here
     * too, or each concrete subclass has to supply it.
     */
    public void onEvent67(ObjectEvent event)
    {
    }
}
