/*
 * Drives an Exchange backup job by plugging Exchange-specific request generator, change-file,
 * remote and local backup objects into the SecondaryTask hooks, and logs the end of the job with
 * the server. Before upload, collectComponents asks the ExchangeBackupAgent for its component
 * list. From that list it builds pathEntries, a map from a parent path to the BackupFile3 entries
 * under it: the non-database folder tree, each database with its files, and copies of
 * components.xml and writers.xml. createBackupTask hands that map to the lister, and the map stays
 * null until collectComponents fills it. After the job, reportFinalStatus warns about selected
 * databases that are unmounted, missing, inactive or of unknown status, and passes backupFailed to
 * the agent.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.event.FileStatusEvent;
import com.ixdaria.afc.microsoft.MSExchangeBackupManager;
import com.ixdaria.afc.microsoft.MSExchangeBackupManager.ComponentNode;
import com.ixdaria.afc.microsoft.MSExchangeBackupManager.Node;
import com.ixdaria.afc.microsoft.MSExchangeExpt;
import com.ixdaria.afc.microsoft.MSExchangeExpt.PowerShellRemoteException;
import com.ixdaria.afc.microsoft.MSExchangePSManager.MailboxDatabaseNode;
import com.ixdaria.afc.util.PathUtils;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.ChangeFileInputBackupSet;
import com.ixdaria.obc.core.bset.rpc.EndBackup;
import com.ixdaria.obc.core.bset.rpc.LogStartBackupRpc;
import lombok.SneakyThrows;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Secondary task for Microsoft Exchange backup sets. Besides running the
 * backup, it builds the tree of databases and component files to upload.
 */
