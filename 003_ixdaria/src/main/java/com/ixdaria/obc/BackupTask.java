/*
 * Base for backup jobs that run as Runnable tasks: a subclass supplies run() and calls the helpers
 * here to mount the network shares a backup set's paths name, run the set's pre- and
 * post-commands, and write summaries of the set list to files. It also launches Windows
 * system-state, system and ShadowProtect image backups as external processes. Progress, warnings
 * and errors go out through a BackupSetEvent, usually as a backup event followed by local, general
 * and server info messages. Instance helpers share the context, the utility objects taken from it
 * and the list of shares already tried. The static runners take their event and resources as
 * arguments and return a status.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.event.FileStatusEvent;
import com.ixdaria.afc.util.DebugUtil;
import com.ixdaria.afc.util.DriveUtil;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.SleepTimer;
import com.ixdaria.ani.util.MacUtil;
import com.ixdaria.afc.util.WindowsUtil;
import com.ixdaria.ani.util.nix.NixUtil;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.BackupLogger;
import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.file.ShadowCopy;
import com.ixdaria.obc.core.bset.file.ShadowExpt;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

/**
 * Subclasses implement run(). Some instance helpers guard their event calls with a null check and
 * others, such as the error path of writeFileList, call backupSetEvent directly, so those expect
 * the two-argument constructor.
 */
public abstract class BackupTask implements Runnable
{
	/**
	 * Milliseconds in one hour (60 * 60 * 1000), used to turn a set's schedule into a period in
	 * writeFileListDetailed.
	 */
	private final long hourMillis = 3600000L;
	/**
	 * Share prefixes this task has already tried to mount; connectNetworkShare checks it so net
	 * use runs at most once per prefix for this instance. The capacity of 16 only sizes the
	 * backing array.
	 */
	private ArrayList mountedShares = new ArrayList(16);
	/**
	 * Resources come from AppConfig's static accessor when the instance is created, not from the
	 * context passed to the constructor.
	 */
	protected ObcRes obcRes = AppConfig.getObcRes();
	protected AppConfig context = null;
	protected MacUtil fileUtil = null;
	protected NixUtil nixUtil = null;
	protected WindowsUtil winUtil = null;
	protected BackupSetEvent backupSetEvent = null;
	
	public abstract void run();
	
	/**
	 * A null context is allowed: the three utility fields stay null, and with winUtil null
	 * connectNetworkShare mounts nothing.
	 */
	public BackupTask (AppConfig backupContext)
	{
		this.context = backupContext;
		this.fileUtil = backupContext == null? null : backupContext.getFolderIterator();
		this.nixUtil = backupContext == null? null : backupContext.getNixUtil();
		this.winUtil = backupContext == null? null : backupContext.getSharedFolders();
	}
	
	/**
	 * Chains to the one-argument constructor first, so the utilities are set before the event
	 * source is stored.
	 */
	public BackupTask (AppConfig backupContext, BackupSetEvent backupSetEventSource)
	{
		this (backupContext);
		this.backupSetEvent = backupSetEventSource;
	}		

    /**
     * The backupSet argument is not used. On Windows a new local WindowsUtil, shadowing the
     * winUtil field, is asked to enable the backup privilege; elsewhere nothing happens.
     */
    public void prepareBackupPrivilege (BackupSet backupSet)
    {
		if (WindowsUtil.isWindows)
		{
		    WindowsUtil winUtil = new WindowsUtil();
			winUtil.enableBackupPrivilege();
		}
    }
    
    /**
     * Mounts the share behind every path a set may touch, in this order: temp path, include paths,
     * each filter's top directory, working directories of pre- and then post-commands, and the
     * local copy path. Paths without a share prefix are skipped, and a share named many times
     * costs one net use.
     */
    protected void connectAllNetworkShares (BackupSet backupSet)
    {
    	connectShareForPath (backupSet, backupSet.getTempPath());
        ArrayList includeList = backupSet.getIncludeList();
        for (int i = 0; i < includeList.size(); i++)
        {
            String curIncludePath = (String) includeList.get(i);
            connectShareForPath (backupSet, curIncludePath);
        }
        
        ArrayList filterList = backupSet.getFilterList();
        for (int i = 0; i < filterList.size(); i++)
        {
            PatternFilter curPatternFilter = (PatternFilter) filterList.get(i);
            connectShareForPath (backupSet, curPatternFilter.getTopDirectory());
        }   
        
        ArrayList preCmdList = backupSet.getPreCommandList();
        for (int i = 0; i < preCmdList.size(); i++)
        {
            CommandEntry cmd = (CommandEntry) preCmdList.get(i);
            connectShareForPath (backupSet, cmd.getWorkingDir());
        } 
        
        ArrayList postCmdList = backupSet.getPostCommandList();
        for (int i = 0; i < postCmdList.size(); i++)
        {
            CommandEntry cmd = (CommandEntry) postCmdList.get(i);
            connectShareForPath (backupSet, cmd.getWorkingDir());
        }
        
        connectShareForPath (backupSet, backupSet.getLocalCopyPath());        
    }
    
    /**
     * FileUtil.getSharePrefix decides whether the path is on a network share; a null prefix means
     * a local path and nothing is done.
     */
    protected void connectShareForPath (BackupSet backupSet, String path)
    {
    	String sharePrefix = FileUtil.getSharePrefix (path);
        if (sharePrefix != null) 
        {
        	connectNetworkShare (backupSet, sharePrefix);
        }    	
    }
    
    /**
     * Returns without mounting when the prefix was already tried, when there is no Windows helper
     * from the context, or when the set's network user is null or empty.
     */
    protected void connectNetworkShare (BackupSet backupSet, String sharePrefix)
    {
        if (mountedShares.contains (sharePrefix))
        {
            return;
        }
		else
		{
			if (winUtil!= null)
			{
				String login = backupSet.getNetworkUser();
				if (login != null && !"".equals (login))
				{
					String password = backupSet.getNetworkPassword();
					try
					{
						if (!"".equals (backupSet.getNetworkDomain()) && backupSet.getNetworkDomain() != null) login = backupSet.getNetworkDomain() + File.separator + backupSet.getNetworkUser();
						// The prefix is recorded before netUse runs, so a prefix whose net use
						// throws is not tried again by this instance.
						mountedShares.add (sharePrefix);
						winUtil.netUse (sharePrefix, login, password);
					}
					catch (IOException ex)
					{
						// The password is masked as ??? in the logged text; the message carries
						// the login, the share prefix and the exception text.
						String msg = "[BackupSetCmd.netUseShare] NetUse Login:" + login + " Password:???"
									+ " Path:" + sharePrefix + " Error: " + ex.getMessage();
						backupSetEvent.fireLogInfoEvent (msg);
						backupSetEvent.fireLogServerInfoEvent (msg);
					}
				}
			}
		}
    }
	
