/*
 * Walks the stored entries of a backup set, under either the source or the destination directory,
 * and sorts each file and directory by the include and exclude lists. scanSource and
 * scanDestination start a recursive walk from the root. At each level the walk lists entries
 * through the store, resolves link entries and asks the matching helpers whether the entry is
 * selected. It then records the entry as skipped, recurses into a directory, or deletes it through
 * the store and records it in the copied list. nextId, visitedDirs, warning and the detected
 * separator are never reset, so a second scan on the same collector continues from the first one's
 * state. The source walk lets an empty id or session in a same-kind include match any file, while
 * the destination walk uses strict variants that demand exact equality.
 */
package com.ixdaria.obc;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import com.ixdaria.afc.util.PathUtil;

/**
 * Walks a backup set and collects the files that are selected by the include and exclude lists,
 * together with the files that are skipped because another file refers to them.
 */
public class BackupDeltaCollector implements BackupConstants
{
	private String jobId;
	private String setId;
	private String backupDir;
	private String destDir;
	
	/**
	 * Id given to the next item placed in either the copied or the skipped list; one counter
	 * serves both lists, so ids do not repeat across them within one collector.
	 */
	private long nextId
		= 0;
	
	/**
	 * Kept as given; each entry is parsed from its end again on every call of the matching
	 * helpers.
	 */
	private List<String> includedPaths;
	private List<String> excludedPaths;
	
	/**
	 * Passed unchanged to every store listing, at every depth of both walks.
	 */
	private PathMatchFilter filter;
	private boolean done;
	/**
	 * Empty until the first skipped item, then holds a single message that later skips leave
	 * unchanged.
	 */
	private String warning = "";
	/**
	 * offset and limit are what every listing uses; pageNumber and pageSize only feed them inside
	 * the constructor.
	 */
	private long offset;
	private long limit;
	private long pageNumber;
	private long pageSize;
	
	/**
	 * All listing, lookup and deletion go through this store, so it must be non-null before any
	 * scan or finish.
	 */
	private BackupSetBasic store = null;
	
	private long copiedCount;
	private long skippedCount;
	/**
	 * Link target paths already entered; a directory whose own path is in this list is not entered
	 * again. Only filled while followLinks is on.
	 */
	private ArrayList<String> visitedDirs;
	
	/**
	 * marks the separator as not yet detected
	 */
	private static char unsetSeparator = 0x0;
	/**
	 * Cached per instance by detectSeparator on its first call.
	 */
	private char separator = unsetSeparator;
	private boolean followLinks = false;
	
	/**
	 * Orders the job names that addMatchingDirs and addMatchingDirsFrom walk through; it receives
	 * this collector.
	 */
	private Comparator<String> pathComparator = new PathOrderComparator(this);
	
	/**
	 * Paging arguments arrive as strings, and null or empty means unset; a non-numeric string
	 * makes Long.parseLong throw NumberFormatException. Only a caseless value of "F" passes the
	 * matching options on to PathMatchFilter; any other value uses its no-argument form.
	 */
	public BackupDeltaCollector(String jobId, String setId, String dirName, String source,
								String dest, List<String> includedPaths, List<String> excludedPaths,
								String caseless, String matchCase, String matchFullPath,
								String matchLink, Locale locale, String filePattern,
								String offset, String limit, String pageNum, String pageSize,
								BackupSetBasic store, BackupFileLister fileList, BackupHandler backupHandler,
								BackupStore backupStore, boolean followLink) 
	{
		this.jobId = jobId;
		this.setId = setId;
		this.backupDir = source;
		this.destDir = dest;
		
		this.includedPaths = includedPaths;
		this.excludedPaths = excludedPaths;
		
		if ("F".equals(caseless)) {
			filter = new PathMatchFilter(true, matchCase, matchFullPath, matchLink, locale, filePattern);
		}
		else {
			filter = new PathMatchFilter();
		}
		
		if (offset == null || "".equals(offset)) {
			offset = "0";
		}
		this.offset = Long.parseLong(offset);
		
		// -1 stands for no limit, and null or empty map to it too.
		if (limit == null || "".equals(limit) || "-1".equals(limit)) {
			this.limit = -1;
		}
		else {
			this.limit = Long.parseLong(limit);
		}
		
		if (pageNum == null || "".equals(pageNum)) {
			// Long.MIN_VALUE marks the page number as not given; the override below checks for it.
			this.pageNumber = Long.MIN_VALUE;
		}
		else {
			this.pageNumber = Long.parseLong(pageNum);
		}
		
		if (pageSize == null || "".equals(pageSize)) {
			this.pageSize = Long.MIN_VALUE;
		}
		else {
			this.pageSize = Long.parseLong(pageSize);
		}
		
		this.store = store;
		
		// When both page values are given they replace offset and limit, so explicit offset and
		// limit arguments are then ignored.
		if (this.pageNumber != Long.MIN_VALUE && this.pageSize != Long.MIN_VALUE) {
			if (this.pageSize < 0) {
				this.offset = 0;
			}
			else {
				// Example: page 3 with size 50 gives offset (3 - 1) * 50 = 100 and limit 50. A
				// negative size gives offset 0 and a limit equal to that negative size.
				this.offset = (this.pageNumber - 1) * this.pageSize;
			}
			this.limit = this.pageSize;
		}
		
		this.done = false;
		this.copiedCount = 0;
		this.skippedCount = 0;
		
			visitedDirs = new ArrayList<String>();
		
		this.followLinks = followLink;
	}

