/*
 * Checks free space on the root of every local destination used by the given backup sets and
 * e-mails an alert listing the roots below the configured free-space percentage. sendReport holds
 * a lock file, records the run and then collects and mails. Collection walks all backup sets
 * first, gathering distinct roots (a drive root or a UNC share) and preparing network shares
 * through the registry. It then orders drive roots before UNC shares and measures each root in
 * turn. A run with nothing below the threshold only logs.
 */
package com.ixdaria.obcs;

import com.ixdaria.afc.SystemInfo;
import com.ixdaria.afc.adt.StringComparator;
import com.ixdaria.afc.cloud.IConstant;
import com.ixdaria.afc.mail.SMTPMailer;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.ani.fsutil.FileSystemUtil;
import com.ixdaria.obx.core.App;
import com.ixdaria.obx.core.i18n.Messages;
import com.ixdaria.obx.cxp.cloud.AbstractDestination;
import com.ixdaria.obx.cxp.cloud.BackupSet;
import com.ixdaria.obx.cxp.cloud.LocalDestination;
import com.ixdaria.obx.util.netshare.MountSource;
import com.ixdaria.obx.util.netshare.MountTarget;
import com.ixdaria.obx.util.netshare.NetShare;
import com.ixdaria.obx.util.netshare.NetShareItem;
import com.ixdaria.obx.util.netshare.NetShareMountControl;
import com.ixdaria.obx.util.netshare.NetShareRegistry;
import com.ixdaria.obx.util.netshare.NetShareWarningException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <pre>
 * 
 * StorageAlertTask sends out alert reports for low storage
 * capacity of local destinations.
 * 
 * For each local drive or UNC share, checks if the free space
 * percentage falls below the alert setting.
 * 
 * </pre>
 */
public class StorageAlertTask
{	
	/**
	 * Type tag given to every StorageUsage built here. The e-mail lists only entries carrying this
	 * tag.
	 */
	public final static String localTypeName = IConstant.Cloud.Local.name();
	
	private ReportLogger logger;

	private StorageAlertSummaryLog summaryLog;

	public StorageAlertTask(ReportLogger logger, StorageAlertSummaryLog summaryLog)
	{
		this.logger = logger;
		this.summaryLog = summaryLog;
	}

	/**
	 * Returns -1 unless both global reporting and the storage alert are enabled; otherwise the
	 * delay comes from the summary log's schedule.
	 */
	public long getRunDelay(ReportSettings reportSettings)
	{
		if (reportSettings.isEnabled() && reportSettings.isStorageAlertEnabled())
		{
			return summaryLog.getScheduleDelay(0, 0, 1);
		}
		return -1;
	}
	
	public void sendReport(App gApp, List<? extends BackupSet> backupSets, ReportSettings reportSettings, File reportDir)
	{		
		File lockFile = ReportFiles.getLockFile(reportDir, "StorageReminder");
		ReportFile lock = new ReportFile(lockFile, "", gApp.getLocale());
		// A lock held elsewhere skips the whole run after logging the holder's IP, and no run is
		// recorded.
		if (lock.isLocked())
		{
			String lockerIP = lock.getLockerIP();
			String msg = Messages.getMessage("SKIP_STORAGE_ALERT_REPORT", gApp.getLocale(), new Object[] { lockerIP });
			logger.warn("StorageAlert.doAction", msg);
			return;
		}

		try
		{
			// Everything after this point runs inside try, so the finally block releases the lock
			// even when collecting or mailing throws.
			lock.start();

			long timestamp = System.currentTimeMillis();
			String msg = Messages.getMessage("START_SENDING_STORAGE_ALERT_REPORT", gApp.getLocale() );
			logger.info("StorageAlert.doSend", msg);
			
			// Recorded before any check, so a run that finds nothing or fails to mail still counts
			// for scheduling.
			summaryLog.recordRun(timestamp);
			ArrayList<StorageUsage> lowSpaceStorages = collectLowSpaceStorages(gApp, reportSettings, backupSets, NetShareRegistry.getInstance());
			sendStorageEmail(gApp, reportSettings, lowSpaceStorages, timestamp);

			msg = Messages.getMessage("FINISHED_SENDING_STORAGE_ALERT_REPORT", gApp.getLocale() );
			logger.info("StorageAlert.doSend", msg);
		}
		finally
		{
			lock.release();
		}
	}