	/**
	 * Runs nothing when the product does not support pre-commands. Otherwise start and stop
	 * messages bracket runCommands, and the commands still run when backupSetEvent is null, only
	 * without the messages.
	 */
	protected void runPreCommands (ArrayList preCmdList)
	{
			if (AppConfig.getProduct().isPreCommandSupported())
			{
				if (backupSetEvent != null)
				{
					String msg = obcRes.getMessage ("BS_PRECMD_START");
					FileStatusEvent statusEvent = new FileStatusEvent();
					statusEvent.message = msg;
					statusEvent.fileName = "";
					statusEvent.status = -1;
					backupSetEvent.fireLogBackupEvent (statusEvent);
					backupSetEvent.fireLogLocalInfoEvent (msg);
					backupSetEvent.fireLogInfoEvent (msg);
					backupSetEvent.fireLogServerInfoEvent (msg);
				}
					
				runCommands (preCmdList);

				if (backupSetEvent != null)
				{
					String msg = obcRes.getMessage ("BS_PRECMD_STOP");
					FileStatusEvent statusEvent = new FileStatusEvent();
					statusEvent.message = msg;
					statusEvent.fileName = "";
					statusEvent.status = -1;
					backupSetEvent.fireLogBackupEvent (statusEvent);
					backupSetEvent.fireLogLocalInfoEvent (msg);
					backupSetEvent.fireLogInfoEvent (msg);
					backupSetEvent.fireLogServerInfoEvent (msg);
				}
			}
	}
	
	/**
	 * Same bracket as runPreCommands, gated by post-command support; msg is fetched before the
	 * null check, so the resource lookup happens even without an event source.
	 */
	protected void runPostCommands (ArrayList postCmdList)
	{
		if (AppConfig.getProduct().isPostCommandSupported())
		{
			String msg = obcRes.getMessage ("BS_POSTCMD_START");
			if (backupSetEvent != null)
			{
				FileStatusEvent statusEvent = new FileStatusEvent();
				statusEvent.message = msg;
				statusEvent.fileName = "";
				statusEvent.status = -1;
				backupSetEvent.fireLogBackupEvent (statusEvent);					
				backupSetEvent.fireLogLocalInfoEvent (msg);					
				backupSetEvent.fireLogInfoEvent (msg);					
				backupSetEvent.fireLogServerInfoEvent (msg);
			}
	
			runCommands (postCmdList);
	
			msg = obcRes.getMessage ("BS_POSTCMD_STOP");
			if (backupSetEvent != null)
			{
				FileStatusEvent statusEvent = new FileStatusEvent();
				statusEvent.message = msg;
				statusEvent.fileName = "";
				statusEvent.status = -1;
				backupSetEvent.fireLogBackupEvent (statusEvent);					
				backupSetEvent.fireLogLocalInfoEvent (msg);					
				backupSetEvent.fireLogInfoEvent (msg);					
				backupSetEvent.fireLogServerInfoEvent (msg);
			}
		}
	}
	
	/**
	 * Passes skipOutputLog as false; callers that want it true call runCommandList directly.
	 */
	protected void runCommands (ArrayList cmdList)
	{
		runCommandList (cmdList, false);
	}
    
    /**
     * A null list runs nothing. Commands run in list order, and a failure of one is reported and
     * does not stop the rest.
     */
    protected void runCommandList (ArrayList cmdList, boolean skipOutputLog)
    {
		String msgFormat = "[{0}][{1}] {2}";
		for (int i = 0; cmdList != null && i < cmdList.size(); i++)
		{
			CommandEntry cmd = (CommandEntry) cmdList.get (i);
			String name = cmd.getName();
			String exeCmd = cmd.getCommand();
			String exeDir = cmd.getWorkingDir();

			String msg;		
			try
			{		
				runCommand (name, exeCmd, exeDir, skipOutputLog);
			}
			catch (Exception e)
			{
				// For a command named Pre running dir that throws with message x, the text is
				// [Pre][dir] x, wrapped in a new Exception for the error event.
				msg = formatMessage (msgFormat, new Object[] {name, exeCmd, e.getMessage()});
				if (backupSetEvent != null)
				{
					backupSetEvent.fireLogErrorEvent (new Exception (msg));										
				}
			}
		}    	
    }
    
    /**
     * Announces the command as [name] command on the info and server-info channels, then runs it
     * through ProcessRunner with a LabeledLogListener bound to this task and the command's name.
     * IOException and InterruptedException pass up to runCommandList.
     */
    private void runCommand (String name, String cmd, String wkDir, boolean skipOutputLog)
    	throws IOException, InterruptedException
    {
		String msgFormat = "[{0}] {1}";
		String msg = formatMessage (msgFormat, new Object[] {name, cmd});

		if (backupSetEvent != null)
		{
			backupSetEvent.fireLogInfoEvent (msg);
		}

		if (backupSetEvent != null)
		{
			backupSetEvent.fireLogServerInfoEvent (msg);
		}
		
		LabeledLogListener logListener = new LabeledLogListener (this, name, skipOutputLog);
		CommandEventSource commandEventSource = new CommandEventSource();
		commandEventSource.addListener (logListener);
		try
		{
			File wkDirFile = new File (wkDir);
			// A working directory that does not exist is passed to ProcessRunner as null instead
			// of as a missing path.
			if (!wkDirFile.exists()) wkDirFile = null;
			ProcessRunner.execute (cmd, null, wkDirFile, commandEventSource);
		}
		finally
		{
			// Detaches the listener whether execute returns or throws.
			commandEventSource.removeListener (logListener);
		}
    }