	public String getBackupDir() 
	{
		return backupDir;
	}
	
	public String getDestDir() 
	{
		return destDir;
	}
	
	public List<String> getIncludedPaths()
	{
		return includedPaths;
	}
	
	public boolean isDone() 
	{
		return done;
	}

	public void setDone(boolean done) 
	{
		this.done = done;
	}
	
	/**
	 * Removes the backup set through the store before marking done; if removeBackupSet throws,
	 * done stays false.
	 */
	public void finish() throws IOException
	{
		store.removeBackupSet();
		done = true;
	}

	/**
	 * Starts the walk at the empty directory path, with no selected parent and an empty logical
	 * path. done becomes true once scanDir returns, including when the walk stopped early because
	 * the thread was interrupted.
	 */
	public void scanSource(BackupItemList backupItemList, ArrayList<IdentifiedBackupItem> copied,
			ArrayList<IdentifiedBackupItem> skipped) throws IOException 
			{
		scanDir("", backupItemList, copied, skipped, false, false, "");
		done = true;
	}

	/**
	 * Lists one directory level and sends each entry to skipped, to recursion or to deletion.
	 * parentSelected and parentHasSelectedChild describe the enclosing directory and only affect
	 * the skip test. logicalPath is the path built through followed links. It stays empty while
	 * followLinks is off, so every match then uses the file's full path.
	 */
	private void scanDir(String dirPath, BackupItemList dirList, 
			ArrayList<IdentifiedBackupItem> copied,	ArrayList<IdentifiedBackupItem> skipped, 
			boolean parentSelected, boolean parentHasSelectedChild, String logicalPath) throws IOException 
	{
		// The same offset and limit are passed at every depth, not only at the root.
		Iterator<BackupFile> iter = store.listFilesByRange(dirPath, 
				filter, offset, limit, "", false).getFiles().iterator();
		// isInterrupted does not clear the flag, so every recursion level sees it and the whole
		// walk unwinds after the current entry.
		while (iter.hasNext() && !Thread.currentThread().isInterrupted()) {
				BackupFile file = iter.next();
			
			if (file.isChecksumPairFile() || file.isLinkChecksumFile()) {
				// skip all checksum temp files
				continue;
			}
			
			String type = file.getType();
			String backupJob = file.getBackupJob();
			String inBackupJob = file.getInBackupJob();
			String path = file.getFullPath();
			
			// Only a link whose own type has no stored entry takes this path. getTarget must be
			// non-empty, or the substring below throws StringIndexOutOfBoundsException.
			if (file.isLinkFile() && 
					store.findBackupFile(inBackupJob, file.getFullPath(), 
							type, backupJob) == null) {
				String linkType = file.getTarget().substring(
						file.getTarget().length() - 1);
					// fall back to the file stored with the link's target type
					file = store.findBackupFile(inBackupJob, file.getFullPath(), 
							linkType, backupJob);
					if (file == null) {
					continue;
					}
				// Later matching and the recorded item use the type of the entry actually found.
				type = file.getType();
			}
			
			// With an empty logicalPath, buildPath returns an empty string, and the helpers below
			// compare against the file's full path instead.
			String filePath = buildPath(file, logicalPath, path);
			boolean selected = isSelected(file, filePath, includedPaths, excludedPaths);
			boolean hasSelectedChild = hasSelectedChild(file, filePath, includedPaths, 
					excludedPaths);
			// An entry goes to skipped when isReferenced returns false, it is selected, and its
			// parent was either not selected or had a selected child. Under a parent selected as a
			// whole (selected, no selected child) the same entry falls through to the branch below
			// and is handled like any selected entry.
			if (! isReferenced(file) && (selected && (! parentSelected || parentHasSelectedChild))) {
				skipped.add(new IdentifiedBackupItem(nextId, path, 
						inBackupJob, backupJob, type));
				nextId++;
				skippedCount++;
				if ("".equals(warning)) {
					warning = "File cannot be deleted because there is another file referring to it.";
				}
			}
			else if (selected || hasSelectedChild) {
				// Directories are entered when they are selected or merely lie above an included
				// or excluded path. Plain files are only deleted when they are selected
				// themselves.
				if (file.isDir())
				{
					String dir = path;
					String  parentPath = logicalPath;
					
						// prevent endless loop if hard links are used to create cyclic redundancy or repeat paths
						if (visitedDirs.contains(dir)) {
							continue;
						}
					
					if (followLinks) {
						// use the target path in case we are following links
						if (file.isFileSystemObjectToDir()) {
							dir = file.getFileSystemObjectTargetPath(); 
							// Recording the target here is what the visitedDirs test above checks
							// against later directories.
							visitedDirs.add(dir);
							// if it is the root of a link, set the parent to the path since we will follow links
							if (parentPath.length() == 0){
								parentPath = path;
							}
						}
						else {
							// For a plain directory under followed links, the logical path grows
							// by this directory's name, but only once it is already non-empty.
							parentPath = buildPath(file, parentPath, path);
						}
					}
					
					// The child level receives this directory's own selection state, which decides
					// its skip test.
					scanDir(dir, dirList, copied, skipped, selected, 
					hasSelectedChild, parentPath);
					// Only a directory selected as a whole, with no include or exclude below it,
					// gets its "T" entries removed under every job.
					if (selected && ! hasSelectedChild) {
						// add all directories (since they may have no files in them) that have
						// the same context (if the directory is a full copy) 
						addMatchingDirs(path, dirList, copied);
					}
				}
				else if (selected) {
					// The item is listed in copied whatever boolean deleteBackupFile returns;
					// addMatchingDirs below records an item only on true.
					store.deleteBackupFile(inBackupJob, path, type, backupJob, dirList, false);
					copied.add(new IdentifiedBackupItem(nextId, path, inBackupJob, backupJob, type));
					nextId++;
						copiedCount++;
				}
			}
		}
	}
	
