/*
 * Runs the backup service process. The constructor prepares the scheduler, optional PVE assistant
 * tools, mobile backup server, CDP and auto update workers, the instance monitor and a rotating
 * file logger, creating their threads without starting them. start() launches them in a fixed
 * order once no other instance is running, and main joins each thread before final cleanup. A
 * failure while preparing the PVE tools is kept in startupError, which makes the scheduler report
 * itself paused and makes start() return early. The anonymous scheduler and tool subclasses reach
 * back into this object through cbs.this, and both stop paths tear components down through
 * stopComponents.
 */
package unnamed;

import com.ixdaria.afc.SystemInfo;
import com.ixdaria.afc.util.Bootstrapper;
import com.ixdaria.afc.util.BootstrapperFactory;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.Sleeper;
import com.ixdaria.afc.util.TimeUtil;
import com.ixdaria.cloudbacko.core.bset.pve.assistanttools.PveAssistantTools;
import com.ixdaria.cloudbacko.core.bset.pve.assistanttools.PveAssistantToolsSettings;
import com.ixdaria.cloudbacko.core.profile.ProfileReader;
import com.ixdaria.core.Product;
import com.ixdaria.core.ProfileLocator;
import com.ixdaria.core.UserProfile;
import com.ixdaria.gwsbackup.BackupJobRequest;
import com.ixdaria.gwsbackup.CustomJobRequest;
import com.ixdaria.gwsbackup.DebugLog;
import com.ixdaria.gwsbackup.FileLogger;
import com.ixdaria.gwsbackup.InstanceMonitor;
import com.ixdaria.gwsbackup.JobContext;
import com.ixdaria.gwsbackup.JobSubmitter;
import com.ixdaria.gwsbackup.LogListener;
import com.ixdaria.gwsbackup.ManagedProfile;
import com.ixdaria.gwsbackup.ProductSettings;
import com.ixdaria.gwsbackup.ProfileListener;
import com.ixdaria.gwsbackup.SchedulerService;
import com.ixdaria.obx.core.DebugConfig;
import com.ixdaria.obx.core.bset.pve.ws.entity.json.PveRunBackupJob;
import com.ixdaria.obx.core.bset.pve.ws.entity.json.PveRunCustomJob;
import com.ixdaria.obx.cxp.cloud.BackupSet;
import com.ixdaria.obx.util.netshare.NetShareManager;

import java.io.File;
import java.util.List;

/**
 * Backup services.
 */
public class cbs extends ServiceBase implements JobSubmitter
{
	/**
	 * Indicates if CBS is running in websocket mode
	 */
	public static final boolean websocketMode = ("true".equalsIgnoreCase(System.getProperty("WEBSOCKET_MODE")));

    /**
     * The scheduler service.
     */
    SchedulerService scheduler;

    /**
     * Thread for scheduler service.
     */
    private Thread schedulerThread = null;

    /**
     * Thread for CDP service.
     */
    private Thread cdpThread = null;

    /**
     * Thread for auto update service.
     */
    private Thread autoUpdateThread = null;
    
    /**
     * Thread for the truncate CBT handler
     */
    private Thread cbtThread = null;

    /**
     * CDP task.
     */
    private CdpTask cdpTask;

    /**
     * The CBS monitor.
     */
    private InstanceMonitor instanceMonitor = null;

    /**
     * The file logger.
     */
    private FileLogger logger = null;

    /**
     * Sleeper.
     */
    private Sleeper sleeper = new Sleeper();

    /**
     * The AutoUpdateAgent
     */
    private AutoUpdateAgent autoUpdateAgent;

    /**
     * The Mobile Backup Server
     */
    private ProfileListener mobileBackupServer = null;

    /**
     * Startup error
     */
    Throwable startupError = null;

    /**
     * PveAssistantTools runnable
     */
    PveAssistantTools pveAssistantTools = null;
    
    /**
     * Thread for PveAssistantTools
     */
    private Thread pveToolsThread = null;
    
    /**
     * Created once when the class loads; main calls bootstrap on it only when the factory returned
     * a non-null instance, and does so before any cbs object exists.
     */
    private static Bootstrapper bootstrapper = BootstrapperFactory.create();

