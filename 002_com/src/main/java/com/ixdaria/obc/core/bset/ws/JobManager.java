/*
 * Connects one backup user's client to the management server over a websocket and carries out the
 * server's requests: listing, stopping and dumping running jobs, starting backup, custom and
 * list-and-restore jobs, and reading or replacing backup set encryption keys. The constructor
 * reads the server address and proxy from the user's default project info, then builds the client
 * with a listener that sends each request to a public method here; a failing request records an
 * error and forces a disconnect. startConnection blocks in a reconnect loop until stop() sets the
 * stop flag, wakes the loop's sleeper, disconnects and waits for the loop to end. Jobs are found
 * as operating system processes, classified from their command lines by JobProcess, and as threads
 * of this JVM, read from tags in their names. Key reads and writes share a read/write lock, so
 * profile writes never overlap key reads.
 */
package com.ixdaria.obc.core.bset.ws;

import com.ixdaria.afc.SoftwareVersion;
import com.ixdaria.afc.SystemInfo;
import com.ixdaria.afc.cloud.CbsSetting;
import com.ixdaria.afc.cloud.ProxySetting;
import com.ixdaria.afc.cloud.obs.IObsManager;
import com.ixdaria.afc.cloud.obs.ObsManager;
import com.ixdaria.afc.net.ProxyInfo;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.NativeHelper;
import com.ixdaria.afc.util.NativeHelperFactory;
import com.ixdaria.afc.util.Sleeper;
import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.ani.util.WinProcessInfo;
import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.cloudbacko.core.profile.InvalidEncryptionKeyException;
import com.ixdaria.cloudbacko.core.profile.ProfileException;
import com.ixdaria.cloudbacko.core.profile.UserProfile;
import com.ixdaria.core.ProjectInfo;
import com.ixdaria.core.SchedulerLookup;
import com.ixdaria.gwsbackup.BackupSetJob;
import com.ixdaria.gwsbackup.DebugLog;
import com.ixdaria.gwsbackup.ProcessingJob;
import com.ixdaria.obx.core.bset.ws.CBSException;
import com.ixdaria.obx.core.bset.ws.IJobHandler;
import com.ixdaria.obx.core.bset.ws.IJobManager;
import com.ixdaria.obx.core.bset.ws.JobException;
import com.ixdaria.obx.core.bset.ws.entity.json.BackupJob;
import com.ixdaria.obx.core.bset.ws.entity.json.CustomJob;
import com.ixdaria.obx.core.bset.ws.entity.json.ListItem;
import com.ixdaria.obx.core.bset.ws.entity.json.ListNRestoreJob;
import com.ixdaria.obx.core.restore.file.RestoreSource;
import com.ixdaria.obx.core.restore.ws.ListRestoreUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Acts both as the job manager the websocket client reports to and as the handler handed to each
 * ListRestoreUtility it creates.
 */
public class JobManager implements IJobManager, IJobHandler {
   /**
    * Used here only for the Windows process lookup in listJobProcesses; log output goes to
    * standard out through log().
    */
   private static final NativeHelper logger = NativeHelperFactory.getInstance();
   /**
    * PID of this JVM, skipped in process scans so the daemon is never listed or killed as one of
    * its own jobs.
    */
   private static final long currentPid = ProcessHandle.current().pid();

   private final WebSocketClient client;

   /**
    * Set true by startConnection once its loop returns; stop() polls it to wait for the loop, and
    * volatile makes the change visible across threads.
    */
   private volatile boolean loopExited = false;
   /**
    * One-way flag: set once inside stop() under stateWriteLock and read through isStopped();
    * nothing resets it, so a stopped instance refuses every later request.
    */
   private volatile boolean stopped = false;
   private volatile boolean started = false;

   /**
    * Shared by the connection loop's sleeps, so stop() can wake it and cut a pending one-second
    * wait short.
    */
   private final Sleeper sleeper = new Sleeper();

   /**
    * Fair lock guarding the stopped flag: isStopped takes the read side, stop() the write side.
    */
   private final ReentrantReadWriteLock stateLock = new ReentrantReadWriteLock(true);
   private final Lock stateReadLock = stateLock.readLock();
   private final Lock stateWriteLock = stateLock.writeLock();

   /**
    * getBSetKeys takes the read side and setBSetKeys the write side, so keys are never read while
    * another call is changing sets and writing profile files.
    */
   private final ReentrantReadWriteLock keyLock = new ReentrantReadWriteLock(true);
   private final Lock keyReadLock = keyLock.readLock();
   private final Lock keyWriteLock = keyLock.writeLock();

   /**
    * At most one list-and-restore utility per backup set ID; startListAndRestore replaces and
    * stops an older one, and each worker thread removes only its own entry when it ends.
    */
   private final ConcurrentHashMap<String, ListRestoreUtility> restoreUtilities = new ConcurrentHashMap<>();
   private final String userId;
   protected final String userName;
   private final SchedulerLookup projectRegistry;

