/*
 * Builds an XML listing of backed-up files on a caller-supplied Writer, between ROOT tags.
 * writeRestoreXml walks the backup set either in the job named by the start path or in "Current",
 * recursing into directories and followed directory links. Each entry goes through include and
 * exclusion filter strings that decide whether it is written, skipped or only descended into.
 * Files are written as F elements, either alone or as a delta chain paired with its base versions,
 * and link entries can nest their target's entry. A per-run BlockDB records which parents and link
 * targets were written, and one OptionFlags instance per builder carries the filter verdicts.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.util.DebugUtil;
import com.ixdaria.afc.util.PathUtil;
import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.obc.core.ObcConstants;
import lombok.SneakyThrows;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.TimeZone;

/**
 * Subclasses supply only getRestoreRoot; the traversal and the XML writing live here, and the
 * static writers can also be called without an instance.
 */
public abstract class RestoreXmlBuilder
{
	private static final String DEBUG_PROPERTY = System.getProperty("com.ixdaria.afc.bfs.RestoreXML.debug");

	/**
	 * Debug output to standard output is on only when the system property equals "true" in any
	 * letter case; the property is read once, when the class loads.
	 */
	private static final boolean debugEnabled = "true".equalsIgnoreCase(DEBUG_PROPERTY);

	/**
	 * Seven, the length of "Current"; applyFilterPaths and matchesAnyPath strip this many
	 * characters when a filter string carries that suffix.
	 */
	private static final int CURRENT_KEY_LENGTH = "Current".length();

	/**
	 * Nineteen, the length of the pattern string; applyFilterPaths and matchesAnyPath strip this
	 * many characters as a job name, whereas checkFilters and hasMatchingDescendant use
	 * ObcConstants.JOB_NAME_LENGTH for the same step.
	 */
	private static final int TIMESTAMP_PATTERN_LENGTH = "yyyy-MM-dd-HH-mm-ss".length();

	/**
	 * Together with allEncrypted, lets isAllEncrypted return its last answer when it is asked
	 * again about the path held here.
	 */
	private String cachedPath = "";

	/**
	 * Last result computed by isAllEncrypted; every computation overwrites it.
	 */
	private boolean allEncrypted = false;

	/**
	 * Prepended to a full path to form the parentPathDB key that marks a directory or link target
	 * as already written, which keeps these keys apart from the plain parent-path keys stored by
	 * the search-mode ancestor walk.
	 */
	private static String pathKeyPrefix = "l\uFFFF";

	private static String tailKeyPrefix = "t\uFFFF";

	/**
	 * Source of every listing, resolution and version lookup made during the walk and the chain
	 * collection.
	 */
	protected BackupSetBasic backupSource;

	protected String restoreTarget;

	/**
	 * Written as the E attribute of every F element; it is set from the hostname argument.
	 */
	protected String rootPath;

	/**
	 * When non-empty, it is passed to the backup set as the job to list from (startBkpJob in
	 * restoreJobEntries); when null or empty, restoreAll lists "Current" instead.
	 */
	private String startPath;

	/**
	 * Handed to BackupFile.getFileSeparator to pick the separator used when composing child paths
	 * and logical paths under a link.
	 */
	private String osName;

	private Writer writer;

	/**
	 * Encoded include strings; each ends with type letters and job suffixes that the filter
	 * methods strip before comparing the remaining path with the entry.
	 */
	private List filters;

	/**
	 * Encoded exclusion strings in the same format as filters; a matching exclusion clears flags
	 * set by a shorter filter.
	 */
	private List exclusionList;

	/**
	 * Passed to every listFiles call; when enabled, directories are not written on their own, and
	 * instead the first allowed file of each listing writes its missing ancestor folders.
	 */
	private PathMatchFilter searchOptions;

	private boolean includeEncryption;

	private boolean showDeleted;

	private boolean recursive;

	private boolean includeDeltaLinks;

	private boolean includeAttributes;

	private boolean includeSystemFiles;

	/**
	 * Checked on entry to each recursive walk and before each listed item; once set, the walk
	 * returns early, but writeRestoreXml still writes the closing ROOT tag.
	 */
	private boolean cancelled = false;

	/**
	 * Directory in which each run opens its Parents BlockDB.
	 */
	private File outputDir;

	/**
	 * Job names sorted by backupSourceCache on first use and kept for the builder's lifetime; null
	 * until then.
	 */
	private Collection fileSystemCache;

	/**
	 * Passed to writeFile and, through writeChainEntries, lands in writeDeltaFile's isJunction
	 * position; the walks also pass it as isEncryptHashUsed to writeFileEntryFull.
	 */
	private boolean mergeDeltas;

	/**
	 * Passed as the root path at the top level of a walk, where entries keep their own full paths
	 * in the N attribute.
	 */
	private static String emptyPath = "";

	/**
	 * Passed as the backup set when writing recovered parent folders; since it is null,
	 * writeFileEntryInternal never expands a link for those folder entries.
	 */
	private static BackupSetBasic sharedSource = null;

	/**
	 * Empty job list paired with sharedSource for parent-folder entries.
	 */
	private static Collection sharedJobs = new ArrayList();

	private static String sharedJobName = "";

	/**
	 * Sits in writeFileEntryFull's isHashUsed position for files in the Current walk, for parents
	 * written there and for link-target ancestors, so those entries ask for file system object
	 * expansion.
	 */
	private static boolean defaultDeltaFlag = true;

	/**
	 * Sits in writeDeltaFile's isHashUsed position when writeChainEntries writes chains; being
	 * false, chain entries carry no file system object attributes.
	 */
	private static boolean defaultMergeFlag = false;

	/**
	 * Single OptionFlags that checkFilters, applyFilters and the link-ancestor check in
	 * writeFileEntryInternal all overwrite through setFlags; opt in the walks is this same object,
	 * so any flag must be read before the next filter check runs.
	 */
	private OptionFlags pathResult;

	protected abstract String getRestoreRoot();

	/**
	 * Only stores its arguments; no listing or I/O happens until writeRestoreXml. pathResult
	 * starts with all three flags true, which is what a filter check returns when its first filter
	 * strips to an empty path.
	 */
	public RestoreXmlBuilder(BackupSetBasic ias,
					  String tgtPath,
					  String hostname,
					  String path,
					  String os,
					  Writer writer,
					  List filterPaths,
					  List exclusionList,
					  PathMatchFilter searchOptions,
					  boolean includeEncrypted,
					  boolean showDeletedFiles,
					  boolean recursive,
					  boolean includeDeltaLinks,
					  boolean includeSystemFiles,
					  File tempDir,
					  boolean mergeDeltas,
					  boolean includeAttributes)
	{
		this.backupSource = ias;
		this.restoreTarget = tgtPath;
		this.rootPath = hostname;
		this.startPath = path;
		this.osName = os;
		this.writer = writer;
		this.filters = filterPaths;
		this.exclusionList = exclusionList;
		this.searchOptions = searchOptions;
		this.includeEncryption = includeEncrypted;
		this.showDeleted = showDeletedFiles;
		this.recursive = recursive;
		this.includeDeltaLinks = includeDeltaLinks;
		this.includeSystemFiles = includeSystemFiles;
		this.outputDir = tempDir;
		this.fileSystemCache = null;
		this.mergeDeltas = mergeDeltas;
		this.pathResult = new OptionFlags(true, true, true);
		this.includeAttributes = includeAttributes;
	}

	/**
	 * Only raises the flag; the walk notices it at its next check.
	 */
	public void cancel()
	{
		this.cancelled = true;
	}

	/**
	 * Callers always get a ROOT element: a failure writes an Err element holding the escaped
	 * message, or the exception's class name when the message is null, and the exception then
	 * propagates after the finally block closes ROOT.
	 */
	public void writeRestoreXml()
		throws IOException
	{
		writeStartTag(this.writer);
		try
		{
			// A non-empty start path selects the job-based walk; otherwise every entry of
			// "Current" is listed.
			if (this.startPath != null && !"".equals(this.startPath))
				restoreFromPath(this.startPath);

			else
				restoreAll();

		}
		catch(Exception ex)
		{
			this.writer.write("<Err>");
			String msg = ex.getMessage();
			if (msg == null)
				this.writer.write(StringUtil.escapeXml(ex.getClass().getName()));

			else
				this.writer.write(StringUtil.escapeXml(msg));

			this.writer.write("</Err>");
			throw ex;
		}
		finally
		{
			writeEndTag(this.writer);
		}
	}

	/**
	 * Opens a fresh BlockDB in outputDir, named Parents plus the current time in milliseconds, to
	 * record written parents for this run, then walks from the root listing of the start job;
	 * commit runs even if the walk throws.
	 */
	private void restoreFromPath(String startBkpJob)
		throws IOException
	{
		String startListingPath = "";
		BlockDB parentPathDB;
		parentPathDB = BlockDB.open(outputDir, "Parents" + new Long(System.currentTimeMillis()).toString(), true);

		try
		{
			// The constructor's recursive flag enters the walk in the isEncrypted position, the
			// value that is later narrowed for delta chains.
			restoreJobEntries(startListingPath, parentPathDB, "", startBkpJob, this.recursive);
		}
		finally
		{
			parentPathDB.commit();
		}
	}