    /**
     * Product object of the agent.
     */
    private Product product;
    
    /**
     * Shutdown hook
     */
     private final Thread shutdownHook = new Thread("[ShutdownHook]") {
        // Runs only if start() reached its end and registered it; it flushes and stops the file
        // logger and shuts down NetShareManager, but does not stop the scheduler or the other
        // workers.
        @Override
        public void run()
        {
        	System.out.println("Shutting down... stop all session.");
        	
        	System.out.println("Stop file logger");
        	// Copies logger into a local so the null check and the flush and stop calls act on the
        	// same object, even if stopComponents clears the field in the meantime.
        	FileLogger fileLogger = logger;
        	if (fileLogger != null)
        	{
        		fileLogger.flush();
        		fileLogger.stop();
        	}
        	
        	System.out.println("Stop local copy");
        	NetShareManager.shutdown("ShutdownHook");
        	 
        	if (debug)
				System.out.println("ShutdownHook done");
        }
    };

    /**
     * APP_HOME of the agent.
     */
    private final String appHome;

    /**
     * The home directory
     */
    private File homeDir;

    /**
     * Creates the <code>cbs</code> object. This method logs the exception.
     * If the exception is thrown, the object won't be used as it is not able to be initialized
     *
     * @param appHome the APP_HOME.
     */
    public cbs(String appHome)
    {
        // appHome is stored before initialize so the field is set even when initialize throws; on
        // any failure product is forced to null, which makes start() return at once.
        this.appHome = appHome;
        try
        {
            initialize(appHome);
        }
        catch (Throwable t)
        {
            logError(DebugLog.getStackTraceString(t, true));
            product = null;
        }
    }

