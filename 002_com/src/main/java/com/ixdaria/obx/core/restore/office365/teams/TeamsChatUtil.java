package com.ixdaria.obx.core.restore.office365.teams;

import com.ixdaria.afc.bfs.BackupFile;
import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.obx.core.BackupSetModel;
import com.ixdaria.obx.core.profile.RestoreProfile;

import java.util.Date;

/**
 * Reads the Teams chat fields of backed-up chat rooms, channels and their files: the members and
 * sender are kept in the mail recipient and sender fields.
 */
public class TeamsChatUtil
{
	/** The members of a chat room or channel. */
	public static String getUserInfo(BackupFile room)
	{
		return room.getExMailTo();
	}

	public static String getSender(RestoreFile rf)
	{
		return rf.getExMailFrom();
	}

	/** The item's last-modified time, in milliseconds. */
	public static String getLastModifiedTime(RestoreFile rf)
	{
		return rf.getLastModified();
	}

	/** The last-modified date of the entry as the profile's backup holds it; null if none. */
	public static Date getModifiedDate(RestoreProfile<? extends BackupSetModel> profile, RestoreFile rf)
	{
		RestoreFile f = profile.findRestoreFile(rf.getFullPath(), "", rf.getBackupJob(), rf.getInBackupJob(), null);
		return f == null || f.getLongLastModified() <= 0 ? null : new Date(f.getLongLastModified());
	}

	/** The backed-up file to download for a chat item: the entry itself if the backup holds it as a file; else null. */
	public static RestoreFile getDownloadFile(RestoreProfile<? extends BackupSetModel> profile, RestoreFile rf)
	{
		RestoreFile f = profile.findRestoreFile(rf.getFullPath(), "", rf.getBackupJob(), rf.getInBackupJob(), null);
		return f != null && f.isFile() ? f : null;
	}
}
