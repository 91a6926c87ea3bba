package com.ixdaria.obc.core.bset.file;

import com.ixdaria.afc.event.EventDetail;
import com.ixdaria.afc.event.ObjectEvent;
import com.ixdaria.obc.DeltaEventAdapter;

/**
 * Turns delta-generation progress into log events tagged "gdt". Every message is first passed
 * through the generator's encodeMessage.
 */
class DeltaGenerationListener extends DeltaEventAdapter
{
    private final RequestGenerator requestGenerator;

    DeltaGenerationListener(RequestGenerator requestgenerator)
    {
        requestGenerator = requestgenerator;
    }

    /**
     * Errors go to the local, general and server error logs.
     */
    public synchronized void onDeltaError(ObjectEvent objectevent)
    {
        String s = objectevent.toString();
        String s1 = requestGenerator.encodeMessage(s);
        EventDetail eventdetail = new EventDetail("gdt", s1);
        requestGenerator.backupSetEvent.fireLogLocalErrorEvent(eventdetail);
        requestGenerator.backupSetEvent.fireLogErrorEvent(eventdetail);
        requestGenerator.backupSetEvent.fireLogServerErrorEvent(s1);
    }

    /**
     * The start message wraps the event text in the DB_DOWNLOAD_DELTA_INFO_START resource.
     */
    public synchronized void onDeltaStart(ObjectEvent objectevent)
    {
        String s = requestGenerator.resources.getMessage("DB_DOWNLOAD_DELTA_INFO_START", objectevent.toString());
        String s1 = requestGenerator.encodeMessage(s);
        EventDetail eventdetail = new EventDetail("gdt", s1);
        requestGenerator.backupSetEvent.fireLogInfoEvent(eventdetail);
        requestGenerator.backupSetEvent.fireLogLocalInfoEvent(eventdetail);
        requestGenerator.backupSetEvent.fireLogServerInfoEvent(s1);
    }

    public synchronized void onDeltaEnd(ObjectEvent objectevent)
    {
        String s = objectevent.toString();
        String s4 = requestGenerator.resources.getMessage("DB_DOWNLOAD_DELTA_INFO_END") + " (" + s + ")";
        String s1 = requestGenerator.encodeMessage(s4);
        EventDetail eventdetail = new EventDetail("gdt", s1);
        requestGenerator.backupSetEvent.fireLogInfoEvent(eventdetail);
        requestGenerator.backupSetEvent.fireLogLocalInfoEvent(eventdetail);
        requestGenerator.backupSetEvent.fireLogServerInfoEvent(s1);
    }

    public synchronized void onDeltaPercent(ObjectEvent objectevent)
    {
        // The payload must be an Object[] with the percent as an Integer at index 0 and a detail
        // value at index 1.
        Object aobj[] = (Object[])objectevent.getPayload();
        String s = aobj[1].toString();
        String s2 = requestGenerator.resources.getMessage("DB_GENERATE_DELTA_PERCENT", aobj[0]) + " (" + s + ")";
        String s1 = requestGenerator.encodeMessage(s2);
        EventDetail eventdetail = new EventDetail("gdt", s1);
        requestGenerator.backupSetEvent.fireLogInfoEvent(eventdetail);
        requestGenerator.backupSetEvent.fireLogServerInfoEvent(s1);
        int i = ((Integer)aobj[0]).intValue();
        requestGenerator.deltaEvent.percent = i;
        requestGenerator.backupSetEvent.fireLogDeltaEvent(requestGenerator.deltaEvent);
        // Adds only the difference between this percent's share of the delta size and what was
        // already counted. For example, with size 2000 and nothing counted yet, 30% adds 600 and a
        // later 45% adds 300. Multiplying before dividing keeps precision; the division truncates,
        // so 999 at 33% gives 329. A lower percent than before adds a negative amount.
        requestGenerator.statistics.addDeltaBytes((RequestGenerator.getCurrentFileSize(requestGenerator) * (long)i) / 100L - RequestGenerator.getDeltaBytes(requestGenerator));
        // Must come after the add above, because the add reads the previous value.
        RequestGenerator.setDeltaBytes(requestGenerator, (RequestGenerator.getCurrentFileSize(requestGenerator) * (long)i) / 100L);
        requestGenerator.backupSetEvent.fireLogLocalInfoEvent(s1);
    }
}