   /**
    * Resolves the user's default project info (null set ID) and fails with a plain Exception if it
    * or its user profile is missing, since the connection settings come from them.
    */
   public JobManager(String userId, SchedulerLookup projectRegistry) throws Exception {
      this.userId = userId;
      this.projectRegistry = projectRegistry;

      ProjectInfo pjInfo = getProjectInfo();
      if (pjInfo == null) {
         throw new Exception("pjInfo cannot be null");
      }
      UserProfile u = pjInfo.getUserProfile();
      if (u == null) {
         throw new Exception("UserProfile cannot be null");
      }

      // CBS setting
      CbsSetting setting = ((ObsManager) pjInfo.getObsManager()).getCbsSetting();
      boolean cbsIsSecure = setting.isSecure();
      String cbsUrl = setting.getHost();
      int cbsPort = setting.getPort();
      // A port of -1 means none was set, so the scheme default is used: 443 when secure, 80
      // otherwise.
      if (cbsPort == -1) {
         cbsPort = cbsIsSecure ? 443 : 80;
      }

      ProxyInfo cbsIspProxy = null;
      ProxySetting proxySettings = setting.getProxySetting();
      if (proxySettings != null) {
         // The proxy port is stored as text; a non-numeric value throws NumberFormatException here
         // and the constructor fails.
         cbsIspProxy = new ProxyInfo(proxySettings.getHost(), Integer.parseInt(proxySettings.getPort()), proxySettings.getUsername(), proxySettings.getPassword());
      }

      userName = u.getName();
      // The user's hashed password serves as the auth token, sent only inside the encrypted
      // UserHashedPwd header.
      String authToken = u.hashPassword(u.getPassword());
      String machineName = SystemInfo.getLocalhostName();
      String machineOS = SystemInfo.OS_NAME;

      // extra info sent as encrypted header fields
      Map<String, String> headers = new HashMap<>();
      // All three header values are encrypted by HeaderCipher with the same key name before they
      // are placed in the connection headers.
      headers.put("UserHashedPwd", HeaderCipher.encrypt("HeaderFieldEncKey", authToken));
      headers.put("ObcMachineName", HeaderCipher.encrypt("HeaderFieldEncKey", machineName));
      headers.put("ObcMachineOS", HeaderCipher.encrypt("HeaderFieldEncKey", machineOS));

      // The 15000 ms given here is the same interval the listener callbacks and runConnectionLoop
      // put back with setSleepMSec after a handshake, a heartbeat or a disconnect.
      this.client = new WebSocketClient(this, cbsIsSecure, cbsUrl, cbsPort, cbsIspProxy, userName, machineName, headers, 15000L) {
         @Override
         protected List<IBXManagementListener> onRegisterIBXManagementListeners() {
            List<IBXManagementListener> listeners = new ArrayList<>();

            // Each callback hands the request to the matching JobManager method; any exception is
            // printed, stored as the client's error message and followed by forceDisconnect, so
            // the server gets no reply for that request.
            IBXManagementListener listener = new IBXManagementListener(JobManager.this) {
               @Override
               protected void onHandshakeCompleted(AuthHandshake handshake, String now) {
                  client.setSleepMSec(15000L);
                  logInfo("Received on handshake from server, backup user " + userName + " connected successfully.");
               }

               @Override
               protected void onHeartBeatCompleted(AuthHeartBeat heartBeat, String now) {
                  // Resets the counter that runConnectionLoop raises by 1000 for every second it
                  // waits while the client is not ready to connect.
                  client.setAlreadySleepMSec(0);
                  client.setSleepMSec(15000L);
                  logInfo("Received on heartBeat from server, backup user " + userName + " is alive.");
               }

               @Override
               protected void onListProcessingJobs() {
                  try {
                     // request from server
                     ListItem response = listProcessingJobs();
                     client.sendToServer(response);
                  } catch (Exception e) {
                     e.printStackTrace();
                     client.setErrorMessage("Failed to list process job. Reason=" + e.getMessage());
                     client.forceDisconnect();
                  }
               }

               @Override
               protected void onStopProcessingJob(ProcessingJob job, String now) {
                  try {
                     // request from server
                     stopJob(job);
                  } catch (Exception e) {
                     e.printStackTrace();
                     client.setErrorMessage("Failed to stop job:" + e.getMessage());
                     client.forceDisconnect();
                  }
               }

               @Override
               protected void onDumpJobStatus(ProcessingJob job, String now) {
                  try {
                     // request from server
                     dumpJob(job);
                  } catch (Exception e) {
                     e.printStackTrace();
                     client.setErrorMessage("Failed to dump job status:" + e.getMessage());
                     client.forceDisconnect();
                  }
               }

               @Override
               protected void onStartBackupJob(BackupJob job, String now) {
                  try {
                     runBackupJob(job);
                  } catch (Exception e) {
                     e.printStackTrace();
                     client.setErrorMessage("Failed to run backup job. Reason=" + e.getMessage());
                     client.forceDisconnect();
                  }
               }

               @Override
               protected void onRunCustomJob(CustomJob job, String now) {
                  try {
                     runCustomJob(job);
                  } catch (Exception e) {
                     e.printStackTrace();
                     client.setErrorMessage("Failed to run custom job. Reason=" + e.getMessage());
                     client.forceDisconnect();
                  }
               }

               @Override
               protected void onStartListAndRestoreJob(ListNRestoreJob job, String now) {
                  try {
                     startListAndRestore(job);
                  } catch (Exception e) {
                     e.printStackTrace();
                     client.setErrorMessage("Failed to start list and restore. Reason=" + e.getMessage());
                     client.forceDisconnect();
                  }
               }

               @Override
               protected void onGetBSetKeys(Map<String, String> BSetIDs, String now) {
                  try {
                     Map<String, String> encKeys = getBSetKeys(BSetIDs);

                     AuthGetEncKeyResp msg = new AuthGetEncKeyResp(encKeys, now);
                     client.sendToServer(msg);
                  } catch (CBSException e) {
                     e.printStackTrace();
                     client.setErrorMessage("Failed to get BSet encryption keys. Reason=" + e.getMessage());
                     client.forceDisconnect();
                  }
               }

               @Override
               protected void onSetBSetKeys(Map<String, String> BSetIDAndKeys, String now) {
                  try {
                     setBSetKeys(BSetIDAndKeys);
                  } catch (Exception e) {
                     e.printStackTrace();
                     client.setErrorMessage("Failed to set BSet encryption keys. Reason=" + e.getMessage());
                     client.forceDisconnect();
                  }
               }
            };
            listeners.add(listener);

            return listeners;
         }
      };
      logInfo("[JobManager] create websocket for backup user " + userName + " of CBS " + cbsUrl + ":" + cbsPort);
   }

