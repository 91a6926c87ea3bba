package com.ixdaria.obx.core.profile;

/**
 * A file of the local backup source as the backup and restore layers record it (the local backup
 * file record, which already names itself BackupFileLocal).
 */
public class BackupFileLocal extends com.ixdaria.obc.BackupFile3
{
	/**
	 * The file-system object type of a Windows file or folder encrypted with EFS, whose raw EFS
	 * content is backed up and restored in place of its plain data.
	 */
	public static final byte TYPE_EFS = 64;

	public static boolean isEFSFile(byte fileSystemObjectType)
	{
		return fileSystemObjectType == TYPE_EFS;
	}

	/** The key of the cloud item this record stands for (such as a Google Workspace item path). */
	private String itemID = "";

	public String getItemID()
	{
		return itemID;
	}

	public void setItemID(String itemID)
	{
		this.itemID = itemID == null ? "" : itemID;
	}

	/** The token the destination keeps for the file's stored content ("" when none). */
	private String changeToken = "";

	public String getChangeToken()
	{
		return changeToken;
	}

	public void setChangeToken(String changeToken)
	{
		this.changeToken = changeToken == null ? "" : changeToken;
	}
}
