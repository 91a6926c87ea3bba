package com.ixdaria.obc;

import com.ixdaria.afc.event.CorruptedIndexEvent;
import com.ixdaria.afc.event.GeneralEvent;
import com.ixdaria.afc.event.MessageException;
import com.ixdaria.afc.event.SimpleMessage;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.StringUtil;
import java.io.BufferedInputStream;
import java.io.DataOutput;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import lombok.SneakyThrows;

/**
 * Manages the backup files of a backup set: the backup file index and the backup files stored on
 * disk.
 */
public class BackupFileSystem extends BackupSession implements BackupConstants, ByteSerializable
{
	private String userName, backupSetId, backupSetName;
	private Thread owner;
	private String ownerMethod;

	private boolean logged;

	protected BackupHandler rps;

	protected BackupStore rpsSender;

	/**
	 * Creates a BackupFileSystem object.
	 * 
	 * @param jobName The backup set's home path.
	 * @param backupSetId ID of the backup set.
	 * @param backupSetName Name of the backup set.
	 * @param isLogged Whether the backup set is logged.
	 * @param rps Backup handler.
	 * @param machineName Name of the machine.
	 * @param event General event handler.
	 * @throws BfsAccessException, DbIoException
	 */
	protected BackupFileSystem(String jobName, String backupSetId, String backupSetName, boolean isLogged, BackupHandler rps, String machineName, GeneralEvent event)
			throws BfsAccessException, DbIoException
	{
		this(jobName, backupSetId, backupSetName, isLogged, rps, machineName, event, null);
	}

	/**
	 * Creates a BackupFileSystem object.
	 * 
	 * @param jobName The backup set's home path.
	 * @param backupSetId ID of the backup set.
	 * @param backupSetName Name of the backup set.
	 * @param isLogged Whether the backup set is logged.
	 * @param rps Backup handler.
	 * @param machineName Name of the machine.
	 * @param event General event handler.
	 * @param cie Corrupted index event handler.
	 * @throws BfsAccessException, DbIoException
	 */
	protected BackupFileSystem(String jobName, String backupSetId, String backupSetName, boolean isLogged, BackupHandler rps, String machineName, GeneralEvent event, CorruptedIndexEvent cie)
			throws BfsAccessException, DbIoException
	{
		super(jobName, backupSetId, rps == null ? null : rps.getDescriptor(), machineName, event, cie);

		// The backup job name is the last name of the home path.
		this.userName = FileUtil.getName(jobName);
		this.backupSetId = backupSetId;
		this.backupSetName = backupSetName;
		logged = isLogged;
		this.rps = rps;

		// rpsSender stays null when rps is null. Every replicator call below is guarded by a null
		// check or by a condition that is false for a null store.
		if(rps != null) this.rpsSender = rps.getStore();
	}

	/**
	 * Builds the hashed directory name of a client path.
	 * 
	 * @param clientPath The client path.
	 * @return String The hashed directory name.
	 */

	public static final String initIndex(String clientPath)
	{
		StringBuffer buf = new StringBuffer(32);
		long value = computeCrc(clientPath);

		// Only the low 32 bits of the hash are used, split into four bytes from high to low. Each
		// byte becomes one directory level.
		long[] asc = new long[]{(value >> 24) & 0xFF, (value >> 16) & 0xFF, (value >> 8) & 0xFF, value & 0xFF};

		buf.append("0x");

		// Bytes below 0x10 get a leading zero so every level has exactly two hex digits. Example:
		// value 0x0A1B2C05 gives "0x0a", "0x1b", "0x2c", "0x05", joined by the path separator.
		if(asc[0] < 0x10) buf.append("0");
		buf.append(Long.toHexString(asc[0]));

		buf.append(PATH_SEPARATOR);

		buf.append("0x");

		if(asc[1] < 0x10) buf.append("0");
		buf.append(Long.toHexString(asc[1]));

		buf.append(PATH_SEPARATOR);

		buf.append("0x");

		if(asc[2] < 0x10) buf.append("0");
		buf.append(Long.toHexString(asc[2]));

		buf.append(PATH_SEPARATOR);

		buf.append("0x");

		if(asc[3] < 0x10) buf.append("0");
		buf.append(Long.toHexString(asc[3]));

		return buf.toString();
	}

	public final static String toFileName(String fullPath, String type, String backupJob)
	{
		// The name is the decimal path hash, then the by-job, then a suffix per type. Example:
		// hash 12345, job "J1", type "C" gives "12345.J1.chk". "D" and "I" share a name, and so do
		// "C" and "CD". Unknown types get the bare hash.
		if("D".equals(type) || "I".equals(type))
		{
			return Long.toString(computeCrc(fullPath)) + "." + backupJob + ".del";
		}
		else if("C".equals(type) || "CD".equals(type))
		{
			return Long.toString(computeCrc(fullPath)) + "." + backupJob + ".chk";
		}
		else if("LD".equals(type))
		{
			return Long.toString(computeCrc(fullPath)) + "." + backupJob + ".lda";
		}
		else if("LC".equals(type))
		{
			return Long.toString(computeCrc(fullPath)) + "." + backupJob + ".lch";
		}
		else if("FT".equals(type))
		{
			// Temporary full files carry no job, so two jobs of the same path share this name.
			return Long.toString(computeCrc(fullPath)) + ".tmp";
		}
		else if("DT".equals(type) || "IT".equals(type))
		{
			return Long.toString(computeCrc(fullPath)) + "." + backupJob + ".del" + ".tmp";
		}
		else if("CT".equals(type) || "CDT".equals(type))
		{
			return Long.toString(computeCrc(fullPath)) + "." + backupJob + ".chk" + ".tmp";
		}
		else
			return Long.toString(computeCrc(fullPath));
	}

	/**
	 * Gets the directory of a client path inside a Backup Job of the Backup Set.
	 * 
	 * @param root The Backup Set's Home Directory.
	 * @param job The Backup Job.
	 * @param clientPath The Backup Client Path.
	 * @return File The directory holding the backup files of the client path.
	 */
	public static File getHashedDir(File root, String job, String clientPath)
	{
		File parentBFSPath = new File(root, job);
		// A null or empty client path maps to the "root" directory. All other paths map to the
		// hashed directory levels.
		if(clientPath == null || "".equals(clientPath))
		{
			return new File(parentBFSPath, "root");
		}
		else
		{
			return new File(parentBFSPath, initIndex(clientPath));
		}
	}

	/**
	 * Gets the list of available Backup Job Directories as specified by each file's name.
	 * 
	 * @param gjManager The file lister to use, or null to use the local file system.
	 * @param parentBFSPath The folder which contains the Backup Job Directories.
	 * @return Collection The list of available Backup Job Directories.
	 */

	/**
	 * The folder of a backup job in a backup destination: destination/backup set ID/job, the
	 * layout listJobs reads.
	 */
	public static File getJobDir(String destination, String backupSetId, String job)
	{
		return new File(new File(destination, backupSetId), job);
	}

	@SneakyThrows
	public static Collection listJobs(BackupFileLister gjManager, File parentBFSPath)
	{
		String backupSetId = parentBFSPath.getName();
		try
		{
			Long.parseLong(backupSetId);
		}
		catch(NumberFormatException e)
		{
			// The backup set folder name must be numeric. The checked exception is thrown
			// undeclared through @SneakyThrows.
			throw new BfsException("[BackupFileSystem.listJobs] Invalid Backup Set ID \"" + backupSetId + "\"", e);
		}

		Collection jobList = new ArrayList();

		// apply the file lister, if any, to list jobs
		if(gjManager != null)
		{
			jobList = gjManager.listJobs(parentBFSPath.getPath());

		}
		else
		{
			if(parentBFSPath != null)
			{
				File[] files = parentBFSPath.listFiles();
				if(files != null)
				{
					jobList = Arrays.asList(files);
				}
			}
		}

		// if we got no list of jobs above
		if(jobList.isEmpty())
		{
			// return an empty list
			return new ArrayList(1);
		}
		else
		{
			ArrayList result = new ArrayList(jobList.size());

			File jobFolder = null;
			JobEntry jobEntry = null;

			for(Iterator i = jobList.iterator(); i.hasNext();)
			{
				Object jobEntryOrFolder = i.next();

				// A lister may return JobEntry objects or Files. Any other element is skipped.
				if(jobEntryOrFolder instanceof JobEntry)
				{
					jobEntry = (JobEntry) jobEntryOrFolder;
					jobFolder = null;
				}
				else if(jobEntryOrFolder instanceof File)
				{
					jobFolder = (File) jobEntryOrFolder;
					jobEntry = null;
				}
				else
				{
					jobFolder = null;
					jobEntry = null;
				}

				// if we have some job entry
				if(jobEntry != null)
				{
					// if the job entry is available
					if(jobEntry.isAvailable())
					{
						// add it to the list
						result.add(jobEntry.getName());
					}
					// otherwise ignore it
				}
				else if(jobFolder != null && FileUtil.isJobFolder(jobFolder))
				{ // Backup Job folder
					result.add(jobFolder.getName());
				}
			}

			// Names come back in the lister's or File.listFiles order, without sorting;
			// listJobNames sorts them.
			return result;
		}
	}

	/**
	 * Checks whether the backup file can be removed physically.
	 * 
	 * @param BF Backup file to be checked
	 * @return boolean true if it can be removed, false else.
	 */
	public boolean isObsolete(BackupFile BF)
	{
		// A missing backup file counts as removable.
		if(BF == null) return true;

		if(BF.isDir())
		{
			return BF.isDeleted();
		}
		else
		{
			if(BF.isDeleted()) return true;

			String type = BF.getType();
			if(type.equals("F"))
			{
				// A full file may go once a delta has been made from it.
				if(BF.getNumOfDeltaMade() > 0) return true;
				else return false;
			}
			else
			{
				String backupJob = BF.getInBackupJob();
				String fullPath = BF.getFullPath();

				// get all deltas and checksums of the same path
				BackupFileIterator deltaIterator = listFiles(backupJob, FileUtil.getParent(fullPath));
				ArrayList chksumList = new ArrayList(10);
				ArrayList deltaList = new ArrayList(10);
				while(deltaIterator.hasNext())
				{
					BackupFile temp = (BackupFile) deltaIterator.next();
					if(!temp.isDir())
					{
						if(fullPath.equals(temp.getFullPath()))
						{
							if(temp.isChecksumPairFile()) chksumList.add(temp);
							if(temp.isDeltaFile()) deltaList.add(temp);
						}
					}
				}

				// sort both lists with the backup file comparator
				Collections.sort(chksumList, comparator);
				Collections.sort(deltaList, comparator);

				if(BF.isChecksumPairFile())
				{
					// With no checksum or delta file of this path listed at all, the entry is
					// obsolete.
					if(chksumList.size() < 1) return true;
					BackupFile prevBF = (BackupFile) chksumList.get(0);
					String prevBackupJob = prevBF.getBackupJob();
					if(BF.getBackupJob().compareTo(prevBackupJob) >= 0) return false;
				}

				if(BF.isDeltaFile())
				{
					if(deltaList.size() < 1) return true;
					BackupFile prevBF = (BackupFile) deltaList.get(0);
					String prevBackupJob = prevBF.getBackupJob();
					if(BF.getBackupJob().compareTo(prevBackupJob) >= 0) return false;
				}
				return true;
			}
		}
	}

	/**
	 * Copies a BackupFile. It requires two backup job names and two client paths names.
	 * 
	 * @param sFromJob The source Backup Job name.
	 * @param sFromPath The source client path.
	 * @param sToJob The destination Backup Job name.
	 * @param sToPath The destination client path.
	 * @param sFromType Type of the backup file.
	 * @param sFromBackupByJob The source Backup By Job name.
	 * @param sToBackupByJob The destination Backup By Job name.
	 * @param repQueue Status of the BackupFile entry after copy.
	 * @return BackupFile The new BackupFile.
	 */

