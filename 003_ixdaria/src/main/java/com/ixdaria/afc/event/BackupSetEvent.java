/*
 * Fans out backup progress, log, status and stop notices for one destination to a list of
 * registered listeners, each cast to BackupSetListener and handed one ObjectEvent that wraps the
 * object passed in. Nearly every fire method takes the same path: when the debug system property
 * is on it prints a timestamped trace line with the thread name, the object text and the listener
 * count, then it walks the list in registration order and calls the one callback that matches the
 * method. The shared state is the listener list and the info-message repeat filter (last message
 * text plus a counter), and the synchronized methods guard both with this object's monitor for the
 * whole dispatch. The overridden generic levels (debug, info, warn, error) and several named
 * wrappers delegate to the specific log methods rather than calling listeners themselves. clone
 * gives a sub-task its own event that shares the listeners but not the filter state.
 */
package com.ixdaria.afc.event;

import com.ixdaria.afc.util.DebugUtil;
import java.text.MessageFormat;
import java.util.EventListener;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Each instance is its own event source: every ObjectEvent it builds names this object as the
 * source, and listeners attach to a particular instance through addListener.
 */
public class BackupSetEvent extends com.ixdaria.afc.event.GeneralEvent implements com.ixdaria.afc.event.EventSource
{
	/**
	 * Read once when the class is loaded, so changing the system property later has no effect in a
	 * running JVM; it is null when the property is not set.
	 */
	public static final String debugProperty2 = System.getProperty("com.ixdaria.afc.event.BackupSetEvent.debug");

	/**
	 * True only for the text "true" in any letter case. A null property gives false because
	 * equalsIgnoreCase returns false for null, so tracing is off by default. Every fire method
	 * checks this flag before building its trace line, so the MessageFormat cost is paid only
	 * while tracing.
	 */
	public static final boolean debugEnabled2 = "true".equalsIgnoreCase(debugProperty2);

	/**
	 * Text of the last info message that fireLogInfoEvent passed on to listeners. Together with
	 * repeatCount it forms the repeat filter, and both are read and written only inside
	 * synchronized code.
	 */
	private String lastMessage = "";

	/**
	 * Number of repeats of lastMessage dropped since it was last passed on. It is reset to 0
	 * whenever a message reaches the listeners, so it never goes above 128.
	 */
	private int repeatCount = 0;

	/**
	 * Raw list of registered listeners, kept in the order they were added, which is the order in
	 * which every fire method calls them. Entries are stored as EventListener, but each fire
	 * method casts them to BackupSetListener, so anything added must implement that interface or
	 * the next fire throws ClassCastException. The same listener may appear more than once.
	 */
	private LinkedList listeners2 = new LinkedList();

	/** The destination this event reports for; a backup to several destinations has one event each. */
	private String destinationID = "";

	/**
	 * Leaves destinationID as the empty string and versioned as true, with an empty listener list.
	 */
	public BackupSetEvent()
	{
	}

	/**
	 * The only constructor that sets the destination; clone uses it so that the copy reports for
	 * the same destination.
	 */
	public BackupSetEvent(String destinationID)
	{
		this.destinationID = destinationID;
	}

	/**
	 * Returns the identifier given at construction, or the empty string for an event made with the
	 * no-argument constructor.
	 */
	public String getDestinationID()
	{
		return destinationID;
	}

	/** Whether the destination keeps versions of changed items (it is not a plain mirror). */
	private boolean versioned = true;

	/**
	 * Defaults to true; clone carries the current value over to the copy.
	 */
	public boolean isVersioned()
	{
		return versioned;
	}

