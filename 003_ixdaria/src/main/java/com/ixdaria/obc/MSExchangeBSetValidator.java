/*
 * Checks an Exchange backup set during iteration. Each hasNext call first advances the wrapped
 * iterator, and inside a database, log or VSS config XML directory it then inspects the newest
 * completed file. That file sets shared found flags for EDB, STM, GUID, checksum, tmp log and
 * components/writers XML files; in log directories it also feeds a check that full-backup log
 * files carry consecutive hexadecimal sequence numbers for each prefix. onEnd works only when
 * isCancelled() is true and turns missing components of the current path into error messages.
 * reset fires every collected message through the event source. Once set, a found flag stays true
 * for later paths.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.FileValidatorEvent;
import com.ixdaria.afc.event.Message;
import com.ixdaria.afc.microsoft.MSExchangeBackupManager;

import java.util.ArrayList;

/**
 * Iterator validate whether the components we need are existing in the backup set for
 * Exchange backup.
 */
public class MSExchangeBSetValidator extends BackupItemIteratorWrapper
{
	/*
	 * backup type
	 */
	private String backupType = "";

	/*
	 * flag for finding components
	 */
	private boolean guidFileFound = false;

	/**
	 * Required in a database directory only when the backup type is not VSS and no Exchange 2007
	 * file was detected.
	 */
	private boolean stmFileFound = false;

	/**
	 * Required in every database directory, whatever the backup type.
	 */
	private boolean edbFileFound = false;

	/**
	 * Required in a database directory only for VSS backup types.
	 */
	private boolean chkFileFound = false;

	/**
	 * Set when a tmp log file is seen; onEnd does not read it.
	 */
	private boolean tmpLogFound = false;

	/**
	 * When true, onEnd skips the STM presence check and the STM/EDB timestamp comparison.
	 */
	private boolean exchange2007Found = false;

	/*
	 * job dir of the file stm files
	 */
	private String stmBackupJob = "";

	/*
	 * job dir of the file edb files
	 */
	private String edbBackupJob = "";

	/*
	 * last modified time of stm file
	 */
	private long stmLastModified = 0;

	/*
	 * last modified time of edb file
	 */
	private long edbLastModified = 0;

	/*
	 * max timestamp skew for checking
	 */
	private final long maxTimestampSkew = 2 * 60 * 60 * 1000;

	/*
	 * flag for finding vss components
	 */
	private boolean componentsXmlFound = false;

	/**
	 * Checked with componentsXmlFound only in VSS config XML directories.
	 */
	private boolean writersXmlFound = false;

	/*
	 * log file seq. no.
	 */
	private long prevLogSeq = -1;

	/**
	 * The first three characters of the last log file name. A change of prefix resets prevLogSeq
	 * to -1, so each prefix is sequenced on its own; -1 means no log has been seen yet for the
	 * current prefix.
	 */
	private String prevLogPrefix = "";

	/**
	 * @param validator validator to wrap
	 * @param backupType backup type
	 */
	public MSExchangeBSetValidator(FileBSetValidator validator, String backupType)
	{
	    // backupType goes to every MSExchangeBackupManager directory test and decides which
	    // components onEnd requires: for example, a VSS type needs a checksum file instead of GUID
	    // and STM files.
	    super(validator);
	    this.backupType = backupType;
	}

