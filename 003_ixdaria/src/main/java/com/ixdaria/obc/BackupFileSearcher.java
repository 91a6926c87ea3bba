package com.ixdaria.obc;

import com.ixdaria.afc.event.GeneralEvent;
import com.ixdaria.afc.microsoft.MAPINodes;
import com.ixdaria.afc.util.PathUtil;
import com.ixdaria.afc.util.SleepTimer;
import com.ixdaria.afc.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Searches one backup set for files and folders whose names match a pattern, writing folder hits
 * to resultStore and file hits to fileStore. One instance keeps state (separatorChar) across all
 * jobs it searches; visitedDirs is cleared before each job.
 */
public class BackupFileSearcher implements BackupConstants
{
	private final static String infoProperty = System.getProperty("com.ixdaria.afc.bfs.BackupFileSearcher.info");

	/**
	 * Debug dumps are on only when the system property is "true", in any letter case.
	 */
	private final static boolean debugEnabled = "true".equalsIgnoreCase(infoProperty);

	private final static String keySeparator = (new Character('\u001f')).toString();

	/** 1 - Past versions, 2 - All versions, 3 - Specified backup job */
	private int searchMode = 1;

	/** "exact" - Exact, "contains" - Contain, "startWith" - Start with, "endWith" - End with */
	private String matchType = "contains";

	/** "toFile" - To file, "toDir" - To folder, "toFileDir" - To both file and foler */
	private String searchScope = "toFileDir";

	private String backupSetName;

	private String searchRoot;

	private String jobName;

	private String targetFile;

	private String folder;

	private String pattern;

	private String jobFilter;

	private String sessionId;

	private String extType = "";

	private String dataSource;

	private GeneralEvent listener;
	
	private ArrayList nodes;

	private BlockDB resultStore;
	
	private BlockDB fileStore;

	private BackupFileSystemFactory backupStore;

	private ArrayList visitedDirs;

	/**
	 * Marks separatorChar as not yet detected; detectSeparator sets it once.
	 */
	private static char unsetChar = 0x0000;

	private char separatorChar = unsetChar;

	private SleepTimer cancelFlag = new SleepTimer();

	public BackupFileSearcher(BackupFileSystemFactory backupStore, String backupSetName, String searchRoot, String jobName, String dataSource, GeneralEvent listener, String targetFile, String folder,
		String pattern, String matchType, String searchScope, int searchMode, String jobFilter, ArrayList nodes, BlockDB fileStore, BlockDB searchResults, String extType, String sessionId)
	{
		this.backupStore = backupStore;
		this.backupSetName = backupSetName;
		this.searchRoot = searchRoot;
		this.jobName = jobName;
		this.dataSource = dataSource;
		this.listener = listener;
		this.targetFile = targetFile;
		this.folder = folder;
		this.pattern = pattern;
		this.matchType = matchType;
		this.searchScope = searchScope;
		this.searchMode = searchMode;
		this.jobFilter = jobFilter;
		this.nodes = nodes;
		this.fileStore  = fileStore;
		this.resultStore = searchResults;
		this.sessionId = sessionId;
		this.extType = extType;

		// Cleared before each job, so a link target entered in one job is not entered again
		// within that job.
		visitedDirs = new ArrayList();
	}

	public String getSearchRoot()
	{
		return searchRoot;
	}

	/**
	 * Returns the path of the last selected node, or "" when none is selected; "" turns the folder
	 * filter in searchNodes off.
	 */
	private String getLastNodeName()
	{
		if (nodes.size() == 0) return "";
		ArrayList alNodes = new ArrayList(nodes);
		return ((SearchNode)alNodes.get(alNodes.size() - 1)).getPath();
	}