	/**
	 * Recursively lists one directory of job startBkpJob and writes what the filters allow.
	 * startListingPath is the path as seen by the user, while previousPath stays empty until a
	 * directory link is followed and then holds the real location being listed. isEncrypted may
	 * narrow while delta chains are checked and is handed on to children.
	 */
	private void restoreJobEntries(String startListingPath, BlockDB parentPathDB, String previousPath, String startBkpJob, boolean isEncrypted)
		throws IOException
	{
		if (this.cancelled) return;
		boolean isSkip = false;
		Iterator it;
		// Inside a followed link the real target location is listed; otherwise the listing path
		// itself.
		if (previousPath.length() > 0)
		{
			it = this.backupSource.listFiles(startBkpJob, previousPath,
				this.searchOptions, "");
		}
		else {
			it = this.backupSource.listFiles(startBkpJob, startListingPath,
				this.searchOptions, "");
		}
		try
		{
			// Set once this listing has written the ancestors of its first allowed file in search
			// mode, so sibling files do not repeat the climb.
			boolean collectPathList = false;
			BackupFile bkpFile;
			String itemPath;
			OptionFlags opt;
			String childPreviousPath;
			String tmpListingPath;
			while (it.hasNext())
			{
				if (this.cancelled) return;

				bkpFile = (BackupFile)it.next();
				if (bkpFile.isChecksumPairFile())
					continue;
				// This trace follows ObcConstants.START_RESTORE_DEBUG, not the system property
				// behind debugEnabled.
				if (ObcConstants.START_RESTORE_DEBUG)
				{
					System.out.println( "[StartRestore] listed file path = " + bkpFile.getFullPath()
						                + ", backup job = "+ bkpFile.getBackupJob()
						                + ", in job = " + bkpFile.getInBackupJob());
				}
				String separator = bkpFile.getFileSeparator(this.osName);
				// Inside a followed link, itemPath is the logical path under the link: the listing
				// path, one separator added only if missing, then the name. For listing path
				// /home/link, name a.txt and separator /, itemPath is /home/link/a.txt; at the top
				// it stays empty and only full paths are compared.
				itemPath = "";
				if (previousPath.length() > 0)
				{
					tmpListingPath = startListingPath;
					if (!startListingPath.endsWith(separator))
						tmpListingPath += separator;

					itemPath = tmpListingPath + bkpFile.getName();
				}
				// applyFilters overwrites pathResult and returns it: the first flag means
				// included, the third that the real full path itself matched. matchesFilters is
				// true when some filter or exclusion lies strictly below this entry, so the walk
				// has to descend to reach it.
				opt = applyFilters(bkpFile, itemPath, this.filters, this.exclusionList);
				boolean allow = opt.isFirstFlag();
				boolean pathEq = matchesFilters(bkpFile, itemPath, this.filters, this.exclusionList);
				// With system files on, components.xml and writers.xml are allowed at any depth
				// whatever the filters say.
				if (this.includeSystemFiles)
				{
					if (("components.xml".equals(bkpFile.getName())) || ("writers.xml".equals(bkpFile.getName())))
					{
						allow = true;
					}
				}
				// An entry passes when it is included or lies on the way to a filtered descendant.
				// Inside a followed link, an entry whose real full path matched a filter directly
				// is skipped here.
				if ((allow || pathEq) && (previousPath.length() <= 0 || !opt.isThirdFlag()))
				{
					String childListingPath = bkpFile.getFullPath();
					// Directories are written only outside search mode; search mode writes folders
					// later, as ancestors of matched files.
					if (bkpFile.isDir())
					{
						isSkip = false;
						if (!this.searchOptions.isEnabled())
						{
							// Arguments land positionally in writeFileEntryFull: includeEncryption
							// as isEncrypted, the local isEncrypted as isDeltaFile,
							// includeDeltaLinks as isHashUsed, mergeDeltas as isEncryptHashUsed
							// and includeAttributes as isEncryptCNUsed. The true isValidFlag makes
							// directories carry their own J and DJOB.
							if (previousPath.length() > 0)
								writeFileEntryFull(this.writer, this.rootPath, bkpFile, this.includeEncryption,
									this.showDeleted, false, true, isEncrypted,
									startListingPath, this.backupSource, backupSourceCache(this.backupSource), startBkpJob,
									this.includeDeltaLinks, this.mergeDeltas, this.includeAttributes,
									parentPathDB, this.pathResult, this.filters, this.exclusionList);

							else {
								writeFileEntryFull(this.writer, this.rootPath, bkpFile, this.includeEncryption,
									this.showDeleted, false, true, isEncrypted,
									emptyPath, this.backupSource, backupSourceCache(this.backupSource), startBkpJob,
									this.includeDeltaLinks, this.mergeDeltas, this.includeAttributes,
									parentPathDB, this.pathResult, this.filters, this.exclusionList);
							}
							// Inside a link the directory is recorded under pathKeyPrefix, so
							// writeFileEntryInternal later finds it written and does not nest it
							// again as a link target.
							if ((previousPath.length() > 0) && (!parentPathDB.containsKey(new SimpleKey(pathKeyPrefix + bkpFile.getFullPath()))))
								parentPathDB.putRow(new SimpleKey(pathKeyPrefix + bkpFile.getFullPath()), new SimpleRow(""));
						}
						// Following a directory link switches the real location to the link's
						// canonical target; inside a link the real location grows by the name; at
						// the top both stay empty and the child lists by its own full path.
						// Example: link /a/l to /b lists /b while item paths are built from /a/l.
						childPreviousPath = previousPath;
						if (bkpFile.isFileSystemObjectToDir())
							childPreviousPath = bkpFile.getFileSystemObjectTargetCanonicalPath();
						else if (previousPath.length() > 0)
							childPreviousPath = previousPath + separator + bkpFile.getName();
						if (previousPath.length() > 0)
							childListingPath = startListingPath + separator + bkpFile.getName();
						// Directory links are followed only when includeDeltaLinks is set.
						if ((!isSkip) && ((!bkpFile.isFileSystemObjectToDir()) || (this.includeDeltaLinks)))
							restoreJobEntries(childListingPath, parentPathDB, childPreviousPath, startBkpJob, isEncrypted);
					}
					else
					{
						// Files need allow themselves; a file has no descendants, so
						// matchesFilters alone never writes one.
						if (allow)
						{
							// In search mode the first allowed file of a listing writes its
							// ancestors. Each ancestor not yet in parentPathDB is pushed and
							// recorded while climbing with PathUtil.getParent until it returns
							// null; popping then writes them top-down. Example: parent /a/b/c with
							// /a and everything above recorded pushes /a/b/c then /a/b, and writes
							// /a/b first.
							if ((this.searchOptions.isEnabled()) && (!collectPathList))
							{
								String parentPath = bkpFile.getParent();
								// Inside a link the climb starts from the real location being
								// listed instead of the file's own parent.
								if (previousPath.length() > 0)
									parentPath = previousPath;
								if (parentPath != null)
								{
									Stack stack = new Stack();
									String restoreRoot = getRestoreRoot();
									do
									{
										if (!parentPathDB.containsKey(new SimpleKey(parentPath)))
										{
											stack.push(parentPath);
											parentPathDB.putRow(new SimpleKey(parentPath), new SimpleRow(""));
										}
										parentPath = PathUtil.getParent(parentPath);
									}
									while (parentPath != null);
									while (!stack.isEmpty())
									{
										parentPath = (String)stack.pop();
										String tmpBkpJob = startBkpJob;
										// When the subclass gives a restore root and the start job
										// sorts at or after it as a string, parents are looked up
										// in "Current" instead of the start job.
										if ((restoreRoot.length() > 0) && (startBkpJob.compareTo(restoreRoot) >= 0))
										{
											tmpBkpJob = "Current";
										}
										// Lookup falls back in order: the chosen job, then
										// "Current", then each later job from the sorted cache; a
										// parent found nowhere is not written, yet it stays
										// recorded in parentPathDB.
										BackupFile fileParent = null;
										try
										{
											fileParent = this.backupSource.resolveBackupFile(tmpBkpJob, parentPath, "T", startBkpJob, false, true);
										}
										catch (BfsPathException e)
										{
											if (!"Current".equals(tmpBkpJob))
											{
												try
												{
													fileParent = this.backupSource.resolveBackupFile("Current", parentPath, "T", startBkpJob, false, true);
												}
												catch (BfsPathException pe)
												{
													// fall back to any later backup job that still has the parent folder
													Iterator itr = backupSourceCache(this.backupSource).iterator();
													while (itr.hasNext() && (fileParent == null))
													{
														tmpBkpJob = (String)itr.next();
														if (tmpBkpJob.compareTo(startBkpJob) <= 0)
															continue;
														if (tmpBkpJob.equals("Current"))
															continue;
														try
														{
															fileParent = this.backupSource.resolveBackupFile(tmpBkpJob, parentPath, "T", startBkpJob, false, true);
														}
														catch (BfsPathException ex) {}
													}
												}
											}
										}
										if (fileParent != null)
										{
											// Parents go out with the shared static source and
											// empty job list, so they never expand links; inside a
											// link they are named under the listing path.
											if (previousPath.length() > 0)
											{
												writeFileEntryFull(this.writer, this.rootPath, fileParent, this.includeEncryption,
													this.showDeleted, false, true, isEncrypted,
													startListingPath, sharedSource , sharedJobs, sharedJobName,
													this.includeDeltaLinks, this.mergeDeltas, this.includeAttributes,
													parentPathDB, this.pathResult, this.filters, this.exclusionList);
											}
											else {
												writeFileEntryFull(this.writer, this.rootPath, fileParent, this.includeEncryption,
													this.showDeleted, false, true, isEncrypted,
													emptyPath, sharedSource, sharedJobs, sharedJobName,
													this.includeDeltaLinks, this.mergeDeltas, this.includeAttributes,
													parentPathDB, this.pathResult, this.filters, this.exclusionList);
											}
										}
									}

									collectPathList = true;
								}
							}
							// For a delta or link to a delta, the flag narrows to whether the
							// whole chain is encrypted; being the method parameter, a false here
							// stays false for the remaining siblings and for directories walked
							// after it.
							if ((bkpFile.isDeltaFile()) || (bkpFile.isLink2Delta()))
								isEncrypted = isEncrypted & isAllEncrypted(bkpFile);
							// An entry is written as one element when the flag still holds or it
							// is no delta; otherwise writeFile emits the delta together with its
							// base versions.
							if ((isEncrypted) || ((!bkpFile.isDeltaFile()) && (!bkpFile.isLink2Delta())))
							{
								// resolveLinkTarget may overwrite the hashed path and name with
								// the link target's values for the element; the originals are put
								// back afterwards so the listed object keeps its own.
								String hashedPath = bkpFile.getHashedPath();
								String hashedName = bkpFile.getHashedName();
								resolveLinkTarget(bkpFile);
								if (previousPath.length() > 0)
								{
									writeFileEntryFull(this.writer, this.rootPath, bkpFile, this.includeEncryption,
										this.showDeleted, false, true, isEncrypted,
										startListingPath, this.backupSource, backupSourceCache(this.backupSource), startBkpJob,
										this.includeDeltaLinks, this.mergeDeltas, this.includeAttributes,
										parentPathDB, this.pathResult, this.filters, this.exclusionList);
								}
								else
								{
									writeFileEntryFull(this.writer, this.rootPath, bkpFile, this.includeEncryption,
										this.showDeleted, false, true, isEncrypted,
										emptyPath, this.backupSource, backupSourceCache(this.backupSource), startBkpJob,
										this.includeDeltaLinks, this.mergeDeltas, this.includeAttributes,
										parentPathDB, this.pathResult, this.filters, this.exclusionList);
								}
								bkpFile.setHashedPath(hashedPath);
								bkpFile.setHashedName(hashedName);
							}
							else
							{
								if (previousPath.length() > 0)
								{
									writeFile(bkpFile, this.includeEncryption,
										this.showDeleted, startListingPath, this.mergeDeltas);
								}
								else
								{
									writeFile(bkpFile, this.includeEncryption,
										this.showDeleted, emptyPath, this.mergeDeltas);
								}
							}
						}
					}
				}
			}
		}
		finally
		{
		}
	}

	/**
	 * Lists the job names and sorts them with JOB_NAME_COMPARATOR on first call, then returns the
	 * same collection; the cast relies on listJobNames returning a List. With a null source and no
	 * cache it returns null, which findCandidateFile treats as no candidate.
	 */
	private Collection backupSourceCache(BackupSetBasic bsi)
	{
		if ((this.fileSystemCache == null) && (bsi != null))
		{
			this.fileSystemCache = bsi.listJobNames();
			Collections.sort((List)this.fileSystemCache, ObcConstants.JOB_NAME_COMPARATOR);
		}

		return this.fileSystemCache;
	}

	/**
	 * For link files, parses the stored target and copies the target file's hashed path and name
	 * onto the link; other files are left alone. SneakyThrows lets checked exceptions from parsing
	 * or lookup propagate undeclared.
	 */
	@SneakyThrows
	private  void resolveLinkTarget(BackupFile lfi)
	{
		if (lfi.isLinkFile())
		{
			LinkTarget lt = LinkTarget.parse(lfi.getTarget());
			BackupFile fi = this.backupSource.getTargetBackupFile(lt);
			lfi.setHashedPath(fi.getHashedPath());
			lfi.setHashedName(fi.getHashedName());
		}
	}

	/**
	 * Same run setup as restoreFromPath, but opens the BlockDB with its key and row classes and
	 * walks "Current".
	 */
	private void restoreAll()
		throws IOException
	{
		String startListingPath = "";
		BlockDB parentPathDB;
		parentPathDB = BlockDB.openWithClasses(outputDir, "Parents" + new Long(
				System.currentTimeMillis()).toString(),
			SimpleKey.class, SimpleRow.class, true);

		try
		{
			restoreEntries(startListingPath, parentPathDB, "", this.recursive);
		}
		finally
		{
			parentPathDB.commit();
		}
	}

	/**
	 * Recursive walk of "Current" mirroring restoreJobEntries with stricter filters: checkFilters
	 * and hasMatchingDescendant resolve filter paths in the backup set and honour job names and
	 * types. Entries are written with isValidFlag false, so directories carry ALL in J and DJOB,
	 * and each entry's own backup job is the reference job for link target lookup.
	 */
	private void restoreEntries(String startListingPath, BlockDB parentPathDB, String previousPath, boolean isEncrypted)
		throws IOException
	{
		if (this.cancelled) return;
		boolean isSkip = false;
		Iterator it;
		if (previousPath.length() > 0)
		{
			it = this.backupSource.listFiles("Current", previousPath,
			this.searchOptions, "");
		}
		else {
			it = this.backupSource.listFiles("Current", startListingPath,
			this.searchOptions, "");
		}
		try
		{
			boolean collectPathList = false;
			BackupFile bkpFile;
			String itemPath;
			OptionFlags opt;
			String childPreviousPath;
			String tmpListingPath;
			while (it.hasNext())
			{
				if (this.cancelled) return;
				bkpFile = (BackupFile)it.next();
				// Checksum pair files never appear in the listing, nor a full that a delta of
				// Current builds on: the delta's chain (writeFile) writes it.
				if (bkpFile.isChecksumPairFile() || (bkpFile.isFullBackupFile()
					&& !"F".equals(this.backupSource.findLatestBackupFile("Current", bkpFile.getFullPath(), "F").getType())))
					continue;
				String separator = bkpFile.getFileSeparator(this.osName);
				itemPath = "";
				if (previousPath.length() > 0)
				{
					tmpListingPath = startListingPath;
					if (!startListingPath.endsWith(separator))
						tmpListingPath += separator;

					itemPath = tmpListingPath + bkpFile.getName();
				}
				// checkFilters may resolve filter paths in the backup set and can throw
				// BfsException; the returned flags are pathResult and are read at once.
				opt = checkFilters(bkpFile, itemPath, this.filters, this.exclusionList);
				boolean allow = opt.isFirstFlag();
				// True when some filter or exclusion path lies strictly below this entry, by full
				// path or by logical path.
				boolean hasDescendant = hasMatchingDescendant(bkpFile, itemPath, this.filters, this.exclusionList);
				if (this.includeSystemFiles)
				{
					if (("components.xml".equals(bkpFile.getName())) || ("writers.xml".equals(bkpFile.getName())))
					{
						allow = true;
					}
				}
				if ((allow || hasDescendant) && (previousPath.length() <= 0 || !opt.isThirdFlag()))
				{
					String childListingPath = bkpFile.getFullPath();
					// The in-backup job drives ancestor resolution below, while the backup job is
					// handed to the writer as the reference job for link targets.
					String bkpFileBkpJob = bkpFile.getInBackupJob();
					String previousBkpJob = bkpFile.getBackupJob();
					if (bkpFile.isDir())
					{
						isSkip = false;
						if (!this.searchOptions.isEnabled())
						{
							if (previousPath.length() > 0)
								writeFileEntryFull(this.writer, this.rootPath, bkpFile, this.includeEncryption,
									this.showDeleted, false, false, isEncrypted,
									startListingPath, this.backupSource, backupSourceCache(this.backupSource), previousBkpJob,
									this.includeDeltaLinks, this.mergeDeltas, this.includeAttributes,
									parentPathDB, this.pathResult, this.filters, this.exclusionList);
							else
								writeFileEntryFull(this.writer, this.rootPath, bkpFile, this.includeEncryption,
									this.showDeleted, false, false, isEncrypted,
									emptyPath, this.backupSource, backupSourceCache(this.backupSource), previousBkpJob,
									this.includeDeltaLinks, this.mergeDeltas, this.includeAttributes,
									parentPathDB, this.pathResult, this.filters, this.exclusionList);
							if ((previousPath.length() > 0) && (!parentPathDB.containsKey(new SimpleKey(pathKeyPrefix + bkpFile.getFullPath()))))
								parentPathDB.putRow(new SimpleKey(pathKeyPrefix + bkpFile.getFullPath()), new SimpleRow(""));
						}
						childPreviousPath = previousPath;
						if (bkpFile.isFileSystemObjectToDir())
							childPreviousPath = bkpFile.getFileSystemObjectTargetCanonicalPath();
						else if (previousPath.length() > 0)
							childPreviousPath = previousPath + separator + bkpFile.getName();
						if (previousPath.length() > 0)
							childListingPath = startListingPath + separator + bkpFile.getName();
						if ((!isSkip) && ((!bkpFile.isFileSystemObjectToDir()) || (this.includeDeltaLinks)))
							restoreEntries(childListingPath, parentPathDB, childPreviousPath, isEncrypted);
						// Directories end here; only files reach the writing steps below.
						continue;
					}
					if (allow)
					{
						if ((this.searchOptions.isEnabled()) && (!collectPathList))
						{
							// Unlike restoreJobEntries, the climb always starts at the file's own
							// parent, even inside a followed link.
							String parentPath = bkpFile.getParent();
							if (parentPath != null)
							{
								Stack stack = new Stack();
								String restoreRoot = getRestoreRoot();
								do
								{
									if (!parentPathDB.containsKey(new SimpleKey(parentPath)))
									{
										stack.push(parentPath);
										parentPathDB.putRow(new SimpleKey(parentPath), new SimpleRow(""));
									}
									parentPath = PathUtil.getParent(parentPath);
								}
								while (parentPath != null);

								while (!stack.isEmpty())
								{
									parentPath = (String)stack.pop();
									String tmpBkpJob = bkpFileBkpJob;
									// Same restore-root rule as the job walk, keyed on the file's
									// in-backup job.
									if ((restoreRoot.length() > 0) && (bkpFileBkpJob.compareTo(restoreRoot) >= 0))
									{
										tmpBkpJob = "Current";
									}
									BackupFile fileParent = null;
									try
									{
										// The job-name argument is empty here, where the job walk
										// passes the start job.
										fileParent = this.backupSource.resolveBackupFile(tmpBkpJob, parentPath, "T", "", false, true);
									}
									catch (BfsPathException e)
									{
										if (!"Current".equals(tmpBkpJob))
										{
											try
											{
												fileParent = this.backupSource.resolveBackupFile("Current", parentPath, "T", "", false, true);
											}
											catch (BfsPathException pe)
											{
												// fall back to any other backup job that still has the parent folder
												Iterator itr = backupSourceCache(this.backupSource).iterator();
												while (itr.hasNext() && (fileParent == null))
												{
													tmpBkpJob = (String)itr.next();
													// Every job except Current is tried in sorted order,
													// without the later-than-start restriction of the
													// job walk.
													if (tmpBkpJob.equals("Current"))
														continue;
													try
													{
														fileParent = this.backupSource.resolveBackupFile(tmpBkpJob, parentPath, "T", "", false, true);
													}
													catch (BfsPathException ex) {}
												}
											}
										}
									}
									if (fileParent != null)
									{
										if (previousPath.length() > 0)
										{
											// Parents here pass defaultDeltaFlag as isHashUsed,
											// but with the null shared source no link is expanded.
											writeFileEntryFull(this.writer, this.rootPath, fileParent, this.includeEncryption,
												this.showDeleted, false, false, isEncrypted,
												startListingPath, sharedSource , sharedJobs, sharedJobName,
												defaultDeltaFlag, this.mergeDeltas, this.includeAttributes,
												parentPathDB, this.pathResult, this.filters, this.exclusionList);
										}
										else
											writeFileEntryFull(this.writer, this.rootPath, fileParent, this.includeEncryption,
												this.showDeleted, false, false, isEncrypted,
												emptyPath, sharedSource, sharedJobs, sharedJobName,
												defaultDeltaFlag, this.mergeDeltas, this.includeAttributes,
												parentPathDB, this.pathResult, this.filters, this.exclusionList);
									}
								}

								collectPathList = true;
							}
						}
						if ((bkpFile.isDeltaFile()) || (bkpFile.isLink2Delta()))
							isEncrypted = isEncrypted & isAllEncrypted(bkpFile);
						if ((isEncrypted) || ((!bkpFile.isDeltaFile()) && (!bkpFile.isLink2Delta())))
						{
							String hashedPath = bkpFile.getHashedPath();
							String hashedName = bkpFile.getHashedName();
							resolveLinkTarget(bkpFile);
							if (previousPath.length() > 0)
							{
								// Files always pass defaultDeltaFlag, true, as isHashUsed, so a
								// file link nests its target's entry whatever includeDeltaLinks
								// says.
								writeFileEntryFull(this.writer, this.rootPath, bkpFile, this.includeEncryption,
									this.showDeleted, false, false, isEncrypted,
									startListingPath, this.backupSource, backupSourceCache(this.backupSource), previousBkpJob,
									defaultDeltaFlag, this.mergeDeltas, this.includeAttributes,
									parentPathDB, this.pathResult, this.filters, this.exclusionList);
							}
							else
							{
								writeFileEntryFull(this.writer, this.rootPath, bkpFile, this.includeEncryption,
									this.showDeleted, false, false, isEncrypted,
									"", this.backupSource, backupSourceCache(this.backupSource), previousBkpJob,
									defaultDeltaFlag, this.mergeDeltas, this.includeAttributes,
									parentPathDB, this.pathResult, this.filters, this.exclusionList);
							}
							bkpFile.setHashedPath(hashedPath);
							bkpFile.setHashedName(hashedName);
						}
						else
						{
							if (previousPath.length() > 0)
							{
								writeFile(bkpFile, this.includeEncryption, this.showDeleted, startListingPath, this.mergeDeltas);
							}
							else {
								writeFile(bkpFile, this.includeEncryption, this.showDeleted, "", this.mergeDeltas);
							}
						} // end of else (if ((isEncrypted) || ((!bkpFile.isDeltaFile()) && (!bkpFile.isLink2Delta()))))
					} // end of  if (allow) {
				} // end of if ((allow || hasDescendant) && (previousPath.length() <= 0 || !opt.isThirdFlag()))
			}
		}
		finally
		{
		}
	}