	@Override
	public boolean hasNext()
	{

		if (enabled)
		{
			System.out.println("[MSExchangeBSetValidator][hasNext] Checking Path = " + getName());
		}

		// The wrapped iterator moves first, and the checks below read getName() and getFileList()
		// after that move. Its result is returned unchanged, whatever the checks find.
		boolean r = super.hasNext();

		if (isValidatePath(getName(), true))
		{
			if (enabled)
			{
				System.out.println("[MSExchangeBSetValidator][hasNext] " + getName() + " is a validate dir");
			}

			ArrayList files = getFileList();

			if (files != null && !files.isEmpty())
			{
				// Only the last list entry is examined on each call; a null or empty list skips
				// all checks.
				BackupFile file = (BackupFile) files.get(files.size() - 1);

				if (!file.isDir() && file.isCompleted())
				{
					String fullName = com.ixdaria.afc.util.PathNameUtil.getFileName(file.getFullPath());
					String job = file.getBackupJob();

					if (enabled)
					{
						System.out.println("[MSExchangeBSetValidator][hasNext] Check file =" + fullName);
					}

					// This check is separate from the name tests below, so any completed file in a
					// validated path can mark the set as Exchange 2007.
					if ("2007".equals(file.getExtType()) || "8".equals(backupType) || MSExchangeBackupManager.isExchangeVSSType(backupType))
					{
						exchange2007Found = true;
						if (enabled)
						{
							System.out.println("[MSExchangeBSetValidator][hasNext] File is Exchange 2007");
						}
					}

					// The name tests are exclusive, so a file that matches several is counted only
					// by the first. The log sequence check runs only for names that match none of
					// them, and only when the path is a log directory.
					if (MSExchangeBackupManager.isGUIDFile(fullName))
					{
						if (enabled)
						{
							System.out.println("[MSExchangeBSetValidator][hasNext] GUID File Found");
						}

						guidFileFound = true;
					}
					else if (MSExchangeBackupManager.isSTMFile(fullName))
					{
						if (enabled)
						{
							System.out.println("[MSExchangeBSetValidator][hasNext] STM File Found");
						}

						stmFileFound = true;

						// Checksum pair and link checksum entries still count as found, but they
						// don't supply the timestamp or job compared in onEnd. Long.parseLong
						// throws NumberFormatException on a non-numeric last-modified string.
						if (!file.isChecksumPairFile() && !file.isLinkChecksumFile())
						{
							stmLastModified = Long.parseLong(file.getLastModified());
							stmBackupJob = job;
						}
					}
					else if (MSExchangeBackupManager.isEDBFile(fullName))
					{
						if (enabled)
						{
							System.out.println("[MSExchangeBSetValidator][hasNext] EDB File Found");
						}

						edbFileFound = true;

						// As with STM, only plain data entries record the timestamp and job used
						// for the mismatch check.
						if (!file.isChecksumPairFile() && !file.isLinkChecksumFile())
						{
							edbLastModified = Long.parseLong(file.getLastModified());
							edbBackupJob = job;
						}

					}
					else if (MSExchangeBackupManager.isCHKFile(fullName))
					{
						if (enabled)
						{
							System.out.println("[MSExchangeBSetValidator][hasNext] Checksum File Found");
						}

						chkFileFound = true;
					}
					else if (MSExchangeBackupManager.isTmpLogFile(fullName))
					{
						if (enabled)
						{
							System.out.println("[MSExchangeBSetValidator][hasNext] tmp log File Found");
						}

						tmpLogFound = true;
					}
					else if (MSExchangeBackupManager.isComponentXMLFile(fullName))
					{
						if (enabled)
						{
							System.out.println("[MSExchangeBSetValidator][hasNext] Component xml File Found");
						}

						componentsXmlFound = true;
					}
					else if (MSExchangeBackupManager.isWriterXMLFile(fullName))
					{
						if (enabled)
						{
							System.out.println("[MSExchangeBSetValidator][hasNext] writer xml File Found");
						}

						writersXmlFound = true;
					}
					else if (MSExchangeBackupManager.isLogDir(backupType, getName(), true))
					{
						if (enabled)
						{
							System.out.println("[MSExchangeBSetValidator][hasNext] check Log Sequence");
						}

						checkLogSequence(file);
					}
				}
			}
		}

		return r;
	}

