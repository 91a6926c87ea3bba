package com.ixdaria.obc;

import com.ixdaria.afc.event.AbstractEvent;
import com.ixdaria.afc.event.ObjectEvent;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * Where a restore, decrypt, delete or search reports what it does. Each call becomes one event
 * for every RestoreListener registered (see RestoreListener for the callbacks and payloads);
 * the many names of the calls below are the names the tasks use for the same few events: a log
 * line (info, warning, error), the current item, a percentage, counts and bytes, start and
 * finish, deleted entries, search results and failed requests to the server.
 */
public class RestoreContext extends com.ixdaria.afc.event.GeneralEvent
{
	private long totalSize = 0;
	private long completed = 0;

	private void each(Consumer<RestoreListener> call)
	{
		Object[] list;
		synchronized (listeners)
		{
			list = listeners.toArray();
		}
		for (int i = 0; i < list.length; i++)
		{
			if (list[i] instanceof RestoreListener)
				call.accept((RestoreListener) list[i]);
		}
	}

	private ObjectEvent event(Object payload)
	{
		return new ObjectEvent(this, payload);
	}

	/* ---- log lines ---- */

	private void log(String type, Object what)
	{
		final LogEvent line = new LogEvent(type, what instanceof ObjectEvent ? what.toString() : String.valueOf(what instanceof Throwable ? ((Throwable) what).getMessage() : what));
		Object payload = what instanceof ObjectEvent ? ((ObjectEvent) what).getPayload() : what;
		final ObjectEvent e = event(payload instanceof Throwable ? payload : line);
		final ObjectEvent le = event(line);
		final ObjectEvent te = event(type);
		each(l -> {
			l.onLog(le);
			l.onMessage(te);
			if ("info".equals(type))
			{
				l.onInfo(e);
				l.logEvent(e);
			}
			else if ("warn".equals(type))
			{
				l.onWarning(le);
				l.logNotice(e);
			}
			else
			{
				l.onError(e);
				l.logError(e);
			}
		});
	}

	public void logInfo(String message) { log("info", message); }
	public void fireInfo(String message) { log("info", message); }
	public void fireWarning(String message) { log("warn", message); }
	public void info(String message) { log("info", message); }
	public void logMessage(String message) { log("info", message); }
	public void fireInfoEvent(String message) { log("info", message); }
	public void fireInfo(ObjectEvent event) { log("info", event); }
	public void notifyInfo(ObjectEvent event) { log("info", event); }

	public void warn(String message) { log("warn", message); }
	public void logWarn(String message) { log("warn", message); }
	public void logWarning(String message) { log("warn", message); }
	public void fireWarningMessage(String message) { log("warn", message); }
	public void fireWarning(ObjectEvent event) { log("warn", event); }
	public void notifyWarning(ObjectEvent event) { log("warn", event); }

	public void logError(String message) { log("erro", message); }
	public void error(String message) { log("erro", message); }
	public void fireError(String message) { log("erro", message); }
	public void fireError(ObjectEvent event) { log("erro", event); }
	public void notifyError(ObjectEvent event) { log("erro", event); }

	/** An error while sending to the server: logged, and the senders waiting to retry are woken. */
	public void fireLogEvent(String message, String path, int code)
	{
		log("erro", message);
		final ObjectEvent e = event(message);
		each(l -> l.onSendError(e));
	}

	/** A message about a path: logged and shown as the current item. */
	public void report(String message, String path)
	{
		log("info", message);
		status(message, path, "");
	}

	/* ---- the current item ---- */

	private void status(Object action, Object path, Object detail)
	{
		final ObjectEvent e = event(new ItemInfoEvent(action, path, detail));
		each(l -> {
			l.onStatusUpdate(e);
			l.onItemInfo(e);
		});
	}

	private static String percent(int p)
	{
		return p < 0 ? "" : p + "%";
	}

	/** Sets the status line alone ("" clears it). */
	public void setStatus(String message) { status(message, "", ""); }
	public void progress(String message, String path, int percent) { status(message, path, percent(percent)); }
	public void setProgress(String message, String path, int percent) { status(message, path, percent(percent)); }
	public void updateProgress(String message, String path, int percent) { status(message, path, percent(percent)); }
	public void updateStatus(String message, String path, int percent) { status(message, path, percent(percent)); }
	public void showStatus(String message, String path, int percent) { status(message, path, percent(percent)); }
	/** Shows a message about a path as the current item, with a percentage when it is not negative. */
	public void report(String message, String path, int percent) { status(message, path, percent(percent)); }
	public void logStatus(String message, String path, int percent) { status(message, path, percent(percent)); }
	public void logEvent(String message, String path, int percent) { status(message, path, percent(percent)); }
	public void appendLine(String message, String path, int percent) { status(message, path, percent(percent)); }
	public void updateProgress(String message, String path) { status(message, path, ""); }
	public void onStatus(String message, String path) { status(message, path, ""); }
	public void fireStatus(String message) { status(message, "", ""); }
	public void fireStatus(String message, String path, int percent) { status(message, path, percent(percent)); }
	public void logDetail(String message, String path, int percent) { status(message, path, percent(percent)); }
	public void setStatusText(String message) { status(message, "", ""); }

