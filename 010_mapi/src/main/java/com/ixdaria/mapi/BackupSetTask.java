/*
 * Coordinates one run of a backup set across its destinations. The constructor pairs each backup
 * event with a destination found in the set's settings. runBackup then checks the backup and delta
 * types, creates one task per destination and submits the tasks to a thread pool sized by the
 * concurrency level. It waits until no thread is running. While they run, the destination tasks
 * call back into this shared object through start, end and clear gates, each backed by a RunState
 * built from the IDs of destinations whose task was created, and keyed by the caller's dstinfo.
 * Power-off, snapshot and IPC states are kept per UUID in maps filled on first request and can
 * carry argument arrays, while the step states exist only after runBackup has registered the
 * destinations.
 */
package com.ixdaria.mapi;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.util.Sleeper;
import com.ixdaria.afc.util.StoppableRunnable;
import com.ixdaria.afc.util.ThreadPool;
import com.ixdaria.afc.vssdatabase.IVSSBasic;
import com.ixdaria.ani.util.VersionUtil;
import com.ixdaria.obx.core.backup.file.FileCache;
import com.ixdaria.obx.core.backup.file.ShadowCopy;
import com.ixdaria.obx.cxp.cloud.AbstractDestination;
import com.ixdaria.obx.cxp.cloud.BackupSet;
import com.ixdaria.obx.cxp.cloud.DestinationSettings;

import lombok.SneakyThrows;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * <p>Runs the backup of a backup set to its destinations and holds the state shared by the
 * per-destination tasks, so that common steps are run only once.</p>
 */
public class BackupSetTask implements StoppableRunnable
{
	/**
	 * Read and reset by consumeStartPending, so only its first caller sees true.
	 */
	private volatile boolean runFlag = true;

	/**
	 * IDs of destinations whose task was created and prepared without error in runBackup; every
	 * RunState built here is given this list.
	 */
	private volatile ArrayList destinationIds = new ArrayList();

	/**
	 * The same destination IDs, but added one by one as each task is handed to the thread pool;
	 * used by the IPC states and terminateRuns.
	 */
	private volatile ArrayList ipcIds = new ArrayList();

	//~--- fields
	private volatile RunState    checkingState;            // only run once

	private volatile RunState    logStartState;             // only run once

	private volatile RunState    preUploadState;           // whether pre-backup and post-backup procedure should be run

	private volatile RunState    shadowCopyState;           // whether Shadow Copy creation and deletion steps must be executed

	private volatile RunState    backupState;          // whether backup should be run

	private volatile RunState    jobState;

	/**
	 * Stays null until runBackup creates it, which is why each quota method checks for null first.
	 */
	private volatile RunState    quotaState  = null;

	private volatile boolean started = false;

	/**
	 * Power-off states keyed by UUID, each created on first request by isRunPowerOff or
	 * setPowerOffArgs.
	 */
	private volatile HashMap            powerOffStates         = new HashMap();

	/**
	 * Keyed by UUID and used only for removing snapshots before the backup, apart from
	 * takeSnapshotStates.
	 */
	private volatile HashMap            removeSnapshotStates   = new HashMap();

	/**
	 * Keyed by UUID; both isRunTakeSnapshot and isRunRemoveSnapshot read it, so the take and
	 * remove decisions for one UUID come from one state.
	 */
	private volatile HashMap            takeSnapshotStates     = new HashMap();

	/**
	 * Keyed by UUID; entries created by isRunStartIpc are IpcRunState objects that also receive
	 * ipcIds.
	 */
	private volatile HashMap            ipcStates              = new HashMap();

	/**
	 * One JobHandler per dstinfo, stored and read by the destination tasks.
	 */
	private volatile HashMap            jobHandlers            = new HashMap();

	/**
	 * Read and reset by consumeInitPending, so only its first caller sees true.
	 */
	private volatile boolean           initPending            = true;

	/**
	 * Set by the first tryTerminate call and never cleared.
	 */
	private volatile boolean           terminated           = false;

	private volatile Object            lastEvent              = null;

	private volatile ShadowCopy        shadowCopy;

	private volatile SourceTask               sourceTask;

	private volatile TargetTask               targetTask;

	private volatile IVSSBasic         vssBasic;

	private volatile HashMap           contextMap;

	private volatile HashMap           attributeMap;

	protected int                       concurrencyLevel;

	/**
	 * DestinationTarget pairs, one for each event whose destination ID is found in the set's
	 * destination settings, in event order.
	 */
	protected ArrayList                 destinationEvents;

	/**
	 * Either the events given to the constructor or one built per destination of the set.
	 */
	protected List           backupSetEvents;

	protected ArrayList reportList;

	protected ArrayList warningList;

	private ThreadPool threadPool;

	protected BackupSet           backupSet;

	protected String                  sessionId;

	protected String                  backupType;

	protected String                  deltaType;

	private BackupOptions backupOptions;

	private boolean                   scheduled;

	protected long                   startTime;

	protected BackupJobLog           logger;

	/**
	 * Guards only the lazy creation of logger.
	 */
	protected Object                 lock = new Object();

	protected BackupStatsStore                   statsStore;

	protected FileCache                                              fileCache = null;

	private String                    statsKey;

