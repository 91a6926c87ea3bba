/*
 * Answers the backup manager's restore callbacks by forwarding interruption checks, component
 * selection and path lookups to the owning ExchangeBackupAgent.
 */
package com.ixdaria.obc;

import static com.ixdaria.obc.ExchangeBackupAgent.checkInterrupted;

import com.ixdaria.afc.microsoft.MSExchangeBackupManager;

class RestoreOptionImpl extends MSExchangeBackupManager.RestoreOption
{
	private final ExchangeBackupAgent owner;

	RestoreOptionImpl(ExchangeBackupAgent owner)
	{
		this.owner = owner;
	}

	public boolean isInterrupted()
	{
		return checkInterrupted(owner);
	}
	
	public boolean isComponentSelected(String component)
	{
		return owner.selectPath(component);
	}
	
	public String getWorkingDir(String restoreFile)
	{
		return owner.resolveWorkingPath(restoreFile);
	}
	
	public void addRestorePath(String restoresFile, String restoreFilePath, 
		String restoreDestPath)
	{
	}
	
	/**
	 * The restore XML location comes from the agent's resolvePath, not from resolveWorkingPath as
	 * getWorkingDir uses.
	 */
	public String getRestoreXML(String restoreFile)
	{
		return owner.resolvePath(restoreFile);
	}
	
	public String getRestoreDir(String restoreDir)
	{
		return owner.getRestoreDirPath(restoreDir);
	}
}
