/*
 * Updates the change token stored in the index database for one file of a hot upload group. A file
 * the change filter rejects has its stored token cleared; otherwise the token of the group's last
 * file is stored when it is non-empty and differs from the one already held.
 */
package com.ixdaria.obcs;

import com.ixdaria.afc.bfs.cloud.CloudBfsException;
import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.ani.util.FileInfo;
import com.ixdaria.obx.core.BackupAgent;
import com.ixdaria.obx.core.backup.file.FileResolver;
import com.ixdaria.obx.core.backup.hotUpload.HotUploadFileGroup;
import com.ixdaria.obx.core.backup.hotUpload.HotUploadTask;
import com.ixdaria.obx.core.profile.BackupFileLocal;

import java.util.ArrayList;
import java.util.Iterator;

class ChangeTokenHotUpload extends com.ixdaria.obx.core.backup.hotUpload.HotUploadWorker
{
	/**
	 * Used only to reach the owning command's fileManager when building full paths.
	 */
	final ChangeTokenBackupFileCmd owner;
	
	ChangeTokenHotUpload(ChangeTokenBackupFileCmd ownerInstance, BackupAgent agentInterface, FileResolver fileResolver,
		HotUploadTask hotUpload, BackupSetEvent event, String hotUploadGroupName, int hotUploadGroupSize)
		throws CloudBfsException
	{
		super(agentInterface, fileResolver, hotUpload, event, hotUploadGroupName, hotUploadGroupSize);
		
		owner = ownerInstance;
	}
	
	@Override
	protected void updateChangeToken(BackupFileLocal mfi, ArrayList<Integer> statusList, HotUploadFileGroup hrc,
			String tempChangeToken)
	{
		try
		{
			if (stopped)
			{
				return;
			}
			
	        // filter
	        FileInfo dbFile = new FileInfo(
				owner.fileManager.getFullPath(mfi.getFilePath(), true), 
				mfi.isDir(), mfi.getExtType(), mfi.getActualOrgFileSizeLong(), 
				mfi.getLongLastModified());
	        // A rejected file has any stored token cleared; a null tempChangeToken also counts as
	        // non-empty and triggers the clear.
	        if (!changeFilter.accept(
	            dbFile, true, true, true))
	        {
    			// file is updated, so clear the change token if it's not empty
    			if (!"".equals(tempChangeToken))
    			{
    				mfi.setChangeToken("");
    				indexDb.updateFile(mfi, statusList);
    			}
        		return;
	        }

			String newChangeToken = computeChangeToken(hrc);
			// An empty group yields an empty token, so nothing is written; an unchanged token also
			// skips the database update.
			if (newChangeToken == null || "".equals(newChangeToken))
			{
				return;
			}

			if (tempChangeToken != null && tempChangeToken.equals(newChangeToken))
			{
				return;
			}

			mfi.setChangeToken(newChangeToken);
			indexDb.updateFile(mfi, statusList);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}
	}
	
	// Takes the change token of the last file in the group
	protected String computeChangeToken(HotUploadFileGroup hrc)
	{
		String changeToken = "";
    	for (Iterator<BackupFileLocal> itor = hrc.fileIterator(); itor.hasNext();)
    	{
    		BackupFileLocal fileLocal = itor.next();
    		changeToken = fileLocal.getChangeToken();
    	}
    	return changeToken;
	}
	
	@Override
	protected boolean isChangeTokenEnabled()
	{
		return true;
	}
}