	/**
	 * A new event of the same destination that tells the same listeners (such as the event of a
	 * sub-command of the job); its repeat filter starts afresh.
	 */
	public synchronized BackupSetEvent clone()
	{
		// Built through the one-argument constructor, so lastMessage and repeatCount keep their
		// field defaults instead of being copied from this event.
		BackupSetEvent e = new BackupSetEvent(destinationID);
		e.versioned = versioned;
		// Copies the references into the copy's own list. Later addListener or removeListener
		// calls on either event do not change the other, although both still notify the same
		// listener objects. The method is synchronized so that the copy cannot see a list that
		// another thread is halfway through changing.
		e.listeners2.addAll(listeners2);
		return e;
	}

	/** The backup task of the destination is made and about to run. */
	public void fireStartBackupReadyEvent(Object obj)
	{
		// Reaches listeners through onEventLogged, the same callback as any direct
		// fireLogDebugEvent call, and prints no trace line.
		fireLogDebugEvent(obj);
	}

	/** The backup to the destination could not start. */
	public void firePreBackupError(Object obj)
	{
		// Reaches listeners as onLogError, so a listener can tell a failed start from any other
		// error only by the object passed.
		fireLogErrorEvent(obj);
	}

	/**
	 * Unlike most fire methods it prints no trace line even with debugging on. It only builds one
	 * ObjectEvent and hands it to onEventLogged of each listener in turn.
	 */
	public synchronized void fireLogDebugEvent(Object obj)
	{
		// One event object is shared by all listeners of this call, with this BackupSetEvent as
		// its source.
		ObjectEvent e = new ObjectEvent(this, obj);

		// The monitor is held for the whole loop, so a slow listener delays any other thread that
		// fires events or changes listeners on this same object. If a listener throws, the loop
		// stops at that point, later listeners are not told, and the exception goes back to the
		// caller.
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onEventLogged(e);
		}
	}

	/**
	 * Sends obj to onLogHideInfo of each listener. Like fireLogDebugEvent it prints no trace, and
	 * unlike fireLogInfoEvent it has no repeat filter, so every call is delivered.
	 */
	public synchronized void fireLogHideInfoEvent(Object obj)
	{
		ObjectEvent e = new ObjectEvent(this, obj);

		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onLogHideInfo(e);
		}
	}

	/**
	 * Delegates with forceOutput false, so the message goes through the repeat filter.
	 */
	public synchronized void fireLogInfoEvent(Object obj)
	{
		this.fireLogInfoEvent(obj, false);
	}

	/**
	 * Passes obj to onLogInfo of each listener unless it repeats the previous message. forceOutput
	 * true skips the check and always delivers, and it still resets the filter to this message.
	 */
	public synchronized void fireLogInfoEvent(Object obj, boolean forceOutput)
	{
		// The trace line is printed before the filter runs, so repeats that are dropped still show
		// up in the trace output.
		if(debugEnabled2)
		{
			// In MessageFormat a doubled single quote prints one quote, so a value appears as
			// TotalListeners='2'. Placeholders are filled by index, so {3} takes the listener
			// count even though it comes first in the text.
			String s = "{0} [BackupSetEvent.fireLogInfoEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			// The array order is timestamp, thread name, obj text and listener count, matching {0}
			// to {3}.
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		// Check for duplicate messages
		String msg = obj.toString();
		// Trace with forceOutput false: a first "A" differs from lastMessage, so it is sent and
		// repeatCount is 0. The next 127 calls with "A" raise repeatCount from 1 to 127, and each
		// leaves non-zero low seven bits, so all of them are dropped. The 128th repeat makes it
		// 128, and 128 & 0x7F is 0, so that call is sent and the count restarts. Any different
		// text in between is sent at once. Short-circuit evaluation moves the counter only when
		// output is not forced and the text matches. obj.toString() just above runs even when
		// tracing is off, so obj must not be null.
		if(!forceOutput && lastMessage.equals(msg) && ((++repeatCount & 0x7F) > 0))
		{
			// duplicate message and output not forced: only every 128th repeat is passed on
		}
		else
		{
			// store last message and reset counter
			repeatCount = 0;
			// The text is stored even when forceOutput is true, so a forced message also becomes
			// the one that later calls are compared against.
			lastMessage = msg;
			// lastMessage is already updated when the listeners run, so if one of them throws, the
			// message still counts as sent for the filter.
			ObjectEvent e = new ObjectEvent(this, obj);
			for(Iterator it = listeners2.iterator(); it.hasNext();)
			{
				((BackupSetListener)it.next()).onLogInfo(e);
			}
		}
	}

	/**
	 * Calls the same onLogInfo as fireLogInfoEvent but skips the repeat filter and leaves
	 * lastMessage and repeatCount unchanged. A retry line is therefore never dropped and does not
	 * break the count of a message that keeps repeating.
	 */
	public synchronized void fireRetryLogInfoEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireRetryLogInfoEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		// The fire methods from here on share one shape: build a single ObjectEvent with this
		// object as the source, then call the named callback on each listener in registration
		// order while holding the monitor.
		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onLogInfo(e);
		}
	}

	/**
	 * Sends obj to onLogWarn. fireWarnEvent further down also ends up here.
	 */
	public synchronized void fireLogWarnEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireLogWarnEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onLogWarn(e);
		}
	}

	/**
	 * Sends obj to onLogError. firePreBackupError, fireLogAllDestinationErrorEvent and
	 * fireErrorEvent all reach listeners through this method.
	 */
	public synchronized void fireLogErrorEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireLogErrorEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onLogError(e);
		}
	}

	/** An error of the job that concerns all of its destinations. */
	public void fireLogAllDestinationErrorEvent(Object obj)
	{
		// Takes the same path as an error for a single destination, so the event source is still
		// this destination's event object.
		fireLogErrorEvent(obj);
	}

	/** Upload progress of the job (an UploadInfoProgressEvent), shown like the backup log lines. */
	public void fireBackupProgressEvent(Object obj)
	{
		// Listeners receive it through onLogBackup, the same callback that fireLogBackupEvent uses
		// for backup log lines.
		fireLogBackupEvent(obj);
	}

	/**
	 * Server-side notices have their own three callbacks for info, warn and error, separate from
	 * the client log levels above, so a listener can keep them apart. No repeat filter applies to
	 * them.
	 */
	public synchronized void fireLogServerInfoEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireLogServerInfoEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onLogServerInfo(e);
		}
	}

	/**
	 * The warning counterpart of fireLogServerInfoEvent, delivered through onLogServerWarn.
	 */
	public synchronized void fireLogServerWarnEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireLogServerWarnEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onLogServerWarn(e);
		}
	}

	/**
	 * The error counterpart, delivered through onLogServerError. It does not also call onLogError.
	 */
	public synchronized void fireLogServerErrorEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireLogServerErrorEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onLogServerError(e);
		}
	}

	/**
	 * Interruptions are reported through separate callbacks by cause (system, user, running,
	 * quota, scheduler, error), so a listener can react to each cause on its own. This one calls
	 * onInterruptedBySystem.
	 */
	public synchronized void fireInterruptedBySystemEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireInterruptedBySystemEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onInterruptedBySystem(e);
		}
	}

	/**
	 * Calls onInterruptedByUser of each listener.
	 */
	public synchronized void fireInterruptedByUserEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireInterruptedByUserEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onInterruptedByUser(e);
		}
	}

	/**
	 * Calls onInterruptedByRunning of each listener. Its trace label is the method name as
	 * written, without an Event suffix.
	 */
	public synchronized void fireInterruptedByRunning(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireInterruptedByRunning] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onInterruptedByRunning(e);
		}
	}

	/**
	 * Calls onInterruptedByQuota, which is a different callback from the onQuotaExceeded that
	 * fireQuotaExceededEvent sends.
	 */
	public synchronized void fireInterruptedByQuotaEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireInterruptedByQuotaEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onInterruptedByQuota(e);
		}
	}

	/**
	 * Calls onInterruptedByScheduler of each listener.
	 */
	public synchronized void fireInterruptedBySchedulerEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireInterruptedBySchedulerEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onInterruptedByScheduler(e);
		}
	}

	/**
	 * Calls onNoMoreRequest of each listener and passes obj on unchanged.
	 */
	public synchronized void fireNoMoreRequestEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireNoMoreRequestEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onNoMoreRequest(e);
		}
	}

	/**
	 * Calls onQuotaExceeded. This class only sends the notice and stops nothing itself.
	 */
	public synchronized void fireQuotaExceededEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireQuotaExceededEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onQuotaExceeded(e);
		}
	}

	/**
	 * Calls onCompleted of each listener. Nothing in this class changes state on completion, so
	 * the same object can keep firing events afterwards.
	 */
	public synchronized void fireCompletedEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireCompletedEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onCompleted(e);
		}
	}

	/**
	 * The status methods from here pass display values to listeners. obj is handed over as it is,
	 * and its type is whatever the caller chose.
	 */
	public synchronized void fireShowMainWindowStatus(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireShowMainWindowStatus] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onShowMainWindowStatus(e);
		}
	}

	/**
	 * Calls onShowLocalCurrentStatus of each listener.
	 */
	public synchronized void fireShowLocalCurrentStatus(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireShowLocalCurrentStatus] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onShowLocalCurrentStatus(e);
		}
	}

	/**
	 * Calls onShowLocalTotalStatus of each listener.
	 */
	public synchronized void fireShowLocalTotalStatusEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireShowLocalTotalStatusEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onShowLocalTotalStatus(e);
		}
	}

	/**
	 * Calls onShowLocalPercentStatus. No range check is made on the value before it is delivered.
	 */
	public synchronized void fireShowLocalPercentStatusEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireShowLocalPercentStatusEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onShowLocalPercentStatus(e);
		}
	}

	/**
	 * Snapshot notices come as start, finish, delete and retry. This one calls onStartSnapShot.
	 */
	public synchronized void fireStartSnapShotEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireStartSnapShotEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onStartSnapShot(e);
		}
	}

	/**
	 * Calls onFinishSnapShot of each listener.
	 */
	public synchronized void fireFinishSnapShotEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireFinishSnapShotEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onFinishSnapShot(e);
		}
	}

	/**
	 * Calls onDeleteSnapShot of each listener.
	 */
	public synchronized void fireDeleteSnapShotEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireDeleteSnapShotEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onDeleteSnapShot(e);
		}
	}

	/**
	 * Calls onVolError of each listener.
	 */
	public synchronized void fireVolErrorEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireVolErrorEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onVolError(e);
		}
	}

	/**
	 * Calls onLogCompleteError. The matching warning path is fireLogCompleteWarnEvent.
	 */
	public synchronized void fireLogCompleteErrorEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireLogCompleteErrorEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onLogCompleteError(e);
		}
	}

	/**
	 * Calls onFSError of each listener.
	 */
	public synchronized void fireFSErrorEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireFSErrorEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onFSError(e);
		}
	}

	/**
	 * Calls onRetrySnapShot, the retry member of the snapshot callbacks above.
	 */
	public synchronized void fireRetrySnapShotEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireRetrySnapShotEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onRetrySnapShot(e);
		}
	}

	/**
	 * The sizes and counts below are passed through untouched. This class does no arithmetic on
	 * them, so any unit or scale is agreed between caller and listener. This one calls
	 * onSetTotalSize.
	 */
	public synchronized void fireSetTotalSizeEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireSetTotalSizeEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onSetTotalSize(e);
		}
	}

	/**
	 * Calls onSetTotalUploadSize of each listener.
	 */
	public synchronized void fireSetTotalUploadSizeEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireSetTotalUploadSizeEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onSetTotalUploadSize(e);
		}
	}

	/**
	 * Calls onSetCurrentFilename. With tracing on, the name also appears in the trace through
	 * obj.toString().
	 */
	public synchronized void fireSetCurrentFilenameEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireSetCurrentFilenameEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onSetCurrentFilename(e);
		}
	}

	/**
	 * Calls onStartBackup. Compare fireStartBackupReadyEvent, which reaches onEventLogged instead.
	 */
	public synchronized void fireStartBackupEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireStartBackupEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onStartBackup(e);
		}
	}

	/**
	 * Calls onSetTotalNoProcess of each listener.
	 */
	public synchronized void fireSetTotalNoProcessEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireSetTotalNoProcessEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onSetTotalNoProcess(e);
		}
	}

	/**
	 * Calls onSetCurrentFileNo of each listener.
	 */
	public synchronized void fireSetCurrentFileNoEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireSetCurrentFileNoEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onSetCurrentFileNo(e);
		}
	}

	/**
	 * Calls onLogCompleteWarn, the warning counterpart of fireLogCompleteErrorEvent.
	 */
	public synchronized void fireLogCompleteWarnEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireLogCompleteWarnEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onLogCompleteWarn(e);
		}
	}

	/**
	 * Calls onLogBackup. fireBackupProgressEvent reuses this method.
	 */
	public synchronized void fireLogBackupEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireLogBackupEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onLogBackup(e);
		}
	}

	/**
	 * Calls onLogUpload of each listener.
	 */
	public synchronized void fireLogUploadEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireLogUploadEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onLogUpload(e);
		}
	}

	/**
	 * Calls onLogDelta of each listener.
	 */
	public synchronized void fireLogDeltaEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireLogDeltaEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onLogDelta(e);
		}
	}

	/**
	 * Calls onSetTotalPercent of each listener.
	 */
	public synchronized void fireSetTotalPercentEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireSetTotalPercentEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onSetTotalPercent(e);
		}
	}

	/**
	 * Calls onSetTotalDeltaPercent, a callback kept separate from onSetTotalPercent.
	 */
	public synchronized void fireSetTotalDeltaPercentEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireSetTotalDeltaPercentEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onSetTotalDeltaPercent(e);
		}
	}

	/**
	 * Calls onSetEstimatedTimeLeftInfo of each listener.
	 */
	public synchronized void fireSetEstimatedTimeLeftInfoEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireSetEstimatedTimeLeftInfoEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onSetEstimatedTimeLeftInfo(e);
		}
	}

	/**
	 * Calls onSetUploadedInfo of each listener.
	 */
	public synchronized void fireSetUploadedInfoEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireSetUploadedInfoEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onSetUploadedInfo(e);
		}
	}

	/**
	 * Calls onSetTransferRate of each listener.
	 */
	public synchronized void fireSetTransferRateEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireSetTransferRateEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onSetTransferRate(e);
		}
	}

	/**
	 * Calls onSetBackupDialog of each listener.
	 */
	public synchronized void fireSetBackupDialogEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireSetBackupDialogEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onSetBackupDialog(e);
		}
	}

