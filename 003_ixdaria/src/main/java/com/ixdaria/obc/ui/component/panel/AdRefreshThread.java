/*
 * Runs as a background thread that keeps an advertisement panel filled with content. It first
 * waits for an optional Flash player and then loops until shutdown. Each pass fetches
 * advertisement metadata from a remote service and downloads any SWF or GIF into a local cache. It
 * then waits out the previous advertisement's display time and swaps in the new image, marquee
 * text and click target. Fetch failures and empty advertisements hide or keep the panels and retry
 * after a fixed delay. The id of the last advertisement shown is sent with each fetch.
 */
package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.afc.util.SleepTimer;
import com.ixdaria.obc.AdvertisementParser;
import com.ixdaria.obc.RemoteStreamFetcher;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.ui.EventBus;
import com.ixdaria.obc.ui.ObcUiContext;

import java.awt.Cursor;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.ImageIcon;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

class AdRefreshThread extends Thread
{
    /**
     * Retry pause in milliseconds (10 s) after a failed fetch, a failed display or an empty
     * advertisement.
     */
    long delay = 10 * 1000L;
    /**
     * Checked only at the top of the refresh loop, so shutdown takes effect once the current pass
     * finishes.
     */
    boolean stopped = false;
    SleepTimer sleeper = new SleepTimer();

    /**
     * Both are assigned at the start of run, before the loop, and are used by fetchAdInfo and
     * downloadAd.
     */
    RemoteStreamFetcher fetcher;
    File cacheDir;

    private final JAdPanel panel;

    // --------=========############ IMPLEMENTATION SECTION ##################=========--------

    AdRefreshThread(JAdPanel panel)
    {
        super();
        this.panel = panel;
    }