	/**
	 * Starts the list with the given version, lets collectChain append the versions it builds on,
	 * and writes the chain that writeChain picks. isEncrypted here receives includeEncryption from
	 * the walks, not the chain check.
	 */
	protected void writeFile(BackupFile backupFile, boolean isEncrypted, boolean showDeleted, String rootPath, boolean mergeDeltas)
		throws IOException
	{
		ArrayList backupFileList = new ArrayList(50);
		backupFileList.add(backupFile);
		collectChain(backupFileList, backupFile, backupFile.getFullPath(), backupFile.getBackupJob());
		writeChain(backupFileList, isEncrypted, showDeleted, rootPath, mergeDeltas);
	}

	/**
	 * Appends to bkpFileList the versions of fullPath the first entry depends on. It lists every
	 * version in the parent directory and scans them in listing order, skipping other paths,
	 * checksum files and versions whose backup job does not sort before beforeBkpJob. A version
	 * already targeted by a link in the list is not added twice. A link to a delta with no full
	 * version in the listing is followed to its referenced file and collection restarts there.
	 */
	@SneakyThrows
	public void collectChain(ArrayList bkpFileList, BackupFile first, String fullPath, String beforeBkpJob)
	{
		Collection backupList = this.backupSource.listFilesByRangeFlags(first.getParent(), new PathMatchFilter(), 0L, -1L, fullPath, false, "", "", true).getFiles();
		// Computed over the whole listing, not the collected list; it decides whether links to
		// deltas are followed.
		boolean fullBackupExists = hasFullBackup(new ArrayList(backupList));
		Iterator backupListIterator = backupList.iterator();
		while (backupListIterator.hasNext())
		{
			BackupFile bkpFile = (BackupFile)backupListIterator.next();
			if ((!fullPath.equals(bkpFile.getFullPath())) || (bkpFile.isChecksumPairFile()) || (bkpFile.isLinkChecksumFile()))
				continue;
			if ((bkpFile.isLink2Delta()) && (!fullBackupExists))
			{
				BackupFile link2DeltaBkpFile = this.backupSource.getBackupFileByLinkRef(bkpFile.getTarget());
				collectChain(bkpFileList, link2DeltaBkpFile, link2DeltaBkpFile.getFullPath(), link2DeltaBkpFile.getBackupJob());
				break;
			}
			// For the first step from an incremental-delta link, only versions in its full backup
			// job qualify.
			if ((beforeBkpJob.compareTo(bkpFile.getBackupJob()) <= 0) || ((bkpFileList.size() == 1) && (first.isLink2IncDelta()) && (!first.getFullBackupJob().equals(bkpFile.getBackupJob()))))
				continue;
			// A type "D" version adds itself and the full version of its full backup job found in
			// the same listing; while no full is collected the scan goes on, otherwise it stops.
			if ("D".equals(bkpFile.getType()))
			{
				if (isLinkedTo(bkpFile, bkpFileList) == false)
				{
					bkpFileList.add(bkpFile);
				}

				String fullBackupJob = bkpFile.getFullBackupJob();

				BackupFile fullBkpFile =
					findFullBackupFile(fullBackupJob, fullPath, backupList);

				if ((fullBkpFile != null) && (isLinkedTo(fullBkpFile, bkpFileList) == false))
				{
					bkpFileList.add(fullBkpFile);
				}
				if (!hasFullBackup(bkpFileList)) {
					continue;
				}
			}
			else if ((bkpFile.isFullBackupFile()) || (bkpFile.isLink2Full()))
			{
				// When the first entry is an incremental delta, a full version from an earlier
				// in-backup job is skipped.
				if ((first.isIncDeltaFile()) && (bkpFile.getInBackupJob().compareTo(first.getInBackupJob()) < 0))
					continue;
				if (isLinkedTo(bkpFile, bkpFileList) == false)
				{
					bkpFileList.add(bkpFile);
				}
			}
			else if ((!bkpFile.isLink2Delta()) || (fullBackupExists))
			{
				if (isLinkedTo(bkpFile, bkpFileList) == false)
				{
					bkpFileList.add(bkpFile);
				}
				continue;
			}
			else
			{
				if (isLinkedTo(bkpFile, bkpFileList) == false)
				{
					bkpFileList.add(bkpFile);
				}
				BackupFile link2DeltaBkpFile = this.backupSource.getBackupFileByLinkRef(bkpFile.getTarget());
				collectChain(bkpFileList, link2DeltaBkpFile, link2DeltaBkpFile.getFullPath(), link2DeltaBkpFile.getBackupJob());
			}
			break;
		} // end of while (backupListIterator.hasNext()) {
	}

	/**
	 * True when any element is a full version or a link to one; an empty list gives false.
	 */
	public static boolean hasFullBackup(ArrayList bkpFileList)
	{
		boolean hasFullBkpFileJob = false;
		Iterator itr = bkpFileList.iterator();
		while (itr.hasNext()){
			BackupFile bkpFile = (BackupFile) itr.next();
			if (bkpFile.isFullBackupFile() || bkpFile.isLink2Full()) {
				hasFullBkpFileJob = true;
				break;
			}
		}
		return hasFullBkpFileJob;
	}

	/**
	 * True when a link file in the list points at exactly this version: same in-backup job, backup
	 * job, full path and type in its parsed target. A version with an empty reverse link never
	 * counts as linked, and the first unparsable target ends the search with false.
	 */
	private  static boolean isLinkedTo(BackupFile backupFile, ArrayList bkpFileList)
	{
		Iterator bkpFileListIterator = bkpFileList.iterator();
		while (bkpFileListIterator.hasNext())
		{
			BackupFile bkpFile = (BackupFile) bkpFileListIterator.next();
			if ((!bkpFile.isLinkFile()) || ("".equals(backupFile.getReverseLink())))
				continue;
			String link = bkpFile.getTarget();
			try
			{
				LinkTarget target = LinkTarget.parse(link);
				String inJob = target.getInBackupJob();
				String bkpJob = target.getBackupJob();
				String fullPath = target.getFullPath();
				String type = target.getType();
				if ((!inJob.equals(backupFile.getInBackupJob())) || (!bkpJob.equals(backupFile.getBackupJob())) || (!fullPath.equals(backupFile.getFullPath())) || (!type.equals(backupFile.getType())))
					continue;
				return true;
			}
			catch (IllegalArgumentException be)
			{
				return false;
			}
		}
		return false;
	}

	/**
	 * Returns the first version of fullPath in the listing that is full or a link to full and
	 * belongs to the given full backup job, or null.
	 */
	private  static BackupFile findFullBackupFile(String fullBackupJob, String fullPath, Collection backupList)
	{
		BackupFile fullBkpFile = null;
		Iterator itr = backupList.iterator();
		while (itr.hasNext())
		{
			BackupFile bkpFile = (BackupFile) itr.next();
			if (!fullPath.equals(bkpFile.getFullPath()))
				continue;
			if (((!bkpFile.isFullBackupFile()) && (!bkpFile.isLink2Full())) || (!fullBackupJob.equals(bkpFile.getFullBackupJob()))) {
				continue;
			}
			fullBkpFile = bkpFile;
			break;
		}

		return fullBkpFile;
	}

	/**
	 * Chooses what to write from the first collected entry only. A full version is written alone.
	 * A type "D" version or link to a differential delta is paired with the first full version in
	 * the list, or an ERROR element is written when there is none. Another non-full entry follows
	 * full-backup-job links through the list, and on its own yields an ERROR element.
	 */
	private void writeChain(ArrayList bkpfileList, boolean isEncrypted, boolean showDeleted, String rootPath, boolean mergeDeltas)
		throws IOException
	{
		ArrayList bkpChainList = new ArrayList(5);
		Iterator itr = bkpfileList.iterator();
		if (itr.hasNext())
		{
			BackupFile bkpFile = (BackupFile)itr.next();
			if (!bkpFile.isFullBackupFile() && !bkpFile.isLink2Full())
			{
				if ("D".equals(bkpFile.getType()) || bkpFile.isLink2DiffDelta())
				{
					BackupFile firstFullBackup = findFirstFullBackup(bkpfileList);
					if (firstFullBackup == null)
					{
						writeBackupFileError(this.writer, bkpFile);
						return;
					}
					bkpChainList.add(bkpFile);
					bkpChainList.add(firstFullBackup);
				}
				else if (itr.hasNext())
				{
					bkpChainList.add(bkpFile);
					itr = bkpfileList.iterator();
					while (itr.hasNext())
					{
						BackupFile fromBkpFileList = (BackupFile)itr.next();
						if (!fromBkpFileList.getBackupJob().equals(bkpFile.getFullBackupJob()))
							continue;
						bkpChainList.add(fromBkpFileList);
						bkpFile = fromBkpFileList;
					}
				}
				else
				{
					writeBackupFileError(this.writer, bkpFile);
					return;
				}
			}
			else {
				bkpChainList.add(bkpFile);
			}
		}
		// The chain is never empty here: writeFile always puts the starting entry in the list, and
		// each branch that adds nothing returns early; writeChainEntries reads element 0 to build
		// its dummy.
		writeChainEntries(this.rootPath, this.writer, bkpChainList, isEncrypted, showDeleted, rootPath, mergeDeltas);
	}

	/**
	 * Writes each chain element paired with the element after it as its base, whose job, type,
	 * crypto, size and key fill B, FT, R, Z and ENCRYPT_KEY; the last element is paired with a
	 * dummy full copy of the first. For a chain of delta and full, the delta goes out with the
	 * full as base, then the full with the dummy. showDeleted lands in writeDeltaFile's
	 * isDeltaFile position.
	 */
	private void writeChainEntries(String hostname, Writer writer, ArrayList bkpFileList, boolean isEncrypted, boolean showDeleted, String rootPath, boolean mergeDeltas)
		throws IOException
	{
		BackupFile backupFile = null;
		BackupFile previousFile = null;
		// placeholder full file that closes the chain after its last entry
		BackupFile dummyFullFile = new BackupFile((BackupFile)bkpFileList.get(0));

		// The copy is marked job Dummy, type F, crypto Dummy and size 0, so the last element's
		// base fields name no real version.
		dummyFullFile.setBackupJob("Dummy");
		dummyFullFile.setType("F");
		dummyFullFile.setCrypto("Dummy");

		dummyFullFile.setFileSize(0L);
		int size = bkpFileList.size();
		for (int i = 0; i < size; i++)
		{
			backupFile = (BackupFile)bkpFileList.get(i);
			previousFile = getNextEntry(bkpFileList, i);

			if (previousFile == null)
			{
				String hashedPath = backupFile.getHashedPath();
				String hashedName = backupFile.getHashedName();
				resolveLinkTarget(backupFile);
				writeDeltaFile(writer, hostname, backupFile,
					dummyFullFile, isEncrypted, showDeleted, rootPath,
					defaultMergeFlag, mergeDeltas);
				backupFile.setHashedPath(hashedPath);
				backupFile.setHashedName(hashedName);
				// Reaching the last element ends the loop after its dummy pairing.
				break;
			}

			String hashedPath = backupFile.getHashedPath();
			String hashedName = backupFile.getHashedName();

			resolveLinkTarget(backupFile);

			writeDeltaFile(writer, hostname, backupFile,
					previousFile, isEncrypted, showDeleted, rootPath,
					defaultMergeFlag, mergeDeltas);
			backupFile.setHashedPath(hashedPath);
			backupFile.setHashedName(hashedName);
		}
	}

