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
	private MSExchangeBackupEvent.Listener eventListener = new LogEventAdapter(this);
	private BackupSetListener backupSetListener = new StatusFlagListener(this);
	private MSExchangeBackupEvent.Listener restoreListener = new RestoreEventAdapter(this);
	private MSExchangeBackupManager.BackupOption backupOption = new BackupOptionImpl(this);
	MSExchangeBackupManager.RestoreOption restoreOption;
	private MSExchangeBackupEvent backupEvent;
	private boolean interrupted;
	private com.ixdaria.afc.util.TempFileManager uniqueSuffixer;
	private int callCount;
	private boolean licensed;
	private String workingDir;
	private BackupSet selection;
	protected long sessionId;
	private BackupSetEvent backupSetEvent;
	private MSExchangeBackupManager backupManager;
	private RestoreSet restoreSelection;
	private RestoreContext restoreContext;
	private int backupType;
	private String restoreDir;
	private ArrayList backupFiles;
	private ArrayList selectedPaths;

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
		// The log listener is attached before the manager is given backupEvent. licensed is read
		// last, from the app config.
		backupEvent.addListener(eventListener);
		backupManager = createBackupManager(paramBackupProfile.getBackupSetType(), backupEvent);
		licensed = paramAppConfig.getBackupSetList().isExchangeEnabled();
	}

	public ExchangeBackupAgent(String paramString1, RestoreSet paramRestoreSet, RestoreContext paramRestoreContext, String paramString2)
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
		workingDir = paramString1;
		restoreSelection = paramRestoreSet;
		restoreContext = paramRestoreContext;
		// The restore listener is used instead of the log listener. licensed and backupSetEvent
		// are never set here.
		backupEvent.addListener(restoreListener);
		backupManager = createBackupManager(paramRestoreSet.getBackupSetType(), backupEvent);
		restoreDir = paramString2;
	}

	public static MSExchangeBackupManager createBackupManager(String paramString, MSExchangeBackupEvent paramMSExchangeBackupEvent)
			throws MSExchangeExpt {
		Object obj = null;
		try {
			// Three load failures are turned into a plain MSExchangeExpt with a localized message.
			// Any other MSExchangeExpt passes through unchanged.
			obj = MSExchangeBackupManager.getInstance(paramMSExchangeBackupEvent, paramString);
		} catch (MSExchangeExpt.ExchangeFailLoadNativeDll exchangefailloadnativedll) {
			throw new MSExchangeExpt(AppConfig.getObcRes().getMessage("BS_FAIL_RUN_32_BIT",
					MSExchangeBackupManager.getExchangeDisplayName(paramString)));
		} catch (MSExchangeExpt.ExchangeNotInstalled exchangenotinstalled) {
			throw new MSExchangeExpt(AppConfig.getObcRes().getMessage("Microsoft Exchange Server cannot be found on this computer!"));
		} catch (MSExchangeExpt.ExchangeVersionMismatch exchangeversionmismatch) {
			throw new MSExchangeExpt(AppConfig.getObcRes().getMessage("BS_EXCHANGE_VERSION_MISMATCH"));
		}
		return ((com.ixdaria.afc.microsoft.MSExchangeBackupManager) (obj));
	}

	@SneakyThrows
	public synchronized void backupDatabase() {
		// interrupted is reset so a stop from an earlier run does not end this one. The listener
		// is attached only for this call and removed in finally, so it never gets events from
		// later work on the shared BackupSetEvent.
		interrupted = false;
		backupSetEvent.addListener(backupSetListener);
		try {
			backupManager.backupDatabase(backupOption);
		} finally {
			backupSetEvent.removeListener(backupSetListener);
		}
	}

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
		String root = backupManager.getRootName() + File.separator;
		for (Iterator it = restoreSelection.getFiles().iterator(); it.hasNext();) {
			Object o = it.next();
			String path = o instanceof RestoreFile ? ((RestoreFile) o).getFullPath() : String.valueOf(o);
			if (path.startsWith(root) || path.startsWith(File.separator + root))
				return true;
		}
		return false;
	}

	private boolean isRootPathSelected(String paramString) {
		String s = (new StringBuffer()).append(backupManager.getRootName()).append(File.separator).append(paramString).toString();
		// A path counts when it is selected itself or when something under it is selected.
		return selection.isSelected(s) || selection.isChildSelected(s);
	}

	private boolean isSelectedPath(String paramString1, String paramString2, String paramString3, String paramString4) {
		String s = (new StringBuffer()).append(backupManager.getRootName()).append(File.separator).append(paramString1).toString();
		// Null or empty parts are skipped, so no separator is doubled. Root "R" with "A", "", "C",
		// null gives "R\A\C" on Windows.
		if (paramString2 != null && !"".equals(paramString2))
			s = (new StringBuffer()).append(s).append(File.separator).append(paramString2).toString();
		if (paramString3 != null && !"".equals(paramString3))
			s = (new StringBuffer()).append(s).append(File.separator).append(paramString3).toString();
		if (paramString4 != null && !"".equals(paramString4))
			s = (new StringBuffer()).append(s).append(File.separator).append(paramString4).toString();
		return selection.isSelected(s) || selection.isChildSelected(s);
	}

	private boolean isInterrupted() {
		return interrupted;
	}

	private String buildDatabasePath(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5,
			String paramString6) {
		// The count rises on every call, refused or not, so refused calls also use up the two
		// allowed calls.
		callCount++;
		// When refused, the warning goes to both the local log and the server log. The caller gets
		// "" instead of a path.
		if (isNotEnabled()) {
			String s = res.getMessage("BS_MSEXCHANGE_NOT_ENABLED_DB", new Integer(2), paramString1, paramString2, paramString3, paramString4);
			backupSetEvent.fireLogLocalWarnEvent(s);
			backupSetEvent.fireLogWarnEvent(s);
			return "";
		} else {
			// The four name parts are escaped, but paramString6 is appended as it stands.
			// paramString5 is not used in the path.
			String s1 = (new StringBuffer()).append(workingDir).append(File.separator).append(escapeName(paramString1)).append(File.separator)
					.append(escapeName(paramString2)).append(File.separator).append(escapeName(paramString3)).append(File.separator)
					.append(escapeName(paramString4)).append(File.separator).append(paramString6).toString();
			// The suffix from uniqueSuffixer for this session is appended to the whole path, not
			// to the directory.
			String s2 = uniqueSuffixer.getSuffix(sessionId);
			return (new StringBuffer()).append(s1).append(s2).toString();
		}
	}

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

	private String buildGuidPath(String paramString) {
		String s = (new StringBuffer()).append(paramString).append(File.separator).append("Guid").toString();
		String s1 = uniqueSuffixer.getSuffix(sessionId);
		return (new StringBuffer()).append(s).append(s1).toString();
	}

	// Keeps file-name-safe characters and encodes every other one as %uXXXX.
	private String escapeName(String paramString) {
		if (paramString == null || "".equals(paramString))
			return paramString;
		StringBuffer stringbuffer = new StringBuffer(paramString.length() * 2);
		for (int i = 0; i < paramString.length(); i++) {
			char c = paramString.charAt(i);
			if (('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z') || ('0' <= c && c <= '9') || c == '{' || c == '}' || c == '(' || c == ')' || c == '-' || c == '_'
					|| c == ',' || c == '.' || c == ' ') {
				stringbuffer.append(c);
			} else {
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
		// callCount is raised before this check, so the first two path requests (counts 1 and 2)
		// pass and the third (3 > 2) is refused. Only the backup constructor sets licensed.
		return !licensed && callCount > 2;
	}

	private String createWorkDirFile(String paramString1, String paramString2) {
		callCount++;
		// This logs the same warning as the path builders, but the path is still built and
		// returned afterwards.
		if (isNotEnabled()) {
			String s = res.getMessage("BS_MSEXCHANGE_NOT_ENABLED_LOG", new Integer(2));
			backupSetEvent.fireLogLocalWarnEvent(s);
			backupSetEvent.fireLogWarnEvent(s);
		}
		File file = new File(workingDir, paramString1);
		// The directory is created only when it is missing, so repeated calls for the same
		// directory are harmless.
		if (!com.ixdaria.afc.util.FileUtil.exists(file))
			com.ixdaria.afc.util.FileUtil.mkdirs(file);
		String s1 = uniqueSuffixer.getSuffix(sessionId);
		File file1 = new File(file, (new StringBuffer()).append(paramString2).append(s1).toString());
		return file1.getAbsolutePath();
	}

	public boolean selectPath(String paramString) {
		// A backup selection takes precedence. Only in backup mode are matched paths recorded in
		// selectedPaths. In restore mode this only answers. With neither selection it is always
		// false.
		if (selection != null) {
			paramString = backupManager.getSelectionPath(paramString);
			boolean selected = selection.isSelected(paramString);
			boolean childSelected = selection.isChildSelected(paramString);
			boolean result = selected || childSelected;
			if (result)
				selectedPaths.add(paramString);
			return result;
		}
		if (restoreSelection != null) {
			paramString = backupManager.getSelectionPath(paramString);
			boolean restoreSelected = restoreSelection.isPathRestorable(paramString);
			boolean restoreChildSelected = restoreSelection.hasChildInList(paramString, restoreSelection.getFiles());
			boolean restoreResult = restoreSelected || restoreChildSelected;
			return restoreResult;
		} else {
			return false;
		}
	}

	public String resolveWorkingPath(String paramString) {
		// An empty name gives the working directory itself, with no trailing separator.
		if ("".equals(paramString)) {
			if (MSExchangeBackupManager.DEBUG)
				System.out.println((new StringBuffer()).append("[getWorkingDir] ").append(getWorkingDir()).toString());
			return getWorkingDir();
		} else {
			if (MSExchangeBackupManager.DEBUG)
				System.out.println((new StringBuffer()).append("[getWorkingDir] ").append(getWorkingDir()).append(File.separator).append(paramString)
						.toString());
			return (new StringBuffer()).append(getWorkingDir()).append(File.separator).append(paramString).toString();
		}
	}

	public int getBackupType() {
		return backupType;
	}

	public void setBackupType(String paramString) {
		// An unknown string leaves backupType unchanged. The default is 0 (DATABASE).
		if ("DATABASE".equals(paramString))
			backupType = 0;
		else if ("COPY".equals(paramString))
			backupType = 1;
		else if ("LOG".equals(paramString))
			backupType = 2;
		else if ("DIFFERENTIAL".equals(paramString))
			backupType = 3;
	}

	// In a DAG, database copies on the other servers are suspended during the restore and resumed afterwards.
	public synchronized void restoreDatabase(String paramString, String paramString1) throws MSExchangeExpt {
		// Copies on every server except this host (compared ignoring case) are suspended. A name
		// is added to the list only after its suspend returns, so the finally block resumes only
		// what was suspended, whether or not the restore succeeds.
		interrupted = false;
		ArrayList arraylist = new ArrayList();
		try {
			String s = com.ixdaria.afc.util.FileUtil.getBaseName(paramString1);
			if (backupManager.isDAGType()) {
				Collection collection = listDatabases(com.ixdaria.afc.util.FileUtil.getParent(paramString1));
				com.ixdaria.afc.microsoft.MSExchangeBackupManager.Node node = findDatabaseNode(collection, s);
				if (node != null && (node instanceof MSExchangePSManager.MailboxDatabaseNode)) {
					// getServers() is a space-separated list. Each suspend target is
					// "<database>\<server>".
					String servers[] = com.ixdaria.afc.util.StringUtil.split(((MSExchangePSManager.MailboxDatabaseNode) node).getServers(), " ");
					for (int i = 0; i < servers.length; i++) {
						if (!servers[i].equalsIgnoreCase(Platform.getHostName())) {
							String s2 = (new StringBuffer()).append(s).append("\\").append(servers[i]).toString();
							backupEvent.fireSuspendDatabaseEvent(s2);
							backupManager.suspendDatabase(s2);
							arraylist.add(s2);
						}
					}

				}
			}
			backupManager.restore(paramString, s, restoreOption);
		} finally {
			Iterator iterator = arraylist.iterator();
			do {
				if (!iterator.hasNext())
					break;
				String s1 = (String) iterator.next();
				backupEvent.fireResumeDatabaseEvent(s1);
				backupManager.resumeDatabase(s1);
			} while (true);
		}
	}

	public com.ixdaria.afc.microsoft.MSExchangeBackupManager.Node findDatabaseNode(Collection collection, String paramString) {
		if (MSExchangeBackupManager.DEBUG)
			System.out.println((new StringBuffer()).append("[getDatabaseNode] ").append(paramString).toString());
		if (collection == null)
			return null;
		for (Iterator iterator = collection.iterator(); iterator.hasNext();) {
			com.ixdaria.afc.microsoft.MSExchangeBackupManager.Node node = (com.ixdaria.afc.microsoft.MSExchangeBackupManager.Node) iterator.next();
			if (MSExchangeBackupManager.DEBUG)
				System.out.println((new StringBuffer()).append("[getDatabaseNode] ").append(node.getName()).append(" check name = ").append(paramString)
						.toString());
			if (node.getName().equalsIgnoreCase(paramString)) {
				if (MSExchangeBackupManager.DEBUG)
					System.out.println((new StringBuffer()).append("[getDatabaseNode] return ").append(paramString).toString());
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

	public String getUploadType(String paramString, boolean flag) {
		return getUploadTypeFor(selection.getBackupSetType(), paramString, flag);
	}

	public static String getUploadTypeFor(String paramString1, String paramString2, boolean flag) {
		return MSExchangeBackupManager.getUploadType(paramString1, paramString2, flag);
	}

	public String getSelectionPath(String paramString) {
		return backupManager.getSelectionPath(paramString);
	}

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

	public synchronized void endShadowCopy(boolean flag) {
		backupManager.endShadowCopy(flag);
	}

	/**
	 * This method always throws. The two subtypes are rethrown as the same subtype with a
	 * localized message, so callers can still tell them apart.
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

	public void saveComponentXml(String paramString) {
		backupManager.saveComponentXML(paramString);
	}

	public void saveWriterXml(String paramString) {
		backupManager.saveWriterXML(paramString);
	}

	@SneakyThrows
	public synchronized Collection getFileList(String paramString) {
		interrupted = false;
		// The same list instance is cleared and refilled through addBackupFile during getFileList.
		// A caller that keeps the returned collection will see it emptied by the next call.
		backupFiles.clear();
		backupSetEvent.addListener(backupSetListener);
		try {
			backupManager.getFileList(paramString, backupOption);
		} finally {
			backupSetEvent.removeListener(backupSetListener);
		}
		return backupFiles;
	}

	public boolean isDagType() {
		return backupManager.isDAGType();
	}

	public void addBackupFile(String s, String s1) {
		// The native file is looked up from the path before its trailing separator is removed.
		com.ixdaria.ani.util.NativeFile fileobj = com.ixdaria.afc.util.FileUtil.getFile(s1, true);

		s = backupManager.getSelectionPath(s);

		// The trailing separator is stripped so getName returns the last part. "D:\db\" gives
		// "db", not "".
		if (s1.endsWith(File.separator)) {
			s1 = s1.substring(0, s1.length() - 1);
		}

		String s2 = com.ixdaria.afc.util.FileUtil.getName(s1);
		String s3 = backupManager.ShadowPathToVolume(s1);

		// The stored path is the selection path plus the file name. The selection path becomes the
		// parent, and the shadow path mapped back to its volume becomes the target path.
		BackupFile3 backupfile3 = convertToBackupFile(fileobj, (new StringBuffer()).append(s).append(File.separator).append(s2).toString(), s, "",
				s3);

		backupFiles.add(backupfile3);
	}

	protected BackupFile3 convertToBackupFile(com.ixdaria.ani.util.NativeFile fileobj, String s, String s1, String s2, String s3) {
		// "T" marks a directory and "F" a file. The matching object types below are 0 and 2.
		String sType = fileobj.isDirectory() ? "T" : "F";

		if (MSExchangeBackupManager.DEBUG)
			System.out.println((new StringBuffer()).append("convertFileToBackupFile sType =").append(sType).toString());

		long lastModified = fileobj.lastModified();
		long length = fileobj.length();
		String filePermission = fileobj.getFilePermission();
		long fileLength = fileobj.length();
		byte objectType;
		objectType = fileobj.isDirectory() ? (byte) 0 : 2;
		String s5 = s3;
		String s6 = "";

		byte targetType = 1;
		BackupFile3 backupfile3 = new BackupFile3(sType, "", s, Long.toString(lastModified), -1L, "", false, "", length, length, "", -1, -1, "", s1, "", "", "", "",
				"", filePermission, s2, Long.toString(fileLength), "", "", fileobj.getAbsolutePath());
		backupfile3.setFileSystemObjectType(objectType);
		backupfile3.setFileSystemObjectTargetPath(s5);
		backupfile3.setFileSystemObjectTargetCanonicalPath(s6);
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

	public String resolvePath(String s) {
		// DAG restores resolve against restoreDir, and all others against the working directory.
		if (isDagType())
			return getRestoreDirPath(s);
		else
			return resolveWorkingPath(s);
	}

	public String getRestoreDirPath(String s) {
		// An empty name gives restoreDir itself, with no trailing separator.
		if ("".equals(s)) {
			if (MSExchangeBackupManager.DEBUG)
				System.out.println((new StringBuffer()).append("[getRestoreDir] ").append(restoreDir).toString());
			return restoreDir;
		} else {
			if (MSExchangeBackupManager.DEBUG)
				System.out.println((new StringBuffer()).append("[getRestoreDir] ").append(restoreDir).append(File.separator).append(s).toString());
			return (new StringBuffer()).append(restoreDir).append(File.separator).append(s).toString();
		}
	}

	public Collection listDatabases(String s) throws MSExchangeExpt.PowerShellRemoteException {
		if (MSExchangeBackupManager.DEBUG)
			System.out.println((new StringBuffer()).append("[list] ").append(s).toString());
		return backupManager.list(s);
	}

	public String getDatabaseServerName(String s) {
		if (MSExchangeBackupManager.DEBUG)
			System.out.println((new StringBuffer()).append("[getDatabaseServer] ").append(s).toString());
		return backupManager.getComponentServerName(s);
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

	public ArrayList getSelectedPaths() {
		return selectedPaths;
	}

	/**
	 * These are static bridges to private members, for classes that hold a reference to an agent.
	 */
	static BackupSetEvent getBackupSetEvent(ExchangeBackupAgent exchangebackupagent) {
		return exchangebackupagent.backupSetEvent;
	}

	static ObcRes getResources() {
		return res;
	}

	static boolean setInterrupted(ExchangeBackupAgent exchangebackupagent, boolean flag) {
		// Returns the value just assigned.
		return exchangebackupagent.interrupted = flag;
	}

	static RestoreContext getRestoreContext(ExchangeBackupAgent exchangebackupagent) {
		return exchangebackupagent.restoreContext;
	}

	static boolean checkRootPath(ExchangeBackupAgent exchangebackupagent, String s) {
		return exchangebackupagent.isRootPathSelected(s);
	}

	static boolean isSelectedPathOf(ExchangeBackupAgent exchangebackupagent, String s, String s1, String s2, String s3) {
		return exchangebackupagent.isSelectedPath(s, s1, s2, s3);
	}

	static boolean checkInterrupted(ExchangeBackupAgent exchangebackupagent) {
		return exchangebackupagent.isInterrupted();
	}

	static String buildDatabasePathOf(ExchangeBackupAgent exchangebackupagent, String s, String s1, String s2, String s3, String s4, String s5) {
		return exchangebackupagent.buildDatabasePath(s, s1, s2, s3, s4, s5);
	}

	static String buildLogPathOf(ExchangeBackupAgent exchangebackupagent, String s, String s1, String s2, String s3) {
		return exchangebackupagent.buildLogPath(s, s1, s2, s3);
	}

	static String buildGuidPathOf(ExchangeBackupAgent exchangebackupagent, String s) {
		return exchangebackupagent.buildGuidPath(s);
	}

	static String createWorkDirFileOf(ExchangeBackupAgent exchangebackupagent, String s, String s1) {
		return exchangebackupagent.createWorkDirFile(s, s1);
	}
}