	@SneakyThrows
	public BackupFile copy(String sFromJob, String sFromPath, String sToJob, String sToPath, String sFromType, String sFromBackupByJob, String sToBackupByJob,
			BackupItemList repQueue)
	{
		// Copying an entry onto itself is a no-op, except in "Current", where the same path is
		// re-registered under a new by-job.
		if(sFromJob.equalsIgnoreCase(sToJob) && sFromPath.equals(sToPath) && !"Current".equals(sToJob)) return null;

		BackupFile srcBF = this.findBackupFile(sFromJob, sFromPath, sFromType, sFromBackupByJob);

		if(srcBF == null)
		{
			String msg = "[BackupFileSystem.copy] Source file Job=''{0}'' ClientPath=''{1}'' " + "Path=''{2}'' BackupByJob=''{3}'' does not exist.";
			throw new IOException(MessageFormat.format(msg, sFromJob, sFromPath, sFromType, sFromBackupByJob));
		}

		// Reset the BackupByJobName only, since all other information
		// is copied by duplicating the Backup File object from src
		srcBF.setBackupJob(sToBackupByJob);

		// Extract the file system file
		File file = srcBF.getFile();

		if(srcBF.isDeltaFile() || srcBF.isChecksumPairFile())
		{
			String currentFileName = file.getName();

			// The by-job is taken to sit between the first and the second dot of the server name.
			// Example: "12345.J1.chk" with sToBackupByJob "J2" becomes "12345.J2.chk". A name with
			// fewer than two dots is left unchanged.
			int i = currentFileName.indexOf('.', 0);
			int j = -1;
			if(i > 0) j = currentFileName.indexOf('.', i + 1);

			if(i > 0 && j > 0)
			{

				String newFileName = currentFileName.substring(0, i) + "." + sToBackupByJob + currentFileName.substring(j);

				File newSrcFile = new File(file.getParentFile(), newFileName);

				// If the rename fails, srcBF keeps its old file and the header below is written to
				// that old file.
				if(fileSystem.rename(file.getPath(), newSrcFile.getPath())) srcBF.setFile(newSrcFile);
			}

			if(srcBF.isChecksumPairFile()) writeFileHeader(srcBF, rpsSender, fileSystem);
		}

		if(sToJob.equals(sFromJob) && "Current".equals(sToJob) && sFromPath.equals(sToPath))
		{
			// if we copy Current to the Current job itself, and the path in the Current Job
			// is the same as the path to copy to

			try
			{
				addFileWithCleanup("Current", srcBF);
			}
			catch(BfsInvalidException e)
			{
				// BackupFile srcBF already exists, we can ignore this exception
			}
		}
		else
		{
			writeIndex(srcBF);
		}

		File mirrorFile = srcBF.getFile();
		if(mirrorFile == null && srcBF.isDir()) return null;

		String destParent = BackupFile.getParent(sToPath);

		// Make a copy of srcBF for client path change
		BackupFile desBF = new BackupFile(srcBF);

		desBF.setFullPath(sToPath);

		// The copy keeps the source's original by-job, while the source now carries
		// sToBackupByJob.
		desBF.setBackupJob(sFromBackupByJob);

		File desMirrorFile = null;

		if(sToJob.equals(sFromJob) && "Current".equals(sToJob) && sFromPath.equals(sToPath))
		{
			desBF.setInBackupJob("Current");

			// set the desBF's file = srcBF's original file
			desBF.setFile(file);

			try
			{
				addFileWithCleanup("Current", desBF);
			}
			catch(BfsInvalidException e)
			{
				// BackupFile desBF already exists, we can ignore this exception
			}

			// Ensures the destination parent directory entry exists. The type argument does not
			// reach the created entry, which is always of type "T".
			getBackupFileByType(sToJob, destParent, sToBackupByJob);

			desMirrorFile = file;
		}
		else
		{
			desBF.setInBackupJob(sToJob);

			try
			{
				addFileWithCleanup(sToJob, desBF);
			}
			catch(BfsInvalidException e)
			{
				// BackupFile desBF already exists, we can ignore this exception
			}

			getBackupFileByType(sToJob, destParent, sToBackupByJob);

			// Get the destination file to be copied
			desMirrorFile = desBF.getFile();
		}

		File newDesFile = desMirrorFile.getParentFile();

		boolean dirExist = false;

		if(fileSystem != null) dirExist = fileSystem.exists(newDesFile.getPath());
		else dirExist = FileUtil.exists(newDesFile);

		if(!dirExist)
		{
			if(fileSystem != null) fileSystem.mkdirs(newDesFile.getPath());
			else FileUtil.mkdirs(newDesFile);
		}

		boolean fileExist = false;

		if(fileSystem != null) fileExist = fileSystem.exists(mirrorFile.getPath());
		else fileExist = FileUtil.exists(mirrorFile);

		// A missing server file means the index is stale. Both the destination entry just added
		// and the source entry are removed before failing.
		if(!fileExist)
		{
			removeFile(sToJob, sToPath, sFromType, sFromBackupByJob); // remove entry for destination
			removeFile(sFromJob, sFromPath, sFromType, sFromBackupByJob); // remove entry for source
			String msg = "[BackupFileSystem.copy] Source file ''{0}'' (Path ''{1}'') does not exist. Index corrected.";

			throw new IOException(MessageFormat.format(msg, mirrorFile.getAbsolutePath(), sFromPath));
		}

		InputStream is = null;
		OutputStream os = null;

		if(fileSystem != null) is = new BufferedInputStream(fileSystem.openInputStream(mirrorFile.getPath()), 65536);
		else is = new BufferedInputStream(new FileInputStream(mirrorFile), 65536);

		try
		{
			boolean append = false;

			// append is false, so an existing destination file is truncated rather than extended.
			if(fileSystem != null) os = new BufferedOutput(fileSystem.openOutputStream(desMirrorFile.getPath(), append), 65536);
			else os = new BufferedOutput(new FileOutputStream(desMirrorFile, append), 65536);
			try
			{
				byte[] buffer = new byte[65536];
				int len;

				while((len = is.read(buffer)) != -1)
				{
					os.write(buffer, 0, len);
				}
			}
			finally
			{
				// Close the opened stream
				os.close();
			}
			writeFileHeader(desBF, rpsSender, fileSystem);
		}
		catch(Throwable e)
		{
			String msg = "[BackupFileSystem.copy] Cannot copy backup file: Job={0} Path=''{1}'' -> Job={2} Path=''{3}''";
			Exception ioe = new IOException(MessageFormat.format(msg, sFromJob, sFromPath, sToJob, sToPath));
			ioe.initCause(e);

			eventSender.fireSystemErrorEvent(new MessageException(ioe, getBackupJobName()));

			throw (IOException) ioe;
		}
		finally
		{
			// Close the opened stream
			is.close();
		}

		// when the client path changed, rewrite the header and update the index
		if(!sFromPath.equals(sToPath))
		{
			writeFileHeader(desBF, rpsSender, fileSystem);
			writeIndex(desBF);
		}

		repQueue.addFile(desBF);

		return desBF;
	}

	/**
	 * Moves a BackupFile to another location. It requires two backup job names and two client paths
	 * names.
	 * 
	 * @param sFromJob The source Backup Job name.
	 * @param sFromPath The source client path.
	 * @param sToJob The destination Backup Job name.
	 * @param sToPath The destination client path.
	 * @param sType Type of the backup file.
	 * @param sFromBackupByJob The source Backup By Job name.
	 * @param sToBackupByJob The destination Backup By Job name.
	 */

	public void move(String sFromJob, String sFromPath, String sToJob, String sToPath, String sType, String sFromBackupByJob, String sToBackupByJob)
			throws IOException
	{
		BackupItemList repQueue = new BackupItemList();

		try
		{
			// Only BfsTimeoutException, meaning a missing source, is turned into an index cleanup.
			// Any other IOException goes to the caller.
			moveQuietly(sFromJob, sFromPath, sToJob, sToPath, sType, sFromBackupByJob, sToBackupByJob, repQueue);
		}
		catch(BfsTimeoutException e)
		{
			// the source file is missing, so just remove the index entry
			removeBackupFileIndex(sFromPath, sFromJob, sType, sFromBackupByJob);
			// and pass the exception to the error queue
			repQueue.addError(new BfsTimeoutException("Backup File index is removed." + e));
		}
	}

	/**
	 * This method will remove the Backup File depending on the search criteria by removing
	 * information in the index file
	 * 
	 * @param sPath Client Path
	 * @param sJob Backup Job name
	 * @param sType Type of Backup File
	 * @param sBackupByJob Backup By Job
	 * @throws BfsException if the backup file is not found
	 */
	protected void removeBackupFileIndex(String sPath, String sJob, String sType, String sBackupByJob) throws BfsException
	{

		// Unlike removeFile, a missing entry is an error here.
		BackupFile bf = findBackupFile(sJob, sPath, sType, sBackupByJob);

		if(bf == null)
		{
			String msg = "[BackupFileSystem.removeBackupFileIndex] Unable to find backup file for " + " sFromJob='" + sJob + "'" + " sFromPath='" + sPath
					+ "'" + " sFromType='" + sType + "'" + " sFromBackupByJob='" + sBackupByJob + "'";
			throw new BfsException(msg);
		}

		removeFromIndex(sJob, bf);
	}

	/**
	 * A move method that does not throw NonEmptyFolderMoveException.
	 * 
	 * @param sFromJob The source Backup Job name.
	 * @param sFromPath The source client path.
	 * @param sToJob The destination Backup Job name.
	 * @param sToPath The destination client path.
	 * @param sType Type of the backup file.
	 * @param sFromBackupByJob The source Backup By Job name.
	 * @param sToBackupByJob The destination Backup By Job name.
	 * @param repQueue Status of the BackupFile entry after move.
	 * @throws IOException
	 */
	protected void moveQuietly(String sFromJob, String sFromPath, String sToJob, String sToPath, String sType, String sFromBackupByJob, String sToBackupByJob,
			BackupItemList repQueue) throws IOException
	{
		try
		{
			// With both flags false, doMove never throws NonEmptyFolderMoveException. A non-empty
			// folder just stays in place.
			doMove(sFromJob, sFromPath, sToJob, sToPath, sType, sFromBackupByJob, sToBackupByJob, repQueue, false, false);
		}
		catch(NonEmptyFolderMoveException e)
		{
			// not passed to the caller of moveQuietly
		}
	}