	/**
	 * Returns the element after index, or null at the end of the list.
	 */
	private BackupFile getNextEntry(ArrayList bkpFileList, int index)
	{
		BackupFile backupFile = null;
		int size = bkpFileList.size();
		if (size > index + 1)
			backupFile = (BackupFile)bkpFileList.get(index + 1);

		return backupFile;
	}

	/**
	 * Returns the first element that is a full version or a link to full, or null when none is.
	 */
	public  static BackupFile findFirstFullBackup(ArrayList bkpFileList)
	{
		BackupFile fullBkpFile = null;
		Iterator bkpFileIterator = bkpFileList.iterator();
		while (bkpFileIterator.hasNext())
		{
			BackupFile bFile = (BackupFile) bkpFileIterator.next();
			if ((bFile.isFullBackupFile()) || (bFile.isLink2Full()))
			{
				fullBkpFile = bFile;
				break;
			}
		}
		return fullBkpFile;
	}

	/**
	 * Decides inclusion of one entry for the Current walk and returns pathResult with three flags:
	 * included, included by the logical path, and included by the real full path. Each filter is
	 * parsed from its end, resolved in the backup set to learn its type, and matched either
	 * exactly by type and jobs or, for type T, as a path prefix confirmed by walking up parents.
	 * Exclusions then clear flags when they match deeper than the filter that set them.
	 */
	private OptionFlags checkFilters(BackupFile backupFile, String lPath, List filters, List exclusionList)
		throws BfsException
	{
		boolean includePred = false;
		boolean exactIncludeMatch = false;
		boolean linkFlag = false;

		String fullPath = backupFile.getFullPath();
		String lType = backupFile.getType();
		String backupJob = backupFile.getBackupJob();
		String inBackupJob = backupFile.getInBackupJob();

		String tlLinkLevel = "";

		String tlImmLinkLevel = "";

		for (int i = 0; i < filters.size(); i++)
		{
			// Parsing works from the end: an optional -1, Current or job-name-length marker (kept
			// as linkType), then a type of one letter or LC or LD, then an optional Current, ALL
			// or job name kept as lastJobName, then an optional ALL or job name kept as jobName;
			// what remains is the path.
			String filter = (String)filters.get(i);

			String type = "";
			String lastJobName = "";
			String jobName = "";
			String linkType = "";
			boolean all = false;

			if (filter.length()> 0)
			{

				String checkFilter = "";

				if (filter.endsWith("-1"))
				{
					checkFilter = filter.substring(0, filter.length() - 2);
				}
				else if (filter.endsWith("Current"))
				{
					linkType = "Current";
					checkFilter = filter.substring(0, filter.length() - "Current".length());
				}
				else
				{
					linkType = filter.substring(filter.length() - ObcConstants.JOB_NAME_LENGTH);
					checkFilter = filter.substring(0, filter.length() - ObcConstants.JOB_NAME_LENGTH);
				}

				type = checkFilter.substring(checkFilter.length() - 2);
				if (!"LC".equals(type) && !"LD".equals(type))
				{
					type = checkFilter.substring(checkFilter.length() - 1);
					filter = checkFilter.substring(0, checkFilter.length() - 1);
				}
				else {
					filter = checkFilter.substring(0, checkFilter.length() - 2);
				}
			}
			if (filter.endsWith("Current"))
			{
				lastJobName = filter.substring(filter.length() - ObcConstants.CURRENT_LENGTH);

				filter = filter.substring(0, filter.length() - ObcConstants.CURRENT_LENGTH);
			}
			else if (filter.endsWith("ALL"))
			{
				filter = filter.substring(0, filter.length() - ObcConstants.ALL_LENGTH);
				all = true;
			}
			else if (filter.length()>= ObcConstants.JOB_NAME_LENGTH)
			{
				lastJobName = filter.substring(filter.length()- ObcConstants.JOB_NAME_LENGTH);
				filter = filter.substring(0, filter.length() - ObcConstants.JOB_NAME_LENGTH);
			}
			if (filter.endsWith("ALL"))
			{
				filter = filter.substring(0, filter.length() - ObcConstants.ALL_LENGTH);
				all = true;
			}
			else if (filter.length() >= ObcConstants.JOB_NAME_LENGTH)
			{
				jobName = filter.substring(filter.length() - ObcConstants.JOB_NAME_LENGTH);
				filter = filter.substring(0, filter.length() - ObcConstants.JOB_NAME_LENGTH);
			}

			BackupFile backupFilterFile;
			// A filter whose path strips to empty ends the check at once and returns pathResult as
			// the previous check left it, without looking at later filters or any exclusion.
			if ("".equals(filter))
			{
				return this.pathResult;
			}

			// Unless ALL, the filter is resolved to learn its type: inside a link the entry's real
			// path is resolved, at the top the filter path, whose resolved type replaces the
			// parsed one. A filter that no longer resolves becomes LC when its type was C or CD,
			// otherwise LD.
			if (!all)
			{
				backupFilterFile = null;
				try
				{
					if (lPath.length() > 0) {
						backupFilterFile = this.backupSource.resolveBackupFile(lastJobName, fullPath, type, jobName, false, true);
					}
					else {
						backupFilterFile = this.backupSource.resolveBackupFile(lastJobName, filter, type, jobName, false, true);
						type = backupFilterFile.getType();
					}
				}
				catch (BfsPathException pe) {
					if (("C".equals(type)) || ("CD".equals(type)))
					{
						type = "LC";
					}
					else
					{
						type = "LD";
					}
				}
			}
			// An ALL filter naming this very directory is ignored when a link-type job was parsed
			// and the directory's in-backup job differs from it.
			if ((all) && (backupFile.isDir()))
			{
				if ((!"".equals(linkType)) && (backupFile.getFullPath().equals(filter)) && (!backupFile.getInBackupJob().equals(linkType)))
				{
					continue;
				}
			}
			if (isSameType(type, lType))
			{
				if (((jobName.equals("")) || (backupJob.equals(jobName)))
					&& (filter.equals(fullPath))
					&& ((lastJobName.equals("")) || (inBackupJob.equals(lastJobName))))
				{
					tlLinkLevel = filter;
					includePred = true;
					exactIncludeMatch = true;
				}
				if ((lPath.length() > 0) && ((jobName.equals("")) || (backupJob.equals(jobName))) && (filter.equals(lPath)) && ((lastJobName.equals("")) || (inBackupJob.equals(lastJobName))))
				{
					tlImmLinkLevel = filter;
					includePred = true;
					linkFlag = true;
				}
			}
			else if (("T".equals(type)) && (backupFile.isDir() || fullPath.length() > filter.length()))
			{
				if ((fullPath.startsWith(filter)) && (fullPath.length() >= filter.length()) && (tlLinkLevel.length() < filter.length()))
				{
					String tempPath = fullPath;
					while (tempPath != null)
					{
						if (tempPath.equals(filter))
						{
							tlLinkLevel = filter;
							includePred = true;
							exactIncludeMatch = true;
							break;
						}
						tempPath = PathUtil.getParent(tempPath);
					}
					// a prefix match on the full path settles this filter
					continue;
				}
				// When the full path did not qualify, the logical path under a link gets the same
				// prefix test, recorded in tlImmLinkLevel.
				if ((lPath.length() > 0) && ((backupFile.isDir() || lPath.length() > filter.length())
					&& (lPath.startsWith(filter))))
				{
					if ((lPath.length() >= filter.length()) && (tlImmLinkLevel.length() < filter.length()))
					{
						String tempPath = lPath;
						while (tempPath != null)
						{
							if (tempPath.equals(filter))
							{
								tlImmLinkLevel = filter;
								includePred = true;
								linkFlag = true;
								break;
							}
							tempPath = PathUtil.getParent(tempPath);
						}
					}
				}
			}
		}

		// Exclusions are parsed like filters, except that job-name suffixes are taken only when
		// the remainder is strictly longer than the job-name length, and an empty exclusion path
		// does not end the check.
		for (int i = 0; i < exclusionList.size(); i++)
		{
			String exclusion = (String)exclusionList.get(i);

			String type = "";
			String lastJobName = "";
			String jobName = "";
			String linkType = "";
			boolean all = false;

			if (exclusion.length()> 0)
			{

				String checkFilter = "";

				if (exclusion.endsWith("-1"))
				{
					checkFilter = exclusion.substring(0, exclusion.length() - 2);
				}
				else if (exclusion.endsWith("Current"))
				{
					linkType = "Current";
					checkFilter = exclusion.substring(0, exclusion.length() - "Current".length());
				}
				else
				{
					linkType = exclusion.substring(exclusion.length()- ObcConstants.JOB_NAME_LENGTH);
					checkFilter = exclusion.substring(0, exclusion.length() - ObcConstants.JOB_NAME_LENGTH);
				}

				// link types carry a two-letter suffix ("LC" or "LD")
				type = checkFilter.substring(checkFilter.length() - 2);
				if (!"LC".equals(type) && !"LD".equals(type))
				{
					type = checkFilter.substring(checkFilter.length() - 1);
					exclusion = checkFilter.substring(0, checkFilter.length() - 1);
				}
				else {
					exclusion = checkFilter.substring(0, checkFilter.length() - 2);
				}
			}
			if (exclusion.endsWith("Current"))
			{
				lastJobName = exclusion.substring(exclusion.length() - ObcConstants.CURRENT_LENGTH);

				exclusion = exclusion.substring(0, exclusion.length() - ObcConstants.CURRENT_LENGTH);
			}
			else if (exclusion.endsWith("ALL"))
			{
				exclusion = exclusion.substring(0, exclusion.length() - ObcConstants.ALL_LENGTH);
				all = true;
			}
			else if (exclusion.length() > ObcConstants.JOB_NAME_LENGTH)
			{
				lastJobName = exclusion.substring(exclusion.length()- ObcConstants.JOB_NAME_LENGTH);
				exclusion = exclusion.substring(0, exclusion.length() - ObcConstants.JOB_NAME_LENGTH);
			}
			if (exclusion.endsWith("ALL"))
			{
				exclusion = exclusion.substring(0, exclusion.length() - ObcConstants.ALL_LENGTH);
				all = true;
			}
			else if (exclusion.length() > ObcConstants.JOB_NAME_LENGTH)
			{
				jobName = exclusion.substring(exclusion.length() - ObcConstants.JOB_NAME_LENGTH);
				exclusion = exclusion.substring(0, exclusion.length() - ObcConstants.JOB_NAME_LENGTH);
			}

			// The resolved file is discarded; only a failed resolution changes the parsed type.
			if (!all)
			{
				try
				{
					this.backupSource.resolveBackupFile(lastJobName, exclusion, type, jobName, false, true);
				}
				catch (BfsPathException pe)
				{
					if (("C".equals(type)) || ("CD".equals(type)))
					{
						type = "LC";
					}
					else
					{
						type = "LD";
					}
				}
			} // end of if (!all)
			if ((all) && (backupFile.isDir()))
			{
				if ((!"".equals(linkType)) && (backupFile.getFullPath().equals(exclusion)) && (!backupFile.getInBackupJob().equals(linkType)))
				{
					continue;
				}
			}
			boolean type1 = (!"T".equals(type)) && (!"T".equals(lType));
			boolean sameFullPath = exclusion.equals(fullPath);
			boolean samePath = false;
			if (lPath.length() > 0) {
				samePath = exclusion.equals(lPath);
			}
			boolean sameBackupType = type.equals(lType);
			boolean sameLastJobName = jobName.equals(backupJob);
			boolean sameJobName = lastJobName.equals(inBackupJob);
			boolean triggerAnyVersionDelFile = ("D".equals(type))
							&& ("D".equals(lType));
			boolean triggerIncDelFile = ("I".equals(type))
							&& ("I".equals(lType));
			boolean triggerLinkDelFile = ("LD".equals(type))
							&& ("LD".equals(lType));

			if ((all) || ((sameJobName) && ((!type1) || (!(sameFullPath | samePath)) || (sameBackupType))
				&& ((!triggerAnyVersionDelFile) || (sameLastJobName) || (!(sameFullPath | samePath)))
				&& ((!triggerIncDelFile) || (sameLastJobName) || (!(sameFullPath | samePath)))
				&& ((!triggerLinkDelFile) || (sameLastJobName) || (!(sameFullPath | samePath)))))
			{
				// A matching exclusion clears the include and exact flags only when it is longer
				// than the filter recorded in tlLinkLevel, and then records itself. With include
				// /a/b and exclusion /a, the entry /a/b/x stays included because 4 is not below 2;
				// an exclusion /a/b/x would clear it.
				if (fullPath.startsWith(exclusion))
				{
					if ((fullPath.length() >= exclusion.length()) && (tlLinkLevel.length() < exclusion.length()))
					{
						String tempPath = fullPath;
						while (tempPath != null)
						{
							if (tempPath.equals(exclusion))
							{
								tlLinkLevel = exclusion;
								includePred = false;
								exactIncludeMatch = false;
								break;
							}
							tempPath = PathUtil.getParent(tempPath);
						}
						// a prefix match on the full path settles this exclusion
						continue;
					}
				}
				// The logical path is tested the same way against tlImmLinkLevel and clears the
				// include and link flags.
				if ((lPath.length() > 0) && (lPath.startsWith(exclusion)))
				{
					if ((lPath.length() >= exclusion.length()) && (tlImmLinkLevel.length() < exclusion.length()))
					{
						String tempPath = lPath;
						while (tempPath != null)
						{
							if (tempPath.equals(exclusion))
							{
								tlImmLinkLevel = exclusion;
								includePred = false;
								linkFlag = false;
								break;
							}
							tempPath = PathUtil.getParent(tempPath);
						}
					}
				}
			}
		}

		// setFlags writes the three verdicts into the shared pathResult and returns that same
		// object.
		return setFlags(this.pathResult, includePred, linkFlag, exactIncludeMatch);
	}