	/**
	 * Strips one leading and/or trailing '*', because matchName compares literally. For example,
	 * "*.txt" with endWith gives ".txt" and "*abc*" with contains gives "abc". Exact types and
	 * unknown types keep their asterisks. An empty pattern returns "" before charAt can fail.
	 */
	private String trimWildcards(String pattern, String matchType)
	{
		if (pattern.length() <= 0) return new String("");

		if ("contains".equals(matchType) || "containsMatchCase".equals(matchType))
		{
			if (pattern.charAt(0) == '*')
			{
				pattern = pattern.substring(1);
			}
			if (pattern.length() > 0 && pattern.charAt(pattern.length() - 1) == '*')
			{
				pattern = pattern.substring(0, pattern.length() - 1);
			}
		}
		else if ("endWith".equals(matchType) || "endWithMatchCase".equals(matchType))
		{
			if (pattern.charAt(0) == '*')
			{
				pattern = pattern.substring(1);
			}            
		}
		else if ("startWith".equals(matchType) || "startWithMatchCase".equals(matchType))
		{
			if (pattern.charAt(pattern.length() - 1) == '*')
			{
				pattern = pattern.substring(0, pattern.length() - 1);
			}
		}
		return pattern;
	}

	/**
	 * Plain match types ignore case, lowercasing with the caller's locale; the MatchCase variants
	 * compare as is. An unknown matchType never matches.
	 */
	private boolean matchName(String name, String pattern, String matchType, Locale locale)
	{
		if ("exact".equals(matchType))
		{
			if (name.toLowerCase(locale).equals(pattern.toLowerCase(locale)))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else if ("exactMatchCase".equals(matchType))
		{
			if (name.equals(pattern))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else if ("contains".equals(matchType))
		{
			if (name.toLowerCase(locale).indexOf(pattern.toLowerCase(locale)) > -1)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else if ("containsMatchCase".equals(matchType))
		{
			if (name.indexOf(pattern) > -1)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else if ("startWith".equals(matchType))
		{
			if (name.toLowerCase(locale).startsWith(pattern.toLowerCase(locale)))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else if ("startWithMatchCase".equals(matchType))
		{
			if (name.startsWith(pattern))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else if ("endWith".equals(matchType))
		{
			if (name.toLowerCase(locale).endsWith(pattern.toLowerCase(locale)))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else if ("endWithMatchCase".equals(matchType))
		{
			if (name.endsWith(pattern))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		return false;
	}

	/**
	 * Searches the backup set for matching files and folders.
	 *
	 * @return boolean always true
	 */
	public boolean search(Locale locale) throws BfsException, DbIoException, InterruptedException
	{
		// The set is closed in finally, so it is released even when the search throws. The method
		// returns true whenever it does not throw.
		BackupSetBasic backupSet = backupStore.getBFS(backupSetName, searchRoot, jobName, dataSource, listener);
		try
		{
			String lastNodeName = getLastNodeName();
			String trimmedPattern = trimWildcards(pattern, matchType);
	
			if (searchMode == 1)
			{
				// An empty job filter means stopping at "Current".
				String searchStopJob = jobFilter;
				
				if ("".equals(searchStopJob))
				{
					searchStopJob = "Current";
				}
				Collection cBackupJob = backupSet.listJobNames();
				Collections.sort((List)cBackupJob, descendingBackupJobOrder);
				Iterator i = cBackupJob.iterator();
	
				// Jobs are visited in descendingBackupJobOrder order, and the loop stops at the first
				// job other than "Current" whose name is not greater than the stop job. Only the
				// jobs ahead of it are searched.
				while (i.hasNext())
				{
					String backupJobName = i.next().toString();
					// Stop before the first backup job up to the stop job
					if (!"Current".equals(backupJobName) && backupJobName.compareTo(searchStopJob) <= 0)
					{
						break;
					}
				
					// Each job gets a fresh list of link targets, so link deduplication applies
					// within one job only.
					visitedDirs.clear();
					searchNodes(backupSet.listAllFiles(backupJobName), trimmedPattern, searchStopJob, backupJobName, locale, lastNodeName, backupSet, "", new ArrayList());
				}
			}
			else if (searchMode == 2)
			{
				Collection cBackupJob = backupSet.listJobNames();
				Collections.sort((List)cBackupJob, descendingBackupJobOrder);
				Iterator i = cBackupJob.iterator();

				while (i.hasNext())
				{
					String backupJobName = (String)i.next();
					visitedDirs.clear();
					searchNodes(backupSet.listAllFiles(backupJobName), trimmedPattern, "", backupJobName, locale, lastNodeName, backupSet, "", new ArrayList());
				}
			}
			else if (searchMode == 3)
			{			
				if (targetFile != null && targetFile.length() != 0)
				{
					// In this mode targetFile holds the job name to search; when it is empty,
					// nothing is searched.
					searchNodes(backupSet.listAllFiles(targetFile), trimmedPattern, "", targetFile, locale, lastNodeName, backupSet, "", new ArrayList());
				}
			}
			return true;
		}
		finally
		{
			backupStore.releaseBFS(backupSet);
		}
	}

	/**
	 * Walks one directory level and recurses into subfolders. Consecutive name matches that share
	 * a name are grouped in sblist and written out when a new name arrives, with the last group
	 * written after the loop.
	 */
	private void searchNodes(BackupFileIterator iterator, String trimmedPattern, String searchStopJob, String backupJobName, Locale locale, String lastNodeName, BackupSetBasic backupSet, String trimmedFilePath, ArrayList alObjectTargetPath)
	{
		if (iterator == null) {
			return;
		}

		// Node list for grouping files with the same name from different jobs
		BackupFileList sblist = new BackupFileList(BackupFile.defaultComparer);

		// Name of the group currently held in sblist
		String unprocessedFilename = "";

		// Cancellation is checked once per node, so a node already being handled finishes first.
		while (iterator.hasNext() && !isCancelled())
		{
			// Get a data node
			BackupFile file = (BackupFile)iterator.next();
			if (file == null) {
				continue;
			}

			// Set when the node is only traversed and not matched by name
			boolean skipNameCheck = false;

			// Check type match in search scope
			if ("toFile".equals(searchScope) && file.isDir())
			{
				// File only & Current node is folder => Search continue
				skipNameCheck = true;
			}
			if ("toDir".equals(searchScope) && file.isFile())
			{
				// Folder only & Current node is file => Search continue
				continue;
			}

			if (file.isChecksumPairFile()) {
				continue;
			}

			if (!file.isCompleted()) {
				continue;
			}
			
			if (!file.shouldBeListed()) {
				continue;
			}
			
			if (file.isFileSystemObject())
			{				
				// Two links to the same canonical target are listed only once within a job.
				if (alObjectTargetPath.contains(file.getFileSystemObjectTargetCanonicalPath()))
				{
					continue;
				}
				else 
				{
					// Record if data is from a FileSystemObject and no duplication
					alObjectTargetPath.add(file.getFileSystemObjectTargetCanonicalPath());
				}
			}

			// Appending the separator to both paths keeps "/usr/test" from matching
			// "/usr/testing". For example, with "/usr/test" selected, "/usr/test/a.txt/" contains
			// "/usr/test/" but "/usr/testing/" does not.
			if (!"".equals(lastNodeName))
			{
				// User has checked some folder
				char separatorChar = detectSeparator(lastNodeName);
	
				String lastNamePath = lastNodeName;
				// As '/usr/test' is also treated as '/usr/test/' we need to check with and without '/'
				if (lastNamePath.length() != 0 && lastNamePath.charAt(lastNamePath.length() - 1) !=
			            separatorChar)
				{
					lastNamePath += separatorChar;
				}
					
				// Make sure file path has same separator used in file list
				char fileSeparatorChar = detectSeparator(file.getFullPath());
				// A path with no separator, such as a bare name, takes the user path's separator.
				if (file.getFullPath().indexOf(fileSeparatorChar) < 0)
				{
					// use the default separator for user
					fileSeparatorChar = separatorChar;
				}
					
				String filePath = file.getFullPath();
				// Inside a linked folder, use the link path instead
				if (trimmedFilePath.length() > 0)
				{
					// Inside a linked folder the path under the link's own location is compared,
					// not the target's real path.
					filePath = trimmedFilePath;
				}
					
				// As '/usr/test' is also treated as '/usr/test/' we need to check with and without '/'
				if (filePath.length() == 0 || filePath.charAt(filePath.length() - 1) !=
			            fileSeparatorChar)
				{
					filePath += fileSeparatorChar;
				}
					
				// Make sure both user path and file path are in lower case for windows platform
				if (fileSeparatorChar == '\\')
				{
					// Backslash paths compare without case. This lowercasing uses the default
					// locale, not the caller's.
					filePath = filePath.toLowerCase();
					lastNamePath = lastNamePath.toLowerCase();
				}
					
				// With "/usr/test" (9 chars) selected, folder "/usr/" becomes "/usr/" (5 ≤ 9). It
				// is traversed but not name-matched, and kept only if "/usr/test/" contains it.
				// Folder "/usr/test" becomes "/usr/test/" (10 > 9) and must contain "/usr/test/".
				if (file.isDir())
				{
					// File is under the directory when have some common characters
					if (filePath.length() <= lastNodeName.length())
					{
						// User path is longer than or as long as file Path => match only if file path is inside user path
						skipNameCheck = true;
							if (lastNamePath.indexOf(filePath) == -1)
						{
							// File is out of user path => not match
							continue;
						}
					}
					else
					{
						// File path is longer than user path => match only if user path is the beginning part of file path
						if (filePath.indexOf(lastNamePath) == -1)
						{
							// There is no common part between user path and file path => not match
							continue;
						}
					}	
				}
				else
				{
					// File is always equal to or longer than user path (no check on equality here yet)
					if (filePath.indexOf(lastNamePath) == -1)
					{
						// File does not cover the path specified by user => not match
						continue;
					}
				}
			} // Current node is not fullpath
				
			if (skipNameCheck == false) // Not yet checked type match in search scope
			{
				// File name match flag
				boolean isNameMatching = false;

				// Not only folder is searched => check (only) file type in node
				if ("toFile".equals(searchScope))
				{
					if (file.isFile() && matchName(file.getName(), trimmedPattern, matchType, locale))
					{
						isNameMatching = true;
					}
				}
					
				// Not only file is searched => check (only) folder type in node
				else if ("toDir".equals(searchScope))
				{
					if (file.isDir())
					{
						// Name list to search is already at this directory => skip, i.e. can't search for current
						if (lastNodeName.equals(file.getFullPath()))
						{
							continue;
						}
						else if (matchName(file.getName(), trimmedPattern, matchType, locale))
						{
							isNameMatching = true;
						}
					}
				}
				else if ("toFileDir".equals(searchScope))
				{
					if (file.isFile() && matchName(file.getName(), trimmedPattern, matchType, locale))
					{
						isNameMatching = true;
					}
					if (file.isDir())
					{
						// Name list to search is already at this directory => skip but still search next level
						if (lastNodeName.equals(file.getFullPath()))
						{
							isNameMatching = false;
						}
						else if (matchName(file.getName(), trimmedPattern, matchType, locale))
						{
							isNameMatching = true;
						}
					}
				}

				if (isNameMatching == true)
				{
					// Successful by matching file name, process the matched files
					String fileName = file.getName();
					// Exchange mail folders use their display path as the group name and key, not
					// the raw node name.
					if ( file.isDir() && "Microsoft Exchange Mail (MAPI)".equals(extType) ) 
					{
						fileName = getDisplayPath(file);
					}
					if (fileName == null || fileName.length() == 0)
					{
						fileName = file.getFullPath();
					}
					
					// A different name closes the group held in sblist; those nodes are written
					// before this node starts a new group.
					if (!fileName.equals(unprocessedFilename))
					{
						// Received data nodes with new name, process first
						boolean isFirstFound = true;
						
						Iterator siter = sblist.iterator();
						while (siter.hasNext())
						{
							BackupFile sf = (BackupFile)siter.next();
							
							// The first data node of a group of data node contains all the required information
							// => use its information in searchResults instead
							boolean isLaterNode = false;
							// In each group the first node is stored unselected and every later
							// node selected.
							if (isFirstFound == true)
							{
								isFirstFound = false;
							}
							else 
							{
								isLaterNode = true;
							}
							
							boolean isQualifiedBackupJob = false;
							// With a stop job, only nodes backed up at or before it, or in
							// "Current", qualify. Without one, every node qualifies.
							if (searchStopJob.length() > 0)
							{
								String equivBackupJobName = sf.getBackupJob();
								if (equivBackupJobName.compareTo(searchStopJob) <= 0 || equivBackupJobName.equals("Current"))
								{
									isQualifiedBackupJob = true;
								}
							}
							else
							{
								isQualifiedBackupJob = true;
							}
							
							if (isQualifiedBackupJob)
							{
								if (sf.isDir())
								{
									// Folder => add to search result
									if (resultStore != null)
									{
										SearchDirBean sdb = new SearchDirBean(sf, joinPath(sf, trimmedFilePath, sf.getFullPath()));
										sdb.setSelected(isLaterNode);
										
										SearchItemKey sikey = new SearchItemKey(sf, extType);
										String sikeywTime = sikey.getText();
										// A plain folder's key has no job time, so the same path
										// from another job finds an existing key and is skipped,
										// keeping the first folder row.
										if (!resultStore.containsKey(sikey))
										{
											resultStore.putRow(sikey, sdb);
										}
										else 
										{
											if (debugEnabled)
											{
												System.out.println("To add backup file: key = " + sikeywTime + ", in job = " + sf.getInBackupJob() + ", backup by job = " + sf.getBackupJob() + ", full path = " + sf.getFullPath());
												Iterator dbiter = resultStore.iterateAll();
												while (dbiter.hasNext())
												{
													SearchDirBean tmpSdb = (SearchDirBean)dbiter.next();
													BackupFile tmpbfbase = tmpSdb.getFile();
													SearchItemKey tmpsbkey = new SearchItemKey(tmpbfbase, extType);
													System.out.println("Search File Key :" + tmpsbkey.getText());
												}
											}
										}
									}

								}
								else
								{
									// File => add search result to out param
									if (fileStore != null)
									{						
										SearchFileBean sfb = new SearchFileBean(locale, folder, sf, joinPath(sf, trimmedFilePath, sf.getFullPath()));
										sfb.setSelected(isLaterNode);
										// File rows here replace any row with the same key; the
										// final flush below keeps an existing row instead.
										fileStore.putRow(new SearchItemKey(sf, extType), sfb);
									}
								}
								// With a stop job, only the first qualifying node of a group is
								// written.
								if (searchStopJob.length() > 0)
								{
									// Stop at fristy matched backup job
									break;
								}
							}
						} // while (siter.hasNext())
						
						// Fresh sblist for next group of data node
						sblist.clear();
						
						// Add the fristy found data node to sblist
						sblist.add(file);
					}
					else
					{
						// Received file node with same name, add to slist temporary
						sblist.add(file);
					}
					// Remember the name of the group in sblist
					unprocessedFilename = fileName;
				}
			} // Not yet checked type match in search scope

			// Check if it is a folder
			if (file.isDir())
			{
				// A folder is skipped when its own path was already recorded as a link target.
				String filePath = file.getFullPath();

				// Avoid circular reference
				if (!visitedDirs.contains(filePath)) {
					String newTrimmedFilePath = trimmedFilePath;
					if (file.isFileSystemObjectToDir())
					{
						// A link to a folder is descended through its target path. The target is
						// recorded so the same target is not entered twice.
						filePath = file.getFileSystemObjectTargetPath();	
						visitedDirs.add(filePath); // avoid duplicate directories
						// The link's own path becomes the base for paths below it. Nested links
						// keep the outermost base.
						if (newTrimmedFilePath.length() == 0)
						{
							newTrimmedFilePath = file.getFullPath();
						}
					}
					else
					{
						// joinPath returns "" for an empty parent, so this stays "" until a link
						// has been entered.
						newTrimmedFilePath = joinPath(file, newTrimmedFilePath, filePath);
					}
				
					// Get the lower level nodes of this node for iterating
					searchNodes(backupSet.listFiles(backupJobName, filePath), trimmedPattern, searchStopJob, backupJobName, locale, lastNodeName, backupSet, newTrimmedFilePath, alObjectTargetPath);
				}
			}
		} // while (iterator.hasNext() && !isCancelled());

		// Writes the last group, which no later name closed. It follows the same rules as the
		// in-loop flush.
		boolean isFirstFound = true;
		Iterator siter = sblist.iterator();
		while (siter.hasNext() && !isCancelled())
		{
			BackupFile sf = (BackupFile)siter.next();

			// The first data node of a group of data node contains all the required information
			// => use its information in searchResults instead
			boolean isLaterNode = false;
			if (isFirstFound == true)
			{
				isFirstFound = false;
			}
			else 
			{
				isLaterNode = true;
			}

			boolean isQualifiedBackupJob = false;
			if (searchStopJob.length() > 0)
			{
				String equivBackupJobName = sf.getBackupJob();
				if (equivBackupJobName.compareTo(searchStopJob) <= 0 || equivBackupJobName.equals("Current"))
				{
					isQualifiedBackupJob = true;
				}
			}
			else
			{
				isQualifiedBackupJob = true;
			}
			
			if (isQualifiedBackupJob)
			{
				if (sf.isDir())
				{
					// Folder => add to search result
					if (resultStore != null)
					{
						SearchDirBean sdb = new SearchDirBean(sf, joinPath(sf, trimmedFilePath, sf.getFullPath()));
						sdb.setSelected(isLaterNode);
						
						SearchItemKey sikey = new SearchItemKey(sf, extType);
						
						String sikeywTime = sikey.getText();
						if (!resultStore.containsKey(sikey))
						{
							resultStore.putRow(sikey, sdb);
						}
						else 
						{
							if (debugEnabled)
							{
								System.out.println("To add backup file: key = " + sikeywTime + ", in job = " + sf.getInBackupJob() + ", backup by job = " + sf.getBackupJob() + ", full path = " + sf.getFullPath());
								Iterator dbiter = resultStore.iterateAll();
								while (dbiter.hasNext())
								{
									SearchDirBean tmpSdb = (SearchDirBean)dbiter.next();
									BackupFile tmpbfbase = tmpSdb.getFile();
									SearchItemKey tmpsbkey = new SearchItemKey(tmpbfbase, extType);
									System.out.println("Search File Key :" + tmpsbkey.getText());
								}
							}
						}
					}
				}
				else
				{
					// File => add search result to out param
					if (fileStore != null)
					{						
						SearchFileBean sfb = new SearchFileBean(locale, folder, sf, joinPath(sf, trimmedFilePath, sf.getFullPath()));
						sfb.setSelected(isLaterNode);
						SearchItemKey key = new SearchItemKey(sf, extType);
						// Unlike the in-loop flush, an existing file row is kept.
						if (!fileStore.containsKey(key))
						{
							fileStore.putRow(key, sfb);
						}
					}
				}
				if (searchStopJob.length() > 0)
				{
					break;
				}
			}
		}
		sblist.clear();
	}
	
	/**
	 * Builds the path shown for a mail node. A user node uses its display name, or the MAPINodes
	 * default when that is empty. The result is decoded, and key separators become backslashes.
	 */
	static String getDisplayPath(BackupFile file)
	{
		String filePath = file.getFullPath();
		if ("USER_TYPE".equals(file.getExtType()))
		{
			// mail node: user name
			filePath = file.getDisplayName();
			if (filePath == null || filePath.length() == 0)
			{
				filePath = MAPINodes.getDisplayPath(file.getFullPath()); // use default path
			}
		}
		// If decoding gives null or "", the undecoded path is used.
		String decodedFilePath = PathUtil.decodePath(filePath); 
		if ( decodedFilePath == null || "".equals(decodedFilePath))
		{
			decodedFilePath = filePath;
		}
		filePath = decodedFilePath;
		return StringUtil.replace(filePath, keySeparator, "\\");
	}
	
	
	/**
	 * Extends a link-relative path with the node's name. An empty parent stays "", meaning the
	 * node is not under a link.
	 */
	private String joinPath(BackupFile directory, String parentPath, String fullPath)
	{
		String path = parentPath;
		if (path.length() > 0)
		{
			path += detectSeparator(fullPath) + directory.getName();
		}
		return path;
	}

	/**
	 * The first call fixes the separator for the searcher's lifetime; later calls ignore their
	 * argument.
	 */
	private char detectSeparator(String fullPath)
	{
		if (separatorChar == unsetChar)
		{
			// The length check comes before charAt(1), so paths of 0 to 2 chars never reach it.
			// Paths that show no sign of their style default to '/'.
			if (fullPath.startsWith("/") || fullPath.indexOf("\\") >= 0 || fullPath.length() <= 2 || fullPath.charAt(1) == ':')
			{
				// Let the path itself tell its separator
				separatorChar = PathUtil.getSeparatorChar(fullPath);
			}
			else
			{
				separatorChar = '/';
			}
		}
		return separatorChar;
	}

	public boolean isCancelled()
	{
		return cancelFlag.isStopped();
	}

}
