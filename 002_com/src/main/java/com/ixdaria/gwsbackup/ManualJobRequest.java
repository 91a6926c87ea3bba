package com.ixdaria.gwsbackup;

import com.ixdaria.cloudbacko.core.profile.UserProfile;
import com.ixdaria.obx.core.bset.ws.entity.json.AbstractJob;

/**
 * A job that the server job channel or the PVE tools asked for, submitted with the ID of the user
 * (server job channel) or of the backup set (PVE tools).
 */
public class ManualJobRequest extends JobRequest
{
	private final String userId;

	private final AbstractJob job;

	public ManualJobRequest(String userId, AbstractJob job)
	{
		this.userId = userId;
		this.job = job;
	}

	public String getUserId()
	{
		return userId;
	}

	public AbstractJob getJob()
	{
		return job;
	}

	@Override
	public String getBackupSetID()
	{
		return job != null ? job.getBSetID() : null;
	}

	/**
	 * The profile must hold the job's backup set, and the job must be submitted for this user or
	 * for that set.
	 */
	public boolean isForProfile(UserProfile up)
	{
		String setId = getBackupSetID();
		if (up == null || setId == null || up.getBackupSet(setId) == null)
		{
			return false;
		}
		return userId == null || userId.equals(up.getID()) || userId.equals(setId);
	}

	/**
	 * Whether the profile is reloaded before the job runs.
	 */
	public boolean isRefreshProfile()
	{
		return job != null && job.isReloadProfile();
	}
}
