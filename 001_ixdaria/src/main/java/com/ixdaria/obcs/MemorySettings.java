/*
 * Holds two heap-size strings, kept at their defaults unless the file loads; the getters return
 * them as read, with no unit added and no number check.
 */
package com.ixdaria.obcs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Heap sizes (MB) for the child JVMs, from the application home's config.ini keys
 * app.system.ui.vm.opt.xms / .xmx; 32 and 384 when absent.
 */
public class MemorySettings
{
    private String minHeap = "32";
    private String maxHeap = "384";

    public MemorySettings(File configIni)
    {
        // A null or missing file keeps both defaults.
        if (configIni == null || !configIni.exists())
            return;
        Properties p = new Properties();
        try
        {
            InputStream in = new FileInputStream(configIni);
            try
            {
                p.load(in);
            }
            finally
            {
                in.close();
            }
        }
        catch (IOException e)
        {
            // A read failure also keeps both defaults and is not reported.
            return;
        }
        // The current field is the fallback, so an absent key keeps its default; surrounding
        // spaces are trimmed, e.g. " 512 " gives "512".
        minHeap = p.getProperty("app.system.ui.vm.opt.xms", minHeap).trim();
        maxHeap = p.getProperty("app.system.ui.vm.opt.xmx", maxHeap).trim();
    }

    public String getMinHeap() { return minHeap; }

    public String getMaxHeap() { return maxHeap; }

    public String getMinHeapSize() { return minHeap; }

    public String getMaxHeapSize() { return maxHeap; }

    public String getMinHeapMb() { return minHeap; }

    public String getMaxHeapMb() { return maxHeap; }
}