	/**
	 * Returns only the roots whose free share is below the threshold, in the order set by
	 * sortPaths. When the registry is null, no root paths are gathered and the list comes back
	 * empty.
	 */
	private <E extends NetShareItem<E>> ArrayList<StorageUsage> collectLowSpaceStorages(App gApp, ReportSettings reportSettings, List<? extends BackupSet> backupSets, NetShareRegistry<E, ?> netShareRegistry)
	{
		ArrayList<StorageUsage> lowSpaceStorages = new ArrayList<>();
		ArrayList<String> localPaths = new ArrayList<>();
		List<E> requiredNetShareList = null;
		
		for (BackupSet backupSet : backupSets)
		{
			String backupSetID = backupSet.getID();
			String backupSetName = backupSet.getName();
			String msg;
			List<AbstractDestination> destinations = backupSet.getDestinationSettings().getDestinationList();
			// A backup set with no destinations is logged and simply contributes no paths.
			if (destinations.isEmpty())
			{
				msg = Messages.getMessage("NO_DESTINATION", gApp.getLocale(), new Object[] { backupSetID, backupSetName });
				logger.info("StorageAlert.getStorage", msg);
			}
			
			// The required share list is threaded through each call so it is created once, on the
			// first network share found, and reused for later backup sets.
			requiredNetShareList = collectNetShareDestinations(backupSet, destinations, localPaths, netShareRegistry, requiredNetShareList, gApp, logger);
		}
				
		sortPaths(localPaths);
		
		for (String localPath : localPaths)
		{
			try
			{
				FileSystemUtil fsUtil = FileSystemUtil.getInstance();
				long freeSpace = fsUtil.getFreeSpace(localPath);
				long totalSpace = fsUtil.getTotalSpace(localPath);								
				// Zero total capacity is skipped. For example, 15 free of 100 is 15%, which is
				// reported at threshold 20 and skipped at threshold 10 or 15.
				if (totalSpace == 0 || ((float)freeSpace / totalSpace) * 100 >= reportSettings.getStorageAlertThreshold())
				{
					continue;
				}
				lowSpaceStorages.add(new StorageUsage(localTypeName, localPath, totalSpace, freeSpace));
			}
			catch(Exception e)
			{
				// A failure reading one root is logged and the remaining roots are still checked.
				String msg = Messages.getMessage("GET_DESTINATION_STORAGE_FAILED", gApp.getLocale(), new Object[] {localTypeName, localPath, e.getMessage() });
				logger.warn("StorageAlert.getStorage", msg);
			}
		}
		
		return lowSpaceStorages;
	}
	
	/**
	 * Reorders the list in place: all drive paths sorted with StringComparator, then all paths
	 * starting with two backslashes, sorted the same way.
	 */
	private static void sortPaths(ArrayList<String> localPaths)
	{
		ArrayList<String> uncPaths = new ArrayList<>();
		ArrayList<String> localDrivePaths = new ArrayList<>();
		for (String path : localPaths) {
			if (path.startsWith("\\\\")) 
			{ 
				//UNC share path 
				uncPaths.add(path); 
			} 
			else 
			{ 
				//local drive path 
				localDrivePaths.add(path); 
			}
		}
		Collections.sort(uncPaths, StringComparator.INSTANCE); 
		Collections.sort(localDrivePaths, StringComparator.INSTANCE); 
		localPaths.clear(); 
		localPaths.addAll(localDrivePaths); 
		localPaths.addAll(uncPaths);
	}
	
	/**
	 * Returns the input list unchanged when the registry is null. Each LocalDestination adds its
	 * root path once, and a destination found as a network share is prepared into the lazily
	 * created required list. Non-local destinations are ignored.
	 */
	private static <E extends NetShareItem<E>> List<E> collectNetShareDestinations(BackupSet backupSet, List<AbstractDestination> destinations, ArrayList<String> localPaths, NetShareRegistry<E, ?> netShareRegistry, List<E> requiredNetShareList, App gApp, ReportLogger logger)
	{
		if (netShareRegistry == null)
		{
			return requiredNetShareList;
		}
		
		for (AbstractDestination destination : destinations)
		{
			if (!(destination instanceof LocalDestination) )
			{
				continue;
			}
			String path = destination.getTopDir();
			String rootPath = getRootPath(path);
			// contains keeps one entry per root, so several destinations on the same drive are
			// measured once.
			if( !localPaths.contains(rootPath) ) 
			{   
				localPaths.add(rootPath); 
			}
			try
			{
				NetShare netShare = netShareRegistry.findNetShare(backupSet, path);
				// No matching network share means a plain local path, which needs no preparing.
				if( netShare == null )
				{
					continue;					
				}
				if (requiredNetShareList == null)
				{
					requiredNetShareList = netShareRegistry.newRequiredList();
				}
				NetShareMountControl nsDest = new NetShareMountControl(new MountTarget(new MountSource(gApp.resolveDestination(backupSet, destination))), gApp.getNetShareListener());
				netShareRegistry.prepare(netShare, nsDest, "StorageAlert.prepareNetShare", requiredNetShareList);
			}
			catch (Throwable ne)
			{
				if (ne instanceof NetShareWarningException)
				{
					logger.fireWarnEvent(ne.getMessage());
				}
				else
				{
					logger.fireInfoEvent(ne.getMessage());
				}
			}
		}
		return requiredNetShareList;
	}
	
