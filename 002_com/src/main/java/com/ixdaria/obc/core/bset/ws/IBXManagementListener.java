/*
 * Reads each job channel message's action, wraps its parts in the matching request object and
 * calls one abstract handler per action. Subclasses supply the handlers and may use the shared job
 * manager; onMessage returns false only for actions it does not know, so the caller decides what
 * to do with those.
 */
package com.ixdaria.obc.core.bset.ws;

import com.ixdaria.gwsbackup.ProcessingJob;
import com.ixdaria.obx.core.bset.ws.IJobManager;
import com.ixdaria.obx.core.bset.ws.entity.json.BackupJob;
import com.ixdaria.obx.core.bset.ws.entity.json.CustomJob;
import com.ixdaria.obx.core.bset.ws.entity.json.ListNRestoreJob;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Hands the backup server's messages on the job channel to their handlers. A message is a JSON
 * object whose <code>Action</code> names the request; <code>Now</code> is the server's time of
 * the request; <code>Job</code> carries the job, <code>BSetIDs</code> /
 * <code>BSetIDAndKeys</code> the backup set keys.
 */
public abstract class IBXManagementListener
{
	protected final IJobManager manager;

	protected IBXManagementListener(IJobManager manager)
	{
		this.manager = manager;
	}

	/**
	 * Dispatches one message.
	 *
	 * @return false if the action is unknown
	 */
	public boolean onMessage(JSONObject o)
	{
		// A missing Action reads as "", which falls to the default case; a missing Now is passed
		// on as "".
		String action = o.optString("Action", "");
		String now = o.optString("Now", "");
		// The Job field is optional here, so every job case below substitutes an empty object to
		// keep handlers from getting null.
		JSONObject job = o.optJSONObject("Job");
		switch (action)
		{
			case "Handshake":
				onHandshakeCompleted(new AuthHandshake(o), now);
				return true;
			case "HeartBeat":
				onHeartBeatCompleted(new AuthHeartBeat(o), now);
				return true;
			case "ListProcessingJobs":
				onListProcessingJobs();
				return true;
			case "StopProcessingJob":
				// From an empty object the handler gets a job with empty strings and status 0.
				onStopProcessingJob(ProcessingJob.fromJSON(job != null ? job : new JSONObject()), now);
				return true;
			case "DumpJobStatus":
				onDumpJobStatus(ProcessingJob.fromJSON(job != null ? job : new JSONObject()), now);
				return true;
			case "StartBackupJob":
				onStartBackupJob(new BackupJob(job != null ? job : new JSONObject()), now);
				return true;
			case "RunCustomJob":
				onRunCustomJob(new CustomJob(job != null ? job : new JSONObject()), now);
				return true;
			case "StartListAndRestoreJob":
				onStartListAndRestoreJob(new ListNRestoreJob(job != null ? job : new JSONObject()), now);
				return true;
			case "GetBSetKeys":
				// A missing or non-object BSetIDs field gives an empty map, not null.
				onGetBSetKeys(toMap(o.optJSONObject("BSetIDs")), now);
				return true;
			case "SetBSetKeys":
				onSetBSetKeys(toMap(o.optJSONObject("BSetIDAndKeys")), now);
				return true;
			default:
				return false;
		}
	}

	private static Map<String, String> toMap(JSONObject o)
	{
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (o != null)
		{
			for (String k : o.keySet())
			{
				// Values are turned into text and JSON null into null, so {"a":5,"b":null} gives a
				// to "5" and b to null.
				m.put(k, o.isNull(k) ? null : o.get(k).toString());
			}
		}
		return m;
	}

	protected abstract void onHandshakeCompleted(AuthHandshake handshake, String now);

	protected abstract void onHeartBeatCompleted(AuthHeartBeat heartBeat, String now);

	protected abstract void onListProcessingJobs();

	protected abstract void onStopProcessingJob(ProcessingJob job, String now);

	protected abstract void onDumpJobStatus(ProcessingJob job, String now);

	protected abstract void onStartBackupJob(BackupJob job, String now);

	protected abstract void onRunCustomJob(CustomJob job, String now);

	protected abstract void onStartListAndRestoreJob(ListNRestoreJob job, String now);

	protected abstract void onGetBSetKeys(Map<String, String> BSetIDs, String now);

	protected abstract void onSetBSetKeys(Map<String, String> BSetIDAndKeys, String now);
}
