package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.microsoft.SQLServerExpt.UnableToLoadLibrary;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.rpc.EndBackup;
import lombok.SneakyThrows;

import java.io.File;
import java.io.IOException;

/**
 * Secondary task for Microsoft SQL Server backup sets.
 */
public class SqlSecondaryTask
extends SecondaryTask {

	/**
	 * Created in the constructor, which fails with UnableToLoadLibrary if the helper cannot load.
	 */
	private SQLServerBackupSession sqlHelper;
	
	public SqlSecondaryTask(AppConfig appConfig, BackupSet backupSet, 
							String backupType, String backupLabel, 
							BackupSetEvent event, String backupName) 
			throws UnableToLoadLibrary, IOException {
		super(appConfig, backupSet, backupType, backupLabel, event, 
			  backupName);
		sqlHelper = new SQLServerBackupSession(event);
	}
	
	/**
	 * Called before the backup starts.
	 */
	protected void beforeBackup() {
		// Creates the working folder <backupDir>/<backupSetId> before the backup. A failure
		// propagates to the caller.
		File f;
		f = new File(backupSet.getBackupDir(), backupSet.getBackupSetId());
		String absolutePath = f.getAbsolutePath();
		try {
			sqlHelper.createFolder(absolutePath);
		} catch (Exception ex) {
			throw ex;
		}
	}

	protected void createRequestGenerator() {
		requestGenerator = new MSSQLFileClasses(backupSetEvent, 
			backupSet, jobName, slotLimiter, context, backupType);
	}
	
	/**
	 * Instantiates the remote backup session of the concrete class.
	 */
	protected void createRemoteBackup(boolean isShadowCopy) {
		// The cast needs createRequestGenerator to have set an MSSQLFileClasses first.
		remoteBackup = new ExchangeFileBackup(context, 
			backupSet, remoteTree, backupSetEvent, backupLabel, 
			(MSSQLFileClasses) requestGenerator);
	}
	
	protected void createLocalBackup(boolean isShadowCopy) {
		localBackup = new FileBackupWithFlags(context, 
			backupSet, localTree, backupSetEvent, backupLabel, 
			isShadowCopy, localCopyEnabled, localChangeFile);
	}
	
	/** 
	 * Logs the end of backup with the server and updates the backup set's
	 * last run time.
	 */
	protected void endBackup() {
		// If logging the end throws, the last run time is neither set nor saved, but the local end
		// event still fires.
		ServerInfo si = context.getServerInfo();
		String server = si.getHost();
		String port = si.getPort();
		String bsid = backupSet.getBackupSetId();
		EndBackup eb;
		try {
			eb = new EndBackup.MSSQL(server, port, 
				bsid, jobName, backupStatus.getStatus(), stopSuccessKey, context);
			eb.log(backupSetEvent);
			
			backupSet.setLastRunTime(System.currentTimeMillis());
			// Save backupSet here
			saveBackupInfo(context);
		} catch (Exception ex) {
			backupSetEvent.fireLogErrorEvent(ex.getMessage());
		}
		
		backupSetEvent.fireLogEndLocalEvent(this.stopSuccessKey);
	}
	
	/**
	 * Called before either unlock or backup initialization methods are run. 
	 */
	@SneakyThrows
	protected void prepareExecute() {
		if (!isModuleEnabled()) {
			throw new Exception(
				obcRes.getMessage("BS_MSSQL_MODULE_NOT_ENABLED"));
		}
	}
	
	/**
	 * Both OBM mode and the SQL module must be enabled.
	 */
	protected boolean isModuleEnabled() {
		return ((context.isObm()) 
			&& (context.getBackupConfig().isSqlEnabled()) );
	}
	
	/**
	 * Prepares the inventory task.
	 * @throws IOException
	 */
	protected UploadEnvironment createBackupTask() 
			throws IOException {
		return new SqlServerBackup2(obcRes, backupSet, 
								   backupSetEvent, rollForwardTime, 
								   isModuleEnabled());
	}
	
}
