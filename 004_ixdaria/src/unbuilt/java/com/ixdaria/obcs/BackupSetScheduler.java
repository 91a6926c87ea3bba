package com.ixdaria.obcs;

import com.ixdaria.afc.lotus.LotusBackupManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Map;

public abstract class BackupSetScheduler extends AbstractBackupSetScheduler {
    private static final String runScriptPath = "bin" + File.separator + "RunLotusBackup.sh";
    private static String uploadType          = "UPLOAD";

    private boolean         stopped          = false;
    private boolean         paused           = false;

    protected SpoolController spoolController  = null;
    protected UploadController  uploadController = null;
    private Sleeper           sleeper           = null;

    private static String restoreType = "RESTORE";

    public BackupSetScheduler(ClientEnvironment env, Job bs, Logger lg) {
        super(env, bs, lg);

        spoolController = new SpoolController(this);
        uploadController = new UploadController(this);

        sleeper = new Sleeper();

        Thread t1 = new Thread(spoolController, "[Spooling][BSET-ID=" + bs.getId() + "]");
        t1.start();
        Thread t2 = new Thread(uploadController, "[Uploading][BSET-ID=" + bs.getId() + "]");
        t2.start();
    }

    public abstract String getSpoolClassName();
    public abstract String getUploadClassName();

    public void stop2() {
        stopped = true;

        sleeper.wakeUp();
        spoolController.shutdown();
        uploadController.shutdown();
    }

    protected synchronized void runStartStop(ScheduledRun bsr) {
        String funcName = "DBBSetScheduler.runBackup";
        long currentTime = System.currentTimeMillis();

        if (bsr.fixedInterval) {
            if (bsr.startTime == lastStartStop) {
                return;
            }
        } else if (currentTime - lastStartTime < 300000) {
            logInfo("Last backup start within 5 minutes. Backup skipped.", funcName, bsr.timeText);
            return;
        }

        lastStartTime = currentTime;
        lastStartStop = bsr.startTime;

        if ((isBackupRunning2() && bsr.enabled) || isRestoreRunning()) {
            logInfo("Another job is still running. Backup skipped.", funcName, bsr.timeText);

            if (stopped) return;

            try {
                ServerAccount serverInfo = env.getServerAccount();
                String u = serverInfo.getLoginName();
                String p = serverInfo.getPassword();
                ServerRequest req = new SkipBackupRequest(env, u, p, backupSet, SkipReason.OTHER_JOB_RUNNING);
                InputStream is = new ReplyInputStream(req.send());
                String response = new BufferedReader(new InputStreamReader(is)).readLine();
                is.close();

                if (!"<Reply><OK/></Reply>".equals(response)) {
                    throw new Exception(response);
                }
                return;
            } catch(Exception e) {
                logInfo("Unable to log skip backup to server. Error=" + e.getMessage(), funcName, bsr.timeText);
            }
        }

        if ("Initiate Backup".equals(bsr.name)) {
            if (isBackupRunning2()) {
                if (!skipLogged) {
                    logInfo("Backup is still running. Initiated backup skipped.", funcName, bsr.timeText);
                    skipLogged = true;
                }
                return;
            }

            skipLogged = false;

            logInfo("Wake Up ...", funcName, bsr.timeText);
            logInfo("Start running server initiated backup.", funcName, bsr.timeText);
        } else {
            logInfo("Wake Up ...", funcName, bsr.timeText);
        }

        logInfo("This backup job will run to its completion.", funcName, bsr.timeText);

        SpoolInstruction inst = new SpoolInstruction(this, bsr.name, bsr.timeText, bsr.type);
        spoolController.addInstruction(inst);
        uploadController.addInstruction(inst);
    }

