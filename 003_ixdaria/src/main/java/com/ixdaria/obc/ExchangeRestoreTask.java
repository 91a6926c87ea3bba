/*
 * Queue task that restores a Microsoft Exchange database folder through ExchangeBackupAgent,
 * staging the work under the backup set's temp directory. Static checks decide whether a restore
 * entry is an Exchange database folder or the writers.xml file. matches tells the queue which
 * tasks overlap this one by path. run initializes COM on its thread and, in every case, then
 * clears outputDir and uninitializes COM, keeping any failure in error.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.microsoft.MSExchangeBackupManager;
import com.ixdaria.afc.util.ComInitializer;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.QueueItem;
import com.ixdaria.afc.util.QueueTask;
import com.ixdaria.obc.core.BackupLogger;

import java.io.File;

public class ExchangeRestoreTask implements QueueTask, RestoreSettings {
	
	protected final RequestTask session;

	protected RestoreFile2 file;

	protected String path;

	protected File outputDir;

	private Throwable error;

	public ExchangeRestoreTask(RequestTask session, RestoreFile2 file, String path,
			File outputDir) {
		this.session = session;

		this.file = file;

		this.path = path;

		this.outputDir = outputDir;
	}
	
	public static boolean isExchangeDatabase(RequestTask session, RestoreFile2 file) {
		if (!"Microsoft Exchange Server".equals(session.backupSet.getType())) {
			return false;
		}
		
		if (!MSExchangeBackupManager.isExchangeVSSType(session.backupSet.getVersion())) {
			return false;
		}
		
		// Applies only when restoring to the original location, that is, when restoreRoot is
		// empty.
		if (!"".equals(session.restoreRoot)) {
			return false;
		}

		// A folder qualifies only if it is not checked and either its extension type or its path
		// marks it as a database.
		if (file.isFolder() && !file.isChecked()) {
			String extType = file.getExtType();

			if (MSExchangeBackupManager.isDatabaseType(extType) ||
			    MSExchangeBackupManager.isDatabaseDir(session.backupSet.getVersion(), file.getPath(), true))
			{
				return true;
			}
		}
		
		return false;
	}

	public static boolean isExchangeWriters(RequestTask session, RestoreFile2 file) {
		if(!"Microsoft Exchange Server".equals(session.backupSet.getType())) {
			return false;
		}
		
		if(!MSExchangeBackupManager.isExchangeVSSType(session.backupSet.getVersion())) {
			return false;
		}
		
		if(!"writers.xml".equals(file.getPath())) {
			return false;
		}
		
		return true;
	}
	
	public boolean matches(QueueItem task) {
		// Any other Exchange task matches, whatever its path.
		if (task instanceof ExchangeRestoreTask) {
			return true;
		}
		
		String p = "";

		// Every other queue item reaching this point is treated as a QueueTask; any other type
		// would throw ClassCastException.
		p = ((QueueTask) task).getPath();

		// A file matches only its own exact path. A folder matches any path beneath it, found by
		// walking up the parents, e.g. folder a/b matches a/b/c/d once a parent equals a/b.
		if (file.isFile()) {
			return this.path.equals(p);
		} else {
			String f = p;

			while (true) {
				f = FileUtil.getParent(f);

				if (f == null) break;

				if (f.equals(this.path)) {
					return true;
				}
				
				// The walk stops once a parent is shorter than this path or lies outside it, since
				// no higher ancestor can equal it.
				if (!f.startsWith(this.path) || f.length() < this.path.length()) {
					break;
				}
			}
		}

		return false;
	}

	public void cleanup() { }

	public void run() {
		if(session.cancelled) return;

		if("Microsoft Exchange Server".equals(session.backupSet.getType())) {
			// Only folders are restored; a file entry ends the task with no work.
			if(!file.isFolder()) {
				return;
			}

			String outputLoc = new File(session.backupSet.getTempDir(), "RestoreDatabase").getAbsolutePath();
			
			ComInitializer coInit = new ComInitializer();

			coInit.CoInitializeEx(0);

			try {
				ExchangeBackupAgent agent = new ExchangeBackupAgent(outputLoc, session.backupSet, session.eventSink, outputDir.getAbsolutePath());
				
				agent.restoreDatabase(session.core.getBaseDir().getAbsolutePath(), file.getPath());
				
				BackupLogger.log("PostRestoreExchangeTask output", outputDir.getAbsolutePath());

			} catch (Throwable t) {
				String str = "[PostRestoreExchangeTask.run(Exchange)]"
						+ " Path="
						+ this.path
						+ " Throwable= "
						+ t.getMessage();

				session.eventSink.logError(str);

				error = t;
			} finally {
				// Runs whether or not the restore succeeded, so outputDir is removed and COM
				// released in both cases.
				FileUtil.deleteAll(outputDir);
			 	coInit.CoUninitialize();
			}
		}
	}

	public String getPath() { return path; }
}
