package com.ixdaria.obc;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Closes an OutputStream whose deadline has passed.
 * <p>
 * Call <code>WriteTimer.schedule( outputStream, threadName, delayMs );</code> to set or renew the deadline of a stream,
 * and <code>cancel( stream );</code> once the stream has been closed through normal means. Streams past their deadline
 * are removed from the queue. Closing can be disabled with the system property
 * <code>com.ixdaria.afc.io.WriteTimer.disableCloseStream</code>.
 */
public class WriteTimer implements Runnable {
	private static final boolean disableCloseStream = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.afc.io.WriteTimer.disableCloseStream"));

	private static WriteTimer instance = null;

	private HashMap deadlines = new HashMap();

	public synchronized static WriteTimer schedule(OutputStream stream, String sThreadName, int delayMs) {
		if (instance == null) {
			instance = new WriteTimer();
			Thread timerThread = new Thread(instance, sThreadName);
			timerThread.setDaemon(true);
			timerThread.start();
		}
		instance.touch(stream, delayMs);
		return instance;
	}

	private synchronized void touch(OutputStream stream, int delayMs) {
		Long deadline = new Long(System.currentTimeMillis() + delayMs);
		deadlines.put(stream, deadline);
	}

	public synchronized void cancel(OutputStream stream) {
		deadlines.remove(stream);
	}

	public synchronized void run() {
		for (;;) {
			try {
				wait(10000L);
				long now = System.currentTimeMillis();
				Iterator iter = deadlines.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					Long deadline = (Long) entry.getValue();
					if (deadline.longValue() <= now) {
						OutputStream stream = (OutputStream) entry.getKey();
						try {
							if (!disableCloseStream) {
								stream.close();
							}
						} catch (Throwable t) {
							t.printStackTrace();
						} finally {
							// be sure to remove the offender from the queue
							iter.remove();
						}
					}
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
}