    /**
     * Writes one name=path line per backup set; a set named Docs at path p gives Docs=p.
     * FileWriter opens without append, so the file is replaced each time, and a null set list
     * leaves it untouched. The writer is closed in finally and write errors reach the caller.
     */
    protected void writeSourceList (AppConfig backupContext)
    	throws IOException
    {
	    ArrayList bsList = backupContext.getBackupSetList().getBackupSets();
	    if (bsList != null)
	    {    
		    File bsListFile = backupContext.getBsListFile();
		    
		    BufferedWriter w = new BufferedWriter (new FileWriter (bsListFile));
		    
		    try
		    {
			    for (int i = 0; i < bsList.size(); i++)
			    {
			        BackupSet backupSet = (BackupSet) bsList.get(i);
			        String name = backupSet.getName();
			        String path = backupSet.getPath();
			        w.write (name);
			        w.write ("=");
			        w.write (path);
			        w.newLine();        
			    }			    
		    }
		    finally
		    {   
		    	w.close();
		    }
	    }
    }
    
    /**
     * Keeps the logout file in step with the set list: when any set is marked for logout backup,
     * the file is rewritten with a name,description,path line per such set; otherwise it is
     * deleted. Any exception is reported through backupSetEvent and not rethrown.
     */
    protected void writeFileList (AppConfig backupContext)
    {
    	File logoutFile = backupContext.getLogoutBsetFile ();
    	try 
    	{    		
    		// The file is created first whether or not it is needed, so the branch below either
    		// overwrites it or deletes it.
    		if (!logoutFile.exists())
    		{
    			logoutFile.createNewFile();
    		}    	
    		
        	boolean write = backupContext.getBackupSetList().hasLogoutBackupSets();
        	if (write)
        	{
			    ArrayList bsList = backupContext.getBackupSetList().getBackupSets();
        		BufferedWriter w = new BufferedWriter(new FileWriter (logoutFile));
			    try
			    {
			    	for (int i = 0; i < bsList.size(); i++)
			    	{
			    		BackupSet bs = (BackupSet) bsList.get(i);
			    		if (bs.isLogoutBackup())
			    		{
					        String name = bs.getName();
					        String path = bs.getPath();
					        String desc = bs.getDescription();
					        
					        w.write (name);
					        w.write (",");
					        w.write (desc);
					        w.write (",");					        
					        w.write (path);
					        w.newLine();			    			
			    		}
			    	}
			    }
			    finally
			    {   
			    	w.close();
			    }
        	}
        	else
        	{
        		FileUtil.deleteFile (logoutFile);
        	}
    	}
    	catch (Exception ex)
    	{
			backupSetEvent.fireLogErrorEvent (ex.getMessage());
    	}
    }
    
    /**
     * Same create-then-write-or-delete pattern as writeFileList, for sets marked for offline
     * backup. Each line holds name, description, schedule period in ms, last backup time in ms,
     * that time as yyyy-MM-dd HH:mm or " - ", notification Y/N, reminder Y/N, and the path last.
     */
    protected void writeFileListDetailed (AppConfig backupContext)
    {
    	File logoutFile = backupContext.getOfflineBsetFile();
    	try 
    	{    		
    		if (!logoutFile.exists())
    		{
    			logoutFile.createNewFile();
    		}    	
    		
        	boolean write = backupContext.getBackupSetList().hasOfflineBackupSets();
        	if (write)
        	{
			    ArrayList bsList = backupContext.getBackupSetList().getBackupSets();
        		BufferedWriter w = new BufferedWriter(new FileWriter (logoutFile));
			    try
			    {
			    	for (int i = 0; i < bsList.size(); i++)
			    	{
			    		BackupSet bs = (BackupSet)bsList.get(i);
			    		if (bs.isOfflineBackup())
			    		{
			    			String name = bs.getName();
			    			String path = bs.getPath();
			    			String desc = bs.getDescription();
			    			long lastBackupDate = bs.getLastBackupTime();
			    			// Days become hours before scaling: 1 day 6 hours gives (1 * 24 + 6) *
			    			// 3600000 = 108000000. The final multiplication is done in long
			    			// because hourMillis is long.
			    			long schedulePeriod = (bs.getScheduleDays() * 24 + bs.getScheduleHours()) * this.hourMillis;
			    			w.write (name);
			    			w.write (",");
			    			w.write (desc);
			    			w.write (",");
			    			w.write (Long.toString (schedulePeriod));
			    			w.write (",");
			    			w.write (Long.toString (lastBackupDate));
			    			w.write (",");
			    			// A time of zero or less is written as " - " in the formatted column;
			    			// the raw column before it still holds the number.
			    			if (lastBackupDate <= 0L)
			    				w.write (" - ");
			    			else
			    				w.write (DebugUtil.format (new Date (lastBackupDate), "yyyy-MM-dd HH:mm"));
			    			w.write (",");
			    			w.write (bs.isNotificationEnabled() ? "Y" : "N");
			    			w.write (",");
			    			w.write (bs.isReminderEnabled() ? "Y" : "N");
			    			w.write (",");
			    			w.write (path);
			    			w.newLine();
			    		}
			    	}
			    }
			    finally
			    {   
			    	w.close();
			    }
        	}
        	else
        	{
        		FileUtil.deleteFile (logoutFile);
        	}
    	}
    	catch (Exception ex)
    	{
			backupSetEvent.fireLogErrorEvent (ex.getMessage());
    	}
    }
    