	protected void doMove(String sFromJob, String sFromPath, String sToJob, String sToPath, String sType, String sFromBackupByJob, String sToBackupByJob,
			BackupItemList repQueue, boolean cdpAllowNonEmptyFolderMove, boolean isParentOfMovedFileBeingExcluded) throws IOException
	{
		BackupFile srcBF = this.findBackupFile(sFromJob, sFromPath, sType, sFromBackupByJob);
		// srcBF is used to represent the file being moved, it's used as base for desBF

		if(srcBF == null)
		{
			String msg = "[BackupFileSystem.move] File Job=''{0}'' ClientPath=''{1}'' Type=''{2}'' BackupByJob=''{3}'' does not exist.";
			throw new BfsNotFoundException(MessageFormat.format(msg, sFromJob, sFromPath, sType, sFromBackupByJob));
		}

		File file = srcBF.getFile();
		boolean srcExist = false;

		if(fileSystem != null) srcExist = fileSystem.exists(file.getPath());
		else srcExist = FileUtil.exists(file);

		// Callers read BfsTimeoutException as "source file missing". move() answers it by dropping
		// the source index entry.
		if(!srcExist)
		{
			if(srcBF.isDir()) writeFileHeader(srcBF, rpsSender, fileSystem);

			String msg = "[BackupFileSystem.move] Source file ''{0}'' (Path ''{1}'') does not exist.";
			throw new BfsTimeoutException(MessageFormat.format(msg, file.getAbsolutePath(), sFromPath));
		}
		else if(srcBF.isDir() && !isDirEmpty(sFromJob, sFromPath, false))
		{
			String msg = "[BackupFileSystem.move] Moving non-empty directory Job=''{0}'' ClientPath ''{1}'' ServerPath=''{2}'' not allowed.";
			// Only the caller that asked for both flags handles non-empty folders itself. Every
			// other caller gets a normal return with the folder left in place and nothing moved.
			if(cdpAllowNonEmptyFolderMove && isParentOfMovedFileBeingExcluded)
			{
				// the caller moves the files under this non-empty folder itself
				throw new NonEmptyFolderMoveException();
			}
			else
			{
				// non-empty folders are not moved
				MessageFormat.format(msg, sFromJob, sFromPath, srcBF.getFile().getPath());
				return;
			}
		}

		// The modification time is captured before the rename so that it can be restored on the
		// destination afterwards.
		long lastModified = -1;

		if(fileSystem != null) lastModified = fileSystem.lastModified(file.getPath());
		else lastModified = FileUtil.lastModified(file);

		String destParent = BackupFile.getParent(sToPath);

		// Make a copy of srcBF for client path change
		BackupFile desBF = new BackupFile(srcBF);

		boolean destBFExists = false;

		// check if the destination entry exists already
		if(findBackupFile(sToJob, sToPath, sType, sFromBackupByJob) != null) destBFExists = true;

		desBF.setFullPath(sToPath);

		desBF.setInBackupJob(sToJob);

		if(desBF.isDir())
		{
			desBF.setBackupStartTime(System.currentTimeMillis());
		}

		if(sToBackupByJob == null)
		{
			createBackupFile(sToJob, destParent, srcBF.getBackupJob(), repQueue);
		}
		else
		{
			createBackupFile(sToJob, destParent, sToBackupByJob, repQueue);
		}

		boolean logRemovedFile = true; // true to add to removal (delete) trans file

		// Decided once, before any waiting. A source still being sent is later handled as a
		// priority file.
		boolean isSrcFileReplicated = isPathOlder(file.getAbsolutePath(), rpsSender);

		if(isSrcFileReplicated)
		{
			try
			{
				boolean replicatingSignalSent = false;

				// wait until the source file is no longer being sent
				while(rpsSender.getSendingFile().equals(file.getAbsolutePath()))
				{
					if(replicatingSignalSent == false)
					{
						replicatingSignalSent = true;

						String debugPrintMsg = file.getAbsoluteFile() + " is being replicated. " + "Waiting for replication of that file to complete...";

						eventSender.fireSystemInfoEvent(new SimpleMessage(debugPrintMsg, getBackupJobName()));

					}
					Thread.sleep(1000L);
				}
			}
			catch(Exception e)
			{
				// ignore
			}
		}

		// With a synchronous store, the removal is not logged when the source has not been
		// replicated yet, or was replicated but is still queued. The destination is then added
		// without deleting a duplicate through the lister.
		if(rpsSender != null && rpsSender.isEnabled() && rpsSender.isSync())
		{
			if(isSrcFileReplicated)
			{
				if(rpsSender.isInQueue(file.getAbsolutePath()))
				{
					logRemovedFile = false;
				}
			}
			else
			{
				logRemovedFile = false;
			}
		}

		try
		{
			if(logRemovedFile)
			{
				addFileWithCleanup(sToJob, desBF);
			}
			else
			{
				addFile(sToJob, desBF);
			}
		}
		catch(BfsInvalidException e)
		{
			// BackupFile desBF already exists, we can ignore this exception
		}

		File newDesFile = desBF.getFile();
		File newDesFileParent = newDesFile.getParentFile();

		boolean desExist = false;
		if(fileSystem != null) desExist = fileSystem.exists(newDesFile.getPath());
		else desExist = FileUtil.exists(newDesFile);

		// An existing destination file is deleted first, since the rename below must not land on
		// an existing file.
		if(desExist)
		{
			if(debugRetention)
			{
				String msg = "user = '" + getBackupJobName() + "' backup set = '" + getBackupSetName() + "', full path = '" + desBF.getFullPath()
						+ "', file type = '" + desBF.getType() + "', run in backup job = '" + desBF.getInBackupJob() + "', backup job = '"
						+ desBF.getBackupJob() + "', full backup job = '" + desBF.getFullBackupJob() + "', CDP = '" + (cdpAllowNonEmptyFolderMove ? "Y" : "N")
						+ "'";
				eventSender.fireDebugEvent("Delete duplicated file in retention area = " + newDesFile.getAbsolutePath() + ", " + msg);
			}

			if(fileSystem != null) fileSystem.delete(newDesFile.getPath());
			else FileUtil.delete(newDesFile);
		}
		else
		{
			boolean dirExist = false;
			if(fileSystem != null) dirExist = fileSystem.exists(newDesFileParent.getPath());
			else dirExist = FileUtil.exists(newDesFileParent);

			if(!dirExist)
			{
				if(fileSystem != null) fileSystem.mkdirs(newDesFileParent.getPath());
				else FileUtil.mkdirs(newDesFileParent);
			}
		}

		boolean done = false;
		int operationCount = 0;
		boolean hadRemovedRpsSender = false;

		if(debugReplicationStatic && rpsSender != null)
		{
			eventSender.fireDebugEvent("BackupSet ID = " + this.backupSetId + ". from = " + file.getAbsolutePath() + ", to = " + newDesFile.getAbsolutePath()
					+ ", replicating = " + rpsSender.getReplicatingPath() + ", logDelete = " + logRemovedFile + ", from file replicated = " + isSrcFileReplicated);
		}

		// ----------------------------------- start of ExtFile move
		boolean withExt = false;

		File oldExtFile = srcBF.getExtFile();
		File newExtFile = desBF.getExtFile();

		String oldExtPath = oldExtFile.getPath();
		String newExtPath = newExtFile.getPath();

		boolean oldExtExist = false;

		if(fileSystem != null) oldExtExist = fileSystem.exists(oldExtPath);
		else oldExtExist = FileUtil.exists(oldExtFile);

		if(oldExtExist)
		{
			withExt = true; // file has old ext

			boolean newExtExist = false;

			if(fileSystem != null) newExtExist = fileSystem.exists(newExtPath);
			else newExtExist = FileUtil.exists(newExtFile);

			// A stale destination .ext is removed so that the source .ext can be renamed onto its
			// name.
			if(newExtExist)
			{
				// delete the existing destination .ext
				if(fileSystem != null) fileSystem.delete(newExtPath);
				else FileUtil.delete(newExtFile);
			}
		}
		// ----------------------------------- end of ExtFile move

		while(!done && operationCount < 2)
		{
			if(debugReplicationStatic)
			{
				if(rpsSender == null)
				{
					eventSender.fireDebugEvent("rpsSenderConfig is null");
				}
				else
				{
					eventSender.fireDebugEvent("is sync = " + rpsSender.isSync() + ", rps enabled = " + rpsSender.isEnabled());
				}
			}

			if(this.rpsSender != null && this.rpsSender.isEnabled() && this.rpsSender.isSync())
			{
				if(isSrcFileReplicated) // priority file
				{
					// A queued priority file is moved, and the store is told of the move and given
					// the new paths as priority, instead of being left to replicate the old path.
					if(this.rpsSender.isInQueue(file.getAbsolutePath()))
					{
						if(fileSystem != null)
						{
							done = fileSystem.moveFile(file.getPath(), newDesFile.getPath(), false);
						}
						else
						{
							done = FileUtil.rename(file, newDesFile);
						}

						if(done)
						{
							// set move status rather than actually moving the file
							rpsSender.setMoved(file.getAbsolutePath());
							rpsSender.addPriorityPath(newDesFile);

							if(withExt)
							{
								rpsSender.addPriorityPath(newExtFile);
							}
						}
					}
					else
					{
						if(fileSystem != null)
						{
							done = fileSystem.rename(file.getPath(), newDesFile.getPath());

							if(withExt)
							{
								if(done)
								{
									fileSystem.rename(oldExtPath, newExtPath);
								}
							}
						}
						else
						{
							done = FileUtil.rename(file, newDesFile);

							if(withExt)
							{
								if(done) FileUtil.rename(oldExtFile, newExtFile);
							}
						}

						// A destination that ranks after the replicating path has not been
						// replicated yet, so its start time is reset to now.
						if(done && !isPathReplicated(newDesFile.getAbsolutePath(), rpsSender))
						{
							desBF.setBackupStartTime(System.currentTimeMillis());
						}
					}
				}
				else
				{ // not priority file
					boolean desReplicated = isPathReplicated(newDesFile.getAbsolutePath(), rpsSender);
					if(debugReplicationStatic)
					{
						eventSender.fireDebugEvent("To replicated = " + desReplicated + ", replicating = " + rpsSender.getReplicatingPath());
					}

					// The queue is keyed by path, so the order is read before the rename and the
					// entry is re-queued under the new path with the same order.
					long queueOrder = rpsSender.getQueueOrder(file.getAbsolutePath());

					if(fileSystem != null)
					{
						done = fileSystem.rename(file.getPath(), newDesFile.getPath());
						if(done && withExt)
						{
							fileSystem.rename(oldExtPath, newExtPath);
						}
					}
					else
					{
						done = FileUtil.rename(file, newDesFile);
						if(withExt)
						{
							if(done) FileUtil.rename(oldExtFile, newExtFile);
						}
					}

					if(debugReplicationStatic)
					{
						eventSender.fireDebugEvent("bRename OK = " + done);
					}

					if(done)
					{
						if(queueOrder > -1)
						{
							rpsSender.removeFromQueue(file.getAbsolutePath());
							rpsSender.addToQueue(newDesFile.getAbsolutePath(), queueOrder);
						}

						if(fileSystem != null)
						{
							fileSystem.delete(file.getPath());
							if(withExt)
							{
								fileSystem.delete(oldExtPath);
							}
						}

						if(desReplicated)
						{
							if(debugReplicationStatic)
							{
								eventSender.fireDebugEvent("Adding " + newDesFile.getAbsolutePath() + " to priority path");
							}
							rpsSender.addPriorityPath(newDesFile);
							if(withExt)
							{
								rpsSender.addPriorityPath(newExtFile);
							}
							if(rpsSender.isInQueue(file.getAbsolutePath()))
							{
								rpsSender.setMoved(file.getAbsolutePath());
							}
						}
					}
				}
			}
			else
			{
				// rps not configured
				if(fileSystem != null) done = fileSystem.rename(file.getPath(), newDesFile.getPath());
				else
				{
					done = FileUtil.rename(file, newDesFile);
				}

				// ----------------------------------- start of ExtFile move
				if(withExt)
				{
					if(fileSystem != null)
					{
						if(done)
						{
							fileSystem.rename(oldExtPath, newExtPath);
						}
					}
					else
					{
						if(done) FileUtil.rename(oldExtFile, newExtFile);
					}
				}
				// ----------------------------------- end of ExtFile move

			}

			if(!done)
			{
				boolean parentDirExist = false;

				if(fileSystem != null) parentDirExist = fileSystem.exists(newDesFileParent.getPath());
				else parentDirExist = FileUtil.exists(newDesFileParent);

				if(!parentDirExist && debugEnabled)
				{
					String msg = "BackupSet ID = " + this.backupSetId + "." + " [BackupFileSystem.move] Parent directory" + " '"
							+ newDesFileParent.getPath() + "' does not exist.";
					eventSender.fireDebugEvent(msg);
				}

				boolean newDesFileReported = false;
				boolean newDesFileExist = false;

				if(fileSystem != null) newDesFileExist = fileSystem.exists(newDesFile.getPath());
				else newDesFileExist = FileUtil.exists(newDesFile);

				if(newDesFileReported && debugEnabled)
				{
					String msg = "[BackupFileSystem.move] Destination file" + " '" + newDesFile.getPath() + "' exists already.";
					eventSender.fireDebugEvent(msg);
				}

				boolean srcFileExist = false;

				if(fileSystem != null) srcFileExist = fileSystem.exists(file.getPath());
				else srcFileExist = FileUtil.exists(file);

				if(!srcFileExist && debugEnabled)
				{
					String msg = "[BackupFileSystem.move] Source file" + " '" + file.getPath() + "does not exist.";
					eventSender.fireDebugEvent(msg);
				}

				// check if target file exist, if so, check if that file is being send by rps
				if(newDesFileExist && !newDesFileReported && rpsSender != null && rpsSender.isEnabled())
				{
					String fileBeingReplicated = rpsSender.getSendingFile();
					if(debugEnabled)
					{
						String msg = "[BackupFileSystem.move]" + " RPS is replicating file" + fileBeingReplicated;
						eventSender.fireDebugEvent(msg);
					}

					// File to be move is being sent
					if(fileBeingReplicated.equals(file.getPath()))
					{
						// tell Rps to stop sending file
						if(debugEnabled)
						{
							String msg = "[BackupFileSystem.move] File" + " '" + newDesFile.getPath() + "' is being replicated by RPS."
									+ " Asking RPS to stop sending file...";
							eventSender.fireDebugEvent(msg);
						}

						// Re-setting the store is what asks it to stop sending the file.
						// hadRemovedRpsSender then makes the new path a priority path after a
						// successful retry.
						if(rps != null)
						{
							rps.setStore(rpsSender);
						}

						hadRemovedRpsSender = true;
					}
				}
			}
			operationCount++;
		}

		if(done && hadRemovedRpsSender)
		{
			if(debugEnabled)
			{
				String msg = "[BackupFileSystem.move] File" + " '" + newDesFile.getPath() + "' is moved. Asking RPS to send new file...";
				eventSender.fireDebugEvent(msg);
			}

			if(rpsSender != null)
			{
				rpsSender.addPriorityPath(newDesFile);
			}

		}

		if(!done && debugEnabled)
		{
			String msg = "[BackupFileSystem.move] Still unable to move file" + " '" + newDesFile.getPath() + "'. "
					+ "The file maybe used by another process.";
			eventSender.fireDebugEvent(msg);
		}

		// Applied even when the move failed. In that case the source is still there and the
		// destination may not exist.
		if(fileSystem != null) fileSystem.setLastModified(newDesFile.getPath(), lastModified);
		else FileUtil.setLastModified(newDesFile, lastModified);

		if(!done)
		{
			String msg = "[BackupFileSystem.move] Cannot move backup file: Job=''{0}'' Path=''{1}'' -> " + "Job=''{2}'' Path=''{3}''";
			throw new IOException(MessageFormat.format(msg, sFromJob, file.getPath(), sToJob, newDesFile.getPath()));
		}

		desBF.setLastBFSFileCheck(System.currentTimeMillis());// set the last BFS check time

		// The destination header and index are written before the source entry is removed, so a
		// failure in between leaves both entries rather than none.
		writeFileHeader(desBF, rpsSender, fileSystem);
		writeIndex(desBF);

		removeFromIndex(sFromJob, srcBF);

		if(!destBFExists)
		{
			repQueue.addFile(desBF);
		}

		// The source is always reported as removed, while the destination is reported as added
		// only if it was new.
		repQueue.addEntry(srcBF);
	}

