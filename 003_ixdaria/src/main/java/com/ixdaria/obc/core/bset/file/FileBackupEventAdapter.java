/*
 * Each of thirteen numbered event callbacks ignores its event and calls stopGeneration on the
 * RequestGenerator given at construction; any other callback keeps the EventListenerAdapter
 * behaviour. No flag is kept, so stopGeneration is called once per such event even after
 * generation has already stopped.
 */
package com.ixdaria.obc.core.bset.file;

import com.ixdaria.afc.event.EventListenerAdapter;
import com.ixdaria.afc.event.ObjectEvent;

class FileBackupEventAdapter extends EventListenerAdapter
{
    /**
     * The only state: set once, then used solely to call stopGeneration.
     */
    private final RequestGenerator requestGenerator;

    FileBackupEventAdapter(RequestGenerator requestGenerator)
    {
        this.requestGenerator = requestGenerator;
    }

    /**
     * The event payload is never read; the handlers differ only in which numbered event they
     * answer.
     */
    public void onEvent8(ObjectEvent event)
    {
        requestGenerator.stopGeneration();
    }

    public void onEvent9(ObjectEvent event)
    {
        requestGenerator.stopGeneration();
    }

    public void onEvent10(ObjectEvent event)
    {
        requestGenerator.stopGeneration();
    }

    public void onEvent11(ObjectEvent event)
    {
        requestGenerator.stopGeneration();
    }

    public void onEvent14(ObjectEvent event)
    {
        requestGenerator.stopGeneration();
    }

    public void onEvent12(ObjectEvent event)
    {
        requestGenerator.stopGeneration();
    }

    public void onEvent13(ObjectEvent event)
    {
        requestGenerator.stopGeneration();
    }

    public void onEvent55(ObjectEvent event)
    {
        requestGenerator.stopGeneration();
    }

    public void onEvent56(ObjectEvent event)
    {
        requestGenerator.stopGeneration();
    }

    public void onEvent63(ObjectEvent event)
    {
        requestGenerator.stopGeneration();
    }

    public void onEvent64(ObjectEvent event)
    {
        requestGenerator.stopGeneration();
    }

    public void onEvent62(ObjectEvent event)
    {
        requestGenerator.stopGeneration();
    }

    public void onEvent65(ObjectEvent event)
    {
        requestGenerator.stopGeneration();
    }
}