/*
 * Product Event Firing
 */

	public synchronized void fireProductLogEvent(Object obj)
	{
		// Calls onProductLog of each listener, with the same trace and dispatch as the other fire
		// methods.
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireProductLogEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onProductLog(e);
		}
	}

/*
 * Local backup event firing
 */

	public synchronized void fireLogStartLocalEvent(Object obj)
	{
		// The local backup methods from here follow the same pattern, each bound to its own
		// callback. This one calls onLogStartLocal.
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireLogStartLocalEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onLogStartLocal(e);
		}
	}

	/**
	 * Calls onLogEndLocal, the closing partner of fireLogStartLocalEvent.
	 */
	public synchronized void fireLogEndLocalEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireLogEndLocalEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onLogEndLocal(e);
		}
	}

	/**
	 * Calls onLogLocalInfo. Unlike fireLogInfoEvent it has no repeat filter, so every call reaches
	 * the listeners.
	 */
	public synchronized void fireLogLocalInfoEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireLogLocalInfoEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onLogLocalInfo(e);
		}
	}

	/**
	 * Calls onLogLocalWarn of each listener.
	 */
	public synchronized void fireLogLocalWarnEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireLogLocalWarnEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onLogLocalWarn(e);
		}
	}

	/**
	 * Calls onLogLocalError. It does not also go through fireLogErrorEvent.
	 */
	public synchronized void fireLogLocalErrorEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireLogLocalErrorEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onLogLocalError(e);
		}
	}

	/**
	 * Calls onNewLocal of each listener.
	 */
	public synchronized void fireNewLocalEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireNewLocalEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onNewLocal(e);
		}
	}

	/**
	 * Calls onUpdateLocal of each listener.
	 */
	public synchronized void fireUpdateLocalEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireUpdateLocalEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onUpdateLocal(e);
		}
	}

	/**
	 * Calls onDeleteLocal of each listener.
	 */
	public synchronized void fireDeleteLocalEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireDeleteLocalEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onDeleteLocal(e);
		}
	}

	/**
	 * Calls onMoveLocal of each listener.
	 */
	public synchronized void fireMoveLocalEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireMoveLocalEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onMoveLocal(e);
		}
	}

	/**
	 * Calls onUpdatePermissionLocal of each listener.
	 */
	public synchronized void fireUpdatePermissionLocalEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireUpdatePermissionLocalEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onUpdatePermissionLocal(e);
		}
	}

	/**
	 * Calls onDialogMessage of each listener.
	 */
	public synchronized void fireDialogMessageEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireDialogMessageEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onDialogMessage(e);
		}
	}

	/**
	 * The stop notices (delete user, lock user, server stopped, job interrupted, user suspended)
	 * each have their own callback. This one calls onStopByDeleteUser.
	 */
	public synchronized void fireStopByDeleteUserEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireStopByDeleteUserEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onStopByDeleteUser(e);
		}
	}

	/**
	 * Calls onInterruptedByError, the error member of the interruption callbacks.
	 */
	public synchronized void fireInterruptedByErrorEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireInterruptedByErrorEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onInterruptedByError(e);
		}
	}

	/**
	 * Calls onCopyLocal of each listener.
	 */
	public synchronized void fireCopyLocalEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireCopyLocalEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onCopyLocal(e);
		}
	}

	/**
	 * Calls onLogLocalCopyInfo of each listener.
	 */
	public synchronized void fireLogLocalCopyInfoEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireCopyLocalEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onLogLocalCopyInfo(e);
		}
	}

	/**
	 * Calls onSetTotalLocalCopyPercent of each listener.
	 */
	public synchronized void fireSetTotalLocalCopyPercentEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireSetTotalPercentEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onSetTotalLocalCopyPercent(e);
		}
	}

	/**
	 * Calls onSetLocalProcess of each listener.
	 */
	public synchronized void fireSetLocalProcessEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireSetTotalPercentEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onSetLocalProcess(e);
		}
	}

	/**
	 * Calls onSetLocalCopiedInfo of each listener.
	 */
	public synchronized void fireSetLocalCopiedInfoEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireSetUploadedInfoEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onSetLocalCopiedInfo(e);
		}
	}

	/**
	 * Calls onStopByLockUser of each listener.
	 */
	public synchronized void fireStopByLockUserEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireStopByLockUserEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onStopByLockUser(e);
		}
	}

	/**
	 * Calls onStopByServerStopped of each listener.
	 */
	public synchronized void fireStopByServerStoppedEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireStopByServerStoppedEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onStopByServerStopped(e);
		}
	}

	/**
	 * Calls onStopByJobInterrupted of each listener.
	 */
	public synchronized void fireStopByJobInterruptedEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireStopByJobInterruptedEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onStopByJobInterrupted(e);
		}
	}

	/**
	 * Calls onStopByUserSuspended of each listener.
	 */
	public synchronized void fireStopByUserSuspendedEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireStopByUserSuspendedEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onStopByUserSuspended(e);
		}
	}
	
	/**
	 * Passes obj to the skip callback of each listener for this disk case, in registration order,
	 * and prints the usual trace line when debugging is on.
	 */
	public void fireSkipVMwareIndepDiskEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireSkipVMwareIndepDiskEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onSkipVMwareIndepDisk(e);
		}
	}

	/**
	 * Calls onUpdateHeaderLocal of each listener.
	 */
	public void fireUpdateHeaderLocalEvent(Object obj)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.fireUpdateHeaderLocalEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(), obj.toString(), Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		ObjectEvent e = new ObjectEvent(this, obj);
		for(Iterator it = listeners2.iterator(); it.hasNext();)
		{
			((BackupSetListener)it.next()).onUpdateHeaderLocal(e);
		}
	}

