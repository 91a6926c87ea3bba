/*
 * Uploads one backup entry per task to the backup server, or writes it into a local copy, for the
 * file backup subclasses. A subclass constructor passes the generator, the file, an RPC session
 * block and a sequence source, then calls initialize. The work then goes through genChecksumFile,
 * the local seed and copy methods, or uploadFiles. uploadFiles retries doUploadFiles, which reads
 * the source stream in 64 KB chunks and fills the session block up to totalSize; sendBlock and
 * sendBackupBlock post each block, and parseReply turns the server's one-line reply into a return
 * or an exception. Mail (MAPI) sets are first exported to a temporary message file that is deleted
 * afterwards. The volatile cancelled flag is polled by the read and retry loops, and
 * lastRawReadSize and lastTotalReadSize carry progress between sends so statistics can be added
 * per block and taken back on retry.
 */
package com.ixdaria.obc.core.bset.file;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.event.BackupSetListener;
import com.ixdaria.afc.event.EventDetail;
import com.ixdaria.afc.event.FileProgressEvent;
import com.ixdaria.afc.event.FileStatusEvent;
import com.ixdaria.afc.event.TransferEvent;
import com.ixdaria.afc.microsoft.MAPIConstants;
import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.afc.microsoft.MAPINodes;
import com.ixdaria.afc.microsoft.MSExMessageExpt;
import com.ixdaria.afc.util.CancellableTask;
import com.ixdaria.afc.util.DebugUtil;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.QueueItem;
import com.ixdaria.afc.util.WindowsUtil;
import com.ixdaria.afc.util.SleepTimer;
import com.ixdaria.afc.util.StreamConfig;
import com.ixdaria.afc.util.TaskContext;
import com.ixdaria.obc.BackupConstants;
import com.ixdaria.obc.BackupFile;
import com.ixdaria.obc.BackupFile3;
import com.ixdaria.obc.BackupOptions2;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.ChecksumMismatchException;
import com.ixdaria.obc.CompressedInputReader;
import com.ixdaria.obc.CryptoException;
import com.ixdaria.obc.CryptoInitException;
import com.ixdaria.obc.DeltaBlockSizer;
import com.ixdaria.obc.FileChangeType;
import com.ixdaria.obc.PlainInputStream;
import com.ixdaria.obc.ProgressChecksumStream;
import com.ixdaria.obc.ReadAheadException;
import com.ixdaria.obc.Reply;
import com.ixdaria.obc.RequestSender;
import com.ixdaria.obc.StagingSpooler;
import com.ixdaria.obc.VMHost;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.BackupLogger;
import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.rpc.BackupBlock;
import com.ixdaria.obc.core.bset.rpc.FieldLengthParamList;
import com.ixdaria.obc.core.bset.rpc.LogItem;
import com.ixdaria.obc.core.bset.rpc.LogMessage;
import com.ixdaria.obc.core.bset.rpc.TransferRateMonitor;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

public abstract class BackupRequestTask implements CancellableTask, BackupConstants
{
	/**
	 * Read once at class load. Any letter case of "true" in the system property turns on the
	 * timestamped System.out tracing printed by doUploadFiles, sendBackupBlock and parseReply.
	 */
	public static final boolean debugEnabled = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.obc.core.bset.file.BackupRequestTask.debug"));

	/**
	 * The actual number of retries to upload data files
	 */
	private static final int maxUploadRetries;

	/**
	 * System property to set the number of retries to upload any data files
	 */
	public static final String retrySendFile = System.getProperty("com.ixdaria.obc.core.bset.file.BackupRequestTask.RetrySendFile");

	/**
	 * When set ("true" in any case, read once at class load), doUploadFiles sends the final block
	 * of each file a second time after the normal send, and logs a "[Debug]" line and upload event
	 * for it.
	 */
	public static final boolean retrySendLastBlock = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.obc.core.bset.file.BackupRequestTask.RetrySendLastBlock"));

	/**
	 * System property for configuring the maximum time in mins for retrying to re-upload a block
	 */
	public static final String maxBlockReuploadRetryMins = System.getProperty("com.ixdaria.obc.core.bset.file.BackupRequestTask.MaxBlockReuploadRetryMins");

	/**
	 * Maximum retry time for re-uploading a block in milliseconds, default to 30 mins
	 */
	private static final long retryTimeoutMillis;

	/**
	 * List of the event keys.
	 */
	private static final String[] eventKeys =
	{
		"BS_NEW_FILE_PROCESS",
		"BS_PROCESS_NEW_FILE_ERROR",
		"BS_UPDATED_FILE_PROCESS",
		"BS_PROCESS_UPDATED_FILE_ERROR",
		"BS_DELETED_FILE_PROCESS",
		"BS_PROCESS_DELETED_FILE_ERROR",
		"BS_COPY_EXIST_FILE_PROCESS",
		"BS_PROCESS_COPY_EXIST_FILE_ERROR",
		"BS_MOVED_FILE_PROCESS",
		"BS_PROCESS_MOVED_FILE_ERROR",
		"BS_NEW_DIR_PROCESS",
		"BS_PROCESS_NEW_DIR_ERROR",
		"BS_DELETED_DIRECTORY_PROCESS",
		"BS_PROCESS_DELETED_DIR_ERROR",
		"BS_UPDATED_PERMISSION_PROCESS",
		"BS_PROCESS_UPDATED_PERMISSION_ERROR",
		"BS_UPDATED_RESOURCE_PROCESS",
		"BS_PROCESS_UPDATED_RESOURCE_ERROR",
		"BS_NEW_LINK_FILE_PROCESS",
		"BS_PROCESS_NEW_LINK_FILE_ERROR",
		"BS_UPDATE_LINK_FILE_PROCESS",
		"BS_PROCESS_UPDATE_LINK_FILE_ERROR",
		"BS_DELETE_LINK_FILE_PROCESS",
		"BS_PROCESS_DELETE_LINK_FILE_ERROR",
		"BS_NEW_MAIL_PROCESS",
		"BS_PROCESS_NEW_MAIL_ERROR",
		"BS_UPDATE_MAIL_PROCESS",
		"BS_PROCESS_UPDATE_MAIL_ERROR",
		"BS_DELETED_MAIL_PROCESS",
		"BS_PROCESS_DELETED_MAIL_ERROR",
		"BS_UPDATED_MAIL_PROPERTY_PROCESS",
		"BS_PROCESS_UPDATED_MAIL_PROPERTY_ERROR"
	};

	/**
	 * Maps a state index to its resource key. The list holds 32 keys in pairs, each PROCESS key at
	 * an even index followed by its ERROR key. For example, eventKey(stateDeletedFile) with 4
	 * gives "BS_DELETED_FILE_PROCESS", and index 5 gives "BS_PROCESS_DELETED_FILE_ERROR". An index
	 * outside 0 to 31 throws ArrayIndexOutOfBoundsException.
	 */
	public static String eventKey(int aIndex)
	{
		return eventKeys[aIndex];
	}

	/**
	 * Derives the two final limits from the system properties read above. A missing, blank,
	 * negative or unparseable value falls back to the default, because parse failures are
	 * swallowed and leave the -1 sentinel in place.
	 */
	static
	{
		int iMins = -1;
		if ((maxBlockReuploadRetryMins != null) && !"".equals(maxBlockReuploadRetryMins.trim()))
		{
			try
			{
				iMins = Integer.parseInt(maxBlockReuploadRetryMins.trim());
			}
			catch (Throwable t)
			{
			}
		}
		// Minutes become milliseconds, so "10" gives 600,000 ms. Without a usable value the block
		// retry window is 1,800,000 ms (30 minutes). A value of 0 makes sendBackupBlock throw
		// ReUploadFileExpt before its first send, since its elapsed time starts at 0 and is
		// checked first.
		retryTimeoutMillis = (iMins >= 0 ? iMins * 60 * 1000 : 1000 * 60 * 30);

		int iRetries = -1;
		if ((retrySendFile != null) && !"".equals(retrySendFile.trim()))
		{
			try
			{
				iRetries = Integer.parseInt(retrySendFile.trim());
			}
			catch (Throwable t)
			{
			}
		}
		// Zero by default, which turns off the forced re-uploads in doUploadFiles. For example,
		// "2" makes the task's first two complete reads end in ReUploadFileExpt, so uploadFiles
		// sends the file again twice.
		maxUploadRetries = (iRetries >= 0 ? iRetries : 0);
	}

	/**
	 * The state fields are even indices into eventKeys, two apart, so each one plus one selects
	 * the matching error key. They are protected and not final, so a subclass can reassign them.
	 */
	protected int stateNewFile = 0;

	protected int stateUpdatedFile = 2;

	protected int stateDeletedFile = 4;

	protected int stateCopyFile = 6;

	protected int stateMovedFile = 8;

	protected int stateNewDir = 10;

	protected int stateDeletedDir = 12;

	protected int stateUpdatedPermission = 14;

	protected int stateUpdatedResource = 16;

	protected int stateNewLink = 18;

	protected int stateUpdatedLink = 20;

	protected int stateDeletedLink = 22;

	protected int stateNewMail = 24;

	protected int stateUpdatedMail = 26;

	protected int stateDeletedMail = 28;

	protected int stateUpdatedMailProperty = 30;

	/**
	 * Parameter signature that createRequest looks up by reflection: server, account, backup set
	 * id, backup set name, an int, and the AppConfig context. A block class used there needs a
	 * public constructor with exactly these types, or getConstructor throws NoSuchMethodException.
	 */
	protected static final Class[] constructorParamTypes =
	{
		String.class,
		String.class,
		String.class,
		String.class,
		Integer.TYPE,
		AppConfig.class
	};

	/**
	 * Source of sequence numbers. sendBackupBlock stamps one into the session as SEQ, and the MAPI
	 * export paths put one, in hexadecimal, into the temporary file name.
	 */
	@SuppressWarnings("rawtypes")
	protected BackupOptions2 sequenceGenerator;

	/**
	 * Backup set context taken from the generator. Its transfer settings configure the plain and
	 * checksum-file streams in doUploadFiles, and createRequest passes it to each new block.
	 */
	protected final AppConfig contextHolder;

	protected BackupSetListener eventListener = new DirtyFlagListener(this);

	private FileBackupException lastError = null;

	protected BackupFile3 currentFile;

	protected final String sessionName, clientName, hostName, backupJob;

	protected BackupSet backupSet;

	protected RequestGenerator taskParams;

	protected BackupBlock rpcSession;

	protected BackupSetEvent backupSetEvent;

	/**
	 * Capacity in bytes of one RPC session block, taken from the backup set's maximum block size.
	 * doUploadFiles subtracts the session's current size from it to know how much file data still
	 * fits before a send.
	 */
	protected long totalSize;

	/**
	 * Performs the waits between attempts in both uploadFiles and sendBackupBlock.
	 */
	protected SleepTimer delayer = new SleepTimer();

	/**
	 * Statistics shared through the generator. Objects and transferred bytes are counted here, its
	 * counters are copied into every request built, and uploadFiles takes back what a failed
	 * attempt added.
	 */
	protected FileProgressTracker statsUpdater;

	/**
	 * Target of local copies. It is null when the short constructor is used, in which case cancel
	 * skips it.
	 */
	protected ChangeFileInputBackupSet localCopier;

	protected MAPIExMessageBackupManager mapiBackupManager;

