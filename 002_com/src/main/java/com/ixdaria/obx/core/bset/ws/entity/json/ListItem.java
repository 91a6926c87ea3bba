/*
 * Holds the reply to a list-jobs request: the processing jobs and a total, turned into a JSON
 * object with an Action tag, a job array and the total.
 */
package com.ixdaria.obx.core.bset.ws.entity.json;

import com.ixdaria.gwsbackup.ProcessingJob;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The reply to a list-jobs request: the jobs running on this computer.
 */
public class ListItem
{
	private List<ProcessingJob> processingJobs = new ArrayList<ProcessingJob>();

	private int total = 0;

	public void setProcessingJobs(List<ProcessingJob> jobs, int total)
	{
		this.processingJobs = jobs;
		// The total is passed in separately and is not checked against the list, so it can differ
		// from the number of jobs given.
		this.total = total;
	}

	public List<ProcessingJob> getProcessingJobs()
	{
		return processingJobs;
	}

	public int getTotal()
	{
		return total;
	}

	public JSONObject toJson()
	{
		JSONObject o = new JSONObject();
		o.put("Action", "ListItem");
		JSONArray a = new JSONArray();
		for (ProcessingJob j : processingJobs)
		{
			a.put(j.toJSON());
		}
		o.put("ProcessingJobs", a);
		o.put("Total", total);
		return o;
	}

	public String toJsonString()
	{
		return toJson().toString();
	}
}
