package com.ixdaria.obx.core.profile;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.obx.core.BackupSetModel;
import com.ixdaria.obx.core.restore.file.RestoreSource;

/**
 * The restore profile of a backup set whose entries come from a restore source (not from the
 * set's chunk index): its selection is the one of the restore profile it extends.
 */
public class RestoreProfile<T extends BackupSetModel> extends com.ixdaria.cloudbacko.core.profile.RestoreProfile
{
	private final T backupSet;

	private final RestoreSource restoreSource;

	private SharePointView sharePointView = null;

	public RestoreProfile(T backupSet, RestoreSource restoreSource)
	{
		super(backupSet instanceof com.ixdaria.obx.cxp.cloud.BackupSet ? ((com.ixdaria.obx.cxp.cloud.BackupSet) backupSet).getID() : "", null);
		this.backupSet = backupSet;
		this.restoreSource = restoreSource;
	}

	public T getBackupSet()
	{
		return backupSet;
	}

	public RestoreSource getRestoreSource()
	{
		return restoreSource;
	}

	/**
	 * The entry at the virtual path (or, when there is none, the path) in a backup job (null:
	 * the latest); null when there is no such entry, or when type "DIR" is asked and it is a file.
	 */
	public RestoreFile findRestoreFile(String path, String virtualPath, String backupJob, String inBackupJob, String type)
	{
		String key = virtualPath != null && !virtualPath.isEmpty() ? virtualPath : path;
		RestoreFile f = key == null ? null : restoreSource.find(backupJob == null || backupJob.isEmpty() ? "Current" : backupJob, key);
		return f == null || ("DIR".equals(type) && !f.isDir()) ? null : f;
	}

	public boolean isChecked(RestoreFile rf)
	{
		return isSelected(rf);
	}

	public boolean isPartial(RestoreFile rf)
	{
		return isPartiallySelected(rf);
	}

	/** The view of the SharePoint items; made on the first call that asks to create it. */
	public SharePointView getSharePointView(boolean create)
	{
		if (sharePointView == null && create)
		{
			sharePointView = new SharePointView();
		}
		return sharePointView;
	}
}