	private ArrayList                 prevJobInfo;

	Boolean                           cancelled = false;

	/**
	 * Built in runBackup: each created destination task mapped to {dstinfo, destination ID}; a
	 * LinkedHashMap keeps destination order for submission and notification.
	 */
	private Map                       eventListeners;

	private QuotaOptions        quotaOptions = new QuotaOptions(false, false, null);

	public boolean                    finished = false;

	protected BackupCommand                           owner;

	/**
	 * Added to every destination event for the length of runBackup and removed in its finally
	 * block.
	 */
	private EventListener interruptListener = new InterruptForwarder(this);

	//~--- constructors
	public BackupSetTask(BackupCommand owner, FileCache fileCache, BackupSet backupSet, String sessionId, String backupType,
						   List events, String deltaType, boolean scheduled, long startTime, BackupOptions backupOptions)
	{

		this.owner  = owner;
		this.backupSet = backupSet;
		this.fileCache = fileCache;

		// The concurrency level comes from the destination settings only when the profile allows
		// concurrent backups; e.g. a setting of 3 with concurrency disallowed still gives 1.
		DestinationSettings destinationSettings = backupSet.getDestinationSettings();

		// Allow multiple concurrent backups
		concurrencyLevel = this.owner.getProfile().isConcurrentBackupAllowed() ? destinationSettings.getConcurrencyLevel() : 1;

		// Given events are used as they are; a null list is replaced by one new event per
		// destination of the set.
		backupSetEvents = ( events != null ) ? events : buildEvents(backupSet);
		destinationEvents = new ArrayList();

		Iterator it = backupSetEvents.iterator();

		while (it.hasNext())
		{
			BackupSetEvent       event           = (BackupSetEvent) it.next();
			AbstractDestination destination = destinationSettings.getDestination(event.getDestinationID());

			// Events whose destination ID is not in the settings are dropped, so destinationEvents
			// can be shorter than backupSetEvents.
			if (destination != null)
			{
				destinationEvents.add(new DestinationTarget(destination, event));
			}
		}

		// Created after concurrencyLevel is known, since the pool is sized from it.
		this.threadPool = new ThreadPool(concurrencyLevel);
		this.sessionId       = sessionId;
		this.backupType  = backupType;
		this.deltaType     = deltaType;
		this.backupOptions = backupOptions;
		this.scheduled     = scheduled;
		this.startTime    = startTime;
		this.statsStore  = this.owner.getStatsStore();
	}

	public BackupSet getBackupSet()
	{
		return backupSet;
	}

	public FileCache getFileCache()
	{
		return fileCache;
	}

	public BackupJobLog getLogger()
	{
		synchronized (lock)
		{
			// Created on first call under lock, so concurrent destination tasks share one job log
			// for this session.
			if (logger == null)
			{
				logger = BackupTask.getJobLog(owner, backupSet, sessionId);
			}

			return logger;
		}
	}
	
	

	//~--- methods
	@SneakyThrows
	protected StoppableRunnable createDestinationTask(String backupSetID, String backupSetName, String type, AbstractDestination destination, BackupSetEvent event) {
		String    prefix = "";

		// The task is chosen by the type passed in (runBackup passes the backup set type); any
		// other type throws an exception with a localized message naming the type, set name and
		// ID, which @SneakyThrows lets escape without a throws clause.
		if ("Cloud File".equals(type)) {
			return new CloudFileBackupTask(owner, fileCache, backupSet, sessionId, backupType, event, deltaType, this, destination);
		} else if ("Office 365 Exchange Online".equals(type)) {
			return new O365ExchangeBackupTask(owner, fileCache, backupSet, sessionId, backupType, event, deltaType, this, destination);
		} else {			
			String message = "";
			message = message + BackupMessages.resources.getMessage("BACKUP_TYPE_NOT_YET_IMPLEMENTED", owner.getLocale(), new Object[] { type, backupSetName, backupSetID });
		
			throw new Exception(message);
		}

	}