	/**
	 * Tries to delete the directory path as a "T" entry with an empty backup job under every job
	 * name, in pathComparator order. It records one copied item per job for which the store
	 * reports a deletion. Called after the directory's contents were walked.
	 */
	private void addMatchingDirs(String path, BackupItemList dirList, ArrayList<IdentifiedBackupItem> copied) throws IOException
	{
		Collection<String> contextPaths = store.listJobNames();
			// The cast needs listJobNames to return a List at run time, or it throws
			// ClassCastException; the sort reorders that list in place.
			Collections.sort(
					(List<String>)contextPaths, pathComparator);
			Iterator<String> iContext = contextPaths.iterator();
			while (iContext.hasNext())
			{
				String context = iContext.next();
				if (store.deleteBackupFile(context, path, "T", "", dirList, false))
			{
				copied.add(new IdentifiedBackupItem(nextId, path, context, "", "T"));
				nextId++;
				copiedCount++;
			}
		}
	}
	
	/**
	 * Returns false for a "D", "I" or link-to-delta entry that is not the latest of its kind, for
	 * such an entry with no latest entry at all, and for a full or link-to-full entry with a delta
	 * dependent. Returns true otherwise. Both walks put selected entries that return false into
	 * skipped.
	 */
	private boolean isReferenced(BackupFile file)
	{
		String path = file.getFullPath();
		String type = file.getType();
		String inBackupJob = file.getInBackupJob();
		String backupJob = file.getBackupJob(); 
		
		if("D".equals(type) || "I".equals(type) || file.isLink2Delta()) {
			// Find the reference full (if exist)
			BackupFile reference = store.findLatestBackupFile(
					inBackupJob, path, type);
			if (reference == null) {
				return false;
			}
			String refPath = reference.getFullPath();
			String refType = reference.getType();
			String refBackupJob = reference.getBackupJob();
			String refInBackupJob = reference.getInBackupJob();
			// The latest entry for this inBackupJob, path and type must be this very entry, so all
			// four fields have to be equal.
			return (refPath.equals(path) && refType.equals(type) 
						&& refBackupJob.equals(backupJob) 
						&& refInBackupJob.equals(inBackupJob));
		}
		else if ((file.isFullBackupFile() || file.isLink2Full()) && 
				   store.hasDeltaDependent(file)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Decides whether the file itself is chosen. Each entry is parsed from its end: a type code
	 * (two characters if they are "LC" or "LD", else one), then a session part, then a backup id
	 * part, leaving the path. Each part is "Current", an "ALL" marker, or ID_LENGTH characters
	 * when the rest is long enough. Includes can set the result to true, and a later exclude
	 * resets it only when its path is longer than the path that last decided it.
	 */
	private boolean isSelected(BackupFile file, String logicalPath, List<String> includes,
							   List<String> excludes) 
	{
		boolean isSelected = false;
		// Falls back to the full path when no logical path was built.
		String compareLogicalPath = file.getFullPath();
		if (logicalPath.length()>0) {
			compareLogicalPath = logicalPath;
		}
		String type = file.getType();
		String backupId = file.getBackupJob();
		String backupSession = file.getInBackupJob();
		// Longest path that has decided the result so far, shared by the include and exclude
		// loops. Example: a tree include "/data" and an applicable exclude "/data/tmp" on
		// "/data/tmp/x" give matched "/data" (5 characters) against 9, so the file is deselected.
		// With the two paths swapped, the 5-character exclude cannot beat the 9-character include
		// and the file stays selected.
		String matched = "";
		for (int i=0; i<includes.size(); i++) {
			String compare = includes.get(i);
			String compareType = "";
			String compareBackupId = "";
			String compareBackupSession = "";
			boolean includeAll = false;

			// Entries must be at least two characters long here, since the last two are read
			// first.
			if (compare.length() > 0 ) {
				compareType = compare.substring(
						compare.length() - 2);
				if ("LC".equals(compareType) || "LD".equals(compareType)) {
					compare = compare.substring(0, compare.length() - 2);
				} 
				else {
					compareType = compare.substring(compare.length() - 1);
					compare = compare.substring(0, compare.length() - 1);
				}
			}
			if (compare.endsWith("Current")) {
				compareBackupSession = compare.substring(
						compare.length() - CURRENT_LENGTH);
				compare = compare.substring(0, compare.length() - CURRENT_LENGTH);
			}
			else if (compare.endsWith("ALL")) {
				compare = compare.substring(
						0, compare.length() - ALL_LENGTH);
				includeAll = true;
			}
			else if (compare.length() < ID_LENGTH) {
				// ignore
			}
			else {
				compareBackupSession = compare.substring(
						compare.length() - ID_LENGTH);
				compare = compare.substring(
						0, compare.length() - ID_LENGTH);
			}
			if (compare.endsWith("ALL")) {
				compare = compare.substring(
						0, compare.length() - ALL_LENGTH);
				includeAll = true;
			}
			else if (compare.length() < ID_LENGTH) {
				// ignore
			}
			else {
				compareBackupId = compare.substring(
						compare.length() - ID_LENGTH);
				compare = compare.substring(
						0, compare.length() - ID_LENGTH);
			}
			// An entry whose path part is empty after stripping selects every file and returns
			// before any exclude is checked.
			if ("".equals(compare)) {
				return true;
			}
			// When the store holds no entry for the parsed parts, the type becomes a link type,
			// "LC" for "C" and "LD" otherwise, so the entry can still match a link entry through
			// isSameKind.
			if (! includeAll && 
					store.findBackupFile(compareBackupSession, compare, compareType, compareBackupId) == null) {
				if ("C".equals(compareType) || "CD".equals(compareType)) {
					compareType = "LC";
					}
					else {
					compareType = "LD";
				}
			}
			
			// A same-kind match needs the exact path; an empty backup id or session in the entry
			// matches any value of the file.
			if (isSameKind(compareType, type)) {
				// check backup id and session if they are specified
				if ((compareBackupId.equals("") || backupId.equals(compareBackupId)) 
						&& compare.equals(compareLogicalPath)
						&& (compareBackupSession.equals("")
						|| backupSession.equals(compareBackupSession))) {
					matched = compare;
					isSelected = true;
				}
			}
			else if ("T".equals(compareType) && 
					 compareLogicalPath.startsWith(compare) && 
					 compareLogicalPath.length() >= compare.length() &&
					 matched.length() < compare.length()) {
				String temp = compareLogicalPath;
				while (temp != null) {
					if (temp.equals(compare)) {
						matched = compare;
						isSelected = true;
						break;
					}
					temp = PathUtil.getParent(temp);
				}
			}
		}
		// Parsed like the includes, except that a part of exactly ID_LENGTH characters stays in
		// the path instead of being taken as an id or session.
		for (int i=0; i<excludes.size(); i++) {
			String compare = excludes.get(i);
			String compareType = "";
			String compareBackupId = "";
			String compareBackupSession = "";
			boolean excludeAll = false;

			if (compare.length() > 0 ) {
				compareType = compare.substring(
						compare.length() - 2);
				if ("LC".equals(compareType) || "LD".equals(compareType)) {
					compare = compare.substring(0, compare.length() - 2);
				}
				else {
					compareType = compare.substring(compare.length() - 1);
					compare = compare.substring(0, compare.length() - 1);
				}
			}
			if (compare.endsWith("Current")) {
				compareBackupSession = compare.substring(
						compare.length() - CURRENT_LENGTH);
				compare = compare.substring(0, compare.length() - CURRENT_LENGTH);
			}
			else if (compare.endsWith("ALL")) {
				compare = compare.substring(
						0, compare.length() - ALL_LENGTH);
				excludeAll = true;
			}
			else if (compare.length() <= ID_LENGTH) {
				// ignore
			}
			else {
				compareBackupSession = compare.substring(
						compare.length() - ID_LENGTH);
				compare = compare.substring(
						0, compare.length() - ID_LENGTH);
			}
			if (compare.endsWith("ALL")) {
				compare = compare.substring(
						0, compare.length() - ALL_LENGTH);
				excludeAll = true;
			}
			else if (compare.length() <= ID_LENGTH) {
				// ignore
			}
			else {
				compareBackupId = compare.substring(
						compare.length() - ID_LENGTH);
				compare = compare.substring(
						0, compare.length() - ID_LENGTH);
			}
			if (! excludeAll &&
					store.findBackupFile(compareBackupSession, compare, compareType, compareBackupId) == null) {
				if ("C".equals(compareType) || "CD".equals(compareType)) {
					compareType = "LC";
					}
					else {
					compareType = "LD";
				}
			}

			// An exclude applies when its session equals the file's exactly, so an empty session
			// matches only files with an empty session. On the same path, two non-tree types must
			// be equal. For "D", "I" or "LD" on both sides with the same path, the backup ids must
			// also be equal.
			boolean notTree = (!"T".equals(type) && !"T".equals(compareType));
			boolean samePath = compare.equals(compareLogicalPath);
			boolean sameType = compareType.equals(type);
			boolean sameBackupId = compareBackupId.equals(backupId);
			boolean sameSession = compareBackupSession.equals(backupSession);
			boolean matches = sameSession && (!notTree || !samePath || sameType);
			matches = matches && (!("D".equals(compareType) && "D".equals(type)) ||
							sameBackupId || !samePath);
			matches = matches && (!("I".equals(compareType) && "I".equals(type)) ||
					sameBackupId || !samePath);
			matches = matches && (!("LD".equals(compareType) && "LD".equals(type)) ||
					sameBackupId || !samePath);
			// An "ALL" exclude skips the tests above. Like a tree include, it must then be the
			// path or one of its parents and longer than matched.
			if (excludeAll || matches) {
				if (compareLogicalPath.startsWith(compare) && 
					compareLogicalPath.length() >= compare.length() &&
					matched.length() < compare.length()) {
				String temp = compareLogicalPath;
				while (temp != null) {
						if (temp.equals(compare)) {
						matched = compare;
							isSelected = false;
						break;
					}
					temp = PathUtil.getParent(temp);
				}
			}
		}
		}
		return isSelected;
	}
	
	/**
	 * Returns true when some include or exclude path lies strictly below the file's path, so the
	 * walk descends into the directory. Counting excludes here means a directory selected as a
	 * whole but holding an excluded path is walked child by child, and addMatchingDirs is not
	 * called for it.
	 */
	private boolean hasSelectedChild(BackupFile file, String logicalPath, List<String> includes,
									   List<String> excludes) 
	{
		String compareLogicalPath = file.getFullPath();
		if (logicalPath.length()>0)
		{
			compareLogicalPath = logicalPath;
		}
		for (int i=0; i<includes.size(); i++) {
			String compare = includes.get(i);
			String compareType = "";
			String compareBackupId = "";
			String compareBackupSession = "";
			boolean includeAll = false;
			if (compare.length() > 0 ) {
				compareType = compare.substring(
						compare.length() - 2);
				if ("LC".equals(compareType) || "LD".equals(compareType)) {
					compare = compare.substring(0, compare.length() - 2);
				}
				else {
					compareType = compare.substring(compare.length() - 1);
					compare = compare.substring(0, compare.length() - 1);
				}
			}
			if (compare.endsWith("Current")) {
				compareBackupSession = compare.substring(
						compare.length() - CURRENT_LENGTH);
				compare = compare.substring(0, compare.length() - CURRENT_LENGTH);
			}
			else if (compare.endsWith("ALL")) {
				compare = compare.substring(
						0, compare.length() - ALL_LENGTH);
				includeAll = true;
			}
			else if (compare.length() < ID_LENGTH) {
				// ignore
			}
			else {
				compareBackupSession = compare.substring(
						compare.length() - CURRENT_LENGTH);
				compare = compare.substring(
						0, compare.length() - ID_LENGTH);
			}
			if (compare.endsWith("ALL")) {
				compare = compare.substring(
						0, compare.length() - ALL_LENGTH);
				includeAll = true;
			}
			else if (compare.length() < ID_LENGTH) {
				// ignore
			}
			else {
				compareBackupId = compare.substring(
						compare.length() - ID_LENGTH);
				compare = compare.substring(
						0, compare.length() - ID_LENGTH);
			}
			// An include with an empty path returns false at once, without checking the remaining
			// includes or any exclude.
			if ("".equals(compare)) {
				return false;
			}
			else if (! includeAll && 
					store.findBackupFile(compareBackupSession, compare, 
							compareType, compareBackupId) == null) {
				if ("C".equals(compareType) || "CD".equals(compareType)) {
					compareType = "LC";
				}
				else {
					compareType = "LD";
				}
			}
			
			// The entry must be strictly longer than the file's path and reach it by repeated
			// PathUtil.getParent; equal paths do not count here.
			if (compare.startsWith(compareLogicalPath) && 
				compare.length() > compareLogicalPath.length()) {
				String temp = compare;
				while (temp != null) {
					if (temp.equals(compareLogicalPath)) {
						return true;
					}
					temp = PathUtil.getParent(temp);
				}
			}
		}
		// Excludes are stripped of type, session and id without keeping them; only their path is
		// compared.
		for (int i=0; i<excludes.size(); i++) {
			String compare = excludes.get(i);
			if (compare.length() > 0 ) {
				String compareType = compare.substring(
						compare.length() - 2);
				if ("LC".equals(compareType) || "LD".equals(compareType)) {
					compare = compare.substring(0, compare.length() - 2);
				}
				else {
					compare = compare.substring(0, compare.length() - 1);
				}
			}
			if (compare.endsWith("Current")) {
				compare = compare.substring(
						0, compare.length() - CURRENT_LENGTH);
			}
			else if (compare.endsWith("ALL")) {
				compare = compare.substring(
						0, compare.length() - ALL_LENGTH);
			}
			else if (compare.length() <= ID_LENGTH) {
				// ignore
			}
			else {
				compare = compare.substring(0, compare.length() - ID_LENGTH);
			}
			if (compare.endsWith("ALL")) {
				compare = compare.substring(
						0, compare.length() - ALL_LENGTH);
			}
			else if (compare.length() <= ID_LENGTH) {
				// ignore
			}
			else {
				compare = compare.substring(0, compare.length() - ID_LENGTH);
			}
			if (compare.startsWith(compareLogicalPath) && 
					compare.length() > compareLogicalPath.length()) {
				String temp = compare;
				while (temp != null) {
					if (temp.equals(compareLogicalPath)) {
						return true;
					}
					temp = PathUtil.getParent(temp);
				}
			}
		}
		return false;
	}
	
	/**
	 * Not symmetric: type1 is the list entry's type and type2 the file's. Any non-tree entry
	 * matches an "LD" file, while "F", "D" and "I" match only themselves. "LC", "C" and "T" files
	 * match nothing here, which leaves tree entries to the separate tree branch.
	 */
	private boolean isSameKind(String type1, String type2) 
	{
		if (! "T".equals(type1) && "LD".equals(type2)) {
			return true;
		}
		if ("F".equals(type1) && "F".equals(type2)) {
			return true;
		}
		if ("D".equals(type1) && "D".equals(type2)) {
			return true;
		}
		if ("I".equals(type1) && "I".equals(type2)) {
			return true;
		}
		return false;
	}

	/**
	 * Same start as scanSource, but the walk lists under destDir and uses the strict matching
	 * helpers.
	 */
	public void scanDestination(BackupItemList backupItemList, ArrayList<IdentifiedBackupItem> copied,
			ArrayList<IdentifiedBackupItem> skipped) throws IOException 
			{
		scanDestDir("", backupItemList, copied, skipped, false, false, "");
		done = true;
	}

	/**
	 * Mirrors scanDir with three differences. Listings come from destDir, with dirPath as a
	 * separate argument. Selection uses the strict helpers. A selected entry for which
	 * isReferenced returns false is skipped whatever the parent's state.
	 */
	private void scanDestDir(String dirPath, BackupItemList dirList, 
			ArrayList<IdentifiedBackupItem> copied,	ArrayList<IdentifiedBackupItem> skipped, 
			boolean parentSelected, boolean parentHasSelectedChild, String logicalPath) throws IOException 
	{
		Iterator<BackupFile> iter = store.listFilesByRange(destDir, 
				filter, offset, limit, dirPath, false).getFiles().iterator();
		while (iter.hasNext() && !Thread.currentThread().isInterrupted()) {
				BackupFile file = iter.next();
			
			if (file.isChecksumPairFile() || file.isLinkChecksumFile()) {
				// skip all checksum temp files
				continue;
			}
			
			String type = file.getType();
			String backupJob = file.getBackupJob();
			String inBackupJob = file.getInBackupJob();

			// Same link fallback as in scanDir: the last character of the target string serves as
			// the type.
			if (file.isLinkFile() && store.findBackupFile(inBackupJob, file.getFullPath(), 
					type, backupJob) == null) {
				String linkType = file.getTarget().substring(
						file.getTarget().length() - 1);
					// fall back to the file stored with the link's target type
					file = store.findBackupFile(inBackupJob, file.getFullPath(), 
							linkType, backupJob);
					if (file == null) {
					continue;
					}
				type = file.getType();
			}
			
			String filePath = buildPath(file, logicalPath, file.getFullPath());
			boolean selected = isSelectedStrict(file, filePath, includedPaths, excludedPaths);
			boolean hasSelectedChild = hasSelectedChildStrict(file, filePath, includedPaths, 
					excludedPaths);
			
			if (! isReferenced(file) && selected) {
				skipped.add(new IdentifiedBackupItem(nextId, file.getFullPath(), 
						inBackupJob, backupJob, type));
				nextId++;
				skippedCount++;
				if ("".equals(warning)) {
					warning = "File cannot be deleted because there is another file referring to it.";
				}
			}
			else if (selected || hasSelectedChild) {
				String path = file.getFullPath();
				if (file.isDir())
				{
					String dir = path;
					String  parentPath = logicalPath;
					
						// prevent endless loop if hard links are used to create cyclic redundancy or repeat paths
						if (visitedDirs.contains(dir)) {
							continue;
						}
					
					if (followLinks) {
						// use the target path in case we are following links
						if (file.isFileSystemObjectToDir()) {
							dir = file.getFileSystemObjectTargetPath(); 
							visitedDirs.add(dir);
							// if it is the root of a link, set the parent to the path since we will follow links
							if (parentPath.length() == 0){
								parentPath = path;
							}
						}
						else {
							parentPath = buildPath(file, parentPath, path);
						}						
					}
					
					scanDestDir(dir, dirList, copied, skipped, selected, 
					hasSelectedChild, parentPath);
					// Only job names that sort at or after destDir, up to the first one below it,
					// are tried for this directory.
					if (selected && ! hasSelectedChild) {
						// add all directories (since they may have no files in them) that have
						// the same context (if the directory is a full copy) 
						addMatchingDirsFrom(path, destDir, dirList, copied);
					}
				}
				else if (selected) {
					store.deleteBackupFile(inBackupJob, path, type, backupJob, dirList, false);
					copied.add(new IdentifiedBackupItem(nextId, path, inBackupJob, backupJob, type));
					nextId++;
						copiedCount++;
				}
			}
		}
	}
	
	/**
	 * Records one copied "T" item per job name whose deleteBackupFile call returns true, in
	 * pathComparator order, until the first name below from.
	 */
	private void addMatchingDirsFrom(String path, String from, BackupItemList dirList, ArrayList<IdentifiedBackupItem> copied) 
			throws IOException
	{
		Collection<String> contextPaths = store.listJobNames();
			Collections.sort(
					(List<String>) contextPaths, pathComparator);
			Iterator<String> iContext = contextPaths.iterator();
			while (iContext.hasNext())
			{
				String context = iContext.next();
				// The loop ends at the first context that compares below `from` by
				// String.compareTo. Contexts later in the pathComparator order are not
				// checked, even if they compare above.
				if (context.compareTo(from) < 0) {
					break;
				}

				if (store.deleteBackupFile(context, path, "T", "", dirList, false))
			{
				copied.add(new IdentifiedBackupItem(nextId, path, context, "", "T")); 
				nextId++;
				copiedCount++;
			}
		}
	}
	
	/**
	 * Parses entries exactly as isSelected does. A same-kind include matches only when the backup
	 * id and session equal the file's exactly, so an entry without them selects only files whose
	 * id and session are empty. Excludes use the same session, type and id tests as isSelected,
	 * but only belongs decides whether one applies.
	 */
	private boolean isSelectedStrict(BackupFile file, String logicalPath, List includes, 
									List excludes) 
	{
		boolean isSelected = false;
		String compareLogicalPath = file.getFullPath();
		if (logicalPath.length()>0) {
			compareLogicalPath = logicalPath;
		}
		String type = file.getType();
		String backupId = file.getBackupJob();
		String backupSession = file.getInBackupJob();
		String matched = "";
			for (int i=0; i<includes.size(); i++) {
				String compare = (String) includes.get(i);
				String compareType = "";
				String compareBackupId = "";
				String compareBackupSession = "";
				boolean includeAll = false;
			
			if (compare.length() > 0 ) {
				compareType = compare.substring(
						compare.length() - 2);
				if ("LC".equals(compareType) || "LD".equals(compareType)) {
					compare = compare.substring(0, compare.length() - 2);
				}
				else {
					compareType = compare.substring(compare.length() - 1);
					compare = compare.substring(0, compare.length() - 1);
				}
			}
			if (compare.endsWith("Current")) {
				compareBackupSession = compare.substring(
						compare.length() - CURRENT_LENGTH);
				compare = compare.substring(0, compare.length() - CURRENT_LENGTH);
			}
			else if (compare.endsWith("ALL")) {
				compare = compare.substring(
						0, compare.length() - ALL_LENGTH);
				includeAll = true;
			}
			else if (compare.length() < ID_LENGTH) {
				// ignore;
			}
			else {
				compareBackupSession = compare.substring(
						compare.length() - ID_LENGTH);
				compare = compare.substring(
						0, compare.length() - ID_LENGTH);
			}
			if (compare.endsWith("ALL")) {
				compare = compare.substring(
						0, compare.length() - ALL_LENGTH);
				includeAll = true;
			}
			else if (compare.length() < ID_LENGTH) {
				// ignore;
			}
			else {
				compareBackupId = compare.substring(
						compare.length() - ID_LENGTH);
				compare = compare.substring(
						0, compare.length() - ID_LENGTH);
			}
			
			if ("".equals(compare)) {
				return true;
			}
			
			if (! includeAll && 
					store.findBackupFile(compareBackupSession, compare, 
							compareType, compareBackupId) == null) {
				if ("C".equals(compareType) || "CD".equals(compareType)) {
					compareType = "LC";
				}
				else if (file == null){
					compareType = "LD";
				}
			}
			
			// Both id and session are compared without the empty-means-any allowance of
			// isSelected.
			if (isSameKind(compareType, type)) {
				// check backup id and session
				if (backupId.equals(compareBackupId) 
						&& compare.equals(compareLogicalPath)
						&& backupSession.equals(compareBackupSession)) {
					matched = compare;
					isSelected = true;
				}
			}
			else if ("T".equals(compareType) && 
					 compareLogicalPath.startsWith(compare) && 
					 compareLogicalPath.length() >= compare.length() &&
					 matched.length() < compare.length()) {
				String temp = compareLogicalPath;
				while (temp != null) {
					if (temp.equals(compare)) {
						matched = compare;
						isSelected = true;
						break;
					}
					temp = PathUtil.getParent(temp);
				}
			}
		}
			for (int i=0; i<excludes.size(); i++) {
				String compare = (String) excludes.get(i);
				String compareType = "";
				String compareBackupId = "";
				String compareBackupSession = "";
				boolean excludeAll = false;
			
			if (compare.length() > 0 ) {
				compareType = compare.substring(
						compare.length() - 2);
				if ("LC".equals(compareType) || "LD".equals(compareType)) {
					compare = compare.substring(0, compare.length() - 2);
				}
				else {
					compareType = compare.substring(compare.length() - 1);
					compare = compare.substring(0, compare.length() - 1);
				}
			}
			if (compare.endsWith("Current")) {
				compareBackupSession = compare.substring(
						compare.length() - CURRENT_LENGTH);
				compare = compare.substring(0, compare.length() - CURRENT_LENGTH);
			}
			else if (compare.endsWith("ALL")) {
				compare = compare.substring(
						0, compare.length() - ALL_LENGTH);
				excludeAll = true;
			}
			else if (compare.length() <= ID_LENGTH) {
				// ignore
			}
			else {
				compareBackupSession = compare.substring(
						compare.length() - ID_LENGTH);
				compare = compare.substring(
						0, compare.length() - ID_LENGTH);
			}
			if (compare.endsWith("ALL")) {
				compare = compare.substring(
						0, compare.length() - ALL_LENGTH);
				excludeAll = true;
			}
			else if (compare.length() <= ID_LENGTH) {
				// ignore
			}
			else {
				compareBackupId = compare.substring(
						compare.length() - ID_LENGTH);
				compare = compare.substring(
						0, compare.length() - ID_LENGTH);
			}
			if (! excludeAll &&
					store.findBackupFile(compareBackupSession, compare, 
							compareType, compareBackupId) == null) {
				if ("C".equals(compareType) || "CD".equals(compareType)) {
					compareType = "LC";
				}
				if (file == null){
					compareType = "LD";
				}
			}
			
			// belongs repeats the exclude tests of isSelected, with no separate case for "ALL".
			boolean notTree = (!"T".equals(type) && !"T".equals(compareType));
			boolean samePath = compare.equals(compareLogicalPath);
			boolean sameType = compareType.equals(type);
			boolean sameBackupId = compareBackupId.equals(backupId);
			boolean sameSession = compareBackupSession.equals(backupSession);
			boolean belongs = sameSession && (!notTree || !samePath || sameType);
			belongs = belongs && (!("D".equals(compareType) && "D".equals(type)) ||
							sameBackupId || !samePath); 
			belongs = belongs && (!("I".equals(compareType) && "I".equals(type)) ||
					sameBackupId || !samePath);
			belongs = belongs && (!("LD".equals(compareType) && "LD".equals(type)) ||
					sameBackupId || !samePath);
			if (belongs) {
				if (compareLogicalPath.startsWith(compare) && 
						compareLogicalPath.length() >= compare.length() &&
						matched.length() < compare.length()) {
					String temp = compareLogicalPath;
					while (temp != null) {
						if (temp.equals(compare)) {
							matched = compare;
							isSelected = false;
							break;
						}
						temp = PathUtil.getParent(temp);
					}
				}
			}
		}
		return isSelected;
	}
	
	/**
	 * Same result rule as hasSelectedChild: any include or exclude path strictly below the file's
	 * path returns true. Includes are only stripped down to their path, with no store lookup.
	 */
	private boolean hasSelectedChildStrict(BackupFile file, String logicalPath, List includes,
											List excludes) 
	{
		String compareLogicalPath = file.getFullPath();
		if (logicalPath.length()>0)
		{
			compareLogicalPath = logicalPath;
		}
		for (int i=0; i<includes.size(); i++) {
			String compare = (String) includes.get(i);
			if (compare.length() > 0 ) {
				String compareType = compare.substring(
						compare.length() - 2);
				if ("LC".equals(compareType) || "LD".equals(compareType)) {
					compare = compare.substring(0, compare.length() - 2);
				}
				else {
					compare = compare.substring(0, compare.length() - 1);
				}
			}
			if (compare.endsWith("Current")) {
				compare = compare.substring(
						0, compare.length() - CURRENT_LENGTH);
			}
			else if (compare.endsWith("ALL")) {
				compare = compare.substring(
						0, compare.length() - ALL_LENGTH);
			}
			else if (compare.length() < ID_LENGTH) {
				// ignore
			}
			else {
				compare = compare.substring(0, compare.length() - ID_LENGTH);
			}
			if (compare.endsWith("ALL")) {
				compare = compare.substring(
						0, compare.length() - ALL_LENGTH);
			}
			else if (compare.length() < ID_LENGTH) {
				// ignore
			}
			else {
				compare = compare.substring(0, compare.length() - ID_LENGTH);
			}
			// Unlike the exclude loop, an include whose path is empty ends the whole check with
			// false.
			if ("".equals(compare)) {
				return false;
			}
			if (compare.startsWith(compareLogicalPath) && 
					compare.length() > compareLogicalPath.length()) {
				String temp = compare;
				while (temp != null) {
					if (temp.equals(compareLogicalPath)) {
						return true;
					}
					temp = PathUtil.getParent(temp);
				}
			}
		}
		for (int i=0; i<excludes.size(); i++) {
			String compare = (String) excludes.get(i);
			if (compare.length() > 0 ) {
				String compareType = compare.substring(
						compare.length() - 2);
				if ("LC".equals(compareType) || "LD".equals(compareType)) {
					compare = compare.substring(0, compare.length() - 2);
				}
				else {
					compare = compare.substring(0, compare.length() - 1);
				}
			}
			if (compare.endsWith("Current")) {
				compare = compare.substring(
						0, compare.length() - CURRENT_LENGTH);
			}
			else if (compare.endsWith("ALL")) {
				compare = compare.substring(
						0, compare.length() - ALL_LENGTH);
			}
			else if (compare.length() <= ID_LENGTH) {
				// ignore
			}
			else {
				compare = compare.substring(0, compare.length() - ID_LENGTH);
			}
			if (compare.endsWith("ALL")) {
				compare = compare.substring(
						0, compare.length() - ALL_LENGTH);
			}
			else if (compare.length() <= ID_LENGTH) {
				// ignore
			}
			else {
				compare = compare.substring(0, compare.length() - ID_LENGTH);
			}
			if (compare.startsWith(compareLogicalPath) && 
					compare.length() > compareLogicalPath.length()) {
				String temp = compare;
				while (temp != null) {
					if (temp.equals(compareLogicalPath)) {
						return true;
					}
					temp = PathUtil.getParent(temp);
				}
			}
		}
		return false;
	}
  /*
   * buildPath()
   *
   * builds the relative path of the file
   * @param relPath - the relpath of the file in context with the 'root' directory
   * @param absPath - the absolute path of the file
   *
   */
  private String buildPath(BackupFile file, String relPath, String absPath)
  {
    // relpath will be output as <relativepath><separator><filename>. 
    if (relPath.length() > 0)
    {
      // Example: relPath "/mnt/link", name "a.txt" and a detected '/' give "/mnt/link/a.txt". An
      // empty relPath is returned unchanged, so an entry outside followed links gets no logical
      // path.
      relPath = relPath + detectSeparator(absPath) + file.getName();
    }

    return relPath; 
  }
  
  /*
   * detectSeparator
   *
   * detects if the absolute path uses a '\' or '/' as its path separator character or it could be a UNC path
   */ 
  private char detectSeparator(String absPath)
  {
    // The first call fixes the separator for the life of the collector; later paths are not
    // examined, so every built path uses the style of the first path seen.
    if (separator == this.unsetSeparator)
    {
      // A path of more than two characters that does not start with '/', has no backslash and no
      // ':' at index 1 gets '/', for example "home/a". Everything else, including absolute '/'
      // paths and drive paths, is left to PathUtil.getSeparatorChar.
      if (!absPath.startsWith("/") && absPath.indexOf("\\") < 0 && absPath.length() > 2 && absPath.charAt(1) != ':')
      {
        separator = '/';
      }
      else
      {
    	separator = PathUtil.getSeparatorChar(absPath);
      }
    }
    
    return separator;
  }
}