	/**
	 * Keeps the hex sequence across calls. A gap adds UNLINKED_LOG_SEQ_TPLATE naming the expected
	 * next number, and sequencing then continues from the out-of-order number.
	 */
	private void checkLogSequence(BackupFile file)
	{
		// Only full-backup files or links to full backups count; other files leave the sequence
		// state untouched.
		if (!file.isFullBackupFile() && !file.isLink2Full())
		{
			return;
		}
		String fullPath = file.getFullPath();
		String fileName = com.ixdaria.afc.util.PathNameUtil.getFileName(fullPath);

		//check if is log file and the correct order sequence
		if (MSExchangeBackupManager.isLogFile(fileName))
		{
			String logPrefix = fileName.substring(0, 3);

			if (enabled)
			{
				System.out.println("[MSExchangeBSetValidator][checkLogSequence] " + fileName + " is log file" + "Log Prefix" + logPrefix);
			}
			if (!prevLogPrefix.equals(logPrefix))
			{
				if (enabled)
				{
					System.out.println("[MSExchangeBSetValidator][checkLogSequence] Log Prefix changed Prev =" + prevLogPrefix + " Current Prefix =" + logPrefix
							+ "reset seq");
				}

				// The sequence is reset before the new prefix is stored, so the first log under a
				// new prefix is taken as a fresh start.
				resetLogSequence();

				prevLogPrefix = logPrefix;
			}

			long logSeq = -1;
			try
			{
				// A malformed number fires an error event at once and leaves prevLogSeq and the
				// error list unchanged.
				logSeq = parseLogSeq(fileName);
			}
			catch (NumberFormatException me)
			{
				Object args[] =
				{ fullPath, me.getMessage() };
				Message err = new Message("NUMBER_FORMAT_LOG_SEQ_TPLATE", args);
				getEventSource().fireErrorEvent(err);
				return;
			}

			if (enabled)
			{
				System.out.println("[MSExchangeBSetValidator][checkLogSequence] Prev Seq = " + prevLogSeq + " This Seq " + logSeq);
			}

			// Example: with prevLogSeq 0x1F, a file numbered 0x20 is accepted; a file numbered
			// 0x22 adds an error with expected "20" and sets prevLogSeq to 0x22. An equal number
			// is accepted silently.
			if (prevLogSeq == logSeq)
			{
				//must be linked file.
			}
			else if (prevLogSeq == -1)
			{
				prevLogSeq = logSeq;
			}
			else if (logSeq == prevLogSeq + 1)
			{
				prevLogSeq = logSeq;
			}
			else
			{
				Object args[] =
				{ Long.toHexString(prevLogSeq + 1), fullPath };
				Message err = new Message("UNLINKED_LOG_SEQ_TPLATE", args);
				getErrorList().add(err);
				prevLogSeq = logSeq;
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.ixdaria.obc.BackupItemIteratorWrapper#reset()
	 */
	@Override
	public void reset()
	{
		// Messages stay in the list, so calling reset again fires the same messages again.
		for (Message m : (ArrayList<Message>) getErrorList())
		{
			// The instanceof test decides, per message, whether the job name and backup set id go
			// along with it.
			if (getEventSource() instanceof FileValidatorEvent)
			{

				((FileValidatorEvent) getEventSource()).fireErrorEvent2(m, getJob().getBackupJobName(), getJob().getBackupSetId());
			}
			else
			{
				getEventSource().fireErrorEvent(m);
			}

		}
	}

	@Override
	public void onEnd()
	{
		// Every check below runs only when isCancelled() returns true.
		if (!isCancelled())
		{
			return;
		}

		String path = getName();

		// skip iteration which is not valid component path
		if (!isValidatePath(path, true))
		{
			return;
		}

		// check component for db path
		if (MSExchangeBackupManager.isDatabaseDir(backupType, path, true))
		{
			if (enabled)
			{
				System.out.println("[MSExchangeBSetValidator][checkError][Database Dir] Validate Path=\"" + path + "\" Found EDB=" + edbFileFound + " Found CHK=" + chkFileFound
						+ " Found GUID=" + guidFileFound + " Found STM=" + stmFileFound);
			}

			// Each missing-component branch calls setEnabled(true) and adds its message only when
			// contains() finds no equal Message, so repeated onEnd calls on one path don't
			// duplicate errors.
			if (!edbFileFound)
			{
				setEnabled(true);

				Object args[] =
				{ path };

				Message msg = new Message("NO_EDB_TPLATE", args);
				if (!getErrorList().contains(msg))
				{
					getErrorList().add(msg);
				}
			}

			// VSS types need a checksum file. Other types need a GUID file and, unless Exchange
			// 2007 was detected, an STM file whose timestamp is within maxTimestampSkew of the EDB
			// file's.
			if (MSExchangeBackupManager.isExchangeVSSType(backupType))
			{
				if (!chkFileFound)
				{
					setEnabled(true);

					Object args[] =
					{ path };

					Message msg = new Message("NO_CHK_TPLATE", args);
					if (!getErrorList().contains(msg))
					{
						getErrorList().add(msg);
					}
				}
			}
			else
			{
				if (!guidFileFound)
				{
					setEnabled(true);

					Object args[] =
					{ path };

					Message msg = new Message("NO_GUID_TPLATE", args);
					if (!getErrorList().contains(msg))
					{
						getErrorList().add(msg);
					}
				}

				if (!exchange2007Found)
				{
					if (!stmFileFound)
					{
						setEnabled(true);

						Object args[] =
						{ path };

						Message msg = new Message("NO_STM_TPLATE", args);
						if (!getErrorList().contains(msg))
						{
							getErrorList().add(msg);
						}
					}

					// stm and edb files of the same backup job whose timestamps differ too much
					if (stmBackupJob.equals(edbBackupJob) && Math.abs(stmLastModified - edbLastModified) > maxTimestampSkew)
					{
						// Example: both files come from job "." and were modified 9,000,000 ms
						// apart, which exceeds 7,200,000 ms, so the message reports both jobs as
						// "none". These field changes persist. If neither file recorded data, both
						// jobs are "" and both times 0, so no error is added.
						if (".".equals(stmBackupJob))
						{
							stmBackupJob = "none";
						}

						if (".".equals(edbBackupJob))
						{
							edbBackupJob = "none";
						}

						Object args[] =
						{ stmBackupJob, edbBackupJob, path };

						Message msg = new Message("STM_EBD_MISMATCH_TPLATE", args);
						if (!getErrorList().contains(msg))
						{
							getErrorList().add(msg);
						}
					}
				}
			}
		}

		// check component for VSS configuration xml path
		if (MSExchangeBackupManager.isVSSConfigXMLDir(backupType, path, true))
		{
			if (enabled)
			{
				System.out.println("[MSExchangeBSetValidator][checkError][VSS ConfigXML Dir] Validate Path=\"" + path + "\"" + " FoundComponents Xml=" + componentsXmlFound
						+ " FoundWriters Xml=" + writersXmlFound);
			}

			// Both XML files are required in a VSS config XML directory, for any backup type this
			// test accepts.
			if (!componentsXmlFound)
			{
				setEnabled(true);

				Object args[] =
				{ path };
				Message msg = new Message("NO_COMPONENTS_XML_TPLATE", args);
				if (!getErrorList().contains(msg))
				{
					getErrorList().add(msg);
				}
			}

			if (!writersXmlFound)
			{
				setEnabled(true);

				Object args[] =
				{ path };

				Message msg = new Message("NO_WRITERS_XML_TPLATE", args);
				if (!getErrorList().contains(msg))
				{
					getErrorList().add(msg);
				}
			}
		}
	}

	/*
	 * get the seq number from fileName
	 */
	private long parseLogSeq(String fileName)
	{
		// The digits lie between the three-character prefix and the last four characters, read as
		// base 16. For example, a 15-character name gives substring(3, 11), eight hex digits.
		// Non-hex or empty digits throw NumberFormatException, which checkLogSequence handles.
		int start = 3;
		int end = fileName.length() - ".log".length();

		long seq = Long.parseLong(fileName.substring(start, end), 16);

		return seq;

	}

	/**
	 * Clears only the sequence, not prevLogPrefix, so the next log with the same prefix is
	 * accepted as a new starting point.
	 */
	public void resetLogSequence()
	{
		prevLogSeq = -1;
	}

	/**
	 * A path qualifies when any of the three directory tests accepts it for this backup type;
	 * ignoreCase is passed to each test.
	 */
	private boolean isValidatePath(String path, boolean ignoreCase)
	{
		return MSExchangeBackupManager.isVSSConfigXMLDir(backupType, path, ignoreCase) || MSExchangeBackupManager.isDatabaseDir(backupType, path, ignoreCase)
				|| MSExchangeBackupManager.isLogDir(backupType, path, ignoreCase);
	}
}