	/* ---- amounts ---- */

	public void firePercent(Integer percent)
	{
		final ObjectEvent e = event(percent);
		each(l -> {
			l.onPercent(e);
			l.onProgress(e);
		});
	}

	/** The transfer speed (bytes a second); kept for getSpeed. */
	private long speed = 0;

	public void fireSpeed(Long bytesPerSecond)
	{
		speed = bytesPerSecond == null ? 0 : bytesPerSecond.longValue();
	}

	public long getSpeed()
	{
		return speed;
	}

	public void setTotalSize(Long size)
	{
		totalSize = size == null ? 0 : size.longValue();
	}

	public long getTotalSize()
	{
		return totalSize;
	}

	/** The files and bytes done as last reported; a figure given as -1 leaves its last value. */
	private long filesDone = 0, bytesDone = 0;

	/** Items done, total items, bytes done; the tasks send -1s after each file to show the figures again. */
	public void updateProgress(Long count, Long total, Long bytes)
	{
		if (count.longValue() >= 0)
			filesDone = count.longValue();
		if (bytes.longValue() >= 0)
			bytesDone = bytes.longValue();
		final ObjectEvent c = event(new CountEvent(filesDone, Math.max(0, total.longValue())));
		final ObjectEvent b = event(Long.valueOf(bytesDone));
		each(l -> {
			l.onItemProgress(c);
			l.onCount(c);
			l.onBytes(b);
		});
		if (totalSize > 0 && bytes.longValue() >= 0)
			firePercent(Integer.valueOf((int) Math.min(100L, bytes.longValue() * 100L / totalSize)));
	}

	/** The time and bytes still to go; kept for getRemaining. */
	private CountEvent remaining = new CountEvent();

	public void fireCountEvent(CountEvent count)
	{
		remaining = count;
	}

	public CountEvent getRemaining()
	{
		return remaining;
	}

	/** The files and bytes done so far. */
	public void fireLogEvent(LogEvent done)
	{
		filesDone = done.fileCount;
		bytesDone = done.byteCount;
		final ObjectEvent c = event(new CountEvent(done.fileCount, 0));
		final ObjectEvent b = event(Long.valueOf(done.byteCount));
		each(l -> {
			l.onItemProgress(c);
			l.onCount(c);
			l.onBytes(b);
		});
	}

	public void updateTotals(Long count, Long total, Long bytes)
	{
		updateProgress(count, total, bytes);
	}

	/** One more item is done. */
	public void fileCompleted(String path)
	{
		final ObjectEvent c;
		synchronized (this)
		{
			c = event(new CountEvent(++completed, 0));
		}
		each(l -> {
			l.onItemProgress(c);
			l.onCount(c);
		});
	}

	/* ---- start and end ---- */

	public void onStart(String name)
	{
		final ObjectEvent e = event(name);
		each(l -> l.onStart(e));
	}

	private void finished(Object what)
	{
		final ObjectEvent e = event(what);
		each(l -> {
			l.onFinish(e);
			l.onFinished(e);
			l.onSearchStopped(e);
		});
	}

	public void onCompleted(String name) { finished(name); }
	public void fireStarted(String name) { onStart(name); }
	public void fireFinished(String name) { finished(name); }
	/** The end of the job, with its log level ("info", "warn" or "erro"). */
	public void fireCompleted(String logLevel) { finished(logLevel); }
	/** The job was skipped (another one runs): it ends without restoring. */
	public void fireSkipped(String name) { finished(name); }
	public void finishSearch(String name) { finished(name); }
	public void onSearchCompleted(String name) { finished(name); }

	/* ---- deletes and searches ---- */

	private void deleted(Object entry)
	{
		final ObjectEvent e = event(entry);
		each(l -> {
			l.onProgressItem(e);
			l.onDeleteProgress(e);
		});
	}

	public void onFileDeleted(DeleteEntry entry) { deleted(entry); }
	public void fireProgress(DeleteEntry entry) { deleted(entry); }
	public void fireProgress(String path) { deleted(path); }

	private void deleteFailed(Object entry)
	{
		final ObjectEvent e = event(entry);
		each(l -> {
			l.onDeleteFailed(e);
			l.onDeleteError(e);
		});
	}

	public void onFileDeleteFailed(DeleteEntry entry) { deleteFailed(entry); }
	public void fireError(DeleteEntry entry) { deleteFailed(entry); }

	private void found(ArrayList files)
	{
		final ObjectEvent e = event(files);
		each(l -> {
			l.onResults(e);
			l.onSearchResults(e);
		});
	}

	public void onFilesFound(ArrayList files) { found(files); }
	public void updateSearchResults(ArrayList files) { found(files); }
}