	/**
	 * Gets a directory listing of a client path specified by Job ID.
	 * 
	 * @param job The Backup Job name.
	 * @param path The client path.
	 * @return BackupFileIterator The items inside the client path.
	 */

	public BackupFileIterator listFiles(String job, String path)
	{
		return listFiles(job, path, new PathMatchFilter());
	}

	/**
	 * Gets a directory listing of a client path specified by Job ID. If <i>regex</i> is given, the
	 * files of that path are listed instead.
	 * 
	 * @param job The Backup Job name.
	 * @param path The client path.
	 * @param filter The filter.
	 * @param regex The path to search.
	 * @return BackupFileIterator The matching items.
	 */

	public BackupFileIterator listFiles(String job, String path, PathMatchFilter filter, String regex)
	{
		if(regex != null && regex.length() > 0) // regex search
		{
			// regex is passed on as the path to search, not matched as a pattern here.
			return listFilesDefault(job, regex, false, filter, false, true);
		}
		else
		{
			return listFiles(job, path, filter);
		}
	}

	/**
	 * Gets a BackupFileList of the versions of the source client path, sorted in ascending order.
	 * 
	 * @param sFromJob the source job.
	 * @param sFromPath The source path.
	 * @param sType Type of the selected files.
	 * @return BackupFileList the BackupFileList object.
	 */

	public BackupFileList getFileList(String sFromJob, String sFromPath, String sType)
	{
		return getFileListSorted(sFromJob, sFromPath, sType);
	}

	public BackupFileList getFileListSorted(String sFromJob, String sFromPath, String sType)
	{
		return listFileVersions(sFromJob, sFromPath, sType, true);
	}

	/**
	 * Gets a list of BackupFile that match the search criteria. All the BackupFiles have the same
	 * path. See {@link #getFileList getFileList} .
	 * 
	 * @param sFromJob The source Backup Job name.
	 * @param sFromPath The source client path.
	 * @param sType The type of the selected files.
	 * @param bAsc If true, the list are arrange in ascending order. Otherwise, it is in descending
	 *        order.
	 * @return BackupFileList
	 */

	public BackupFileList listFileVersions(String sFromJob, String sFromPath, String sType, boolean bAsc)
	{
		// bAsc true uses defaultComparer and false uses ascComparator. Callers rely on this
		// mapping, not on the names.
		java.util.Comparator format = BackupFile.defaultComparer;
		if(bAsc == false)
		{
			format = BackupFile.ascComparator;
		}

		BackupFileList list = new BackupFileList(format);

		boolean dirs = "T".equals(sType);

		// Type "T" lists directories only. Every other type lists files only, and the exact type
		// is filtered by the caller.
		BackupFileIterator iFiles = listFilesFull(sFromJob, sFromPath, false, null, dirs, !dirs, true, !("T".equals(sType)));

		while(iFiles.hasNext())
		{
			BackupFile bf = (BackupFile) iFiles.next();
			// The listing can include other paths and entries no longer in the index. Only indexed
			// versions of this exact path are kept.
			if(bf.getFullPath().equals(sFromPath) && bf.isInIndex())
			{
				bf.setBSetPath(getHomeDir().getPath());
				bf.getFile();
				list.add(bf);
			}
		}
		return list;
	}

	/**
	 * Gets a completed BackupFile. It requires the Backup Job name, client path, the type of the file
	 * and the Backup By Job name.
	 * 
	 * @param sJob The Backup Job name.
	 * @param sPath The client path.
	 * @param sType Type of the backup file.
	 * @param sBackupJob The Backup By Job name.
	 * @return BackupFile The Backup File.
	 * @throws BfsException
	 */

	public BackupFile getBackupFile(String sJob, String sPath, String sType, String sBackupJob) throws BfsException
	{
		if(sJob == null) throw new BfsException("[BfsManager.getBacukpFile] Backup Job is null");

		return resolveBackupFile(sJob, sPath, sType, sBackupJob, false, false);
	}

