/*
 * Backs up through a spool area, with each command working in its own directory under the set's
 * working dir. The SpoolFileManager is initialised there with the backup time, SpoolFileScanTask
 * fills pathList, and SpoolHotUploadTask uploads from the spool directory. On release the manager
 * is closed and the spool area is cleaned. collectSourceFiles returns an empty list after warning
 * about selected paths the manager does not report as present, so the inherited per-file checks
 * have nothing to walk.
 */
package com.ixdaria.obcs;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.event.ProgressInfo;
import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.afc.util.TempFolderHandler;
import com.ixdaria.cloudbacko.core.backup.file.SpoolBackupTask;
import com.ixdaria.cloudbacko.core.backup.file.SpoolFileManager;
import com.ixdaria.cloudbacko.core.backup.file.SpoolFileScanTask;
import com.ixdaria.cloudbacko.core.backup.hotUpload.SpoolHotUploadTask;
import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.obx.core.backup.file.BackupFileException;
import com.ixdaria.obx.core.backup.hotUpload.HotUploadTask;
import com.ixdaria.obx.core.res.MessageManager;
import com.ixdaria.obx.cxp.cloud.AbstractDestination;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class SpoolBackupFileCmd<AM extends SpoolFileManager> extends BackupFileCmdBase<AM>
{
    protected File spoolDir;
    /**
     * Filled by the SpoolFileScanTask that receives it; 32 is only the starting capacity.
     */
    protected ArrayList<String> pathList;

    public SpoolBackupFileCmd(BackupSet backupSet, String backupDests, String schHour, BackupSetEvent event, String bsetID, BackupConfig batchNum, AbstractDestination dest)
    {
        super(backupSet, backupDests, schHour, event, bsetID, batchNum, dest);
        
        pathList = new ArrayList<String>(32); 
        
        String workDirAbsPath = null;
        // Falls back to the raw working dir if canonicalising throws. With working dir W, set ID S
        // and destination ID D, the spool directory is W/S/SpoolArea/D, one per destination.
        try
    	{
        	workDirAbsPath = (new File(backupSet.getWorkingDir())).getCanonicalPath();
    	}
    	catch (Exception e)
    	{
    		workDirAbsPath = backupSet.getWorkingDir();
    	}
        
        File backupSetDir = new File(workDirAbsPath, backupSet.getID());
        spoolDir = new File(backupSetDir, "SpoolArea");
        spoolDir = new File(spoolDir, dest.getID());
    }
 
    @Override
    protected void onInit()
    {
    	// No Operation
    }
    
    @Override
    protected void initBackupResources() throws Exception
    {
        // The inherited resources come first; the manager is then initialised in the spool
        // directory and a backup file is created. reloadDbManager repeats only the init and
        // creates no new file.
        super.initBackupResources();

        ((SpoolFileManager) fileManager).init(spoolDir.getAbsolutePath(), backupTime, backupSetEvent);
        ((SpoolFileManager) fileManager).createBackupFile();
    }
    
    @Override
    protected void reloadDbManager() throws Exception
    {
        super.reloadDbManager();
        
        ((SpoolFileManager) fileManager).init(spoolDir.getAbsolutePath(), backupTime, backupSetEvent);
    }
    
    @Override
    protected void releaseBackupResources() throws Exception
    {
        try 
        {
            super.releaseBackupResources();
        }
        finally
        {
            // Runs even when the inherited release throws; the spool area is cleaned whether or
            // not a manager exists.
            if (fileManager != null)
            {
                ((SpoolFileManager) fileManager).close();
            }
            cleanupSpoolArea();
        }
    }
    
    @Override
    protected void initFileBackupTask(boolean runRealScan)
    {
        // runRealScan is not used; the scan task always shares pathList.
        fileBackupTask = new SpoolFileScanTask((BackupSet) backupSet, sourceFilter, 
            backupSetEvent, backupType, backupTask, backupStats, pathList);
    }
    
    @Override
    protected HotUploadTask createHotUploadTask()
    {
        return new SpoolHotUploadTask((BackupSet) backupSet, backupSetEvent, backupStats, backupTime, getJobContext(), spoolDir, (SpoolFileManager) fileManager);
    }
    
    @Override
    protected void createBackupTask()
    {
        backupTask = new SpoolBackupTask(backupSetEvent, (BackupSet) backupSet, destinationIds, 
            scheduleHour, backupJobId, taskOptions, ((SpoolFileManager) fileManager), progressListener, backupStats, fileFilterList, backupManager.getFileIndex(), this);
    }
    
    @Override
    protected List<String> collectSourceFiles(com.ixdaria.obx.cxp.cloud.BackupSet backupSet)
		throws BackupFileException, ClassNotFoundException,
			IllegalAccessException, InstantiationException, NoSuchMethodException,
			InvocationTargetException, SQLException
	{
		ArrayList<String> oldPresentFiles = ((SpoolFileManager) fileManager).getPresentFiles();
		
		List<String> selectedSourceList = backupSet.getSelectedSourceList();
		for (String source : selectedSourceList)
		{
			// Each selected source is split on the manager's separator and its second field is
			// taken as the path; entries with fewer than two fields are skipped. A path absent
			// from getPresentFiles gets a warning but does not fail the job.
			String[] tmp = StringUtil.split(source, ((SpoolFileManager) fileManager).getSeparator());

			if (tmp.length < 2)
			{
				continue;
			}

			String path = tmp[1];

			if (!oldPresentFiles.contains(path))
			{
				backupSetEvent.fireLogWarnEvent(MessageManager.getMessage("BS_SRC_PATH_DOES_NOT_EXIST",
						projectInfo.getLocale(), new Object[] {path}));
			}
		}
		return new ArrayList<String>(0);
	}
	
    protected void cleanupSpoolArea()
    {
        TempFolderHandler tmpFolderHandler = new TempFolderHandler();
        
        // When temp files are kept, the spool area is cleaned with backupTime. Otherwise a
        // progress event with percent -1 and a log line report the deletion, and delete is passed
        // backupTime + 1.
        if (!backupSet.isDeleteTempFile())
        {
            tmpFolderHandler.cleanup(spoolDir, backupTime, true);
        }
        else
        {
            String msg = MessageManager.getMessage("BS_DELETE_TEMP_FILE",
                projectInfo.getLocale());
            // ui setting
            ProgressInfo progress = new ProgressInfo();
            String remarks = spoolDir.getAbsolutePath();
            progress.message = msg;
            progress.remarks = remarks;
            progress.percent = -1;
            backupSetEvent.fireLogBackupEvent(progress);
            
            // log
            msg = MessageManager.getMessage("BS_GENERAL_MSG", 
                projectInfo.getLocale(), new Object[]{msg, remarks});
            writeLog(msg);
            
            tmpFolderHandler.delete(spoolDir, true, backupTime + 1L);
        }
    }
}