	private boolean isSameType(String type, String lType)
	{
		boolean typeFile = ("F".equals(type))
					   && ("F".equals(lType));
		boolean typeDir = ("D".equals(type))
					  && ("D".equals(lType));
		boolean typeDelFile = ("I".equals(type))
					   && ("I".equals(lType));
		boolean typeLinkDelFile = ("LD".equals(type))
					   && ("LD".equals(lType));

		return (typeFile) || (typeDir) || (typeDelFile) || (typeLinkDelFile);
	}

	/**
	 * True when any filter or exclusion path lies strictly below the entry's full path or, inside
	 * a link, its logical path, so the walk has to descend to reach it. Strings are parsed as in
	 * checkFilters, and the parent walk confirms whole components: /a/b/c lies below /a, /ab/c
	 * does not. A filter whose path strips to empty ends the check with false before any exclusion
	 * is examined.
	 */
	private boolean hasMatchingDescendant(BackupFile backupFile, String lPath, List filters, List exclusionList)
		throws BfsException
	{
		String fullPath = backupFile.getFullPath();

		for (int i = 0; i < filters.size(); i++)
		{
			String filter = (String)filters.get(i);

			String type = "";
			String lastJobName = "";
			String jobName = "";
			boolean all = false;

			if (filter.length()> 0)
			{

				String checkFilter = "";

				if (filter.endsWith("-1"))
				{
					checkFilter = filter.substring(0, filter.length() - 2);
				}
				else if (filter.endsWith("Current"))
				{
					checkFilter = filter.substring(0, filter.length() - "Current".length());
				}
				else
				{
					checkFilter = filter.substring(0, filter.length() - ObcConstants.JOB_NAME_LENGTH);
				}

				type = checkFilter.substring(checkFilter.length() - 2);
				if (!"LC".equals(type) && !"LD".equals(type))
				{
					type = checkFilter.substring(checkFilter.length() - 1);
					filter = checkFilter.substring(0, checkFilter.length() - 1);
				}
				else {
					filter = checkFilter.substring(0, checkFilter.length() - 2);
				}
			}
			if (filter.endsWith("Current"))
			{
				lastJobName = filter.substring(filter.length() - ObcConstants.CURRENT_LENGTH);

				filter = filter.substring(0, filter.length() - ObcConstants.CURRENT_LENGTH);
			}
			else if (filter.endsWith("ALL"))
			{
				filter = filter.substring(0, filter.length() - ObcConstants.ALL_LENGTH);
				all = true;
			}
			else if (filter.length()>= ObcConstants.JOB_NAME_LENGTH)
			{
				lastJobName = filter.substring(filter.length()- ObcConstants.JOB_NAME_LENGTH);
				filter = filter.substring(0, filter.length() - ObcConstants.JOB_NAME_LENGTH);
			}
			if (filter.endsWith("ALL"))
			{
				filter = filter.substring(0, filter.length() - ObcConstants.ALL_LENGTH);
				all = true;
			}
			else if (filter.length() >= ObcConstants.JOB_NAME_LENGTH)
			{
				jobName = filter.substring(filter.length() - ObcConstants.JOB_NAME_LENGTH);
				filter = filter.substring(0, filter.length() - ObcConstants.JOB_NAME_LENGTH);
			}

			if ("".equals(filter))
			{
				return false;
			}

			if (!all)
			{
				try
				{
					this.backupSource.resolveBackupFile(lastJobName, filter, type, jobName, false, true);
				}
				catch (BfsPathException pe)
				{
					if (("C".equals(type)) || ("CD".equals(type)))
					{
						type = "LC";
					}
					else
					{
						type = "LD";
					}
				}
			}  // end of if (!all)
			if ((filter.startsWith(fullPath)) && (filter.length() > fullPath.length()))
			{
				String tempPath = filter;
				while (tempPath != null)
				{
					if (tempPath.equals(fullPath))
					{
						return true;
					}
					tempPath = PathUtil.getParent(tempPath);
				}
			}
			else if ((lPath.length() > 0) && (filter.startsWith(lPath)) &&
							   (filter.length() > lPath.length()))
			{
				String tempPath = filter;
				while (tempPath != null)
				{
					if (tempPath.equals(lPath))
					{
						return true;
					}
					tempPath = PathUtil.getParent(tempPath);
				}
			}
		}

		// An exclusion lying below the entry also makes the walk descend.
		for (int i = 0; i < exclusionList.size(); i++)
		{
			String exclusion = (String)exclusionList.get(i);

			String type = "";

			if (exclusion.length()> 0)
			{

				String checkFilter = "";

				if (exclusion.endsWith("-1"))
				{
					checkFilter = exclusion.substring(0, exclusion.length() - 2);
				}
				else if (exclusion.endsWith("Current"))
				{
					checkFilter = exclusion.substring(0, exclusion.length() - "Current".length());
				}
				else
				{
					checkFilter = exclusion.substring(0, exclusion.length() - ObcConstants.JOB_NAME_LENGTH);
				}

				type = checkFilter.substring(checkFilter.length() - 2);
				if (!"LC".equals(type) && !"LD".equals(type))
				{
					type = checkFilter.substring(checkFilter.length() - 1);
					exclusion = checkFilter.substring(0, checkFilter.length() - 1);
				}
				else {
					exclusion = checkFilter.substring(0, checkFilter.length() - 2);
				}
			}
			if (exclusion.endsWith("Current"))
			{
				exclusion = exclusion.substring(0, exclusion.length() - ObcConstants.CURRENT_LENGTH);
			}
			else if (exclusion.endsWith("ALL"))
			{
				exclusion = exclusion.substring(0, exclusion.length() - ObcConstants.ALL_LENGTH);
			}
			else if (exclusion.length() > ObcConstants.JOB_NAME_LENGTH)
			{
				exclusion = exclusion.substring(0, exclusion.length() - ObcConstants.JOB_NAME_LENGTH);
			}
			if (exclusion.endsWith("ALL"))
			{
				exclusion = exclusion.substring(0, exclusion.length() - ObcConstants.ALL_LENGTH);
			}
			else if (exclusion.length() > ObcConstants.JOB_NAME_LENGTH)
			{
				exclusion = exclusion.substring(0, exclusion.length() - ObcConstants.JOB_NAME_LENGTH);
			}

			if ((exclusion.startsWith(fullPath)) && (exclusion.length() > fullPath.length()))
			{
				String tempPath;
				tempPath = exclusion;
				while (tempPath != null)
				{
					if (tempPath.equals(fullPath))
					{
						return true;
					}
					tempPath = PathUtil.getParent(tempPath);
				}
			}
			else if ((lPath.length() > 0) && (exclusion.startsWith(lPath)) && (exclusion.length() > lPath.length()))
			{
				String tempPath;
				tempPath = exclusion;
				while (tempPath != null)
				{
					if (tempPath.equals(lPath))
					{
						return true;
					}
					tempPath = PathUtil.getParent(tempPath);
				}
			}  // end of else
		}
		return false;
	}

	/**
	 * Path-only filter check used by the job walk; delegates to applyFilterPaths with the entry's
	 * full path, overwriting and returning this.pathResult.
	 */
	private OptionFlags applyFilters(BackupFile backupFile, String lPath, List filters, List exclusionList)
	{
		String fullPath = backupFile.getFullPath();
		return applyFilterPaths(this.pathResult, fullPath, lPath, filters, exclusionList);
	}

	/**
	 * Static path-prefix form of checkFilters, with no lookup in the backup set and no job or type
	 * conditions. Each string loses its trailing type (one letter, or LC or LD), then an optional
	 * Current, ALL or 19-character job, then an optional ALL or 19-character job. Example:
	 * /data/a.txt followed by a 19-character job name, Current and F strips to /data/a.txt. Deeper
	 * matches win, and the verdict is written into the pathResult passed in.
	 */
	private static OptionFlags applyFilterPaths(OptionFlags pathResult, String fullPath, String lPath, List filters, List exclusionList)
	{
		boolean includePred = false;
		boolean exactIncludeMatch = false;
		boolean linkFlag = false;
		String tlLinkLevel = "";
		String tlImmLinkLevel = "";

		for (int i = 0; i < filters.size(); i++)
		{
			String filter = (String)filters.get(i);

			String type = "";

			if (filter.length()> 0)
			{
				type = filter.substring(filter.length()- 2);
				if (!"LC".equals(type) && !"LD".equals(type))
				{
					type = filter.substring(filter.length()- 1);
					filter = filter.substring(0, filter.length() - 1);
				}
				else {
					filter = filter.substring(0, filter.length() - 2);
				}
			}
			if (filter.endsWith("Current"))
			{
				filter = filter.substring(0, filter.length() - CURRENT_KEY_LENGTH);
			}
			else if (filter.endsWith("ALL"))
			{
				filter = filter.substring(0, filter.length() - ObcConstants.ALL_LENGTH);
			}
			else if (filter.length() >= TIMESTAMP_PATTERN_LENGTH)
			{
				filter = filter.substring(0, filter.length() - TIMESTAMP_PATTERN_LENGTH);
			}
			if (filter.endsWith("ALL"))
			{
				filter = filter.substring(0, filter.length() - ObcConstants.ALL_LENGTH);
			}
			else if (filter.length() >= TIMESTAMP_PATTERN_LENGTH)
			{
				filter = filter.substring(0, filter.length() - TIMESTAMP_PATTERN_LENGTH);
			}

			// As in checkFilters, an empty filter path returns pathResult unchanged and skips
			// later filters and all exclusions.
			if ("".equals(filter))
			{
				return pathResult;
			}

			// A prefix match counts only when the parent walk of the full path reaches the filter
			// exactly and the filter is longer than the one recorded so far.
			if (fullPath.startsWith(filter))
			{
				if ((fullPath.length() >= filter.length()) && (tlLinkLevel.length() < filter.length()))
				{
					String tempPath = fullPath;
					while (tempPath != null)
					{
						if (tempPath.equals(filter))
						{
							tlLinkLevel = filter;
							includePred = true;
							exactIncludeMatch = true;
							break;
						}
						tempPath = PathUtil.getParent(tempPath);
					}
				}
			}
			if (lPath.length() > 0)
			{
				if (lPath.startsWith(filter))
				{
					if ((lPath.length() >= filter.length()) && (tlImmLinkLevel.length() < filter.length()))
					{
						String tempPath = lPath;
						while (tempPath != null)
						{
							if (tempPath.equals(filter))
							{
								tlImmLinkLevel = filter;
								includePred = true;
								linkFlag = true;
								break;
							}
							tempPath = PathUtil.getParent(tempPath);
						}
					}
				}
			}
		}

		// A deeper matching exclusion clears the flags set by a shallower filter; job suffixes
		// here are taken only from strings strictly longer than 19 characters.
		for (int i = 0; i < exclusionList.size(); i++)
		{
			String exclusion = (String)exclusionList.get(i);
			String type = "";

			if (exclusion.length()> 0)
			{
				type = exclusion.substring(exclusion.length()- 2);
				if (!"LC".equals(type) && !"LD".equals(type))
				{
					type = exclusion.substring(exclusion.length()- 1);
					exclusion = exclusion.substring(0, exclusion.length() - 1);
				}
				else {
					exclusion = exclusion.substring(0, exclusion.length() - 2);
				}
			}
			if (exclusion.endsWith("Current"))
			{
				exclusion = exclusion.substring(0, exclusion.length() - CURRENT_KEY_LENGTH);
			}
			else if (exclusion.endsWith("ALL"))
			{
				exclusion = exclusion.substring(0, exclusion.length() - ObcConstants.ALL_LENGTH);
			}
			else if (exclusion.length() > TIMESTAMP_PATTERN_LENGTH)
			{
				exclusion = exclusion.substring(0, exclusion.length() - TIMESTAMP_PATTERN_LENGTH);
			}
			if (exclusion.endsWith("ALL"))
			{
				exclusion = exclusion.substring(0, exclusion.length() - ObcConstants.ALL_LENGTH);
			}
			else if (exclusion.length() > TIMESTAMP_PATTERN_LENGTH)
			{
				exclusion = exclusion.substring(0, exclusion.length() - TIMESTAMP_PATTERN_LENGTH);
			}

			if (fullPath.startsWith(exclusion))
			{
				if ((fullPath.length() >= exclusion.length()) && (tlLinkLevel.length() < exclusion.length()))
				{
					String tempPath = fullPath;
					while (tempPath != null)
					{
						if (tempPath.equals(exclusion))
						{
							tlLinkLevel = exclusion;
							includePred = false;
							exactIncludeMatch = false;
							break;
						}
						tempPath = PathUtil.getParent(tempPath);
					}
				}
			}

			if (lPath.length() > 0)
			{
				if (lPath.startsWith(exclusion))
				{
					if ((lPath.length() >= exclusion.length()) && (tlImmLinkLevel.length() < exclusion.length()))
					{
						String tempPath = lPath;
						while (tempPath != null)
						{
							if (tempPath.equals(exclusion))
							{
								tlImmLinkLevel = exclusion;
								includePred = false;
								linkFlag = false;
								break;
							}
							tempPath = PathUtil.getParent(tempPath);
						}
					}
				}
			}
		}

		return setFlags(pathResult, includePred, linkFlag, exactIncludeMatch);
	}

	/**
	 * Path-only counterpart of hasMatchingDescendant used by the job walk.
	 */
	private boolean matchesFilters(BackupFile backupFile, String lPath, List filters, List exclusionList)
	{
		String fullPath = backupFile.getFullPath();
		return matchesAnyPath(fullPath, lPath, filters, exclusionList);
	}

