/*
 * Static entry points the UI calls to save settings, show dialogs, change a Windows setting, log a
 * user on, and start backup, restore and decrypt jobs. Each start method reads the shared
 * AppConfig from ObcUiContext and picks a task class by matching the set's application or product
 * name against fixed strings. It then runs that task on a newly started thread and returns an id
 * at once, without waiting for the job to finish. Backup and restore first call saveSettings, so
 * the profile and language are written before work begins. Two-phase backups go through
 * SpoolAndUploadRunner, which relies on a SpoolInterruptListener registered on the backup event.
 */
package com.ixdaria.obc.ui;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.lotus.LotusExpt;
import com.ixdaria.afc.microsoft.MSExMessageExpt;
import com.ixdaria.afc.microsoft.MSExchangeExpt;
import com.ixdaria.afc.microsoft.MSVMExpt;
import com.ixdaria.afc.microsoft.SQLServerExpt;
import com.ixdaria.afc.microsoft.SystemStateExpt;
import com.ixdaria.afc.util.DebugUtil;
import com.ixdaria.afc.util.WindowsUtil;
import com.ixdaria.ani.util.UtilException;
import com.ixdaria.obc.ServerInfo;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.BackupTask;
import com.ixdaria.obc.ExchangeBackupTask;
import com.ixdaria.obc.ExchangeDecryptSetTask;
import com.ixdaria.obc.ExchangeMapiBackupTask;
import com.ixdaria.obc.ExchangePrimaryTask;
import com.ixdaria.obc.ExchangeSecondaryTask;
import com.ixdaria.obc.FileBackupJob;
import com.ixdaria.obc.FileBackupOptions;
import com.ixdaria.obc.FileBackupSetJob;
import com.ixdaria.obc.FileDecryptSet;
import com.ixdaria.obc.InventoryBackupTask;
import com.ixdaria.obc.LotusAltPrimaryTask;
import com.ixdaria.obc.LotusAltSecondaryTask;
import com.ixdaria.obc.LotusFullBackupTask;
import com.ixdaria.obc.LotusIncrementalBackupTask;
import com.ixdaria.obc.LotusPrimaryTask;
import com.ixdaria.obc.LotusSecondaryTask;
import com.ixdaria.obc.HyperVSecondaryTask;
import com.ixdaria.obc.MapiSecondaryTask;
import com.ixdaria.obc.MySQLBackupCmd;
import com.ixdaria.obc.MySqlBackupLogic;
import com.ixdaria.obc.OracleBackupCmd;
import com.ixdaria.obc.OracleDbBackupLogic;
import com.ixdaria.obc.Platform;
import com.ixdaria.obc.ProfileLoader;
import com.ixdaria.obc.RestoreContext;
import com.ixdaria.obc.RestoreDestination;
import com.ixdaria.obc.RestoreFilesCmd;
import com.ixdaria.obc.RestoreListException;
import com.ixdaria.obc.RestoreSet;
import com.ixdaria.obc.RestoreVMwareCmd;
import com.ixdaria.obc.RestoreVmCmd;
import com.ixdaria.obc.ShadowProtectBackup;
import com.ixdaria.obc.ShadowProtectNotAvailableException;
import com.ixdaria.obc.InventoryException;
import com.ixdaria.obc.ResourceException;
import com.ixdaria.obc.TimeoutException;
import com.ixdaria.obc.ShadowProtectVolume;
import com.ixdaria.obc.SimpleNameFilter;
import com.ixdaria.obc.SqlPrimaryTask;
import com.ixdaria.obc.SqlSecondaryTask;
import com.ixdaria.obc.SqlServerBackupTask;
import com.ixdaria.obc.SystemStateBackup;
import com.ixdaria.obc.SystemStateBackupJob;
import com.ixdaria.obc.SystemStateBackupLogic;
import com.ixdaria.obc.UnsupportedPlatformException2;
import com.ixdaria.obc.VMwareUploadCmd;
import com.ixdaria.obc.VirtualMachineBackupTask;
import com.ixdaria.obc.XmlParseException;
import com.ixdaria.obc.FileSecondaryTask;
import com.ixdaria.obc.AltRestoreCmd;
import com.ixdaria.obc.BackupSetCmd;
import com.ixdaria.obc.DecryptSetListTask;
import com.ixdaria.obc.DecryptSetTask;
import com.ixdaria.obc.DialogBackupJob;
import com.ixdaria.obc.LocalRestoreCmd;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.ui.window.JBasicConfirmDialog;
import com.ixdaria.obc.ui.window.JMessageDialog;
import com.ixdaria.obc.ui.window.JMultiConfirmDialog;
import com.ixdaria.obc.ui.window.JWindowsAuthenticationDialog;