	/**
	 * Runs wbadmin start systemstatebackup into wbDestFolder. Returns -1 when the set's type is
	 * not a system backup name, the destination drive type is 5, the destination is not empty or
	 * the process cannot start; -3 if interrupted; otherwise wbadmin's exit status. Only the
	 * drive-type case calls the spool failure handler. dateDir only fills the start message;
	 * backupSetContext and targetLogin are not used.
	 */
	public static int runWbadminSystemState (BackupSet backupSet, String dateDir, String wbDestFolder, 
		AppConfig backupSetContext, String targetLogin, String spoolLocation, 
		ObcRes obcRes, BackupSetEvent backupSetEvent)
	{
		// Check for preconditions. Fail and return if not satisfied
		if (!MsWindowsSystemBackup.isSystemBackupName (backupSet.getType()))
		{
			BackupLogger.log ("No select MS Server 2008 Backup / MS 2008 sysstate", "");
			return -1;
		}
		
		// Backup start messages
		String msg = obcRes.getMessage ("BS_SYS_STATE_BACKUP_START", dateDir);										
		FileStatusEvent statusEvent = new FileStatusEvent();
		statusEvent.message = msg;
		statusEvent.fileName = "";
		statusEvent.status = -1;
		backupSetEvent.fireLogBackupEvent (statusEvent);										
		backupSetEvent.fireLogLocalInfoEvent (msg);										
		backupSetEvent.fireLogInfoEvent (msg);										
		backupSetEvent.fireLogServerInfoEvent (msg);
		
		// An unsupported destination drive type stops the backup
		int driveType = DriveUtil.getDriveType (DriveUtil.getDriveRoot (wbDestFolder));
		if (driveType == 5)
		{
			String warnMsg = obcRes.getMessage ("BS_SYSSTATE_DESTDRIVE_TYPE_NOT_SUPPORTED", wbDestFolder);
			backupSetEvent.fireLogLocalWarnEvent (warnMsg);
			backupSetEvent.fireLogWarnEvent (warnMsg);
			SpoolMSSvr08Logic.handleSpoolFailure (backupSet, obcRes, backupSetEvent, spoolLocation);
			return -1;
		}
		
		// Prepare arguments
		String[] args = new String[] {"wbadmin", "start", "systemstatebackup", 
			"-backuptarget:" + wbDestFolder, "-quiet"
		};
		
		int result = -1;
		// The emptiness check comes after the start messages, so a refusal here follows a logged
		// start, and no message is fired here.
		if (!MsWindowsSystemBackup.isBackupDestEmpty (backupSet, backupSetEvent)) return result;
		
		// Preparation before backup
		WindowsUtil winUtil = new WindowsUtil();
		boolean on = winUtil.isRedirectable();
		
		// Turn redirection off for the run; it is restored afterwards
		boolean isInQueue = false;
		// Redirection is switched off only when isRedirectable reports true; isInQueue holds what
		// setRedirection(false) returned and alone decides whether the finally block switches it
		// back on.
		if(on)
			isInQueue = winUtil.setRedirection (false);
		
		// Execute the command and return
		// Create event listener and start execution
		BackupSetLogListener logListener = new BackupSetLogListener (backupSetEvent, obcRes, "BS_SYSSTATE_BACKUP_OUTPUT", msg);
		CommandEventSource commandEventSource = new CommandEventSource();
		
		// exitStatus and result start at -1, so an IOException leaves -1 as the result.
		int exitStatus = -1;
		try
		{
			commandEventSource.addListener (logListener);
			exitStatus = ProcessRunner.execute (args, null, new File (Platform.workDir), commandEventSource);
			result = exitStatus;
		}
		catch (java.io.IOException e)
		{
			String errMsg = obcRes.getMessage ("BS_SYSSTATE_BACKUP_OUTPUT", e.getMessage());									
			backupSetEvent.fireLogErrorEvent (errMsg);										
			backupSetEvent.fireLogLocalErrorEvent (errMsg);
			result = -1;
		}
		catch (java.lang.InterruptedException e)
		{
			// Returns -3 at once; the finally block still restores redirection and removes the
			// listener before the method returns.
			return -3;
		}
   		finally
   		{
   			// Clean up after backup
			if (isInQueue)				
			{
				winUtil.setRedirection (true);
			}
			commandEventSource.removeListener (logListener);
   		}
		return result;
	}
	
	/**
	 * Like runWbadminSystemState, with the same -1 and -3 returns, but the wbadmin arguments come
	 * from WbAdminCommand built from the set's include list, targetLogin and the destination.
	 */
	public static int runMswinSystemBackup (BackupSet backupSet, String dateDir, String wbDestFolder, 
		AppConfig backupSetContext, String targetLogin, String spoolLocation, 
		ObcRes obcRes, BackupSetEvent backupSetEvent)
	{
		// Check for preconditions. Fail and return if not satisfied
		if (!MsWindowsSystemBackup.isSystemBackupName (backupSet.getType()))
		{
			BackupLogger.log ("No select MS Server System Backup", "");
			return -1;
		}
		
		// Backup start messages
		FileStatusEvent statusEvent = new FileStatusEvent();
		String msg = obcRes.getMessage ("BS_MSWIN_SYSTEM_BACKUP_START", dateDir);
		statusEvent.message = msg;
		statusEvent.fileName = "";
		statusEvent.status = -1;
		backupSetEvent.fireLogBackupEvent (statusEvent);										
		backupSetEvent.fireLogLocalInfoEvent (msg);										
		backupSetEvent.fireLogInfoEvent (msg);										
		backupSetEvent.fireLogServerInfoEvent (msg);
		
		// An unsupported destination drive type stops the backup
		int driveType = DriveUtil.getDriveType (DriveUtil.getDriveRoot (wbDestFolder));
		if (driveType == 5)
		{
			String warnMsg = obcRes.getMessage ("BS_MSWIN_SYSTEM_DESTDRIVE_TYPE_NOT_SUPPORTED", wbDestFolder);
			backupSetEvent.fireLogLocalWarnEvent (warnMsg);
			backupSetEvent.fireLogWarnEvent (warnMsg);			
			SpoolMSSvr08Logic.handleSpoolFailure (backupSet, obcRes, backupSetEvent, spoolLocation);
			return -1;
		}
		
		// Check the inculdePath and see if we have [-allCritical]
		ArrayList includeList = new ArrayList (backupSet.getIncludeList());
		StringBuffer buf = new StringBuffer();
		boolean isAllCritical = false;
		// Builds a comma-separated include string: the marker [-allCritical] sets isAllCritical
		// and is left out, UNC paths gain a trailing separator and other paths lose one. On
		// Windows, C:\, [-allCritical], D:\data\ and \\srv\share give C:,D:\data,\\srv\share\ with
		// isAllCritical true.
		for (int i = 0; i < includeList.size(); i++)
		{
			String path = (String) includeList.get (i);
			if ("[-allCritical]".equals (path))
			{
				isAllCritical = true;	
			}
			else
			{
				// The comma goes before each kept path after the first, so the skipped marker
				// leaves no empty slot.
				if (buf.length() > 0)
				{
					buf.append (",");
				}
				
				if (path.startsWith ("\\\\"))
				{
					if (!path.endsWith (File.separator))
						path = path + File.separator;
				}
				else if (path.endsWith (File.separator))
				{
					// Format tail
					path = path.substring (0, path.length() - 1);
				}
				buf.append (path);
			}
		}
		
		// Prepare arguments
		String includePath = buf.toString();
		int result = -1;
		if (!MsWindowsSystemBackup.isBackupDestEmpty (backupSet, backupSetEvent)) return result;
		// buildArguments is called before commandArgs is read for execute below.
		WbAdminCommand wbAdminCmd = new WbAdminCommand (targetLogin, includePath, wbDestFolder, backupSetEvent);
		wbAdminCmd.buildArguments (isAllCritical);
		
		// Preparation before backup
		WindowsUtil winUtil = new WindowsUtil();
		boolean on = winUtil.isRedirectable();
		
		// Turn redirection off for the run; it is restored afterwards
		boolean isInQueue = false;
		// Same redirection handling as runWbadminSystemState: switched back in finally only when
		// setRedirection(false) returned true.
		if(on)
			isInQueue = winUtil.setRedirection (false);
		
		// Execute the command and return
		// Create event listener and start execution
		BackupSetLogListener logListener = new BackupSetLogListener (backupSetEvent, obcRes, "BS_MSWIN_SYSTEM_BACKUP_OUTPUT", msg);
		CommandEventSource commandEventSource = new CommandEventSource();
		
		int exitStatus = -1;
		try
		{
			commandEventSource.addListener (logListener);
			File executeDir = new File (Platform.workDir);
			String[] execCmd = wbAdminCmd.commandArgs;
			exitStatus = ProcessRunner.execute (execCmd, null, executeDir, commandEventSource);
			result = exitStatus;
		}
		catch (java.io.IOException e)
		{
			String errMsg = obcRes.getMessage ("BS_MSWIN_SYSTEM_BACKUP_OUTPUT", e.getMessage());
			backupSetEvent.fireLogErrorEvent (errMsg);										
			backupSetEvent.fireLogLocalErrorEvent (errMsg);										
			result = -1;
		}
		catch (java.lang.InterruptedException e)
		{
			return -3;
		}
   		finally
   		{
   			// Clean up after backup
			if (isInQueue)				
			{
				winUtil.setRedirection (true);
			}
			commandEventSource.removeListener (logListener);
   		}
		return result;
	}
	