	/**
	 * Raw and total stream read counts at the last block send. sendBlock adds only the growth
	 * since these values to the statistics. doUploadFiles resets both to 0 per attempt, and
	 * uploadFiles removes the amounts held here when an attempt fails.
	 */
	private long lastRawReadSize = 0;

	private long lastTotalReadSize = 0;

	private String fullPath;

	/**
	 * Construction time in milliseconds as text. Together with the hex sequence it names the
	 * temporary MAPI export files; for example, sequence 255 gives the suffix "_ff_upload".
	 */
	private String sessionId = Long.toString(System.currentTimeMillis());

	private VMHost streamOptions = null;

	/**
	 * Lock for instantiating blocks through reflection.
	 */
	private final static Object constructorLock = new Object();

	/**
	 * Set by cancel, possibly from another thread, hence volatile. The read and retry loops poll
	 * it and stop early.
	 */
	protected volatile boolean cancelled = false;
	protected final ObcRes messages = AppConfig.getObcRes();
	/**
	 * Counts forced re-uploads for this task against maxUploadRetries. Only doUploadFiles
	 * increments it and nothing resets it, so the limit applies to the task as a whole, across
	 * every uploadFiles call.
	 */
	private int uploadRetryCount = 0;
	private String backupSetRoot;
	protected boolean overwrite = false;

	// The generator that queued this task, and whether it keeps pending paths for a VM host: the
	// VMware tasks look up its state (done, seen paths) only in that mode.
	protected RequestGenerator owner;
	protected boolean pendingMode;

	/**
	 * Called by subclass constructors once the fields are set.
	 */
	protected void initialize()
	{
		owner = taskParams;
		// Relies on taskParams, which the constructors set. owner and pendingMode stay null and
		// false until a subclass calls this.
		pendingMode = taskParams.dataSource != null;
	}

	protected BackupRequestTask(RequestGenerator aParams, BackupFile3 aFile, BackupBlock aSession, BackupOptions2 aSequence)
	{
		this(aParams, aFile, aSession, aSequence, null, null, null);
	}

	/**
	 * Copies the session values and the shared event, statistics and backup set objects from the
	 * generator. The task works on a clone of the file, while fullPath and the session PATH keep
	 * the path as passed in. aSession may be null, in which case no PATH is set. The upload and
	 * send paths use rpcSession without a check, so they need it set.
	 */
	@SuppressWarnings("rawtypes")
	protected BackupRequestTask(RequestGenerator aParams, BackupFile3 aFile,
			BackupBlock aSession, BackupOptions2 aSequence,
			ChangeFileInputBackupSet localCopySet,
			MAPIExMessageBackupManager mapiManager,
			VMHost streamOptions)
	{
		taskParams = aParams;
		currentFile = (BackupFile3)aFile.clone();
		sessionName = taskParams.getServer();
		clientName = taskParams.getAccount();
		hostName = taskParams.getBackupSetId();
		backupJob = taskParams.getBackupSetName();
		contextHolder = taskParams.getBackupSetContext();
		backupSetEvent = taskParams.getBackupSetEvent();
		backupSet = taskParams.getBackupSet();
		totalSize = backupSet.getMaxBlockSize();
		statsUpdater = taskParams.getStatistics();

		rpcSession = aSession;
		if (rpcSession != null)
		{
			rpcSession.set("PATH", aFile.getFullPath());
		}
		sequenceGenerator = aSequence;
		localCopier = localCopySet;
		mapiBackupManager = mapiManager;

		this.streamOptions = streamOptions;

		fullPath = aFile.getFullPath();

		backupSetRoot = taskParams.getBackupSet().getBackupSetRoot();
	}

	/**
	 * Returns false here. Unless a subclass overrides it, matches never reports a conflict, and
	 * the pool does not hold this task behind another.
	 */
	public boolean canProceed(TaskContext aContext)
	{
		return false;
	}

	/** The pool holds this task while canProceed is true for a task running or queued before it. */
	public boolean matches(QueueItem other)
	{
		return other instanceof TaskContext && canProceed((TaskContext) other);
	}

	/**
	 * Cancels this task and the local copy in progress.
	 */
	public void cancel()
	{
		// This method does not interrupt a network send or sleep already under way. The loops see
		// the flag at their next check.
		cancelled = true;
		if (localCopier != null)
			localCopier.cancel();
	}

	/**
	 * Builds a session block of the given class through its six-argument public constructor. It
	 * passes the generator's server, account, backup set id and name, 0, and the context. Only the
	 * newInstance call is serialised on the lock shared by all tasks. Each reflection failure is
	 * rethrown as FileTaskException with the original as cause.
	 */
	@SuppressWarnings("rawtypes")
	protected static final BackupBlock createRequest(RequestGenerator aParams,
			Class aBlockClass) throws FileTaskException
	{
		String sServer = null;
		String sClientName = null;
		String sHostName = null;
		String sBackupJob = null;
		BackupBlock aBlock = null;

		sServer = aParams.getServer();
		sClientName = aParams.getAccount();
		sHostName = aParams.getBackupSetId();
		sBackupJob = aParams.getBackupSetName();

		try
		{
			Object aArgs[] = new Object[]
			{
				sServer,
				sClientName,
				sHostName,
				sBackupJob,
				new Integer(0),
				aParams.getBackupSetContext()
			};
			@SuppressWarnings("unchecked")
			final Constructor aConstructor = aBlockClass.getConstructor(constructorParamTypes);
			synchronized (constructorLock)
			{
				aBlock = (BackupBlock)aConstructor.newInstance(aArgs);
			}
		}
		catch (NoSuchMethodException aExp1)
		{
			throw new FileTaskException("[BackupRequestTask.init] Unexpected NoSuchMethodException", aExp1);
		}
		catch (InstantiationException aExp1)
		{
			throw new FileTaskException("[BackupRequestTask.init] Unexpected InstantiationException", aExp1);
		}
		catch (IllegalAccessException aExp1)
		{
			throw new FileTaskException("[BackupRequestTask.init] Unexpected IllegalAccessException", aExp1);
		}
		catch (InvocationTargetException aExp1)
		{
			throw new FileTaskException("[BackupRequestTask.init] Unexpected InvocationTargetException", aExp1);
		}
		return aBlock;
	}

	/**
	 * Same as createRequest, but uses the seven-argument constructor, which takes an empty string
	 * just before the context, and does not take constructorLock.
	 */
	@SuppressWarnings("rawtypes")
	protected static final BackupBlock createRequestWithEmptyPath(RequestGenerator aParams, Class aBlockClass)
			throws FileTaskException
	{
		String sServer = null;
		String sClientName = null;
		String sHostName = null;
		String sBackupJob = null;

		sServer = aParams.getServer();
		sClientName = aParams.getAccount();
		sHostName = aParams.getBackupSetId();
		sBackupJob = aParams.getBackupSetName();

		BackupBlock aBlock = null;
		try
		{
			Class[] aTypes =
			{
				String.class,
				String.class,
				String.class,
				String.class,
				Integer.TYPE,
				String.class,
				AppConfig.class
			};
			aBlock = (BackupBlock)aBlockClass.getConstructor(aTypes).newInstance(
					new Object[]
					{
							sServer,
							sClientName,
							sHostName,
							sBackupJob,
							new Integer(0),
							"",
							aParams.getBackupSetContext()
					});
		}
		catch (NoSuchMethodException aExp1)
		{
			throw new FileTaskException("[BackupRequestTask.init] Unexpected NoSuchMethodException", aExp1);
		}
		catch (InstantiationException aExp1)
		{
			throw new FileTaskException("[BackupRequestTask.init] Unexpected InstantiationException", aExp1);
		}
		catch (IllegalAccessException aExp1)
		{
			throw new FileTaskException("[BackupRequestTask.init] Unexpected IllegalAccessException", aExp1);
		}
		catch (InvocationTargetException aExp1)
		{
			throw new FileTaskException("[BackupRequestTask.init] Unexpected InvocationTargetException", aExp1);
		}
		return aBlock;
	}

	/**
	 * For a MAPI mail set, turns the stored path into a readable one through MAPINodes, adding the
	 * mail subject for messages. Other set types return the full path unchanged. displayFullPath
	 * has the same body, and displayName does the same with the file path instead of the full
	 * path.
	 */
	protected String displayPath(BackupFile3 aFile)
	{
		String path = null;
		if (!"Microsoft Exchange Mail (MAPI)".equals(backupSet.getBackupSetType()))
		{
			path = aFile.getFullPath();
		}
		else
		{
			if (aFile.isDir())
				path = MAPINodes.getDisplayPath(aFile.getFullPath(), backupSetRoot, mapiBackupManager);
			else
			{
				path = MAPINodes.getDisplayPath(aFile.getFullPath(), aFile.getExMailSubject(), backupSetRoot, mapiBackupManager);
			}
		}
		return path;
	}

	protected String displayName(BackupFile3 aFile)
	{
		String path = null;
		if (!"Microsoft Exchange Mail (MAPI)".equals(backupSet.getBackupSetType()))
		{
			path = aFile.getFilePath();
		}
		else
		{
			if (aFile.isDir())
				path = MAPINodes.getDisplayPath(aFile.getFilePath(), backupSetRoot, mapiBackupManager);
			else
			{
				path = MAPINodes.getDisplayPath(aFile.getFilePath(), aFile.getExMailSubject(), backupSetRoot, mapiBackupManager);
			}
		}
		return path;
	}

	protected String displayFullPath(BackupFile3 aFile)
	{
		String path = null;
		if (!"Microsoft Exchange Mail (MAPI)".equals(backupSet.getBackupSetType()))
		{
			path = aFile.getFullPath();
		}
		else
		{
			if (aFile.isDir())
				path = MAPINodes.getDisplayPath(aFile.getFullPath(), backupSetRoot, mapiBackupManager);
			else
			{
				path = MAPINodes.getDisplayPath(aFile.getFullPath(), aFile.getExMailSubject(), backupSetRoot, mapiBackupManager);
			}
		}
		return path;
	}

	/**
	 * Hook through which the checksum and local copy messages pass before they are logged; here it
	 * returns the text unchanged.
	 */
	protected String toLogText(String aMsg)
	{
		return aMsg;
	}

