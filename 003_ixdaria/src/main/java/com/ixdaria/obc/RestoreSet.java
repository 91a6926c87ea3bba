package com.ixdaria.obc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.ixdaria.afc.util.CommonUtil;
import com.ixdaria.obc.core.AppConfig;

/**
 * Tracks what to restore for one backup set. files holds selected entries, skippedFiles holds
 * deselected entries beneath them, and excludedPaths holds filters checked before either list.
 */
public class RestoreSet {
	/**
	 * When defined, this temp dir is used for storing restore sets instead of the backup set location.
	 */
	public static final String debugTempDirOverride = System.getProperty("com.ixdaria.obc.core.profile.RestoreSet.DEBUG_ENFORCE_TEMPDIR");
	/**
	 * The override applies only when the property is non-empty, and it is trimmed.
	 */
	public static final String tempDirOverride = (debugTempDirOverride!=null && !"".equals(debugTempDirOverride))? debugTempDirOverride.trim() : null;

	private final static String systemTempDir = System.getProperty("java.io.tmpdir");

	//comparator used to sort the file lists
	private Comparator comparator = new BackupJobComparator(this);
	protected BackupSetEntry restoreJob;

	protected String timestamp;
	protected ArrayList files;
	protected ArrayList skippedFiles;
	protected ArrayList excludedPaths;
	protected AppConfig owner;
	protected boolean enabled = true;
	protected String dateFilter;
	protected CryptoSettings storage = null;

	public RestoreSet(AppConfig owner) {
		this(owner, new BackupSetEntry("", "", "FILE", "", ""));
	}