    public void run()
    {
        AppConfig config = ObcUiContext.getContext();
        // Without a UI context the thread ends at once, before the Flash player is set up and
        // before anything is fetched.
        if (config == null) return;

        //======== flash stuff =================
        if (panel.flashPlayer.isSupported())
        {
            SleepTimer s = new SleepTimer();
            // The player is polled at most 100 times with 100 ms sleeps, so the wait is about 10
            // seconds. If it never reports started, flashStarted stays false and SWF
            // advertisements are skipped in favour of GIFs.
            for (int i = 100; i > 0; i--)
            {
            	if (panel.flashPlayer.isStartedOK())
            	{
            	    panel.flashStarted = true;
            	    break;
            	}

	        s.sleep(100L);
            }
        }

        // initCOM is paired with termCOM after the loop, and both are guarded by the same
        // flashStarted flag.
        if (panel.flashStarted) panel.flashPlayer.initCOM();

        fetcher = new RemoteStreamFetcher(config);
        cacheDir = EventBus.getAdCacheDir();

        //======== flash stuff ended ===========
        String id = "";
        // Both start at zero, so on the first pass delay2 is negative and the first advertisement
        // is shown without waiting.
        long adRefreshTime = 0;
        long adDisplayTime = 0;

        while (!stopped)
        {
            AdvertisementParser ad = null;
            try
            {
            	ad = fetchAdInfo(id);
            }
            catch (Exception e)
            {
            	// skip this refresh and retry later
                sleeper.sleep(delay);
                continue;
            }

            // An empty advertisement hides both panels but leaves id unchanged. The next fetch
            // therefore still sends the last advertisement that was actually shown.
            if (ad == null || "".equals(ad.getAdvertisementId()))
            {
	            panel.jImageAdPanel.setVisible(false);
	            panel.jMarqueePanel.setVisible(false);

                EventBus.event.fireFourth();
                sleeper.sleep(delay);
                continue;
            }

            // Panels hidden by an earlier empty result are shown again, and fireFourth is raised
            // only when visibility actually changes.
            if (!panel.jImageAdPanel.isVisible() || !panel.jMarqueePanel.isVisible())
            {
                panel.jImageAdPanel.setVisible(true);
                panel.jMarqueePanel.setVisible(true);
                EventBus.event.fireFourth();
            }

            id = ad.getAdvertisementId();

            try
            {
                File f = null;
                String fileExtension = "";

                // SWF is used only when the Flash player started. Otherwise a GIF is used, and if
                // neither applies no file is downloaded and only the marquee text is shown.
                if (panel.flashStarted && ad.isSwf())
                {
                    fileExtension = "swf";
                }
                else if (ad.isGif())
                {
                    fileExtension = "gif";
                }

                if (fileExtension != null && !"".equals(fileExtension))
                {
                    f = downloadAd(id, ad.getTimestamp(), fileExtension);
                }

                String h = ad.getText();
                String t = ad.getTarget();

                // The next advertisement has already been fetched and downloaded, so only the
                // remainder of the current one's display time is slept. For example, with a
                // display time of 30000 ms and 12000 ms elapsed, it sleeps 18000 ms.
                long delay2 = adDisplayTime - (System.currentTimeMillis() - adRefreshTime);
                if (delay2 > 0)
                {
                    sleeper.sleep(delay2);
                }

                // A null file means no image type applied or the download was empty, so both image
                // views are hidden.
                if (f == null) // preventing a gif file is zero-length
                {
                    panel.jSwfImageAdPanel.setVisible(false);
                    panel.jGifImageAdLabel.setVisible(false);
                }
                else
                {
                    if ("swf".equals(fileExtension))
                    {
                        panel.jGifImageAdLabel.setVisible(false);
                        panel.jSwfImageAdPanel.setVisible(true);
                        panel.flashPlayer.setUrl(f.getAbsolutePath());
                        panel.flashPlayer.setVariable("clickTAG", t);
                    }
                    else
                    {
                        panel.jSwfImageAdPanel.setVisible(false);
                        panel.jGifImageAdLabel.setVisible(true);
                        panel.jGifImageAdLabel.setIcon(new ImageIcon(f.getPath()));
                    }
                }

                panel.jImageAdPanel.repaint();
                panel.jMarqueePanel.showText(h, ad.getTextAlign(), ad.getTextAnimation());

                // A non-empty click target switches both panels to a hand cursor; an empty one
                // restores the default cursor.
                panel.clickUrl = t;
                if ("".equals(panel.clickUrl))
                {
                    panel.jImageAdPanel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    panel.jMarqueePanel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
                else
                {
                    panel.jImageAdPanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    panel.jMarqueePanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                }

            }
            catch (Exception e)
            {
                sleeper.sleep(delay);
                continue;
            }

            // Timing is recorded only after a successful display. A value such as "15" gives 15000
            // ms, and an unparseable value falls back to 10000 ms.
            adRefreshTime = System.currentTimeMillis();
            try
            {
                adDisplayTime = Long.parseLong(ad.getDisplayTime()) * 1000;
            }
            catch (Exception e)
            {
                adDisplayTime = 10 * 1000;
            }
        }

        // Runs only when the loop exits through the stopped flag.
        if (panel.flashStarted) panel.flashPlayer.termCOM();
    }

    /**
     * The stream is closed whether or not parsing succeeds. Any I/O or XML error propagates to
     * run, which waits the retry delay and tries again.
     */
    private AdvertisementParser fetchAdInfo(String id) throws IOException, ParserConfigurationException, SAXException
    {
        InputStream is = fetcher.fetchStream(id);

        try
        {
        	return new AdvertisementParser(is);
        }
        finally
        {
            is.close();
        }
    }

    /**
     * A cached file is reused when it exists and its modification time equals the advertisement
     * timestamp; otherwise it is downloaded again.
     */
    private File downloadAd(String id, long time, String ext) throws IOException
    {
        File f = new File(cacheDir, id + "." + ext);
        // An id that resolves outside the cache directory, for example one containing "../", makes
        // this throw. The advertisement is then skipped by run's catch.
        if (!isInsideCacheDir(f))
        {
            throw new IOException("Invalid advertisement id: " + id);
        }
        if (!f.exists() || f.lastModified() != time)
        {
            if (!cacheDir.exists()) cacheDir.mkdirs();

            InputStream is = fetcher.fetchStreamWithArgs(id, ext);
            FileOutputStream os;
            try
            {
                // If the output file cannot be opened, the input stream is closed before the
                // exception is rethrown.
                os = new FileOutputStream(f);
            }
            catch (IOException e)
            {
                is.close();
                throw e;
            }
            // y stays true until at least one byte is written. done is set only after the whole
            // stream has been copied.
            boolean y = true;
            boolean done = false;

            try
            {
                int len;
                byte[] b = new byte[8192];
                while ((len = is.read(b)) != -1)
                {
                    os.write(b, 0, len);
                    y = false;
                }
                done = true;
            }
            finally
            {
                is.close();
                os.close();

                // An empty download is deleted and null returned; this return from finally also
                // discards any exception from the copy. Otherwise a complete file is stamped with the
                // ad timestamp, so the next call finds it current.
                if (y)
                { // remove untouched cache file
                    f.delete();
                    return null;
                }
                else if (done)
                    f.setLastModified(time);
            }
        }
        return f;
    }

    /**
     * Compares canonical paths so that links and ".." segments are resolved first. The separator
     * appended to the base stops a sibling such as "cache2" from matching a base of "cache".
     */
    private boolean isInsideCacheDir(File f) throws IOException
    {
        String base = cacheDir.getCanonicalPath();
        if (!base.endsWith(File.separator)) base = base + File.separator;
        return f.getCanonicalPath().startsWith(base);
    }

    /**
     * Sets the flag that the run loop checks and calls wakeUp on the sleeper that the loop's waits
     * use.
     */
    public void shutdown()
    {
        stopped = true;
        sleeper.wakeUp();
    }

}