   public String getUserName() {
      return userName;
   }

   /**
    * Blocks the calling thread until the loop ends; exceptions are logged and swallowed, and
    * loopExited is raised afterwards so stop() can stop waiting.
    */
   public void startConnection() {
      loopExited = false;
      try {
         runConnectionLoop();
      } catch (Exception e) {
         logInfo("[JobManager] Error=" + DebugLog.getStackTraceString(e, true));
      }

      loopExited = true;
   }

   /**
    * Calling it again returns at once. The flag is set under the write lock, but waking,
    * disconnecting and waiting happen outside it, so isStopped callers are not held up during the
    * wait.
    */
   public void stop() {
      stateWriteLock.lock();
      try {
         if (stopped) {
            return;
         }

         stopped = true;
      } finally {
         stateWriteLock.unlock();
      }

      if (client != null) {
         // signal interrupted
         try {
            // Wakes the connection loop out of its current one-second sleep so it sees the stop
            // flag without waiting for the sleep to end.
            sleeper.wakeUp();
         } catch (Throwable e) {
            // ignore
         }

         client.disconnect();

         // Give the client thread a chance to exit cleanly for graceful shutdown.
         long waitedMs = 0L;
         long waitTimeoutMs = 120_000L;
         long waitStepMs = 500L;
         Sleeper waiter = new Sleeper();
         // Polls every 500 ms for at most 120000 ms, that is 240 polls; loopExited starts false,
         // so if startConnection never ran, stop() waits the full two minutes.
         while (!loopExited && waitedMs < waitTimeoutMs) {
            waiter.sleep(waitStepMs);
            waitedMs += waitStepMs;
         }
      }

      // Stops every list-and-restore still registered; errors are ignored so one failing utility
      // does not keep the others running. Their worker threads also call stop() when they see the
      // mark.
      for (Map.Entry<String, ListRestoreUtility> entry : restoreUtilities.entrySet()) {
         ListRestoreUtility u = entry.getValue();
         if (u == null) {
            continue;
         }

         try {
            u.markStop();
            u.stop();
         } catch (Throwable e) {
            // ignore
         }
      }
   }

   /**
    * Only the keys of BSetIDs are used; their values are ignored. Null IDs and IDs without a
    * project info, profile or backup set are skipped, so for {A, B} where only A exists the result
    * holds just A's plain-text key.
    */
   public Map<String, String> getBSetKeys(Map<String, String> BSetIDs) throws CBSException {
      if (isStopped()) {
         throw new CBSException("Fail to get BSet key. Reason=Service is stopped");
      }

      Map<String, String> BSetKeys = new HashMap<>();
      keyReadLock.lock();
      try {
         ProjectInfo pjInfo = getProjectInfo();
         if (pjInfo == null) {
            throw new CBSException("Fail to get BSet key. Reason=Project info is null");
         }

         // Reloads the default profile from disk first, so the keys returned reflect the stored
         // profile rather than a stale copy in memory.
         reloadProfile(pjInfo);

         for (String s : BSetIDs.keySet()) {
            if (s == null) {
               continue;
            }

            ProjectInfo pjInfoForBSet = getProjectInfoById(s);
            UserProfile u = pjInfoForBSet != null ? pjInfoForBSet.getUserProfile() : null;
            if (u == null) {
               continue;
            }

            BackupSet bSet = u.getBackupSet(s);
            if (bSet == null) {
               continue;
            }

            BSetKeys.put(s, bSet.getEncryptionSettings().getPlainTextKey());
         }
      } finally {
         keyReadLock.unlock();
      }

      return BSetKeys;
   }

