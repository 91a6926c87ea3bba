/*
 * Callback type handed to the native shadow-copy, restore and file-list calls of MSVMManager.
 * Through it the native side can be asked whether to stop and which components are selected, and
 * it receives backup paths, restore paths and skipped-VM reports.
 */
package com.ixdaria.afc.microsoft;

public abstract class MSVMManager$BackupOption
{
	public abstract boolean isInterrupted();

	public abstract boolean isComponentSelected(String componentId, String name);

	public abstract void addBackupPath(String componentID, String path, String subpath);

	public abstract void addRestorePath(String componentID, String path, String subpath);

	public abstract void skipBackupVM(String componentId, String component, String name, boolean skip, int currentSize);

	/**
	 * Builds a new anonymous instance on each call that never reports an interruption, selects no
	 * component, and ignores every path and skip report.
	 */
	public static MSVMManager$BackupOption getDefault()
	{
		return new MSVMManager$BackupOption()
		{
			public boolean isInterrupted()
			{
				return false;
			}

			public boolean isComponentSelected(String componentId, String name)
			{
				return false;
			}

			public void addBackupPath(String componentID, String path, String subpath)
			{
			}

			public void addRestorePath(String componentID, String path, String subpath)
			{
			}

			public void skipBackupVM(String componentId, String component, String name, boolean skip, int currentSize)
			{
			}
		};
	}
}