	/**
	 * Finds a backup file in the index given client path, file type and backup by job.
	 * 
	 * @param sJob Job
	 * @param sClientPath String, client path of the backup file
	 * @param sType String, type of the backup file to be found
	 * @param sBackupJob String, backup-by job
	 * @return BackupFile backup file under stated attributes else null if not found
	 */
	public BackupFile findBackupFile(String sJob, String sClientPath, String sType, String sBackupJob)
	{
		// A null path or type yields null rather than an exception.
		if(sClientPath != null && sType != null)
		{
			BackupFile bf = BackupFile.getPathMin(sClientPath, sType);

			bf.setType(sType);
			bf.setBackupJob(sBackupJob);

			bf = getFirstBackupFile(sJob, bf);
			// Entries flagged as out of the index are treated as absent.
			if(bf != null && bf.isInIndex())
			{
				bf.setBSetPath(getHomeDir().getPath());
				bf.getFile();
				bf.setLFS(fileSystem);
				return bf;
			}

			return null;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Resolves a backup file given client path, file type and backup by job, following link files if
	 * necessary.
	 * 
	 * @param sJob
	 * @param sClientPath
	 * @param sType
	 * @param sBackupJob
	 * @param useExact true to accept a backup file of any backup-by job.
	 * @param checkOnly true to skip the first lookup check
	 * @return BackupFile the completed backup file
	 * @throws BfsIoException if the backup file is not completed
	 * @throws BfsPathException if the backup file does not exist
	 */
	public BackupFile resolveBackupFile(String sJob, String sClientPath, String sType, String sBackupJob, boolean useExact, boolean checkOnly)
			throws BfsIoException, BfsPathException
	{
		BackupFile bqf = findBackupFile(sJob, sClientPath, sType, sBackupJob);

		// When the entry found has another by-job, a link of the requested by-job is preferred.
		// Checksum types look for "LC", all others for "LD".
		if(checkOnly == false)
		{
			if(bqf != null && !bqf.getBackupJob().equals(sBackupJob))
			{
				if(!"C".equals(sType) && !"CD".equals(sType))
				{
					sType = "LD";
				}
				else
				{
					sType = "LC";
				}

				BackupFile bqfLink = findBackupFile(sJob, sClientPath, sType, sBackupJob);
				if(bqfLink != null && bqfLink.getBackupJob().equals(sBackupJob))
				{
					bqf = bqfLink;
				}
			}
			// In normal mode a missing or incomplete entry fails here. The link search below is
			// reached only with checkOnly set.
			if(bqf == null || bqf.isCompleted() == false)
			{
				throw new BfsPathException("[BfsManager.GetBackupFile] File '" + sClientPath + "' in Job ='" + sJob + "'" + " sBackupByJob='" + sBackupJob + "' Type='"
						+ sType + "' does not exists!");
			}
		}

		// if the requested type is not exist
		if(bqf == null)
		{
			if("F".equals(sType) || "D".equals(sType) || "I".equals(sType))
			{
				// Try to search for the requested link backup file
				for(BackupFile bqf0 : (Iterable<BackupFile>) listFileVersions(sJob, sClientPath, "LD", false))
				{
					if(bqf0.isChecksumPairFile() || bqf0.isLinkChecksumFile()) continue;

					if(sType.equals(bqf0.getType()))
					{
						// The in-job must always match. The by-job must match unless useExact is
						// set.
						if(!(useExact || sBackupJob.equals(bqf0.getBackupJob())) || !sJob.equals(bqf0.getInBackupJob())) continue;

						// Found the requested backup file
						bqf = bqf0;
						break;
					}
					else if(bqf0.isLinkFile())
					{
						if(!(useExact || sBackupJob.equals(bqf0.getBackupJob())) || !sJob.equals(bqf0.getInBackupJob())) continue;

						// A link found first is followed to its target. The target must itself
						// exist and be complete, or this throws.
						bqf = getBackupFileByLinkRef(bqf0.getTarget());
						break;
					}
				}
			}

			if(bqf == null)
			{
				throw new BfsPathException("[BfsManager.GetBackupFile] File '" + sClientPath + "' in Job ='" + sJob + "'" + " FullBackupJob='" + sBackupJob
						+ "' Type='" + sType + "' does not exists!");
			}
		}

		if(bqf.isCompleted() == false)
		{
			throw new BfsIoException("[BfsManager.GetBackupFile] File '" + sClientPath + "' in Job ='" + sJob + "'" + " FullBackupJob='" + sBackupJob + "' Type='"
					+ sType + "' does not complete!");
		}

		return bqf;
	}

	/**
	 * Gets a directory listing of all client paths specified by Job ID.
	 * 
	 * @param sJob The Backup Job name.
	 * @return BackupFileIterator The items, or null on error.
	 */

	public BackupFileIterator listAllFiles(String sJob)
	{
		try
		{

			// Returns null instead of throwing on SystemException, so callers must check for null.
			return listFiles(sJob, null);

		}
		catch(SystemException e)
		{
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Updates the index entry of the backup file in its Backup Job.
	 * 
	 * @param afile the BackupFile.
	 * @throws BfsAccessException, BfsLockException
	 */

	public void writeIndex(BackupFile afile) throws BfsAccessException, BfsLockException
	{
		updateBackupFile(afile.getInBackupJob(), afile);
	}

	/**
	 * Get the latest backup file of a client path.
	 * 
	 * @param sJob the Backup Job name.
	 * @param sPath the client path.
	 * @param sType the type of BackupFile Type.
	 * @return BackupFile the BackupFile object.
	 */

	public BackupFile findLatestBackupFile(String sJob, String sPath, String sType)
	{
		BackupFile bf = null;
		for(BackupFile bqf : (Iterable<BackupFile>) getFileListSorted(sJob, sPath, sType))
		{
			if("T".equals(sType))
			{
				// The last match in the sorted list wins, so "latest" means last in the
				// comparator's order. Checksum and link-checksum types are never returned.
				if(bqf.getType().equals("T")) bf = bqf;
			}
			else
			{
				if(bqf.getType().equals("F") || bqf.getType().equals("I") || bqf.getType().equals("D")
						|| bqf.getType().equals("LD")) bf = bqf;
			}
		}

		return bf;
	}

	/**
	 * Get the latest backup file with the same path as <i>ssp</i>.
	 * 
	 * @param jn Job Name
	 * @param ssp Client path to be found
	 * @return BackupFile null if not found
	 */
	public BackupFile findBackupFileByPath(String jn, String ssp)
	{
		BackupFile bfile = null;
		BackupFileIterator vit = listFiles(jn, FileUtil.getParent(ssp), new PathMatchFilter(), ssp);
		while(vit.hasNext())
		{
			BackupFile bf = (BackupFile) vit.next();
			// The last matching entry in listing order is returned. "T" and the data types F, I, D
			// and LD all qualify, so a directory and a file of the same path compete.
			if(ssp.equals(bf.getFullPath()))
			{
				String ft = bf.getType();
				if("T".equals(ft))
				{
					bfile = bf;
				}
				else if("F".equals(ft) || "I".equals(ft) || "D".equals(ft) || "LD".equals(ft))
				{
					bfile = bf;
				}
			}
		}
		return bfile;
	}

	/**
	 * Gets the directory backup file of a path, creating it if it does not exist.
	 * 
	 * @param sJob the Backup Job name.
	 * @param sPath the client path.
	 * @param sType the type.
	 * @return BackupFile the BackupFile object.
	 */

	public BackupFile getBackupFileByType(String sJob, String sPath, String sType) throws IOException
	{
		return createFile(sJob, sPath, sType, "", "", "");
	}

	/**
	 * Gets the directory backup file of a path, creating it if it does not exist.
	 * 
	 * @param sJobName Current Backup job.
	 * @param sPath Client Path.
	 * @param sType Backup File type.
	 * @param repQueue Replicator Queue.
	 */

	public BackupFile createBackupFile(String sJobName, String sPath, String sType, BackupItemList repQueue) throws IOException
	{
		return createDirectory(sJobName, sPath, sType, "", "", "", repQueue);
	}

	/**
	 * Gets the directory backup file of a path, creating it if it does not exist.
	 * 
	 * @param sJobName Current Backup job.
	 * @param sPath Client Path.
	 * @param sType Backup File type.
	 * @param sFilePermission File permission.
	 * @param sOwner Owner.
	 * @param sActualOrgFileSize Actual original file size.
	 */

	public BackupFile createFile(String sJobName, String sPath, String sType, String sFilePermission, String sOwner, String sActualOrgFileSize) throws IOException
	{
		BackupItemList repQueue = new BackupItemList();
		return createDirectory(sJobName, sPath, sType, sFilePermission, sOwner, sActualOrgFileSize, repQueue);
	}

	/**
	 * Gets the directory backup file ("T") of a path. If it does not exist, it is created together
	 * with its missing parents.
	 * 
	 * @param sJobName Current Backup job.
	 * @param sPath Client Path.
	 * @param sType Backup File type.
	 * @param sFilePermission File permission.
	 * @param sOwner Owner.
	 * @param sActualOrgFileSize Actual original file size.
	 * @param repQueue Replicator Queue.
	 * @exception IOException
	 */

	public synchronized BackupFile createDirectory(String sJobName, String sPath, String sType, String sFilePermission, String sOwner, String sActualOrgFileSize,
			BackupItemList repQueue) throws IOException
	{
		// synchronized so that two callers on this object cannot both miss the lookup below and
		// create the same directory twice.
		if(sPath == null) return null;

		boolean fFlagDirectory = true;
		String sFileSize = "0";
		long fStartScanTime = 0;

		BackupFile bfile = findBackupFile(sJobName, sPath, "T", "");
		if(bfile != null) return bfile;

		String parentPath = BackupFile.getParent(sPath);

		// process parent
		BackupFile pbfile;
		if(parentPath != null)
		{
			pbfile = findBackupFile(sJobName, parentPath, "T", "");
			if(pbfile == null)
			{
				// Missing ancestors are created first through recursion, from the top down. The
				// type argument only travels through the recursion and never reaches the entry.
				createDirectory(sJobName, parentPath, "1970-01-01-00-00-00", sFilePermission, sOwner, sActualOrgFileSize, repQueue);
			}
		}

		bfile = new BackupFile(fileSystem, "T", "1970-01-01-00-00-00", sPath, sFileSize, fStartScanTime, "", fFlagDirectory, "400", 1536L, 0L, sJobName, // InBackupJob
				-1, -1, "", "", "", "", "", "", "", sFilePermission, sOwner, sActualOrgFileSize, "", System.currentTimeMillis(), 0L, -1L, false, -1L, "");

		// take over the attributes of the directory in the Current job if there is one
		BackupFile fBackupFile = findBackupFile("Current", sPath, "T", "");

		if(fBackupFile != null)
		{
			bfile = new BackupFile(fBackupFile);

			bfile.setInBackupJob(sJobName);
			if((bfile.getDisplayName() == null) || (bfile.getDisplayName().length() == 0))
			{
				bfile.setBackupJob("1970-01-01-00-00-00");
			}

			bfile.setFilePermission(sFilePermission);
			bfile.setActualOrgFileSize(sActualOrgFileSize);
			bfile.setLastBFSFileCheck(System.currentTimeMillis());
			bfile.setLastIntegrityCheck(0);
			bfile.setBackupStartTime(-1);
			bfile.setCdp(false);
			bfile.setLastCrcCheck(-1);
		}

		// Always set to now, overriding the -1 set just above for copied entries.
		bfile.setBackupStartTime(System.currentTimeMillis());

		try
		{
			addFileWithCleanup(sJobName, bfile);
			if("Current".equals(sJobName))
			{
				repQueue.addCurrentFile(bfile);
			}
			else
			{
				repQueue.addPreviousFile(bfile);
			}
		}
		catch(BfsInvalidException rfe)
		{
			// BackupFile bfile already exists, we can ignore this exception
		}
		writeFileHeader(bfile, rpsSender, fileSystem);
		return bfile;
	}

	/**
	 * This method will remove a Backup File from the Index.
	 * 
	 * @param sJob Backup Job.
	 * @param sPath Client Path.
	 * @param sType Backup File type.
	 * @param sBackupJob Backup By Job.
	 * @return the removed BackupFile, or null.
	 * @throws BfsAccessException
	 */
	public BackupFile removeFile(String sJob, String sPath, String sType, String sBackupJob) throws BfsAccessException
	{

		if(sPath == null)
		{
			return null;
		}

		// Builds a lookup key only. removeFromIndex resolves and removes the stored entry that
		// matches it.
		BackupFile bf = BackupFile.getPathMin(sPath, sType);
		bf.setType(sType);
		bf.setBackupJob(sBackupJob);

		return removeFromIndex(sJob, bf);
	}

	/**
	 * This method delete the backup file and extInfo file associated with the specified {@link BackupFile}.
	 * 
	 * @param bfile the BackupFile object to be deleted.
	 * @param caller String, caller.
	 * @return boolean true if success.
	 */
	public boolean deleteFiles(BackupFile bfile, String caller)
	{
		boolean result = deleteFile(bfile.getFile().getPath(), caller);
		String extPath = bfile.getExtFile().getPath();
		boolean extExist;

		if(fileSystem != null) extExist = fileSystem.exists(extPath);
		else extExist = FileUtil.exists(bfile.getExtFile());

		if(extExist)
		{
			// Fails if either the data file or an existing ext file cannot be deleted. A missing
			// ext file does not count as a failure.
			result &= deleteFile(extPath, caller);
		}
		return result;
	}

	/**
	 * This method delete the backup file with the specified <i>path</i>.
	 * 
	 * @param fname path of the backup file to be deleted.
	 * @param caller String, called by whom, for debugging.
	 * @return boolean true if success.
	 */
	public boolean deleteFile(String fname, String caller)
	{
		if(debugEnabled)
		{
			String threadName = Thread.currentThread().getName();
			String msg = "" + threadName + "[BFS.deleteFile]" + " CalledBy [" + caller + "]" + " Path='" + fname + "'";

			eventSender.fireDebugEvent(msg);

		}

		File f = new File(fname);

		boolean delArchive = false;

		if(fileSystem != null) delArchive = fileSystem.delete(fname);
		else delArchive = FileUtil.delete(f);

		if(!delArchive)
		{
			boolean existFlag = false;

			if(fileSystem != null) existFlag = fileSystem.exists(fname);
			else existFlag = FileUtil.exists(f);

			if(!existFlag && debugEnabled)
			{
				String msg = "[BackupFileSystem.deleteFile] File" + " '" + fname + "' does not exist.";
				eventSender.fireDebugEvent(msg);
			}

			// The only retry happens when the store is sending this exact path. It is asked to
			// stop, and the delete is tried once more.
			if(existFlag && rpsSender != null && rpsSender.isEnabled() && rpsSender.getSendingFile().equals(fname))
			{
				if(debugEnabled)
				{
					String msg = "[BackupFileSystem.deleteFile] File" + " '" + fname + "' is being replicated by RPS. " + "Asking RPS to stop sending file...";
					eventSender.fireDebugEvent(msg);
				}

				if(rps != null)
				{
					rps.setStore(rpsSender);
				}

				if(fileSystem != null) delArchive = fileSystem.delete(fname);
				else delArchive = FileUtil.delete(f);

				if(delArchive)
				{
					if(debugEnabled)
					{
						String msg = "[BackupFileSystem.deleteFile] File" + " '" + fname + "' is deleted.";
						eventSender.fireDebugEvent(msg);
					}
				}
				else
				{
					if(debugEnabled)
					{
						String msg = "[BackupFileSystem.deleteFile] Still unable to delete file" + " '" + fname + "'. " + "The file may be used by another process.";
						eventSender.fireDebugEvent(msg);
					}
				}
			}
		}

		return delArchive;
	}

	/**
	 * Deletes the backup file of the given type and backup-by job, falling back to the related
	 * checksum or link types if it is not found.
	 * 
	 * @param sJob Backup Job.
	 * @param sPath Client Path.
	 * @param sType Backup File type.
	 * @param sBackupJob Backup By Job.
	 * @param repQueue ReplicatorQueue.
	 * @param findClientPath true to also delete the contents of a non-empty folder.
	 */
	public boolean deleteBackupFile(String sJob, String sPath, String sType, String sBackupJob, BackupItemList repQueue, boolean findClientPath) throws IOException
	{
		return deleteBackupFileChecked(sJob, sPath, sType, sBackupJob, repQueue, findClientPath, true);
	}

	/**
	 * Deletes the backup file of the given type and backup-by job, falling back to the related
	 * checksum or link types if it is not found.
	 * 
	 * @param sJob Backup Job.
	 * @param sPath Client Path.
	 * @param sType Backup File type.
	 * @param sBackupJob Backup By Job.
	 * @param repQueue ReplicatorQueue.
	 * @param findClientPath true to also delete the contents of a non-empty folder.
	 * @param deleteFile true to handle link files and reverse links.
	 */
	public boolean deleteBackupFileChecked(String sJob, String sPath, String sType, String sBackupJob, BackupItemList repQueue, boolean findClientPath,
			boolean deleteFile) throws IOException
	{
		BackupFile bqf = findBackupFile(sJob, sPath, sType, sBackupJob);

		if(bqf == null)
		{
			// "C" and "CD" stand in for each other. "CD" accepts a "C" only of the same by-job,
			// and "LD" falls back to "LC".
			if("C".equals(sType))
			{
				bqf = findBackupFile(sJob, sPath, "CD", sBackupJob);
			}
			else if("CD".equals(sType))
			{
				bqf = findBackupFile(sJob, sPath, "C", sBackupJob);
				if(bqf != null && sBackupJob.equals(bqf.getBackupJob()) == false)
				{
					bqf = null;
				}
			}
			else if("LD".equals(sType))
			{
				bqf = findBackupFile(sJob, sPath, "LC", sBackupJob);
			}
		}
		else if(bqf.isLinkFile() && findBackupFile(sJob, sPath, "LC", sBackupJob) != null)
		{
			// also delete the link checksum file
			deleteBackupFileChecked(sJob, sPath, "LC", sBackupJob, repQueue, false, deleteFile);
		}

		// bqf can still be null here. deleteBackupFileEntryChecked then returns false and deletes
		// nothing.
		return deleteBackupFileEntry(sJob, bqf, repQueue, findClientPath, deleteFile);
	}

	/**
	 * This is a function to delete the specified backup file.
	 * 
	 * @param sJob Backup job name
	 * @param bqf Backup file object to be deleted.
	 * @param repQueue Replication Queue.
	 * @param toDeleteAllServerFiles true to also delete the contents of a non-empty folder.
	 */
	public boolean deleteBackupFileEntry(String sJob, BackupFile bqf, BackupItemList repQueue, boolean toDeleteAllServerFiles) throws IOException
	{
		return deleteBackupFileEntry(sJob, bqf, repQueue, toDeleteAllServerFiles, true);
	}

	/**
	 * This is a function to delete the specified backup file.
	 * 
	 * @param sJob Backup job name
	 * @param bqf Backup file object to be deleted.
	 * @param repQueue Replication Queue.
	 * @param toDeleteAllServerFiles true to also delete the contents of a non-empty folder.
	 * @param deleteFile true to handle link files and reverse links.
	 */
	public boolean deleteBackupFileEntry(String sJob, BackupFile bqf, BackupItemList repQueue, boolean toDeleteAllServerFiles, boolean deleteFile) throws IOException
	{
		return deleteBackupFileEntryChecked(sJob, bqf, repQueue, toDeleteAllServerFiles, deleteFile, false);
	}

	/**
	 * This is a function to delete the specified backup file.
	 * 
	 * @param sJob Backup job name
	 * @param bqf Backup file object to be deleted.
	 * @param repQueue Replication Queue.
	 * @param toDeleteAllServerFiles true to also delete the contents of a non-empty folder.
	 * @param deleteFile true to handle link files and reverse links.
	 * @param deleteEntryFirst true to delete a folder entry directly instead of moving it to the
	 *        next backup job.
	 */
	public boolean deleteBackupFileEntryChecked(String sJob, BackupFile bqf, BackupItemList repQueue, boolean toDeleteAllServerFiles, boolean deleteFile,
			boolean deleteEntryFirst) throws IOException
	{

		boolean retvalue = true;

		if(bqf == null) return false;

		String startPath = bqf.getFullPath();

		BackupFile.getParent(startPath);

		if(bqf.isFile())
		{
			// Delete the file itself
			boolean isOK = false;

			// if the deleting path is of a link file, update the reverse link of the target backup
			// file
			if(deleteFile && (bqf.isLinkFile() || bqf.isLinkChecksumFile()))
			{

				if(debugEnabled) eventSender.fireDebugEvent("[BackupFileSystem.deleteFile] Trying to delete link file, in job='" + bqf.getInBackupJob()
						+ "', by job='" + bqf.getBackupJob() + "', path='" + bqf.getFullPath() + "', type='" + bqf.getType() + "', target='" + bqf.getTarget() + "'");

				BackupFile targetBF = null;
				try
				{
					targetBF = getBackupFileByLinkRef(bqf.getTarget());
				}
				catch(BfsPathException p)
				{
					if(debugEnabled) eventSender.fireDebugEvent("[BackupFileSystem.deleteFile] Delete link file with invalid target.");
				}
				catch(BfsIoException e)
				{
					if(debugEnabled) eventSender.fireDebugEvent("[BackupFileSystem.deleteFile] Delete link file with incomplete target.");
				}

				if(targetBF != null)
				{

					if(debugEnabled) eventSender.fireDebugEvent(
							"[BackupFileSystem.deleteFile] Found the target backup file, in job='" + targetBF.getInBackupJob() + "', by job='" + targetBF.getBackupJob()
									+ "', path='" + targetBF.getFullPath() + "', type='" + targetBF.getType() + "', reverse link='" + targetBF.getReverseLink() + "'");

					String rLink = targetBF.getReverseLink();

					// Only this link's own record is dropped from the target's reverse links,
					// matched on in-job, by-job, path and type. The target is rewritten only if
					// the record was there.
					if(!"".equals(rLink))
					{
						boolean isExisting = false;
						ArrayList newLinks = new ArrayList(64);

						ArrayList linkList = LinkList.parse(rLink);

						for(Iterator imax = linkList.iterator(); imax.hasNext();)
						{
							LinkTarget element = (LinkTarget) imax.next();

							String l_inBackupJob = element.inBackupJob;
							String l_byBackupJob = element.backupJob;
							String l_fullPath = element.fullPath;
							String l_type = element.type;

							if(bqf.getInBackupJob().equals(l_inBackupJob) && bqf.getBackupJob().equals(l_byBackupJob) && bqf.getFullPath().equals(l_fullPath)
									&& bqf.getType().equals(l_type))
							{
								isExisting = true;
								continue;
							}
							else
							{
								newLinks.add(element);
							}
						}

						if(isExisting)
						{
							targetBF.setReverseLink(LinkList.format(newLinks));
							writeFileHeader(targetBF, rpsSender, fileSystem);
							writeIndex(targetBF);
							if(debugEnabled)
								eventSender.fireDebugEvent(
										"[BackupFileSystem.deleteFile] Updated the reverse link of target backup file, in job='" + targetBF.getInBackupJob()
												+ "', by job='" + targetBF.getBackupJob() + "', path='" + targetBF.getFullPath() + "', type='" + targetBF.getType()
												+ "', reverse link='" + targetBF.getReverseLink() + "'");
						}
					}

				}

				// Always remove the pointer passed to me
				removeFromIndex(sJob, bqf);

				isOK = deleteFiles(bqf, "BFS.delete");

				if(isOK)
				{
					if(repQueue != null) repQueue.addEntry(bqf);
					if(debugEnabled)
						eventSender.fireDebugEvent("[BackupFileSystem.deleteFile] Deleted the link file, in job='" + bqf.getInBackupJob() + "', by job='"
								+ bqf.getBackupJob() + "', path='" + bqf.getFullPath() + "', type='" + bqf.getType() + "', target='" + bqf.getTarget() + "'");
				}

			}
			else
			{
				// if delete a full file or delta file
				// move data from the file to its link file
				if(debugEnabled) eventSender.fireDebugEvent("[BackupFileSystem.deleteFile] Trying to delete the backup file, in job='" + bqf.getInBackupJob()
						+ "', by job='" + bqf.getBackupJob() + "', path='" + bqf.getFullPath() + "', type='" + bqf.getType() + "', reverse link='"
						+ bqf.getReverseLink() + "'");

				// move data to its last link file if it has in its reverse link
				String reverseLink = bqf.getReverseLink();
				if(!"".equals(reverseLink) && deleteFile)
				{
					BackupFile linkFile = null;

					ArrayList rLinkList = LinkList.parse(reverseLink);

					// try the last link at first
					for(int i = rLinkList.size() - 1; i >= 0; --i)
					{
						LinkTarget target = (LinkTarget) rLinkList.get(i);
						try
						{
							linkFile = getTargetBackupFile(target);

							if(debugEnabled)
								eventSender.fireDebugEvent(
										"[BackupFileSystem.deleteFile] Found the link file referring to the backup file, in job='" + linkFile.getInBackupJob()
												+ "', by job='" + linkFile.getBackupJob() + "', path='" + linkFile.getFullPath() + "', type='" + linkFile.getType()
												+ "', target='" + linkFile.getTarget() + "'");

							rLinkList.remove(i);
							break; // use the first valid link file
						}
						catch(BfsPathException e)
						{
							linkFile = null;
						}
						catch(BfsIoException g)
						{
							linkFile = null;
						}
					}

					if(linkFile != null)
					{
						// remove its entry from the index
						removeFromIndex(linkFile.getInBackupJob(), linkFile);

						// copy the data
						File sFile = bqf.getFile();
						File dFile = linkFile.getFile();

						InputStream is = null;
						OutputStream os = null;

						if(fileSystem != null) is = fileSystem.openInputStream(sFile.getPath());
						else is = new FileInputStream(sFile);

						is = new BufferedInputStream(is, 65536);

						boolean append = false;

						try
						{
							// append is false, so the link's own content is replaced by the data.
							if(fileSystem != null) os = fileSystem.openOutputStream(dFile.getPath(), append);
							else os = new FileOutputStream(dFile, append);

							os = new BufferedOutput(os, 65536);

							byte[] buffer = new byte[65536];
							int len;

							while((len = is.read(buffer)) != -1)
							{
								os.write(buffer, 0, len);
							}

						}
						finally
						{
							if(os != null) os.close();
							if(is != null) is.close();
						}

						// reset the type of linkFile to the type of the BFS file
						linkFile.setType(bqf.getType());

						String cFileName = linkFile.getFile().getAbsolutePath();
						String fileName = linkFile.getFile().getName();
						String tempFile = "";

						// The link's server name is switched to the data naming. A full file keeps
						// only the part before the first dot: "12345.J1.lda" becomes "12345". A
						// delta goes from ".lda" to ".del", and a checksum from ".lch" to ".chk".
						if(linkFile.isFullBackupFile())
						{
							String idxFileName = fileName.substring(0, fileName.indexOf('.', 0));
							tempFile = linkFile.getBSetPath() + File.separator + linkFile.getHashedPath() + File.separator + idxFileName;

							if(fileSystem != null) fileSystem.rename(cFileName, tempFile);
							else FileUtil.rename(linkFile.getFile(), new File(tempFile));
						}
						else if(linkFile.isDeltaFile())
						{
							String delFileName = StringUtil.replace(fileName, ".lda", ".del");
							tempFile = linkFile.getBSetPath() + File.separator + linkFile.getHashedPath() + File.separator + delFileName;

							if(fileSystem != null) fileSystem.rename(cFileName, tempFile);
							else FileUtil.rename(linkFile.getFile(), new File(tempFile));

						}
						else if(linkFile.isChecksumPairFile() || linkFile.isDeltaChecksumFile())
						{
							String chkFileName = StringUtil.replace(fileName, ".lch", ".chk");
							tempFile = linkFile.getBSetPath() + File.separator + linkFile.getHashedPath() + File.separator + chkFileName;

							if(fileSystem != null) fileSystem.rename(cFileName, tempFile);
							else FileUtil.rename(linkFile.getFile(), new File(tempFile));
						}

						// set the server path of the linkFile to tempFile
						linkFile.setFile(new File(tempFile));

						// change the file header
						linkFile.setReverseLink(LinkList.format(rLinkList));
						linkFile.setTarget("");
						writeFileHeader(linkFile, rpsSender, fileSystem);

						// add back its entry to the index
						try
						{
							// fileRemoved is true, so no duplicate checks apply. The name probe
							// finds the renamed file with the same path and keeps that name.
							addFileFull(linkFile.getInBackupJob(), linkFile, true, false, false, true, true);
						}
						catch(BfsInvalidException rfe)
						{
							// BackupFile linkFile already exists, we can ignore this exception
						}

						// remove the ext file

						String extFile = cFileName + ".att";

						if(fileSystem != null)
						{
							if(fileSystem.exists(extFile)) fileSystem.delete(extFile);
						}
						else
						{
							File extNFile = new File(extFile);
							if(FileUtil.exists(extNFile)) FileUtil.delete(extNFile);
						}
						if(debugEnabled)
							eventSender.fireDebugEvent("[BackupFileSystem.deleteFile] Moved the data of backup file to the link file (which becomes a data backup file now), in job='"
									+ linkFile.getInBackupJob() + "', by job='" + linkFile.getBackupJob() + "', path='" + linkFile.getFullPath() + "', type='"
									+ linkFile.getType() + "', reverse link='" + linkFile.getReverseLink() + "'");

						// update the target of all other link files
						for(int i = 0; i < rLinkList.size(); ++i)
						{
							BackupFile laterLinkFile = getTargetBackupFile((LinkTarget) rLinkList.get(i));
							laterLinkFile.setTarget(toLinkReference(linkFile.getInBackupJob(), linkFile.getBackupJob(), linkFile.getFullPath(), linkFile.getType()));
							writeFileHeader(laterLinkFile, rpsSender, fileSystem);
							writeIndex(laterLinkFile);
							if(debugEnabled)
								eventSender.fireDebugEvent("[BackupFileSystem.deleteFile] Updated the target of other link file, in job='"
										+ linkFile.getInBackupJob() + "', by job='" + linkFile.getBackupJob() + "', path='" + linkFile.getFullPath() + "', type='"
										+ linkFile.getType() + "', target='" + linkFile.getTarget() + "'");
						}
					}
				}
				// Always remove the pointer passed to me
				removeFromIndex(sJob, bqf);

				isOK = deleteFiles(bqf, "BFS.delete");

				if(isOK)
				{
					if(repQueue != null) repQueue.addEntry(bqf);

					if(debugEnabled)
						eventSender.fireDebugEvent("[BackupFileSystem.deleteFile] Deleted the backup file, in job='" + bqf.getInBackupJob() + "', by job='"
								+ bqf.getBackupJob() + "', path='" + bqf.getFullPath() + "', type='" + bqf.getType() + "', reverse link='" + bqf.getReverseLink()
								+ "'");

				}
			}

			return isOK;

		}

		// bqf is a folder: delete its contents first if it is not empty
		if(!isEmptyDirectory(sJob, startPath))
		{
			// A non-empty folder is kept, and false returned, unless the caller allowed deleting
			// its contents.
			if(!toDeleteAllServerFiles) return false;

			BackupFileIterator iFiles = listFiles(sJob, startPath);

			while(iFiles.hasNext())
			{
				BackupFile entry = (BackupFile) iFiles.next();

				// Children are deleted with deleteEntryFirst false, so child folders are moved on
				// to another job rather than removed directly.
				retvalue &= deleteBackupFileEntry(sJob, entry, repQueue, toDeleteAllServerFiles);
			}
		}

		if(deleteEntryFirst)
		{
			// remove index as well
			removeFromIndex(sJob, bqf);
			retvalue &= deleteFiles(bqf, "BFS.delete");
			// The removal is reported only if every deletion, including the children's, succeeded.
			if(retvalue) repQueue.addPreviousEntry(bqf);
		}
		else
		{
			// the job to move the folder entry to
			String targetJob = "";
			boolean deleteOnly = false;

			if("Current".equals(bqf.getInBackupJob()))
			{
				// use the latest dated job before "Current"
				for(Iterator cur = listJobNames().iterator(); cur.hasNext();)
				{
					String jobName = (String) cur.next();
					if("Current".equals(jobName)) break;

					if(!jobName.matches("\\d{4}(-\\d{2}){5}")) continue;

					targetJob = jobName;
				}
				if(targetJob.equals(bqf.getBackupJob())) deleteOnly = true;
			}
			else
			{
				// use the first dated job after sJob
				Iterator cur = listJobNames().iterator();
				while(cur.hasNext())
				{
					String jobName = (String) cur.next();
					// Otherwise, the first dated job that sorts after sJob is used. Reaching
					// "Current" or the last listed job means there is nowhere to move, and the
					// folder is deleted.
					if(!"Current".equals(jobName) && cur.hasNext())
					{
						if(!jobName.matches("\\d{4}(-\\d{2}){5}") || jobName.compareTo(sJob) <= 0) continue;
						targetJob = jobName;
						break;
					}
					deleteOnly = true;
					break;
				}
			}

			if(!targetJob.equals(bqf.getBackupJob()) && targetJob.length() != 0 && !deleteOnly)
			{
				// An entry of the same folder already in the target job is deleted first, so the
				// move does not meet a duplicate.
				BackupFile targetBF = findBackupFile(targetJob, bqf.getFullPath(), bqf.getType(), "");
				if(targetBF != null)
				{
					removeFromIndex(targetJob, targetBF);
					retvalue &= deleteFiles(targetBF, "BFS.delete");
					repQueue.addPreviousEntry(targetBF);
				}
				move(sJob, bqf.getFullPath(), targetJob, bqf.getFullPath(), bqf.getType(), bqf.getBackupJob(), bqf.getBackupJob());
				repQueue.addEntry(bqf);
				bqf.setInBackupJob(targetJob);
				repQueue.addFile(bqf);
			}
			else
			{
				removeFromIndex(sJob, bqf);
				repQueue.addEntry(bqf);
				retvalue &= deleteFiles(bqf, "BFS.delete");
			}
		}

		return retvalue;
	}

	/**
	 * Removes a BackupFile from the indexfile.
	 * 
	 * @param sJob the request job.
	 * @param bqf BackupFile.
	 * @return the removed BackupFile object.
	 * @exception BfsAccessException
	 */

	public BackupFile removeFromIndex(String sJob, BackupFile bqf) throws BfsAccessException
	{
		if(bqf == null) return null;

		// Works on the stored entry, not on the argument, so the returned object may differ from
		// bqf. An absent entry returns null.
		bqf = getFirstBackupFile(sJob, bqf);
		if(bqf == null) return null;
		bqf.setInIndex(false);

		deleteBackupFile(sJob, bqf);

		return bqf;

	}

	/**
	 * This function checks if the <i>sFromPath</i> in <i>sJob</i> has any children in the Index
	 * File.
	 * 
	 * @param sJob the request job.
	 * @param sFromPath the specified path.
	 * @return true if there is no children.
	 */
	public boolean isEmptyDirectory(String sJob, String sFromPath)
	{
		return isDirEmpty(sJob, sFromPath, true);
	}

	/**
	 * This function checks if the <i>sFromPath</i> in <i>sJob</i> has any children in the Index
	 * File.
	 * 
	 * @param sJob the request job.
	 * @param sFromPath the specified path.
	 * @param includeIncomplete true to also count children that are not completed.
	 * @return true if there is no children.
	 */
	public boolean isDirEmpty(String sJob, String sFromPath, boolean includeIncomplete)
	{
		BackupFileIterator iVersions = listFiles(sJob, sFromPath, null);

		while(iVersions.hasNext())
		{
			BackupFile bqf = (BackupFile) iVersions.next();

			if(bqf.isInIndex() && (includeIncomplete || bqf.isCompleted()))
			{
				// Check if the parent reported is matching the client path
				String path = BackupFile.getParent(bqf.getFullPath());

				// A null path asks about the top level, where a child's parent is null.
				if(sFromPath == null && path == null)
					return false;

				if(path != null && path.equals(sFromPath))
					return false;
			}
		}

		return true;
	}

	/**
	 * Gets the list of Backup Job Directories.
	 * 
	 * @return Collection the list of Backup Job Directories.
	 */
	public Collection listJobNames()
	{
		// the job folders lie in the folder named by the set id under the home (see getJobDir);
		// "Current", the latest entries of each path, is a job too
		ArrayList jobs = new ArrayList(listJobs(fileSystem, new File(getHomeDir(), getBackupSetId())));
		Collections.sort(jobs);
		jobs.add("Current");
		return jobs;
	}

	@Override
	public String toString()
	{
		return "[BackupSetSystem][" + userName + "(" + backupSetId + ")]";
	}

	/**
	 * Adds a BackupFile to the indexfile.
	 * 
	 * @param bqf BackupFile.
	 * @return true if block added successfully.
	 * @exception BfsException
	 */
	public boolean addFile(String sBackupJob, BackupFile bqf) throws BfsException
	{
		return addFileChecked(sBackupJob, bqf, true, false, true, false);

	}

	/**
	 * Adds a BackupFile to the indexfile, deleting an existing duplicate through the file lister.
	 * 
	 * @param bqf BackupFile.
	 * @return true if block added successfully.
	 * @exception BfsException
	 */
	public boolean addFileWithCleanup(String sBackupJob, BackupFile bqf) throws BfsException
	{
		return addFileChecked(sBackupJob, bqf, true, false, true, true);
	}

	public boolean addFileChecked(String sBackupJob, BackupFile bqf, boolean checkIfBQFileExist, boolean forLowerPriorityJob, boolean cleanExistedDirTreeForDir,
			boolean addToSTI) throws BfsException
	{
		return addFileFull(sBackupJob, bqf, checkIfBQFileExist, forLowerPriorityJob, cleanExistedDirTreeForDir, addToSTI, false);
	}

	/**
	 * Adds a BackupFile into the indexfile specified by <i>sBackupJob</i>. An existing entry or
	 * stored file of the same backup file is replaced if allowed, otherwise an exception is thrown.
	 * 
	 * @param sBackupJob backup job.
	 * @param bqf BackupFile.
	 * @param checkIfBQFileExist true to allow replacing an existing backup file
	 * @param forLowerPriorityJob true to replace only existing backup files of an older or equal
	 *        backup job
	 * @param cleanExistedDirTreeForDir true to look for a free server file name
	 * @param addToSTI true to delete an existing indexed file through the file lister
	 * @param fileRemoved true to skip the checks for existing backup files
	 * @return true if block added successfully.
	 * @throws BfsException
	 */
	public boolean addFileFull(String sBackupJob, BackupFile bqf, boolean checkIfBQFileExist, boolean forLowerPriorityJob, boolean cleanExistedDirTreeForDir,
			boolean addToSTI, boolean fileRemoved) throws BfsException
	{

		try
		{
			if(bqf == null || bqf.getFullPath() == null) return false;

			BackupFile firstBQFile = null;

			// Delta and delta-link types skip the lookup of an existing entry, so an existing
			// entry of those types is not replaced here.
			if(!bqf.isDeltaFile() && !bqf.isDeltaChecksumFile() && !bqf.isLink2Delta() && !bqf.isLink2DeltaChecksum())
			{
				firstBQFile = getFirstBackupFile(sBackupJob, bqf);
			}

			if(!fileRemoved && firstBQFile != null && firstBQFile.isInIndex())
			{
				firstBQFile.setBSetPath(getHomeDir().getPath());
				int diffBackupJob = bqf.getBackupJob().compareTo(firstBQFile.getBackupJob());
				// An existing entry is replaced only if checkIfBQFileExist is set, and with
				// forLowerPriorityJob only when the new by-job sorts at or after the old one.
				// Example: existing "J1", new "J2" replaces it, while new "J0" throws.
				boolean toForce = checkIfBQFileExist && (forLowerPriorityJob == false || diffBackupJob >= 0);
				if(toForce == false)
				{
					String msg = "Backup file (" + bqf.toString() + ") exists in index already";
					throw new BfsException(msg);
				}
				else
				{
					deleteBackupFile(sBackupJob, firstBQFile);

					File f = firstBQFile.getFile();
					boolean fExist;

					// addToSTI decides whether the old file is deleted through the lister or
					// directly through java.io.File.
					if(fileSystem != null && addToSTI)
					{
						fExist = fileSystem.exists(f.getAbsolutePath());
						if(fExist) fileSystem.delete(f.getAbsolutePath());
					}
					else
					{
						if(f.exists()) f.delete();
					}
				}
			}

			String target = bqf.getFullPath();
			String fileName = toFileName(target, bqf.getType(), bqf.getBackupJob());
			File tempDir = getHashedDir(getHomeDir(), sBackupJob, BackupFile.getParent(target));

			File tempFile = null;

			if(cleanExistedDirTreeForDir)
			{

				int count = 0;
				while(true)
				{
					String newName = fileName;
					// Free names are probed as name, name.1, name.2 and so on. Example:
					// "12345.J1.del" already used by another path gives "12345.J1.del.1".
					if(count != 0) newName = fileName + "." + Integer.toString(count);
					tempFile = new File(tempDir, newName);

					boolean fileExist = false;

					if(fileSystem != null) fileExist = fileSystem.exists(tempFile.getPath());
					else fileExist = tempFile.exists();

					if(fileExist == false)
					{
						break;
					}
					// the name is taken: check whether it holds the same backup file
					BackupFile bf1;
					try
					{
						bf1 = new BackupFile(tempFile, fileSystem);
					}
					catch(IOException e)
					{
						// delete the file with the corrupted header
						if(fileSystem != null) fileSystem.delete(tempFile.getPath());
						else tempFile.delete();
						String msg = "[BackupFileSystem.addFile] Header of file " + tempFile.getAbsoluteFile() + " is corrupted. " + "It is now deleted.";

						Exception ioe = new Exception(msg, e);
						eventSender.fireSystemErrorEvent(new MessageException(ioe, getBackupJobName()));
						break;
					}

					if(bf1.getFullPath().equals(bqf.getFullPath()))
					{
						if(fileRemoved == true)
						{
							break;
						}
						int diffBackupJob = bqf.getBackupJob().compareTo(bf1.getBackupJob());
						boolean toForce = checkIfBQFileExist && (forLowerPriorityJob == false || diffBackupJob >= 0);

						if(toForce)
						{
							if(fileSystem != null) fileSystem.delete(tempFile.getPath());
							else tempFile.delete();
						}
						else
						{
							String msg = "[BackupFileSystem.addFile] The same backup file, ServerPath=" + bqf.getFile().getPath() + ", ClientPath="
									+ bqf.getFullPath() + ", exists already. It should not be added again.";
							// Callers catch BfsInvalidException as "already exists" and go on.
							throw new BfsInvalidException(msg);
						}

						break;
					}

					count++;
				}
			}
			else
			{
				bqf.setBSetPath(getHomeDir().getPath());
				// Without probing, the entry keeps its current server file name, placed in the
				// hashed directory of this job and parent path.
				tempFile = new File(tempDir, FileUtil.getName(bqf.getFile().getAbsolutePath()));
			}

			bqf.setFile(tempFile);
			bqf.setInIndex(true);

			insertBackupFile(sBackupJob, bqf);

			return true;

		}
		catch(DbException e)
		{
			// Index database failures reach callers as BfsAccessException.
			throw new BfsAccessException(markCorrupted("[BackupFileSystem.addFile]"), e);

		}
	}

	/**
	 * Gets the completed backup file referred to by a link target.
	 * 
	 * @param pLinkTarget LinkTarget
	 * @return BackupFile
	 * @throws BfsPathException if the backup file does not exist
	 * @throws BfsIoException if the backup file is not completed
	 */
	@SneakyThrows
	public BackupFile getTargetBackupFile(LinkTarget pLinkTarget) throws BfsPathException, BfsIoException
	{
		String clientPath = pLinkTarget.fullPath;
		String bset = pLinkTarget.inBackupJob;
		String backupJob = pLinkTarget.backupJob;
		String type = pLinkTarget.type;

		BackupFile bf = findBackupFile(bset, clientPath, type, backupJob);

		if(bf == null)
		{
			throw new BfsPathException(
					"[BackupFileSystem.getTargetBackupFile] File '" + clientPath + "' in Job ='" + bset + "'" + " FullBackupJob='" + backupJob + "' Type='" + type + "' does not exists!");
		}
		if(!bf.isCompleted())
		{
			throw new BfsIoException("[BackupFileSystem.getTargetBackupFile] File '" + clientPath + "' in Job ='" + bset + "'" + " FullBackupJob='" + backupJob
					+ "' Type='" + type + "' does not complete!");
		}
		else
		{
			return bf;
		}
	}

	/**
	 * Get backup file by a string link reference. Equivalent to
	 * <code>{@link #getTargetBackupFile(LinkTarget)}</code> on the parsed reference.
	 * 
	 * @param linkRef the reference of the target of link
	 * @return BackupFile
	 */
	public BackupFile getBackupFileByLinkRef(String linkRef) throws BfsPathException, BfsIoException
	{
		LinkTarget target = LinkTarget.parse(linkRef);
		return getTargetBackupFile(target);
	}

	/**
	 * Convert the parameters into link reference format.
	 * 
	 * @param biJob InBackupJob
	 * @param byJob ByBackupJob
	 * @param source Full Path
	 * @param type Type
	 * @return String, a link reference
	 */
	public String toLinkReference(String biJob, String byJob, String source, String type)
	{
		LinkTarget target = new LinkTarget(biJob, byJob, source, type, false);
		return target.toReference();
	}

	@Override
	public String getBackupJobName()
	{
		return userName;
	}

	public String getBackupSetName()
	{
		return backupSetName;
	}

	/** The user's name: the last name of the home path. */
	public String getUserName()
	{
		return userName;
	}

	/** Records the thread that has this set for itself, and the method that took it. */
	public synchronized void setOwner(Thread thread, String method)
	{
		owner = thread;
		ownerMethod = method;
	}

	/** Gives the set up: it has no owner any more. */
	public synchronized void release()
	{
		owner = null;
		ownerMethod = null;
	}

	/** Closes the index of this set. */
	@SneakyThrows
	public void close()
	{
		closeIndex();
	}

	public String getBackupSetId()
	{
		return this.backupSetId;
	}

	/**
	 * Get a file inside the backup set home directory.
	 * 
	 * @param job Backup Job.
	 * @return File the file.
	 */
	public File getRootFile(String job)
	{
		return new File(getHomeDir(), job);
	}

	/**
	 * Checks whether the hashed directory of a client path in a job has been replicated.
	 */
	protected boolean isPathReplicated(String job, String clientPath)
	{
		return isPathReplicated(getHashedDir(getHomeDir(), job, clientPath).getAbsolutePath(), rpsSender);
	}

	/**
	 * Checks, by parent directory, whether the given path ranks before the path being replicated.
	 * 
	 * @param path of the file to be checked
	 * @param rpss
	 * @return boolean true if it has been replicated
	 */
	private static boolean isPathReplicated(String path, BackupStore rpss)
	{
		return comparePaths(path, true, rpss);
	}

	/**
	 * Checks whether the given path ranks before or at the path being replicated.
	 * 
	 * @param path of the file to be checked
	 * @param rpss
	 * @return boolean true if it has been replicated
	 */
	private static boolean isPathOlder(String path, BackupStore rpss)
	{
		return comparePaths(path, false, rpss);
	}

	/**
	 * Compares the given path with the path being replicated, name by name.
	 * 
	 * @param path of the file to be checked
	 * @param isLeft true to compare the parent directories
	 * @param rpss
	 * @return boolean true if the path ranks before the replicating path
	 */
	private static boolean comparePaths(String path, boolean isLeft, BackupStore rpss)
	{
		// With no store, or an empty replicating path, nothing counts as replicated. doMove relies
		// on this so that it never waits on a null store.
		if(rpss == null || "".equals(rpss.getReplicatingPath()))
			return false; // nothing is being replicated

		String replicatedPath = isLeft ? FileUtil.getParent(rpss.getReplicatingPath()) : rpss.getReplicatingPath();
		String basedPath = isLeft ? FileUtil.getParent(path) : path;

		if(replicatedPath == null || basedPath == null)
			return false;

		// The separator is taken from the checked path itself and also used to split the
		// replicating path, so both must use the same separator.
		String serverRootPath = new StringBuffer(1).append(FileUtil.getSeparator(path)).toString();

		String[] replicatedNames = StringUtil.split(replicatedPath, serverRootPath);
		String[] baseNames = StringUtil.split(basedPath, serverRootPath);

		for(int i = 0; i < replicatedNames.length && i < baseNames.length; i++)
		{

			int diff = 0;

			// The name comparison follows the platform's case sensitivity, so "A" and "a" are
			// equal on case-insensitive systems.
			if(Platform.caseInsensitive || Platform.caseInsensitiveFs) diff = replicatedNames[i].compareToIgnoreCase(baseNames[i]);
			else diff = replicatedNames[i].compareTo(baseNames[i]);

			if(isLeft)
			{
				// if end of path
				if(i == replicatedNames.length - 1 || i == baseNames.length - 1) return true;

				// hashed directory directly below a backup job directory
				if(i > 4 && (replicatedNames[i].startsWith("0x") || replicatedNames[i].equals("root"))
						&& (replicatedNames[i - 1].matches("\\d{4}(-\\d{2}){5}") || replicatedNames[i - 1].equals("Current")))
					return true;
			}

			if(diff != 0)
			{
				// Returns true when the checked path ranks before or at the path being replicated.
				// Example with isLeft false: replicating "a/b/c" and path "a/b/a" compare "c" with
				// "a" and give true. Path "a/b/d" gives false. An identical path gets through the
				// loop and gives true here.
				return diff > 0 ? true : false;
			}
		}

		if(isLeft && replicatedNames.length > baseNames.length) return true;

		if(replicatedNames.length >= baseNames.length) return true;
		return false;
	}

	/**
	 * Writes a backup-file header.
	 * 
	 * @param file Backup file.
	 * @param r The replicator store, or null if the replicator is not enabled.
	 * @param lister The file lister.
	 * @exception IOException
	 */
	public static void writeFileHeader(BackupFile file, BackupStore r, BackupFileLister lister) throws IOException
	{
		writeFileHeaderTo(file, null, r, lister);
	}

	protected static void writeFileHeaderTo(BackupFile file, DataOutput out, BackupStore r, BackupFileLister lister) throws IOException
	{
		if(shouldLogHeader(file, r, lister))
		{
			if(debugReplicationStatic)
			{
				String msg = System.currentTimeMillis() + " Writing header of " + file.getFile().getPath() + ", log = true," + " replicating = " + r.getReplicatingPath();
				System.out.println(msg);
			}
			file.writeHeader(true, out);

		}
		else
		{
			file.writeHeader(false, out);
			if(debugReplicationStatic && r != null)
			{
				String msg = System.currentTimeMillis() + " Writing header of " + file.getFile().getPath() + ", log = false," + " replicating = " + r.getReplicatingPath();

				System.out.println(msg);
			}
		}
	}

	private static boolean shouldLogHeader(BackupFile file, BackupStore r, BackupFileLister lister)
	{
		// Headers are written with logging only when an enabled store and a lister are present and
		// the lister has logging on.
		if(r != null && r.isEnabled() && lister != null)
		{
			if(!lister.isLogEnabled())
			{
				return false;
			}

			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Get all backup files of a path, or of the given search path if <i>regex</i> is set.
	 * 
	 * @param bdb
	 * @param bset
	 * @param bsetId
	 * @param filter
	 * @param regex the path to search, if set
	 * @return BackupFileIterator
	 * @throws BfsAccessException
	 */
	public static BackupFileIterator listStoredFiles(BlockDB bdb, String bset, String bsetId, PathMatchFilter filter, String regex) throws BfsAccessException
	{
		if(regex != null && regex.length() > 0)
		{
			// The path is used as a key range over type "F" bounds, not as a pattern. The range
			// covers the index keys of that path.
			BackupFile searchFrom = BackupFile.getPathMin(regex, "F");
			BackupFile searchTo = BackupFile.getPathMax(regex, "F");
			BackupFileKey start = new BackupFileKey(bset, searchFrom);
			BackupFileKey end = new BackupFileKey(bset, searchTo);

			return BackupSession.listBdbFiles(bdb, start, end, true, filter);
		}
		else
		{
			return BackupSession.listAllBackupFiles(bdb, bset, bsetId, filter);
		}
	}
}
