package com.ixdaria.cloudbacko.core.profile;

import com.ixdaria.core.ProjectInfo;

import java.io.File;

/**
 * A backup set of a loaded user profile; it knows the project (setting home) it was loaded from.
 */
public class BackupSet extends com.ixdaria.obx.cxp.cloud.BackupSet
{
	private transient ProjectInfo projectInfo = null;

	public ProjectInfo getProjectInfo()
	{
		return projectInfo;
	}

	public void setProjectInfo(ProjectInfo projectInfo)
	{
		this.projectInfo = projectInfo;
	}

	/**
	 * Sets the plain-text key; a key that does not match the key hash in the profile is refused.
	 */
	public void setPlainTextEncryptionKey(String sKey) throws InvalidEncryptionKeyException
	{
		String hash = getEncryptionSettings().getKeyHash();
		if (hash != null && sKey != null && !hash.equals(hashKey(sKey)))
		{
			throw new InvalidEncryptionKeyException("Invalid encryption key for backup set '" + getName() + "' (" + getID() + ")");
		}
		getEncryptionSettings().setPlainTextKey(sKey);
	}

	/**
	 * The folder a restore of this set keeps its temporary files in: "restore" under the set's
	 * working folder, or under the system's temporary folder when the set names none.
	 */
	public File getRestoreTempWorkingDir()
	{
		String dir = getWorkingDir();
		return new File(dir == null || dir.isEmpty() ? System.getProperty("java.io.tmpdir") : dir, "restore");
	}

	@Override
	public BackupSet clone()
	{
		BackupSet b = (BackupSet) super.clone();
		b.projectInfo = projectInfo;
		return b;
	}

	@Override
	protected BackupSet newInstance()
	{
		return new BackupSet();
	}
}
