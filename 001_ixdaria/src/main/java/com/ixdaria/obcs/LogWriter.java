/*
 * Collects log lines from any thread in a pending list, and one thread running run() appends them
 * to the file in UTF-8 batches. The pending list and the closed flag are shared under this
 * object's monitor. The writer thread waits until log notifies it or flushInterval passes, then
 * takes everything pending and writes it outside the lock. Once closed is seen, it writes that
 * last batch, sets finished and wakes close.
 */
package com.ixdaria.obcs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes log lines to a file from its own thread (run it with a Thread). The file is rolled over
 * when it passes maxSize: info.log becomes info.log.1, and so on up to the given count of old
 * files. Lines are flushed every flushInterval ms and on close.
 */
public class LogWriter implements Runnable, Logger, OutputListener
{
    private final File file;
    private final long maxSize;
    /**
     * Number of numbered old files kept; rollOver deletes the one with this suffix.
     */
    private final int count;
    private final long flushInterval;

    /**
     * Lines accepted by log but not yet written; guarded by this.
     */
    private final List pending = new ArrayList();
    private boolean closed = false;
    /**
     * Set by run after its final batch; close waits for it.
     */
    private boolean finished = false;

    public LogWriter(File file, long maxSize, int count, long flushInterval)
    {
        this.file = file;
        this.maxSize = maxSize;
        this.count = count;
        this.flushInterval = flushInterval;
    }

    public File getFile()
    {
        return file;
    }

    public void run()
    {
        while (true)
        {
            List lines;
            boolean last;
            synchronized (this)
            {
                // The thread waits only when there is nothing to write. An interrupt counts as a
                // close, so pending lines are still written once before the loop ends.
                if (!closed && pending.isEmpty())
                {
                    try
                    {
                        wait(flushInterval);
                    }
                    catch (InterruptedException e)
                    {
                        closed = true;
                    }
                }
                // Lines are copied and cleared inside the lock and written outside it, so log
                // callers never wait on file I/O.
                lines = new ArrayList(pending);
                pending.clear();
                // Reading closed in the same lock as the copy means lines logged before close are
                // in this last batch; log refuses later ones.
                last = closed;
            }
            write(lines);
            if (last)
                break;
        }
        synchronized (this)
        {
            finished = true;
            notifyAll();
        }
    }

    public synchronized void log(String line)
    {
        if (closed)
            return;
        pending.add(line);
        notifyAll();
    }

    public void info(String message)
    {
        log(UserScheduler.getLogTimestamp() + "[info] " + message);
    }

    public void error(String message)
    {
        log(UserScheduler.getLogTimestamp() + "[error] " + message);
    }

    public void stopped(String status)
    {
        // An empty status gives "Backup stopped."; "ok" gives "Backup stopped. Status='ok'".
        info("Backup stopped." + ("".equals(status) ? "" : " Status='" + status + "'"));
    }

    public void stoppedByScheduler(String status)
    {
        info("Backup stopped by scheduler.");
    }

    public void onMessage(String message)
    {
        info(message);
    }

    public void onError(String message)
    {
        error(message);
    }

    public void print(String message)
    {
        log(message);
    }

    /**
     * Writes what is pending and ends the writer thread; waits for it up to flushInterval when the
     * thread runs.
     */
    public void close()
    {
        synchronized (this)
        {
            closed = true;
            notifyAll();
            // If no thread runs run(), finished is never set and close returns after about
            // flushInterval ms. wait releases the monitor so run can take the last batch.
            long end = System.currentTimeMillis() + flushInterval;
            while (!finished && System.currentTimeMillis() < end)
            {
                try
                {
                    // Math.max keeps the timeout at least 1, because wait(0) would wait with no
                    // limit.
                    wait(Math.max(1, end - System.currentTimeMillis()));
                }
                catch (InterruptedException e)
                {
                    // On interrupt, close stops waiting while the thread may still be writing.
                    break;
                }
            }
        }
    }

    private void write(List lines)
    {
        if (lines.isEmpty())
            return;
        try
        {
            File dir = file.getAbsoluteFile().getParentFile();
            if (dir != null && !dir.exists())
                dir.mkdirs();
            // Size is checked before each batch, so a file can pass maxSize by one batch: with
            // maxSize 1000 and 990 bytes, a 50-byte batch makes 1040, and the next batch rolls
            // first.
            if (file.length() >= maxSize)
                rollOver();
            Writer out = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            try
            {
                for (int i = 0; i < lines.size(); i++)
                {
                    out.write((String) lines.get(i));
                    out.write(System.lineSeparator());
                }
            }
            finally
            {
                out.close();
            }
        }
        catch (IOException e)
        {
            // I/O errors go only to stderr, and that batch is dropped.
            System.err.println("[LogWriter] " + e.getMessage());
        }
    }

    private void rollOver()
    {
        // With count 3, this deletes .3, renames .2 to .3 and .1 to .2, then renames the live file
        // to .1.
        new File(file.getPath() + "." + count).delete();
        for (int i = count - 1; i >= 1; i--)
        {
            File f = new File(file.getPath() + "." + i);
            if (f.exists())
                f.renameTo(new File(file.getPath() + "." + (i + 1)));
        }
        file.renameTo(new File(file.getPath() + ".1"));
    }
}
