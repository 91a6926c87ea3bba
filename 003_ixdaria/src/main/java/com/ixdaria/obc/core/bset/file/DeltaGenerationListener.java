/*
 * Builds message text for each delta callback, taking it from the generator's resources for start,
 * end and percent, encodes it with the owning RequestGenerator, and fires it on that generator's
 * backupSetEvent as general, local and server log events. Every handler is synchronized on the
 * listener, so callbacks from several threads run one at a time. The percent handler also updates
 * progress state held on the generator: deltaEvent.percent, the statistics delta byte count and
 * the generator's own deltaBytes record, which it reads back on the next percent event.
 */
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

    DeltaGenerationListener(RequestGenerator requestGenerator)
    {
        this.requestGenerator = requestGenerator;
    }

    public synchronized void onDeltaError(ObjectEvent event)
    {
        String text = event.toString();
        String encoded = requestGenerator.encodeMessage(text);
        EventDetail detail = new EventDetail("gdt", encoded);
        requestGenerator.backupSetEvent.fireLogLocalErrorEvent(detail);
        requestGenerator.backupSetEvent.fireLogErrorEvent(detail);
        // The server event receives the encoded string itself, while the other two receive the
        // EventDetail wrapping it.
        requestGenerator.backupSetEvent.fireLogServerErrorEvent(encoded);
    }

    public synchronized void onDeltaStart(ObjectEvent event)
    {
        String text = requestGenerator.resources.getMessage("DB_DOWNLOAD_DELTA_INFO_START", event.toString());
        String encoded = requestGenerator.encodeMessage(text);
        EventDetail detail = new EventDetail("gdt", encoded);
        requestGenerator.backupSetEvent.fireLogInfoEvent(detail);
        requestGenerator.backupSetEvent.fireLogLocalInfoEvent(detail);
        requestGenerator.backupSetEvent.fireLogServerInfoEvent(encoded);
    }

    public synchronized void onDeltaEnd(ObjectEvent event)
    {
        String text = event.toString();
        String message = requestGenerator.resources.getMessage("DB_DOWNLOAD_DELTA_INFO_END") + " (" + text + ")";
        String encoded = requestGenerator.encodeMessage(message);
        EventDetail detail = new EventDetail("gdt", encoded);
        requestGenerator.backupSetEvent.fireLogInfoEvent(detail);
        requestGenerator.backupSetEvent.fireLogLocalInfoEvent(detail);
        requestGenerator.backupSetEvent.fireLogServerInfoEvent(encoded);
    }

    public synchronized void onDeltaPercent(ObjectEvent event)
    {
        // The payload must be an Object array whose element 0 is an Integer percentage and whose
        // element 1 is printed in parentheses; any other shape throws a ClassCastException or
        // ArrayIndexOutOfBoundsException here.
        Object payload[] = (Object[])event.getPayload();
        String text = payload[1].toString();
        String message = requestGenerator.resources.getMessage("DB_GENERATE_DELTA_PERCENT", payload[0]) + " (" + text + ")";
        String encoded = requestGenerator.encodeMessage(message);
        EventDetail detail = new EventDetail("gdt", encoded);
        requestGenerator.backupSetEvent.fireLogInfoEvent(detail);
        requestGenerator.backupSetEvent.fireLogServerInfoEvent(encoded);
        int percent = ((Integer)payload[0]).intValue();
        requestGenerator.deltaEvent.percent = percent;
        requestGenerator.backupSetEvent.fireLogDeltaEvent(requestGenerator.deltaEvent);
        // Only the increase since the previous percent event is added. For a 1000-byte file with
        // 250 bytes already recorded and percent 40, this adds 1000 * 40 / 100 - 250 = 150; the
        // product is formed as a long before dividing.
        requestGenerator.statistics.addDeltaBytes((RequestGenerator.getCurrentFileSize(requestGenerator) * (long)percent) / 100L - RequestGenerator.getDeltaBytes(requestGenerator));
        // Stores the new cumulative figure so the next event adds only its own increase; it must
        // follow the addition above, which reads the old value.
        RequestGenerator.setDeltaBytes(requestGenerator, (RequestGenerator.getCurrentFileSize(requestGenerator) * (long)percent) / 100L);
        // Unlike start and end, the local info event here gets the plain encoded string and is
        // fired only after the progress state is updated.
        requestGenerator.backupSetEvent.fireLogLocalInfoEvent(encoded);
    }
}