	/**
	 * Runs wbadmin STOP JOB -QUIET in the location from getSysConfigFile, with redirection handled
	 * as in the runners above. Any exception is printed to standard error and swallowed, and the
	 * exit status is ignored, so callers get no sign of the outcome. The resources and event
	 * arguments are not used.
	 */
	public static void stopWbadminJob (AppConfig backupContext, ObcRes resources, BackupSetEvent backupSetEvent)
	{
		String[] cmdArgs = new String[] {"wbadmin", "STOP", "JOB", "-QUIET"};
		WindowsUtil winUtil = new WindowsUtil();
		boolean on = winUtil.isRedirectable();
		boolean isInQueue = false;
		if (on)
		{
			isInQueue = winUtil.setRedirection (false);
		}
		try
		{
			File sysCfgDir = backupContext.getSysConfigFile();
			ProcessRunner.execute (cmdArgs, null, sysCfgDir);
		}
		catch (Exception ex)
		{
			// The return still runs the finally block, so redirection is restored on failure too.
			ex.printStackTrace();
			return;
		}
		finally
		{
			if (isInQueue)
			{
				winUtil.setRedirection (true);
			}
		}
	}
	
	/**
	 * Images each include path with ShadowProtectBackup3 into srcToTmpLoc, one volume at a time.
	 * backupType picks the start label: DATABASE full, DIFFERENTIAL differential, LOG incremental,
	 * anything else unknown. Returns -1 when the type is not ShadowProtect Bare Metal; otherwise
	 * the OR of every run's result, which is 0 only when each volume returned 0 and none threw. A
	 * nonzero result calls the spool failure handler instead of firing the end message.
	 */
	public static int runShadowProtectBackup (BackupSet backupSet, String dateDir, String srcToTmpLoc, 
		String taySurFileNameAppender, AppConfig backupSetContext, String backupType, 
		String spoolLocation, ObcRes obcRes, BackupSetEvent backupSetEvent)
	{
		// Check for preconditions. Fail and return if not satisfied
		if (!"ShadowProtect Bare Metal".equals (backupSet.getType()))
		{
			BackupLogger.log ("No select ShadowProtect", "");
			return -1;
		}
		
		// Backup start messages
		String programName = "unknown";
		if ("DATABASE".equals (backupType))
		{
			programName = obcRes.getMessage ("BS_SHADOW_PROTECT_TYPE_FULL");
		}
		else if ("DIFFERENTIAL".equals (backupType))
		{
			programName = obcRes.getMessage ("BS_SHADOW_PROTECT_TYPE_DIFF");
		}
		else if ("LOG".equals (backupType))
			programName = obcRes.getMessage ("BS_SHADOW_PROTECT_TYPE_INCR");
		String msg = obcRes.getMessage ("BS_SHADOW_PROTECT_BACKUP_START_WITH_TYPE", programName);
		FileStatusEvent statusEvent = new FileStatusEvent();
		statusEvent.message = msg;
		statusEvent.fileName = "";
		statusEvent.status = -1;
		backupSetEvent.fireLogBackupEvent (statusEvent);
		backupSetEvent.fireLogLocalInfoEvent (msg);
		backupSetEvent.fireLogInfoEvent (msg);
		backupSetEvent.fireLogServerInfoEvent (msg);

		// Check whether the temporary folder lies on a source drive (not for full backups)
		String shadowTemp = (new File(srcToTmpLoc).getAbsolutePath()).trim();
		// -1 means the temporary folder is not on a source; it becomes 3 on a hit and is passed to
		// each ShadowProtectBackup3.
		int fileLockFlag = -1;		
		for (int i = 0; i < backupSet.getIncludeList().size(); i++)
		{
			String onesource = (String)backupSet.getIncludeList().get(i);
			if(onesource.endsWith(File.separator)) onesource = onesource.substring(0, onesource.length() - 1);
			// DATABASE backups skip the test. It is a case-insensitive prefix match after one
			// trailing separator is trimmed from the source: temp C:\Tmp\sp against source c:\,
			// trimmed to c:, is a hit. Only the first hit is warned about.
			if(!"DATABASE".equals (backupType) && shadowTemp.toUpperCase().startsWith(onesource.toUpperCase()))
			{
				String tmpmsg = obcRes.getMessage ("BS_SHADOW_PROTECT_TMP_HIT_SRCDRIVE", onesource, shadowTemp);
				backupSetEvent.fireLogWarnEvent(tmpmsg);										
				backupSetEvent.fireLogLocalWarnEvent(tmpmsg);
				fileLockFlag = 3;
				break;
			}
		}
		
		// Remove leftover volume files from the temporary location
		if (fileLockFlag != -1)
		{
			// Only after a hit: top-level entries of the temp folder that ShadowProtectVolume
			// recognises as volume files are removed with FileUtil.deleteAll; other entries are
			// kept.
			File srcToTmpLocationFile = new File (srcToTmpLoc);
			if (srcToTmpLocationFile.exists())
			{
				File[] filesInSrcToTmpLocation = srcToTmpLocationFile.listFiles();
				for (int i = 0; i < filesInSrcToTmpLocation.length; i++)
				{
    				if (ShadowProtectVolume.isVolumeFile (filesInSrcToTmpLocation[i]))
    				{
			        	FileUtil.deleteAll (filesInSrcToTmpLocation[i]);
    				}
				}
			}
		}
		
		ShadowCopy shadowCopy = null;
		// When shadow copies are supported, one request covers all source volumes, each with one
		// trailing separator removed. A ShadowExpt drops the shadow copy and the volumes are
		// imaged without it rather than failing the backup.
		if (Platform.shadowCopySupported)
		{
			shadowCopy = new ShadowCopy (backupSetEvent);
			try
			{
				ArrayList volList = new ArrayList();
				for (int i = 0; i < backupSet.getIncludeList().size(); i++)
				{
					String onesource = (String)backupSet.getIncludeList().get(i);
					if(onesource.endsWith(File.separator)) onesource = onesource.substring(0, onesource.length() - 1);
					volList.add(onesource);
				}
				shadowCopy.getVolumeShadowName (volList, false, false);
			}
			catch (ShadowExpt ex)
			{
				shadowCopy = null;
			}
		}
		
		// Backup the volumes one by one
		int result = 0;
		for (int i = 0; i < backupSet.getIncludeList().size(); i++)
		{
			String sourcePath = (String) backupSet.getIncludeList().get (i);
			if(sourcePath.endsWith(File.separator)) sourcePath = sourcePath.substring(0, sourcePath.length() - 1);
			
        	// Make sure the image file does not exist prior to the backup. 
			String charList = ":";
			// The image name drops a trailing separator and then a trailing colon from the source
			// and adds taySurFileNameAppender: C:\ with appender .x gives C.x in srcToTmpLoc. An
			// existing file of that name is deleted first and missing parent folders are made.
			String soucePathPrefix = sourcePath.endsWith(charList) ? sourcePath.substring(0, sourcePath.length() - 1) : sourcePath;
			File imageFile = new File (srcToTmpLoc, soucePathPrefix + taySurFileNameAppender);
			if (imageFile.exists())
			{
				imageFile.delete();
			}
			File srcToTmpLocationFile = imageFile.getParentFile();
			if (!srcToTmpLocationFile.exists())
			{
				FileUtil.mkdirs (srcToTmpLocationFile, true);  // Make all the parent dirs
			}
			
			ShadowProtectBackup3 shadowProtectBackup = new ShadowProtectBackup3 (
				backupSet, backupType, sourcePath, srcToTmpLocationFile, imageFile, backupSetEvent, shadowCopy, fileLockFlag);
			// prepare and buildCommand run in this order before getCommand is read for the
			// process.
			shadowProtectBackup.prepare();
			shadowProtectBackup.buildCommand();
						
			// Create event listener and start execution
			BackupSetLogListener logListener = new BackupSetLogListener (backupSetEvent, obcRes, "BS_SHADOW_PROTECT_BACKUP_OUTPUT", msg);
			CommandEventSource commandEventSource = new CommandEventSource();
			try
			{
				commandEventSource.addListener (logListener);
				File executeDir = new File (Platform.workDir);
				// Statuses are OR-ed, so 0 survives only while every run returns 0; any negative
				// status, or the -1 from a caught exception, makes the total negative. An
				// interruption is logged like an I/O error and the loop goes on to the next
				// volume.
				result = result | ProcessRunner.execute (shadowProtectBackup.getCommand(), null, executeDir, commandEventSource);
			}
			catch (java.io.IOException e)
			{
				String errMsg = obcRes.getMessage ("BS_SHADOW_PROTECT_BACKUP_OUTPUT", e.getMessage());
				backupSetEvent.fireLogErrorEvent (errMsg);										
				backupSetEvent.fireLogLocalErrorEvent (errMsg);										
				result = result | -1;
			}
			catch (java.lang.InterruptedException e)
			{
				String errMsg = obcRes.getMessage ("BS_SHADOW_PROTECT_BACKUP_OUTPUT", e.getMessage());
				backupSetEvent.fireLogErrorEvent (errMsg);										
				backupSetEvent.fireLogLocalErrorEvent (errMsg);										
				result = result | -1;
			}
	   		finally
	   		{
	   			// Clean up
				commandEventSource.removeListener (logListener);
	   		}
		}
		// SetBackupfinish(true) is called once after all volumes, whatever the result; any
		// exception from it is ignored.
		if (shadowCopy != null)
		{
		    try
		    {
		    	shadowCopy.SetBackupfinish (true);
		    }
		    catch (Exception ex)
		    {
		    }

		}
		
		// Backup end messages
		if (result == 0)
		{
			msg = obcRes.getMessage ("BS_SHADOW_PROTECT_BACKUP_END");
			statusEvent.message = msg;
			statusEvent.fileName = "";
			statusEvent.status = -1;
			backupSetEvent.fireLogBackupEvent (statusEvent);										
			backupSetEvent.fireLogLocalInfoEvent (msg);										
			backupSetEvent.fireLogInfoEvent (msg);										
			backupSetEvent.fireLogServerInfoEvent (msg);
		}
		else
		{
			SpoolShadowProtectLogic.handleSpoolFailure (backupSet, obcRes, backupSetEvent, spoolLocation);
		}
		return result;
	}