import lombok.SneakyThrows;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.io.IOException;
import java.sql.SQLException;

public class ActionHandler
{

	/**
	 * The current profile is saved before the context is checked, so that save still happens when
	 * the call then fails on a null AppConfig or ServerInfo. The language chosen in
	 * LanguageManager is copied into the user config just before it is written, so the saved file
	 * holds the UI's current language.
	 */
	public static void saveSettings() throws IOException{

		ProfileHandler.saveCurrentProfile();

		AppConfig _info = ObcUiContext.getContext();

		if (_info == null){
			throw new NullPointerException("[UI][ActionHandler][saveSettings] ProjectInfo = null");
		}

		ServerInfo _config = _info.getUserConfig();

		if (_config == null){
			throw new NullPointerException("[UI][ActionHandler][saveSettings] ConfigurationFile = null");
		}

		_config.setLanguage(LanguageManager.getLanguage());
		_config.save();

	}

	/**
	 * Shows the Windows authentication dialog for bset, owned by wnd. A null bset fails fast. A
	 * wnd that is neither a Dialog nor a Frame, including null, shows nothing and returns quietly.
	 */
	public static void setupWindowsUser(Container wnd, BackupSet bset){

		if (bset == null)
		{
			throw new NullPointerException("[UI][ActionHandler][setupWindowsUser(Container, BackupSet)] BackupSet = null");
		}

		if (wnd instanceof Dialog)
		{
			JWindowsAuthenticationDialog _dialog = new JWindowsAuthenticationDialog((Dialog) wnd, bset);
			_dialog.setVisible(true);

		}else if (wnd instanceof Frame)
		{
			JWindowsAuthenticationDialog _dialog = new JWindowsAuthenticationDialog((Frame) wnd, bset);
			_dialog.setVisible(true);
		}

	}

	/**
	 * Picks the JMessageDialog constructor that matches the owner's type. As in setupWindowsUser,
	 * an owner that is neither a Dialog nor a Frame means no dialog appears and no error is
	 * raised.
	 */
	public static void showMessage(Container wnd, String msg, int code){

		if (wnd instanceof Dialog)
		{
			JMessageDialog _dialog = new JMessageDialog((Dialog) wnd, msg, code);
			_dialog.setVisible(true);
		}else if (wnd instanceof Frame)
		{
			JMessageDialog _dialog = new JMessageDialog((Frame) wnd, msg, code);
			_dialog.setVisible(true);
		}
	}

	/**
	 * Codes 0, 1 and 2 are what these three wrappers pass for info, warning and error messages.
	 */
	public static void showInfoMessage(Container wnd, String msg){
		showMessage(wnd, msg, 0);
	}

	public static void showWarningMessage(Container wnd, String msg){
		showMessage(wnd, msg, 1);
	}

	public static void showErrorMessage(Container wnd, String msg){
		showMessage(wnd, msg, 2);
	}