	public RestoreSet(AppConfig owner, BackupSetEntry restoreJob) {
		this.owner = owner;
		// Creation time in milliseconds. It takes part in equals and is copied by clone.
		this.timestamp = Long.toString(System.currentTimeMillis());
		this.files = new ArrayList();
		this.skippedFiles = new ArrayList();
		this.excludedPaths = new ArrayList();
		this.restoreJob = restoreJob;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setFiles(ArrayList files) {
		this.files = files;
	}

	public ArrayList getFiles() {
		// Sorts the live list in place on every call and returns it without copying.
		Collections.sort(files, comparator);
		return files;
	}

	public void setSkippedFiles(ArrayList skippedFiles) {
		this.skippedFiles = skippedFiles;
	}

	public ArrayList getSkippedFiles() {
		Collections.sort(skippedFiles, comparator);
		return skippedFiles;
	}

	public void setExcludedPaths(ArrayList excludedPaths) {
		this.excludedPaths = excludedPaths;
	}

	public ArrayList getExcludedPaths() {
		return excludedPaths;
	}

	/**
	 * Collects parent directories of selected files and top directories of filters, then collapses
	 * nested ones. A selected entry with no parent is ignored for the "FILE" product. For any
	 * other product it makes the whole result a single "", standing for everything.
	 */
	public ArrayList getRestorePaths() {
		ArrayList paths = new ArrayList(128);
		int size = files.size();
		for (int i = 0; i < size; i++) {
			RestoreFile restoreFile = (RestoreFile) files.get(i);
			String fullPath = restoreFile.getFullPath();
			File file = new File(fullPath);
			String parentPath = file.getParent();
			if (parentPath == null) {
				if ("FILE".equals(getProductName())) {
					continue;
				} else {
					paths.clear();
					paths.add("");
					return paths;
				}
			}

			// Canonicalized only on Windows and never for the Exchange Server or VMware platforms.
			// If canonicalizing fails, the raw parent path is kept.
			if (!"Microsoft Exchange Server".equals(restoreJob.getPlatform()) && !"VMware Virtualization".equals(restoreJob.getPlatform()) && Platform.IS_WINDOWS) {
				try {
					parentPath = new File(parentPath).getCanonicalPath();
				} catch (IOException e) {
					System.out.println(e.getMessage());
				}
			}
			paths.add(parentPath);
		}

		for (int i=0,sz=excludedPaths.size(); i<sz; i++) {
			FileFilter2 ff = (FileFilter2)excludedPaths.get(i);
			String ffPath = ff.getTopDir();

			// Drops one trailing separator unless the path is a root. For example "C:\data\"
			// becomes "C:\data", while "C:\" stays as it is.
			if (new File(ffPath).getParentFile()!= null && ffPath.endsWith(File.separator))
				ffPath = ffPath.substring(0, ffPath.length()-1);

			// Skips filters that are "\\" or "/" themselves, or that sit directly under one of
			// them.
			if ((ffPath.startsWith("\\\\") || ffPath.startsWith("/"))
				&& ("\\\\".equals(ffPath) || "/".equals(ffPath) || new File(ffPath).getParent().equals("\\\\") || new File(ffPath).getParent().equals("/"))) {
				continue;
			}

			File f = new File(ffPath);
			if (Platform.IS_WINDOWS) {
				try {
					ffPath = f.getCanonicalPath();
				} catch (Exception e) {
					ffPath = f.getAbsolutePath();
				}
			}
			paths.add(ffPath);
		}

		removeNestedPaths(paths);
		return paths;
	}

	/**
	 * Removes duplicates and the deeper path of any nested pair, so ancestors survive. After each
	 * removal it recurses from the start, because indexes have shifted.
	 */
	public void removeNestedPaths(List paths) {
		for (int i=0; i< paths.size(); i++) {
			for(int j=i+1; j< paths.size(); j++) {
				String p1 = (String)paths.get(i);
				String p2 = (String)paths.get(j);
				File f1 = new File(p1);
				File f2 = new File(p2);
				if (f1.equals(f2)) {
					paths.remove(i);
					removeNestedPaths(paths);
					return;
				}

				if (startsWithPath(p1, p2)) {
					// Entries with the same parent are siblings, not nested, and both are kept.
					if (f2.getParentFile()!=null && f1.getParentFile()!= null && f1.getParentFile().equals(f2.getParentFile()))
						continue;

					paths.remove(i);
					removeNestedPaths(paths);
					return;
				} else if (startsWithPath(p2, p1)) {
					if (f2.getParentFile()!=null && f1.getParentFile()!= null && f1.getParentFile().equals(f2.getParentFile()))
						continue;

					paths.remove(j);
					removeNestedPaths(paths);
					return;
				}
			}
		}
	}

	/**
	 * True when some entry in the list lies strictly below rfile and rfile itself appears in that
	 * entry's parent chain.
	 */
	protected boolean hasAncestorIn(RestoreFile rfile, ArrayList list) {
		String fullPath = rfile.getFullPath();
		for (int i=0, sz=list.size(); i<sz; i++) {
			RestoreFile tmp = (RestoreFile)list.get(i);
			String tmpFullPath = tmp.getFullPath();
			if (startsWithPath(tmpFullPath, fullPath) && tmpFullPath.length()>fullPath.length()) {
				RestoreFile ancestor = tmp;
				do {
					if (isSameRestoreFile(ancestor, rfile))
						return true;

					ancestor = ancestor.getParentRestoreFile();
				} while (ancestor != null);
			}
		}
		return false;
	}

	public boolean isCovered(RestoreFile rfile) {
		return (hasAncestorIn(rfile,files) || hasAncestorIn(rfile,skippedFiles));
	}

	/**
	 * Checks if the two rfiles represent the same backup job based on their getFullPath(), getBackupJob(), getInBackupJob(), getFullBackupJob() and getType()
	 * @param rfile1 The 1st RestoreFile.
	 * @param rfile2 The 2nd RestoreFile.
	 * @return True if they represent the same backup job.
	 */
	public static boolean isSameRestoreFile(RestoreFile rfile1, RestoreFile rfile2) {
		// All five fields must match, so the same path from a different backup job counts as a
		// different entry.
		return (rfile1.getFullPath().equals(rfile2.getFullPath()) && rfile1.getBackupJob().equals(rfile2.getBackupJob())
				&& rfile1.getInBackupJob().equals(rfile2.getInBackupJob())
				&& rfile1.getFullBackupJob().equals(rfile2.getFullBackupJob())
				&& rfile1.getType().equals(rfile2.getType()));
	}

	/**
	 * Filter status 0 forces a restore and 1 forbids it. Otherwise the deeper of the nearest
	 * selected ancestor and nearest skipped ancestor decides. For example, with /a selected and
	 * /a/b skipped, /a/b/c is not restored.
	 */
	public boolean shouldRestore(RestoreFile rfile) {
		String fullPath = rfile.getFullPath();
		File f = new File(fullPath);
		int a = FileFilter2.getListStatus(excludedPaths, f);
		if (a==0)
			return true;
		else if (a==1)
			return false;

		RestoreFile rfileA = findAncestorInFiles(rfile);
		if (rfileA == null) //no ancestor found.
			return false;

		RestoreFile rfileB = findAncestorInSkipped(rfile);
		if (rfileB == null) //there's a selected parent and no excluded parent.
			return true;

		return (rfileA.getFullPath().length() > rfileB.getFullPath().length());
	}

	public void restoreWithParents(RestoreFile rfile) throws ConnectionException, ResourceException, IOException, InterruptedException {
		//find out the status of the rfile
		boolean shouldRestore = shouldRestore(rfile);

		//if covered
		if (isCovered(rfile)) {
			if (shouldRestore) {
				restoreFile(rfile);
				restoreFile(rfile);
				restoreFile(rfile);
			} else {
				restoreFile(rfile);
				restoreFile(rfile);
			}
		} else if (!shouldRestore){
			//if uncovered and not restorable
			restoreFile(rfile);
		}
	}

	public void restoreWithChildren(RestoreFile rfile) throws ConnectionException, ResourceException, IOException, InterruptedException {
		boolean shouldRestore = shouldRestore(rfile);

		if (isCovered(rfile)) {
			if (shouldRestore) {
				//if covered and restorable
				restoreFile(rfile);
				// Re-evaluated because restoreFile has just changed both lists.
				boolean shouldAddRfile = shouldRestore(rfile);

				if (isCovered(rfile) && !shouldAddRfile) {
					restoreFile(rfile);
				}
			} else {
				//if covered and not restorable
				restoreFile(rfile);
			}
		} else if (shouldRestore) {
			//if uncovered and restorable
			restoreFile(rfile);
		}
	}

	protected void addSkipped(RestoreFile rfile) {
		skippedFiles.add(rfile);
	}

	protected void addFile(RestoreFile rfile) {
		files.add(rfile);
	}

	/**
	 * Removes every entry whose parent chain contains covered. i-- revisits the slot the next
	 * element shifts into.
	 */
	protected void removeCoveredEntries(RestoreFile covered, ArrayList entries) {
		if (covered == null || entries == null)
			return;
		for (int i=0; i<entries.size(); i++) {
			RestoreFile curEntry = (RestoreFile) entries.get(i);
			if (startsWithPath(curEntry.getFullPath(), covered.getFullPath())) {
				RestoreFile ancestor = curEntry;
				do {
					if (isSameRestoreFile(covered, ancestor)) {
						entries.remove(i--);
						break; // break out of the do...while loop
					} else {
						ancestor = ancestor.getParentRestoreFile();
					}
				} while (ancestor != null);
			}
		}
	}

	protected void removeSkippedChildren(RestoreFile rfile) {
		removeCoveredEntries(rfile, skippedFiles);
	}

	protected void removeFileChildren(RestoreFile rfile) {
		removeCoveredEntries(rfile, files);
	}

	/**
	 * Only the first match is removed; later duplicates stay.
	 */
	protected boolean removeFirstMatch(RestoreFile rfile, ArrayList list) {
		if (rfile == null || list == null)
			return false;

		for (int i=0, sz=list.size(); i<sz; i++) {
			if (isSameRestoreFile(rfile, (RestoreFile) list.get(i))) {
				list.remove(i);
				return true;
			}
		}
		return false;
	}

	protected boolean removeSkipped(RestoreFile rfile) {
		return removeFirstMatch(rfile, skippedFiles);
	}

	protected boolean removeFile(RestoreFile rfile) {
		return removeFirstMatch(rfile, files);
	}

	/**
	 * Toggles rfile. Uncovered entries move in or out of files or skippedFiles directly. Covered
	 * entries first clear everything recorded beneath them.
	 */
	public void restoreFile(RestoreFile rfile) throws ConnectionException, ResourceException, IOException, InterruptedException {
		if (rfile == null)
			return;

		boolean shouldRestore = shouldRestore(rfile);
		boolean isCovered = isCovered(rfile);

		if (!isCovered && !shouldRestore) {
			if (removeSkipped(rfile)) {
				return;
			}
			addFile(rfile);
		} else if (!isCovered && shouldRestore) {
			if (removeFile(rfile)) {
				return;
			}
			addSkipped(rfile);
		} else if (!shouldRestore) {
			removeFileChildren(rfile);
			removeSkippedChildren(rfile);

			// Recomputed because removing the children may change whether an ancestor now selects
			// rfile.
			shouldRestore = shouldRestore(rfile);

			if (shouldRestore) {
				addSkipped(rfile);
			}
		} else {
			// Selecting a covered entry that is already restorable expands it into its restorable
			// children, then drops or skips the entry itself.
			List children = listChildren(rfile);
			for (int i=0, sz=children.size(); i<sz; i++) {
				RestoreFile child = (RestoreFile)children.get(i);
				if (shouldRestore(child)) {
					addFile(child);
				}
			}

			removeSkippedChildren(rfile);

			RestoreFile rfilePrime = findAncestorInFiles(rfile);

			// drop the entry itself from the file list if it was selected, otherwise mark it skipped
			if (rfilePrime != null && isSameRestoreFile(rfilePrime, rfile)) {
				removeFile(rfilePrime);
			} else {
				addSkipped(rfile);
			}
		}
	}

	/**
	 * Returns the longest entry whose path is a string prefix of rfile's path. Prefixes that are
	 * only siblings are rejected; for example, /a/b is not taken as an ancestor of /a/bc because
	 * both have parent /a. The prefix test here is case-sensitive.
	 */
	protected RestoreFile findNearestAncestor(RestoreFile rfile, ArrayList list) {
		if (rfile == null || list == null)
			return null;

		String fullPath = rfile.getFullPath();
		File targetFile = new File(fullPath);
		String tmpPath = "";
		RestoreFile tmp = null;
		for (int i=0, sz=list.size(); i<sz; i++) {
			RestoreFile curRFile = (RestoreFile)list.get(i);
			String curPath = curRFile.getFullPath();
			if (fullPath.startsWith(curPath) && fullPath.length()>=curPath.length() && tmpPath.length()<curPath.length()) {
				File f2 = new File(curPath);
				if (targetFile.equals(f2)) {
					//an entry with the same path only counts when its backup job matches
					if (isSameDateOrAll(rfile.getBackupJob(), curRFile.getBackupJob())) {
						tmp = curRFile;
						tmpPath = curPath;
					}

				} else if (targetFile.getParentFile()== null || f2.getParentFile()== null || !targetFile.getParentFile().equals(f2.getParentFile())) {
					tmp = curRFile;
					tmpPath = curPath;
				}
			}
		}
		return tmp;
	}

	public RestoreFile findAncestorInFiles(RestoreFile rfile) {
		return findNearestAncestor(rfile, files);
	}

	/**
	 * Walks rfile's own parent chain and matches each level exactly against skippedFiles, so the
	 * nearest skipped ancestor, or rfile itself, wins.
	 */
	protected RestoreFile findAncestorInSkipped(RestoreFile rfile) {
		RestoreFile rfileDup = rfile;
		while (rfileDup != null) {
			for (int i=0, sz=skippedFiles.size(); i < sz; i++) {
				RestoreFile tmp = (RestoreFile) skippedFiles.get(i);
				if (isSameRestoreFile(rfileDup, tmp)) {
					return tmp;
				}
			}
			rfileDup = rfileDup.getParentRestoreFile();
		}
		return null;
	}

	public String toString() {
		return restoreJob.getId();
	}

	//checks whether pathA starts with pathB and lies under it; on Windows letters are compared case-insensitively
	private final boolean startsWithPath(String pathA, String pathB)
	{
		// On Windows only ASCII letters compare case-insensitively. isSubPath then confirms the
		// match falls on a directory boundary.
		if (pathA == null || pathB == null || pathB.length() > pathA.length()) {
			return false;
		}

		char[] a = pathA.toCharArray();
		char[] b = pathB.toCharArray();

		int la = pathA.length();
		int lb = pathB.length();
		for (int i=0; i<la && i<lb; i++) {
			char ca = a[i];
			char cb = b[i];
			if (ca != cb) {
				if (!Platform.IS_WINDOWS) return false;
				else if ((ca+32!=cb || !('A'<=ca && ca<='Z' && 'a'<=cb && cb<='z')) &&
						(cb+32!=ca || !('A'<=cb && cb<='Z' && 'a'<=ca && ca<='z')) )
					return false;
			}
		}
		return isSubPath(pathA, pathB);
	}

	protected void loadFileChildren(List result, RestoreFile parent, String showType) throws ConnectionException, ResourceException, IOException, InterruptedException {
		// An empty date filter asks for all backup jobs.
		RestoreListCmd.loadBackupFiles(owner, result, parent.getFullPath(), parent.getVirtualPath(), restoreJob.getType(), dateFilter, 0, -1, showType, null, dateFilter.equals("")?"ALL":"");
	}

	private List listChildren(RestoreFile parent) throws ConnectionException, ResourceException, IOException, InterruptedException {
		List list = new ArrayList();
		loadFileChildren(list, parent, "ALL");
		for (int i=0, sz=list.size(); i<sz; i++) {
			((RestoreFile)list.get(i)).setParentRestoreFile(parent);
		}
		return list;
	}

	/**
	 * An identical entry is always addable. A different entry with the same path blocks the add
	 * when either side is a directory.
	 */
	public boolean isAddable(RestoreFile rfile, ArrayList list) {
		String preset = rfile.getFullPath();
		for (int i=0; i<list.size(); i++) {
			RestoreFile tmp = (RestoreFile)list.get(i);
			if (isSameRestoreFile(tmp, rfile))
				return true;

			if (tmp.getFullPath().equals(preset) && (rfile.isDir() || tmp.isDir())) {
				return false;
			}
		}
		return true;
	}

	public boolean isRestorable(RestoreFile rfile) {
		return (rfile!=null && isAddable(rfile, files));
	}

	protected File getRestoreSetDirectory() {
		return getSetDirectory("RestoreSet");
	}

	public String getJobName() {
		return restoreJob.getId();
	}

	public final String getJobId() {
		return restoreJob.getType();
	}
	public final void setDateFilter(String filter) {
		dateFilter = filter;
	}
	public final String getDateFilter() {
		return dateFilter;
	}

	public String getProductName() {
		return restoreJob.getPlatform();
	}

	public boolean isUsable() {
		// Exchange and virtualization sets stay usable even when disabled.
		return (isExchangeOrVirtual() || enabled);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public BackupSetEntry getRestoreJob() {
		return restoreJob;
	}

	//true when a equals b or b is an ancestor directory of a
	public boolean isSubPath(String a, String b) {
		if (a.equals(b))
			return true;

		File fa = new File(a);
		File fb = new File(b);
		fa = fa.getParentFile();
		while(fa != null) {
			if (fa.equals(fb))
				return true;
			else
				fa = fa.getParentFile();
		}
		return false;
	}

	public boolean equals(Object obj) {
		if (obj!=null && obj instanceof RestoreSet) {
			RestoreSet restoreSet = (RestoreSet)obj;
			// getFiles and getSkippedFiles sort both sets' lists as a side effect.
			return (timestamp.equals(restoreSet.getTimestamp())
					&& getFiles().equals(restoreSet.getFiles())
					&& getSkippedFiles().equals(restoreSet.getSkippedFiles())
					&& excludedPaths.equals(restoreSet.getExcludedPaths())
					&& enabled == restoreSet.isUsable()
					&& restoreJob.equals(restoreSet.getRestoreJob())
					&& dateFilter.equals(restoreSet.getDateFilter()));
		}
		return false;
	}

	/**
	 * Lists and the job are deep-copied through clone. storage is left null and is resolved again
	 * on first use.
	 */
	public Object clone() {
		RestoreSet restoreSet = new RestoreSet(owner);
		restoreSet.timestamp = timestamp;
		restoreSet.files = copyFiles(files);
		restoreSet.skippedFiles = copyFiles(skippedFiles);
		restoreSet.excludedPaths = copyExcludedPaths(excludedPaths);
		restoreSet.enabled = enabled;
		restoreSet.restoreJob = (BackupSetEntry)restoreJob.clone();
		restoreSet.dateFilter = dateFilter;
		return restoreSet;
	}

	protected static ArrayList copyFiles(ArrayList files) {
		ArrayList clonedFiles = new ArrayList();
		for (int i=0; i<files.size(); i++) {
			RestoreFile rfile = (RestoreFile)files.get(i);
			RestoreFile clonedRFile = (RestoreFile)rfile.clone();
			clonedFiles.add(clonedRFile);
		}
		return clonedFiles;
	}

	protected static ArrayList copyExcludedPaths(ArrayList excludedList) {
		ArrayList clonedList = new ArrayList();
		for (int i=0; i<excludedList.size(); i++) {
			FileFilter2 filter = (FileFilter2)excludedList.get(i);
			FileFilter2 clonedFilter = (FileFilter2)filter.clone();
			clonedList.add(clonedFilter);
		}
		return clonedList;
	}

	protected String getProfileName() { return null; }

	public String getDisplayName() {
		return CommonUtil.toDisplayString(getProfileName());
	}

	public boolean isPathRestorable(String path) {
		return checkPathRestorable(path, false);
	}

	protected boolean markMatchingPaths(String path, ArrayList list, boolean matchSign, BackupSkipResult result, boolean found) {
		for (int i=0; i<list.size(); i++) {
			RestoreFile rfile = (RestoreFile)list.get(i);
			String fullPath = rfile.getFullPath();
			// Keeps the longest matching entry found so far in result. Because of this, running
			// skippedFiles after files lets a deeper skip override a selection. found is unchanged
			// when no deeper match exists.
			if (startsWithPath(path, fullPath) && path.length()>=fullPath.length() && result.getPath().length()<fullPath.length()) {
				File f1 = new File(fullPath);
				File f2 = new File(path);

				do {
					if (f2.equals(f1)) {
						result.setPath(fullPath);
						found = matchSign;
						break;
					}
					f2 = f2.getParentFile();
				} while (f2 != null);
			}
		}
		return found;
	}

	public boolean checkPathRestorable(String path, boolean isDef) {
		// With isDef and nothing selected, every path counts as restorable.
		if (isDef && files.size()==0) {
			return true;
		}

		File f = new File(path);
		int a = FileFilter2.getListStatus(excludedPaths, f);
		if (a==0)
			return true;

		else if (a==1)
			return false;

		boolean found = false;

		BackupSkipResult result = new BackupSkipResult("");
		found = markMatchingPaths(path, files, true, result, found);
		found = markMatchingPaths(path, skippedFiles, false, result, found);

		return found;
	}

	protected boolean hasChildInList(String path, ArrayList list) {
		File f1 = new File(path);
		for (int i=0; i<list.size(); i++) {
			RestoreFile rfile = (RestoreFile)list.get(i);
			String fullPath = rfile.getFullPath();
			// Only entries strictly below path count.
			if (startsWithPath(fullPath, path) && fullPath.length()>path.length()) {
				File f2 = new File(fullPath);

				do {
					if (f2.equals(f1)) {
						return true;
					}
					f2 = f2.getParentFile();
				} while (f2 != null);
			}
		}
		return false;
	}

	public boolean isPathCovered(String path) {
		return (hasChildInList(path, files) || hasChildInList(path, skippedFiles));
	}

	public File getDirectory() {
		return getRestoreSetDirectory();
	}

	public String getDisplayLabel() {
		return getProfileName();
	}

	public String getJobType() {
		return restoreJob.getJobType();
	}

	/* Other names the callers use for the members above. */
	/** The backup job (snapshot date) the set restores from: its date filter. */
	public String getBackupJob() { return getDateFilter(); }
	public ArrayList getSelectedFiles() { return getFiles(); }
	public ArrayList getDeselectedFiles() { return getExcludedPaths(); }
	public String getBackupSetId() { return getJobId(); }
	/** The type of the backup set restored from, e.g. "FILE". */
	public String getBackupSetType() { return restoreJob.getPlatform(); }
	public String getType() { return getBackupSetType(); }
	public File getWorkingDir() { return getDirectory(); }
	public File getDataDir() { return getDirectory(); }
	public boolean isSelected(RestoreFile rfile) { return shouldRestore(rfile); }
	public boolean isIncluded(RestoreFile rfile) { return shouldRestore(rfile); }
	public String getExchangeVersion() { return BackupSetHelper.getExchangeVersion(); }
	public String getVersion() { return getExchangeVersion(); }
	public File getTempDir() { return getDirectory(); }
	public String getBackupSetName() { return getJobName(); }
	public String getBackupSetPlatform() { return getProductName(); }
	public ArrayList getFileList() { return getFiles(); }
	/** The Hyper-V server type of the backup set restored from (its server name), "" when unknown. */
	public String getHyperVType() {
		BackupSetCatalog catalog = owner != null ? owner.getBackupSetList() : null;
		BackupSet bset = catalog != null ? catalog.findBackupSet(getBackupSetId()) : null;
		return bset != null ? bset.getServerName() : "";
	}

	public File getBaseDirectory() {
		// A ready owner always uses the system temp dir. Otherwise the backup set location is used
		// if it exists, with the temp dir as the fallback.
		if (owner.isReady()) {
			return new File(systemTempDir);
		}

		BackupSetCatalog catalog = owner.getBackupSetList();
		BackupSet bset = catalog!=null? catalog.findBackupSet(restoreJob.getType()) : null;
		File backupSetLocation = null;
		if (bset != null) {
			backupSetLocation = new File(bset.getLocation());
		}

		if (backupSetLocation != null && CommonUtil.exists(backupSetLocation)) {
			return backupSetLocation;
		}

		return new File(systemTempDir);
	}

	public File getRestoreSetRoot() {
		return getSetDirectory("RestoreSet");
	}

	public File getSetDirectory(String rootName) {
		File base = getBaseDirectory();
		if (tempDirOverride != null) {
			base = new File(tempDirOverride);
		}
		// The result is <base>/<rootName>/<job type>, with the override replacing only the base.
		File setDir = new File(base, rootName);
		return new File(setDir, restoreJob.getType());
	}

	public AppConfig getOwner() {
		return owner;
	}

	public CryptoSettings getStorage() {
		// Cached after the first lookup. The order is: no owner gives empty settings, then the
		// catalog entry, then the user config, then empty settings.
		if (storage!=null) return storage;
		if (owner==null) return storage = CryptoSettings.createEmpty();

		BackupSetCatalog catalog = owner.getBackupSetList();
		BackupSet backupSet = catalog!=null? catalog.findBackupSet(getJobId()) : null;
		if (backupSet!=null) return storage = backupSet.getCryptoSettings();

		storage = owner.getUserConfig().loadCryptoSettings(getJobId());
		if (storage==null) {
			storage = CryptoSettings.createEmpty();
		}
		return storage;
	}

	private boolean isSameDateOrAll(String date1, String date2) {
		// "ALL" or the sentinel date string on either side matches any date.
		if ("ALL".equals(date1) || "ALL".equals(date2))
			return true;

		if ("1970-01-01-00-00-00".equals(date1) || "1970-01-01-00-00-00".equals(date2))
			return true;

		return date1.equals(date2);
	}

	public boolean ensureDirectory(File dir) {
		if (!CommonUtil.exists(dir)) {
			try {
				CommonUtil.mkdirs(dir);
				// The mkdirs outcome is confirmed by checking existence again.
				return CommonUtil.exists(dir);
			} catch (Exception ex) {
				return false;
			}
		} else {
			return true;
		}
	}

	public boolean isWritable(File dir) {
		if (!ensureDirectory(dir)) return false;

		// Writes and deletes one byte. A file already named Test.tmp in dir would be overwritten
		// and then removed.
		File file = new File(dir, "Test.tmp");
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(1);
			} finally {
				out.close();
				file.delete();
			}
			return true;
		} catch (IOException ex) {
			return false;
		}
	}

	private boolean isExchangeOrVirtual() {
		String product = restoreJob.getPlatform();
		return ("Microsoft Exchange Mail (MAPI)".equals(product) || "VMware Virtualization".equals(product)
				|| "Microsoft Windows Virtualization".equals(product));
	}

}