	/**
	 * Writes the delta checksum data of sFile into fChecksum. The stream from
	 * getUserInputStreamWithChecksum writes checksums to the data output while it is read to the
	 * end, so the read buffer itself is discarded. Status events go out at the start (progress
	 * -1), after each read, and on completion. For MAPI sets the mail is first exported to a
	 * temporary file, whose length replaces lFileSize and which is deleted at the end.
	 */
	protected void genChecksumFile(String sFile, String sDisplayFile, long lFileSize, String aEntryID,
	File fChecksum, String aLogPrefix, String aLogPrefixEmptySpaces, boolean bUseLocalCopy) throws CryptoException, CryptoInitException, FileTaskException,
			IOException, InterruptedException, InvalidKeyException, NoSuchAlgorithmException
	{
		ProgressChecksumStream aStream = null;
		int iDeltaBlockSize;

		String sMessage = messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL",messages.getMessage("GENERATE_CHECKSUM"));
		String sStatusMsg = messages.getMessage("BS_GENERAL_MSG",sMessage,aLogPrefixEmptySpaces);
		if (bUseLocalCopy)
		{
			sMessage = messages.getMessage("BS_GENERAL_MSG", messages.getMessage("BS_LOCAL_COPY"), sMessage);
			sStatusMsg = messages.getMessage("BS_GENERAL_MSG", messages.getMessage("BS_LOCAL_COPY"), sStatusMsg);
		}
		sMessage = toLogText(sMessage);
		sStatusMsg = toLogText(sStatusMsg);
		{
			FileStatusEvent aStatus = new FileStatusEvent();
			aStatus.message = sMessage;
			aStatus.fileName = aLogPrefixEmptySpaces;
			aStatus.progress = -1;
			backupSetEvent.fireLogBackupEvent(aStatus);
			EventDetail aLog = new EventDetail(aLogPrefix, sStatusMsg);
			backupSetEvent.fireLogInfoEvent(aLog);
			backupSetEvent.fireLogServerInfoEvent(sStatusMsg);
		}

		boolean bCompression = backupSet.isCompressionEnabled();
		int iCompress = backupSet.getCompressionType();
		// The delta block size depends on the compression type and the file size, and is passed to
		// the checksum stream below.
		iDeltaBlockSize = new DeltaBlockSizer(iCompress).sizeFor(lFileSize);

		File aParent = fChecksum.getParentFile();

		// A failed mkdirs counts only if the directory is still absent afterwards, so a directory
		// that appears in the meantime is accepted.
		if (aParent != null && !aParent.exists())
		{
			if (!FileUtil.mkdirs(aParent, true))
				if (!FileUtil.exists(aParent))
				{
					String pTemp = messages.getMessage("DELTA_CHK_ERROR", aParent);
					backupSetEvent.fireLogErrorEvent(pTemp);
					throw new IOException(pTemp);
				}
		}

		File tmpFile = null;
		byte[] aBuf = new byte[65536];
		// The checksum file is opened before the MAPI export. A failed export therefore still
		// leaves it created, and the outer finally then closes it.
		BufferedOutputStream aBufFile = new BufferedOutputStream(new FileOutputStream(fChecksum), 65536);
		DataOutputStream aDataFile = new DataOutputStream(aBufFile);
		try
		{
			if ("Microsoft Exchange Mail (MAPI)".equals(backupSet.getBackupSetType()))
			{
				// File MAPI directory for saving MAPI data
				File pMAPI_BACKUP_DIR = new File(backupSet.getTempDir() + File.separator + backupSet.getId());
				if (!pMAPI_BACKUP_DIR.exists())
					FileUtil.mkdirs(pMAPI_BACKUP_DIR, true);
				if (mapiBackupManager == null)
				{
					throw new FileTaskException("MAPIExMessageBackupManager is not created");
				}

				String sMessageStore = new File(sDisplayFile).getParent();
				String sMAPI_BACKUP_DIR = pMAPI_BACKUP_DIR.getAbsolutePath();

				String sEntryID_UPLOAD_TEMP = sessionId+"_"+Integer.toHexString(sequenceGenerator.getSequence())+"_upload" ;

				mapiBackupManager.initMapi();
				try
				{
					sFile = mapiBackupManager.saveToMessage(sMessageStore, aEntryID, sMAPI_BACKUP_DIR, sEntryID_UPLOAD_TEMP);
				}
				catch (MSExMessageExpt aExp)
				{
					String sLog = "[BackupRequestTask.genChecksumFile] " + messages.getMessage("UNEXPECTED_EXCEPTION") + ": " + aExp.getMessage() + ", "
							+ messages.getMessage("MAIL") + " = \"" + displayPath(currentFile) + "\", " + messages.getMessage("DESTINATION") + " = \""
							+ sMAPI_BACKUP_DIR + File.separator + sEntryID_UPLOAD_TEMP + "\"";
					if (MAPIConstants.skipExistingStgFile && aExp instanceof MSExMessageExpt.StgFileAlreadyExistsExpt)
					{
						backupSetEvent.fireLogInfoEvent(sLog);
					}
					else
						backupSetEvent.fireLogWarnEvent(sLog);
					// An export failure is logged at info level only when an existing storage file
					// is the cause and skipping such files is enabled; otherwise it is a warning.
					// The method then returns without checksums, and uninitMapi still runs in the
					// finally below.
					return;
				}
				finally
				{
					mapiBackupManager.uninitMapi();
				}

				tmpFile = new File(sFile);
				// From here on, the exported file is read instead of the mail path, with its
				// on-disk length.
				lFileSize = tmpFile.length();
			}

			aStream = backupSet.getUserInputStreamWithChecksum(sFile, lFileSize, aDataFile, iDeltaBlockSize, bCompression, false, streamOptions, null);

			try
			{
				while (aStream.read(aBuf) != -1)
				{
					int iProgress = aStream.getProgress();
					// add in condition to avoid > 100% problem
					if (iProgress > 100)
						iProgress = 100;

					FileStatusEvent aStatus = new FileStatusEvent();
					aStatus.message = sMessage;
					aStatus.fileName = aLogPrefixEmptySpaces;
					aStatus.progress = iProgress;
					backupSetEvent.fireLogBackupEvent(aStatus);
					// Returning here skips the completion events. Both finally blocks still close
					// the streams and delete any MAPI temporary file.
					if (cancelled)
						return;
				}

				{
					String pStatusMsg = messages.getMessage("BS_GENERAL_MSG", sStatusMsg, messages.getMessage("BS_COMPLETE"));
					String pMessage = messages.getMessage("BS_GENERAL_MSG", sMessage, messages.getMessage("BS_COMPLETE"));

					FileStatusEvent aStatus = new FileStatusEvent();
					aStatus.message = pMessage;
					aStatus.fileName = aLogPrefixEmptySpaces;
					aStatus.progress = -1;
					backupSetEvent.fireLogBackupEvent(aStatus);

					EventDetail aLog = new EventDetail(aLogPrefix, pStatusMsg);
					backupSetEvent.fireLogInfoEvent(aLog);
					backupSetEvent.fireLogServerInfoEvent(pStatusMsg);
				}
			}
			finally
			{
				aStream.close();
			}
		}
		finally
		{
			// Closing the data output flushes its 64 KB buffer, so the checksum file is complete
			// only after this point.
			aDataFile.close();
			if (tmpFile != null)
			{
				if (FileUtil.exists(tmpFile))
					FileUtil.delete(tmpFile);
			}
		}
	}

	/**
	 * Gives the localized label for a file system object type code. Codes 17, 18, 33 and 50 map to
	 * the symbolic link text, 16 to the junction point text, and 34 and 49 to the named pipe text.
	 * Any other code gives an empty string.
	 */
	public static String linkTypeName(byte aType)
	{
		String aTypeName = "";
		ObcRes messages = AppConfig.getObcRes();
		if (aType == 17 || aType == 18 || aType == 50 || aType == 33)
		{
			aTypeName = messages.getMessage("SYMBOLIC_LINK");
		}
		else if (aType == 16)
		{
			aTypeName = messages.getMessage("JUNCTION_POINT");
		}
		else if (aType == 49 || aType == 34)
		{
			aTypeName = messages.getMessage("NAMED_PIPE");
		}
		return aTypeName;
	}

	public BackupFile3 getCurrentFile()
	{
		return currentFile;
	}

	/**
	 * Writes the current file into the local copy through copyToLocal. With a seed file, the
	 * source is read through a checksum stream that also writes delta checksums into aSeedFile,
	 * and the copy records the computed delta block size. Without one, a plain user stream is used
	 * and the block size stays -1. The copy is a new BackupFile built from aFile, tagged with this
	 * job and the set's crypto type.
	 */
	protected void seedBackupFile(BackupFile aFile, File aSeedFile, TransferEvent aEvent, String aLabSeedMsg, boolean bUseLocalCopy) throws CryptoException,
			CryptoInitException, FileBackupException, IOException, InterruptedException, InvalidKeyException, NoSuchAlgorithmException
	{
		String sFile = currentFile.getFilePath();
		ProgressChecksumStream aStream = null;
		long lFileSize = aFile.getFileSize();
		boolean bCompress = backupSet.isCompressionEnabled();
		int iCompress;
		int iDeltaBlockSize = -1;
		DataOutputStream aDataStream = null;
		File pTemp = null;
		try
		{
			if ("Microsoft Exchange Mail (MAPI)".equals(backupSet.getBackupSetType()))
			{
				// File MAPI directory for saving MAPI data
				File pMAPI_BACKUP_DIR = new File(backupSet.getTempDir() + File.separator + backupSet.getId());
				if (!pMAPI_BACKUP_DIR.exists())
					FileUtil.mkdirs(pMAPI_BACKUP_DIR, true);
				if (mapiBackupManager == null)
				{
					throw new FileTaskException("MAPIExMessageBackupManager is not created");
				}

				String sMessageStore = new File(aFile.getFullPath()).getParent();
				String sMAPI_BACKUP_DIR = pMAPI_BACKUP_DIR.getAbsolutePath();

				String sEntryID_UPLOAD_TEMP = sessionId+"_"+Integer.toHexString(sequenceGenerator.getSequence())+"_upload" ;

				mapiBackupManager.initMapi();
				try
				{
					sFile = mapiBackupManager.saveToMessage(sMessageStore, aFile.getExMailId(), sMAPI_BACKUP_DIR, sEntryID_UPLOAD_TEMP);
				}
				catch (MSExMessageExpt aExp)
				{
					String sLog = "[BackupRequestTask.seedBackupFile] " + messages.getMessage("UNEXPECTED_EXCEPTION") + ": " + aExp.getMessage() + ", "
							+ messages.getMessage("MAIL") + " = \"" + displayPath(currentFile) + "\", " + messages.getMessage("DESTINATION") + " = \""
							+ sMAPI_BACKUP_DIR + File.separator + sEntryID_UPLOAD_TEMP + "\"";
					if (MAPIConstants.skipExistingStgFile && aExp instanceof MSExMessageExpt.StgFileAlreadyExistsExpt)
					{
						backupSetEvent.fireLogInfoEvent(sLog);
					}
					else
						backupSetEvent.fireLogWarnEvent(sLog);
					return;
				}
				finally
				{
					mapiBackupManager.uninitMapi();
				}
				// The exported message size replaces the recorded one. countObject is called with
				// false before setFileSize and with true after it, so the statistics see the file
				// under both sizes in that order.
				statsUpdater.countObject(currentFile, false);

				pTemp = new File(sFile);
				lFileSize = pTemp.length();
				currentFile.setFileSize(lFileSize);
				statsUpdater.countObject(currentFile, true);
			}

			// The delta block size uses aFile's recorded size, even on the MAPI path, where
			// lFileSize has already been replaced by the export's length.
			if (aSeedFile != null)
			{
				iCompress = backupSet.getCompressionType();
				iDeltaBlockSize = new DeltaBlockSizer(iCompress).sizeFor(aFile.getFileSize());

				File aParent = aSeedFile.getParentFile();
				if (aParent != null && !aParent.exists())
				{
					FileUtil.mkdirs(aParent, true);
				}
				aDataStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(aSeedFile), 65536));

				aStream = backupSet.getUserInputStreamWithChecksum(sFile, lFileSize, aDataStream, iDeltaBlockSize, bCompress, bUseLocalCopy, streamOptions, null);
			}
			else
				aStream = backupSet.getUserInputStream(sFile, lFileSize, bCompress, bUseLocalCopy, streamOptions, null);
			// A null stream becomes an IOException before any copy starts; the finally below then
			// skips closing it.
			if (aStream == null)
				throw new IOException("Cannot get InputStream");

