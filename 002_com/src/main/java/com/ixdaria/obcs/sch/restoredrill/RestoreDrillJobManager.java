/*
 * Manages restore drill jobs on the client by connecting the shared job logic of the base class to
 * this process's scheduler database, file logger and cached per-user project info. Profiles are
 * registered through addProfile, which caches their ProjectInfo and each backup set's encryption
 * settings; a new or changed key makes jobs that wait for an encryption key be re-keyed and
 * flushed. Before a drill runs, checkSupportedToRun and hasAvailableSpace gate it on destination
 * support, server policy and local free disk space. Job rows of server-managed profiles are
 * mirrored to the server through their poller connection, one change at a time or as batched full
 * syncs, and the overloads taking the generic cloud User and BackupSet cast to UserProfile and
 * BackupSet and delegate.
 */
package com.ixdaria.obcs.sch.restoredrill;

import com.ixdaria.afc.SystemInfo;
import com.ixdaria.afc.cloud.CloudException;
import com.ixdaria.afc.cloud.IConstant;
import com.ixdaria.afc.cloud.obs.PollerConnection;
import com.ixdaria.afc.cloud.obs.ServerConnection;
import com.ixdaria.afc.mail.SMTPMailer;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.SizeUtil;
import com.ixdaria.afc.util.TimeUtil;
import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.cloudbacko.core.profile.UserProfile;
import com.ixdaria.core.ProjectInfo;
import com.ixdaria.gwsbackup.MailConfig;
import com.ixdaria.gwsbackup.MailConfigUtil;
import com.ixdaria.gwsbackup.JobContext;
import com.ixdaria.gwsbackup.FileLogger;
import com.ixdaria.gwsbackup.ScheduleJobController;
import com.ixdaria.gwsbackup.SchedulerDatabase;
import com.ixdaria.gwsbackup.DebugLog;
import com.ixdaria.obx.core.ObxMessages;
import com.ixdaria.obx.core.RestoreDrillDatabase;
import com.ixdaria.obx.core.backup.file.RemoteBDB;
import com.ixdaria.obx.cxp.cloud.AbstractDestination;
import com.ixdaria.obx.cxp.cloud.EncryptionSettings;
import com.ixdaria.obx.cxp.cloud.PooledDestination;
import com.ixdaria.obx.cxp.cpf.PolicyList;
import com.ixdaria.obx.cxp.cpf.policy.Policy;
import com.ixdaria.obx.cxp.cpf.policy.guiSettings.Privilege;
import com.ixdaria.obx.cxp.cpf.policy.guiSettings.PrivilegeConstant;
import com.ixdaria.obx.cxp.cpf.policy.userSettings.BackupDestinationSettings;
import com.ixdaria.obx.cxp.cpf.policy.userSettings.CloudDestination;
import com.ixdaria.obx.cxp.cpf.policy.userSettings.SystemDestination;
import com.ixdaria.obx.cxp.obs.User;
import com.ixdaria.obx.util.restoredrill.EndStatus;
import com.ixdaria.obx.util.restoredrill.RestoreDrillUtil;
import com.ixdaria.obx.util.restoredrill.management.AbstractRestoreDrillJobManager;
import com.ixdaria.obx.util.restoredrill.management.ClientDatabaseChange;
import com.ixdaria.obx.util.restoredrill.management.RestoreDrillJob;
import com.ixdaria.obx.util.restoredrill.management.RestoreDrillJobIterator;
import com.ixdaria.obx.util.restoredrill.management.RestoreDrillMode;
import com.ixdaria.obx.util.restoredrill.management.RestoreDrillTask;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RestoreDrillJobManager extends AbstractRestoreDrillJobManager
{
	/**
	 * Serves both as this class's job store and, through getDatabase, as the RestoreDrillDatabase
	 * the base class works on.
	 */
	private final SchedulerDatabase jobDatabase;

	private final FileLogger logger;

	/**
	 * May be null; findProjectInfo checks for that and then falls back to projectInfoMap.
	 */
	private final ScheduleJobController profileManager;

	/**
	 * Keyed by user profile ID; filled by addProfile, emptied by removeProfile, and read by
	 * getProjectInfo, getSyncClient, getFile and getLocation.
	 */
	private final Map<String, ProjectInfo> projectInfoMap = new HashMap<String, ProjectInfo>();

	/**
	 * Keyed by backup set ID only, not by user; holds the last encryption settings seen for each
	 * set so that updateEncryptionSettings can tell when a key first appears or changes.
	 */
	private final Map<String, EncryptionSettings> encryptionSettingsMap = new HashMap<String, EncryptionSettings>();

	public RestoreDrillJobManager(SchedulerDatabase jobDatabase, FileLogger logger, ScheduleJobController profileManager)
	{
		this.jobDatabase = jobDatabase;
		this.logger = logger;
		this.profileManager = profileManager;
	}

	/**
	 * Replaces any ProjectInfo already cached for the same ID, then scans the profile's backup
	 * sets so jobs waiting for a key can pick up keys that are available now.
	 */
	public void addProfile(String sUserProfileID, ProjectInfo oProjectInfo)
	{
		projectInfoMap.put(sUserProfileID, oProjectInfo);

		updateEncryptionSettings(sUserProfileID, oProjectInfo);
	}

	/**
	 * Compares each backup set's current encryption settings with the cached ones and, for each
	 * set that is new or changed, re-keys that set's pending jobs and flushes.
	 */
	public void updateEncryptionSettings(String sUserProfileID, ProjectInfo oProjectInfo)
	{
		UserProfile oUserProfile = oProjectInfo.getUserProfile();
		if (oUserProfile == null)
		{
			return;
		}

		for (BackupSet oBSet : oUserProfile.getBackupSetList())
		{
			EncryptionSettings oCurrEncSettings = encryptionSettingsMap.get(oBSet.getID());
			EncryptionSettings oEncSettings = oBSet.getEncryptionSettings();
			// Once settings are cached, keyless settings never overwrite them, so a key seen
			// earlier stays cached and its jobs are not reprocessed.
			if(oCurrEncSettings != null && oEncSettings.getPlainTextKey() == null)
			{
				continue;
			}

			// put returns the previous value; when it equals the new settings nothing changed and
			// the set is skipped, while on first sighting the previous value is null and
			// equals(null) is false, so processing goes ahead.
			if(oEncSettings.equals(encryptionSettingsMap.put(oBSet.getID(), oEncSettings)))
			{
				continue;
			}

			try
			{
				logInfo("Encryption settings updated. user: " + sUserProfileID + ", backupSet: " + oBSet.getName()
						+ ", profile: " + oProjectInfo.getProfileName());

				// Passing true makes processPendingJobsForSet run the base flush after the keys
				// are updated.
				processPendingJobsForSet(oUserProfile.getID(), oBSet, true);
			}
			catch(Throwable t)
			{
				logError("Failed to process pending restore drill jobs. user: " + sUserProfileID + ", backupSet: " + oBSet.getName()
						+ ". Reason=" + t, t);
				// Dropping the cached entry makes the next call treat this set as new again, so
				// its pending jobs are retried.
				encryptionSettingsMap.remove(oBSet.getID());
				continue;
			}
		}
	}

	/**
	 * Clears the profile and its backup sets' cached settings, so a later addProfile handles every
	 * set as newly seen.
	 */
	public void removeProfile(UserProfile oUP)
	{
		projectInfoMap.remove(oUP.getID());
		for (BackupSet oBSet : oUP.getBackupSetList())
		{
			encryptionSettingsMap.remove(oBSet.getID());
		}
	}

	@Override
	protected void logInfo(String sLog)
	{
		logger.log(TimeUtil.getLogTime() + "[info] " + sLog);
	}

	/**
	 * When a message is given, only that message is written; the throwable's message and stack
	 * trace are written only when sLog is null.
	 */
	@Override
	protected void logError(String sLog, Throwable oThrowable)
	{
		if (sLog != null)
		{
		logger.log(TimeUtil.getLogTime() + "[error] " + sLog);
	}
		else
		{
			logger.log(TimeUtil.getLogTime() + "[error] " + oThrowable.getMessage() + ", stacktrace: " + DebugLog.getStackTraceString(oThrowable, true));
		}
	}

	/**
	 * Checks run in order: base checks, destination support, a cached ProjectInfo, then server
	 * policy for server-managed profiles; each failure is logged where noted and thrown as an
	 * Exception whose text starts with sActMsg.
	 */
	protected void checkSupportedToRun(String sActMsg, UserProfile oUP, BackupSet oBSet, AbstractDestination oDest) throws Exception
	{
		super.checkSupportedToRun(sActMsg, oUP, oBSet, oDest);

		IConstant.Cloud eDestType = IConstant.Cloud.parse(oDest.getType());
		if (!RestoreDrillUtil.isDestinationSupported(oBSet, oDest))
		{
			throw new Exception("[" + sActMsg + "] Destination not supported. DestType = '" + (eDestType != null ? eDestType.name() : null) + "'. Restore drill should run on server.");
		}

		ProjectInfo oProjectInfo = getProjectInfo(oUP.getID());
		if (oProjectInfo == null)
		{
			logInfo("[RestoreDrillJobManager.checkSupportedToRun] ProjectInfo is null for '" + oUP.getName() + "'.");
			throw new Exception("[" + sActMsg + "] ProjectInfo is null for '" + oUP.getName() + "'.");
		}

		if (oProjectInfo.isServerManaged())
		{
			PolicyList oPL = oProjectInfo.getPolicyList();
			// Looks up the effective BackupDestinationSettings among enabled policies; when there
			// is none, no policy limit applies and the method returns without checking the
			// privilege below.
			Object oAdvanceSettingsPolicy = oPL.getEffective(BackupDestinationSettings.class.getName(), new com.ixdaria.obx.cxp.cpf.policy.PolicyCriteria(Policy.CriteriaType.ENABLE.getName(), com.ixdaria.obx.cxp.cpf.policy.PolicyCriteria.ENABLED_VALUE));

			if (!(oAdvanceSettingsPolicy instanceof BackupDestinationSettings))
			{
				return;
			}

			boolean blnEnabled = false;


			// System destinations are matched by their original ID as given by
			// getPreemptedDestinationOriginalID, custom destinations by their cloud type.
			if (oDest.isSystemDestination())
			{
				SystemDestination oSysDest = ((BackupDestinationSettings) oAdvanceSettingsPolicy).getSystemDestination(User.getPreemptedDestinationOriginalID(oDest.getID()));
				blnEnabled = (oSysDest != null && oSysDest.isRestoreDrillEnabled());
			}
			else
			{
				CloudDestination oCustDest = ((BackupDestinationSettings) oAdvanceSettingsPolicy).getCustomDestination(eDestType);
				blnEnabled = (oCustDest != null && oCustDest.isRestoreDrillEnabled());

				// For a pooled destination every child's type must also have restore drill
				// enabled; with one enabled and one disabled child, blnEnabled ends false and the
				// run is refused.
				if(blnEnabled && oDest instanceof PooledDestination)
				{
					PooledDestination oPDest = (PooledDestination) oDest;
					for(AbstractDestination oChildDest : oPDest.getDestinationList())
					{
						IConstant.Cloud eChildDestType = IConstant.Cloud.parse(oChildDest.getType());
						CloudDestination oChildCustDest = ((BackupDestinationSettings) oAdvanceSettingsPolicy).getCustomDestination(eChildDestType);
						blnEnabled = blnEnabled && (oChildCustDest != null && oChildCustDest.isRestoreDrillEnabled());
					}
				}
			}

			if (!blnEnabled)
			{
				String sLog = "Policy disabled restore drill for '" + oDest.getName() + " (" + oDest.getID() + ")'. Please contact service provider.";
				logInfo("[RestoreDrillJobManager.checkSupportedToRun] " + sLog);
				throw new Exception("[" + sActMsg + "] " + sLog);
			}

			// The privilege rejects the run only when it is shown but not enabled for reading;
			// when the policy list has no such privilege, the run is allowed.
			Object oGuiPrivilege = oPL.getEffective(Privilege.class.getName(), new com.ixdaria.obx.cxp.cpf.policy.PolicyCriteria(Privilege.CriteriaType.ID.getName(), PrivilegeConstant.Privilege.OthersSettingsRestoreDrill.getID()));

			Privilege oRestoreDrillPrivilege = (oGuiPrivilege instanceof Privilege ? (Privilege) oGuiPrivilege : null);

			if (oRestoreDrillPrivilege != null && oRestoreDrillPrivilege.isShowRead() && !oRestoreDrillPrivilege.isEnableRead())
			{
				String sLog = "Policy disabled restore drill. Please contact service provider.";
				logInfo("[RestoreDrillJobManager.checkSupportedToRun] " + sLog);
				throw new Exception("[" + sActMsg + "] " + sLog);
			}
		}
	}

	/**
	 * Returns false for any empty ID, unknown profile, backup set or destination, or failed size
	 * lookup; otherwise it compares usable space on the backup set's working directory with the
	 * index size plus LOG_FILE_SIZE_OFFSET.
	 */
	@Override
	protected boolean hasAvailableSpace(String sUserProfileID, String sBackupSetID, String sDestID, String sIndexJobID, long lJobStartTime, long lLatestQueryThreshold)
			throws SQLException
	{
		boolean blnAvailableSpace = true;
		if (sUserProfileID == null || "".equals(sUserProfileID))
		{
			logError("[RestoreDrillJobManager.hasAvailableSpace]", new Exception("User ID cannot be null or empty."));
			blnAvailableSpace = false;
		}
		else if (sBackupSetID == null || "".equals(sBackupSetID))
		{
			logError("[RestoreDrillJobManager.hasAvailableSpace]", new Exception("Backup Set ID cannot be null or empty."));
			blnAvailableSpace = false;
		}
		else if (sDestID == null || "".equals(sDestID))
		{
			logError("[RestoreDrillJobManager.hasAvailableSpace]", new Exception("Destination ID cannot be null or empty."));
			blnAvailableSpace = false;
		}
		else if (sIndexJobID == null || "".equals(sIndexJobID))
		{
			logError("[RestoreDrillJobManager.hasAvailableSpace]", new Exception("Index Job ID cannot be null or empty."));
			blnAvailableSpace = false;
		}
		else
		{
			ProjectInfo oProjectInfo = findProjectInfo(sUserProfileID, sBackupSetID);
			UserProfile oUP = (oProjectInfo != null ? oProjectInfo.getUserProfile() : null);
			// A missing user returns at once after handleMissingUser, without the error log
			// written for the other lookups.
			if (oUP == null)
			{
				handleMissingUser(sUserProfileID);
				return false;
			}

			BackupSet oBSet = oUP.getBackupSet(sBackupSetID);
			if (oBSet == null)
			{
				handleMissingBackupSet(sUserProfileID, sBackupSetID);
				logError("[RestoreDrillJobManager.hasAvailableSpace]", new Exception("Backup Set is not found."));
				blnAvailableSpace = false;
			}
			else
			{
				AbstractDestination oDest = oBSet.getDestination(sDestID);
				if (oDest == null)
				{
					handleMissingDestination(sUserProfileID, sBackupSetID, sDestID);
					logError("[RestoreDrillJobManager.hasAvailableSpace]", new Exception("Destination is not found."));
					blnAvailableSpace = false;
				}
				else
				{
					// Usable space of the volume holding the backup set's working directory, where
					// the drill's needed space is checked.
					long lFreeSpace = new File(oBSet.getWorkingDir()).getUsableSpace();
					boolean blnSpaceUsedDir = true;

					String sIndexDir = RemoteBDB.Cloud.getIndexDir(oBSet, oDest);

					long lSpaceUsedFileSize = 0;
					try
					{
						lSpaceUsedFileSize = FileUtil.sizeOfDirectory(sIndexDir);

						// A negative size is clamped to zero, which then leads to the cloud index
						// estimate below.
						if (lSpaceUsedFileSize < 0)
						{
							lSpaceUsedFileSize = 0;
						}

						// A zero local index size means there is no local copy, so the size is
						// taken from the cloud index instead, summed over the children of a pooled
						// destination, and the log later says "Cloud index".
						if (lSpaceUsedFileSize == 0)
						{
							if (oDest instanceof PooledDestination)
							{
								lSpaceUsedFileSize = 0;
								for (AbstractDestination oChildDest : ((PooledDestination) oDest).getDestinationList())
								{
									long lChildDestSpaceUsedFileSize = getCloudIndexSize(oProjectInfo, sUserProfileID, oBSet, sBackupSetID, oChildDest, sIndexJobID);
									lSpaceUsedFileSize += lChildDestSpaceUsedFileSize;
								}
								blnSpaceUsedDir = false;
							}
							else
							{
								lSpaceUsedFileSize = getCloudIndexSize(oProjectInfo, sUserProfileID, oBSet, sBackupSetID, oDest, sIndexJobID);
								blnSpaceUsedDir = false;
							}
						}
					}
					catch (Throwable t)
					{
						// Any failure while sizing the index counts as not enough space, so the
						// job is skipped rather than run blind.
						logError("[RestoreDrillJobManager.hasAvailableSpace] ", new Exception("Unable to obtain index size."));
						return false;
					}

					// For example, an index of 2 GB plus the offset against 1.5 GB usable space
					// fails the check and skips the job.
					long lRequiredFreeSpace = lSpaceUsedFileSize + LOG_FILE_SIZE_OFFSET;
					if (lRequiredFreeSpace > lFreeSpace)
					{
						String sRequiredFreeSpace = SizeUtil.formatSize(lRequiredFreeSpace);
						String sFreeSpace = SizeUtil.formatSize(lFreeSpace);

						// Only send disk space alert once every 24hr
						if (lLatestQueryThreshold + 24 * 60 * 60 * 1000L < System.currentTimeMillis())
						{
							sendDiskSpaceAlert(oProjectInfo, oUP, sUserProfileID, oBSet, sBackupSetID, oDest, sDestID, sFreeSpace, sRequiredFreeSpace, sIndexJobID, lJobStartTime);
						}

						logError("Restore drill job skipped because there is not enough disk space. "
								+ "Minimum " + sRequiredFreeSpace + " is required to run restore drill"
								+ " but the current available space is " + sFreeSpace + ". "
								+ (blnSpaceUsedDir ? "Local index: " + sIndexDir : "Cloud index"),
								new Exception());

						blnAvailableSpace = false;
					}
				}
			}
		}
		return blnAvailableSpace;
	}

	/**
	 * Returns false for every user profile; the generic overload below delegates here.
	 */
	protected boolean isRestoreDrillSupported(UserProfile up)
	{
		return false;
	}

	/**
	 * Sends the disk space alert through the server connection if available, otherwise by e-mail.
	 */
	private void sendDiskSpaceAlert(ProjectInfo oProjectInfo, com.ixdaria.obx.cxp.cloud.User oUP, String sUserProfileID,
									com.ixdaria.obx.cxp.cloud.BackupSet oBSet, String sBSetID,
									AbstractDestination oDest, String sDestID, String sFreeSpace, String sRequiredFreeSpace,
									String sIndexJobID, long lJobStartTime)
	{
		ServerConnection oPoller;
		try
		{
			// A connection that cannot be obtained is treated as absent, so the alert falls back
			// to e-mail.
			oPoller = (oProjectInfo.hasServerConnection() ? oProjectInfo.getServerConnection() : null);
		}
		catch(Throwable t)
		{
			oPoller = null;
		}

		try
		{
			// Only a PollerConnection hands the alert to the server; any other ServerConnection,
			// or none, takes the e-mail route.
			if (oPoller instanceof PollerConnection)
			{
				// Let the server send the alert
				((PollerConnection) oPoller).sendDiskSpaceAlert(oUP.getName(), oUP.getPassword(), oUP.getServerJobToken(), sBSetID, sDestID, sFreeSpace, sRequiredFreeSpace);
			}
			else
			{
				// Send the alert from client itself
				MailConfig oEmailSettings = MailConfigUtil.fromReportSettings(oUP.getEmailReportSettings());
				// The identifier has the form name(setID) - destName(destID) and is appended to
				// both the mail title and the body, which ends with the index job ID.
				String sIdentifier = oBSet.getName() + "(" + sBSetID + ") - "
						+ oDest.getName() + "(" + sDestID + ")";

				SMTPMailer.send(oEmailSettings.getSmtpSettings(), oEmailSettings.getRecipients(), ObxMessages.MESSAGES.getMessage("RESTORE_DRILL_DISK_SPACE_ALERT_TITLE") + " - "
						+ sIdentifier, ObxMessages.MESSAGES.getMessage("RESTORE_DRILL_DISK_SPACE_ALERT_BODY", sRequiredFreeSpace, sFreeSpace)
						+ sIdentifier + "  " + sIndexJobID);

				// Mark the alert as sent
				markAlertSent(sUserProfileID, sBSetID, sDestID, lJobStartTime);
			}
		}
		catch(Throwable t)
		{
			// Errors in either branch are only logged, so the caller still skips the job on lack
			// of space.
			logError("Send restore drill disk space alert error.", t);
		}
	}

	protected boolean isVersionSupported(UserProfile up, String sVersion)
	{
		String sUserProfileID = (up != null ? up.getID() : null);
		ProjectInfo oProjectInfo = (sUserProfileID != null ? getProjectInfo(sUserProfileID) : null);
		if(oProjectInfo != null && oProjectInfo.isPullerClient())
		{
			// Requires version 5.6.0.0 or later
			return SystemInfo.compareVersionNumber(sVersion, "5.6.0.0") >= 0;
		}

		// Check by the original rule
		return super.isVersionSupported(up, sVersion);
	}

	protected SchedulerDatabase getJobDatabase()
	{
		return jobDatabase;
	}

	public ScheduleJobController getProfileManager()
	{
		return profileManager;
	}

	public ProjectInfo getProjectInfo(String sUserProfileID)
	{
		return projectInfoMap.get(sUserProfileID);
	}

	/**
	 * Prefers the scheduler's ProjectInfo for the user and backup set pair and falls back to the
	 * cached map when the manager is absent or has none.
	 */
	public ProjectInfo findProjectInfo(String sUserProfileID, String sBackupSetID)
	{
		if (getProfileManager() != null)
		{
			ProjectInfo oPrjInfo = getProfileManager().getScheduler(sUserProfileID, sBackupSetID, true);
			if (oPrjInfo != null)
			{
				return oPrjInfo;
			}
		}

		return getProjectInfo(sUserProfileID);
	}

	protected UserProfile getUserProfile(String sUserProfileID)
	{
		ProjectInfo oProjectInfo = getProjectInfo(sUserProfileID);
		return (oProjectInfo == null ? null : oProjectInfo.getUserProfile());
	}

	/**
	 * Looks the backup set up in the profile held by the resolved ProjectInfo rather than in the
	 * given oUP.
	 */
	protected BackupSet getBackupSet2(UserProfile oUP, String sBackupSetID)
	{
		if (oUP == null)
		{
			return null;
		}

		ProjectInfo oProjectInfo = findProjectInfo(oUP.getID(), sBackupSetID);
		return oProjectInfo.getUserProfile().getBackupSet(sBackupSetID);
	}

	@Override
	protected int getMinimumVersion()
	{
		return 1;
	}

	/**
	 * The anonymous subclass chains the result callback: the task's own handling runs first, then
	 * this manager's onRestoreDrillResult hook.
	 */
	protected RestoreDrillTask createRestoreDrillJob(UserProfile oUP, BackupSet oBSet, String sRestoreDir,
													String sOption, String sFileOption, String sIndexJobID,
													String sRestoreDrillJobID)
	{
		return new ClientRestoreDrillTask(findProjectInfo(oUP.getID(), oBSet.getID()),
				this,
				oUP,
				oBSet,
				sRestoreDir,
				sOption,
				sIndexJobID,
				sRestoreDrillJobID)
		{
			@Override
			protected void onRestoreDrillResult(String sUserID, String sBackupSetID, List<String> aSnapshotID, JobContext oContext)
			{
				super.onRestoreDrillResult(sUserID, sBackupSetID, aSnapshotID, oContext);

				RestoreDrillJobManager.this.onRestoreDrillResult(sUserID, sBackupSetID, aSnapshotID, oContext);
			}
		};
	}

	@Override
	protected ThreadGroup getThreadGroup()
	{
		return null;
	}

	/**
	 * After the base class records the end, only the three statuses checked here lead to a
	 * job-ended notice; others are just recorded.
	 */
	@Override
	public synchronized void markCompleted(String sUserID, String sBackupSetID, String sDestID, long lJobStartTime,
						   EndStatus eStatus) throws SQLException
	{
		super.markCompleted(sUserID, sBackupSetID, sDestID, lJobStartTime, eStatus);

		if (eStatus == EndStatus.INVALID_DETECTED || eStatus == EndStatus.UNVERIFIABLE_DETECTED || eStatus == EndStatus.SUCCESS)
		{
			try
			{
				ProjectInfo oProjectInfo = findProjectInfo(sUserID, sBackupSetID);
				// The profile name is null when no ProjectInfo is found; the start time is passed
				// through convertStartTime first.
				RestoreDrillUtil.notifyJobEnded(oProjectInfo != null ? oProjectInfo.getProfileName() : null, sBackupSetID, sDestID, convertStartTime(lJobStartTime), eStatus);
			}
			catch (Exception e)
			{
				logError("Failed to mark completed as invalid detected. Reason=" + e, e);
			}
		}
	}

	/**
	 * Row changes are sent only for server-managed profiles with a poller connection; send
	 * failures are logged and the change is not retried here.
	 */
	@Override
	protected synchronized void onRowAdded(RestoreDrillJob.Row oRow)
	{
		if(oRow == null)
		{
			return;
		}

		PollerConnection oPoller = getSyncClient(oRow.getUserID());
		if (oPoller == null)
		{
			return;
		}

		ClientDatabaseChange oChange = new ClientDatabaseChange.Add(oRow);
		try
		{
			oPoller.sendDatabaseChange(oChange.toByteArray());
		}
		catch (IOException e)
		{
			logError("Failed to sync new job to server. Reason=" + e, e);
		}
	}

	/**
	 * Looks up the connection by the old row's user ID and sends both rows, so the server can
	 * match the row it already holds.
	 */
	@Override
	protected synchronized void onRowUpdated(int iAction, RestoreDrillJob.Row oOldRow, RestoreDrillJob.Row oNewRow)
	{
		if (oOldRow == null || oNewRow == null)
		{
			return;
		}

		PollerConnection oPoller = getSyncClient(oOldRow.getUserID());
		if (oPoller == null)
		{
			return;
		}

		ClientDatabaseChange oChange = new ClientDatabaseChange.Update(iAction, oOldRow, oNewRow);
		try
		{
			oPoller.sendDatabaseChange(oChange.toByteArray());
		}
		catch (IOException e)
		{
			logError("Failed to sync updated job to server. Reason=" + e, e);
		}
	}

	/**
	 * A delete covers every row matching the user, backup set and destination IDs given; a null
	 * user ID sends nothing.
	 */
	@Override
	protected synchronized void onRowsDeleted(String sUserID, String sBackupSetID, String sDestID)
	{
		if(sUserID == null)
		{
			return;
		}

		PollerConnection oPoller = getSyncClient(sUserID);
		if (oPoller == null)
		{
			return;
		}

		ClientDatabaseChange oChange = new ClientDatabaseChange.Delete(sUserID, sBackupSetID, sDestID);
		try
		{
			oPoller.sendDatabaseChange(oChange.toByteArray());
		}
		catch (IOException e)
		{
			logError("Failed to sync deleted jobs to server. Reason=" + e, e);
		}
	}

	/**
	 * Sends every job of the user as FullSync messages of at most 100 rows; 250 rows go out as
	 * 100, 100 and 50, and no rows send nothing. A failure stops the sync after the batches
	 * already sent.
	 */
	public synchronized void syncAllJobs(String sPollerUserID)
	{
		PollerConnection oPoller = getSyncClient(sPollerUserID);
		if (oPoller == null)
		{
			return;
		}

		logInfo("Sync all jobs to server. sUserID=" + sPollerUserID);

		try
		{
			RestoreDrillJobIterator oIterator = getJobDatabase().getJobsByUser(sPollerUserID);

			List<RestoreDrillJob.Row> aRows = new LinkedList<>();
			while (oIterator.hasNext())
			{
				aRows.add(oIterator.nextRow());
				if (aRows.size() >= 100)
				{
					oPoller.sendDatabaseChange((new ClientDatabaseChange.FullSync(aRows)).toByteArray());
					aRows.clear();
				}
			}

			if (!aRows.isEmpty())
			{
				oPoller.sendDatabaseChange((new ClientDatabaseChange.FullSync(aRows)).toByteArray());
			}
		}
		catch (Exception e)
		{
			logError("Failed to sync all jobs to server. Reason=" + e, e);
		}
	}

	/**
	 * Returns the poller connection of a server-managed profile, or null if there is none.
	 */
	private PollerConnection getSyncClient(String sUserID)
	{
		ProjectInfo oProject = getProjectInfo(sUserID);
		if (oProject == null || !oProject.isServerManaged())
		{
			return null;
		}

		try
		{
			// A CloudException from getServerConnection is treated the same as having no poller
			// connection.
			Object oPoller = oProject.getServerConnection();
			if (!(oPoller instanceof PollerConnection))
			{
				return null;
			}

			return ((PollerConnection)oPoller);
		}
		catch (CloudException e)
		{
			return null;
		}
	}

	/**
	 * Failures are logged and not rethrown, so callers go on as if the mark succeeded.
	 */
	@Override
	public void markReportSent(String sUserID, String sBackupSetID, String sDestID, long lJobStartTime)
	{
		logInfo("Mark report sent. sUserID=" + sUserID + ", sBSetID=" + sBackupSetID + ", sDestID=" + sDestID + ", lStartTime=" + lJobStartTime);

		try
		{
			getJobDatabase().markReportSent(sUserID, sBackupSetID, sDestID, lJobStartTime);
		}
		catch (Exception e)
		{
			logError("Failed to mark report sent. Reason=" + e, e);
		}
	}

	@Override
	protected void markCorruptedDataRemoved(String sUserID, String sBackupSetID, String sDestID, long lJobStartTime, String sFromBackupJobID)
	{
		logInfo("Mark corrupted data removed in backup job. sUserID=" + sUserID);

		try
		{
			getJobDatabase().markCorruptedDataRemoved(sUserID, sBackupSetID, sDestID, lJobStartTime, sFromBackupJobID);
		}
		catch (Exception e)
		{
			logError("Failed to mark corrupted data removed in backup job. Reason=" + e, e);
		}
	}

	/**
	 * Returns null when the user has no cached ProjectInfo; otherwise the profile resolves the
	 * prerequisite file.
	 */
	@Override
	protected File getFile(String sUserID, String sPrerequisite)
	{
		ProjectInfo oProject = getProjectInfo(sUserID);
		if (oProject == null)
		{
			return null;
		}
		return oProject.getPrerequisiteFile(sPrerequisite);
	}

	/**
	 * Returns null for an unknown user; otherwise the path of the profile's location.
	 */
	@Override
	protected String getLocation(String sUserID)
	{
		ProjectInfo oProject = getProjectInfo(sUserID);
		if (oProject == null)
		{
			return null;
		}
		return oProject.getLocation().getPath();
	}

	/**
	 * Empty hook called after each task result through the anonymous task in
	 * createRestoreDrillJob; subclasses can override it.
	 */
	protected void onRestoreDrillResult(String sUserID, String sBackupSetID, List<String> aSnapshotID, JobContext oContext)
	{

	}

	/**
	 * Scans every job waiting for an encryption key across all users; the first invalid row,
	 * unknown user or unknown backup set ends the scan and leaves later rows for a later call.
	 */
	public synchronized void processPendingEncryptKeyJobs() throws SQLException
	{
		RestoreDrillJobIterator oIterator = getJobDatabase().getJobsByMode(RestoreDrillMode.PENDING_FOR_ENCRYPT_KEY);
		while (oIterator.hasNext())
		{
			RestoreDrillJob.Row oRow = oIterator.nextRow();
			if(!oRow.isValid())
			{
				return;
			}

			logInfo("Searching encrypt key for restore drill job. " + oRow);

			ProjectInfo oProjectInfo = findProjectInfo(oRow.getUserID(), oRow.getBackupSetID());
			if (oProjectInfo == null)
			{
				handleMissingUser(oRow.getUserID());
				return;
			}

			BackupSet oBSet = oProjectInfo.getUserProfile().getBackupSet(oRow.getBackupSetID());
			if (oBSet == null)
			{
				handleMissingBackupSet(oRow.getUserID(), oRow.getBackupSetID());
				return;
			}

			updateJobEncryptKey(oRow, oBSet);
		}
	}

	/**
	 * Skips the row while the backup set has no plain-text key; otherwise stores the key,
	 * encrypted with KeyCipher using the UserProfile cipher constants, for the row's user and
	 * backup set.
	 */
	public synchronized void updateJobEncryptKey(RestoreDrillJob.Row oRow, BackupSet oBSet) throws SQLException
	{
		String sNewEncryptKey = oBSet.getEncryptionSettings().getPlainTextKey();
		if(sNewEncryptKey == null)
		{
			logInfo("No plain text key found for restore drill job at this moment. Skipped. " + oRow);
			return;
		}

		String sPlainTextKey = null;
		try
		{
			sPlainTextKey = com.ixdaria.core.crypto.KeyCipher.encrypt(UserProfile.CIPHER_ALGORITHM,
					sNewEncryptKey,
					UserProfile.CIPHER_KEY,
					UserProfile.CIPHER_IV);
		}
		catch (Exception e)
		{
			// Ignore
		}

		// The update covers the user and backup set pair; on success the row for this destination
		// is read again and sent to the server as an update with action 0.
		if (getJobDatabase().updateEncryptKey(oRow.getUserID(), oRow.getBackupSetID(), sPlainTextKey))
		{
			RestoreDrillJob.Row oNewRow = getJobRow(oRow.getUserID(), oRow.getBackupSetID(), oRow.getDestinationID());
			logInfo("Updated encrypt key for restore drill job. Change to pending. " + oNewRow);

			onRowUpdated(0, oRow, oNewRow);
		}
		else
		{
			logInfo("Cannot update encrypt key for restore drill job. " + oRow);
		}
	}

	/**
	 * Re-keys only the waiting jobs of one user and backup set; with blnFlush it calls the base
	 * flush directly, skipping this class's flush, which would scan every user's waiting jobs
	 * again.
	 */
	public synchronized void processPendingJobsForSet(String sUserProfileID, BackupSet oBSet, boolean blnFlush) throws SQLException
	{
		if (sUserProfileID == null || oBSet == null)
		{
			return;
		}

		// Retrieve all the restore drill jobs which requires encrypt key
		RestoreDrillJobIterator oIterator = getJobDatabase().getJobsByMode(RestoreDrillMode.PENDING_FOR_ENCRYPT_KEY);
		while (oIterator.hasNext())
		{
			RestoreDrillJob.Row oRow = oIterator.nextRow();

			if(!(sUserProfileID.equals(oRow.getUserID()) && oBSet.getID().equals(oRow.getBackupSetID())))
			{
				continue;
			}

			updateJobEncryptKey(oRow, oBSet);
		}

		if (blnFlush)
		{
			super.flush();
		}
	}

	/**
	 * Re-keys all waiting jobs first, so jobs that have just got their key are part of the base
	 * flush.
	 */
	@Override
	public synchronized void flush() throws SQLException
	{
		processPendingEncryptKeyJobs();

		super.flush();
	}

	@Override
	protected void addJob(String sUserID, final String sOptions, final String sBackupSetID,
							      final String sDestID) throws SQLException
	{
		super.addJob(sUserID, sOptions, sBackupSetID, sDestID);
	}

	/**
	 * Cast to UserProfile; any other User type throws ClassCastException before the task is built.
	 */
	@Override
	protected RestoreDrillTask createRestoreDrillJob(com.ixdaria.obx.cxp.cloud.User oUP, com.ixdaria.obx.cxp.cloud.BackupSet oBSet, String sRestoreDir,
										    String sOption, String sFileOption, String sIndexJobID,
										    String sRestoreDrillJobID)
	{
		return createRestoreDrillJob((UserProfile) oUP, (BackupSet)oBSet, sRestoreDir, sOption, sFileOption, sIndexJobID, sRestoreDrillJobID);
	}

	/**
	 * Cast to UserProfile and resolved through getBackupSet2, so the scheduler's profile is
	 * searched.
	 */
	@Override
	protected com.ixdaria.obx.cxp.cloud.BackupSet getBackupSet(com.ixdaria.obx.cxp.cloud.User oUP, String sBackupSetID)
	{
		return getBackupSet2((UserProfile) oUP, sBackupSetID);
	}

	/**
	 * Delegates to the UserProfile overload, which returns false.
	 */
	@Override
	protected boolean isRestoreDrillSupported(com.ixdaria.obx.cxp.cloud.User oUP)
	{
		return isRestoreDrillSupported((UserProfile) oUP);
	}

	/**
	 * Returns null for an unknown user ID, as getUserProfile does.
	 */
	@Override
	protected com.ixdaria.obx.cxp.cloud.User getUser(String sUserProfileID)
	{
		return getUserProfile(sUserProfileID);
	}

	/**
	 * The scheduler database is the restore drill database the base class reads and writes.
	 */
	@Override
	protected RestoreDrillDatabase getDatabase()
	{
		return getJobDatabase();
	}

	/**
	 * Cast to UserProfile so the puller-client version rule applies.
	 */
	@Override
	protected boolean isVersionSupported(com.ixdaria.obx.cxp.cloud.User oUP, String sVersion)
	{
		return isVersionSupported((UserProfile) oUP, sVersion);
	}

	/**
	 * Cast to UserProfile and BackupSet so the destination and policy checks above run.
	 */
	@Override
	protected void checkSupportedToRun(String sActMsg, com.ixdaria.obx.cxp.cloud.User oUP, com.ixdaria.obx.cxp.cloud.BackupSet oBSet, AbstractDestination oDest) throws Exception
	{
		checkSupportedToRun(sActMsg, (UserProfile) oUP, (BackupSet) oBSet, oDest);
	}
}