	/**
	 * Runs ntbackup for the system state when the set's type is System State or system state is
	 * selected. wbDestFolder is treated as the backup file's path: any file there is deleted and
	 * its parent folder created. Only Windows 2000, XP and 2003 run it; other platforms get a
	 * warning and nothing more. The exit status is ignored.
	 */
	protected void runNtBackupSystemState (BackupSet backupSet, String dateDir, String wbDestFolder, AppConfig backupSetContext)
	{
		if ("System State".equals (backupSet.getType()) || backupSet.isSystemStateSelected())
		{
			String msg = obcRes.getMessage ("BS_SYS_STATE_BACKUP_START", dateDir);										
			FileStatusEvent statusEvent = new FileStatusEvent();
			statusEvent.message = msg;
			statusEvent.fileName = "";
			statusEvent.status = -1;
			backupSetEvent.fireLogBackupEvent (statusEvent);										
			backupSetEvent.fireLogLocalInfoEvent (msg);										
			backupSetEvent.fireLogInfoEvent (msg);										
			backupSetEvent.fireLogServerInfoEvent (msg);
			if (!Platform.isWin2000 && !Platform.isWinXP && !Platform.isWin2003)
			{
				String nsspMsg = obcRes.getMessage ("BS_NO_SYS_STATE_PLATFORM");
				backupSetEvent.fireLogLocalWarnEvent (nsspMsg);
				backupSetEvent.fireLogWarnEvent (nsspMsg);
				return;
			}
			else
			{
				// Make sure the system state backup file does not exist prior to the backup.
				File systemStateBkf = new File (wbDestFolder);
				if (systemStateBkf.exists())
				{
					systemStateBkf.delete();
				}
				
				File systemStateDir = systemStateBkf.getParentFile();
				if (!systemStateDir.exists())
				{
					FileUtil.mkdirs (systemStateDir, true);
				}

				String[] args = new String[] {"ntbackup", "backup", "systemstate", "/F", wbDestFolder};
				BackupSetLogListener logListener = new BackupSetLogListener (backupSetEvent, obcRes, "BS_SYS_STATE_BACKUP_OUTPUT", msg);
				CommandEventSource commandEventSource = new CommandEventSource();
				
				try
				{
					commandEventSource.addListener (logListener);
					File executeDir = new File (Platform.workDir);
					// Afterwards a file under 1048576 bytes (1024 * 1024) triggers a warning; a
					// missing file has length 0 and warns too.
					ProcessRunner.execute (args, null, executeDir, commandEventSource);
					
					// A backup file smaller than 1 MB is reported as a warning
					if (systemStateBkf.length() < 1048576)
					{
						String warnMsg = obcRes.getMessage ("BS_SYS_STATE_BACKUP_INTERNAL_ERROR_OUTPUT", dateDir);
						
						backupSetEvent.fireLogWarnEvent (warnMsg);
						backupSetEvent.fireLogLocalWarnEvent (warnMsg);
					}
				}
				catch (java.io.IOException e)
				{
					String errMsg = obcRes.getMessage ("BS_SYS_STATE_BACKUP_OUTPUT", e.getMessage());
					backupSetEvent.fireLogErrorEvent (errMsg);										
					backupSetEvent.fireLogLocalErrorEvent (errMsg);										
					return;
				}
				catch (java.lang.InterruptedException e)
				{
					String errMsg = obcRes.getMessage ("BS_SYS_STATE_BACKUP_OUTPUT", e.getMessage());
					backupSetEvent.fireLogErrorEvent (errMsg);										
					backupSetEvent.fireLogLocalErrorEvent (errMsg);										
					return;
				}
       			finally
       			{
       				// Runs on every exit from the try, including the returns in both catches, so
       				// the end message follows an error message as well.
       				commandEventSource.removeListener (logListener);
       				msg = obcRes.getMessage ("BS_SYS_STATE_BACKUP_END");
					statusEvent.message = msg;
					statusEvent.fileName = "";
					statusEvent.status = -1;
					backupSetEvent.fireLogBackupEvent (statusEvent);										
					backupSetEvent.fireLogLocalInfoEvent (msg);										
					backupSetEvent.fireLogInfoEvent (msg);										
					backupSetEvent.fireLogServerInfoEvent (msg);
				}
			}
		}
		else
		{
			BackupLogger.log ("No select SystemState", "");
		}
	}
	