			String sCrypto = backupSet.getEncryptor().getCryptoType();

			BackupFile aLocalCopyFile = new BackupFile(aFile);
			aLocalCopyFile.setBackupJob(backupJob);
			aLocalCopyFile.setCrypto(sCrypto);
			aLocalCopyFile.setInBackupJob("Current");
			aLocalCopyFile.setDeltaBlockSize(iDeltaBlockSize);
			if (BackupLogger.debug)
			{
				backupSetEvent.fireInfoEvent("[BackupToLocal] Crypto for " + aLocalCopyFile.getFullPath() + " is " + sCrypto);
			}

			aLocalCopyFile.setFullBackupJob(backupJob);

			String sMsg = toLogText(messages.getMessage(aLabSeedMsg));
			copyToLocal(aLocalCopyFile.getFullPath(), aLocalCopyFile, aStream, aLocalCopyFile.getInBackupJob(), aLocalCopyFile.getType(), sMsg, aEvent);

			if (cancelled)
				return;
		}
		finally
		{
			if (aStream != null)
				aStream.close();
			if (aDataStream != null)
				aDataStream.close();
			if (pTemp != null)
			{
				if (FileUtil.exists(pTemp))
					FileUtil.delete(pTemp);
			}
		}
	}

	/**
	 * Copies an already prepared file into the local copy under sFile. Its length is counted as
	 * transferred for the "new" or "upd" actions, even when the cancel check right after returns.
	 * The file is read raw through CompressedInputReader and recorded with crypto text "8193", its
	 * length and its last-modified time. currentFile is marked type "C", and after the copy
	 * markCopied records sFile as done.
	 */
	@SuppressWarnings("resource")
	protected void uploadLocalFile(String sFile, File aFile, String sOriFile, TransferEvent aEvent, String aLabSeedMsg, String aEventAction) throws FileBackupException, IOException
	{
		if ("new".equals(aEventAction))
			statsUpdater.addTransferredBytes(FileChangeType.NEW_FILE, aFile.length());
		else if ("upd".equals(aEventAction))
			statsUpdater.addTransferredBytes(FileChangeType.UPDATE_FILE, aFile.length());

		if (cancelled)
			return;

		String sDelta = "Current", sFileType = "C";
		ProgressChecksumStream aStream = new CompressedInputReader(aFile.getAbsolutePath(), aFile.length(), false);
		try
		{
			long lFileSize = aFile.length();
			String sFileSize = Long.toString(lFileSize);

			int iDeltaBlockSize = -1;
			int iNumOfDeltaMade = -1;
			String sCrypto = "8193";

			String sJob = backupJob;
			String sHashOrLastModified = Long.toString(aFile.lastModified());

			BackupFile aLocalCopyFile = new BackupFile(null, sOriFile, backupJob, sFile, sHashOrLastModified, 0L, sCrypto, false, "400", aFile.length(), lFileSize,
					sDelta, iNumOfDeltaMade, iDeltaBlockSize, sJob, "", "", "", "", "", "", "", "", sFileSize, "", System.currentTimeMillis(), 0l, -1l, false, -1l,
					"");

			String sMsg = toLogText(messages.getMessage(aLabSeedMsg));
			currentFile.setType(sFileType);
			copyToLocal(sFile, aLocalCopyFile, aStream, aLocalCopyFile.getInBackupJob(), aLocalCopyFile.getType(), sMsg, aEvent);
			localCopier.markCopied(sDelta, sFile);
		}
		finally
		{
			aStream.close();
		}
	}

	/**
	 * Stores one entry through localCopier, choosing by the entry's recorded size. Entries under
	 * 5,242,880 bytes (5 MB) update the statistics once after the copy, from the stream's read
	 * counts. Larger ones run a SpeedSampler thread named after the file during the copy, and stop
	 * it in the finally, even on failure. A checksum mismatch becomes a FileBackupException
	 * carrying the expected and actual values.
	 */
	private void copyToLocal(String sFile, BackupFile aFile, ProgressChecksumStream aStream, String sDelta, String sFileType, String sMsg, TransferEvent aEvent) throws FileBackupException, IOException
	{
		if (cancelled)
			return;
		try
		{
			if (aFile.getFileSize() < 5242880L) // 5 MB
			{
				localCopier.saveBackupFile("Current", sFile, aFile, aStream, aFile.getInBackupJob(), aFile.getType(), sMsg, aEvent);
				statsUpdater.addTransfer(currentFile, aStream.getRawReadSize(), aStream.getTotalReadSize());
				statsUpdater.countNewObject(currentFile);
			}
			else
			{
				// larger files update the statistics from a separate thread while copying
				SpeedSampler aSampler = new SpeedSampler(this, aStream);
				String sTname = "[LocalCopyStatUpdater]" + sFile;
				new Thread(aSampler, sTname).start();
				try
				{
					localCopier.saveBackupFile("Current", sFile, aFile, aStream, aFile.getInBackupJob(), aFile.getType(), sMsg, aEvent);
				}
				finally
				{
					aSampler.stop();
				}
			}
		}
		catch (ChecksumMismatchException e)
		{
			throw new FileBackupException(messages.getMessage("BS_DELTA_FILE_CHECKSUM_INCORRECT", sFile, new Long(e.getExpected()), new Long(e.getActual())));
		}
	}

	/**
	 * Seed a delta file to local copy path
	 *
	 * @param aFile
	 *            the delta file to be seeded
	 * @param sUploadPath
	 *            the full upload path to save the delta in the backup destination
	 */
	protected void seedDeltaFile(File aFile, String sUploadPath, long lFileSize, String sFileType, String sJob, String aMD5, String sFullPathInBackup,
			String aIcon, String aSecurity, String aMTime, String aCTime, String aATime, String aNewPermMask, String aCreator, long lCTime, File aSeedFile,
			long lSeedFileSize) throws CryptoException, CryptoInitException, FileBackupException, IOException, InterruptedException, InvalidKeyException,
			NoSuchAlgorithmException
	{
		if (cancelled)
			return;

		int iCompress = backupSet.getCompressionType();
		boolean bCompression = backupSet.isCompressionEnabled();
		String sFileName = sUploadPath;

		// For MAPI sets only the name shown in the progress event changes; the entry itself is
		// still stored under sUploadPath.
		if ("Microsoft Exchange Mail (MAPI)".equals(backupSet.getBackupSetType()))
		{
			BackupLogger.log("BackupToLocal", "seedBackupMAPIMail");
			sFileName = MAPINodes.getDisplayPath(sUploadPath, currentFile.getExMailSubject(), backupSet.getBackupSetRoot(), mapiBackupManager);
		}

		String pMessage = messages.getMessage("DELTA");
		String sMessage = "[" + pMessage + "]";

		TransferEvent aEvent = new TransferEvent("upd", sMessage, sFileName, "", 0);

		new DeltaBlockSizer(iCompress).sizeFor(aFile.length());

		File aParent = aSeedFile.getParentFile();

		if (aParent != null && !aParent.exists())
		{
			FileUtil.mkdirs(aParent, true);
		}
		ProgressChecksumStream aStream = null;
		try
		{
			String sFile = aFile.getAbsolutePath();

			String sHashOrLastModified = Long.toString(lCTime);

			// With the direct file stream option on a FILE set, the delta file is opened with
			// FileInputStream at its own length. Otherwise the user stream is asked for lFileSize
			// bytes, without the local-copy flag and without a spooler.
			if (StreamConfig.useFileInputStream && "FILE".equals(backupSet.getBackupSetType()))
			{
				aStream = backupSet.getInputStream(new FileInputStream(sFile), aFile.length(), null, 0, bCompression);
			}
			else
			{
				aStream = backupSet.getUserInputStream(sFile, lFileSize, bCompression, false, streamOptions, null);
			}

			String sCrypto = backupSet.getEncryptor().getCryptoType();

			BackupFile aFileInBackup = new BackupFile(null, sJob, backupJob, sUploadPath, sFileType, lSeedFileSize, sCrypto, false, "400", lFileSize, lFileSize, "Current",
					-1, -1, aMD5, sFullPathInBackup, aIcon, aSecurity, aMTime, aCTime, aATime, aNewPermMask, aCreator, sHashOrLastModified, "",
					System.currentTimeMillis(), 0l, -1l, false, -1l, "");

			String sMsg = toLogText(sMessage);
			// copyToLocal is given sUploadPath, not the delta file's own path, so the local copy
			// is keyed by the entry's place in the backup destination.
			copyToLocal(sUploadPath, aFileInBackup, aStream, aFileInBackup.getInBackupJob(), aFileInBackup.getType(), sMsg, aEvent);
			if (cancelled)
				return;

		}
		finally
		{
			if (aStream != null)
				aStream.close();
		}

	}

	/**
	 * Store the local copy of a file, link or directory entry
	 *
	 * @param aFile
	 * @param aEvent
	 * @param aLabSeedMsg
	 */
	protected void storeLocalCopyChecked(BackupFile aFile, TransferEvent aEvent, String aLabSeedMsg) throws FileBackupException, IOException
	{
		if (cancelled)
			return;

		BackupFile aNewFile = new BackupFile(aFile);
		aNewFile.setBackupJob(backupJob);

		aNewFile.setInBackupJob("Current");
		aNewFile.setNumOfDeltaMade(-1);
		aNewFile.setDeltaBlockSize(-1);
		aNewFile.setFullBackupJob(backupJob);

		// File system objects get their type label appended to the message. The entry type becomes
		// "T" when the object's target type is 0, and "F" otherwise.
		if (aFile.isFileSystemObject())
		{
			String name = linkTypeName(aFile.getFileSystemObjectType());
			aLabSeedMsg = messages.getMessage("BS_GENERAL_MSG", aLabSeedMsg, "[" + name + "]");
			aNewFile.setType(aFile.getFileSystemObjectTargetType() == 0 ? "T" : "F");
		}

		String sMsg = toLogText(aLabSeedMsg);
		String sFullPath = aFile.getFullPath();
		aEvent.path = MAPINodes.getDisplayPath(sFullPath, backupSetRoot, mapiBackupManager);
		try
		{
			// No stream is passed, so only the entry is recorded. The display path in the event is
			// computed through MAPINodes for every set type here.
			localCopier.saveBackupFile("Current", sFullPath, aNewFile, null, aNewFile.getInBackupJob(), aNewFile.getType(), sMsg, aEvent);
			statsUpdater.countNewObject(currentFile);
			return;
		}
		catch (ChecksumMismatchException e)
		{
			throw new FileBackupException(messages.getMessage("BS_DELTA_FILE_CHECKSUM_INCORRECT", sFullPath, new Long(e.getExpected()), new Long(e.getActual())));
		}
	}

	/**
	 * Uploads a checksum file to the server, retrying on failure.
	 *
	 * @param aFileType
	 *            DeltaChk for a delta checksum, otherwise a full checksum
	 * @param aEventAction
	 *            new or upd for the file change statistics
	 */
	protected void uploadChecksumFile(String sFile, String sUploadPath, long lFileSize, long lTotalSize, String aFileType,
		FileProgressEvent aLog, String aLogMsgID, String aEventAction, String aSessionID)
	{
		// The checksum file's length on disk is counted as transferred bytes of a new or updated
		// file before the upload starts. Other actions add nothing.
		if ("new".equals(aEventAction))
			statsUpdater.addTransferredBytes(FileChangeType.NEW_FILE, new File(sFile).length());
		else if ("upd".equals(aEventAction))
			statsUpdater.addTransferredBytes(FileChangeType.UPDATE_FILE, new File(sFile).length());
		// Checksum uploads always set the checksum-file mode, so doUploadFiles reads sFile through
		// CompressedInputReader and sends crypto code "8193". The file type is "CD" for a delta
		// checksum and "C" otherwise. Arguments are positional: the third is the message key used
		// in progress lines, lTotalSize fills the input size, lFileSize also fills the number of
		// deltas made, aLogMsgID becomes the displayed path and aSessionID the source drive.
		if ("DeltaChk".equals(aFileType))
		{
			currentFile.setType("CD");
			uploadFiles(sFile, sUploadPath, "BS_CHECKSUM_FILE_PROCESS", false, null, "CD", false, true, lFileSize, lTotalSize, "", "", "", "", "", "", "", "", "", lFileSize, (byte)2,
					"", "", (byte)2, aLog, aLogMsgID, aEventAction, false, aSessionID);
		}
		else
		{
			currentFile.setType("C");
			uploadFiles(sFile, sUploadPath, "BS_CHECKSUM_FILE_PROCESS", false, null, "C", false, true, lFileSize, lTotalSize, "", "", "", "", "", "", "", "", "", lFileSize,
					(byte)2, "", "", (byte)2, aLog, aLogMsgID, aEventAction, false, aSessionID);
		}
	}

	/**
	 * Sends a delta file with an "upd" progress event labelled with the localized delta tag, with
	 * no local copy, seed file, conversion or checksum-file mode. "BS_DELTA_FILE_PROCESS" is the
	 * progress message key. Arguments are positional: sPathInBackup fills the file type slot,
	 * sMD5Checksum fills the slot shown as the progress path, and aInBackupJob fills the source
	 * drive.
	 */
	protected void uploadDeltaFile(String sFile, String sUploadPath, long lFileSize, long lFPartialTotalSize, String sPathInBackup, String aIcon,
			String aSecurity, String aMTime, String aCTime, String aATime, String aPermission, String aCreator, String sHash, String sLastChecksum,
			long lNumOfDeltaMade, byte aPathInBackupIndex, String aSymlinkCacheType, String aSymlinkCacheFlag, byte aIsSymlinkPointDir, String sMD5Checksum,
			String aInBackupJob)
	{
		String pMessage = messages.getMessage("DELTA");
		FileProgressEvent aEvent = new FileProgressEvent("upd", "[" + pMessage + "]", sUploadPath, "", 0);
		uploadFiles(sFile, sUploadPath, "BS_DELTA_FILE_PROCESS", false, null, sPathInBackup, false, false, lFileSize, lFPartialTotalSize, aIcon, aSecurity, aMTime, aCTime, aATime,
				aPermission, aCreator, sHash, sLastChecksum, lNumOfDeltaMade, aPathInBackupIndex, aSymlinkCacheType, aSymlinkCacheFlag, aIsSymlinkPointDir, aEvent, sMD5Checksum, "upd",
				false, aInBackupJob);
	}

	/**
	 * Thin entry point to the retrying uploadFiles, with conversion and checksum-file mode off.
	 * Exceptions beyond the declared ones can still escape, because uploadFiles rethrows every
	 * failure through sneakyThrow.
	 */
	protected void uploadFileWithRetry(String sFile, String sUploadPath, String sPathInBackup, boolean bUseLocalCopy, File aSeedFile, String sFileType,
			long lFileSize, long lTotalSize, String aIcon, String aSecurity, String aMTime, String aCTime, String aATime, String aPermission, String aCreator,
			String aChecksumCollision, String sHash, long lNumOfDeltaMade, byte aPathInBackupIndex, String aSymlinkType, String aTmId,
			byte aConverterType, FileProgressEvent aEventFileUploaded, String aSymlinkCacheFlag, String aEventAction, boolean bOverwrite,
			String sSourceDrive) throws FileNotFoundException, InterruptedExpt, QuotaExceededExpt, GroupQuotaExceededExpt, GroupTotalQuotaExceededExpt
	{
		uploadFiles(sFile, sUploadPath, sPathInBackup, bUseLocalCopy, aSeedFile, sFileType, false, false, lFileSize, lTotalSize, aIcon, aSecurity, aMTime, aCTime, aATime, aPermission,
				aCreator, aChecksumCollision, sHash, lNumOfDeltaMade, aPathInBackupIndex, aSymlinkType, aTmId, aConverterType, aEventFileUploaded, aSymlinkCacheFlag,
				aEventAction, bOverwrite, sSourceDrive);
	}

	/**
	 * Runs doUploadFiles up to four times, checking for cancellation before each attempt. A
	 * checksum-incorrect reply, ReUploadFileExpt or ReadAheadException leads to another attempt,
	 * after the statistics added by the failed one are taken back. A missing source file is passed
	 * on as is. A skip-overwrite ends quietly. A FileBackupException is logged and passed on.
	 * Anything else is wrapped in FileUploadFailedExpt.
	 */
	private void uploadFiles(String sFile, String sUploadPath, String sPathInBackup, boolean bUseLocalCopy, File aSeedFile, String sFileType, boolean bConvert,
			boolean bChecksumFileUpload, long lFileSize, long lInputFileSize, String aIcon, String aSecurity, String aMTime, String aCTime, String aATime,
			String aPermission, String aCreator, String aChecksumCollision, String sHash, long lNumOfDeltaMade, byte aPathInBackupIndex,
			String aSymlinkType, String aTmId, byte aConverterType, FileProgressEvent aEventFileUploaded, String aSymlinkCacheFlag, String aEventAction,
			boolean bOverwrite, String sSourceDrive)
	{

		try
		{
			int iErrorRetryCount = 0;

			// Waits between attempts double from one minute: 60 s before the second attempt, 120 s
			// before the third and 240 s before the fourth. After a fourth failure the count
			// reaches 4, and FileUploadFailedExpt is thrown without a further wait.
			long delaytimemillis = 60000;// 60 secs, 1 minute
			for (;; iErrorRetryCount++)
			{
				if (cancelled)
					throw new InterruptedExpt();

				if (iErrorRetryCount > 3)
				{
					String sMsg = messages.getMessage("BS_RETRY_REUPLOAD_FILE_FAILED", new Integer(iErrorRetryCount), sFile, sUploadPath, sFileType);
					throw new FileUploadFailedExpt(sMsg);
				}
				if (iErrorRetryCount != 0)
				{
					delayer.sleep(delaytimemillis);
					delaytimemillis = delaytimemillis << 1;
				}

				try
				{
					// actual sending of file data.
					doUploadFiles(sFile, sUploadPath, sPathInBackup, bUseLocalCopy, aSeedFile, sFileType, bConvert, bChecksumFileUpload, lFileSize, lInputFileSize, aIcon,
							aSecurity, aMTime, aCTime, aATime, aPermission, aCreator, aChecksumCollision, sHash, lNumOfDeltaMade, aPathInBackupIndex,
							aSymlinkType, aTmId, aConverterType, aEventFileUploaded, aSymlinkCacheFlag, aEventAction, bOverwrite, sSourceDrive);

					return;
				}
				catch (FileNotFoundException aExpt)
				{
					// Passed on unchanged, with no retry and no statistics correction.
					throw aExpt;// pass the exception upstairs
				}
				catch (SkipOverwriteExpt aExpt)
				{
					// Ends the upload without error and without a retry.
					return;
				}
				catch (ChecksumIncorrectException aExp)
				{
					backupSetEvent.fireLogInfoEvent(messages.getMessage("BS_CHECKSUM_INCORRECT", currentFile.getFilePath()));
					String pMsg = messages.getMessage("BS_RETRY_SENDING_FILE", new Long(delaytimemillis / 1000));
					String sMsg = pMsg + " (" + currentFile.getFilePath() + ")";
					// Not logged after the fourth attempt (count 3), since the loop then gives up
					// instead of waiting.
					if (iErrorRetryCount != 3)
						backupSetEvent.fireLogInfoEvent(sMsg);
					// removeTransfer is given the totals that sendBlock added during the failed
					// attempt, as held in the two last-read fields.
					statsUpdater.removeTransfer(currentFile, lastRawReadSize, lastTotalReadSize);
					continue;
				}
				catch (ReUploadFileExpt aExp)
				{
					String aStr = FileBackupException.getStackTraceText(aExp);
					backupSetEvent.fireLogInfoEvent(aStr);

					String pMsg = messages.getMessage("BS_RETRY_SENDING_FILE", new Long(delaytimemillis / 1000));
					String sMsg = pMsg + " (" + currentFile.getFilePath() + ")";
					if (iErrorRetryCount != 3)
						backupSetEvent.fireLogInfoEvent(sMsg);
					statsUpdater.removeTransfer(currentFile, lastRawReadSize, lastTotalReadSize);
					continue;
				}
				catch (FileBackupException aExpt)
				{
					String aStr = FileBackupException.getStackTraceText(aExpt);
					backupSetEvent.fireLogInfoEvent(aStr);

					statsUpdater.removeTransfer(currentFile, lastRawReadSize, lastTotalReadSize);
					throw aExpt;
				}
				catch (ReadAheadException aExpt)
				{
					String aStr = FileBackupException.getStackTraceText(aExpt);
					backupSetEvent.fireLogInfoEvent(aStr);

					String pMsg = messages.getMessage("BS_RETRY_SENDING_FILE", new Long(delaytimemillis / 1000));
					String sMsg = pMsg + " (" + currentFile.getFilePath() + ")";
					if (iErrorRetryCount != 3)
						backupSetEvent.fireLogInfoEvent(sMsg);

					// Same handling as the two retry cases above; the loop then moves to the next
					// attempt without an explicit continue.
					statsUpdater.removeTransfer(currentFile, lastRawReadSize, lastTotalReadSize);
				}
				catch (Throwable aExpt)
				{
					String aStr = FileBackupException.getStackTraceText(aExpt);
					backupSetEvent.fireLogInfoEvent(aStr);

					statsUpdater.removeTransfer(currentFile, lastRawReadSize, lastTotalReadSize);
					String sMsg;
					// The message names the upload path only when it differs from the source file.
					if (sFile.equals(sUploadPath))
						sMsg = "[BackupRequestTask.uploadFiles]" + " Unexpected exception" + " for sFilename=" + sFile + " sFileType=" + sFileType;
					else
						sMsg = "[BackupRequestTask.uploadFiles]" + " Unexpected exception" + " for sFilename=" + sFile + " sUploadPath=" + sUploadPath
								+ " sFileType=" + sFileType;
					FileUploadFailedExpt aFailure = new FileUploadFailedExpt(sMsg);
					aFailure.initCause(aExpt);
					throw aFailure;
				}
			}
		}
		catch (Throwable aThrown)
		{
			// Every failure leaves through sneakyThrow unchanged and undeclared. This includes the
			// checked ones passed on or wrapped above and the InterruptedExpt from cancellation.
			throw sneakyThrow(aThrown);
		}
	}

	/**
	 * One upload attempt. Entries of type "L" and "T" are sent as a single block that carries only
	 * metadata. Everything else is read from a stream and split across as many session blocks as
	 * needed, each numbered by lNewBlockOffset from 1, with the checksum set on the last one. File
	 * blocks are first removed from the session, so capacity is measured against the session
	 * without them.
	 */
	private void doUploadFiles(String sFile, String sUploadPath, String sPathInBackup, boolean bUseLocalCopy, File aSeedFile, String sFileType, boolean bConvert,
			boolean bChecksumFileUpload, long lFileSize, long lInputFileSize, String aIcon, String aSecurity, String aMTime, String aCTime, String aATime,
			String aPermission, String aCreator, String aChecksumCollision, String sHash, long lNumOfDeltaMade, byte aPathInBackupIndex,
			String aSymlinkType, String aTmId, byte aConverterType, FileProgressEvent aEventFileUploaded, String aSymlinkCacheFlag, String aEventAction,
			boolean bOverwrite, String sSourceDrive) throws CryptoException, CryptoInitException, FileBackupException, IOException, InterruptedException,
			InvalidKeyException, NoSuchAlgorithmException
	{
		// Reset for this attempt, so sendBlock's per-block statistics and the rollback in
		// uploadFiles start from zero.
		lastRawReadSize = 0;
		lastTotalReadSize = 0;

		if (cancelled)
			return;
		int iBufferSize = 0;
		long lNewBlockOffset = 1;
		String sCompress = "0";
		int iDeltaBlockSize = -1;
		rpcSession.removeFileBlocks();
		long lBlockRemainingSize = totalSize - rpcSession.size();
		// For types "D" and "I", the size sent in each block is the length of sFile on disk rather
		// than lFileSize.
		long lAdjustedFileSize = ("D".equals(sFileType) || "I".equals(sFileType) ? new File(sFile).length() : lFileSize);

		byte[] aBuf = new byte[65536];

		// Link entries go as one block with the input size, scan mode "T" when aConverterType is 0
		// and "F" otherwise, and a message built from linkTypeName of aPathInBackupIndex. The
		// upload event is fired before its progress is set to 100.
		if ("L".equals(sFileType))
		{
			LogItem aLogItem = new LogItem();

			String sScanMode = (aConverterType == 0 ? "T" : "F");

			FieldLengthParamList aRequest = new FieldLengthParamList(sUploadPath, backupJob, lInputFileSize, "0", "400", lNewBlockOffset, 0L, sScanMode, -1, aCreator,
					aIcon, aSecurity, aMTime, aCTime, aATime, aPermission, aChecksumCollision, sHash, 0L, sFile, aPathInBackupIndex, aSymlinkType, aTmId, aConverterType,
					statsUpdater.getTotalCount(), statsUpdater.getFileCount(), statsUpdater.getProgressBytes(false), statsUpdater.getTotalSize(), sSourceDrive);

			String pMessage = linkTypeName(aPathInBackupIndex);
			String message = messages.getMessage("BS_GENERAL_MSG", messages.getMessage(sPathInBackup), "[" + pMessage + "]");

			String sMessage = messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", message);
			String sLogMsg = messages.getMessage("BS_GENERAL_MSG",sMessage,aSymlinkCacheFlag);

			aLogItem.setMessage(new LogMessage("info", sLogMsg, aEventAction, false));

			backupSetEvent.fireLogInfoEvent(sLogMsg);
			backupSetEvent.fireLogUploadEvent(aEventFileUploaded);
			aEventFileUploaded.progress = 100;

			aLogItem.setUploadEvent(aEventFileUploaded);

			rpcSession.addFileBlock(aRequest);
			sendBackupBlock();
			rpcSession.removeFileBlocks();

			statsUpdater.countNewObject(currentFile);

			return;
		}
		// Entries of type "T" go as one metadata block with size 0. The progress is set to 100
		// before the upload event fires.
		if ("T".equals(sFileType))
		{
			LogItem aLogItem = new LogItem();

			String sScanMode = sFileType;

			FieldLengthParamList aRequest = new FieldLengthParamList(sUploadPath, backupJob, 0L, "0", "400", lNewBlockOffset, 0L, sScanMode, -1, aCreator, aIcon,
					aSecurity, aMTime, aCTime, aATime, aPermission, aChecksumCollision, sHash, 0L, sFile, aPathInBackupIndex, aSymlinkType, aTmId, aConverterType,
					statsUpdater.getTotalCount(), statsUpdater.getFileCount(), statsUpdater.getProgressBytes(false), statsUpdater.getTotalSize(), sSourceDrive);

			String sMessage = messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", messages.getMessage(sPathInBackup));
			String sLogMsg = messages.getMessage("BS_GENERAL_MSG",sMessage,aSymlinkCacheFlag);

			aEventFileUploaded.progress = 100;
			aLogItem.setUploadEvent(aEventFileUploaded);
			aLogItem.setMessage(new LogMessage("info", sLogMsg, aEventAction, false));

			backupSetEvent.fireLogInfoEvent(sLogMsg);
			backupSetEvent.fireLogUploadEvent(aEventFileUploaded);

			rpcSession.addFileBlock(aRequest);
			lBlockRemainingSize -= aRequest.size();
			sendBackupBlock();

			statsUpdater.countNewObject(currentFile);

			return;
		}
		File pTemp = null;
		String sUploadFile = sFile;
		// A mail in a MAPI set is first exported to a temporary message file, with aIcon passed as
		// the entry id. The export's length replaces both lFileSize and the adjusted size, and the
		// file is deleted in the finally below.
		if ("Microsoft Exchange Mail (MAPI)".equals(backupSet.getBackupSetType()) && "F".equals(sFileType))
		{
			// File MAPI directory for saving MAPI data
			File pMAPI_BACKUP_DIR = new File(backupSet.getTempDir() + File.separator + backupSet.getId());
			if (!pMAPI_BACKUP_DIR.exists())
				FileUtil.mkdirs(pMAPI_BACKUP_DIR, true);
			if (mapiBackupManager == null)
			{
				throw new FileTaskException("MAPIExMessageBackupManager is not created");
			}

			String sMessageStore = new File(sUploadPath).getParent();
			String sMAPI_BACKUP_DIR = pMAPI_BACKUP_DIR.getAbsolutePath();

			String sEntryID_UPLOAD_TEMP = sessionId+"_"+Integer.toHexString(sequenceGenerator.getSequence())+"_upload" ;

			mapiBackupManager.initMapi();
			try
			{
				sUploadFile = mapiBackupManager.saveToMessage(sMessageStore, aIcon, sMAPI_BACKUP_DIR, sEntryID_UPLOAD_TEMP);
			}
			catch (MSExMessageExpt aExp)
			{
				String sLog = "[BackupRequestTask._uploadFiles] " + messages.getMessage("UNEXPECTED_EXCEPTION") + ": " + aExp.getMessage() + ", "
						+ messages.getMessage("MAIL") + " = \"" + displayPath(currentFile) + "\", " + messages.getMessage("DESTINATION") + " = \""
						+ sMAPI_BACKUP_DIR + File.separator + sEntryID_UPLOAD_TEMP + "\"";
				if (MAPIConstants.skipExistingStgFile && aExp instanceof MSExMessageExpt.StgFileAlreadyExistsExpt)
				{
					backupSetEvent.fireLogInfoEvent(sLog);
				}
				else
					backupSetEvent.fireLogWarnEvent(sLog);

				// On export failure the attempt returns as if it were done, so uploadFiles does
				// not retry it.
				return;
			}
			finally
			{
				mapiBackupManager.uninitMapi();
			}

			pTemp = new File(sUploadFile);
			lFileSize = pTemp.length();
			lAdjustedFileSize = lFileSize;

			statsUpdater.countObject(currentFile, false);
			currentFile.setFileSize(lFileSize);
			statsUpdater.countObject(currentFile, true);
		}

		DataOutputStream aDataStream = null;
		ProgressChecksumStream aStream = null;
		// The spooler, which may be null, is handed to the user stream. The finally asks it to
		// remove its staging copy of the upload file.
		StagingSpooler spooler = StagingSpooler.create(backupSet);
		try
		{

		// The stream choice sets the crypto code sent with each block: "0" for a plain read when
		// converting, "8193" for checksum-file uploads, and otherwise the encryptor's type. In
		// that last case compression is turned off for "C" and "CD" entries.
		if (bConvert)
		{
			aStream = new PlainInputStream(sUploadFile, lFileSize, contextHolder.getTransferSettings());
			sCompress = "0";
		}
		else if (bChecksumFileUpload)
		{
			aStream = new CompressedInputReader(sUploadFile, lFileSize, contextHolder.getTransferSettings());
			sCompress = "8193";
		}
		else
		{
			boolean bCompression = backupSet.isCompressionEnabled() && !"C".equals(sFileType) && !"CD".equals(sFileType);

			// With a local copy and a seed file, the stream also writes delta checksums into
			// aSeedFile, and the computed delta block size goes into every request. Otherwise the
			// block size stays -1.
			if (bUseLocalCopy && aSeedFile != null)
			{
				int iCompress = backupSet.getCompressionType();
				iDeltaBlockSize = new DeltaBlockSizer(iCompress).sizeFor(lFileSize);

				File aParent = aSeedFile.getParentFile();
				if (aParent != null)
				{
					if (!FileUtil.exists(aParent))
					{
						if (!FileUtil.mkdirs(aParent, true) && !FileUtil.exists(aParent))
						{
							String sErrMsg = messages.getMessage("DELTA_CHK_ERROR", aParent);
							backupSetEvent.fireLogErrorEvent(sErrMsg);
							throw new IOException(sErrMsg);
						}
					}
				}
				aDataStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(aSeedFile), 65536));
				aStream = backupSet.getUserInputStreamWithChecksum(sUploadFile, lFileSize, aDataStream, iDeltaBlockSize, bCompression, bOverwrite, streamOptions, spooler);
			}
			else
				aStream = backupSet.getUserInputStream(sUploadFile, lFileSize, bCompression, bOverwrite, streamOptions, spooler);

			if (BackupLogger.debug)
			{
				BackupLogger.log("RequestGenerator", "getUserInputStream FileSize " + lFileSize);
			}
			sCompress = backupSet.getEncryptor().getCryptoType();

			if (BackupLogger.debug)
			{
				backupSetEvent.fireInfoEvent("[RequestGenerator] Crypto for " + sUploadPath + " is " + sCompress);
			}
		}
			// First block request, at offset 1. The statistics counters are read here and again
			// for each later block, so every block carries the values current when it was built.
			FieldLengthParamList aRequest = new FieldLengthParamList(sUploadPath, backupJob, lInputFileSize, sCompress, "400", lNewBlockOffset, lAdjustedFileSize,
					sFileType, iDeltaBlockSize, aCreator, aIcon, aSecurity, aMTime, aCTime, aATime, aPermission, aChecksumCollision, sHash, lNumOfDeltaMade, sFile,
					aPathInBackupIndex, aSymlinkType, aTmId, aConverterType, statsUpdater.getTotalCount(), statsUpdater.getFileCount(),
					statsUpdater.getProgressBytes(false), statsUpdater.getTotalSize(), sSourceDrive);

			// Room in bytes left for file data in the current block. The session holds no file
			// blocks here, so this is totalSize less the session's own size.
			long lAvailableBlockSize = totalSize - rpcSession.size();
			iBufferSize = 0;
			int iNewTotalRead = 0, iRead = 0, iPrevPercent = 0;
			// Reads fill aBuf up to one 65,536-byte chunk. A short read is kept at iBufferSize,
			// and the next read asks only for the remaining iReadLimit bytes. Chunks are therefore
			// appended whole unless the block fills or the stream ends.
			int iReadLimit = 65536;
			boolean bFlag = true;

			if (debugEnabled)
			{
				System.out.println(DebugUtil.timestamp() + "[BackupRequestTask][_uploadFiles] sFileType: " + sFileType + ", sUploadPath: " + sUploadPath + ", lFileSize: "
						+ lFileSize);
			}
			// read places its bytes at aBuf[iBufferSize]. A result of -1 ends the loop with any
			// partial chunk still in aBuf[0..iBufferSize).
			while ((iRead = aStream.read(aBuf, iBufferSize, iReadLimit)) != -1)
			{
				if (debugEnabled)
				{
					System.out.println(DebugUtil.timestamp() + "[BackupRequestTask][_uploadFiles] iRead: " + iRead);
				}
				if (cancelled)
					return;
				// A zero-byte read changes nothing, and the loop simply reads again.
				if (iRead == 0)
					continue;
				iNewTotalRead = iBufferSize + iRead;
				// When the block is full, the request built so far is sent without the new bytes,
				// and the buffered bytes open the next block. Example: with 100,000 bytes free, a
				// first full chunk of 65,536 is appended and leaves 34,464. The next full chunk
				// gives 65,536 ≥ 34,464, so block 1 goes out with one chunk and block 2 starts
				// with the second.
				if (iNewTotalRead >= lAvailableBlockSize)
				{
					// send out the data
					iPrevPercent = sendBlock(aRequest, aStream, aEventFileUploaded, sPathInBackup, sUploadPath, aSymlinkCacheFlag, iPrevPercent, true, bFlag);

					// Only a file's first sendBlock passes true as the flag on its progress log
					// line.
					bFlag = false;

					// Block offsets count from 1 and rise by one per block sent, so a three-block
					// file sends offsets 1, 2 and 3 in that order.
					lNewBlockOffset++;

					aRequest = new FieldLengthParamList(sUploadPath, backupJob, lInputFileSize, sCompress, "400", lNewBlockOffset, lAdjustedFileSize, sFileType,
							iDeltaBlockSize, aCreator, aIcon, aSecurity, aMTime, aCTime, aATime, aPermission, aChecksumCollision, sHash, lNumOfDeltaMade, sFile,
							aPathInBackupIndex, aSymlinkType, aTmId, aConverterType, statsUpdater.getTotalCount(), statsUpdater.getFileCount(),
							statsUpdater.getProgressBytes(false), statsUpdater.getTotalSize(), sSourceDrive);
					// Taken after sending, when the session again holds only the header. The bytes
					// written just below are then subtracted from it.
					lAvailableBlockSize = totalSize - rpcSession.size();
					// The carried-over bytes are counted against the new block's room, which was
					// measured just after the send.
					aRequest.appendChunk(aBuf, 0, iNewTotalRead);
					lAvailableBlockSize -= iNewTotalRead;
					aRequest.setTotalReadSize(aStream.getTotalReadSize());// added for delta block size
				}
				else
				{
					// A short read is held back, skipping the reset below, until a full chunk is
					// gathered, the block fills, or the stream ends.
					if (iRead < iReadLimit)
					{
						iBufferSize += iRead;
						iReadLimit -= iRead;
						continue;
					}
					aRequest.appendChunk(aBuf, 0, iBufferSize + iRead);
					aRequest.setTotalReadSize(aStream.getTotalReadSize());// added for delta block size
					lAvailableBlockSize -= (iBufferSize + iRead);
				}
				// Reached after a chunk has been appended, to the current block or a fresh one.
				// The next read therefore starts at the front of aBuf with the full 65,536-byte
				// limit.
				iBufferSize = 0;
				iReadLimit = 65536;

				if (debugEnabled)
				{
					System.out.println(DebugUtil.timestamp() + "[BackupRequestTask][_uploadFiles] RawReadSize=" + aStream.getRawReadSize() + ", TotalReadSize="
							+ aStream.getTotalReadSize());
				}
			}

			// A complete read still ends in ReUploadFileExpt while this task's forced re-upload
			// count is below maxUploadRetries, so uploadFiles starts the file over. Each forced
			// re-upload uses one of uploadFiles's four attempts and its wait. A limit of 4, for
			// example, forces attempts 1 to 4, and the call then fails with FileUploadFailedExpt.
			if (uploadRetryCount < maxUploadRetries)
			{
				uploadRetryCount++;
				throw new ReUploadFileExpt();
			}

			long lRawReadSize = aStream.getRawReadSize();
			// Only VMware Virtualization sets check that the raw bytes read equal the expected
			// size. A mismatch is logged and thrown as ReUploadFileExpt, so uploadFiles makes
			// another attempt.
			boolean bValUploadedSize = ("VMware Virtualization".equals(backupSet.getBackupSetType()) ? true : false);

			if (bValUploadedSize && lFileSize != lRawReadSize)
			{
				String pMsg = messages.getMessage("BS_UPLOADED_FILE_SIZE_INCORRECT", sUploadPath, new Long(lFileSize), new Long(lRawReadSize));
				backupSetEvent.fireLogErrorEvent(pMsg);
				throw new ReUploadFileExpt("File Size Incorrect (Expected Size not equal to Uploaded Size)");
			}

			// For a delta file, the compressed checksum of what was read must match the checksum
			// stored on the file. A mismatch is a FileBackupException, which uploadFiles passes on
			// without a retry.
			if (currentFile.isDeltaFile())
			{
				long lComputedChecksum = currentFile.getCheckSum();
				long lActualChecksum = aStream.getCompressedChecksum();
				if (lComputedChecksum != lActualChecksum)
				{
					String pMsg = messages.getMessage("BS_DELTA_FILE_CHECKSUM_INCORRECT", sUploadPath, new Long(lComputedChecksum), new Long(lActualChecksum));
					throw new FileBackupException(pMsg);
				}
			}

			// send out the data
			aRequest.appendChunk(aBuf, 0, iBufferSize);
			// The final block takes the bytes left in aBuf, the stream's total read size and its
			// checksum. It is sent even when no bytes remain, as for an empty file.
			aRequest.setTotalReadSize(aStream.getTotalReadSize());// added for delta block size
			long sChecksum = aStream.getChecksum();
			aRequest.setChecksum(sChecksum);

			iPrevPercent = sendBlock(aRequest, aStream, aEventFileUploaded, sPathInBackup, sUploadPath, aSymlinkCacheFlag, iPrevPercent, true, bFlag);
			if (retrySendLastBlock)
			{
				backupSetEvent.fireLogInfoEvent("[Debug] retry sending the last block of file \"" + aSymlinkCacheFlag + "\"");
				aEventFileUploaded.message = "[Debug] retry sending the last block";
				backupSetEvent.fireLogUploadEvent(aEventFileUploaded);
				rpcSession.addFileBlock(aRequest);
				sendBackupBlock();
				rpcSession.removeFileBlocks();
			}
			statsUpdater.countNewObject(currentFile);
		}
		finally
		{
			if (aStream != null)
				aStream.close();
			if (spooler != null)
				spooler.removeStagingFile(sUploadFile);
			if (aDataStream != null)
				aDataStream.close();

			if (pTemp != null)
			{
				if (FileUtil.exists(pTemp))
					FileUtil.delete(pTemp);
			}
		}
	}

	/**
	 * Posts one prepared block and updates progress. The stream's percentage is capped at 100 when
	 * bCapPercent is set. The log line and upload event fire only when the percentage differs from
	 * iPrevPercent, whose new value is returned for the next call. After the send, the request is
	 * cleared, and the statistics get only the growth since the last send.
	 */
	private int sendBlock(FieldLengthParamList aRequest, ProgressChecksumStream aStream, FileProgressEvent aEvent, String aMsgKey, String sUploadPath,
			String sDisplayPath, int iPrevPercent, boolean bCapPercent, boolean bFlag) throws InterruptedExpt, QuotaExceededExpt, GroupQuotaExceededExpt, GroupTotalQuotaExceededExpt
	{
		int iPercent;
		// Progress is capped at 100 only when bCapPercent is set; callers pass true here.
		iPercent = aStream.getProgress();

		if (bCapPercent)
		{
			// add in condition to avoid ever more than 100% problem
			if (iPercent > 100)
			{
				iPercent = 100;
			}
		}

		if (BackupLogger.debug)
		{
			BackupLogger.logProgress("RequestGenerator", "uploading " + sUploadPath, Integer.toString(iPercent));
		}
		if (iPrevPercent != iPercent)
		{
			String msg = messages.getMessage(aMsgKey);
			String message = messages.getMessage("BS_GENERAL_PROCESS_SMSG",msg,new Integer( iPercent),sDisplayPath);
			// bFlag goes along with the message; doUploadFiles sets it true only for a file's
			// first block.
			backupSetEvent.fireLogInfoEvent(message, bFlag);
		}

		// send out the data
		rpcSession.addFileBlock(aRequest);
		sendBackupBlock();
		rpcSession.removeFileBlocks();

		aRequest.clear();
		long lRawReadSize = aStream.getRawReadSize();
		long lTotalReadSize = aStream.getTotalReadSize();
		// Example: a raw read count of 300,000 now and 200,000 at the previous send adds 100,000
		// for this block, and the field then moves to 300,000.
		long lRawProgressSize = lRawReadSize - lastRawReadSize;
		long lTotalProgressSize = lTotalReadSize - lastTotalReadSize;
		statsUpdater.addTransfer(currentFile, lRawProgressSize, lTotalProgressSize);
		lastRawReadSize = lRawReadSize;
		lastTotalReadSize = lTotalReadSize;
		if (iPrevPercent != iPercent)
		{
			aEvent.progress = iPercent;
			iPrevPercent = iPercent;
			backupSetEvent.fireLogUploadEvent(aEvent);
		}
		return iPrevPercent;
	}

	/**
	 * Sends the current block to the server, retrying until the reply is accepted or the retry time runs out.
	 */
	protected void sendBackupBlock() throws InterruptedExpt, QuotaExceededExpt, GroupQuotaExceededExpt, GroupTotalQuotaExceededExpt
	{
		try
		{
			// When the upload control switch is set, nothing is sent and the call counts as a
			// success.
			if (UploadControl.skipSending)
				return;
			// The wait starts at one minute and grows by a minute per retry until it reaches five.
			// With the default 30-minute window the sleeps are 60, 120, 180, 240, 300, 300, 300
			// and 300 seconds. After the ninth failed send the elapsed 1,800 s reaches the limit,
			// and ReUploadFileExpt hands the whole file back to uploadFiles.
			long delay = 1000 * 60; // 1 minute
			long timeElapsedMillis = 0;

			// SEQ is the generator's sequence number unless the session holds a file block; that
			// block's own sequence then replaces it.
			rpcSession.set("SEQ", sequenceGenerator.getSequence());
			FieldLengthParamList aRequest = rpcSession.getFirstFileBlock();
			if (aRequest != null)
				rpcSession.set("SEQ", aRequest.getSequence());

			for (int iAttempt = 0;; iAttempt++)
			{
				if (cancelled)
					throw new InterruptedExpt();

				if (timeElapsedMillis >= retryTimeoutMillis)
				{
					throw new ReUploadFileExpt();
				}

				// do the delay after the first attempt.
				if (iAttempt != 0)
				{
					String pStatus = messages.getMessage("BS_RETRY_SENDING_BLOCK", new Long(delay / 1000));
					String sStatus = pStatus + " (" + currentFile.getFullPath() + ")";
					backupSetEvent.fireRetryLogInfoEvent(sStatus);
					FileStatusEvent aStatus = new FileStatusEvent();
					aStatus.message = sStatus;
					aStatus.fileName = currentFile.getFilePath();
					aStatus.progress = -1;
					backupSetEvent.fireLogBackupEvent(aStatus);
					delayer.sleep(delay);
					timeElapsedMillis += delay;
					if (delay < 5 * 60 * 1000)
						delay += 1000 * 60;
				}

				try
				{
					TransferRateMonitor aMeter = TransferRateMonitor.getInstance();
					long lStartTime = System.currentTimeMillis();

					RequestSender aSender = new RequestSender(rpcSession);
					InputStream aStream = aSender.sendOnce();
					try
					{
						// A null reply stream ends the call as a success without reading any
						// reply.
						if (aStream == null)
							return;
						long lEndTime = System.currentTimeMillis();
						// The transfer rate is recorded with the whole session size, over the time
						// from just before the send to the arrival of the reply stream.
						aMeter.recordTransfer(rpcSession.size(),lStartTime,lEndTime);
						BufferedReader aReader = new BufferedReader(new InputStreamReader(aStream));
						try
						{
							parseReply(aReader);
						}
						finally
						{
							aReader.close();
						}
					}
					finally
					{
						if (aStream != null)
						{
							aStream.close();
						}
					}
					// must have no exceptions to " escape " the for-try-catch loop.
					return;
				}
				catch (IOException e1)
				{
					// Network errors and RETRY replies are logged, and the same block is sent
					// again after the next wait.
					String pText = FileBackupException.getStackTraceText(e1);
					backupSetEvent.fireLogInfoEvent(pText);
				}
				catch (ReUploadBlockExpt e1)
				{
					String pText = FileBackupException.getStackTraceText(e1);
					backupSetEvent.fireLogInfoEvent(pText);
				}
				catch (FileBackupException e1)
				{
					String pText = FileBackupException.getStackTraceText(e1);
					backupSetEvent.fireLogInfoEvent(pText);
					if (debugEnabled)
						System.out.println(DebugUtil.timestamp() + "[BackupRequestTask][sendBackupBlock]" + "Fail to upload (" + currentFile.getFullPath() + ") "
								+ "caused by FileBackupException, reason=" + e1.getMessage());
					// A FileBackupException ends the block retries and goes to the caller.
					throw e1;
				}
				catch (Throwable e1)
				{
					String pText = FileBackupException.getStackTraceText(e1);
					backupSetEvent.fireLogInfoEvent(pText);

					if (debugEnabled)
						System.out.println(DebugUtil.timestamp() + "[BackupRequestTask][sendBackupBlock]" + "Fail to upload (" + currentFile.getFullPath() + ") "
								+ "caused by Throwable, reason=" + e1.getMessage());
					// Any other failure is wrapped in ReUploadFileExpt, so uploadFiles restarts
					// the whole file rather than this block.
					ReUploadFileExpt aExp = new ReUploadFileExpt("[BackupRequestTask.sendBackupBlock] Unexpected throwable");
					aExp.initCause(e1);
					throw aExp;
				}
			}
		}
		catch (Throwable aThrown)
		{
			// Rethrown unchanged but unchecked, so checked exceptions missing from the throws
			// clause can still reach callers.
			throw sneakyThrow(aThrown);
		}
	}

	/**
	 * @param aReader
	 *            where the reply is read from.
	 */
	@SuppressWarnings("unused")
	private void parseReply(BufferedReader aReader) throws GroupQuotaExceededExpt, GroupTotalQuotaExceededExpt, JobInterruptedExpt, QuotaExceededExpt,
			ReUploadBlockExpt, ReUploadFileExpt, ServerStoppedExpt, UserNotExistExpt, UserLockedExpt, UserSuspendedExpt,
			ChecksumIncorrectException, IOException
	{
		// Only the first line decides the outcome, compared whole against fixed reply strings. OK
		// returns, and SKIP_OVERWRITE returns after a log line. RETRY makes sendBackupBlock resend
		// the block, and CHECKSUM_INCORRECT makes uploadFiles restart the file. The quota, job and
		// user errors fire their stop events before throwing.
		String sLine = aReader.readLine();
		if ("<Reply><OK/></Reply>".equals(sLine))
		{
			return;
		}

		if (debugEnabled)
			System.out.println(DebugUtil.timestamp() + "[BackupRequestTask][parseReply]" + sLine);

		if ("<Reply><RETRY/></Reply>".equals(sLine))
		{
			throw new ReUploadBlockExpt();
		}
		if ("<Reply><CHECKSUM_INCORRECT/></Reply>".equals(sLine))
		{
			throw new ChecksumIncorrectException();
		}

		if ("<Reply><SKIP_OVERWRITE/></Reply>".equals(sLine))
		{
			String pMessage = messages.getMessage("SKIP_OVERWRITE", currentFile.getFullPath());
			backupSetEvent.fireLogInfoEvent(pMessage);
			return;
		}
		if ("<Reply><QUOTA_EXCEEDED/></Reply>".equals(sLine))
		{
			String pMessage = messages.getMessage("BS_QUOTA_EXCEEDED");
			backupSetEvent.fireInterruptedByQuotaEvent(pMessage);
			backupSetEvent.fireQuotaExceededEvent("<Reply><QUOTA_EXCEEDED/></Reply>");
			throw new QuotaExceededExpt();
		}
		if ("<Reply><GROUP_QUOTA_EXCEEDED/></Reply>".equals(sLine))
		{
			String pMessage = messages.getMessage("BS_GROUP_QUOTA_EXCEEDED");
			backupSetEvent.fireInterruptedByQuotaEvent(pMessage);
			backupSetEvent.fireQuotaExceededEvent("<Reply><GROUP_QUOTA_EXCEEDED/></Reply>");
			throw new GroupQuotaExceededExpt();
		}
		if ("<Reply><GROUP_TOTAL_QUOTA_EXCEEDED/></Reply>".equals(sLine))
		{
			String pMessage = messages.getMessage("GROUP_TOTAL_QUOTA_EXCEEDED");
			backupSetEvent.fireInterruptedByQuotaEvent(pMessage);
			backupSetEvent.fireQuotaExceededEvent("<Reply><GROUP_TOTAL_QUOTA_EXCEEDED/></Reply>");
			throw new GroupTotalQuotaExceededExpt();
		}
		if ("<Reply><JOB_INTERRUPTED/></Reply>".equals(sLine))
		{
			String pMessage = messages.getMessage("JOB_INTERRUPTED");
			backupSetEvent.fireStopByJobInterruptedEvent(pMessage);
			throw new JobInterruptedExpt();
		}
		if ("<ROOT><USER ERROR=\"SERVER_STOPPED\"/></ROOT>".equals(sLine))
		{
			String pMessage = messages.getMessage("SERVER_STOPPED");
			backupSetEvent.fireStopByServerStoppedEvent(pMessage);
			throw new ServerStoppedExpt();
		}
		if ("<ROOT><USER ERROR=\"USER_NOT_EXIST\"/></ROOT>".equals(sLine))
		{
			String pMessage = messages.getMessage("USER_NOT_EXIST");
			backupSetEvent.fireStopByDeleteUserEvent(pMessage);
			throw new UserNotExistExpt();
		}
		if ("<ROOT><USER ERROR=\"USER_LOCKED\"/></ROOT>".equals(sLine))
		{
			String pMessage = messages.getMessage("USER_LOCKED");
			backupSetEvent.fireStopByLockUserEvent(pMessage);
			throw new UserLockedExpt();
		}
		if ("<ROOT><USER ERROR=\"USER_SUSPENDED\"/></ROOT>".equals(sLine))
		{
			String pMessage = messages.getMessage("USER_SUSPENDED");
			backupSetEvent.fireStopByUserSuspendedEvent(pMessage);
			throw new UserSuspendedExpt();
		}
		// Any other line of reply form becomes ReUploadFileExpt with the parsed reason, or with
		// the whole line when no reason is found.
		if (sLine.startsWith("<Reply>") || sLine.indexOf("<ROOT>") > -1)
		{
			String pExpMsg = Reply.parseErrorReason(sLine);
			if ("".equals(pExpMsg))
				pExpMsg = sLine;
			backupSetEvent.fireLogLocalInfoEvent(pExpMsg);
			throw new ReUploadFileExpt(pExpMsg);
		}

		// Text that is not a reply is logged line by line, starting with the first, until the
		// stream ends. It is then handled as a file re-upload.
		do
		{
			backupSetEvent.fireLogLocalErrorEvent(sLine);
		}
		while ((sLine = aReader.readLine()) != null);
		throw new ReUploadFileExpt();
	}

	/**
	 * Marks this task, and its session when one exists, with OVERWRITE=Y. A task built without a
	 * session keeps only the field.
	 */
	protected void setOverwrite()
	{
		overwrite = true;
		if(rpcSession!=null)
		rpcSession.set("OVERWRITE","Y");
	}

	/**
	 * Returns the path as given to the constructor, not affected by later changes to currentFile.
	 */
	public String getFullPath2()
	{
		return fullPath;
	}

	/**
	 * Both arguments are unused. Where WindowsUtil is available, the result of
	 * enableBackupPrivilege is returned.
	 */
	public static boolean enableBackupPrivilege2(BackupSet aBackupSet, BackupSetEvent aBackupSetEvent)
	{
		// On platforms where WindowsUtil is not available, this reports success without doing
		// anything.
		if (WindowsUtil.available)
		{
			WindowsUtil lanLogin = new WindowsUtil();
			// Try to enable backup privilege
			return lanLogin.enableBackupPrivilege();
		}
		return true;
	}

	/**
	 * Impersonates the backup set's LAN user where WindowsUtil is available. It returns false when
	 * the login name or password is missing or empty, or when impersonation throws. In that last
	 * case, when an event object is given, the warning names the domain and login name but not the
	 * password. Without WindowsUtil it returns true without doing anything.
	 */
	public static boolean enableImpersonateUser(BackupSet aBackupSet, BackupSetEvent aBackupSetEvent)
	{
		if (WindowsUtil.available)
		{
			WindowsUtil lanLogin = new WindowsUtil();
			String sLanLoginName = aBackupSet.getLanLoginName();
			if (sLanLoginName == null || "".equals(sLanLoginName))
				return false;
			String sLanPassword = aBackupSet.getLanPassword();
			if (sLanPassword == null || "".equals(sLanPassword))
				return false;

			String sLanDomain = aBackupSet.getLanDomain();
			try
			{
				lanLogin.impersonateUser(sLanDomain, sLanLoginName, sLanPassword);
			}
			catch (Throwable aExp)
			{
				if (aBackupSetEvent != null)
					aBackupSetEvent.fireWarnEvent("[BackupRequestTask.enableImpersonateUser]" + " sLanDomain:" + sLanDomain + " sLanLoginName=" + sLanLoginName + " Error: "
							+ aExp.getMessage());
				return false;
			}
		}
		return true;
	}

	/**
	 * Rethrows any throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable aThrown) throws T
	{
		// The cast to T is erased at runtime, so any throwable passes through. Callers write throw
		// sneakyThrow(...), so the compiler treats that path as ending, and T is inferred as an
		// unchecked type at those calls.
		throw (T) aThrown;
	}
}