public class ExchangeSecondaryTask
	extends SecondaryTask
{
	/**
	 * Backup agent that helps in generating lists of files and directories.
	 */
	private ExchangeBackupAgent agent;
	/**
	 * Set when spooling the file list of any component throws; it reaches the agent only through
	 * ExchangeBackupAgent.setInterrupted in reportFinalStatus.
	 */
	private boolean backupFailed = false;
	/**
	 * Keys are parent paths, with "" as the root, and values are ArrayLists of BackupFile3; null
	 * until collectComponents creates it.
	 */
	private HashMap pathEntries = null;

	public ExchangeSecondaryTask(AppConfig appConfig, BackupSet backupSet,
								 String backupType, String backupLabel,
								 BackupSetEvent event, String backupName)
		throws MSExchangeExpt, IOException
	{
		super(appConfig, backupSet, backupType, backupLabel, event,
			  backupName);

		agent = null;
		// Only checks that at least one selected database is non-null; the agent's directory does
		// not depend on dbPath, so a single agent is built, rooted at the backup set ID under the
		// backup directory.
		for (String dbPath : (ArrayList<String>) backupSet.getSelectedDatabases())
		{
			if (dbPath != null)
			{
				File f = new File(backupSet.getBackupDir(),
								  backupSet.getBackupSetId());
				agent = new ExchangeBackupAgent(f.getAbsolutePath(),
					rollForwardTime, backupSet, backupSetEvent, appConfig);
				break;
			}
		}
		// With an empty selection or only null entries the constructor fails, so a constructed
		// task always holds an agent.
		if (agent == null)
		{
			throw new MSExchangeExpt(
				"There are no databases selected in backup set");
		}
	}

	/**
	 * Called before the backup starts.
	 */
	protected void beforeBackup()
	{
		if (agent != null)
		{
			agent.deleteWorkingDir();
		}
	}

	protected void createIpcThreads2()
	{
		super.createIpcThreads2();

		// Only VSS-type Exchange backups get the extra IPC thread; an exception while building it
		// is printed and otherwise ignored, leaving otherIpcThread as it was.
		if ( MSExchangeBackupManager.isExchangeVSSType( backupSet.getBackupType() ) )
		{
			try
			{
				String threadName = MsExchangeIpcThread.buildThreadName(
					backupSet.getBackupSetName(), backupSet.getBackupJobName());
				otherIpcThread = new MsExchangeIpcThread( context, threadName, backupSetEvent );
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	protected void createRequestGenerator()
	{
		requestGenerator = new ExchangeFileClasses(backupSetEvent,
			backupSet, jobName, slotLimiter, context, backupType);
	}

	protected void createLocalChangeFile(ChangeFileInputBackupSet changeFileInput)
	{
		localChangeFile = new FileBackupWithChangeCheck(changeFileInput,
			context, backupSet, jobName, backupSetEvent, backupType, !seedLoad);
	}

	/**
	 * Instantiates the remote backup session of the concrete class.
	 */
	protected void createRemoteBackup(boolean isShadowCopy)
	{
		// The cast requires createRequestGenerator to have run first and produced an
		// ExchangeFileClasses.
		remoteBackup = new DagAwareFileBackupSet(context,
			backupSet, remoteTree, backupSetEvent, backupLabel,
			(ExchangeFileClasses) requestGenerator);
	}

	protected void createLocalBackup(boolean isShadowCopy)
	{
		localBackup = new DagAwareFileRestoreSet(context,
			backupSet, localTree, backupSetEvent, backupLabel, isShadowCopy,
			localCopyEnabled, localChangeFile);
	}

	/**
	 * Logs the end of backup with the server and updates the backup set's
	 * last run time.
	 */
	protected void endBackup()
	{
		// The server log and the saving of the last run time share one try block, so if logging
		// fails the last run time is not updated and only the error is logged; the local end event
		// fires in every case.
		ServerInfo si = context.getServerInfo();
		String server = si.getHost();
		String port = si.getPort();
		String bsid = backupSet.getBackupSetId();
		EndBackup logEnd = null;
		try
		{
			logEnd = new EndBackup.MSExchange(server, port,
											  bsid, jobName,
											  backupStatus.getStatus(),
											  stopSuccessKey,
											  context);
			logEnd.log(backupSetEvent);

			backupSet.setLastRunTime(System.currentTimeMillis());
			// Save backupSet here
			saveBackupInfo(context);
		}
		catch (Exception ex)
		{
			backupSetEvent.fireLogErrorEvent(ex.getMessage());
		}

		backupSetEvent.fireLogEndLocalEvent(this.stopSuccessKey);
	}

	/**
	 * Called before either unlock or backup initialization methods are run.
	 */
	@SneakyThrows
	protected void prepareExecute()
	{
		// @SneakyThrows lets this checked Exception escape without a throws clause, stopping the
		// job when the module is off.
		if (!isModuleEnabled())
		{
			throw new Exception(
				obcRes.getMessage("BS_MSEXCHANGE_MODULE_NOT_ENABLED"));
		}
	}

	/**
	 * Returns <code>true</code> if the Exchange module is enabled.
	 */
	protected boolean isModuleEnabled()
	{
		// The task counts as enabled only if the context reports isObm and the backup config also
		// enables Exchange.
		return ( (context.isObm()) && (context.getBackupConfig().isExchangeEnabled()) );
	}

	/**
	 * Prepares the inventory task.
	 * @throws IOException
	 */
	protected UploadEnvironment createBackupTask()
		throws IOException
	{
		LocalDirectoryLister lister =
			new GenericBackup(obcRes, backupSet, backupSetEvent,
							  rollForwardTime, isModuleEnabled());
		// The map is still null if collectComponents returned early or has not run.
		lister.setFolderMap(pathEntries);
		return lister;
	}

	/**
	 * Starts uploading backup data.
	 */
	protected void uploadBackupFiles()
		throws PowerShellRemoteException, IOException, InterruptedException, SQLException
	{
		if (stopped)
		{
			return;
		}

		if (agent != null)
		{
			collectComponents();
		}
		super.uploadBackupFiles();
	}

	private void collectComponents()
		throws PowerShellRemoteException
	{
		if (stopped)
		{
			return;
		}

		// A null list ends the method before pathEntries is replaced, so the lister gets whatever
		// map was there before (null on a first run).
		HashMap compMap = agent.getBackupComponentList();
		if (compMap == null)
		{
			return;
		}

		pathEntries = new HashMap();

		String rootPath = "";
		// The folder levels above the databases are added first, so each database entry added
		// below has its parents in the map.
		addDatabaseTree(rootPath);

		File compsFile = new File(absolutePath, "components.xml");
		File wrtsFile = new File(absolutePath, "writers.xml");
		Iterator itr = compMap.values().iterator();
		ComponentNode comp;

		String componentPath;
		String componentName;
		String msg, rsp;

		String componentType;
		String databasePath;
		while (itr.hasNext())
		{
			comp = (ComponentNode) itr.next();
			componentPath = comp.getComponentPath();
			componentName = comp.getName();
			componentType = comp.getType();

			// The logged name and the tree position come from the selection path mapped from the
			// component name; componentPath is used only to fetch the files.
			databasePath = agent.getSelectionPath(componentName);

			// Log the start of this database
			msg = "[Start] Database";
			rsp = obcRes.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", obcRes.getMessage(msg));
			// The start message is the localized "[Start] Database" text followed by the quoted
			// database path, indented by eight spaces for the info log.
			msg = obcRes.getMessage("BS_GENERAL_MSG", rsp, "\"" + databasePath + "\"");
			msg = "        " + msg;
			backupSetEvent.fireLogInfoEvent(msg);

			FileStatusEvent fse = new FileStatusEvent();
			fse.message = rsp;
			fse.path = PathUtils.toDisplayName(databasePath);
			fse.progress = -1;
			backupSetEvent.fireLogBackupEvent(fse);
			backupSetEvent.fireLogLocalInfoEvent(msg);

			/* This is the start of the database parent */
			String extType = componentType;
			// Registers the database itself under its parent, with the component type as its
			// upload type, so getUploadType is not consulted for it.
			addBackupFile(PathUtils.getParent(databasePath), databasePath, extType);

			try
			{ // Spool the information
				Iterator itr2 = agent.getFileList(componentPath).iterator();
				String path;
				String filePath;
				BackupFile3 file = null;
				while (itr2.hasNext())
				{
					// Works on a clone of each listed file, and addToMap clones again before
					// storing it.
					file = (BackupFile3) ( (BackupFile3) itr2.next()).clone();
					filePath = file.getFullPath();
					path = PathUtils.getParent(filePath);
					/* Add on any parents that is missing */
					addParentEntry(PathUtils.getParent(filePath), databasePath, "");
					// Each file is keyed by its parent folder, which addParentEntry has just added
					// as an entry between the database and the file.
					addToMap(pathEntries, path, file);
				}

				// Log that the files for this database have been spooled
				rsp = obcRes.getMessage("BS_END");
				msg = "        " + rsp;
				backupSetEvent.fireLogInfoEvent(msg);

				fse = new FileStatusEvent();
				fse.message = rsp;
				fse.path = "";
				fse.progress = -1;
				backupSetEvent.fireLogBackupEvent(fse);
				backupSetEvent.fireLogLocalInfoEvent(rsp);
			}
			catch (Exception ex)
			{
				// Failed to spool this database
				msg = obcRes.getMessage("COMMON_ERROR", ex.getMessage());
				backupSetEvent.fireInfoEvent(msg);
				// A failing database does not stop the loop; the remaining components are still
				// spooled.
				backupFailed = true;
			}
		}

		// Both XML files are saved only when at least one component exists.
		if (!compMap.isEmpty())
		{ // Spool out the prefix directory
			agent.saveComponentXml(compsFile.getAbsolutePath());
			agent.saveWriterXml(wrtsFile.getAbsolutePath());

			// For a DAG, each database entry gets its own copy of both files; otherwise one copy
			// of each sits at the root key.
			if (agent.isDagType())
			{
				writeComponentFiles(rootPath, compsFile, wrtsFile);
			}
			else
			{
				String bmString = "components.xml";
				BackupFile3 bm = this.convertFileToBackupFile(compsFile, bmString);
				addToMap(pathEntries, rootPath, bm);

				bmString = "writers.xml";
				bm = this.convertFileToBackupFile(wrtsFile, bmString);
				addToMap(pathEntries, rootPath, bm);
			}
		}
	}

	protected void prepareShadowCopy() throws MSExchangeExpt
	{
		// The remote backup is created here only for VSS-type backups on products that support
		// VSS.
		if ( MSExchangeBackupManager.isExchangeVSSType( backupSet.getBackupType() ) && AppConfig.getProduct().isVssSupported() )
		{
			createRemoteBackup(backupSet.isShadowCopyEnabled());
		}

		if (agent != null)
		{
			agent.setBackupType(backupLabel);
			try
			{
				agent.startShadowCopy();
			}
			catch (Exception ex)
			{
				// The failure is logged and rethrown; Java's precise rethrow lets ex pass under
				// the MSExchangeExpt declaration because no other checked exception can arise in
				// the try block.
				backupSetEvent.fireLogInfoEvent("Cannot start shadow copy, reason ="+ex.getMessage());
				throw ex;
			}
		}
	}

	protected void reportFinalStatus()
	{
		// Unmounted or missing databases are warned about first, then one info line is written for
		// each selected database in the three inactive or unknown-status lists.
		this.warnUnmountedDatabases();
		ArrayList al;
		String msg;
		al = getUploadPaths( agent.getNonActiveDatabases());
		if (!al.isEmpty())
		{
			Iterator itr = al.iterator();
			String dbPath;
			while (itr.hasNext())
			{
				dbPath = (String) itr.next();
				msg = obcRes.getMessage("DATABASE_NOT_ACTIVE", dbPath, DatabaseOrLogLabel.getLabel());
				backupSetEvent.fireLogInfoEvent(msg);
			}
		}
		// Only this list is converted to display names before logging; the other two log their
		// upload paths as they are.
		al = agent.getUnknownStatusDatabases();
		if (!al.isEmpty())
		{
			al = this.getUploadPaths(al);
			Iterator itr = al.iterator();
			String dbPath;
			while (itr.hasNext())
			{
				dbPath = (String) itr.next();
				dbPath = PathUtils.toDisplayName(dbPath);
				msg = obcRes.getMessage("DATABASE_NOT_ACTIVE", dbPath, DatabaseOrLogLabel.getLabel());
				backupSetEvent.fireLogInfoEvent(msg);
			}
		}
		al = getUploadPaths( agent.getNonActivePublicFolderDatabases());
		if (!al.isEmpty())
		{
			Iterator itr = al.iterator();
			String dbPath;
			while (itr.hasNext())
			{
				dbPath = (String) itr.next();
				msg = obcRes.getMessage("DATABASE_NOT_ACTIVE", dbPath, DatabaseOrLogLabel.getLabel());
				backupSetEvent.fireLogInfoEvent(msg);
			}
		}

		if (agent != null)
		{
			ExchangeBackupAgent.setInterrupted(agent, backupFailed);
		}

		// The local backup is created here, after the upload, only for VSS-type backups on
		// products that support DAG.
		if ( MSExchangeBackupManager.isExchangeVSSType( backupSet.getBackupType() ) && AppConfig.getProduct().isDagSupported() )
		{
			createLocalBackup(backupSet.isShadowCopyEnabled());
		}
	}

	/**
	 * Adds an entry for each folder between dbPath and needed, recursing upward first so a parent
	 * is added before its child; it stops at dbPath or when getParent returns null. If getParent
	 * drops the last segment, needed "DB1\Logs\Sub" with dbPath "DB1" adds "DB1\Logs" under "DB1",
	 * then "DB1\Logs\Sub" under "DB1\Logs". A chain that never reaches dbPath climbs to the top,
	 * and its topmost entry is stored under "".
	 */
	private void addParentEntry(String needed, String dbPath, String type)
	{
		if (needed == null || dbPath.equals(needed))
		{
			return;
		}

		String s = PathUtils.getParent(needed);
		if (s != null)
		{
			addParentEntry(s, dbPath, "");
		}

		addBackupFile(s, needed, type);
	}

	private void addBackupFile(String parent, String path, String type)
	{
		if (MSExchangeBackupManager.DEBUG)
		{
			System.out.println("[addBackupFile] Parent=" + parent + ", Path=" + path + ", Type=" + type);
		}

		// A null parent files the entry under the root key "".
		if (parent == null)
		{
			parent = "";
		}
		// An empty type means the agent decides the upload type from the path.
		if ("".equals(type))
		{
			type = agent.getUploadType(path, true);
		}
		String selectionPath = path;
		String petroPath = "";
		// For DAG backups a public folder database is shown with its server in parentheses, so
		// path "PF1" on server "SRV2" gets selection "PF1 (SRV2)"; both database types carry the
		// database-or-log label.
		if ( MSExchangeBackupManager.isDAGVersion( backupSet.getBackupType() ) )
		{
			if ("PUBLIC_FOLDER_DATABASE_TYPE".equals(type))
			{
				selectionPath = path + " (" + agent.getDatabaseServerName(path) + ")";
				petroPath = DatabaseOrLogLabel.getLabel();
			}
			else if ("MAILBOX_DATABASE_TYPE".equals(type))
			{
				petroPath = DatabaseOrLogLabel.getLabel();
			}
		}

		// Builds a zero-size tree entry from path, petroPath, type and selectionPath, with the
		// other arguments fixed.
		BackupFile3 bf = new BackupFile3("T", "", path, "0", -1,
										 "", false, "",
										 0, 0,
										 "", -1, -1, "", "",
										 "", "", "", "", "", petroPath, type, Long.toString(0), "",
										 selectionPath, path);
		bf.setFileSystemObjectType((byte) 0);
		bf.setFileSystemObjectTargetPath("");
		bf.setFileSystemObjectTargetCanonicalPath("");
		bf.setFileSystemObjectTargetType((byte) 1);
		addToMap(pathEntries, parent, bf);
	}

	/**
	 * Always stores a clone. An existing list is copied, extended and put back rather than changed
	 * in place, so a loop over the old list, as in writeComponentFiles, is not disturbed; if the
	 * list already contains bm by equals, nothing is added.
	 */
	private static void addToMap(HashMap h, String key, BackupFile3 bm)
	{
		BackupFile3 bm2 = (BackupFile3) bm.clone();
		if (h.containsKey(key))
		{
			ArrayList al = new ArrayList( (ArrayList) h.get(key));
			if (al.contains(bm))
			{
				return;
			}
			al.add(bm2);
			h.put(key, al);
		}
		else
		{
			ArrayList al = new ArrayList();
			h.put(key, al);
			al.add(bm2);
		}
	}

	protected void onBackupStarted()
	{
		// Logs the product name and full version, as "Name (version)", to every log channel; any
		// Throwable is swallowed, so this step cannot fail the job.
		if ( MSExchangeBackupManager.isExchangeVSSType( backupSet.getBackupType() ) )
		{
			try
			{
				StringBuffer sb = new StringBuffer();
				sb.append(ExchangeBackupAgent.getProductName());
				sb.append(" (");
				sb.append(ExchangeBackupAgent.getFullVersion());
				sb.append(")");
				String msg = sb.toString();

				FileStatusEvent fse = new FileStatusEvent();
				fse.message = msg;
				fse.path = "";
				fse.progress = -1;
				backupSetEvent.fireLogBackupEvent(fse);
				backupSetEvent.fireLogLocalInfoEvent(msg);
				backupSetEvent.fireLogInfoEvent(msg);
				backupSetEvent.fireLogServerInfoEvent(msg);
			}
			catch (Throwable ex)
			{ // do nothing
			}
		}
	}

	/**
	 * Walks the map down from parent. Each database-type entry gets both XML files keyed under its
	 * own full path, and any other entry is recursed into; a database "SRV1\DB1" thus gets
	 * "SRV1\DB1\components.xml" and "SRV1\DB1\writers.xml".
	 */
	private void writeComponentFiles(String parent, File componentFile, File writerFile)
	{
		ArrayList al = (ArrayList) pathEntries.get(parent);
		if (al == null)
		{
			return;
		}

		Iterator itr = al.iterator();
		BackupFile3 backupMachine;
		BackupFile3 bm;
		String s;
		String fullPath;
		while (itr.hasNext())
		{
			backupMachine = (BackupFile3) itr.next();
			fullPath = backupMachine.getFullPath();
			if (MSExchangeBackupManager.isDatabaseType(backupMachine.getExtType()))
			{
				s = fullPath + "\\" + "components.xml";
				bm = this.convertFileToBackupFile(componentFile, s);
				this.addToMap(pathEntries, fullPath, bm);

				s = fullPath + "\\" + "writers.xml";
				bm = this.convertFileToBackupFile(writerFile, s);
				this.addToMap(pathEntries, fullPath, bm);
			}
			else
			{
				writeComponentFiles(fullPath, componentFile, writerFile);
			}
		}
	}

	protected void beforeSend(LogStartBackupRpc rpc)
	{
		// Only DAG backups send database names: active databases always, and inactive or
		// unknown-status ones as well when the scheduler is enabled, each merged into the existing
		// list.
		if (MSExchangeBackupManager.isDAGVersion(backupSet.getBackupType()))
		{
			databaseNames = mergeNames(databaseNames, getUploadPaths(agent.getActiveDatabases()) );
			databaseNames = mergeNames(databaseNames, getUploadPaths(agent.getActivePublicFolderDatabases()) );
			if (schedulerEnabled)
			{
				databaseNames = mergeNames(databaseNames, getUploadPaths(agent.getNonActiveDatabases()) );
				databaseNames = mergeNames(databaseNames, getUploadPaths(agent.getUnknownStatusDatabases()) );
				databaseNames = mergeNames(databaseNames, getUploadPaths(agent.getNonActivePublicFolderDatabases()) );
			}
			rpc.set("DATABASE_NAMES", databaseNames);
			rpc.set("BACKUP_ACTION_TYPE", getBackupMode());
		}
	}

	/**
	 * Keeps, in list order, only the upload paths that the backup set selects.
	 */
	private ArrayList getUploadPaths(ArrayList dbNodes)
	{
		ArrayList al = new ArrayList();
		Iterator itr = dbNodes.iterator();
		MailboxDatabaseNode node;
		String uploadPath;
		while (itr.hasNext())
		{
			node = (MailboxDatabaseNode) itr.next();
			uploadPath = node.getUploadPath();
			if (backupSet.isSelectedPath(uploadPath))
			{
				al.add(uploadPath);
			}
		}
		return al;
	}

	protected void precheck()
		throws BackupJobException
	{
		// Only VSS-type backups start the backup during precheck.
		if ( MSExchangeBackupManager.isExchangeVSSType( backupSet.getBackupType() ) )
		{
			startBackup();
		}
	}

	private void addDatabaseTree(String rootPath)
		throws PowerShellRemoteException
	{
		// Recursively adds the folder levels under rootPath and ends at once on a null listing. At
		// the top level of a non-DAG backup a "Microsoft Exchange Server" root entry is added
		// first, and selections carry that prefix: node "SG1" is matched as "Microsoft Exchange
		// Server\SG1", while the recursion continues with path "SG1".
		Collection list = agent.listDatabases(rootPath);
		if (list == null)
		{
			return;
		}
		else if ("".equals(rootPath)
			&& !MSExchangeBackupManager.isDAGVersion( backupSet.getBackupType()) )
		{ // This is a standalone database
			addBackupFile("", "Microsoft Exchange Server", "");
		}

		Iterator itr = list.iterator();
		Node node;
		String path, selection;
		while (itr.hasNext())
		{
			node = (Node) itr.next();
			path = "".equals(rootPath)
				? node.getName()
				: rootPath + "\\" + node.getName();
			if (MSExchangeBackupManager.isDAGVersion( backupSet.getBackupType()))
			{
				selection = path;
			}
			else
			{
				selection = "Microsoft Exchange Server" + "\\" + path;
			}
			// A node that is not included is skipped together with its whole subtree.
			if (backupSet.isIncludedPath(selection))
			{
				String extType = agent.getUploadType(selection, true);
				if (MSExchangeBackupManager.isDatabaseType(extType))
				{
					// An included database-type node ends the loop, so neither it nor any later
					// sibling is added here; database entries come from collectComponents instead.
					break;
				}
				else
				{
					addBackupFile(PathUtils.getParent(selection), selection, extType);
					addDatabaseTree(path);
				}
			}
		}
	}

	private void warnUnmountedDatabases()
	{
		// Only DAG backups get these warnings.
		if (!MSExchangeBackupManager.isDAGVersion( backupSet.getBackupType() ) )
		{
			return;
		}

		ArrayList list = agent.getSelectedPaths();
		ArrayList list2 = agent.getActiveDatabases();
		Iterator itr = list2.iterator();
		MailboxDatabaseNode node;
		String uploadPath, msg, rsp;
		while (itr.hasNext())
		{
			node = (MailboxDatabaseNode) itr.next();
			uploadPath = node.getUploadPath();
			if (!backupSet.isSelectedPath(uploadPath))
			{
				continue;
			}
			// A selected active database that is missing from the agent's selected paths is warned
			// about as not mounted when the node is unmounted, and otherwise as not existing.
			if (!list.contains(uploadPath))
			{
				// Databases are unmounted or is not existing
				// Display warning message only
				msg = !node.isMounted()
					? "DATABASE_NOT_MOUNTED" : "DATABASE_NOT_EXIST";
				rsp = obcRes.getMessage(msg)
					+ " " + obcRes.getMessage("DATABASE")
					+ " = \""
					+ node.getName()
					+ "\"";
				backupSetEvent.fireLogWarnEvent(rsp);
			}
		}
		// Public folder databases get the same check and warnings.
		list2 = agent.getActivePublicFolderDatabases();
		itr = list2.iterator();
		while (itr.hasNext())
		{
			node = (MailboxDatabaseNode) itr.next();
			uploadPath = node.getUploadPath();
			if (!backupSet.isSelectedPath(uploadPath))
			{
				continue;
			}
			if (!list.contains(uploadPath))
			{
				// Databases are unmounted or is not existing
				// Display warning message only
				msg = !node.isMounted()
					? "DATABASE_NOT_MOUNTED" : "DATABASE_NOT_EXIST";
				rsp = obcRes.getMessage(msg)
					+ " " + obcRes.getMessage("DATABASE")
					+ " = \""
					+ node.getName()
					+ "\"";
				backupSetEvent.fireLogWarnEvent(rsp);
			}
		}
	}
}