	/**
	 * True when a filter or exclusion path, stripped as in applyFilterPaths, lies strictly below
	 * fullPath or lPath on whole components; an empty filter path ends the check with false.
	 * writeFileEntryInternal also uses it to skip link-target ancestors lying above a filtered
	 * path.
	 */
	private static boolean matchesAnyPath(String fullPath, String lPath, List filters, List exclusionList)
	{
		for (int i = 0; i < filters.size(); i++)
		{
			String filter = (String)filters.get(i);
			String type = "";

			if (filter.length()> 0)
			{
				type = filter.substring(filter.length()- 2);
				if (!"LC".equals(type) && !"LD".equals(type))
				{
					type = filter.substring(filter.length()- 1);
					filter = filter.substring(0, filter.length() - 1);
				}
				else {
					filter = filter.substring(0, filter.length() - 2);
				}
			}
			if (filter.endsWith("Current"))
			{
				filter = filter.substring(0, filter.length() - CURRENT_KEY_LENGTH);
			}
			else if (filter.endsWith("ALL"))
			{
				filter = filter.substring(0, filter.length() - ObcConstants.ALL_LENGTH);
			}
			else if (filter.length() >= TIMESTAMP_PATTERN_LENGTH)
			{
				filter = filter.substring(0, filter.length() - TIMESTAMP_PATTERN_LENGTH);
			}
			if (filter.endsWith("ALL"))
			{
				filter = filter.substring(0, filter.length() - ObcConstants.ALL_LENGTH);
			}
			else if (filter.length() >= TIMESTAMP_PATTERN_LENGTH)
			{
				filter = filter.substring(0, filter.length() - TIMESTAMP_PATTERN_LENGTH);
			}

			if ("".equals(filter))
			{
				return false;
			}

			if (filter.startsWith(fullPath))
			{
				if (filter.length() > fullPath.length())
				{
					String tempPath = filter;
					while (tempPath != null)
					{
						if (tempPath.equals(fullPath))
						{
							return true;
						}
						tempPath = PathUtil.getParent(tempPath);
					}
				}
			}
			if (lPath.length() > 0)
			{
				if (filter.startsWith(lPath))
				{
					if (filter.length() > lPath.length())
					{
						String tempPath = filter;
						while (tempPath != null)
						{
							if (tempPath.equals(lPath))
							{
								return true;
							}
							tempPath = PathUtil.getParent(tempPath);
						}
					}
				}
			}
		}
		// end of for (int i = 0; i < filters.size()
		for (int i = 0; i < exclusionList.size(); i++)
		{
			String exclusion = (String)exclusionList.get(i);
			String type = "";

			if (exclusion.length() > 0) {
				type = exclusion.substring(exclusion.length() - 2);
				if (!"LC".equals(type) && !"LD".equals(type)) {
					type = exclusion.substring(exclusion.length() - 1);
					exclusion = exclusion.substring(0, exclusion.length() - 1);
				} else {
					exclusion = exclusion.substring(0, exclusion.length() - 2);
				}
			}
			if (exclusion.endsWith("Current")) {
				exclusion = exclusion.substring(0, exclusion.length() - CURRENT_KEY_LENGTH);
			} else if (exclusion.endsWith("ALL")) {
				exclusion = exclusion.substring(0, exclusion.length() - ObcConstants.ALL_LENGTH);
			} else if (exclusion.length() > TIMESTAMP_PATTERN_LENGTH) {
				exclusion = exclusion.substring(0, exclusion.length() - TIMESTAMP_PATTERN_LENGTH);
			}
			if (exclusion.endsWith("ALL")) {
				exclusion = exclusion.substring(0, exclusion.length() - ObcConstants.ALL_LENGTH);
			} else if (exclusion.length() > TIMESTAMP_PATTERN_LENGTH) {
				exclusion = exclusion.substring(0, exclusion.length() - TIMESTAMP_PATTERN_LENGTH);
			}

			if (exclusion.startsWith(fullPath)) {
				if (exclusion.length() > fullPath.length()) {
					String tempPath = exclusion;
					while (tempPath != null) {
						if (tempPath.equals(fullPath)) {
							return true;
						}
						tempPath = PathUtil.getParent(tempPath);
					}
				}
			}
			if ((lPath.length() > 0) && (exclusion.startsWith(lPath))) {
				if (exclusion.length() > lPath.length()) {
					String tempPath = exclusion;
					while (tempPath != null) {
						if (tempPath.equals(lPath)) {
							return true;
						}
						tempPath = PathUtil.getParent(tempPath);
					}
				}
			}
		}
		return false;
	}

	/**
	 * True when every version of the file in its in-backup job is encrypted and the versions form
	 * an unbroken chain with a full version among them. In listing order, each version's backup
	 * job must equal the previous version's full backup job. Example: a delta of job 5 with full
	 * job 3, then the full version of job 3, passes; a version of job 4 in second place breaks it.
	 * The result is stored in allEncrypted.
	 */
	private boolean isAllEncrypted(BackupFile backupFile)
	{
		// Returns the stored result when the file's path equals cachedPath.
		if (this.cachedPath.equals(backupFile.getFullPath())) {
			return this.allEncrypted;
		}
		Collection backupList = null;
		backupList = this.backupSource.listFilesByRangeFlags(backupFile.getParent(), new PathMatchFilter(), 0L, -1L, backupFile.getFullPath(), false, "", "", true).getFiles();

		this.allEncrypted = true;
		boolean fullBkpFileFound = false;
		long prevBackupJob = -1L;
		Iterator backupListItr = backupList.iterator();
		while (backupListItr.hasNext())
		{
			BackupFile bkpFile = (BackupFile)backupListItr.next();
			// Versions from other in-backup jobs do not take part.
			if (!bkpFile.getInBackupJob().equals(backupFile.getInBackupJob()))
				continue;
			if ((bkpFile.isFullBackupFile()) || (bkpFile.isLink2Full()))
			{
				fullBkpFileFound = true;
			}
			if (!bkpFile.isEncryptedRaf())
			{
				this.allEncrypted = false;
				break;
			}
			if (prevBackupJob == -1L)
				prevBackupJob = bkpFile.getLongFullBackupJob();
			else if (bkpFile.getLongBackupJob() != prevBackupJob)
			{
				this.allEncrypted = false;
				if (debugEnabled)
				{
					String errMsg = "[RestoreXML.getIsAllEncryptedRaf] Delta chain of file "
									+ bkpFile.getFile().getPath()
									+ " is broken.";
					System.out.println(errMsg);
				}
				break;
			}
			prevBackupJob = bkpFile.getLongFullBackupJob();
		}

		// Without a full version among them the answer is false, even when every version was
		// encrypted.
		if (!fullBkpFileFound)
		{
			this.allEncrypted = false;
		}
		return this.allEncrypted;
	}

	/**
	 * Opens the document element; writeRestoreXml pairs it with writeEndTag in a finally block.
	 */
	public static final void writeStartTag(Writer writer)
		throws IOException
	{
		if (debugEnabled)
		{
			System.out.println("[RestoreXML.writeStartTag] called");
		}
		writer.write("<ROOT>");
	}

	public static final void writeEndTag(Writer writer)
		throws IOException
	{
		if (debugEnabled)
		{
			System.out.println("[RestoreXML.writeStartTag] called");
		}
		writer.write("</ROOT>");
	}

	/**
	 * Convenience form: the caller's last flag is passed on as isHashUsed, with isEncrypted and
	 * isDeltaFile false and no root path.
	 */
	public static  void writeFileEntry(Writer writer, String hostname, BackupFile backupFile, BackupFile previousBkpFile, boolean isEncrypted)
		throws IOException
	{
		writeFileEntry(writer, hostname, backupFile, previousBkpFile, false, false, "", isEncrypted);
	}

	/**
	 * Delegates to writeDeltaFile with isJunction false.
	 */
	public static  void writeFileEntry(Writer writer, String hostname, BackupFile backupFile, BackupFile previousBkpFile, boolean isEncrypted, boolean isDeltaFile, String rootPath, boolean isHashUsed)
		throws IOException
	{
		writeDeltaFile(writer, hostname, backupFile, previousBkpFile, isEncrypted, isDeltaFile, rootPath, isHashUsed, false);
	}

	/**
	 * Writes one self-closing F element for a chain entry, describing backupFile with its base
	 * previousBkpFile: B, FT, R, Z and ENCRYPT_KEY come from the base, the rest from the entry.
	 * Link files report the last character of their target as type, for entry and base alike. With
	 * isHashUsed, file system object attributes are added and isJunction decides their encoding.
	 */
	public static  void writeDeltaFile(Writer writer, String hostname, BackupFile backupFile, BackupFile previousBkpFile, boolean isEncrypted, boolean isDeltaFile, String rootPath, boolean isHashUsed, boolean isJunction)
		throws IOException
	{
		String timestamp = backupFile.getLastModified();
		boolean removed = backupFile.isDeleted();
		// A value above 19700000000000000 is read as 17 digits in yyyyMMddHHmmssSSS form and
		// converted, in the default time zone, to epoch milliseconds; a value that does not parse
		// becomes 0, and smaller values pass through unchanged. Long.parseLong throws
		// NumberFormatException for non-numeric values.
		if (Long.parseLong(timestamp) > 19700000000000000L)
		{
			TimeZone tz = TimeZone.getDefault();
			Date time = DebugUtil.parseDate(timestamp, "yyyyMMddHHmmssSSS", Locale.US, tz);
			if (time != null)
				timestamp = Long.toString(time.getTime());
			else
				timestamp = "0";
		}
		String fullBkpFileInBkpJob = backupFile.getInBackupJob();
		// Only regular files also count as removed when logically deleted.
		if (backupFile.isFile())
		{
			removed = (backupFile.isLogicallyDeleted()) || (removed);
		}

		if (debugEnabled)
		{
			String fullPath = backupFile.getFullPath();
			String debugOut = "[RestoreXML.writeDeltaFile] FullPath=" + fullPath;
			System.out.println(debugOut);
		}
		String type = backupFile.getType();
		String partialType = previousBkpFile.getType();
		if (backupFile.isLinkFile())
		{
			String link = backupFile.getTarget();
			type = link.substring(link.length() - 1);
		}
		if (previousBkpFile.isLinkFile())
		{
			String link = previousBkpFile.getTarget();
			partialType = link.substring(link.length() - 1);
		}
		writer.write("<F");
		writer.write(attribute("E", hostname));
		writer.write(attribute("J", fullBkpFileInBkpJob));
		writer.write(attribute("D", removed));

		String fullPath = backupFile.getFullPath();
		// With a root path, N is the root, the separator PathUtil finds in the full path, and the
		// name; otherwise N is the full path.
		if (rootPath.length() > 0)
		{
			fullPath = rootPath + PathUtil.getSeparator(fullPath) + backupFile.getName();
		}
		// With isEncrypted, the path is encoded by escapeUtf8 when ObcConstants.ENCODE_ALL is set
		// or it holds characters XML cannot carry; ENCRYPT tells the reader which form N holds.
		if ((isEncrypted) && ((ObcConstants.ENCODE_ALL) || (StringUtil.containsInvalidXmlChar(fullPath))))
		{
			writer.write(attribute("ENCRYPT", "Y"));
			writer.write(attribute("N", escapeUtf8(fullPath)));
		}
		else {
			writer.write(attribute("ENCRYPT", "N"));
			writer.write(attribute("N", fullPath));
		}
		writer.write(attribute("T", timestamp));
		writer.write(attribute("S", backupFile.getDataSize()));
		writer.write(attribute("O", backupFile.getOriginalFileSize()));
		writer.write(attribute("C", backupFile.getCrypto()));
		writer.write(attribute("Y", type));
		writer.write(attribute("DJOB", backupFile.getBackupJob()));
		writer.write(attribute("B", previousBkpFile.getInBackupJob()));
		// A type D entry always reports F as the base type.
		writer.write(attribute("FT", ("D".equals(type)) ? "F" : partialType));
		writer.write(attribute("R", previousBkpFile.getCrypto()));
		writer.write(attribute("Z", previousBkpFile.getDataSize()));

		String exMailId = backupFile.getExMailId();
		writer.write(attribute("MID", (exMailId == null) ? "" : exMailId));

		String exMailFrom = backupFile.getExMailFrom();
		// Sender and recipient are encoded under isDeltaFile, while the subject follows
		// isEncrypted; EMFROM, EMTO and EMSUB flag which values are encoded.
		if ((isDeltaFile) && ((ObcConstants.ENCODE_ALL) || (StringUtil.containsInvalidXmlChar(exMailFrom))))
		{
			writer.write(attribute("EMFROM", "Y"));
			writer.write(attribute("MFROM", (exMailFrom == null) ? "" : escapeUtf8(exMailFrom)));
		}
		else {
			writer.write(attribute("EMFROM", "N"));
			writer.write(attribute("MFROM", (exMailFrom == null) ? "" : exMailFrom));
		}

		String exMailTo = backupFile.getExMailTo();
		if ((isDeltaFile) && ((ObcConstants.ENCODE_ALL) || (StringUtil.containsInvalidXmlChar(exMailTo))))
		{
			writer.write(attribute("EMTO", "Y"));
			writer.write(attribute("MTO", (exMailTo == null) ? "" : escapeUtf8(exMailTo)));
		}
		else {
			writer.write(attribute("EMTO", "N"));
			writer.write(attribute("MTO", (exMailTo == null) ? "" : exMailTo));
		}

		String exMailSubject = backupFile.getExMailSubject();
		if (exMailSubject == null)
		{
			exMailSubject = "";
		}
		if ((isEncrypted) && ((ObcConstants.ENCODE_ALL) || (StringUtil.containsInvalidXmlChar(exMailSubject))))
		{
			writer.write(attribute("EMSUB", "Y"));
			writer.write(attribute("MSUB", escapeUtf8(exMailSubject)));
		}
		else {
			writer.write(attribute("EMSUB", "N"));
			writer.write(attribute("MSUB", exMailSubject));
		}
		String exMailRecievedDate = backupFile.getExMailRecievedDate();
		writer.write(attribute("MRDATE", (exMailRecievedDate == null) ? "" : exMailRecievedDate));

		String exMailSentDate = backupFile.getExMailSentDate();
		writer.write(attribute("MSDATE", (exMailSentDate == null) ? "" : exMailSentDate));

		String filePermission = backupFile.getFilePermission();
		// Permission and display name holding characters XML cannot carry are blanked rather than
		// encoded; a non-null display name then always goes through escapeUtf8.
		if (StringUtil.containsInvalidXmlChar(filePermission))
		{
			filePermission = "";
		}
		writer.write(attribute("FPMIT", (filePermission == null) ? "" : filePermission));

		String extType = backupFile.getExtType();
		writer.write(attribute("ETYPE", (extType == null) ? "" : extType));

		String displayName = backupFile.getDisplayName();
		if (StringUtil.containsInvalidXmlChar(displayName))
		{
			displayName = "";
		}

		writer.write(attribute("EDN", (displayName == null) ? "" : escapeUtf8(displayName)));

		String actualOrgFileSize = backupFile.getActualOrgFileSize();
		writer.write(attribute("AOSIZE", (actualOrgFileSize == null) ? "" : actualOrgFileSize));

		String encryptKey = previousBkpFile.getEncryptKey();
		writer.write(attribute("ENCRYPT_KEY", (encryptKey == null) ? "" : encryptKey));

		writer.write(attribute("CN", backupFile.getFullPath()));
		// From writeChainEntries isHashUsed is false, so chain entries skip these attributes.
		if (isHashUsed)
		{
			writeFileSystemObject(backupFile, writer, isJunction);
		}

		writer.write(attribute("HP", backupFile.getHashedPath()));
		writer.write(attribute("HM", backupFile.getHashedName()));
		writeChecksum(backupFile, writer);
		writer.write("/>");
	}