	/**
	 * Creates the profile's parent folder when missing and then saves the whole set list into the
	 * profile file; the declared IOException reaches the caller.
	 */
	protected void saveBackupInfo (AppConfig backupSetContext)
		throws IOException
	{
		File profileFile = backupSetContext.getProfileFile();
	    File parentDir = profileFile.getParentFile();
	    if (parentDir != null && !parentDir.exists())
	    {
	        FileUtil.mkdirs (parentDir, true);
	    }
	    
	    backupSetContext.getBackupSetList().save (profileFile);    	
	}
	
	/**
	 * The folder where a set's spool stage leaves its "error", "warning" and "interrupted" lines
	 * for the upload stage. One per set: each line starts with the job's time.
	 */
	protected File getStatusDir(AppConfig backupSetContext, BackupSet backupSet, String jobName)
	{
		// Only the set's IPC directory decides the folder; the context and job name are not used.
		return new File(backupSet.getIpcDir(), "status");
	}

	/**
	 * The backup privilege (BackupRequestTask.enableBackupPrivilege2) belongs to this process and
	 * ends with it; nothing is held that must be given back here.
	 */
	protected void releaseBackupPrivilege(AppConfig backupSetContext)
	{
	}

	/**
	 * fileNameFilter is used as a plain child name inside the set's setting folder, not as a
	 * pattern; the context is not used.
	 */
	protected File getSettingFile (AppConfig backupSetContext, BackupSet backupSet, String fileNameFilter)
	{
        File settingDir = backupSet.getSettingDir();
        return new File (settingDir, fileNameFilter);
	}
	