	/**
	 * Opens the help page through cmd.exe /C with a relative file name, so it resolves against the
	 * process's working directory. Any Throwable from starting the process is swallowed, so
	 * callers get no sign of failure.
	 */
	public static void openBackupHelp(){
		try
		{
			Runtime.getRuntime().exec(new String[] { "cmd.exe", "/C", "howTo_backup64bitMSExMail.htm" });
		}catch (Throwable e)
		{

		}
	}

	/**
	 * Asks the user to confirm, then writes 3 to the LmCompatibilityLevel registry value. It
	 * returns without prompting on non-Windows platforms or when no WindowsUtil is available.
	 */
	public static void setLanManagerAuthLevel(Container wnd){

		if (!Platform.isWindows)
		{
			return;
		}

		WindowsUtil _util = EventBus.getWindowsUtil();

		if (_util == null)
		{
			return;
		}

		String _title = ObcUiResources.resources.getMessage("CONFIRM_SET_LAN_MANAGER_AUTH_LEVEL");
		// The same value 3 that is written below is passed into the question text, so the prompt
		// shows the level that will be set.
		String _msg = ObcUiResources.resources.getMessage("CONFIRM_SET_LAN_MANAGER_AUTH_LEVEL_QUESTION", new Long(3));

		// Stays -1 when wnd is neither a Dialog nor a Frame, so no dialog is shown and the check
		// below returns without changing anything.
		int _answer = -1;
		if (wnd instanceof Dialog)
		{
			_answer = JBasicConfirmDialog.showConfirmDialog((Dialog) wnd, _title, _msg, true);
		}else if (wnd instanceof Frame)
		{
			_answer = JBasicConfirmDialog.showConfirmDialog((Frame) wnd, _title, _msg, true);
		}

		// Only an answer code of 2 goes on to write the registry. Any other result, including the
		// default -1, leaves it untouched.
		if (_answer != 2)
		{
			return;
		}

		_util.setRegistryDWORD("HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Control\\Lsa\\LmCompatibilityLevel", 3);
		// The flag is set before the event fires, so listeners that react to the event already see
		// it as true.
		EventBus.lmCompatibilityChanged = true;
		EventBus.event.fireFourth();
	}

	@SneakyThrows
	public static void applyUserSettings(String name, String domain, String password){

		if (Platform.isWindows)
		{
			if (!Platform.skipUserLogon)
			{
				WindowsUtil _util = EventBus.getWindowsUtil();

				if (_util == null)
				{
					return;
				}
				try
				{
					_util.logonUser(name, domain, password);

				}catch (UtilException.AccountRestrictionException e)
				{
					throw new Exception(ObcUiResources.resources.getMessage("ERROR_ACCOUNT_RESTRICTION_MSG"));
				}
			}
		}

	}