   /**
    * A non-null value installs that key on the set and decrypts the set's setting passwords with
    * it; a null value clears the set's plain-text key. Each changed profile file is written once
    * at the end.
    */
   public void setBSetKeys(Map<String, String> BSetIDAndKeys) throws ProfileException, CBSException {
      if (isStopped()) {
         throw new CBSException("Fail to set BSet key. Reason=Service is stopped");
      }

      keyWriteLock.lock();
      try {
         Map<String, UserProfile> modifiedProfiles = new HashMap<>();

         ProjectInfo pjInfo = getProjectInfo();
         if (pjInfo == null) {
            throw new CBSException("Fail to set BSet key. Reason=Project info is null");
         }

         reloadProfile(pjInfo);

         for (Map.Entry<String, String> entry : BSetIDAndKeys.entrySet()) {
            String id = entry.getKey();
            String key = entry.getValue();
            boolean done = false;

            ProjectInfo pjInfoForBSet = getProjectInfoById(id);
            // pjInfo is overwritten on each pass, so an ID with no project info of its own falls
            // back to the one picked for the previous entry, or the default one for the first
            // entry.
            pjInfo = ((pjInfoForBSet != null) ? pjInfoForBSet : pjInfo);

            UserProfile u = pjInfo.getUserProfile();
            if (key != null) { // key is provided, then set the key
               if (u != null) {
                  BackupSet bSet = u.getBackupSet(id);
                  if (bSet != null) {
                     try {
                        // If the key is rejected as invalid, it is still stored directly in the
                        // encryption settings, so the server's key always replaces the local one.
                        bSet.setPlainTextEncryptionKey(key);
                     } catch (InvalidEncryptionKeyException keyException) {
                        bSet.getEncryptionSettings().setPlainTextKey(key);
                     }

                     UserProfile.decryptSettingPasswords(key, bSet);
                     // Profiles are grouped by scheduler key, so several sets in one profile cause
                     // only one write below.
                     modifiedProfiles.put(getProjectInfoId(pjInfo), u);

                     done = true;
                  }
               }

               // The key is logged only as its SHA-2 hash, together with whether a matching set
               // was found.
               logInfo("Add backup set '" + id + "' key (" + done + ") : '" + StringUtil.hashPwdSHA2(key) + "'");
            } else { // key is not provided, then set the key to null
               if (u != null) {
                  BackupSet bSet = u.getBackupSet(id);
                  if (bSet != null) {
                     bSet.getEncryptionSettings().setPlainTextKey(null);
                     modifiedProfiles.put(getProjectInfoId(pjInfo), u);

                     done = true;
                  }
               }

               logInfo("Remove backup set '" + id + "' key (" + done + ")");
            }
         }

         // update local user profile
         for (UserProfile u : modifiedProfiles.values()) {
            File userProfile = u.getFile();
            if (isDebugEnabled()) {
               logInfo("Update local user profile '" + userProfile.getPath() + "' after set backup set key");
            }

            u.write(userProfile);
         }
      } finally {
         keyWriteLock.unlock();
      }
   }

   /**
    * Combines the daemon's job processes with the restore and backup threads running inside this
    * JVM; the count sent is the size of the combined list.
    */
   public ListItem listProcessingJobs() throws CBSException {
      if (isStopped()) {
         throw new CBSException("Fail to list processing job. Reason=Service is stopped");
      }

      List<ProcessingJob> processJobs = collectProcessJobs();
      List<ProcessingJob> restoreJobs = listRestoreThreads();
      processJobs.addAll(restoreJobs);
      ListItem response = new ListItem();
      response.setProcessingJobs(processJobs, processJobs.size());

      return response;
   }

   public void stopJob(ProcessingJob job) throws CBSException {
      if (isStopped()) {
         throw new CBSException("Fail to stop processing job. Reason=Service is stopped");
      }

      String pid = job.getPid();
      String jobName = job.getJobName();
      String bSetId = job.getBSetId();
      // Only empty strings count here: a null PID, name or set ID does not match, although a null
      // or empty PID still returns at the next check.
      if ("".equals(pid) && "".equals(jobName) && "".equals(bSetId)) {
         // nothing to stop
         return;
      }

      // Check if job is running
      if (!isJobRunning(pid)) {
         // no job running
         return;
      }

      // Backup jobs are asked to stop by creating a "stop" file in their set folder, which is left
      // as it is if it already exists; a list-and-restore of this JVM is marked to stop (checked
      // between files); any other job is killed by PID. A non-numeric PID has already thrown
      // NumberFormatException in isJobRunning.
      if (job.isBackupJob()) {
         // Falls back to the default project info when the set has none of its own, so the stop
         // file can still be placed.
         ProjectInfo pjInfo = getProjectInfoById(bSetId);
         if (pjInfo == null) {
            pjInfo = getProjectInfo();
         }
         if (pjInfo == null) {
            throw new JobException(2, "Fail to stop processing job");
         }

         File bSetFolder = pjInfo.getBSetFolder(bSetId);
         File stopFile2 = new File(bSetFolder, "stop");
         if (!FileUtil.exists(stopFile2)) {
            FileUtil.createFile(stopFile2);
         }
      } else if (listRestoreThreads().stream().anyMatch(j -> j.getPid().equals(pid))) {
         ListRestoreUtility u = restoreUtilities.get(bSetId);
         if (u != null) {
            u.markStop();
         }
      } else {
         killProcess(Long.parseLong(pid));
      }
   }

   /**
    * Asks a running backup job for diagnostics by creating a "diagnostic" file in its set folder;
    * unlike stopJob there is no fallback to the default project info, and non-backup jobs are
    * refused.
    */
   public void dumpJob(ProcessingJob job) throws CBSException {
      if (isStopped()) {
         throw new CBSException("Fail to dump processing job. Reason=Service is stopped");
      }

      String pid = job.getPid();

      // Check if job is running
      if (!isJobRunning(pid)) {
         // no job running
         return;
      }

      if (job.isBackupJob()) {
         ProjectInfo pjInfo = getProjectInfoById(job.getBSetId());
         if (pjInfo == null) {
            throw new JobException(2, "Fail to dump processing job");
         }

         File bSetFolder = pjInfo.getBSetFolder(job.getBSetId());
         File dumpFile = new File(bSetFolder, "diagnostic");
         if (!FileUtil.exists(dumpFile)) {
            FileUtil.createFile(dumpFile);
         }
      } else {
         throw new CBSException("Fail to dump processing job. Reason=Un-defined job '" + job.getJobName() + "'");
      }
   }

