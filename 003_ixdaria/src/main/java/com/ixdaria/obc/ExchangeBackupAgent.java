/*
 * Wraps an MSExchangeBackupManager for one session of Microsoft Exchange work, in one of two modes
 * chosen by the constructor: backup with a BackupSet selection, or restore with a RestoreSet and a
 * target directory. The manager does the work and calls back through option and listener objects
 * built with this agent. Package-private static accessors at the end expose private state and
 * helpers to classes in the package that hold an agent. Each synchronized backup operation resets
 * the interrupted flag and registers a status listener on the shared BackupSetEvent only while it
 * runs. Working-file paths are built under workingDir from escaped names plus a session-specific
 * suffix, and a call counter limits these builds when the Exchange option is not licensed.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.event.BackupSetListener;
import com.ixdaria.afc.microsoft.MSExchangeBackupEvent;
import com.ixdaria.afc.microsoft.MSExchangeBackupManager;
import com.ixdaria.afc.microsoft.MSExchangeExpt;
import com.ixdaria.afc.microsoft.MSExchangePSManager;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcRes;
import lombok.SneakyThrows;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class ExchangeBackupAgent {
	private static final ObcRes res = AppConfig.getObcRes();
	/**
	 * Field initializers run before either constructor body, so these helpers get this agent while
	 * its other fields are still unset; the backup constructor registers eventListener and the
	 * restore constructor registers restoreListener.
	 */
	private MSExchangeBackupEvent.Listener eventListener = new LogEventAdapter(this);
	private BackupSetListener backupSetListener = new StatusFlagListener(this);
	private MSExchangeBackupEvent.Listener restoreListener = new RestoreEventAdapter(this);
	private MSExchangeBackupManager.BackupOption backupOption = new BackupOptionImpl(this);
	MSExchangeBackupManager.RestoreOption restoreOption;
	private MSExchangeBackupEvent backupEvent;
	/**
	 * Reset to false at the start of each synchronized operation; other classes set it through
	 * setInterrupted and read it through checkInterrupted.
	 */
	private boolean interrupted;
	private com.ixdaria.afc.util.TempFileManager uniqueSuffixer;
	/**
	 * Counts calls to buildDatabasePath, buildLogPath and createWorkDirFile; isNotEnabled compares
	 * it against its limit.
	 */
	private int callCount;
	/**
	 * Set only by the backup constructor, so a restore agent keeps the default false.
	 */
	private boolean licensed;
	private String workingDir;
	/**
	 * Each constructor leaves exactly one of selection and restoreSelection non-null, and
	 * selectPath uses that to tell the modes apart.
	 */
	private BackupSet selection;
	protected long sessionId;
	private BackupSetEvent backupSetEvent;
	private MSExchangeBackupManager backupManager;
	private RestoreSet restoreSelection;
	private RestoreContext restoreContext;
	/**
	 * Codes set by setBackupType: 0 database, 1 copy, 2 log, 3 differential.
	 */
	private int backupType;
	private String restoreDir;
	/**
	 * Cleared by getFileList and appended to by addBackupFile; getFileList returns this same list
	 * object, not a copy.
	 */
	private ArrayList backupFiles;
	/**
	 * Only ever appended to by selectPath, so matches collect across calls and repeats are kept.
	 */
	private ArrayList selectedPaths;

	/**
	 * Backup mode: eventListener is added to the new event object before the manager is created,
	 * so the manager gets an event that already reports to it. The manager kind follows the
	 * profile's backup set type, and the licence flag comes from the app config's backup set list.
	 */
	public ExchangeBackupAgent(String paramString, long paramLong, BackupSet paramBackupProfile, BackupSetEvent paramBackupSetEvent,
			AppConfig paramAppConfig) throws MSExchangeExpt {
		selection = null;
		restoreSelection = null;
		backupType = 0;
		backupFiles = new ArrayList();
		selectedPaths = new ArrayList();
		restoreOption = new RestoreOptionImpl(this);
		backupEvent = new MSExchangeBackupEvent();
		interrupted = false;
		uniqueSuffixer = new com.ixdaria.afc.util.TempFileManager();
		callCount = 0;
		workingDir = paramString;
		sessionId = paramLong;
		selection = paramBackupProfile;
		backupSetEvent = paramBackupSetEvent;
		backupEvent.addListener(eventListener);
		backupManager = createBackupManager(paramBackupProfile.getBackupSetType(), backupEvent);
		licensed = paramAppConfig.getBackupSetList().isExchangeEnabled();
	}

	/**
	 * Restore mode: restoreListener is the listener registered instead, the manager kind follows
	 * the restore set's backup set type, and restoreTarget becomes the directory used by
	 * getRestoreDirPath.
	 */
	public ExchangeBackupAgent(String workDir, RestoreSet restoreSet, RestoreContext context, String restoreTarget)
			throws MSExchangeExpt {
		selection = null;
		restoreSelection = null;
		backupType = 0;
		backupFiles = new ArrayList();
		selectedPaths = new ArrayList();
		restoreOption = new RestoreOptionImpl(this);
		backupEvent = new MSExchangeBackupEvent();
		interrupted = false;
		uniqueSuffixer = new com.ixdaria.afc.util.TempFileManager();
		callCount = 0;
		workingDir = workDir;
		restoreSelection = restoreSet;
		restoreContext = context;
		backupEvent.addListener(restoreListener);
		backupManager = createBackupManager(restoreSet.getBackupSetType(), backupEvent);
		restoreDir = restoreTarget;
	}

	/**
	 * Maps the three known load failures to a plain MSExchangeExpt with a localized message,
	 * without attaching the original exception; any other exception from getInstance propagates
	 * unchanged.
	 */
	public static MSExchangeBackupManager createBackupManager(String backupSetType, MSExchangeBackupEvent event)
			throws MSExchangeExpt {
		MSExchangeBackupManager manager = null;
		try {
			manager = MSExchangeBackupManager.getInstance(event, backupSetType);
		} catch (MSExchangeExpt.ExchangeFailLoadNativeDll exchangefailloadnativedll) {
			throw new MSExchangeExpt(AppConfig.getObcRes().getMessage("BS_FAIL_RUN_32_BIT",
					MSExchangeBackupManager.getExchangeDisplayName(backupSetType)));
		} catch (MSExchangeExpt.ExchangeNotInstalled exchangenotinstalled) {
			throw new MSExchangeExpt(AppConfig.getObcRes().getMessage("Microsoft Exchange Server cannot be found on this computer!"));
		} catch (MSExchangeExpt.ExchangeVersionMismatch exchangeversionmismatch) {
			throw new MSExchangeExpt(AppConfig.getObcRes().getMessage("BS_EXCHANGE_VERSION_MISMATCH"));
		}
		return manager;
	}

	@SneakyThrows
	public synchronized void backupDatabase() {
		interrupted = false;
		backupSetEvent.addListener(backupSetListener);
		try {
			backupManager.backupDatabase(backupOption);
		} finally {
			backupSetEvent.removeListener(backupSetListener);
		}
	}

	/**
	 * Same listener and flag handling as backupDatabase, but runs the manager's log backup.
	 */
	@SneakyThrows
	public synchronized void backupLog() {
		interrupted = false;
		backupSetEvent.addListener(backupSetListener);
		try {
			backupManager.backupLog(backupOption);
		} finally {
			backupSetEvent.removeListener(backupSetListener);
		}
	}

	public void deleteWorkingDir() {
		File file = new File(workingDir);
		uniqueSuffixer.delete(file, true);
	}

	public String getWorkingDir() {
		return workingDir;
	}

	/** Whether the paths selected for restore start with the server's root name, e.g. "SVR\First Storage Group\DB". */
	public boolean isDatabaseRootInPath() {
		// The trailing separator keeps a sibling name from matching; with root "SVR", the string
		// "SVR2\DB" does not start with "SVR\".
		String root = backupManager.getRootName() + File.separator;
		for (Iterator it = restoreSelection.getFiles().iterator(); it.hasNext();) {
			Object o = it.next();
			// Entries that are not RestoreFile objects are compared by their string form.
			String path = o instanceof RestoreFile ? ((RestoreFile) o).getFullPath() : String.valueOf(o);
			if (path.startsWith(root) || path.startsWith(File.separator + root))
				return true;
		}
		return false;
	}

	/**
	 * Matches when "root\selectRoot" or any of its descendants is selected in the backup set.
	 */
	private boolean isRootPathSelected(String selectRoot) {
		String path = (new StringBuffer()).append(backupManager.getRootName()).append(File.separator).append(selectRoot).toString();
		return selection.isSelected(path) || selection.isChildSelected(path);
	}

	/**
	 * Null or empty segments are skipped; with component "C", group null and database "DB" the
	 * tested path is "root\C\DB". Needs a backup-mode agent, since it reads selection.
	 */
	private boolean isSelectedPath(String component, String group, String database, String exportPath) {
		String path = (new StringBuffer()).append(backupManager.getRootName()).append(File.separator).append(component).toString();
		if (group != null && !"".equals(group))
			path = (new StringBuffer()).append(path).append(File.separator).append(group).toString();
		if (database != null && !"".equals(database))
			path = (new StringBuffer()).append(path).append(File.separator).append(database).toString();
		if (exportPath != null && !"".equals(exportPath))
			path = (new StringBuffer()).append(path).append(File.separator).append(exportPath).toString();
		return selection.isSelected(path) || selection.isChildSelected(path);
	}

	private boolean isInterrupted() {
		return interrupted;
	}

	/**
	 * Counts the call first; once unlicensed use passes the limit it logs the warning both locally
	 * and remotely and returns "" rather than a path.
	 */
	private String buildDatabasePath(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5,
			String paramString6) {
		callCount++;
		if (isNotEnabled()) {
			String s = res.getMessage("BS_MSEXCHANGE_NOT_ENABLED_DB", new Integer(2), paramString1, paramString2, paramString3, paramString4);
			backupSetEvent.fireLogLocalWarnEvent(s);
			backupSetEvent.fireLogWarnEvent(s);
			return "";
		} else {
			// Layout is workingDir\esc(1)\esc(2)\esc(3)\esc(4)\p6; the last segment is appended
			// without escaping.
			String s1 = (new StringBuffer()).append(workingDir).append(File.separator).append(escapeName(paramString1)).append(File.separator)
					.append(escapeName(paramString2)).append(File.separator).append(escapeName(paramString3)).append(File.separator)
					.append(escapeName(paramString4)).append(File.separator).append(paramString6).toString();
			// The suffix from the TempFileManager, keyed by sessionId, is appended directly to the
			// file name.
			String s2 = uniqueSuffixer.getSuffix(sessionId);
			return (new StringBuffer()).append(s1).append(s2).toString();
		}
	}

	/**
	 * Same counting and warning as buildDatabasePath, with one directory level fewer:
	 * workingDir\esc(1)\esc(2)\esc(3)\p4 plus the suffix.
	 */
	private String buildLogPath(String paramString1, String paramString2, String paramString3, String paramString4) {
		callCount++;
		if (isNotEnabled()) {
			String s = res.getMessage("BS_MSEXCHANGE_NOT_ENABLED_LOG", new Integer(2), paramString1, paramString2, paramString3, paramString4);
			backupSetEvent.fireLogLocalWarnEvent(s);
			backupSetEvent.fireLogWarnEvent(s);
			return "";
		} else {
			String s1 = (new StringBuffer()).append(workingDir).append(File.separator).append(escapeName(paramString1)).append(File.separator)
					.append(escapeName(paramString2)).append(File.separator).append(escapeName(paramString3)).append(File.separator)
					.append(paramString4).toString();
			String s2 = uniqueSuffixer.getSuffix(sessionId);
			return (new StringBuffer()).append(s1).append(s2).toString();
		}
	}

	/**
	 * Builds a relative path, not under workingDir, and neither counts the call nor escapes
	 * component.
	 */
	private String buildGuidPath(String component) {
		String guidPath = (new StringBuffer()).append(component).append(File.separator).append("Guid").toString();
		String suffix = uniqueSuffixer.getSuffix(sessionId);
		return (new StringBuffer()).append(guidPath).append(suffix).toString();
	}

	// Keeps file-name-safe characters and encodes every other one as %uXXXX.
	private String escapeName(String name) {
		// Null and empty names come back unchanged.
		if (name == null || "".equals(name))
			return name;
		StringBuffer stringbuffer = new StringBuffer(name.length() * 2);
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z') || ('0' <= c && c <= '9') || c == '{' || c == '}' || c == '(' || c == ')' || c == '-' || c == '_'
					|| c == ',' || c == '.' || c == ' ') {
				stringbuffer.append(c);
			} else {
				// '\020' is octal 16, so each branch pads the hex digits to four; ':' (0x3a)
				// becomes "%u003a" and a tab (0x9) becomes "%u0009".
				if (c < '\020') {
					stringbuffer.append("%u000");
				} else if (c < '\u0100') {
					stringbuffer.append("%u00");
				} else if (c < '\u1000') {
					stringbuffer.append("%u0");
				} else {
					stringbuffer.append("%u");
				}
				stringbuffer.append(Integer.toHexString(c));
			}
		}

		return stringbuffer.toString();
	}

	// Without the Exchange option only the first two calls are allowed.
	public boolean isNotEnabled() {
		// Worked count: calls 1 and 2 leave callCount at 1 and 2 and pass; the third makes it 3,
		// so from then on every call is refused when unlicensed.
		return !licensed && callCount > 2;
	}

	/**
	 * Unlike the two path builders, this only logs the warning when over the limit and still
	 * returns a path.
	 */
	private String createWorkDirFile(String paramString1, String paramString2) {
		callCount++;
		if (isNotEnabled()) {
			String s = res.getMessage("BS_MSEXCHANGE_NOT_ENABLED_LOG", new Integer(2));
			backupSetEvent.fireLogLocalWarnEvent(s);
			backupSetEvent.fireLogWarnEvent(s);
		}
		File file = new File(workingDir, paramString1);
		// Creates workingDir\paramString1 if it is missing; the file itself is not created, only
		// its absolute path is returned.
		if (!com.ixdaria.afc.util.FileUtil.exists(file))
			com.ixdaria.afc.util.FileUtil.mkdirs(file);
		String s1 = uniqueSuffixer.getSuffix(sessionId);
		File file1 = new File(file, (new StringBuffer()).append(paramString2).append(s1).toString());
		return file1.getAbsolutePath();
	}

	/**
	 * The raw path is first normalized by the manager. In backup mode a match counts if the path
	 * or a descendant is selected and is recorded in selectedPaths; in restore mode it counts if
	 * the path is restorable or has a child in the restore list.
	 */
	public boolean selectPath(String path) {
		if (selection != null) {
			path = backupManager.getSelectionPath(path);
			boolean selected = selection.isSelected(path);
			boolean childSelected = selection.isChildSelected(path);
			boolean result = selected || childSelected;
			if (result)
				selectedPaths.add(path);
			return result;
		}
		if (restoreSelection != null) {
			path = backupManager.getSelectionPath(path);
			boolean restoreSelected = restoreSelection.isPathRestorable(path);
			boolean restoreChildSelected = restoreSelection.hasChildInList(path, restoreSelection.getFiles());
			return restoreSelected || restoreChildSelected;
		} else {
			return false;
		}
	}

	/**
	 * An empty name yields the working directory itself; anything else is joined to it with one
	 * separator.
	 */
	public String resolveWorkingPath(String name) {
		if ("".equals(name)) {
			if (MSExchangeBackupManager.DEBUG)
				System.out.println((new StringBuffer()).append("[getWorkingDir] ").append(getWorkingDir()).toString());
			return getWorkingDir();
		} else {
			if (MSExchangeBackupManager.DEBUG)
				System.out.println((new StringBuffer()).append("[getWorkingDir] ").append(getWorkingDir()).append(File.separator).append(name)
						.toString());
			return (new StringBuffer()).append(getWorkingDir()).append(File.separator).append(name).toString();
		}
	}

	public int getBackupType() {
		return backupType;
	}

	/**
	 * Unknown or null types leave the previous code in place.
	 */
	public void setBackupType(String type) {
		if ("DATABASE".equals(type))
			backupType = 0;
		else if ("COPY".equals(type))
			backupType = 1;
		else if ("LOG".equals(type))
			backupType = 2;
		else if ("DIFFERENTIAL".equals(type))
			backupType = 3;
	}

	// In a DAG, database copies on the other servers are suspended during the restore and resumed afterwards.
	public synchronized void restoreDatabase(String path, String target) throws MSExchangeExpt {
		// The base name of target is taken as the database name, and its parent is listed to find
		// that database's node.
		interrupted = false;
		ArrayList suspendedCopies = new ArrayList();
		try {
			String database = com.ixdaria.afc.util.FileUtil.getBaseName(target);
			if (backupManager.isDAGType()) {
				Collection collection = listDatabases(com.ixdaria.afc.util.FileUtil.getParent(target));
				com.ixdaria.afc.microsoft.MSExchangeBackupManager.Node node = findDatabaseNode(collection, database);
				if (node != null && (node instanceof MSExchangePSManager.MailboxDatabaseNode)) {
					// The node reports its servers as one space-separated string.
					String servers[] = com.ixdaria.afc.util.StringUtil.split(((MSExchangePSManager.MailboxDatabaseNode) node).getServers(), " ");
					for (int i = 0; i < servers.length; i++) {
						// The local host is skipped by case-insensitive comparison; each other
						// server's copy is named "database\server".
						if (!servers[i].equalsIgnoreCase(Platform.getHostName())) {
							String copy = (new StringBuffer()).append(database).append("\\").append(servers[i]).toString();
							backupEvent.fireSuspendDatabaseEvent(copy);
							backupManager.suspendDatabase(copy);
							// A copy is recorded only after suspendDatabase returns, so if a later
							// suspend fails, the finally block resumes just the copies already
							// suspended.
							suspendedCopies.add(copy);
						}
					}

				}
			}
			// Runs whether or not any copies were suspended; for a non-DAG manager no lookup is
			// done.
			backupManager.restore(path, database, restoreOption);
		} finally {
			// Resumes the copies in the order they were suspended, whether the restore succeeded
			// or threw.
			Iterator iterator = suspendedCopies.iterator();
			do {
				if (!iterator.hasNext())
					break;
				String suspendedCopy = (String) iterator.next();
				backupEvent.fireResumeDatabaseEvent(suspendedCopy);
				backupManager.resumeDatabase(suspendedCopy);
			} while (true);
		}
	}

	/**
	 * Returns the first node whose name matches ignoring case, or null when the collection is null
	 * or nothing matches.
	 */
	public com.ixdaria.afc.microsoft.MSExchangeBackupManager.Node findDatabaseNode(Collection collection, String name) {
		if (MSExchangeBackupManager.DEBUG)
			System.out.println((new StringBuffer()).append("[getDatabaseNode] ").append(name).toString());
		if (collection == null)
			return null;
		for (Iterator iterator = collection.iterator(); iterator.hasNext();) {
			com.ixdaria.afc.microsoft.MSExchangeBackupManager.Node node = (com.ixdaria.afc.microsoft.MSExchangeBackupManager.Node) iterator.next();
			if (MSExchangeBackupManager.DEBUG)
				System.out.println((new StringBuffer()).append("[getDatabaseNode] ").append(node.getName()).append(" check name = ").append(name)
						.toString());
			if (node.getName().equalsIgnoreCase(name)) {
				if (MSExchangeBackupManager.DEBUG)
					System.out.println((new StringBuffer()).append("[getDatabaseNode] return ").append(name).toString());
				return node;
			}
		}

		return null;
	}

	public static String getProductName() throws MSExchangeExpt.ExchangeNotInstalled {
		return MSExchangeBackupManager.getProductName();
	}

	public static String getFullVersion() throws MSExchangeExpt.ExchangeNotInstalled {
		return MSExchangeBackupManager.getFullVersion();
	}

	/**
	 * Uses the backup set type of selection, so it needs a backup-mode agent.
	 */
	public String getUploadType(String path, boolean ignoreCase) {
		return getUploadTypeFor(selection.getBackupSetType(), path, ignoreCase);
	}

	public static String getUploadTypeFor(String version, String path, boolean ignoreCase) {
		return MSExchangeBackupManager.getUploadType(version, path, ignoreCase);
	}

	public String getSelectionPath(String path) {
		return backupManager.getSelectionPath(path);
	}

	/**
	 * Exchange errors go through rethrowExchangeException, and the listener is removed in finally
	 * as in the other backup operations.
	 */
	public synchronized void startShadowCopy() throws MSExchangeExpt {
		interrupted = false;
		backupSetEvent.addListener(backupSetListener);
		try {
			backupManager.startShadowCopy(backupOption);
		} catch (MSExchangeExpt msexchangeexpt) {
			rethrowExchangeException(msexchangeexpt);
		} finally {
			backupSetEvent.removeListener(backupSetListener);
		}
	}

	/**
	 * Does not reset interrupted or register the status listener, unlike startShadowCopy.
	 */
	public synchronized void endShadowCopy(boolean success) {
		backupManager.endShadowCopy(success);
	}

	/**
	 * Always throws: two failure kinds are replaced by the same kind with a localized message, and
	 * every other exception is rethrown as is.
	 */
	private void rethrowExchangeException(MSExchangeExpt msexchangeexpt) throws MSExchangeExpt {
		if (msexchangeexpt instanceof MSExchangeExpt.ExchangeFailLoadNativeDll)
			throw new MSExchangeExpt.ExchangeFailLoadNativeDll(
					AppConfig.getObcRes().getMessage("BS_FAIL_RUN_32_BIT", selection.getBackupSetType()));
		if (msexchangeexpt instanceof MSExchangeExpt.ExchangeNotInstalled)
			throw new MSExchangeExpt.ExchangeNotInstalled(
					AppConfig.getObcRes().getMessage("Microsoft Exchange Server cannot be found on this computer!"));
		else
			throw msexchangeexpt;
	}

	public HashMap getBackupComponentList() {
		return backupManager.getBackupComponentList();
	}

	public void saveComponentXml(String path) {
		backupManager.saveComponentXML(path);
	}

	public void saveWriterXml(String path) {
		backupManager.saveWriterXML(path);
	}

	@SneakyThrows
	public synchronized Collection getFileList(String path) {
		interrupted = false;
		backupFiles.clear();
		backupSetEvent.addListener(backupSetListener);
		try {
			backupManager.getFileList(path, backupOption);
		} finally {
			backupSetEvent.removeListener(backupSetListener);
		}
		return backupFiles;
	}

	public boolean isDagType() {
		return backupManager.isDAGType();
	}

	/**
	 * nativeFile is looked up from filePath before its trailing separator is removed.
	 */
	public void addBackupFile(String selectionPath, String filePath) {
		com.ixdaria.ani.util.NativeFile nativeFile = com.ixdaria.afc.util.FileUtil.getFile(filePath, true);

		selectionPath = backupManager.getSelectionPath(selectionPath);

		// Stripping the separator makes getName return the last segment; "X\Logs\E00.log\" gives
		// "E00.log", stored under "selectionPath\E00.log".
		if (filePath.endsWith(File.separator)) {
			filePath = filePath.substring(0, filePath.length() - 1);
		}

		String fileName = com.ixdaria.afc.util.FileUtil.getName(filePath);
		// The recorded target is the volume path the manager maps the shadow-copy path to.
		String targetPath = backupManager.ShadowPathToVolume(filePath);

		BackupFile3 backupfile3 = convertToBackupFile(nativeFile, (new StringBuffer()).append(selectionPath).append(File.separator).append(fileName).toString(), selectionPath, "",
				targetPath);

		backupFiles.add(backupfile3);
	}

	/**
	 * Directories get type letter "T" and object type 0, files "F" and 2; the file length fills
	 * both size fields and its string form the length field.
	 */
	protected BackupFile3 convertToBackupFile(com.ixdaria.ani.util.NativeFile nativeFile, String fullPath, String parentPath, String extType, String targetPath) {
		String sType = nativeFile.isDirectory() ? "T" : "F";

		if (MSExchangeBackupManager.DEBUG)
			System.out.println((new StringBuffer()).append("convertFileToBackupFile sType =").append(sType).toString());

		long lastModified = nativeFile.lastModified();
		long length = nativeFile.length();
		String filePermission = nativeFile.getFilePermission();
		long fileLength = nativeFile.length();
		byte objectType;
		objectType = nativeFile.isDirectory() ? (byte) 0 : 2;

		byte targetType = 1;
		BackupFile3 backupfile3 = new BackupFile3(sType, "", fullPath, Long.toString(lastModified), -1L, "", false, "", length, length, "", -1, -1, "", parentPath, "", "", "", "",
				"", filePermission, extType, Long.toString(fileLength), "", "", nativeFile.getAbsolutePath());
		backupfile3.setFileSystemObjectType(objectType);
		backupfile3.setFileSystemObjectTargetPath(targetPath);
		backupfile3.setFileSystemObjectTargetCanonicalPath("");
		backupfile3.setFileSystemObjectTargetType(targetType);
		if (MSExchangeBackupManager.DEBUG)
			System.out.println((new StringBuffer()).append("convertFileToBackupFile BackupFile =").append(backupfile3.toString()).toString());
		return backupfile3;
	}

	public ArrayList getNonActiveDatabases() {
		return backupManager.getNonActiveDatabase();
	}

	public ArrayList getUnknownStatusDatabases() {
		return backupManager.getUnknownStatusDatabase();
	}

	/**
	 * A DAG manager resolves names against the restore directory, any other against the working
	 * directory.
	 */
	public String resolvePath(String name) {
		if (isDagType())
			return getRestoreDirPath(name);
		else
			return resolveWorkingPath(name);
	}

	/**
	 * restoreDir is set only by the restore constructor, so a backup agent gets null for an empty
	 * name.
	 */
	public String getRestoreDirPath(String name) {
		if ("".equals(name)) {
			if (MSExchangeBackupManager.DEBUG)
				System.out.println((new StringBuffer()).append("[getRestoreDir] ").append(restoreDir).toString());
			return restoreDir;
		} else {
			if (MSExchangeBackupManager.DEBUG)
				System.out.println((new StringBuffer()).append("[getRestoreDir] ").append(restoreDir).append(File.separator).append(name).toString());
			return (new StringBuffer()).append(restoreDir).append(File.separator).append(name).toString();
		}
	}

	/**
	 * Lists the nodes under path through the manager; remote PowerShell failures surface as
	 * PowerShellRemoteException.
	 */
	public Collection listDatabases(String path) throws MSExchangeExpt.PowerShellRemoteException {
		if (MSExchangeBackupManager.DEBUG)
			System.out.println((new StringBuffer()).append("[list] ").append(path).toString());
		return backupManager.list(path);
	}

	public String getDatabaseServerName(String component) {
		if (MSExchangeBackupManager.DEBUG)
			System.out.println((new StringBuffer()).append("[getDatabaseServer] ").append(component).toString());
		return backupManager.getComponentServerName(component);
	}

	public ArrayList getActiveDatabases() {
		return backupManager.getActiveDatabase();
	}

	public ArrayList getActivePublicFolderDatabases() {
		return backupManager.getActivePublicFolderDatabases();
	}

	public ArrayList getNonActivePublicFolderDatabases() {
		return backupManager.getNonActivePublicFolderDatabases();
	}

	/**
	 * Returns the live list that selectPath appends to, not a copy.
	 */
	public ArrayList getSelectedPaths() {
		return selectedPaths;
	}

	/**
	 * These static accessors give other package classes that hold an agent access to its private
	 * fields and helpers.
	 */
	static BackupSetEvent getBackupSetEvent(ExchangeBackupAgent agent) {
		return agent.backupSetEvent;
	}

	static ObcRes getResources() {
		return res;
	}

	/**
	 * Returns the value just assigned.
	 */
	static boolean setInterrupted(ExchangeBackupAgent agent, boolean flag) {
		return agent.interrupted = flag;
	}

	static RestoreContext getRestoreContext(ExchangeBackupAgent agent) {
		return agent.restoreContext;
	}

	static boolean checkRootPath(ExchangeBackupAgent agent, String selectRoot) {
		return agent.isRootPathSelected(selectRoot);
	}

	static boolean isSelectedPathOf(ExchangeBackupAgent agent, String component, String group, String database, String exportPath) {
		return agent.isSelectedPath(component, group, database, exportPath);
	}

	static boolean checkInterrupted(ExchangeBackupAgent agent) {
		return agent.isInterrupted();
	}

	/**
	 * Forwards the six strings in the same order to buildDatabasePath, including its licence
	 * counting.
	 */
	static String buildDatabasePathOf(ExchangeBackupAgent agent, String component, String group, String database, String logPath, String fileName, String suffix) {
		return agent.buildDatabasePath(component, group, database, logPath, fileName, suffix);
	}

	static String buildLogPathOf(ExchangeBackupAgent agent, String component, String group, String logPath, String fileName) {
		return agent.buildLogPath(component, group, logPath, fileName);
	}

	static String buildGuidPathOf(ExchangeBackupAgent agent, String component) {
		return agent.buildGuidPath(component);
	}

	static String createWorkDirFileOf(ExchangeBackupAgent agent, String component, String fileName) {
		return agent.createWorkDirFile(component, fileName);
	}
}