    private void spoolData(String jobPeriod, String pType) {
        String funcName = "DBBSetScheduler.spoolData";

        SpoolLogListener logListener = new SpoolLogListener(this);
        ProcessCaller nCaller = new ProcessCaller();
        nCaller.addListener(logListener);

        try {
            if (paused) return;

            MemorySize mSize = env.getMemorySize();
            String settingVmXms = "-Xms" + mSize.getMin() + "m";
            String settingVmXmx = "-Xmx" + mSize.getMax() + "m";

            String vmArgs = null;

            String username = backupSet.getUserName();
            String password = backupSet.getPassword();
            String domain = backupSet.getDomain();
            boolean noCredFile = username == null || "".equals(username) || password == null || "".equals(password);
            boolean noHeader = !Settings.isRunAsSupported() || !backupSet.isSpoolRunAsUser();

            logInfo("Spooling data ...", funcName, jobPeriod);     
            try {
                String classPath = getClassPath();
                String libraryPathArg = getLibraryPathOption();
                if (jvmPath != null) {
                    if ("Lotus Domino".equals(backupSet.getType()) || "Lotus Notes".equals(backupSet.getType())) {
                        String appPath = appDir
                        + File.separator;

                        String javaPath = "";
                        int jvmIndex = LotusBackupManager.getLibraryArchitecture("Lotus Domino".equals(backupSet.getType()), backupSet.getInstallPath());

                        if (Settings.dualJvm && 0 == jvmIndex) {
                            if (jrePath == null) {
                                throw new IOException("[" + funcName + "] "
                                        + jvmDir + " direcotry does not exist");
                            }

                            javaPath = appPath + jrePath;
                        } else {
                            javaPath = appPath + jvmPath;
                        }

                        if (Settings.useLdLibraryPath) {
                        	String ldLibPath = "";
                        	try {
	                        	String libFolder = backupSet.getLibraryFolder();
	                        	ldLibPath = ldLibPath + libFolder + ":" + env.getHomeDir() + File.separator + "bin";
                        	} catch(IOException ex) {
                        		logger.log(ex.getMessage());
                        	}

                        	String[] existVars = null;
                        	Map<String, String> envMap = System.getenv();
                        	if (envMap.containsKey("LD_LIBRARY_PATH")) {
                        		existVars = new String[envMap.size()];
                        		Iterator<String> it = envMap.keySet().iterator();
                        		for (int i=0;i<envMap.size();i++) {
                        			String arg = it.next();
                        			String value = (String) envMap.get(arg);
                        			if (arg.equals("LD_LIBRARY_PATH")) value += ":" + ldLibPath;
                        			existVars[i] = arg + "=" + value;
                        		}
                        	} else {
                        		int varSize = envMap.size();
	                        	existVars = new String[varSize + 1];
	                        	Iterator<String> it = envMap.keySet().iterator();
	                        	for (int i=0;i<varSize;i++) {
	                        		String arg = (String) it.next();
	                        		String value = (String) envMap.get(arg);
	                        		existVars[i] = arg + "=" + value;
	                        	}
	                        	existVars[varSize] = "LD_LIBRARY_PATH=" + ldLibPath;
                        	}

                        	String[] vArgs ={javaPath, settingVmXms, settingVmXmx, rsOption, libraryPathArg, "-Dcom.ixdaria.obcs.sch.scheduler=true", "-cp", classPath, getSpoolClassName(), appDir, backupSet.getId(), jobPeriod, pType, dataDir};
                         	if(!noCredFile && !noHeader) {
                        		ProcessLauncher.launchAsUser(vArgs, null, binDir, nCaller, false, domain, username, password);
                        	} else {
                        		ProcessLauncher.launch(vArgs, existVars, binDir, nCaller);
                        	}
                        } else {
                        	String[] vArgs ={javaPath, settingVmXms, settingVmXmx, rsOption, libraryPathArg, "-Dcom.ixdaria.obcs.sch.scheduler=true", "-cp", classPath, getSpoolClassName(), appDir, backupSet.getId(), jobPeriod, pType, dataDir};
                         	if(!noCredFile && !noHeader) {
                        		ProcessLauncher.launchAsUser(vArgs, null, binDir, nCaller, false, domain, username, password);
                        	} else {
                        		ProcessLauncher.launch(vArgs, null, binDir, nCaller);
                        	}
                        }
                    } else {
                        String[] vArgs ={appDir + File.separator + jvmPath, settingVmXms, settingVmXmx, rsOption, libraryPathArg, "-Dcom.ixdaria.obcs.sch.scheduler=true", "-cp", classPath, getSpoolClassName(), appDir, backupSet.getId(), jobPeriod, pType, dataDir};

                    	if(!noCredFile && !noHeader) {
                    		ProcessLauncher.launchAsUser(vArgs, null, binDir, nCaller, false, domain, username, password);
                    	} else {
                    		ProcessLauncher.launch(vArgs, null, binDir, nCaller);
                    	}
                    }
                } else {
                    if (Settings.defaultJava) {
                        String[] vArgs ={"java", settingVmXms, settingVmXmx, rsOption, libraryPathArg, "-Dcom.ixdaria.obcs.sch.scheduler=true", "-cp", classPath, getSpoolClassName(), appDir, backupSet.getId(), jobPeriod, pType, dataDir};
                    	ProcessLauncher.launch(vArgs, null, binDir, nCaller);
                    } else {
                        String[] vArgs ={"java", settingVmXms, settingVmXmx, rsOption, libraryPathArg, "-Dcom.ixdaria.obcs.sch.scheduler=true", "-cp", classPath, getSpoolClassName(), appDir, backupSet.getId(), jobPeriod, pType, dataDir};
                        ProcessLauncher.launch(vArgs, null, binDir, nCaller);
                    }
                }
            } catch (InterruptedException intEx) {
                // ignore.
            } catch (Exception e) {
                String errorMsg = "Error spooling data. Reason = '" + e.getMessage() + "'.";
                e.printStackTrace();
                logError(errorMsg, funcName, jobPeriod);
            } finally {
                logInfo("Finished spooling data", funcName, jobPeriod);
            }
        } finally {
            nCaller.removeListener(logListener);
        }
    }