   /**
    * Order matters: processes already running for this set are killed first, the profile is
    * optionally reloaded, the project info is looked up again, any supplied key is stored, and
    * only then is the job handed to runBackupJobWithKey.
    */
   public void runBackupJob(BackupJob job) throws Exception {
      if (isStopped()) {
         throw new CBSException("Fail to run backup job. Reason=Service is stopped");
      }

      // stop backup job if the bset is running
      stopJobsByBSetId(job.getBSetID());

      ProjectInfo pjInfo = getProjectInfoById(job.getBSetID());
      if (pjInfo == null) {
         // A null set ID selects the user's default project info, the same lookup getProjectInfo
         // performs.
         pjInfo = getProjectInfoById(null);
      }

      // reload profile
      if (job.isReloadProfile()) {
         reloadProfile(pjInfo);
      }

      // Looked up again after the reload and without the fallback, so a set with no project info
      // of its own ends in the JobException below.
      pjInfo = getProjectInfoById(job.getBSetID());
      UserProfile profile = pjInfo != null ? pjInfo.getUserProfile() : null;
      if (profile == null) {
         throw new JobException(2, "Fail to run backup job for user = " + userId + ", backup set = " + job.getBSetID() + ", project info = " + (pjInfo != null ? pjInfo.getDescription() : "unknown"));
      } else {
         logInfo("Trigger to run backup job for user = " + userId + ", backup set = " + job.getBSetID() + ", option = " + job + ", project info = " + (pjInfo != null ? pjInfo.getDescription() : "unknown"));
      }

      // set bSet key
      String key = job.getBSetKey();
      if (key != null) {
         Map<String, String> bSetAndEncKeys = new HashMap<>();
         bSetAndEncKeys.put(job.getBSetID(), key);
         setBSetKeys(bSetAndEncKeys);
      }

      if (isDebugEnabled()) {
         logInfo("Run backup job for bSet '" + job.getBSetID() + "'");
      }

      runBackupJobWithKey(profile.getID(), job);
   }

   /**
    * Same sequence as runBackupJob, except that there is no fallback to the default project info
    * and the profile is read without looking it up a second time.
    */
   public void runCustomJob(CustomJob job) throws Exception {
      if (isStopped()) {
         throw new CBSException("Fail to run custom job. Reason=Service is stopped");
      }

      // stop backup job if the bset is running
      stopJobsByBSetId(job.getBSetID());

      ProjectInfo pjInfo = getProjectInfoById(job.getBSetID());

      // reload profile
      if (job.isReloadProfile()) {
         reloadProfile(pjInfo);
      }

      UserProfile profile = pjInfo != null ? pjInfo.getUserProfile() : null;
      if (profile == null) {
         throw new JobException(2, "Fail to run custom job");
      }

      // set bSet key
      String key = job.getBSetKey();
      if (key != null) {
         Map<String, String> bSetAndEncKeys = new HashMap<>();
         bSetAndEncKeys.put(job.getBSetID(), key);
         setBSetKeys(bSetAndEncKeys);
      }

      if (isDebugEnabled()) {
         logInfo("Run job for bSet '" + job.getBSetID() + "'");
      }

      runCustomJobWithKey(profile.getID(), job);
   }

   /**
    * Kills every operating system job process whose parsed set ID equals bSetId; a failure is
    * logged and the scan moves on. Jobs running as threads of this JVM are not found by
    * listJobProcesses and are left alone.
    */
   public void stopJobsByBSetId(String bSetId) {
      List<JobProcess> jobProcesses = listJobProcesses();

      for (JobProcess jobProcess : jobProcesses) {
         if (!StringUtil.isEqual(jobProcess.bSetId, bSetId)) {
            continue;
         }

         try {
            killProcess(Long.parseLong(jobProcess.pid));
         } catch (Throwable e) {
            logInfo("Stop job for bSet '" + bSetId + "' failed with exception=" + e.getMessage());
         }
      }
   }