	/**
	 * Single-task backup launcher: maps bset's application type to one BackupTask, runs it on a
	 * new thread, and returns the set's unique id before the backup finishes. bset must not be
	 * null, because its getters are called without a check.
	 */
	public static String startBackup2(Dialog owner, BackupSet bset, BackupSetEvent event, String backupType, String listType) throws com.ixdaria.afc.microsoft.MSExMessageExpt, MSExchangeExpt.ExchangeFailLoadNativeDll, MSExchangeExpt.ExchangeNotInstalled, MSExchangeExpt.ExchangeVersionMismatch, MSExchangeExpt.UnableToLoadLibrary, SystemStateExpt.SystemStateNotAvailable, UnsupportedPlatformException2, com.ixdaria.obc.InventoryException, IOException{

		AppConfig _info = ObcUiContext.getContext();

		if (_info == null)
		{
			throw new NullPointerException("[UI][ActionHandler][startBackup(BackupSet, BackupSetEvent, String, String)] ProjectInfo = null");
		}

		// Profile and config are written before the task is built, so the user's latest settings
		// are saved before any backup work starts.
		saveSettings();

		// The mail profile is read for every type but used only in the MAPI branch, where it
		// selects the account passed to the task.
		String exmailProfile = bset.getExchangeMailProfile();

		String uniqueID = bset.getUniqueId();

		BackupTask _backup = null;
		String appType = bset.getApplicationType();
		// Matching is exact and case-sensitive. For example, "Microsoft SQL Server" yields a
		// SqlServerBackupTask, while a null or unlisted type falls through to FileBackupJob, which
		// is built without backupType.
		if ("Lotus Domino".equals(appType))
		{
			_backup = new LotusFullBackupTask(_info, bset, uniqueID, backupType, listType, event);
		}else if ("Lotus Notes".equals(appType))
		{
			_backup = new LotusIncrementalBackupTask(_info, bset, uniqueID, backupType, listType, event);
		}else if ("Microsoft Exchange Server".equals(appType))
		{
			_backup = new ExchangeBackupTask(_info, bset, uniqueID, backupType, listType, event);
		}else if ("Microsoft Exchange Mail (MAPI)".equals(appType))
		{
			_backup = new ExchangeMapiBackupTask(_info, bset, uniqueID, backupType, listType, event, EventBus.getMapiAccount(exmailProfile));
		}else if ("Microsoft SQL Server".equals(appType))
		{
			_backup = new SqlServerBackupTask(_info, bset, uniqueID, backupType, listType, event);
		}else if ("Microsoft Windows Virtualization".equals(appType))
		{
			_backup = new VirtualMachineBackupTask(_info, bset, uniqueID, backupType, listType, event);
		}else if ("Microsoft Windows System Backup".equals(appType))
		{
			_backup = new InventoryBackupTask(_info, bset, uniqueID, backupType, listType, event);
		}else if ("MySQL".equals(appType))
		{
			_backup = new LocalRestoreCmd(_info, bset, uniqueID, backupType, listType, event);
		}else if ("Oracle Database Server".equals(appType))
		{
			_backup = new AltRestoreCmd(_info, bset, uniqueID, backupType, listType, event);
		}else if ("ShadowProtect Bare Metal".equals(appType))
		{
			_backup = new FileBackupSetJob(_info, bset, uniqueID, backupType, listType, event);
		}else if ("System State".equals(appType))
		{
			_backup = new SystemStateBackupJob(_info, bset, uniqueID, backupType, listType, event);
		}else if ("VMware Virtualization".equals(appType))
		{
			// The VMware task gets a confirm dialog owned by owner; this branch is the only place
			// owner is used.
			JMultiConfirmDialog password = new JMultiConfirmDialog(owner, true);
			_backup = new DialogBackupJob(_info, bset, uniqueID, backupType, listType, event, password);
		}else
		{
			_backup = new FileBackupJob(_info, bset, uniqueID, listType, event);
		}

		Thread _thread = new Thread(_backup);
		_thread.start();

		return uniqueID;

	}

