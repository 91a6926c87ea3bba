/*
 * Answers the backup manager's callbacks for an Exchange backup by forwarding each question to the
 * owning ExchangeBackupAgent, mostly through its static helpers with the agent passed in. The
 * manager asks which root and which component, group and database paths are selected, and where
 * each database, log, GUID and work file should go. It also polls isInterrupted to stop early, and
 * file paths it produces come back through addBackupPath. The class keeps no state beyond the
 * owner reference.
 */
package com.ixdaria.obc;

import static com.ixdaria.obc.ExchangeBackupAgent.buildDatabasePathOf;
import static com.ixdaria.obc.ExchangeBackupAgent.buildGuidPathOf;
import static com.ixdaria.obc.ExchangeBackupAgent.buildLogPathOf;
import static com.ixdaria.obc.ExchangeBackupAgent.checkInterrupted;
import static com.ixdaria.obc.ExchangeBackupAgent.checkRootPath;
import static com.ixdaria.obc.ExchangeBackupAgent.createWorkDirFileOf;
import static com.ixdaria.obc.ExchangeBackupAgent.isSelectedPathOf;

import com.ixdaria.afc.microsoft.MSExchangeBackupManager;

class BackupOptionImpl extends MSExchangeBackupManager.BackupOption
{
	private final ExchangeBackupAgent owner;
	
	BackupOptionImpl(ExchangeBackupAgent owner)
	{
		this.owner = owner;
	}

	/**
	 * The one-argument overload checks only the selected root; the four-argument overload below
	 * checks a single database path inside it.
	 */
	public boolean doBackup(String selectRoot)
    {
        return checkRootPath(owner, selectRoot);
    }
    
    public boolean doBackup(String component, String group, String database, String exportPath)
    {
        return isSelectedPathOf(owner, component, group, database, exportPath);
    }
    
    /**
     * Log truncation is requested unconditionally; the agent is not consulted.
     */
    public boolean doTruncateLogs()
    {
    	return true;
    }
    
    public boolean isInterrupted()
    {
    	return checkInterrupted(owner);
    }
    
    /**
     * The getBackupFilePath overloads are told apart by arity: six arguments for a database file,
     * four for a log file, two for a plain file in the work directory.
     */
    public String getBackupFilePath(String component, String group, String database,
        String logPath, String fileName, String suffix)
    {
    	return buildDatabasePathOf(owner, component, group, database, logPath,
    			fileName, suffix);
    }
    
    public String getBackupFilePath(String component, String group, String logPath,
        String fileName)
    {
    	return buildLogPathOf(owner, component, group, logPath, fileName);
    }
    
    public String getGUIDFilePath(String component)
    {
    	return buildGuidPathOf(owner, component);
    }
    
    public String getBackupFilePath(String component, String fileName)
    {
        return createWorkDirFileOf(owner, component, fileName);
    }
    
    public boolean isComponentSelected(String component)
    {
        return owner.selectPath(component);
    }
    
    public String getWorkingDir(String backupFileName)
    {
    	return owner.resolveWorkingPath(backupFileName);
    }
    
	public void addBackupPath(String sourceBackupFile, String fileType)
	{
		owner.addBackupFile(sourceBackupFile, fileType);
	}
	
	public int getBackupType()
	{
		return owner.getBackupType();
	}
	
	public void skipBackupDatabase(String group, String database)
	{
	}
}