	@SneakyThrows
	private void runBackup() {
	
		finished = false;
		String    prefix = "";
			
		// With no destinations the run stops at once, before any check, log entry or listener
		// registration.
		if (destinationEvents == null || destinationEvents.size() == 0) {
				throw new Exception(prefix + BackupMessages.resources.getMessage("NO_DESTINATIONS_FOUND", owner.getLocale()));
		}
				
		// Runs first because it may change backupType, which the destination tasks receive when
		// they are created below.
		this.checkDatabaseType();
		
		// An empty delta type falls back to the set's own before checkDeltaSettings, which may
		// still force it to "F".
		if ("".equals(deltaType)) {
			deltaType = backupSet.getDeltaType();
		}
				
		checkDeltaSettings();
		
		owner.setCurrentStep("LogBackup");
		
		logStartBackup();

		try {

			// Rebuilt on each run, so notifyDestinations only reaches this run's tasks.
			eventListeners = new LinkedHashMap();

			for (Iterator ite = destinationEvents.iterator(); ite.hasNext();) {
				final DestinationTarget          destinationTarget = (DestinationTarget) ite.next();
				final AbstractDestination               destination   = destinationTarget.getDestination();
				final BackupSetEvent event         = destinationTarget.getEvent();
				
				// Every event gets the shared interrupt forwarder, so an interrupt on one
				// destination is passed to all of them.
				event.addListener(interruptListener);

				String type      = destination.getType();
				String setType = backupSet.getType();
				
				final String setName = backupSet.getName();
				final String setID   = backupSet.getID();
				
				try {
				
					// dstinfo identifies this destination in every shared-state call, in the form
					// name-ID-type@hash of the destination object.
					final String dstinfo = setName + "-" + setID + "-" + type + "@" + destination.hashCode();

					StoppableRunnable backupTask = createDestinationTask(setID, setName, setType, destination, event);

					// Only BackupTask instances are prepared, and always before the start-ready
					// event is fired.
					if (backupTask instanceof BackupTask) {
						((BackupTask) backupTask).prepare();

					}

					event.fireStartBackupReadyEvent("");
					
					String destinationId = destinationTarget.getDestination().getID();
					
					eventListeners.put(backupTask, new String[] {dstinfo, destinationId});
					// The ID is recorded only after creation and preparation succeed, so a failing
					// destination is left out of every RunState.
					addDestinationId(destinationId);
	
					
				} catch (Exception e) {
					
					// A failure is reported only on this destination's event; the loop carries on
					// with the next destination.
					event.firePreBackupError(e.getMessage());
					
				}
				
				
			} // end for 
			
			

			// Built once every destination ID is known and before any task is submitted, so a
			// running task never finds these states null.
			checkingState    = new RunState(this.destinationIds);
			logStartState = new RunState(this.destinationIds);
			preUploadState  = new RunState(this.destinationIds);

			shadowCopyState = new RunState(this.destinationIds);
			backupState   = new RunState(this.destinationIds);
			jobState        = new RunState(this.destinationIds);
			quotaState = new RunState(this.destinationIds);
				

			Set set = eventListeners.entrySet();

			Iterator iterator  = set.iterator();

			// Submission follows the LinkedHashMap order; a failure for one task is printed and
			// the rest are still submitted.
			while (iterator.hasNext()) {
				try {
					Map.Entry entry = (Map.Entry) iterator.next();

					String[] values = (String[]) entry.getValue();

					threadPool.execute( (StoppableRunnable) entry.getKey(), values[0] );
					// Added after the task is submitted, unlike destinationIds, which is complete
					// before any submission.
					addIpcId(values[1]);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} finally {
			// Runs even when task creation throws: it polls once a second until the pool reports
			// no running thread, then logs the end and detaches the interrupt forwarder.
			while (hasPendingThreads()) {
				new Sleeper().sleep(1000L);
			}

			logEndBackup();
		
			for (Iterator ite = destinationEvents.iterator(); ite.hasNext();) {
				((DestinationTarget) ite.next()).getEvent().removeListener(interruptListener);
			}
		}
	}

	@Override
	public void run()  {
		// Catching Throwable keeps every failure, including those let through by @SneakyThrows,
		// inside this runnable; it is only printed to standard error.
		try {
			runBackup();
		} catch (Throwable t) {
			t.printStackTrace(System.err);
		}
	}
	
	
	
	/**
	 * Ensures pre-backup and post backup procedure run only once for the run.
	 */
	public boolean isRunPreUpload(String dstinfo)
	{
		// Locks the state object itself rather than this task, so gates of different steps don't
		// block one another; preUploadState is null until runBackup creates it.
		synchronized (preUploadState)
		{
			return preUploadState.shouldStart(dstinfo, "isRunPreUpload");
		}
	}

	public boolean isRunPostUpload(String dstinfo)
	{
		// Paired with isRunPreUpload: the same state answers the end question for the calling
		// dstinfo.
		synchronized (preUploadState)
		{
			return preUploadState.shouldEnd(dstinfo, "isRunPostUpload");
		}
	}

	/**
	 * Returns true when the leaving destination is the last, so it runs the post-backup procedure.
	 */
	public boolean clearPreRunUpload(String dstinfo)
	{
		synchronized (preUploadState)
		{
			return preUploadState.clear(dstinfo, "clearPreRunUpload");
		}
	}

	public synchronized boolean tryTerminate()
	{
		// Only the first call returns true, so just one caller goes on to terminate.
		if (terminated)
		{
			return false;
		}
		else
		{
			terminated = true;
			return true;
		}
	}

	public synchronized boolean isRunPowerOff(String dstinfo, String uuid)
	{
		// The state for a UUID is created on first request from the current destinationIds; later
		// calls for that UUID share it.
		RunState state = (RunState) powerOffStates.get(uuid);

		if (state == null)
		{
			state = new RunState(this.destinationIds);
			powerOffStates.put(uuid, state);
		}

		return state.shouldStart(dstinfo, "isRunPowerOff : " + uuid);
	}

	public synchronized boolean isRunPowerOn(String dstinfo, String uuid)
	{
		// Returns false when isRunPowerOff was never called for this UUID, since there is no state
		// to end.
		RunState state = (RunState) powerOffStates.get(uuid);

		if (state != null)
		{
			return state.shouldEnd(dstinfo, "isRunPowerOn : " + uuid);
		}
		else
		{
			return false;
		}
	}

	public synchronized void clearRunPowerOff(String dstinfo)
	{
		// Removes the calling dstinfo from every power-off state, whatever its UUID.
		Iterator i = powerOffStates.entrySet().iterator();

		while (i.hasNext())
		{
			Map.Entry  entry = (Map.Entry)  i.next();
			RunState state = (RunState)  entry.getValue();

			state.clear(dstinfo, "clearRunPowerOff");
		}
	}

	public synchronized Object[] getPowerOffArgs(String uuid)
	{
		return getArgs(powerOffStates, uuid);
	}

	public synchronized void setPowerOffArgs(String uuid, Object[] args)
	{
		putArgs(powerOffStates, uuid, args);
	}

	public synchronized ArrayList getAllPowerOffArgs() {
		return collectArgs(powerOffStates);
	}

	private synchronized Object[] getArgs(HashMap argsMap, String key)
	{
		// Returns null for a null key, a null or empty map, an unknown key, or a state holding no
		// arguments.
		if ( (key == null) ||
			 (argsMap == null) ||
			 (argsMap.size() <= 0) )
		{
			return null;
		}

		RunState state = (RunState) argsMap.get(key);

		Object[]     args = null;

		if (state != null)
		{
			args = state.getArgs();
		}

		return args;
	}

	private synchronized void putArgs(HashMap argsMap,
										 String key,
										 Object[] args)
	{
		// A null key or map is ignored; an unknown key gets a new state, so arguments can be
		// stored before any start call.
		if ( (key == null) || (argsMap == null) )
		{
			return;
		}

		RunState state = (RunState) argsMap.get(key);

		if (state == null)
		{
			state = new RunState(this.destinationIds);
			argsMap.put(key, state);
		}

		state.setArgs(args);
	}

	private synchronized ArrayList collectArgs(HashMap argsMap)
	{
		ArrayList    argsList = new ArrayList();

		if ( (argsMap != null) && (argsMap.size() > 0) )
		{
			Iterator i = argsMap.entrySet().iterator();

			while (i.hasNext())
			{
				Map.Entry  entry = (Map.Entry)  i.next();
				RunState state = (RunState)  entry.getValue();
				Object[]   args  = state.getArgs();

				// Null or empty arrays are skipped; the result is never null, only possibly empty.
				if ( (args != null) && (args.length > 0) )
				{
					argsList.add(args);
				}
			}
		}

		return argsList;
	}

	public synchronized boolean isRunRemoveSnapshotBeforeBackup(String dstinfo, String uuid)
	{
		// Same lazy per-UUID creation as isRunPowerOff, but in removeSnapshotStates.
		RunState state = (RunState) removeSnapshotStates.get(uuid);

		if (state == null)
		{
			state = new RunState(this.destinationIds);
			removeSnapshotStates.put(uuid, state);
		}

		return state.shouldStart(dstinfo, "isRunRemoveSnapshotBeforeBackup : " + uuid);
	}

	public synchronized void clearRemoveSnapshotBeforeBackup(String dstinfo)
	{
		Iterator i = removeSnapshotStates.entrySet().iterator();

		while (i.hasNext())
		{
			Map.Entry  entry = (Map.Entry)  i.next();
			RunState state = (RunState)  entry.getValue();

			state.clear(dstinfo, "clearRemoveSnapshotBeforeBackup");
		}
	}

	public synchronized boolean isRunTakeSnapshot(String dstinfo, String uuid)
	{
		RunState state = (RunState) takeSnapshotStates.get(uuid);

		if (state == null)
		{
			state = new RunState(this.destinationIds);
			takeSnapshotStates.put(uuid, state);
		}

		return state.shouldStart(dstinfo, "isRunTakeSnapshot : " + uuid);
	}

	public synchronized boolean isRunRemoveSnapshot(String dstinfo, String uuid)
	{
		// Reads takeSnapshotStates, so the remove decision ends the state opened by
		// isRunTakeSnapshot for this UUID; false when no take was asked for.
		RunState state = (RunState) takeSnapshotStates.get(uuid);

		if (state != null)
		{
			return state.shouldEnd(dstinfo, "isRunRemoveSnapshot : " + uuid);
		}
		else
		{
			return false;
		}
	}

	public synchronized void clearRunTakeSnapshot(String dstinfo)
	{
		Iterator i = takeSnapshotStates.entrySet().iterator();

		while (i.hasNext())
		{
			Map.Entry  entry = (Map.Entry)  i.next();
			RunState state = (RunState)  entry.getValue();

			state.clear(dstinfo, "clearRunTakeSnapshot");
		}
	}

	public synchronized Object[] getTakeSnapshotArgs(String uuid)
	{
		return getArgs(takeSnapshotStates, uuid);
	}

	public synchronized void setTakeSnapshotArgs(String uuid, Object[] args)
	{
		putArgs(takeSnapshotStates, uuid, args);
	}

	public synchronized ArrayList collectTakeSnapshotArgs() {
		return collectArgs(takeSnapshotStates);
	}

	// IPC
	public synchronized boolean isRunStartIpc(String dstinfo, String uuid)
	{
		RunState state = (RunState) ipcStates.get(uuid);

		if (state == null)
		{
			// Unlike the other step maps, IPC states receive both ID lists.
			state = new IpcRunState(this.destinationIds, this.ipcIds);
			ipcStates.put(uuid, state);

		}

		return state.shouldStart(dstinfo, "isRunStartIpc : " + uuid);
	}

	public synchronized boolean isRunStopIpc(String dstinfo, String uuid)
	{
		RunState state = (RunState) ipcStates.get(uuid);

		if (state != null)
		{
			return state.shouldEnd(dstinfo, "isRunStopIpc : " + uuid);
		}
		else
		{
			return false;
		}
	}

	public synchronized void clearRunIpc(String dstinfo)
	{
		Iterator i = ipcStates.entrySet().iterator();

		while (i.hasNext())
		{
			Map.Entry  entry = (Map.Entry)  i.next();
			RunState state = (RunState)  entry.getValue();

			state.clear(dstinfo, "clearRunIpc");
		}
	}

	public synchronized void setIpcArgs(String dstinfo, String uuid, Object[] args)
	{
		// dstinfo is not used; arguments are stored per UUID only.
		putArgs(ipcStates, uuid, args);
	}

	public synchronized Object[] getIpcArgs(String uuid)
	{
		return getArgs(ipcStates, uuid);
	}

	public synchronized ArrayList collectIpcArgs()
	{
		return collectArgs(ipcStates);
	}

	// JobHandler
	public synchronized JobHandler getJobHandler(String dstinfo)
	{
		// Null until setJobHandler has stored a handler for this dstinfo.
		return (JobHandler) jobHandlers.get(dstinfo);
	}

	public synchronized void setJobHandler(String dstinfo, JobHandler jobH)
	{
		jobHandlers.put(dstinfo, jobH);
	}

	public boolean isRunChecking(String dstinfo)
	{
		// Same per-state locking as isRunPreUpload; checkingState is null until runBackup creates
		// it.
		synchronized (this.checkingState)
		{
			return this.checkingState.shouldStart(dstinfo, "isRunChecking");
		}
	}
	
	public boolean isLogStartMessage(String dstinfo)
	{
		synchronized (this.logStartState)
		{
			return this.logStartState.shouldStart(dstinfo, "isLogStartMessage");
		}
	}

	public boolean isRunInitJob(String dstinfo)
	{
		synchronized (this.jobState)
		{
			return this.jobState.shouldStart(dstinfo, "isRunInitJob");
		}
	}

	public boolean isRunEndJob(String dstinfo)
	{
		synchronized (this.jobState)
		{
			return this.jobState.shouldEnd(dstinfo, "isRunEndJob");
		}
	}

	public boolean isRunStartShadowCopy(String dstinfo)
	{
		synchronized(this.shadowCopyState)
		{
			return this.shadowCopyState.shouldStart(dstinfo, "isRunStartShadowCopy");
		}
	}

	public boolean isRunEndShadowCopy(String dstinfo)
	{
		synchronized(this.shadowCopyState)
		{
			return this.shadowCopyState.shouldEnd(dstinfo, "isRunEndShadowCopy");
		}
	}

	public void clearRunShadowCopy(String dstinfo)
	{
		synchronized(this.shadowCopyState)
		{
			this.shadowCopyState.clear(dstinfo, "clearRunShadowCopy");
		}
	}

	public void resetShadowCopy()
	{
		synchronized(this.shadowCopyState)
		{
			// Locks the same object as the shadow copy gates, so a reset can't interleave with a
			// start, end or clear.
			this.shadowCopyState.reset();
		}
	}

	synchronized public void terminateRuns(String exceptionString)
	{
		// Terminates the states for both ID lists through RunState.terminateAll, then wakes
		// threads waiting on this object; notifyAll needs the monitor, which synchronized
		// provides.
		RunState.terminateAll(this.destinationIds, exceptionString, "runTerminate");
		RunState.terminateAll(this.ipcIds, exceptionString, "runTerminate");
		notifyAll();
	}

	// Backup Quota related
	synchronized public boolean isRunStartBackupQuota(String dstinfo)
	{
		// Before runBackup creates quotaState this answers false instead of failing.
		return (this.quotaState != null) &&
				this.quotaState.shouldStart(dstinfo, "isRunStartBackupQuotaUtil");
	}

	synchronized public boolean isRunStopBackupQuota(String dstinfo)
	{
		boolean result = ( (this.quotaState != null) &&
						  this.quotaState.shouldEnd(dstinfo, "isRunStopBackupQuotaUtil"));
		return result;
	}

	synchronized public void clearBackupQuotaUsage(String dstinfo)
	{
		if (this.quotaState != null)
		{
			this.quotaState.clear(dstinfo, "clearLogBackupSetQuotaUsage");
		}
	}

	synchronized public void addBackupQuotaUsage(Object usageObj)
	{
		if (this.quotaState != null)
		{
			// Replaces any stored arguments with a one-element array, so only the latest usage
			// object is kept.
			this.quotaState.setArgs(new Object[]
							  {usageObj});
		}
	}

	synchronized public Object getBackupQuotaUsage()
	{
		if (this.quotaState != null)
		{
			Object[]     argumentsArray = this.quotaState.getArgs();
			// Returns the usage stored by addBackupQuotaUsage, or null when there is no state or
			// nothing stored.
			if ( (argumentsArray != null) && (argumentsArray.length > 0))
			{
				return argumentsArray[0];
			}
		}

		return null;
	}

	// Backup Run Start

	synchronized public boolean claimStart()
	{
		// Only the first call returns true.
		if (this.started)
		{
			return false;
		}
		else
		{
			this.started = true;
			return true;
		}
	}

	synchronized public boolean consumeStartPending()
	{
		// Returns the flag's value and clears it in finally, so the first call returns true and
		// every later call false.
		try
		{
			return this.runFlag;
		}
		finally
		{
			this.runFlag = false;
		}
	}

	synchronized public boolean consumeInitPending()
	{
		// Same pattern as consumeStartPending: true for the first call only.
		try
		{
			return this.initPending;
		}
		finally
		{
			this.initPending = false;
		}
	}

	public BackupOptions getBackupOptions() {
		return backupOptions;
	}

	@Override
	public void shutdown() {
		threadPool.shutdown(true, false);
	}

	public ShadowCopy getShadowCopy()
	{
		return shadowCopy;
	}

	public void setShadowCopy(ShadowCopy shadowCopy)
	{
		this.shadowCopy = shadowCopy;
	}

	public SourceTask getSourceTask()
	{
		return sourceTask;
	}

	public void setSourceTask(SourceTask sourceTask)
	{
		this.sourceTask = sourceTask;
	}

	public TargetTask getTargetTask()
	{
		return targetTask;
	}

	public void setTargetTask(TargetTask targetTask)
	{
		this.targetTask = targetTask;
	}

	protected void startTasks() {

		// Starts only the tasks that were set, source before target.
		if (sourceTask != null) {
			sourceTask.start();
		}

		if (targetTask != null) {
			targetTask.start();
		}
	}

	protected void stopTasks() {

		// Stops them in the same order as startTasks; unset tasks are skipped.
		if (sourceTask != null) {
			sourceTask.stopTask();
		}

		if (targetTask != null) {
			targetTask.stopTask();
		}
	}

	public IVSSBasic getVssBasic()
	{
		return vssBasic;
	}

	public void setVssBasic(IVSSBasic vssBasic)
	{
		this.vssBasic = vssBasic;
	}

	public HashMap getContextMap()
	{
		return contextMap;
	}

	public void setContextMap(HashMap contextMap)
	{
		this.contextMap = contextMap;
	}

	public HashMap getAttributeMap()
	{
		return attributeMap;
	}

	public void setAttributeMap(HashMap attributeMap)
	{
		this.attributeMap = attributeMap;
	}

	public ArrayList getReportList()
	{
		return reportList;
	}

	public void setReportList(ArrayList reportList)
	{
		// Stores a copy, so later changes to the caller's list are not seen; a null list throws
		// NullPointerException.
		this.reportList = new ArrayList(reportList);
	}

	public ArrayList getWarningList()
	{
		return warningList;
	}

	public void setWarningList(ArrayList warningList)
	{
		// Copied the same way as the report list.
		this.warningList = new ArrayList(warningList);
	}

	public QuotaOptions getQuotaOptions()
	{
		return quotaOptions;
	}

	public void setQuotaOptions(QuotaOptions quotaOptions)
	{
		this.quotaOptions = quotaOptions;
	}

	public boolean isScheduled() {
		return scheduled;
	}

	/**
	 * Group the destinations; all destinations are currently put into the same group
	 * @return a Map from group name to the list of destinations in it
	 */
	public Map groupDestinationsByType() {

		// Every destination goes under the empty key, so the map holds one entry, or none when
		// there are no destinations.
		String                  name   = "";

		Map     destMap = new TreeMap();
		ArrayList destinations;

		for (Iterator ite = destinationEvents.iterator(); ite.hasNext(); ) {
			DestinationTarget target = (DestinationTarget) ite.next();
			AbstractDestination      dest   = target.getDestination();

			destinations = (ArrayList) destMap.get(name);

			if (destinations == null) {
				destinations = new ArrayList();
				destMap.put(name, destinations);
			}

			destinations.add(dest);
		}

		return destMap;
	}

	/**
	 * To check if the destinations form at most one group
	 *
	 * @return true if there is at most one destination group, false otherwise
	 */
	public boolean hasSingleGroup() {
		Map destMap = groupDestinationsByType();

		// With the grouping above this is always true.
		if (destMap.size() <= 1) {
			return true;
		} else {
			return false;
		}
	}

	public boolean hasPendingThreads() {
		// The finally block of runBackup polls this until it returns false.
		return threadPool.getRunningCount() > 0;
	}

	public synchronized ArrayList getDestinationEvents() {
		return destinationEvents;
	}

	public synchronized Object getLastEvent() {
		return lastEvent;
	}

	public synchronized void setLastEvent(Object event) {
		lastEvent = event;
	}

	public boolean isRunBackup(String dstinfo) {
		synchronized (backupState) {
			return backupState.shouldStart(dstinfo, "isRunBackup");
		}
	}

	public boolean isEndBackup(String dstinfo) {
		synchronized (backupState) {
			return backupState.shouldEnd(dstinfo, "isEndBackup");
		}
	}

	public void clearEndBackup(String dstinfo) {
		synchronized (backupState) {
			backupState.clear(dstinfo, "clearEndBackup");
		}
	}


	private static final List buildEvents(BackupSet backupSet) {
		// One event per destination, in the order of the settings' destination list.
		List                    events    = new LinkedList();
		DestinationSettings destSets = backupSet.getDestinationSettings();
		List destinations = destSets.getDestinationList();

		for (Iterator ite = destinations.iterator(); ite.hasNext(); ) {
			AbstractDestination dest = (AbstractDestination) ite.next();
			events.add(new BackupSetEvent(dest.getID()));
		}

		return events;
	}

	private synchronized void addDestinationId(String id) {
		// Synchronized on this, the same monitor as the other synchronized methods.
		destinationIds.add(id);
	}

	private synchronized void addIpcId(String id) {
		ipcIds.add(id);
	}

	//--------------------------------------------------------------
	// prev job running related
	//--------------------------------------------------------------
	public void loadPrevJobInfo() {
		// A failure is logged to the activity log and not thrown; statsKey and prevJobInfo then
		// keep their earlier values.
		try {
			statsKey = statsStore.getLastJobId("BACKUP_STATISTICS", backupSet.getID());
            prevJobInfo = statsStore.loadJobInfo(backupSet.getID(), statsKey);
		} catch (Exception e) {
			String msg = BackupMessages.resources.getMessage("FAILED_TO_GET_PREVIOUS_BACKUP_JOB", owner.getLocale(), new Object[] {
										 e.getMessage()});
			owner.getActivityLog().error("BackupSetCmd.getPrevJobInfo", "Report", msg);
		}
	}

	public String getStatsKey() {
		return statsKey;
	}

	public void savePrevJobInfo() {
		// Writes only when a non-empty key and non-empty job info were loaded.
		if (statsKey != null && statsKey.length() > 0 && prevJobInfo != null && prevJobInfo.size() > 0) {
			try {
				statsStore.saveJobInfo(backupSet.getID(), statsKey, prevJobInfo);
			} catch (IOException e) {
				String msg = BackupMessages.resources.getMessage("FAILED_TO_SET_PREVIOUS_BACKUP_JOB_STATUS", owner.getLocale(), new Object[] {
											 e.getMessage()});
				owner.getActivityLog().error("BackupSetCmd.setPrevJobEndStatus", "Report", msg);
			}
		}
	}

	private void checkDatabaseType()
		throws IOException
	{
		if ("DATABASE".equals(backupType)) {
			return; // Type is already changed. No need to recheck this again!
		}

		String backupSetType       = backupSet.getType();
		
		// Only these five set types are checked; any other set keeps the requested backup type.
		if (!"Microsoft Exchange Server".equals(backupSetType)
			&& !"Microsoft SQL Server".equals(backupSetType)
			&& !"Microsoft Windows Virtualization".equals(backupSetType)
			&& !"Oracle Database Server".equals(backupSetType)
			&& !"Lotus Domino".equals(backupSetType)) {
			return;
		}

		String               bsid      = backupSet.getID();
		String               lastJob   = null;
		String               lastType  = null;
		// Every destination's last job ID is compared with the first one's: e.g. J1, J1 keeps the
		// type, while J1, J2, or an empty ID for a new destination, switches to DATABASE and ends
		// the check.
		for (final Iterator ite = destinationEvents.iterator(); ite.hasNext(); ) {
			final DestinationTarget          target    = (DestinationTarget) ite.next();
			final AbstractDestination               dest      = target.getDestination();
			final String                            id        = dest.getID();
			final String                            backupDest= dest.getName();
			try
			{
				final String  currLastJob = statsStore.getDestinationLastJobId("BACKUP_STATISTICS", bsid, id);
				if (lastJob == null) {
					lastJob = currLastJob;
				}
				if (lastType == null) {
					// Holds the first destination's name, used in the mismatch message.
					lastType = backupDest;
				}

				if ("".equals(currLastJob))
				{
					final BackupJobLog logger = getLogger();
					logger.warn("[-] " + BackupMessages.resources.getMessage("RUN_DATABASE_BACKUP_NEW_DESTINATION", owner.getLocale(), new Object[] {
									   backupDest, backupType, "DATABASE"
									   }));
					backupType = "DATABASE";
					return;
				}
				else if (!lastJob.equals(currLastJob))
				{
					final BackupJobLog logger = getLogger();
					logger.warn("[-] " + BackupMessages.resources.getMessage("RUN_DATABASE_BACKUP_LAST_JOB_MISMATCH", owner.getLocale(), new Object[] {
									   backupDest, currLastJob, lastType, lastJob, backupType, "DATABASE"
									   }));
					backupType = "DATABASE";
					return;
				}
			}
			catch (final IOException e)
			{
				// A lookup failure is logged and ends the check without changing the type, so the
				// SQL Server checks below are skipped too.
				final BackupJobLog logger = getLogger();
				logger.warn("[-] " + BackupMessages.resources.getMessage("FAILED_TO_GET_LAST_BACKUP_JOB", owner.getLocale(), new Object[] {
								 backupDest, backupType
								 }));
				return;
			}
		}

		// Reached only when all destinations share one non-empty last job; that job's log decides:
		// an agent version below the threshold for this edition, or a last job flagged as full,
		// switches to DATABASE.
		if ("Microsoft SQL Server".equals(backupSetType)) {
			final BackupJobLog lastLogger = BackupTask.getJobLog(owner, backupSet, lastJob);
			if (!VersionUtil.isAtLeast(lastLogger.getAgentVersion(), owner.isServerEdition() ? "7.7.1.6" : "2.2.3.1")) {
				final BackupJobLog logger = getLogger();
				logger.warn("[-] " + BackupMessages.resources.getMessage("MSG_WITH_REASON", owner.getLocale(), new Object[] {
								  BackupMessages.resources.getMessage("DB_CHANGE_BACKUP_TYPE", owner.getLocale(), new Object[] { backupType, "DATABASE" }),
								  BackupMessages.resources.getMessage("MSSQL_DB_FULL_BACKUP_DATA_UPGRADE", owner.getLocale())
			                      }));
				backupType = "DATABASE";
			} else if (lastLogger.isFullBackupFlagged()) {
					final BackupJobLog logger = getLogger();
					logger.warn("[-] " + BackupMessages.resources.getMessage("MSG_WITH_REASON", owner.getLocale(), new Object[] {
									     BackupMessages.resources.getMessage("DB_CHANGE_BACKUP_TYPE", owner.getLocale(), new Object[] { backupType, "DATABASE" }),
									     BackupMessages.resources.getMessage("MSSQL_DB_LAST_BACKUP_SET_FULL_BACKUP", owner.getLocale())
									 }));
					backupType = "DATABASE";
			}
		}
	}

	private void checkDeltaSettings()
	{
		// A full delta type needs no check.
		if ("F".equals(deltaType))
		{
			return;
		}

		String reason = null;
		// The set's own in-file delta setting is checked before the owner's permission, so its
		// reason is the one logged when both apply.
		if (!backupSet.getInFileDeltaSettings().isEnabled())
		{
			reason = BackupMessages.resources.getMessage("BS_DELTA_BLOCK_NOT_ENABLED_IN_BS_SETTING", owner.getLocale());
		}
		else if (!owner.isDeltaAllowed(backupSet))
		{
			reason = BackupMessages.resources.getMessage("BS_DELTA_BLOCK_NOT_ENABLED", owner.getLocale());
		}

		if (reason == null)
		{
			return;
		}

		String s = String.format("[-] %s", reason);
		BackupJobLog logger = getLogger();
		logger.warn(s);

		// Any other delta type falls back to "F" after the warning.
		deltaType = "F";
	}

	private void logStartBackup()
	{
		String key;
		String tag;
		// CDP takes precedence; otherwise BackupTask.isScheduledBackup chooses between the
		// schedule and manual messages, with tag Services or Backup.
		if ("CDP".equals(backupType))
		{
			key = "BACKUP_START_CDP_BSET";
			tag = "Services";
		}
		else if (BackupTask.isScheduledBackup)
		{
			key = "BACKUP_START_SCHEDULE_BSET";
			tag = "Services";
		}
		else
		{
			key = "BACKUP_START_MANUAL_BSET";
			tag = "Backup";
		}
		String msg = BackupMessages.resources.getMessage(key, owner.getLocale(), new Object[] { backupSet.getName(), backupSet.getID() });
		owner.getActivityLog().info("BackupSetCmd.logStartBackupMsg", tag, msg);
	}

	private void logEndBackup()
	{
		String key;
		String tag;
		// Same key and tag choice as logStartBackup, using the end messages.
		if ("CDP".equals(backupType))
		{
			key = "BACKUP_END_CDP_BSET";
			tag = "Services";
		}
		else if (BackupTask.isScheduledBackup)
		{
			key = "BACKUP_END_SCHEDULE_BSET";
			tag = "Services";
		}
		else
		{
			key = "BACKUP_END_MANUAL_BSET";
			tag = "Backup";
		}
		String msg = BackupMessages.resources.getMessage(key, owner.getLocale(), new Object[] { backupSet.getName(), backupSet.getID() });
		owner.getActivityLog().info("BackupSetCmd.logEndBackupMsg", tag, msg);
	}
	
	protected void notifyListener(StoppableRunnable listener, DestinationAction action, String dstinfo) {
		// Tasks that don't implement DestinationActionListener are skipped without notice.
		if (listener instanceof DestinationActionListener) {
			((DestinationActionListener) listener).onAction(action, dstinfo);
		}		
	}
	
	public void notifyDestinations(DestinationAction action, String dstinfo) {
		// eventListeners is created by runBackup, so this must be called after it; tasks are
		// notified in destination order.
		Set                        listeners = eventListeners.keySet();
		if (listeners == null || listeners.isEmpty()) { return; }

		Iterator                   iterator  = listeners.iterator();
		while (iterator.hasNext()) {
			StoppableRunnable listener = (StoppableRunnable) iterator.next();
			notifyListener(listener, action, dstinfo);
		}
	}

	public String getBackupType()
	{
		return backupType;
	}

	public void setBackupType(String backupType)
	{
		this.backupType = backupType;
	}
}
