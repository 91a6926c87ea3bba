package com.ixdaria.obcs;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.cloudbacko.core.profile.RestoreProfile;
import com.ixdaria.obx.core.backup.file.BackupManager;
import com.ixdaria.obx.cxp.cloud.BackupSet;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The Hyper-V manager of a set: its items are the set's selected virtual machines; for a restore
 * (no set), whether this computer can restore them and where their files may go.
 */
public class HyperVBackupManager extends BackupManager
{
	public HyperVBackupManager(BackupSet backupSet)
	{
		super(backupSet);
	}

	public static HyperVBackupManager create(RestoreProfile profile, BackupSetEvent event)
	{
		return new HyperVBackupManager(null);
	}

	@Override
	public ArrayList<String> getBackupSetItem() throws Exception
	{
		return new ArrayList<String>(backupSet.getSelectedSourceList());
	}

	/** Virtual machines are restored into Hyper-V, which must run on this computer. */
	public static void validateProfile(RestoreProfile profile) throws Exception
	{
		com.ixdaria.obc.HyperVBackupManager.getHyperVVersion();
	}

	/** A path on a network share or a network file system. */
	public boolean isNonLocalPath(String path)
	{
		if (com.ixdaria.cloudbacko.core.profile.BackupSet.isUNCPath(path))
			return true;
		try
		{
			String type = Files.getFileStore(Paths.get(path)).type().toLowerCase(Locale.ROOT);
			return type.startsWith("nfs") || type.startsWith("cifs") || type.startsWith("smb");
		}
		catch (IOException | RuntimeException e)
		{
			return false;
		}
	}
}