    private void uploadData(String jobPeriod, String pType) {
        String funcName = "DBBSetScheduler.uploadData";
        UploadLogListener logListener = new UploadLogListener(this);
        ProcessCaller nCaller = new ProcessCaller();
        nCaller.addListener(logListener);

        try {
            if (paused) return;

            while (true) {
                if (stopped) return;
                if (!isIpcRunning()) break;

                long retryDelay = 30;
                logInfo("Another backup is in progress. Uploading is deferred. Retry in " + Long.toString(retryDelay) + " sec", funcName, jobPeriod);

                sleeper.sleep(retryDelay * 1000);
            }

            MemorySize mSize = env.getMemorySize();
            String settingVmXms = "-Xms" + mSize.getMin() + "m";
            String settingVmXmx = "-Xmx" + mSize.getMax() + "m";

            String username = backupSet.getUserName();
            String password = backupSet.getPassword();
            String domain = backupSet.getDomain();
            boolean noCredFile = username == null || "".equals(username) || password == null || "".equals(password);
            boolean noHeader = !Settings.isRunAsSupported() || !backupSet.isUploadRunAsUser();
            
            
            logInfo("Uploading data ...", funcName, jobPeriod);
            try {
                String classPath = getClassPath();
                String libraryPathArg = getLibraryPathOption();
                if (jvmPath != null) {
                    if ("Lotus Domino".equals(backupSet.getType()) || "Lotus Notes".equals(backupSet.getType())) {
                        String appPath = appDir
                        + File.separator;

                        String jvmBinaryPath = "";
                        int jvmIndex = LotusBackupManager.getLibraryArchitecture("Lotus Domino".equals(backupSet.getType()), backupSet.getInstallPath());

                        if (Settings.dualJvm && 0 == jvmIndex) {
                            if (jrePath == null) {
                                throw new IOException("[" + funcName + "] "
                                        + jvmDir + " direcotry does not exist");
                            }

                            jvmBinaryPath = appPath + jrePath;
                        } else {
                            jvmBinaryPath = appPath + jvmPath;
                        }
                        if (Settings.useLdLibraryPath) {
                        	String ldLibPath = "";
                        	try {
	                        	String libFolder = backupSet.getLibraryFolder();
	                        	ldLibPath = ldLibPath + libFolder + ":" + env.getHomeDir() + File.separator + "bin";
                        	} catch(IOException ex) {
                        		logger.log(ex.getMessage());
                        	}

                        	String[] existVars = null;
                        	Map<String, String> envMap = System.getenv();
                        	Iterator<Map.Entry<String, String>> it = envMap.entrySet().iterator();
                    		Map.Entry<String, String> en = null;
                        	if (envMap.containsKey("LD_LIBRARY_PATH")) {
                        		existVars = new String[envMap.size()];
                        		for (int i=0;i<envMap.size();i++) {
                        			en = (Map.Entry<String, String>) it.next();
                        			String arg = (String) en.getKey();
                        			String value = (String) en.getValue();
                        			if (arg.equals("LD_LIBRARY_PATH")) value = ldLibPath + File.pathSeparator + value;
                        			existVars[i] = arg + "=" + value;
                        		}
                        	} else {
                        		int varSize = envMap.size();
	                        	existVars = new String[varSize + 1];
	                        	for (int i=0;i<varSize;i++) {
                        			en = (Map.Entry<String, String>) it.next();
                        			String arg = (String) en.getKey();
	                        		String value = (String) en.getValue();
	                        		existVars[i] = arg + "=" + value;
	                        	}
	                        	existVars[varSize] = "LD_LIBRARY_PATH=" + ldLibPath;
                        	}

                        	String[] vArgs ={jvmBinaryPath, settingVmXms, settingVmXmx, rsOption, libraryPathArg, "-Dcom.ixdaria.obcs.sch.scheduler=true", "-cp", classPath, getUploadClassName(), appDir, backupSet.getId(), jobPeriod, pType, dataDir};
                         	if(!noCredFile && !noHeader) {
                        		ProcessLauncher.launchAsUser(vArgs, existVars, binDir, nCaller, false, domain, username, password);
                        	} else {
                             	ProcessLauncher.launch(vArgs, existVars, binDir, nCaller);
                        	}
                        } else {
                        	String[] vArgs ={jvmBinaryPath, settingVmXms, settingVmXmx, rsOption, libraryPathArg, "-Dcom.ixdaria.obcs.sch.scheduler=true", "-cp", classPath, getUploadClassName(), appDir, backupSet.getId(), jobPeriod, pType, dataDir};
                         	if(!noCredFile && !noHeader) {
                        		ProcessLauncher.launchAsUser(vArgs, null, binDir, nCaller, false, domain, username, password);
                        	} else {
                             	ProcessLauncher.launch(vArgs, null, binDir, nCaller);
                        	}
                        }
                    } else {
                        String[] vArgs ={appDir + File.separator + jvmPath, settingVmXms, settingVmXmx, rsOption, libraryPathArg, "-Dcom.ixdaria.obcs.sch.scheduler=true", "-cp", classPath, getUploadClassName(), appDir, backupSet.getId(), jobPeriod, pType, dataDir};
                    	if(!noCredFile && !noHeader) {
                    		ProcessLauncher.launchAsUser(vArgs, null, binDir, nCaller, false, domain, username, password);
                    	} else {
                        	ProcessLauncher.launch(vArgs, null, binDir, nCaller);
                    	}
                    }
                } else {
                    if (Settings.defaultJava) {
                        String[] vArgs ={"java", settingVmXms, settingVmXmx, rsOption, libraryPathArg, "-Dcom.ixdaria.obcs.sch.scheduler=true", "-cp", classPath, getUploadClassName(), appDir, backupSet.getId(), jobPeriod, pType, dataDir};
                    	ProcessLauncher.launch(vArgs, null, binDir, nCaller);
                    } else {
                        String[] vArgs ={"java", settingVmXms, settingVmXmx, rsOption, libraryPathArg, "-Dcom.ixdaria.obcs.sch.scheduler=true", "-cp", classPath, getUploadClassName(), appDir, backupSet.getId(), jobPeriod, pType, dataDir};
                    	ProcessLauncher.launch(vArgs, null, binDir, nCaller);
                    }
                }
            } catch (InterruptedException intEx) {
                // ignore.
            } catch (Exception e) {
                String errorMsg = "Error uploading data. Reason = '" + e.getMessage() + "'.";
                logError(errorMsg, funcName, jobPeriod);
            } finally {
                logInfo("Finished uploading data", funcName, jobPeriod);
            }
        } finally {
            nCaller.removeListener(logListener);
        }
    }

    protected boolean isIpcRunning() {
        boolean bIsUpload = false;
        try {
            bIsUpload = uploadType.equals(ipc.getJobType());
        } catch (Exception e) { bIsUpload = false; }

        return super.isIpcRunning() && bIsUpload;
    }

    protected boolean isBackupRunning2() {
        return super.isIpcRunning();
    }

    protected boolean isRestoreRunning() {
        boolean bIsRestore = false;
        try {
          bIsRestore = restoreType.equals(ipc.getJobType());
        } catch (Exception e2) { bIsRestore = false; }

        return super.isIpcRunning() && bIsRestore;
    }

    // Access for the spool and upload controllers.
    static boolean isPaused(BackupSetScheduler scheduler) {
        return scheduler.paused;
    }

    static boolean isStopped(BackupSetScheduler scheduler) {
        return scheduler.stopped;
    }

    static void spool(BackupSetScheduler scheduler, String jobPeriod, String pType) {
        scheduler.spoolData(jobPeriod, pType);
    }

    static void upload(BackupSetScheduler scheduler, String jobPeriod, String pType) {
        scheduler.uploadData(jobPeriod, pType);
    }
}