	/**
	 * UNC paths are cut to their server and share part. Other paths climb FileUtil.getParent until
	 * it returns null, and a path with no parent is returned unchanged.
	 */
	private static String getRootPath(String path) 
	{    
		if( path.startsWith("\\\\")) 
		{       
			//UNC share path 
			//get the \\server\share path 
			return com.ixdaria.afc.util.FileUtil.getUNCSharePath(path); 
		} 
	   
		String rootPath = FileUtil.getParent(path); 
		if( rootPath == null )
		{
			return path; 
		}
	   
		String parent; 
	   
		while( true ) 
		{ 
			parent = FileUtil.getParent(rootPath); 
			if( parent != null ) 
			{ 
				rootPath = parent; 
			} 
			else 
			{ 
				return rootPath; 
			} 
		}
	}
	
	/**
	 * Logs and returns without mailing when the list is empty. A send failure is logged without
	 * rethrowing, so sendReport still completes normally.
	 */
	private void sendStorageEmail(App gApp, ReportSettings reportSettings, ArrayList<StorageUsage> lowSpaceStorages, long timestamp) 
	{		
		if (lowSpaceStorages.isEmpty())
		{
			String msg = Messages.getMessage("NO_DESTINATION_OVER_USAGE", gApp.getLocale(), new Object[] {reportSettings.getStorageAlertThreshold()});
			logger.info("StorageAlert.send", msg);
			return;
		}

		String subject = Messages.getMessage("EMAIL_STORAGE_SUBJECT_NO_PRODUCT_TYPE", gApp.getLocale(), new Object[] {SystemInfo.getLocalhostName(), EmailTemplates.formatDateTime(timestamp)});			
		
		String mappedStorageList = "";
		int i = 1;
		for (StorageUsage storage : lowSpaceStorages)
		{
			if (localTypeName.equals(storage.getType()))
			{
				// Numbers entries only when the list holds more than one: two entries read "1. "
				// and "2. ", and a single entry gets no prefix.
				mappedStorageList += (lowSpaceStorages.size() > 1) ? i+ ". " : "";
				mappedStorageList += Messages.getMessage("EMAIL_LOCAL_MAPPED_REMOVABLE_DRIVE", gApp.getLocale(), new Object[] { storage.getName() });
				i++;
			}
		}

		String body = EmailTemplates.getHeader(gApp) + getEmailBody(gApp, reportSettings.getStorageAlertThreshold(),  mappedStorageList);
		body += EmailTemplates.getFooter(gApp);
		
		try 
		{
			SMTPMailer.send(reportSettings.getSmtpSettings(), reportSettings.getRecipients(), subject, body);
			String msg = Messages.getMessage("SEND_STORAGE_ALERT_REPORT_SUCCESSFUL", gApp.getLocale(), new Object[] { reportSettings.getEmail() });
			logger.info("StorageAlert.send", msg);
		} 
		catch (Exception e) 
		{
			String msg = Messages.getMessage("SEND_STORAGE_ALERT_REPORT_FAILED", gApp.getLocale(), new Object[] { reportSettings.getEmail() });
			logger.warn("StorageAlert.send", msg);
		}
	}
	
	private String getEmailBody(App gApp, int usageThreshold, String mappedStorageList)
	{		
		// The argument order must match the placeholders of EMAIL_STORAGE_BODY_WITH_COMPUTER_NAME:
		// host name, host IP, threshold, then the storage list.
		return Messages.getMessage("EMAIL_STORAGE_BODY_WITH_COMPUTER_NAME", gApp.getLocale(), new Object[] { SystemInfo.getLocalhostName(), SystemInfo.getLocalhostIP(), usageThreshold, mappedStorageList });
	}
}