	/**
	 * Convenience form with encryption on and deleted entries off.
	 */
	public static final void writeFileEntry(Writer writer, String rootPath, BackupFile backupFile)
		throws IOException
	{
		writeFileEntry(writer, rootPath, backupFile, true, false);
	}

	/**
	 * Fills the rest with defaults: no root path, isHashUsed true, no parent store, a fresh
	 * OptionFlags and empty filter lists.
	 */
	public static final void writeFileEntry(Writer writer, String rootPath, BackupFile backupFile, boolean isEncrypted, boolean showDeleted)
		throws IOException
	{
		writeFileEntry(writer, rootPath, backupFile, isEncrypted, showDeleted, false, false, false, "", true, null, new OptionFlags(), new ArrayList(), new ArrayList());
	}

	/**
	 * Delegates with a null source, empty job list and empty reference job, so file system object
	 * targets are never looked up.
	 */
	public static final void writeFileEntry(Writer writer, String rootPath, BackupFile backupFile, boolean isEncrypted, boolean showDeleted, boolean isDeletedFlag, boolean isValidFlag, boolean isDeltaFile, String rootPath_, boolean isHashUsed, BlockDB parentPathDB, OptionFlags pathResult, List filters, List exclusionList)
		throws IOException
	{
		writeFileEntryChecked(writer, rootPath, backupFile, isEncrypted, showDeleted, isDeletedFlag, isValidFlag, isDeltaFile, rootPath_, null, new ArrayList(), "", isHashUsed, parentPathDB, pathResult, filters, exclusionList);
	}

	/**
	 * Delegates with isEncryptHashUsed and isEncryptCNUsed false; returns whether a link target
	 * was found.
	 */
	public static final boolean writeFileEntryChecked(Writer writer, String rootPath, BackupFile backupFile, boolean isEncrypted, boolean showDeleted, boolean isDeletedFlag, boolean isValidFlag, boolean isDeltaFile, String rootPath_, BackupSetBasic backupSource, Collection backupJobList, String previousBkpJob, boolean isHashUsed, BlockDB parentPathDB, OptionFlags pathResult, List filters, List exclusionList)
		throws IOException
	{
		return writeFileEntryFull(writer, rootPath, backupFile, isEncrypted, showDeleted, isDeletedFlag, isValidFlag, isDeltaFile, rootPath_, backupSource, backupJobList, previousBkpJob, isHashUsed, false, false, parentPathDB, pathResult, filters, exclusionList);
	}

	/**
	 * Starts a fresh visited list so the nested expansion can cut off link cycles.
	 */
	public static final boolean writeFileEntryFull(Writer writer, String rootPath, BackupFile backupFile, boolean isEncrypted, boolean showDeleted, boolean isDeletedFlag, boolean isValidFlag, boolean isDeltaFile, String rootPath_, BackupSetBasic backupSource, Collection backupJobList, String previousBkpJob, boolean isHashUsed, boolean isEncryptHashUsed, boolean isEncryptCNUsed, BlockDB parentPathDB, OptionFlags pathResult, List filters, List exclusionList)
		throws IOException
	{
		return writeFileEntryInternal(writer, rootPath, backupFile, isEncrypted, showDeleted, isDeletedFlag, isValidFlag, isDeltaFile, rootPath_, backupSource, new ArrayList(), backupJobList, previousBkpJob, isHashUsed, isEncryptHashUsed, isEncryptCNUsed, parentPathDB, pathResult, filters, exclusionList);
	}

	/**
	 * Writes one F element for a file or directory and, for a file system object with a known
	 * source and isHashUsed set, nests the target's entry, and target ancestors not yet written,
	 * inside it before closing. Returns true when a target was found, whether or not it was
	 * written again.
	 */
	private static final boolean writeFileEntryInternal(Writer writer, String rootPath, BackupFile backupFile, boolean isEncrypted, boolean showDeleted, boolean isDeletedFlag, boolean isValidFlag, boolean isDeltaFile, String rootPath_, BackupSetBasic backupSource, ArrayList visited, Collection backupJobList, String previousBkpJob, boolean isHashUsed, boolean isEncryptHashUsed, boolean isEncryptCNUsed, BlockDB parentPathDB, OptionFlags pathResult, List filters, List exclusionList)
		throws IOException
	{
		String fullBkpFileInBkpJob = backupFile.getInBackupJob();
		boolean removed = backupFile.isDeleted();

		String timestamp = backupFile.getLastModified();
		if (Long.parseLong(timestamp) > 19700000000000000L)
		{
			TimeZone tz = TimeZone.getDefault();
			Date time = DebugUtil.parseDate(timestamp, "yyyyMMddHHmmssSSS", Locale.US, tz);
			if (time != null)
				timestamp = Long.toString(time.getTime());
			else
				timestamp = "0";
		}
		// A full version with deltas made also counts as removed, and a deleted delta forces
		// removed; directories then take only their own deleted flag.
		if (backupFile.isFile())
		{
			boolean hadBackupDeltaError = (backupFile.getType().equals("F")) &&
								  (backupFile.getNumOfDeltaMade() > 0);

			removed = (backupFile.isLogicallyDeleted()) || (removed) || (hadBackupDeltaError);
			if (backupFile.isDeltaDeleted())
			{
				removed = true;
			}
		}
		if (backupFile.isDir())
		{
			removed = backupFile.isDeleted();
		}
		if (debugEnabled)
		{
			String fullPath = backupFile.getFullPath();
			String debugOut = "[RestoreXML.writeFile] FullPath=" + fullPath;
			System.out.println(debugOut);
		}
		String type = backupFile.getType();
		// Full versions and links to full never get delta treatment. A delta-mode file is typed F;
		// otherwise a link reports the last character of its target.
		if ((backupFile.isFullBackupFile()) || (backupFile.isLink2Full()))
		{
			isDeltaFile = false;
		}
		if (isDeltaFile)
		{
			if (backupFile.isFile())
			{
				type = "F";
			}
		}
		else if (backupFile.isLinkFile())
		{
			String link = backupFile.getTarget();
			type = link.substring(link.length() - 1);
		}

		writer.write("<F");
		writer.write(attribute("E", rootPath));
		// Directories written with neither isValidFlag nor isDeletedFlag, as in the Current walk,
		// carry J=ALL plus their real in-backup job in B; others carry their in-backup job.
		if (backupFile.isDir())
		{
			if (isValidFlag)
			{
				writer.write(attribute("J", fullBkpFileInBkpJob));
			}
			else if (isDeletedFlag)
			{
				writer.write(attribute("J", fullBkpFileInBkpJob));
			}
			else
			{
				writer.write(attribute("J", "ALL"));
				writer.write(attribute("B", backupFile.getInBackupJob()));
			}
		}
		else
		{
			writer.write(attribute("J", fullBkpFileInBkpJob));
		}
		writer.write(attribute("D", removed));

		String fullPath = backupFile.getFullPath();
		// With a root path containing its separator, N becomes that root, one separator added only
		// if missing, and the name: /mnt/link and a.txt give /mnt/link/a.txt. A root without a
		// separator leaves the full path.
		if (rootPath_.length() > 0)
		{
			String fullPath_ = rootPath_;
			String separator = "" + PathUtil.getSeparator(fullPath_);
			if (rootPath_.indexOf(separator) >= 0)
			{
				if (!rootPath_.endsWith(separator))
				{
					fullPath_ =  fullPath_ + separator;
				}
				fullPath = fullPath_ + backupFile.getName();
			}
			else
			{
				fullPath = backupFile.getFullPath();
			}
		}
		if ((isEncrypted) && ((ObcConstants.ENCODE_ALL) || (StringUtil.containsInvalidXmlChar(fullPath))))
		{
			writer.write(attribute("ENCRYPT", "Y"));
			writer.write(attribute("N", escapeUtf8(fullPath)));
		}
		else {
			writer.write(attribute("ENCRYPT", "N"));
			writer.write(attribute("N", fullPath));
		}
		writer.write(attribute("T", timestamp));
		writer.write(attribute("S", backupFile.getDataSize()));
		// Directory DJOB follows the same rule as J, except that a directory link keeps its real
		// backup job.
		if (backupFile.isDir())
		{
			if (isValidFlag)
			{
				writer.write(attribute("DJOB", backupFile.getBackupJob()));
			}
			else if (isDeletedFlag)
			{
				writer.write(attribute("DJOB", backupFile.getBackupJob()));
			}
			else if (backupFile.isFileSystemObjectToDir())
			{
				writer.write(attribute("DJOB", backupFile.getBackupJob()));
			}
			else
			{
				writer.write(attribute("DJOB", "ALL"));
			}
		}
		else
		{
			writer.write(attribute("DJOB", backupFile.getBackupJob()));
		}
		// For deltas in delta mode, O carries the actual original size instead of the stored
		// original size.
		if ((isDeltaFile) && ((backupFile.isDeltaFile()) || (backupFile.isLink2Delta())))
		{
			writer.write(attribute("O", backupFile.getActualOrgFileSize()));
		}
		else
		{
			writer.write(attribute("O", backupFile.getOriginalFileSize()));
		}
		String crypto = backupFile.getCrypto();
		// In delta mode the crypto flags are decoded, the algorithm cleared, the alternate flag
		// cleared for deltas, and the result re-encoded before writing C.
		if (isDeltaFile)
		{
			CryptoSettings settings = new CryptoSettings();
			settings.decodeFlags(crypto);
			settings.setAlgorithm("");
			if ((backupFile.isDeltaFile()) || (backupFile.isLink2Delta()))
			{
				settings.setAlternate(false);
			}
			crypto = settings.encodeFlags();
		}
		writer.write(attribute("C", crypto));
		writer.write(attribute("Y", type));

		String exMailId = backupFile.getExMailId();
		writer.write(attribute("MID", (exMailId == null) ? "" : exMailId));

		String exMailFrom = backupFile.getExMailFrom();
		// Here sender and recipient encoding follows showDeleted, and the subject follows
		// isEncrypted.
		if ((showDeleted) && ((ObcConstants.ENCODE_ALL) || (StringUtil.containsInvalidXmlChar(exMailFrom))))
		{
			writer.write(attribute("EMFROM", "Y"));
			writer.write(attribute("MFROM", (exMailFrom == null) ? "" : escapeUtf8(exMailFrom)));
		}
		else {
			writer.write(attribute("EMFROM", "N"));
			writer.write(attribute("MFROM", (exMailFrom == null) ? "" : exMailFrom));
		}
		String exMailTo = backupFile.getExMailTo();
		if ((showDeleted) && ((ObcConstants.ENCODE_ALL) || (StringUtil.containsInvalidXmlChar(exMailTo))))
		{
			writer.write(attribute("EMTO", "Y"));
			writer.write(attribute("MTO", (exMailTo == null) ? "" : escapeUtf8(exMailTo)));
		}
		else
		{
			writer.write(attribute("EMTO", "N"));
			writer.write(attribute("MTO", (exMailTo == null) ? "" : exMailTo));
		}
		String exMailSubject = backupFile.getExMailSubject();
		if (exMailSubject == null)
		{
			exMailSubject = "";
		}
		if ((isEncrypted) && ((ObcConstants.ENCODE_ALL) || (StringUtil.containsInvalidXmlChar(exMailSubject))))
		{
			writer.write(attribute("EMSUB", "Y"));
			writer.write(attribute("MSUB", escapeUtf8(exMailSubject)));
		}
		else
		{
			writer.write(attribute("EMSUB", "N"));
			writer.write(attribute("MSUB", exMailSubject));
		}
		String exMailRecievedDate = backupFile.getExMailRecievedDate();
		writer.write(attribute("MRDATE", (exMailRecievedDate == null) ? "" : exMailRecievedDate));

		String exMailSentDate = backupFile.getExMailSentDate();
		writer.write(attribute("MSDATE", (exMailSentDate == null) ? "" : exMailSentDate));

		String filePermission = backupFile.getFilePermission();
		if (StringUtil.containsInvalidXmlChar(filePermission))
		{
			filePermission = "";
		}
		writer.write(attribute("FPMIT", (filePermission == null) ? "" : filePermission));

		String extType = backupFile.getExtType();
		writer.write(attribute("ETYPE", (extType == null) ? "" : extType));

		String displayName = backupFile.getDisplayName();
		if (StringUtil.containsInvalidXmlChar(displayName))
		{
			displayName = "";
		}

		writer.write(attribute("EDN", (displayName == null) ? "" : escapeUtf8(displayName)));

		String actualOrgFileSize = backupFile.getActualOrgFileSize();
		writer.write(attribute("AOSIZE", (actualOrgFileSize == null) ? "" : actualOrgFileSize));

		String encryptKey = backupFile.getEncryptKey();
		writer.write(attribute("ENCRYPT_KEY", (encryptKey == null) ? "" : encryptKey));

		// File system object attributes are always written on this path, encoded under
		// isEncryptHashUsed.
		writeFileSystemObject(backupFile, writer, isEncryptHashUsed);
		// MERGE_DELTA is Y exactly when O took the actual original size above.
		writer.write(attribute("MERGE_DELTA", (isDeltaFile) && ((backupFile.isDeltaFile()) || (backupFile.isLink2Delta()))));

		String fullPath_ = backupFile.getFullPath();
		// CN is the entry's real full path even when N was rebuilt from the root path; it is
		// encoded only under isEncryptCNUsed and for characters XML cannot carry.
		if ((isEncryptCNUsed) && (StringUtil.containsInvalidXmlChar(fullPath_)))
		{
			writer.write(attribute("ENCRYPT_CN", "Y"));
			writer.write(attribute("CN", escapeUtf8(fullPath_)));
		}
		else
		{
			writer.write(attribute("ENCRYPT_CN", "N"));
			writer.write(attribute("CN", fullPath_));
		}

		writer.write(attribute("HP", backupFile.getHashedPath()));
		writer.write(attribute("HM", backupFile.getHashedName()));
		writeChecksum(backupFile, writer);

		boolean isLink = false;
		// file system objects (links, junctions) nest the entry of their target
		if ((backupFile.isFileSystemObject()) && (backupSource != null) && (isHashUsed))
		{
			writer.write(">");

			BackupFile linkBackupFile = null;
			try
			{
				// The link's own path is recorded first, so a chain of links leading back to it
				// stops.
				visited.add(backupFile.getFullPath());
				// Directory targets are looked up as type T, others as F, among the jobs
				// findCandidateFile keeps for previousBkpJob.
				if (backupFile.isFileSystemObjectToDir())
				{
					linkBackupFile =
							findCandidateFile(backupSource, backupFile
							.getFileSystemObjectTargetCanonicalPath(), "T",
							previousBkpJob, backupFile.getBackupJob(),
							backupJobList);
				}
				else
				{
					linkBackupFile =
							findCandidateFile(backupSource, backupFile
							.getFileSystemObjectTargetCanonicalPath(),
							"F", previousBkpJob, backupFile.getBackupJob(),
							backupJobList);
				}
				if (linkBackupFile != null)
				{
					isLink = true;
					// a target that was already visited is not written again
					if ((!linkBackupFile.isFileSystemObject()) || (!visited.contains(linkBackupFile.getFullPath())))
					{
						// parentPathDB decides how much goes out: a target already recorded under
						// pathKeyPrefix is not written again; otherwise it is recorded, and its
						// ancestors that are not yet recorded and that no filter includes or lies
						// below are pushed, recorded and written top-down inside this link
						// element.
						boolean writeParent = false;
						if (parentPathDB != null) {
							if (parentPathDB.containsKey(new SimpleKey(pathKeyPrefix + backupFile.getFileSystemObjectTargetCanonicalPath()))) {
								writeParent = true;
							} else {
								parentPathDB.putRow(new SimpleKey(pathKeyPrefix + backupFile.getFileSystemObjectTargetCanonicalPath()), new SimpleRow(""));

								Stack stack = new Stack();
								String tempPath = PathUtil.getParent(backupFile.getFileSystemObjectTargetCanonicalPath());
								do {
									if ((!parentPathDB.containsKey(new SimpleKey(tempPath))) &&
										(!applyFilterPaths(pathResult, tempPath, "", filters, exclusionList).isFirstFlag()) &&
										(!matchesAnyPath(tempPath, "", filters, exclusionList))) {
										stack.push(tempPath);
										parentPathDB.putRow(new SimpleKey(tempPath), new SimpleRow(""));
									}
									tempPath = PathUtil.getParent(tempPath);
								}
								while (tempPath != null);

								String restoreRoot = "";
								String parentPath = "";

								String separator = "" + PathUtil.getSeparator(linkBackupFile.getFileSystemObjectTargetCanonicalPath());
								while (!stack.isEmpty()) {
									parentPath = (String) stack.pop();
									if (restoreRoot.length() > 0) {
										restoreRoot = restoreRoot + separator;
									}
									restoreRoot = restoreRoot + parentPath;
									// Each ancestor is resolved in the target's in-backup job,
									// then in Current; a failure in Current is dropped and that
									// ancestor skipped.
									String tmpBkpJob = linkBackupFile.getInBackupJob();
									BackupFile fileParent = null;
									try {
										try {
											fileParent = backupSource.resolveBackupFile(tmpBkpJob, parentPath, "T", linkBackupFile.getBackupJob(), false, true);
										}
										catch (BfsPathException pe) {
											if ("Current".equals(tmpBkpJob)) {
												throw pe;
											}
										}
										if ((fileParent == null) && !"Current".equals(tmpBkpJob)) {
											fileParent = backupSource.resolveBackupFile("Current", parentPath, "T", linkBackupFile.getBackupJob(), false, true);
										}
										if (fileParent != null) {
											// Ancestors use the shared static source, so they
											// never expand links of their own.
											writeFileEntryFull(writer, rootPath, fileParent, isEncrypted, showDeleted, false, false,
													isDeltaFile, emptyPath, sharedSource, sharedJobs, sharedJobName, defaultDeltaFlag, isEncryptHashUsed, isEncryptCNUsed, parentPathDB, pathResult, filters, exclusionList);
											parentPathDB.putRow(new SimpleKey(pathKeyPrefix + rootPath_), new SimpleRow(""));
										}
									}
									catch (BfsPathException pev) {
									}
								}
							}
						}
						// The target is written recursively with no root path and isHashUsed true,
						// so a link to a link nests again until visited stops it.
						if (!writeParent) {
							writeFileEntryInternal(writer, rootPath, linkBackupFile, isEncrypted, showDeleted, isDeletedFlag, isValidFlag, isDeltaFile, "", backupSource, visited, backupJobList, previousBkpJob, true, isEncryptHashUsed, isEncryptCNUsed, parentPathDB, pathResult, filters, exclusionList);
						}
					}
				}
			}
			catch (Exception ex)
			{
				// Any failure in the expansion is printed and swallowed, so the element is still
				// closed below.
				ex.printStackTrace();
			}
			writer.write("</F>");
		}
		else
		{
			// Entries without expansion close themselves.
			writer.write("/>");
		}

		return isLink;
	}