/* End of Local backup event firing */

	@Override
	public synchronized void addListener(EventListener listener)
	{
		// The trace is printed before the add, so TotalListeners shows the count without this
		// listener. {4} adds the hash code so that the same listener can be matched in the
		// removeListener trace. With tracing on, a null listener throws NullPointerException here.
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.addListener] TotalListeners=''{3}'' Thread=''{1}'' EventListener=''{2}(@{4})''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(),
														listener.toString(), Integer.toString(listeners2.size()), Integer.toString(listener.hashCode()) });
			System.out.println(s);
		}

		// There is no duplicate check, so a listener added twice receives every event twice.
		listeners2.add(listener);
	}

	/**
	 * Removes through LinkedList.remove, which drops only the first entry equal to the listener. A
	 * listener added twice needs two calls to remove it, and a listener that was never added is
	 * ignored.
	 */
	@Override
	public synchronized void removeListener(EventListener listener)
	{
		if(debugEnabled2)
		{
			String s = "{0} [BackupSetEvent.removeListener] TotalListeners=''{3}'' Thread=''{1}'' EventListener=''{2}(@{4})''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(),
														listener.toString(), Integer.toString(listeners2.size()), Integer.toString(listener.hashCode()) });
			System.out.println(s);
		}

		listeners2.remove(listener);
	}

	/**
	 * Empties the list, so later fire calls reach no one. The repeat filter state is left as it
	 * is.
	 */
	@Override
	public synchronized void removeAllListeners()
	{
		if(debugEnabled2)
		{
			// In this format {2} is the listener count before clearing, because there is no
			// listener or obj field to fill.
			String s = "{0} [BackupSetEvent.removeAllListeners] TotalListeners=''{2}'' Thread=''{1}''";
			s = MessageFormat.format(s, new String[] { DebugUtil.getTimestamp(), Thread.currentThread().getName(),
														Integer.toString(listeners2.size()) });
			System.out.println(s);
		}

		listeners2.clear();
	}

	/**
	 * Debug-level messages go through fireLogInfoEvent, so they reach listeners as onLogInfo, not
	 * onEventLogged, and they pass through the repeat filter.
	 */
	@Override
	public void fireDebugEvent(Object obj)
	{
		this.fireLogInfoEvent(obj);
	}

	/**
	 * Same route as fireDebugEvent, so a debug call and an info call with the same text count as
	 * repeats of each other.
	 */
	@Override
	public void fireInfoEvent(Object obj)
	{
		this.fireLogInfoEvent(obj);
	}

	/**
	 * Delivered to onLogWarn, with no repeat filter.
	 */
	@Override
	public void fireWarnEvent(Object obj)
	{
		this.fireLogWarnEvent(obj);
	}

	/**
	 * Delivered to onLogError, with no repeat filter.
	 */
	@Override
	public void fireErrorEvent(Object obj)
	{
		this.fireLogErrorEvent(obj);
	}
}