    /**
     * Initialize the <code>cbs</code> class variables.
     *
     * @param appHome the APP_HOME.
     * @throws Exception if an error occurs.
     */
    private void initialize(String appHome) throws Exception
    {
        try
        {
        	// A debug configuration failure is only logged and initialization continues; logger is
        	// still null at this point, so logError writes to standard output.
        	DebugConfig.init(new File(appHome));
        }
        catch (Throwable t1)
        {
            logError(DebugLog.getStackTraceString(t1, true));
        }

        extendClassPath(appHome);
        extendTCClassPath(new File(appHome));

        // An unsupported platform throws out of initialize, and the constructor turns that into a
        // null product.
        if (!UserProfile.isPlatformSupported(appHome))
        {
            throw new Exception("[cbs.main] This platform is not supported.");
        }

        if (!websocketMode)
        {
            // PVE Assistant Toolkit 
	        try
	        {
	        	File fAppHome = new File(appHome);
	        	// A null settings object means the PVE tools are not configured, and the service
	        	// then runs as a plain scheduler with pveAssistantTools left null.
	        	PveAssistantToolsSettings pveAssistantToolsSettings = PveAssistantToolsSettings.load(fAppHome, false);
	        	if (pveAssistantToolsSettings != null)
	        	{
	    	        // Do not start CBS in case there is a pending update versions
	    	        if (PveAssistantToolsSettings.isUpdateAppEnabled(fAppHome))
	    	        {
	    	            // Thrown inside the outer try, so it is stored in startupError rather than
	    	            // escaping; the scheduler then stays paused and start() returns after
	    	            // logging the reason.
	    	            throw new Exception("UpdateAppEnabled");
	    	        }
	    	        
	        		// This subclass lets the tools stop the whole service and drive the scheduler.
	        		// scheduler is read at call time because it is assigned later in initialize
	        		// and may stay null, in which case a wake-up request does nothing.
	        		pveAssistantTools = new PveAssistantTools(pveAssistantToolsSettings, fAppHome)
	        		{
	    				@Override
	    				protected void onStopRequested()
	    				{
	    					cbs.this.stop();
	    				}

	    				@Override
	    				protected void onWakeUpRequested()
	    				{
	    					if (cbs.this.scheduler != null)
	    					{
	    						cbs.this.scheduler.wakeUp();
	    					}
	    				}

	    				@Override
	    				protected void runBackupJob(String sBackupSetId, PveRunBackupJob request)
	    						throws Exception
	    				{
	    					// runBackupJob and runCustomJob throw instead of calling runManualJob
	    					// when the scheduler is null.
	    					if (cbs.this.scheduler == null)
	    					{
	    						throw new Exception("Scheduler object is NULL");
	    					}
	    					
	    					cbs.this.scheduler.runManualJob(new BackupJobRequest(sBackupSetId, request));
	    				}

	    				@Override
	    				protected void runCustomJob(String sBackupSetId, PveRunCustomJob request)
	    						throws Exception
	    				{
	    					if (cbs.this.scheduler == null)
	    					{
	    						throw new Exception("Scheduler object is NULL");
	    					}
	    					
	    					cbs.this.scheduler.runManualJob(new CustomJobRequest(sBackupSetId, request));
	    				}
	    			};
	    			
	    	        try
	    	        {
	    	        	// A thread-creation failure is also recorded in startupError; main still
	    	        	// joins this daemon thread explicitly.
	    	        	pveToolsThread = new Thread(pveAssistantTools, "cbs.PaVMTools");
	                	pveToolsThread.setDaemon(true);
	    	        }
	    	        catch (Throwable t)
	    	        {
	    	        	startupError = t;
	    	        }
	        	}
	        }
	        catch (Throwable t)
	        {
	        	startupError = t;
	        }
        }

        // Get the product
        File fRoot = ProfileLocator.getRoot(new File(appHome));
        product = Product.create(new ProfileReader(fRoot).read());
        
        // Mobile Backup Server
        if (!websocketMode)
        {
	        // The flag starts from ProfileListener.isAvailable and is cleared when PVE tools are
	        // configured or PVE setup failed, so the mobile backup server is not built in those
	        // cases.
	        boolean bConationEnabled = ProfileListener.isAvailable();
	        
	        // Don't start if running as PVE Assistant Tools
	        if (pveAssistantTools != null || startupError != null)
	        {
	        	bConationEnabled = false;
	        }
	        
	        // A construction failure leaves mobileBackupServer null; the scheduler below then
	        // receives null and start() skips the server.
	        try
	        {
		        if (bConationEnabled)
		        {
		        	// Every listener level, debug included, is logged as info with an [MBS]
		        	// prefix, except error, which goes to logError.
		        	mobileBackupServer = new ProfileListener(appHome, ProductSettings.of(product), new LogListener()
					{
						@Override
						public void info(String s)
						{
							logInfo("[MBS] " + s);
						}
						
						@Override
						public void debug(String s)
						{
							logInfo("[MBS] " + s);
						}
						
						@Override
						public void error(String s)
						{
							logError("[MBS] " + s);
						}
					});
		        }
	        }
	        catch (Throwable t)
	        {
	        	t.printStackTrace();
	        }
        }

        // Start The scheduler.
        try
        {
            // Scheduler creation errors are only printed; schedulerThread then stays null, start()
            // skips it, and the PVE hooks that need the scheduler throw or do nothing.
            scheduler = new SchedulerService(appHome, null, product, mobileBackupServer, websocketMode)
            {
                // Ten minutes in milliseconds (10 * 60 * 1000 = 600000), the minimum gap between
                // repeated not-ready log lines.
                private long retryInterval = 10 * 60 * 1000;
                private long lastNotifyTime = 0;
                private boolean notified = false;

                @Override
                public String getLogFileName()
                {
                    // In websocket mode the scheduler logs to wsScheduler.log, the same file name
                    // initialize uses for the service log in that mode.
                    return websocketMode ? "wsScheduler.log" : super.getLogFileName();
                }
                
                // With no startupError and no PVE tools, the parent's pause state is used; with
                // PVE tools, checkReady must pass first; every other case reports paused.
                @Override
				protected boolean isPaused()
				{
			        if (startupError == null)
			        {
			        	if (pveAssistantTools == null)
			        	{
			        		return super.isPaused();
			        	}
			        	
			        	try
			        	{
			        		// Throw exception if PveAssistantTools is not ready
				        	pveAssistantTools.checkReady();

				        	// Return pause state
				        	boolean b = super.isPaused();
				        	// notified makes the ready message appear only once, the first time
				        	// the tools are ready and the parent is not paused.
				        	if (!b && !notified)
				        	{
				        		notified = true;
				        		logInfo("[Scheduler] PveAssistantTools is ready.");
				        	}
				        	return b;
			        	}
			        	catch (Throwable t)
			        	{
			                // Throttles the not-ready log: with lastNotifyTime at 0 the first
			                // failure logs at once; a failure five minutes later is silent, and
			                // one ten minutes or more later logs again.
			                long time = System.currentTimeMillis();
			                if (time >= lastNotifyTime + retryInterval)
			                {
			                    lastNotifyTime = time;
			                    logInfo("[Scheduler] PveAssistantTools is not ready. Reason=" + t.getMessage());
			                }
			        	}
			        }
			        else
			        {
		                // When startup failed, the reason is logged once; lastNotifyTime is set to
		                // 1 only as a marker, since this branch never compares times.
		                if (lastNotifyTime == 0)
		                {
		                    logInfo("[Scheduler] PveAssistantTools is not ready. Reason=" + startupError.getMessage());
		                    lastNotifyTime = 1;
		                }
			        }

			        // Reached when checkReady threw or startupError is set, so the scheduler stays
			        // paused in both cases.
			        return true;
				}
                
                @Override
				protected boolean isJobBlocked(BackupSet backupSet,
						String sLocalTimeQuickLookup)
				{
                    // When PVE tools exist, they alone decide whether a job is blocked, and the
                    // parent check is not consulted.
                    if (pveAssistantTools != null)
                    {
                    	return pveAssistantTools.isJobBlocked(backupSet, sLocalTimeQuickLookup);
                    }
                    
                    return super.isJobBlocked(backupSet, sLocalTimeQuickLookup);
				}
                
                @Override
                protected void onJobEvent(String sBackupSetId, String sMessage)
                {
                    if (pveAssistantTools != null)
                    {
                    	pveAssistantTools.onJobEvent(sBackupSetId, sMessage);
                    }
                }

                @Override
                protected void onJobStarted(String sJobId,
                                                   String sBackupSetId,
                                                   Object jobObject,
                                                   List<String> listSelectedSet,
                                                   JobContext context)
                {
                    // The parent handler runs first, then the PVE tools are told about the same
                    // job start.
                    super.onJobStarted(sJobId, sBackupSetId, jobObject, listSelectedSet, context);
                    
                    if (pveAssistantTools != null)
                    {
                    	pveAssistantTools.onJobStarted(sJobId, sBackupSetId, jobObject, listSelectedSet, context);
                    }
                }
            };
            // The scheduler's hashCode in the thread name tells instances apart; the thread is
            // only created here and started in start().
            schedulerThread = new Thread(scheduler, "cbs.Scheduler@" + scheduler.hashCode());
            schedulerThread.setDaemon(true);
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // CDP is set up only when not disabled, not in websocket mode and on a multi-arch system;
        // otherwise cdpTask and cdpThread stay null.
        if (!cdpDisabled && !websocketMode && SystemInfo.isMultiArch)
        {
        	// Start CDP thread.
            try
            {
                cdpTask = new CdpTask(this, appHome);
                cdpThread = new Thread(cdpTask, "cbs.CDP");
                cdpThread.setDaemon(true);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // Auto update
        if (product instanceof ManagedProfile && !websocketMode)
        {
            // The auto update agent is set up only for managed products outside websocket mode.
            try
            {
                autoUpdateAgent = new AutoUpdateAgent(appHome);
                // The interrupt override logs a stack trace showing who interrupts the agent
                // thread, then interrupts it as usual.
                autoUpdateThread = new Thread(autoUpdateAgent, "cbs.AutoUpdateAgent")
                {
                    @Override
                    public void interrupt()
                    {
                        logError("Auto Update Agent interrupted. Trace:");
                        logError(DebugLog.getStackTraceString(new Exception(), true));
                        super.interrupt();
                    }
                };
                autoUpdateThread.setDaemon(true);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // Setup monitor program.
        homeDir = UserProfile.getHomeDir(new File(appHome));

        // Websocket mode uses homeDir/log/wsScheduler.log and normal mode uses
        // homeDir/log/cbs.log, so the two modes write separate files.
        File logFile = websocketMode ?
                new File(homeDir, "log" + File.separator + "wsScheduler.log") :
                new File(homeDir, "log" + File.separator + "cbs.log");
        File lifeFile = logFile.getParentFile();

        // The log folder must exist before the logger is created; a failed mkdirs throws, and the
        // constructor then nulls product.
        if (!lifeFile.exists() && !FileUtil.mkdirs(lifeFile, true))
        {
            throw new Exception("Failed to mkdirs: " + lifeFile.getPath());
        }
        FileUtil.changeFileModes(lifeFile, "755");

        // Both monitor kinds react to a stop by calling stopComponents, which does not touch the
        // monitor.
        if (websocketMode)
        {
            instanceMonitor = new WebsocketInstanceMonitor(homeDir)
            {
                @Override
                protected void onStop()
                {
                    stopComponents();
                }
            };
        }
        else
        {
            instanceMonitor = new InstanceMonitor(homeDir)
            {
                @Override
                protected void onStop()
                {
                    stopComponents();
                }
            };
        }

        // Initialize FileLogger
        logger = new FileLogger(logFile, 256 * 1024L, 10, 5 * 1000L);
    }

    /**
     * Start different handlers.
     */
    public void start()
    {
        // Check if the product exists.
        // Also, start the logger.
        if (product == null) return;
        // The logger runs on its own daemon thread, started before anything else is logged here.
        if (logger != null)
        {
            Thread thread = new Thread(logger, "[Logger-cbs]");
            thread.setDaemon(true);
            thread.start();
        }

        logInfo("cbs Version='" + product.getVersion() + "'");
        logInfo("OS Name='" + SystemInfo.osName + "' Version='" + SystemInfo.osVersion + "'");
        logInfo("Java Vendor='" + SystemInfo.javaVendor + "' Version='" + SystemInfo.javaVersion + "'");
        
		// With a startup error, the service logs the reason, stops the logger and returns without
		// starting the monitor or any worker, so main's joins on those unstarted threads return at
		// once.
		if (startupError != null)
		{
			logInfo("PveAssistantTools is not ready. Reason=" + startupError.getMessage());
        	if (logger != null)
        	{
    	        logger.stop();
        	}
			return;
		}

        // Check for duplicate instance.
        if (instanceMonitor.isRunning())
        {
            // 5 * 5000 ms is 25 seconds; the duplicate check is retried once after that wait, and
            // a second positive check ends start() before the monitor starts.
            long wait = 5 * 5000;
            logInfo("Another cbs is running! Will retry in " + wait / 1000 + " seconds.");
            sleeper.sleep(wait);
            if (instanceMonitor.isRunning())
            {
                String msg = "This cbs will not start. Reason: Another cbs is running.";
                System.out.println(msg);
                logInfo(msg);
                return;
            }
        }
        // The monitor starts only after the duplicate check passes, and ahead of all workers.
        instanceMonitor.setDaemon(true);
        instanceMonitor.start();

        // Mobile Backup Server
        if (this.mobileBackupServer != null)
        {
	        if (this.mobileBackupServer.isEnabled())
	        {
	            logInfo("Starting Mobile Backup Server");
	
	            List<File> listExtensionRoot = null;
	            
	            try
	            {
	            	// A failure to prepare extensions is only reported; with a null list no jars
	            	// are added, but starting the server is still attempted.
	            	try
	            	{
	            		listExtensionRoot = this.mobileBackupServer.prepareExtensions();
	            	}
	            	catch (Throwable t)
	            	{
	            		String sErrMsg = "Failed to prepare class path and system properties for MBS. Reason=" + DebugLog.getStackTraceString(t, true);
	            		System.out.println(sErrMsg);
	            		t.printStackTrace();
	            	}

	            	// Extend class path with the MBS extensions
	            	if (listExtensionRoot != null)
	            	{
		                for (File fExtension : listExtensionRoot)
		                {
		                	// Each extension root is scanned in bin-library mode with no skip
		                	// list, so every jar and every subfolder found there is added.
		                	addJars(fExtension, DebugLog.debugEnabled, null, true);
		                }
	            	}

	                this.mobileBackupServer.start();
	                logInfo("Mobile Backup Server Started");
	            }
	            catch (Throwable t)
	            {
	                String sErrMsg = "Failed to start MBS. Reason=" + DebugLog.getStackTraceString(t, true);
	                System.out.println(sErrMsg);
	                t.printStackTrace();
	            }
	        }
	        else
	        {
	        	logInfo("Mobile Backup Server is disabled");
	        }
        }

        // Start the scheduler.
        if (schedulerThread != null)
        {
            // Workers start in this order: scheduler, CDP, auto update, truncate CBT handler, then
            // PVE tools; each one is skipped when its thread was not created.
            logInfo("Starting Scheduler");
            schedulerThread.start();
        }

        // Start the CDP thread.
        if (cdpThread != null)
        {
            logInfo("Starting CDP");
            cdpThread.start();
        }

        // Start the Auto Update Agent thread
        if (autoUpdateThread != null)
        {
            logInfo("Starting Auto Update Agent");
            autoUpdateThread.start();
        }
        
        // Start the cbt handler thread
        if (cbtThread != null)
        {
        	logInfo("Starting Truncate CBT handler");
        	cbtThread.start();
        }
        
        // Start the PVE Assistant Tools, if applicable
        if (pveToolsThread != null)
        {
        	logInfo("Starting PaVMTools");
        	pveToolsThread.start();
        }

        // The shutdown hook is added last, so it is not registered when start() returned early.
        if (SystemInfo.isShutdownHookEnabled)
        {
            Runtime.getRuntime().addShutdownHook(shutdownHook);
        }
    }

    /**
     * Stop components but the monitor.
     */
    protected void stopComponents()
    {
        // Cancel any pending sleep
        sleeper.cancel();

        // Stop the scheduler.
        if (scheduler != null)
        {
            // The sleeper is cancelled first, then each component is stopped in turn; the null
            // checks cover components that initialize did not create.
            logInfo("Stopping Scheduler");
            scheduler.stop();
            logInfo("Scheduler Stopped");
        }

        // Stop the cdp.
        if (cdpTask != null)
        {
            logInfo("Stopping CDP");
            cdpTask.stop();
            logInfo("CDP Stopped");
        }

        // Stop the auto update agent
        if (autoUpdateAgent != null)
        {
            logInfo("Stopping Auto Update Agent");
            autoUpdateAgent.stop();
            logInfo("Auto Update Agent Stopped");
        }
        
        // Stop the Mobile Backup Server if started
        if (mobileBackupServer != null)
        {
        	// The server is stopped only when enabled, matching start(), which starts it only in
        	// that case.
        	if (mobileBackupServer.isEnabled())
        	{
	            logInfo("Stopping Mobile Backup Server");
	            mobileBackupServer.stop();
	            logInfo("Mobile Backup Server Stopped");
        	}
        }
        
        // Stop the PVE Assistant Tools
        if (pveAssistantTools != null)
        {
        	logInfo("Stopping PaVMTools");
        	pveAssistantTools.stop();
        	logInfo("PaVMTools Stopped");
        }

        // Stop the file logger.
        if (logger != null)
        {
            // The logger is flushed, stopped and closed, then the field is cleared so later
            // logInfo and logError calls fall back to standard output.
            logger.flush();
            logger.stop();
            logger.close();
            logger = null;
        }
    }

    /**
     * Stop all service handlers: stops the instance monitor, signals the websocket scheduler to stop when it is
     * running and then stops the components.
     */
    public void stop()
    {
        // The monitor is terminated first; then, outside websocket mode, a websocket scheduler is
        // asked to stop through files in its IPC folder.
        if (instanceMonitor != null)
        {
            instanceMonitor.terminate();
        }

        if (!websocketMode)
        {
        	// Stop the websocket scheduler if is running
            logInfo("Stopping Websocket Scheduler");
        	File fWebsocketIpc = new File(homeDir, WebsocketInstanceMonitor.IPC_DIR);
        	
        	// A running file marks a live websocket scheduler; creating the stop file signals it,
        	// and a failure to create that file is ignored.
        	if (new File(fWebsocketIpc, "running").exists())
        	{
		    	File fStop = new File(fWebsocketIpc, "stop");
		    	
		    	// Signal websocket scheduler to stop
		    	logInfo("Create stop IPC at " + fStop.getAbsolutePath());
                try
                {
                	FileUtil.createFile(fStop);
                }
                catch (Exception e)
                {
                }
		    	
		    	// Wait for websocket scheduler to stop
		    	sleeper.sleep(5000);
		    	// Logged after a fixed five second wait, not after confirming the other process
		    	// has ended.
		    	logInfo("Websocket Scheduler stopped");
        	}
        	else
        	{
        		logInfo("Websocket Scheduler is not running");
        	}
        }
        
        stopComponents();
    }

    /**
     * Add change info into CDP queue.
     *
     * @param action     the change action.
     * @param identifier the filename.
     * @param type       the file type.
     */
    public void addChangeInfo(String action, String identifier, byte type)
    {
        // Requires cdpTask, which initialize creates only when CDP is enabled, outside websocket
        // mode, on a multi-arch system.
        cdpTask.addChangeInfo(action, identifier, type);
    }

    /**
     * The main method which create the <code>cbs</code> instance and start it.
     *
     * @param args command line arguments.
     * @throws Exception if an error occurs.
     */
    public static void main(String[] args) throws Exception
    {
        // args[0] is the APP_HOME folder; it must exist and be a directory before anything is
        // loaded.
        String appHome = args[0];
        File file = new File(appHome);
        if (!file.exists() || !file.isDirectory())
        {
            String msg = "[cbs.main] APP_HOME '" + file.getAbsolutePath() + "' does not exist.";
            throw new Exception(msg);
        }
        // Add required classes from external library and TC library into _classPath
        extendClassPath(appHome);
        extendTCClassPath(new File(appHome));     

        // The bootstrapper runs after the class path is extended and before the service is built.
        if (bootstrapper != null)
        {
        	bootstrapper.bootstrap();
        }

        cbs service = new cbs(appHome);
        service.start();
        
        // main blocks on each worker thread and then on the monitor; null threads are skipped, and
        // joins on unstarted threads return at once.
        if (service.schedulerThread != null)
        {
            service.schedulerThread.join();
        }
        if (service.cdpThread != null)
        {
            service.cdpThread.join();
        }
        if (service.autoUpdateThread != null)
        {
            service.autoUpdateThread.join();
        }
        if (service.cbtThread != null)
        {
        	service.cbtThread.join();
        }
        if (service.pveToolsThread != null)
        {
        	service.pveToolsThread.join();
        }
        if (service.instanceMonitor != null)
        {
            service.instanceMonitor.join();
        }
        
        // PVE tools cleanup and the NetShareManager shutdown happen only after all joins return.
        if (service.pveAssistantTools != null)
        {
        	service.pveAssistantTools.cleanup();
        }
        
    	NetShareManager.shutdown("cbs.main");
		if (debug) System.out.println("Service Exit");

    }

    /**
     * Write message to standard output with 'info' as tag.
     *
     * @param info the info message.
     */
    final void logInfo(String info)
    {
        // Messages are prefixed with the log time and [info]; with a logger they go to the file,
        // and also to standard output only when debug is set.
        String mesg = TimeUtil.getLogTime() + "[info] " + info;
        FileLogger fileLogger = logger;
        if (fileLogger != null)
        {
            fileLogger.log(mesg);
            if (debug) System.out.println(mesg);
        }
        else
        {
            System.out.println(mesg);
        }
    }

    /**
     * Write message to standard output with 'error' as tag.
     *
     * @param error the error message.
     */
    final void logError(String error)
    {
        // Unlike logInfo, errors are never echoed to standard output while a logger exists.
        String mesg = TimeUtil.getLogTime() + "[error] " + error;
        FileLogger fileLogger = logger;
        if (fileLogger != null)
        {
            fileLogger.log(mesg);
        }
        else
        {
            System.out.println(mesg);
        }
    }
}