   /**
    * Registers a ListRestoreUtility for the set and runs it on a new thread that waits for a stop
    * mark; the caller returns as soon as that thread has started.
    */
   public void startListAndRestore(ListNRestoreJob job) throws CBSException, URISyntaxException, KeyManagementException, NoSuchAlgorithmException {
      if (isStopped()) {
         throw new CBSException("Fail to run start list and restore. Reason=Service is stopped");
      }

      ProjectInfo pjInfo = getProjectInfoById(job.getBSetID());
      if (pjInfo == null) {
         throw new CBSException("Fail to start list and restore. Reason=ProjectInfo is null");
      }

      // reload profile
      if (job.isReloadProfile()) {
         reloadProfile(pjInfo);
      }

      UserProfile profile = pjInfo.getUserProfile();
      if (profile == null) {
         throw new JobException(2, "Fail to start list and restore");
      }

      IObsManager obsManager = pjInfo.getObsManager();
      BackupSet bSet = profile.getBackupSet(job.getBSetID());
      if (bSet == null) {
         throw new CBSException("Fail to start list and restore. Reason = Backup set " + job.getBSetID() + " cannot be found.");
      }
      // Works on a clone so the restore does not change the BackupSet held by the shared profile.
      bSet = bSet.clone();

      RestoreSource source = new RestoreSource(bSet, "");
      if (!(obsManager instanceof ObsManager)) {
         throw new CBSException("Fail to start list and restore. Reason = iObsmgr is not instance of ObsManager");
      }

      ObsManager obsManagerImpl = (ObsManager) obsManager;
      CbsSetting setting = obsManagerImpl.getCbsSetting();
      boolean cbsIsSecure = setting.isSecure();
      String cbsUrl = setting.getHost();
      int cbsPort = setting.getPort();

      String bSetId = bSet.getID();
      String destId = job.getDestId();
      String gwsDocCopyDestId = job.getGwsDocCopyDestId();
      String listNRestorePath = job.getTempDir();

      // The document-copy destination applies only to Google Workspace sets, and "~" there means
      // none, so every other case passes null.
      if ("Google Workspace".equals(bSet.getType())) {
         if ("~".equals(gwsDocCopyDestId)) {
            // "~" stands for no copy destination
            gwsDocCopyDestId = null;
         }
      } else {
         gwsDocCopyDestId = null;
      }

      logInfo("Create new ListRestoreUtility for backup set " + bSet.getName() + "(" + bSet.getID() + "), type=" + bSet.getType() + ":" + job.toJsonString());

      // An empty or null temp directory falls back to the set's working directory. handleError
      // keeps the print logger's recorded errors when it has any, otherwise the given throwable;
      // with neither, nothing is added.
      ListRestoreUtility u = new ListRestoreUtility(obsManagerImpl, this, pjInfo, source, bSetId, destId, gwsDocCopyDestId, "restore", (listNRestorePath == null || listNRestorePath.isEmpty() ? bSet.getWorkingDir() : listNRestorePath), cbsUrl, String.valueOf(cbsPort), cbsIsSecure) {
         @Override
         protected void handleError(long exitCode, Throwable e) {
            logInfo("[handleError] " + getUtilName() + " exit with exitCode=" + exitCode);
            DebugLogger logger = getPrintLogger();
            if (logger != null && logger.hasErrors()) {
               for (Throwable err : logger.errors()) {
                  readOnlyErrors.add(err);
               }
            } else if (e != null) {
               readOnlyErrors.add(e);
            }
         }

         @Override
         protected boolean forceClearErrorAfterHandleError() {
            return false;
         }
      };

      // put returns the utility that was running for the same set, which is stopped. Its worker
      // thread then calls remove(bSetId, old), which leaves the new entry in place because the
      // value differs.
      ListRestoreUtility old = restoreUtilities.put(bSetId, u);
      if (old != null) {
         try {
            old.markStop();
            old.stop();
         } catch (Throwable e1) {
            //ignore
         }
      }

      Runnable r = () -> {
         u.start();

         try {
            Sleeper sleeper = new Sleeper();
            while (!u.isMarkedStop()) {
               try {
                  // Nothing notifies this private monitor, so every wait ends on its 5000 ms
                  // timeout; a stop mark can therefore take up to about five seconds to be seen.
                  synchronized (sleeper) {
                     sleeper.wait(5000L);
                  }
               } catch (Throwable e) {
                  // ignore
               }
            }
         } catch (Throwable e) {
            // ignored
         } finally {
            u.stop();
            // The two-argument remove deletes the entry only while it still maps to this utility,
            // so a replacement registered meanwhile survives.
            restoreUtilities.remove(bSetId, u);
         }
      };

      Thread curThread = Thread.currentThread();
      Thread newThread = new Thread(r, "[Util-" + curThread.getName() + "]");
      newThread.start();
   }

   public SoftwareVersion getSoftwareVersion() throws JobException {
      ProjectInfo pjInfo = getProjectInfo();
      if (pjInfo == null) {
         throw new JobException(2, "Fail to get software version");
      }

      return pjInfo.getSoftwareVersion();
   }

   public File getUserSettingsHome() throws JobException {
      ProjectInfo pjInfo = getProjectInfo();
      if (pjInfo == null) {
         throw new JobException(2, "Fail to get user settings home");
      }

      return pjInfo.getUserSettingsHome();
   }

   /**
    * Always throws here, so runBackupJob ends in this exception unless a subclass overrides the
    * method.
    */
   public void runBackupJobWithKey(String JVMUserId, BackupJob job) throws Exception {
      throw new Exception("Operation not support");
   }

   @Override
   public void runCustomJobWithKey(String JVMUserId, CustomJob job) throws Exception {
      throw new Exception("Operation not support");
   }


   /**
    * Each job's status is 1 when a "running" file exists in its set folder and 2 otherwise; the
    * folder is resolved through the default project info for every job, and without one the status
    * is left unset.
    */
   private List<ProcessingJob> collectProcessJobs() {
      List<ProcessingJob> processJobs = new LinkedList<>();
      List<JobProcess> jobProcesses = listJobProcesses();
      ProjectInfo pjInfo = getProjectInfo();
      for (JobProcess info : jobProcesses) {
         ProcessingJob job = info.toProcessingJob();
         if (pjInfo != null) {
            if (job != null) {
               File bSetFolder = pjInfo.getBSetFolder(job.getBSetId());
               File runningFile = new File(bSetFolder, "running");
               // 1 = running, 2 = hang
               job.setStatus(FileUtil.exists(runningFile) ? 1 : 2);
            }
         }

         processJobs.add(job);
      }

      return processJobs;
   }

   /**
    * A PID counts as a running job if it is the thread ID of a job of this JVM, or if its command
    * line parses to arguments that JobProcess gives a known job type. A null or empty PID returns
    * false, and a non-numeric one throws NumberFormatException.
    */
   private boolean isJobRunning(String pid) {
      if (pid == null || pid.isEmpty()) {
         return false;
      }
      // a backup or restore that runs in this JVM: its thread ID stands in for the PID
      if (listRestoreThreads().stream().anyMatch(j -> j.getPid().equals(pid))) {
         return true;
      }

      // A non-numeric PID throws NumberFormatException here, which stopJob and dumpJob pass on to
      // their callers.
      long lPid = Long.parseLong(pid);
      String commandLine = getCommandLine(lPid);
      String[] args = splitCommandLine(commandLine);
      JobProcess jobProcess = new JobProcess(pid, args);
      // With no command line the argument array is empty, so a process that has already exited
      // counts as not running.
      return args.length > 0 && !"Unknown".equals(jobProcess.getJobType());
   }

