package com.ixdaria.obc;

/**
 * A backup file as used in restore, with a link to its parent restore file and an optional virtual
 * path. Both start null, meaning none is set.
 */
public class RestoreFile extends BackupFile
{
	protected RestoreFile parentRestoreFile = null;
	
	protected String virtualPath = null;

	public RestoreFile()
	{
		super();
	}

    /**
     * Copies only what BackupFile copies. The parent and virtual path stay null here, which is why
     * clone sets them separately.
     */
    public RestoreFile(BackupFile file)
    {
		super(file);
	}

    public RestoreFile(String sVolumeRoot, 
                       String sParentPath, 
                       String sLeafName, 
                       String sBackupJobSession,
                       long iFileSize,
                       String sChecksum, 
                       boolean isDirectory,
                       String sLink,
                       long iBackupStartTime,
                       long iBackupEndTime,
                       String iBackupEngineVersion,
                       int iBackupInfo,
                       int iFileAttributes,
                       String sFileExtraComment,
                       String sTextEncoding,
                       String sMachineName,
                       String sLocationPathToBackup, 
                       String sBmVersion,
                       String sSoftwareProductID,
                       String sSoftwareVersion,
                       String sBackupSetID, 
                       String sBackupSetName,
                       String sOSName,
                       String sOSVersion,
                       long lTimestamp,
                       long iLastModifiedTime,
                       long pgElemSizeOfCompressChunks,
                       boolean isReadOnly,
                       long lFlags,
                       String sRestoreDebugInfo)
    {
        // All values pass to BackupFile in the same order, with null as its first argument.
        super(null, sVolumeRoot, sParentPath, sLeafName, sBackupJobSession, iFileSize, sChecksum, isDirectory, sLink,
                iBackupStartTime, iBackupEndTime, iBackupEngineVersion, iBackupInfo, iFileAttributes, sFileExtraComment,
                sTextEncoding, sMachineName, sLocationPathToBackup, sBmVersion, sSoftwareProductID, sSoftwareVersion,
                sBackupSetID, sBackupSetName, sOSName, sOSVersion, lTimestamp, iLastModifiedTime,
                pgElemSizeOfCompressChunks, isReadOnly, lFlags, sRestoreDebugInfo);
    }

    /**
     * Clones this RestoreFile.
     */
    @Override
    public Object clone()
    {
        // Built through the copy constructor rather than super.clone. The parent reference is
        // shared with the copy, not cloned.
        RestoreFile file = new RestoreFile(this);
        file.parentRestoreFile = this.parentRestoreFile;
        file.virtualPath = this.virtualPath;
        return file;
    }

    /**
     * Gets the parent restore file of this RestoreFile.
     * 
     * @return Parent restore file of this RestoreFile.
     */
    public RestoreFile getParentRestoreFile()
    {
        return parentRestoreFile;
    }

    /**
     * Sets the parent restore file of this RestoreFile.
     * 
     * @param parentRestoreFile Parent restore file of this RestoreFile.
     */
    public void setParentRestoreFile(RestoreFile parentRestoreFile)
    {
        this.parentRestoreFile = parentRestoreFile;
    }

    /**
     * Gets the virtual path to be used in restore.
     * 
     * @return Virtual path to be used in restore.
     */
    public String getVirtualPath()
    {
        return virtualPath;
    }

    /**
     * Sets the virtual path to be used in restore.
     * 
     * @param virtualPath Virtual path to be used in restore.
     */
    public void setVirtualPath(String virtualPath)
    {
        this.virtualPath = virtualPath;
    }
}