	/**
	 * Multi-step backup launcher. It validates its inputs and saves settings. It then picks, by
	 * application type, either a spool/upload pair run in sequence by runSpoolAndUpload or a
	 * single upload task run by runCommand. It returns bset's unique id as soon as the thread
	 * starts. Exceptions reach the caller only from work done before that point, such as task
	 * construction or the ShadowProtect check.
	 */
	public static String startBackupCommands(Dialog owner, BackupSet bset, BackupSetEvent event, String backupType, String listType) throws LotusExpt, MSExchangeExpt, MSVMExpt, SQLServerExpt.UnableToLoadLibrary, SystemStateExpt.SystemStateNotAvailable, XmlParseException, RestoreListException, UnsupportedPlatformException2, ShadowProtectNotAvailableException, ResourceException, TimeoutException, InventoryException, IOException, InterruptedException, SQLException{

		if (bset == null)
		{
			throw new NullPointerException("[UI][ActionHandler][startBackup(BackupSet, BackupSetEvent, String, String)] BackupSet = null");
		}

		if (event == null)
		{
			throw new NullPointerException("[UI][ActionHandler][startBackup(BackupSet, BackupSetEvent, String, String)] BackupSetEvent = null");
		}

		AppConfig _info = ObcUiContext.getContext();

		if (_info == null)
		{
			throw new NullPointerException("[UI][ActionHandler][startBackup(BackupSet, BackupSetEvent, String, String)] ProjectInfo = null");
		}

		saveSettings();

		String exmailProfile = bset.getExchangeMailProfile();

		String uniqueID = bset.getUniqueId();

		// The listener is registered on the caller's event before any task exists, so an interrupt
		// raised during spooling is recorded and SpoolAndUploadRunner can skip the upload.
		// Single-task branches register it too but never read it.
		SpoolInterruptListener intr = new SpoolInterruptListener();
		event.addListener(intr);

		String appType = bset.getApplicationType();
		// Seven types spool first and then upload: both Lotus variants, Exchange Server, SQL
		// Server, MySQL, Oracle and System State. The rest run one task, and a null or unlisted
		// type falls to BackupSetCmd.
		if ("Lotus Domino".equals(appType))
		{
			BackupTask spool = new LotusPrimaryTask(_info, bset, uniqueID, backupType, event);
			BackupTask upload = new LotusSecondaryTask(_info, bset, uniqueID, backupType, event, listType);
			runSpoolAndUpload(spool, upload, intr);
		}else if ("Lotus Notes".equals(appType))
		{
			BackupTask spool = new LotusAltPrimaryTask(_info, bset, uniqueID, backupType, event);
			BackupTask upload = new LotusAltSecondaryTask(_info, bset, uniqueID, backupType, event, listType);
			runSpoolAndUpload(spool, upload, intr);
		}else if ("Microsoft Exchange Mail (MAPI)".equals(appType))
		{
			BackupTask upload = new MapiSecondaryTask(_info, bset, uniqueID, event, listType, EventBus.getMapiAccount(exmailProfile));
			runCommand(upload);
		}else if ("Microsoft Exchange Server".equals(appType))
		{
			BackupTask spool = new ExchangePrimaryTask(_info, bset, uniqueID, backupType, event);
			BackupTask upload = new ExchangeSecondaryTask(_info, bset, uniqueID, backupType, event, listType);
			runSpoolAndUpload(spool, upload, intr);
		}else if ("Microsoft SQL Server".equals(appType))
		{
			BackupTask spool = new SqlPrimaryTask(_info, bset, uniqueID, backupType, event);
			BackupTask upload = new SqlSecondaryTask(_info, bset, uniqueID, backupType, event, listType);
			runSpoolAndUpload(spool, upload, intr);
		}else if ("MySQL".equals(appType))
		{
			BackupTask spool = new MySqlBackupLogic(_info, bset, uniqueID, backupType, event);
			BackupTask upload = new MySQLBackupCmd(_info, bset, uniqueID, backupType, event, listType);
			runSpoolAndUpload(spool, upload, intr);
		}else if ("Oracle Database Server".equals(appType))
		{
			BackupTask spool = new OracleDbBackupLogic(_info, bset, uniqueID, backupType, event);
			BackupTask upload = new OracleBackupCmd(_info, bset, uniqueID, backupType, event, listType);
			runSpoolAndUpload(spool, upload, intr);
		}else if ("System State".equals(appType))
		{
			BackupTask spool = new SystemStateBackupLogic(_info, bset, uniqueID, backupType, event);
			BackupTask upload = new SystemStateBackup(_info, bset, uniqueID, backupType, event, listType);
			runSpoolAndUpload(spool, upload, intr);
		}else if ("ShadowProtect Bare Metal".equals(appType))
		{
			// The sbrun check runs on the calling thread, so a missing ShadowProtect install is
			// reported by exception, with the path in the message, before any thread starts.
			String shadowPath = bset.getShadowProtectPath();
			if (!ShadowProtectVolume.hasSbrun(shadowPath))
			{
				throw new ShadowProtectNotAvailableException(ObcUiResources.resources.getMessage("INVALID_SHADOW_PROTECT_PATH", shadowPath));
			}
			BackupTask upload = new ShadowProtectBackup(_info, bset, uniqueID, backupType, event, listType);
			runCommand(upload);
		}else if ("Microsoft Windows System Backup".equals(appType))
		{
			BackupTask upload = new FileSecondaryTask(_info, bset, uniqueID, backupType, event, listType);
			runCommand(upload);
		}else if ("Microsoft Windows Virtualization".equals(appType))
		{
			BackupTask upload = new HyperVSecondaryTask(_info, bset, uniqueID, backupType, event, listType);
			runCommand(upload);
		}else if ("VMware Virtualization".equals(appType))
		{
			JMultiConfirmDialog password = new JMultiConfirmDialog(owner, true);
			BackupTask upload = new VMwareUploadCmd(_info, bset, uniqueID, backupType, event, listType, password);
			runCommand(upload);
		}else
		{
			BackupTask upload = new BackupSetCmd(_info, bset, uniqueID, event, listType);
			runCommand(upload);
		}
		return uniqueID;
	}