   /**
    * Returns false when no process has this PID or it is not alive. Otherwise it asks for normal
    * termination, waits up to two seconds for exit, and forces termination if the wait fails and
    * the process still lives; true only means termination was attempted.
    */
   private boolean killProcess(long pid) {
      return ProcessHandle.of(pid).map(handle -> {
         if (!handle.isAlive()) {
            return false;
         }

         handle.destroy();

         // Give the Java process a short, bounded chance to exit gracefully.
         try {
            handle.onExit().get(2, TimeUnit.SECONDS);
         } catch (Exception e) {
            // Fall back to forced termination if it is still alive after the grace period.
            if (handle.isAlive()) {
               handle.destroyForcibly();
            }
         }

         return true;
      }).orElse(false);
   }

   /**
    * On Windows, processes are looked up by each executable name and every match is checked; on
    * other systems only direct children of this JVM are checked. A process is kept only when
    * JobProcess gives it a known job type.
    */
   private List<JobProcess> listJobProcesses() {
      List<JobProcess> processes = new ArrayList<>();
      Set<String> processName = Set.of("java", "bJW", "bschJW");
      if (SystemInfo.IS_WINDOWS) {
         for (String pName : processName) {
            try {
               // An error for one executable name is logged and the loop goes on to the next name,
               // so one failed lookup does not drop the rest.
               List<WinProcessInfo> ps = logger.getProcessInfo(pName + ".exe");
               for (WinProcessInfo p : ps) {
                  if (currentPid == p.pid) {
                     continue;
                  }

                  String commandLine = getCommandLine(p.pid);
                  String[] args = splitCommandLine(commandLine);

                  JobProcess item = new JobProcess(String.valueOf(p.pid), args);
                  logInfo("[ProcessInfo] " + item.toString());
                  if ("Unknown".equals(item.getJobType())) {
                     // not valid job process
                     continue;
                  }

                  processes.add(item);
               }
            } catch (Throwable e) {
               logInfo(DebugLog.getStackTraceString(e, true));
            }
         }

         return processes;
      } else {
         ProcessHandle.current().children().forEach(h -> {
            try {
               long thisPid = h.pid();
               if (currentPid == thisPid) {
                  return;
               }

               ProcessHandle.Info pInfo = h.info();
               // ProcessHandle may not report a command line; ps is tried next, and a process with
               // neither is skipped.
               String commandLine = pInfo.commandLine().orElse(null);
               if (commandLine == null || commandLine.isBlank()) {
                  commandLine = getCommandLine(thisPid);
               }
               if (commandLine == null || commandLine.isBlank()) {
                  // not valid job process
                  return;
               }

               // A plain substring test, so any command line containing java, bschJW or bJW
               // anywhere, for example in a path, passes on to classification.
               if (!commandLine.contains("java") && !commandLine.contains("bschJW") && !commandLine.contains("bJW")) {
                  // not related to backup/restore job
                  return;
               }

               // ProcessHandle arguments exclude the executable, which matches splitCommandLine
               // dropping the first token, so both sources give JobProcess the same shape.
               String[] args = pInfo.arguments().orElse(new String[0]);
               logInfo("[Process]  args=" + Arrays.toString(args) + " commandLine=" + commandLine);
               if (args.length == 0) {
                  args = splitCommandLine(commandLine);
               }

               JobProcess item = new JobProcess(String.valueOf(thisPid), args);
               logInfo("[ProcessInfo] " + item.toString());
               if ("Unknown".equals(item.getJobType())) {
                  // not valid job process
                  return;
               }

               processes.add(item);
            } catch (Exception e) {
               log(3, "[listProcesses] Process scan failed, error=" + e.getMessage());
            }
         });

         logInfo("[listProcesses] End");

         return processes;
      }
   }

   /**
    * Splits on whitespace outside double quotes and removes the quote marks; there is no escape
    * handling. Example: "C:\Program Files\java.exe" -cp "a b" Main gives C:\Program
    * Files\java.exe, -cp, a b, Main, and dropping the first leaves -cp, a b, Main. Null gives an
    * empty array.
    */
   private String[] splitCommandLine(String commandLine) {
      if (commandLine == null) {
         return new String[0];
      }

      List<String> tokens = new ArrayList<>();

      boolean inQuotes = false;
      StringBuilder current = new StringBuilder();
      for (int i = 0; i < commandLine.length(); i++) {
         char ch = commandLine.charAt(i);
         if (ch == '"') {
            inQuotes = !inQuotes;
            continue;
         }

         if (Character.isWhitespace(ch) && !inQuotes) {
            // Runs of whitespace, and empty quotes such as "", add no empty tokens because only a
            // non-empty buffer is flushed.
            if (!current.isEmpty()) {
               tokens.add(current.toString());
               current.setLength(0);
            }
            continue;
         }

         current.append(ch);
      }

      if (!current.isEmpty()) {
         tokens.add(current.toString());
      }

      // drop the executable, keep the arguments only
      if (!tokens.isEmpty()) {
         tokens.removeFirst();
      }

      return tokens.toArray(String[]::new);
   }

   /**
    * Windows queries the process through PowerShell and CIM, Unix-like systems use ps with the
    * header suppressed by "command=", and any other system returns null.
    */
   private String getCommandLine(long pid) {
      if (SystemInfo.IS_WINDOWS) {
         return runCommandOutput("powershell.exe", "-NoProfile", "-Command", "$p = Get-CimInstance Win32_Process -Filter 'ProcessId = " + pid + "'; if ($null -ne $p) { $p.CommandLine }");
      } else if (SystemInfo.IS_LINUX || SystemInfo.IS_MAC || SystemInfo.IS_UNIX) {
         return runCommandOutput("ps", "-p", String.valueOf(pid), "-o", "command=");
      }

      return null;
   }