	/**
	 * Booleans become Y or N.
	 */
	public static final String attribute(String name, boolean value)
	{
		return attribute(name, value ? "Y" : "N");
	}

	public static final String attribute(String name, long value)
	{
		return attribute(name, Long.toString(value));
	}

	/**
	 * Produces a space, the name, an equals sign, the XML-escaped value in double quotes and a
	 * trailing space, so attributes concatenate directly; attribute("D", true) gives D="Y" with a
	 * space on each side.
	 */
	public static final String attribute(String name, String value)
	{
		StringBuffer buf = new StringBuffer(100);
		buf.append(" ");
		buf.append(name);
		buf.append("=\"");
		buf.append(StringUtil.escapeXml(value));
		buf.append("\" ");
		return buf.toString();
	}

	/**
	 * Null becomes an empty string; callers pair the encoded form with a Y flag attribute so the
	 * reader knows to decode it.
	 */
	public static String escapeUtf8(String value)
		throws UnsupportedEncodingException
	{
		if (value == null)
			return "";

		byte[] utf8Bytes = value.getBytes("UTF8");
		return AniUtilBase.encode(utf8Bytes);
	}

	/**
	 * Reports a delta whose full backup cannot be found: an ERROR element naming the path, the
	 * delta's in-backup job and its full backup job.
	 */
	protected void writeBackupFileError(Writer writer, BackupFile backupFile)
		throws IOException
	{
		String message = "[StartRestore.writeBkpFileInfo] "
						 + " Cannot find full backup for delta file."
						 + " [Delta File] Path ='" + backupFile.getFullPath()
						 + "' Job='" + backupFile.getInBackupJob()
			+ "'"+ " [Previous Backup File]" + " Job ='" +backupFile.getFullBackupJob() +"'";

		writeErrorTag(writer, backupFile.getFullPath(), message);
	}

	/**
	 * Unlike F elements, the path here is encoded only for characters XML cannot carry, not under
	 * ENCODE_ALL.
	 */
	public static void writeErrorTag(Writer writer, String fullPath, String message)
		throws IOException
	{
		writer.write("<ERROR");
		if (StringUtil.containsInvalidXmlChar(fullPath))
		{
			writer.write(attribute("ENCRYPT", "Y"));
			writer.write(attribute("N", escapeUtf8(fullPath)));
		}
		else
		{
			writer.write(attribute("ENCRYPT", "N"));
			writer.write(attribute("N", fullPath));
		}
		writer.write(attribute("R", message));
		writer.write("/>");
	}

	/**
	 * Finds the backup file a file system object points to, returning null for a null job list. A
	 * directory target is the first kept job, in list order, where findBackupFile succeeds. A file
	 * target is chosen among complete versions from Current and later kept jobs.
	 */
	private static BackupFile findCandidateFile(BackupSetBasic bsi, String fullPath, String type, String previousBkpJob, String backupJob, Collection backupJobList)
	{
		if (backupJobList == null)
		{
			return null;
		}
		BackupFile candidateFile = null;

		Collection jobList = new ArrayList();

		Iterator bkpJobItr = backupJobList.iterator();

		// keep "Current" and the jobs not older than the requested one
		while (bkpJobItr.hasNext())
		{
			String prevBkpJob = (String)bkpJobItr.next();
			// Kept when Current, when not before previousBkpJob, or, for "all", when after
			// backupJob; job names are ordered by string comparison.
			if ((prevBkpJob.compareTo("Current") != 0) && (prevBkpJob.compareTo(previousBkpJob) < 0) && ((!"all".equals(previousBkpJob)) || (prevBkpJob.compareTo(backupJob) <= 0))) {
				continue;
			}
			jobList.add(prevBkpJob);
		}

		if ("T".equals(type))
		{
			try
			{
				Iterator jobListItr = jobList.iterator();
				while (jobListItr.hasNext())
				{
					String curJobName = (String)jobListItr.next();
					candidateFile = bsi.findBackupFile(curJobName, fullPath, type, "");
					if (candidateFile != null)
					{
						break;
					}
				}
			} catch (Exception pev) {
			}
		} else {
			// Versions from Current are combined with those of each kept job after the reference
			// job, which is backupJob for "all" and previousBkpJob otherwise.
			Collection bkpFiles = bsi.listFileVersions("Current", fullPath, "F", false);
			Collection tmpCollection = null;
			Iterator jobListItr = jobList.iterator();
			while (jobListItr.hasNext()) {
				String curJobName = (String) jobListItr.next();
				String prevBkpJob = "";
				if ("all".equals(previousBkpJob))
				{
					prevBkpJob = backupJob;
				}
				else
				{
					prevBkpJob = previousBkpJob;
				}

				if ((curJobName.compareTo(prevBkpJob) > 0) && (!"Current".equals(curJobName)))
				{
					tmpCollection = bsi.listFileVersions(curJobName, fullPath, "F", false);
					bkpFiles.addAll(tmpCollection);
				}
			}


			Iterator bkpFileItr = bkpFiles.iterator();
			while (bkpFileItr.hasNext())
			{
				BackupFile bkpFile = (BackupFile)bkpFileItr.next();
				if ((!bkpFile.isCompleted()) || (bkpFile.isChecksumPairFile()) || (bkpFile.isDeltaChecksumFile()) || (bkpFile.isLinkChecksumFile()))
					continue;
				// For "all", the first complete version is taken and replaced by one of an earlier
				// job while the pick is not before backupJob; otherwise the last version in
				// iteration order whose job is not after previousBkpJob wins.
				if ("all".equals(previousBkpJob))
				{
					if (candidateFile == null)
					{
						candidateFile = bkpFile;
					}
					else if ((candidateFile.getBackupJob().compareTo(backupJob) >= 0) && (bkpFile.getBackupJob().compareTo(candidateFile.getBackupJob()) < 0))
					{
						candidateFile = bkpFile;
					}
				}
				else if (bkpFile.getBackupJob().compareTo(previousBkpJob) <= 0)
				{
					candidateFile = bkpFile;
				}
			} // end of while (bkpFileItr.hasNext())
		}

		return candidateFile;
	}

	/**
	 * An incorrect junction is written as type -1 with empty target paths. Target paths are
	 * encoded only under isEncryptHashUsed with ENCODE_ALL or characters XML cannot carry, flagged
	 * by ESLTAR and ESLTARC.
	 */
	private static void writeFileSystemObject(BackupFile backupFile, Writer writer, boolean isEncryptHashUsed)
		throws IOException
	{
		byte fileSystemObjectType = backupFile.getFileSystemObjectType();
		String fileSystemObjectTargetPath = backupFile.getFileSystemObjectTargetPath();
		byte fileSystemObjectTargetType = backupFile.getFileSystemObjectTargetType();
		String fileSystemObjectTargetCanonicalPath = backupFile.getFileSystemObjectTargetCanonicalPath();

		if (backupFile.isIncorrectJunction())
		{
			fileSystemObjectType = -1;
			fileSystemObjectTargetPath = null;
			fileSystemObjectTargetType = -1;
			fileSystemObjectTargetCanonicalPath = null;
		}

		writer.write(attribute("FILE_SYSTEM_OBJECT_TYPE", fileSystemObjectType));
		if ((isEncryptHashUsed) && ((ObcConstants.ENCODE_ALL) || (StringUtil.containsInvalidXmlChar(fileSystemObjectTargetPath))))
		{
			writer.write(attribute("ESLTAR", "Y"));
			writer.write(attribute(
				"FILE_SYSTEM_OBJECT_TARGET_PATH",
				fileSystemObjectTargetPath == null ? "" : escapeUtf8(fileSystemObjectTargetPath)));
		}
		else {
			writer.write(attribute("ESLTAR", "N"));
			writer.write(attribute(
				"FILE_SYSTEM_OBJECT_TARGET_PATH",
				fileSystemObjectTargetPath == null ? "" : fileSystemObjectTargetPath));
		}
		writer.write(attribute("FILE_SYSTEM_OBJECT_TARGET_TYPE", fileSystemObjectTargetType));
		if ((isEncryptHashUsed) && ((ObcConstants.ENCODE_ALL) || (StringUtil.containsInvalidXmlChar(fileSystemObjectTargetCanonicalPath))))
		{
			writer.write(attribute("ESLTARC", "Y"));
			writer.write(attribute(
				"FILE_SYSTEM_OBJECT_TARGET_CANONICAL_PATH",
				fileSystemObjectTargetCanonicalPath == null ? "" : escapeUtf8(fileSystemObjectTargetCanonicalPath)));
		}
		else {
			writer.write(attribute("ESLTARC", "N"));
			writer.write(attribute(
				"FILE_SYSTEM_OBJECT_TARGET_CANONICAL_PATH",
				fileSystemObjectTargetCanonicalPath == null ? "" : fileSystemObjectTargetCanonicalPath));
		}
	}

	/**
	 * A checksum of -1 is written as 0; any other value in decimal.
	 */
	private static void writeChecksum(BackupFile backupFile, Writer writer)
		throws IOException
	{
		long checkSum = backupFile.getCheckSum();
		if (checkSum == -1L)
		{
			writer.write(attribute("CHKSUM", "0"));
		}
		else
		{
			writer.write(attribute("CHKSUM", Long.toString(checkSum)));
		}
	}

	/**
	 * Overwrites all three flags on the given instance and returns it, so every holder of that
	 * OptionFlags sees the new verdict.
	 */
	private static OptionFlags setFlags(OptionFlags pathResult, boolean includePred, boolean linkFlag, boolean exactMatch)
	{
		pathResult.setFirstFlag(includePred);
		pathResult.setSecondFlag(linkFlag);
		pathResult.setThirdFlag(exactMatch);
		return pathResult;
	}
}