	/**
	 * Starts the task on a fresh thread and keeps no reference to it, so nothing here can join or
	 * cancel it.
	 */
	private static void runCommand(BackupTask uploadCommand){

		if (uploadCommand == null)
		{
			throw new NullPointerException("[UI][ActionHandler][startBackup(Command)] uploadCommand = null");
		}
		Thread _thread = new Thread(uploadCommand);
		_thread.start();
	}

	/**
	 * Both tasks share one new thread, so upload starts only after spool returns, and only if intr
	 * saw no interrupt. Separate threads would let upload begin before spooling has finished.
	 */
	private static void runSpoolAndUpload(BackupTask spoolCommand, BackupTask uploadCommand, SpoolInterruptListener intr){

		if (spoolCommand == null)
		{
			throw new NullPointerException("[UI][ActionHandler][startBackup(Command, Command)] spoolCommand = null");
		}

		if (uploadCommand == null)
		{
			throw new NullPointerException("[UI][ActionHandler][startBackup(Command, Command)] uploadCommand = null");
		}

		SpoolAndUploadRunner runner = new SpoolAndUploadRunner(spoolCommand, uploadCommand, intr);
		Thread runnerThread = new Thread(runner);
		runnerThread.start();
	}

	/**
	 * Builds a restore task chosen by rset's product name and runs it on a new thread. rset and
	 * restoreContext are required. The returned id is a timestamp of the current time, not a
	 * property of the set.
	 */
	public static String startRestore2(Dialog owner, RestoreSet rset, RestoreDestination restoreDestination, RestoreContext restoreContext, SimpleNameFilter locationFilter, FileBackupOptions options) throws com.ixdaria.afc.microsoft.MSExMessageExpt, MSExchangeExpt.ExchangeFailLoadNativeDll, MSExchangeExpt.ExchangeNotInstalled, MSExchangeExpt.ExchangeVersionMismatch, MSExchangeExpt.UnableToLoadLibrary, MSVMExpt, IOException{

		String restoreType = "";
		Object restoreFilter = null;
		String uniqueId = "";

		if (rset == null)
		{
			throw new NullPointerException("[UI][ActionHandler][startRestore(RestoreSet, String, RestoreEvent, JEncryptingKeyRequestDialog, JFileReplaceConfirmDialog)] RestoreSet = null");
		}
		else if (restoreContext == null)
		{
			throw new NullPointerException("[UI][ActionHandler][startRestore(RestoreSet, String, RestoreEvent, JEncryptingKeyRequestDialog, JFileReplaceConfirmDialog)] RestoreEvent = null");
		}

		AppConfig _info = ObcUiContext.getContext();

		if (_info == null)
		{
			throw new NullPointerException("[UI][ActionHandler][startRestore(RestoreSet, String, RestoreEvent, JEncryptingKeyRequestDialog, JFileReplaceConfirmDialog)] ProjectInfo = null");
		}

		saveSettings();

		uniqueId = DebugUtil.toTimestampString(System.currentTimeMillis());

		RestoreFilesCmd task;
		String rsetProduct = rset.getProductName();
		// The two virtualization products get dedicated restore commands that are not given
		// locationFilter. Every other product, including a null name, gets RestoreFilesCmd, the
		// only branch that passes the filter.
		if ("Microsoft Windows Virtualization".equals(rsetProduct))
		{
			task = new RestoreVmCmd(_info, rset, uniqueId, restoreDestination, options, restoreContext);
		} else if ("VMware Virtualization".equals(rsetProduct))
		{
			JMultiConfirmDialog password = new JMultiConfirmDialog(owner, true);
			task = new RestoreVMwareCmd(_info, rset, uniqueId, restoreDestination, options, restoreContext, password);
		}else
		{
			task = new RestoreFilesCmd(_info, rset, uniqueId, restoreDestination, locationFilter, options, restoreContext);
		}
		Thread restoreThread = new Thread(task);
		restoreThread.start();

		return uniqueId;
	}

