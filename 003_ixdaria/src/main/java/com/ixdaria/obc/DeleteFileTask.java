/*
 * Asks the server to delete backed-up files and then follows the deletion until it ends. execute
 * starts the job logger, posts the start request and stores the returned session id. It then polls
 * the refresh service every two seconds, sending that id as a JSESSIONID cookie. Each reply is
 * turned into sorted deleted and failed callbacks, and polling stops on a finishedDeleting status
 * or a stop() call. The shared stopped flag, statusMessage and the two counters link the poll loop
 * to stop() and to the static accessors, and the finally block always logs statusMessage and tells
 * the callback the job is done.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.util.SleepTimer;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcRes;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Hashtable;

public class DeleteFileTask extends ObcRequest implements Runnable
{
	private static final ObcRes messages;
	private static final boolean debug;

	/**
	 * Orders the merged deleted and failed entries of one reply before they are dispatched.
	 */
	private static Comparator sortComparator;

	private RestoreContext callback;
	private RestoreSet restoreSet;
	private SimpleNameFilter filter;
	private String sessionId;
	private String backupSet;
	private EventListener listener;
	private SleepTimer waiter;
	private DeleteJobLogger reporter;
	/**
	 * This count and failedCount are running totals that are sent back to the server in every
	 * refresh request.
	 */
	private long deletedCount;
	private long failedCount;
	/**
	 * Holds the text logged when the job ends; it starts as the plain success message and stop()
	 * or setStatusMessage can replace it.
	 */
	private String statusMessage;
	/**
	 * Set by a finishedDeleting status, by an OK reply to the stop request, or by stop(); any of
	 * these ends the poll loop.
	 */
	private boolean stopped;

	/**
	 * Deletes a whole backup set by id; filter is never assigned here, so it stays null.
	 */
	public DeleteFileTask(AppConfig context, String pBackupSet, String pJobName, RestoreContext pCallback)
	{
		super(context);

		listener = new DeleteEventListener(this);
		restoreSet = null;
		sessionId = null;
		stopped = false;
		deletedCount = 0;
		failedCount = 0;
		backupSet = null;
		statusMessage = messages.getMessage("RS_DELETE_STOP_SUCCESS");
		ServerInfo server = context.getUserConfig();

		loginName = server.getLoginName();
		password = server.getPassword();

		backupSet = pBackupSet;
		callback = pCallback;
		reporter = new DeleteJobLogger(pBackupSet, pJobName, context);
	}

	/**
	 * Deletes selected entries of a restore set, with an optional name filter; the logger is keyed
	 * by the restore set's job id.
	 */
	public DeleteFileTask(AppConfig context, RestoreSet pRestoreSet, SimpleNameFilter pFilter, String pJobName, RestoreContext pCallback)
	{
		super(context);

		listener = new DeleteEventListener(this);
		restoreSet = null;
		sessionId = null;
		stopped = false;
		deletedCount = 0;
		failedCount = 0;
		backupSet = null;
		statusMessage = messages.getMessage("RS_DELETE_STOP_SUCCESS");
		ServerInfo server = context.getUserConfig();

		loginName = server.getLoginName();
		password = server.getPassword();

		restoreSet = pRestoreSet;
		filter = pFilter;
		callback = pCallback;
		reporter = new DeleteJobLogger(pRestoreSet.getJobId(), pJobName, context);
	}

	public void run()
	{
		execute();
	}

	public void execute()
	{
		reporter.startThread();
		// The listener added here is removed in the finally block below, so it is not left
		// attached after the job ends.
		callback.addListener(listener);

		try
		{
			resetCounters();
			// With no session id the job returns without polling, but the finally block still logs
			// statusMessage, which is still the success text at this point.
			if (!sendDeleteRequest())
				return;

			waiter = new SleepTimer();
			// The first refresh comes after 5000 ms and later ones every 2000 ms; stop() wakes the
			// timer so the current wait ends early.
			waiter.sleep(5000);

			while (!stopped)
			{
				try
				{
					refreshStatus();
				}
				catch (Exception e)
				{
					// A failed poll is only printed and polling goes on, so a reply with an Err
					// node does not end the job.
					e.printStackTrace();
				}

				waiter.sleep(2000);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			reportStatus(statusMessage);
			reporter.close();
			callback.removeListener(listener);
			callback.onCompleted("");
		}
	}

	private boolean sendDeleteRequest() throws ConnectionException, IOException
	{
		String message = messages.getMessage("RS_DELETE_CMD_START_MSG");
		callback.onStart(message);
		callback.onStatus(message, "");
		StringBuffer buffer = new StringBuffer();
		String url = buffer.append(AppConfig.getProduct().getServiceUrl()).append("deleteBackupFile.do").toString();
		HashMap lParameter = new HashMap();

		lParameter.put("LOGIN", loginName);
		lParameter.put("PWD", password);

		// Without a restore set, the backup set id is the only selector sent.
		if (restoreSet == null)
		{
			lParameter.put("BSET", backupSet);
		}
		else
		{
			String jobName;
			ArrayList entries;
			ArrayList skipped;

			jobName = restoreSet.getDateFilter();
			entries = restoreSet.getFiles();
			skipped = restoreSet.getSkippedFiles();

			lParameter.put("BSET", restoreSet.getJobId());
			lParameter.put("BJOB", jobName);

			for (int i = 0; i < entries.size(); i++)
			{
				BackupFile entry = (BackupFile) entries.get(i);
				// Selected files become S1..Sn and skipped files D1..Dn. Each value joins full
				// path, backup job, in-backup job and type with no separator, so two selected
				// entries give keys S1 and S2.
				lParameter.put(new StringBuffer().append("S").append(i + 1).toString(),
						new StringBuffer().append(entry.getFullPath()).append(entry.getBackupJob()).append(entry.getInBackupJob()).append(entry.getType()).toString());
			}

			for (int i = 0; i < skipped.size(); i++)
			{
				BackupFile entry = (BackupFile) skipped.get(i);
				lParameter.put(new StringBuffer().append("D").append(i + 1).toString(),
						new StringBuffer().append(entry.getFullPath()).append(entry.getBackupJob()).append(entry.getInBackupJob()).append(entry.getType()).toString());
			}

			if (filter != null)
			{
				// The match parameters are only sent when a filter was given.
				lParameter.put("useMatching", "F");
				lParameter.put("matchPattern", filter.getMatchText());
				lParameter.put("matchType", filter.getMatchMode());
				lParameter.put("matchTarget", filter.getTarget());
			}
		}

		lParameter.put("ver", "29.0.0");

		InputStream stream = doPost(url, lParameter);
		try
		{
			stream = new DecodingInputStream(stream);
			// Closing the reassigned stream in finally closes the decoding wrapper, not only the
			// raw response.
			return parseStartReply(stream);
		}
		finally
		{
			stream.close();
		}
	}

	private boolean parseStartReply(InputStream in) throws ConnectionException
	{
		String t = extractSessionId(in, "ROOT", "Err");

		// A null or empty id counts as a failed start, and nothing is stored.
		if ((t == null) || ("".equals(t)))
		{
			return false;
		}
		else
		{
			sessionId = t;
			return true;
		}
	}

	private boolean sendStopRequest() throws IOException
	{
		StringBuffer buffer = new StringBuffer();
		String url = buffer.append(AppConfig.getProduct().getServiceUrl()).append("stopDeleteBackupFile.do").toString();
		HashMap lParameter = new HashMap();

		lParameter.put("LOGIN", loginName);
		lParameter.put("PWD", password);

		Hashtable cookie = new Hashtable();

		// Without a session id the request goes out with an empty cookie table.
		if (sessionId != null)
		{
			cookie.put("JSESSIONID", sessionId);
		}


		InputStream stream = doPost(url, lParameter, cookie);
		try
		{
			stream = new DecodingInputStream(stream);

			BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

			try
			{
				String line = reader.readLine();

				// Only this exact first line counts as success; any other line is printed and
				// false is returned, which stop() does not check.
				if ("<Reply><OK/></Reply>".equals(line))
				{
					stopped = true;
					return true;
				}
				System.out.println(line);
				return false;
			}
			finally
			{
				reader.close();
			}
		}
		finally
		{
			stream.close();
		}
	}

	private void refreshStatus() throws ConnectionException, IOException
	{
		StringBuffer buffer = new StringBuffer();
		String url = buffer.append(AppConfig.getProduct().getServiceUrl()).append("refreshDeleteBackupFile.do").toString();

		HashMap lParameter = new HashMap();

		lParameter.put("LOGIN", loginName);
		lParameter.put("PWD", password);
		// The totals reported so far are boxed into Long values for the form.
		lParameter.put("DELETED", new Long(deletedCount));
		lParameter.put("FAILED", new Long(failedCount));

		Hashtable cookie = new Hashtable();
		if (sessionId != null)
		{
			cookie.put("JSESSIONID", sessionId);
		}

		InputStream stream = doPost(url, lParameter, cookie);

		try
		{
			stream = new DecodingInputStream(stream);
			parseRefreshReply(stream);
		}
		finally
		{
			stream.close();
		}
	}

	private void parseRefreshReply(InputStream in) throws ConnectionException, IOException
	{
		ArrayList list;
		XmlNode doc;
		Enumeration enu1;
		Enumeration enu2;
		String status;

		list = new ArrayList();
		new XmlDecoder();
		// The first child of the parsed document must be named ROOT, or checkTagName rejects it.
		doc = (XmlNode) XmlDecoder.parse(in).getChildren().nextElement();

		XmlDecoder.checkTagName(doc, "ROOT");

		enu1 = doc.getChildren();
		status = "deleting";

		while (enu1.hasMoreElements())
		{
			XmlNode node = (XmlNode) enu1.nextElement();
			String name = node.getName();

			if (name.equals("Err"))
			{
				String err = node.getText();
				// Throwing here drops any entries gathered earlier in the same reply, because
				// callbacks are only made after the loop ends.
				throw new IOException(err);
			}
			else if (name.equals("STATUS"))
			{
				String s = XmlDecoder.getAttribute(node, "STATUS");

				// A missing or empty status counts as still deleting; only finishedDeleting ends
				// polling.
				if ("".equals(s) || s == null)
				{
					s = "deleting";
				}

				if ("finishedDeleting".equals(s))
				{
					stopped = true;
				}
			}
			else if (name.equals("DELETED_FILES"))
			{
				enu2 = node.getChildren();

				while (enu2.hasMoreElements())
				{
					node = (XmlNode) enu2.nextElement();
					name = node.getName();

					if (!"PATH".equals(name))
						continue;

					String fn = node.getAttribute("N");
					String n = node.getAttribute("NUM");
					String t = node.getAttribute("T");
					String i = node.getAttribute("IBJ");
					String b = node.getAttribute("BBJ");

					// A missing NUM becomes -1, but a non-numeric one throws. That check comes
					// before the name check, so even a nameless PATH with a bad NUM fails the
					// reply.
					long num = (n == null || "".equals(n)) ? -1 : Long.parseLong(n);

					if ("".equals(fn) || fn == null)
						continue;

					// The last argument is false for deleted files and true for failed ones;
					// isForced reads it back at dispatch.
					list.add(new DeleteEntry(num, fn, t, i, b, "", false));
					deletedCount++;
				}
			}
			else if (name.equals("FAILED_FILES"))
			{
				enu2 = node.getChildren();

				while (enu2.hasMoreElements())
				{
					node = (XmlNode) enu2.nextElement();
					name = node.getName();

					if (!"PATH".equals(name))
						continue;

					String fn = node.getAttribute("N");
					String n = node.getAttribute("NUM");
					String t = node.getAttribute("T");
					String i = node.getAttribute("IBJ");
					String b = node.getAttribute("BBJ");
					String reason = node.getAttribute("REASON");

					long num = (n == null || "".equals(n)) ? -1 : Long.parseLong(n);

					if ("".equals(fn) || fn == null)
						continue;

					list.add(new DeleteEntry(num, fn, t, i, b, reason, true));
					failedCount++;
				}
			}
		}

		// The deleted and failed entries are merged and sorted together, so their callbacks come
		// interleaved in comparator order.
		Collections.sort(list, sortComparator);

		for (int i = 0; i < list.size(); i++)
		{
			DeleteEntry entry = (DeleteEntry) list.get(i);

			if (entry.isForced())
			{
				callback.onFileDeleteFailed(entry);
			}
			else
			{
				callback.onFileDeleted(entry);
			}
		}
	}

	private void resetCounters()
	{
		deletedCount = 0;
		failedCount = 0;
	}

	/**
	 * The flag is set and the timer woken before the stop request, so the poll loop ends even if
	 * the request throws. The status message is set to the user-stop text before the flag.
	 */
	public void stop() throws IOException
	{
		statusMessage = messages.getMessage("RS_DELETE_STOP_BY_USER");
		stopped = true;
		if (waiter != null)
			waiter.wake();

		sendStopRequest();
	}

	public String getStubURI()
	{
		return null;
	}

	private void reportStatus(String code)
	{
		String strWarn = messages.getMessage("RS_DELETE_STOP_SUCCESS_WITH_ERROR");
		String strByUser = messages.getMessage("RS_DELETE_STOP_BY_USER");

		// The log level is chosen by comparing text: the with-error message is logged as an error,
		// the by-user message as a warning, and anything else as info.
		if (strWarn.equals(code))
		{
			reporter.logError(code);
		}
		else if (strByUser.equals(code))
		{
			reporter.logWarn(code);
		}
		else
		{
			reporter.logInfo(code);
		}

		callback.onStatus(code, "");
	}

	static
	{
		messages = AppConfig.getObcRes();
		// Debug is on only when the system property equals "true", ignoring case.
		debug = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.obc.core.action.DeleteFileCmd.debug"));
		sortComparator = new DeleteEntryComparator();
	}

	static ObcRes getMessageSource()
	{
		return getMessages();
	}

	static ObcRes getMessages()
	{
		return messages;
	}

	static RestoreContext getCallback(DeleteFileTask task)
	{
		return task.callback;
	}

	static boolean isDebugEnabled()
	{
		return debug;
	}

	static DeleteJobLogger getReporter(DeleteFileTask task)
	{
		return task.reporter;
	}

	static String setStatusMessage(DeleteFileTask task, String message)
	{
		// Returns the message it just assigned.
		return task.statusMessage = message;
	}
}