   /**
    * Only standard output is read, and only up to its first non-blank line, trimmed; a non-zero
    * exit code or any exception is logged and returns null, which callers treat as no command
    * line.
    */
   private String runCommandOutput(String... command) {
      try {
         Process process = new ProcessBuilder(command).start();
         String output;
         try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            output = reader.lines().map(String::trim).filter(s -> !s.isEmpty()).findFirst().orElse(null);
         }
         int exitValue = process.waitFor();
         if (exitValue != 0) {
            logInfo("[getCommandOutput] Failed command=" + Arrays.toString(command) + ", exitCode=" + exitValue);
            return null;
         }

         return output;
      } catch (Exception e) {
         logInfo("[getCommandOutput] Failed command=" + Arrays.toString(command) + ", error=" + e.getMessage());
         return null;
      }
   }

   /**
    * Restores, and backups of the sets that the daemon backs up itself (BackupSetJob), run as
    * threads inside this JVM, so the thread ID stands in for the PID, and the set and destination
    * IDs are read from tags in the thread name.
    */
   private List<ProcessingJob> listRestoreThreads() {
      List<ProcessingJob> processJobs = new ArrayList<>();
      // A snapshot of the live threads; a thread that ends afterwards may still be reported once.
      Set<Thread> threadList = Thread.getAllStackTraces().keySet();
      for (Thread thread : threadList) {
         try {
            if (thread.getName().startsWith("[ListRestoreUtility][RunRestore]")) {
               processJobs.add(new ProcessingJob(String.valueOf(thread.threadId()), "Restore", extractTagValue("BSetId", thread.getName()), extractTagValue("DestId", thread.getName())));
            } else if (thread.getName().startsWith(BackupSetJob.THREAD_TAG)) {
               processJobs.add(new ProcessingJob(String.valueOf(thread.threadId()), "Backup", extractTagValue("BSetId", thread.getName()), null));
            }
         } catch (Exception e) {
            // A failure on one thread is logged and skipped, so it does not stop the rest of the
            // scan.
            log(3, "[listRestoreThreads] Skip thread=" + thread.threadId() + ", error=" + e.getMessage());
         }
      }

      return processJobs;
   }

   /**
    * Returns the text between the first "[tag=" and the next "]", or null when either is absent.
    * Example: tag BSetId on "[ListRestoreUtility][RunRestore][BSetId=42][DestId=7]" gives "42".
    */
   private String extractTagValue(String tag, String name) {
      String startTag = "[" + tag + "=";
      int startIdx = name.indexOf(startTag);
      if (startIdx < 0) {
         return null;
      }

      int valueStartIdx = startIdx + startTag.length();
      int endIdx = name.indexOf("]", valueStartIdx);
      if (endIdx < 0) {
         return null;
      }

      return name.substring(valueStartIdx, endIdx);
   }

   /**
    * A null project info is ignored, so callers can pass a failed lookup straight in.
    */
   private void reloadProfile(ProjectInfo pjInfo) {
      if (pjInfo != null) {
         pjInfo.reloadUserProfile(null, true, false);
      }
   }

   private void logInfo(String line) {
      log(1, line);
   }

   /**
    * A Throwable has its stack trace printed and only its message logged; every line carries this
    * instance's hash code and the user name, so output from several users' managers can be told
    * apart.
    */
   protected void log(int priority, Object msg) {
      String message;
      if (msg instanceof Throwable) {
         ((Throwable) msg).printStackTrace();
         message = ((Throwable) msg).getMessage();
      } else if (msg instanceof String) {
         message = (String) msg;
      } else {
         message = msg.toString();
      }

      System.out.println("[ws.JobManager-" + this.hashCode() + "] [" + userName + "] (" + priority + ") " + message);
   }

   /**
    * Returns the constant true, so every message guarded by it is always logged.
    */
   private boolean isDebugEnabled() {
      return true;
   }

   /**
    * While not stopped: if the client is not ready, wait a second and add it to the client's
    * waited counter; once ready, connect, poll each second until stop or a marked disconnect, then
    * reset the interval to 15000 ms and disconnect before trying again.
    */
   private void runConnectionLoop() {
      while (!isStopped()) {
         if (!client.isReady2Connect()) {
            long sleepMs = 1000L;
            sleeper.sleep(sleepMs);
            client.setAlreadySleepMSec(client.getAlreadySleepMSec() + sleepMs);
            continue;
         }

         client.connect();
         while (!isStopped() && !client.isMarkDisconnect()) {
            sleeper.sleep(1000L);
         }

         client.setSleepMSec(15000L);
         client.disconnect();
      }
   }

   private boolean isStopped() {
      stateReadLock.lock();
      try {
         return stopped;
      } finally {
         stateReadLock.unlock();
      }
   }

   protected ProjectInfo getProjectInfo() {
      return getProjectInfoById(null);
   }

   /**
    * The registry picks the project info that holds the given set for this user; null selects the
    * user's default one.
    */
   protected ProjectInfo getProjectInfoById(String bSetId) {
      return projectRegistry.getScheduler(userId, bSetId, false);
   }

   /**
    * The key setBSetKeys uses to group changed profiles so each file is written once.
    */
   protected String getProjectInfoId(ProjectInfo pjInfo) {
      return projectRegistry.getSchedulerKey(pjInfo, false);
   }
}