	/**
	 * Decrypt counterpart of startRestore2, choosing the task by decryptSet's product name in the
	 * same way. Unlike the restore path, it does not call saveSettings or check decryptSet.
	 * decryptSet must therefore be non-null, because its product name is read directly.
	 */
	public static String startDecrypt2(Dialog owner, FileDecryptSet decryptSet, String decryptKey, RestoreDestination restoreDestination, RestoreContext restoreContext, SimpleNameFilter locationFilter, FileBackupOptions options) throws com.ixdaria.afc.microsoft.MSExMessageExpt, MSExchangeExpt.ExchangeFailLoadNativeDll, MSExchangeExpt.ExchangeNotInstalled, MSExchangeExpt.ExchangeVersionMismatch, MSExchangeExpt.UnableToLoadLibrary, MSVMExpt{

		String restoreType = "";
		Object restoreFilter = null;

		String uniqueId = "";

		AppConfig _info = ObcUiContext.getContext();

		if (_info == null)
		{
			throw new NullPointerException("[UI][ActionHandler][startDecrypt(DecryptSet, String, String, DecryptEvent, JEncryptingKeyRequestDialog, JFileReplaceConfirmDialog)] ProjectInfo = null");
		}

		// Same id scheme as restore: a timestamp string built from the current time in
		// milliseconds.
		uniqueId = DebugUtil.toTimestampString(System.currentTimeMillis());

		RestoreFilesCmd decryptTask;
		String dsetProduct = decryptSet.getProductName();
		if ("Microsoft Windows Virtualization".equals(dsetProduct))
		{
			decryptTask = new DecryptSetListTask(_info, decryptSet, uniqueId, decryptKey, restoreDestination, options, restoreContext);
		}else if ("VMware Virtualization".equals(dsetProduct))
		{
			JMultiConfirmDialog password = new JMultiConfirmDialog(owner, true);
			decryptTask = new DecryptSetTask(_info, decryptSet, uniqueId, decryptKey, restoreDestination, options, restoreContext, password);
		}else
		{
			// Every product other than the two virtualization names lands here, and this branch
			// alone passes locationFilter.
			decryptTask = new ExchangeDecryptSetTask(_info, decryptSet, uniqueId, decryptKey, restoreDestination, restoreContext, locationFilter, options, restoreContext);
		}
		Thread decryptThread = new Thread(decryptTask);
		decryptThread.start();

		return uniqueId;
	}

	/**
	 * Registers the profile home for the current context. With no context set, it does nothing and
	 * raises no error.
	 */
	public static void cleanup(){

		AppConfig _info = ObcUiContext.getContext();
		if (_info != null)
		{
			ProfileLoader.registerHome(_info);
		}

	}

}