	/**
	 * Appends errMsg and the line separator to targetDir/fileName, creating folders as needed.
	 * Synchronized on this task, so appends through one instance do not interleave. Errors are
	 * printed, not thrown, and the modified time is set to now after each append.
	 */
	protected synchronized void appendToFile (File targetDir, String fileName, String errMsg)
	{
		if (!targetDir.exists())
		{
			FileUtil.mkdirs (targetDir, true);
		}
		File targetFile = new File (targetDir, fileName);
		SleepTimer st = new SleepTimer();
		
		long now = System.currentTimeMillis();
		// While the file is missing, creation is retried for about a minute with a 10 s sleep
		// after every try, a successful one included, so a missing file delays the append by at
		// least 10 s; an existing file skips the loop.
		while (!targetFile.exists() && (System.currentTimeMillis() - now) <= (60 * 1000))
		{
			try
			{				
				targetFile.createNewFile();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			st.sleep (10 * 1000);
		}
		
		try
		{
			// Opening in append mode keeps earlier lines and, if the file is still missing, tries
			// to create it once more.
			OutputStream out = new FileOutputStream (targetFile, true);
			try
			{
				// Written as UTF-8 bytes to a stream opened in append mode, one entry a line.
				byte[] msgBytes = errMsg.getBytes ("UTF8");
				out.write (msgBytes);
				out.write (System.getProperty ("line.separator").getBytes ("UTF8"));
			}
			finally
			{
				out.close();
			}
			targetFile.setLastModified (System.currentTimeMillis());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
    
    /**
     * On Windows, when context.isObm() is true, enables the restore privilege through a new
     * WindowsUtil; elsewhere nothing. On Windows the context must be non-null, since isObm is
     * called on it.
     */
    protected void prepareRestorePrivilege ()
    {
        // Enable Restore privilege on Windows if running as OBM
		if (WindowsUtil.isWindows && this.context.isObm())
		{
		    WindowsUtil winUtil = new WindowsUtil();
			winUtil.enableRestorePrivilege();
		}
    }
    
    /**
     * Returns false at once when the thread is null or not running. Otherwise it reloads the
     * profile named by the running status, ignoring any failure, deletes the running file, waits
     * 10 s and returns whether the deletion took effect, so each such call costs the wait.
     */
    public static boolean deleteDirectory (IpcThread ipcThread, BackupSetHelper helper)
    {
    	if (ipcThread != null && ipcThread.isRunning2())
    	{
        	try
        	{
        		String directory = ipcThread.readRunningStatus();
        		helper.loadProfileWithRetry (directory);
        	}
        	catch (Throwable e)
        	{	
        	}

        	File runningDir = ipcThread.getRunningFile();
        	FileUtil.deleteAll (runningDir);

        	SleepTimer st = new SleepTimer();
        	st.sleep (10 * 1000);
        	if (!FileUtil.isDeleted (runningDir))
        	{
        		return false;
        	}
        	return true;
    	}
    	return false;
    }
    
    /**
     * MessageFormat replaces {0}, {1} and so on with the arguments, and single quotes in the
     * pattern act as quoting; [{0}] {1} with Pre and dir gives [Pre] dir.
     */
    protected String formatMessage (String pattern, Object[] argArray)
    {
    	return MessageFormat.format (pattern, argArray);
    }
    
	/**
	 * Compares two names in the yyyy-MM-dd-HH-mm-ss form. isLessThan true accepts check at or
	 * before latest, false only strictly before, so equal names give true and false respectively.
	 * A null latest, a name that fails to parse or any exception gives false.
	 */
	private boolean isDateBefore (String latest, String check, boolean isLessThan)
	{
		try
		{
			if (latest == null)
			{
				return false;
			}
			
			String nameDateFormat = "yyyy-MM-dd-HH-mm-ss"; 
			Date checkDate = DebugUtil.parse (check, nameDateFormat);
			Date latestDate = DebugUtil.parse (latest, nameDateFormat);
			
			if (checkDate == null || latestDate == null)
			{
				return false;
			}
			
			if (isLessThan)
			{
				if (checkDate.compareTo (latestDate) <= 0)
				{
					return true;
				}
				else
				{
					return false;
				}
			}			
			else
			{
				if (checkDate.compareTo (latestDate) < 0)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		}
		catch (Exception ex)
		{
			return false;
		}
	}
	
	/**
	 * Return the first backup date name on the list other than "Current",
	 * or null if there is none or the list cannot be read.
	 */
	private String findLatestOtherVersion (AppConfig backupSetContext, BackupSet backupSet)
	{
		try
		{
			NameVector masterList = RestoreListCmd.listBackupJobs (backupSetContext, backupSet.getName());
			if (masterList.size() > 0)
			{
				for (int i = 0; i < masterList.size(); i++)
				{
					NameEntry e = (NameEntry) masterList.get (i);
					String otherDateName = e.getName();
					if (!"Current".equals (otherDateName))
					{
						return otherDateName;
					}
				}
				return null;
			}
			else
			{
				return null;
			}
		}
		catch (Exception ex)
		{
			return null;
		}
	}
	
	/**
	 * Same search as findLatestOtherVersion over the date folder entries DecryptListCmd lists for
	 * the set under backupPath, in the collection's iteration order; the first name other than
	 * Current is returned, and none or any exception gives null.
	 */
	private String findLatestOtherVersionByPath (String backupPath, BackupSet backupSet)
	{
		try
		{
			Collection masterList = DecryptListCmd.listDateFolderEntries (backupPath, backupSet.getName());
			if (masterList.size() > 0)
			{
				Iterator i = masterList.iterator();
				while (i.hasNext())
				{
					String otherDateName = (String) i.next();
					if (!"Current".equals (otherDateName))
					{
						return otherDateName;
					}
				}
				return null;
			}
			else
			{
				return null;
			}
		}
		catch (Exception ex)
		{
			return null;
		}
	}
	
	/**
	 * True when checkDateName is not after the first other date name from the job list; with
	 * isStrictDateCheck on, an equal name no longer counts. No other version, or an unparsable
	 * name, gives false.
	 */
	public boolean isOlderThanLatest (AppConfig backupSetContext, BackupSet backupSet, String checkDateName)
	{
		String latestDateName = findLatestOtherVersion (backupSetContext, backupSet);
		return isDateBefore (latestDateName, checkDateName, !backupSet.isStrictDateCheck());
	}

	/**
	 * Same test as isOlderThanLatest, with the other versions read from the folders under
	 * backupPath.
	 */
	public boolean isOlderThanLatestByPath (String backupPath, BackupSet backupSet, String checkDateName)
	{
		String latestDateName = findLatestOtherVersionByPath (backupPath, backupSet);
		return isDateBefore (latestDateName, checkDateName, !backupSet.isStrictDateCheck());
	}	

}
