/*
 * Restores one file of a backup set: run drives restoreWithRetry, which repeats restoreFileOnce
 * until it succeeds, is aborted or fails for good. Each attempt opens a download stream through
 * getDownloadInputStream, wraps it for decryption with the current key, and writeToFile copies the
 * plain bytes to openOutputStream while reporting progress. Wrong-key and format errors rotate
 * through the keys in context.stateHolder and then prompt the user; other IO errors are retried
 * with growing delays inside a time window. After a normal return, finishRestore checks the stream
 * checksum, applies file attributes and moves the target file to its final name.
 */
package com.ixdaria.obc;

import com.ixdaria.ani.util.UtilException;
import com.ixdaria.ani.util.UtilException.NeedMoreKeyException;
import com.ixdaria.ani.util.UtilException.NotInGZIPFormatException;
import com.ixdaria.afc.util.SleepTimer;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.BackupLogger;
import com.ixdaria.obc.core.bset.file.FileBackupException;
import lombok.SneakyThrows;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.zip.CRC32;

public class RestoreFileTask2 extends ObcRequest implements com.ixdaria.afc.util.CancellableTask, RestoreSettings
   {
   public static final String debugSetting = System.getProperty("com.ixdaria.obc.core.rpc.SendRequestHandler.debug");

   /** When set, the IO retry window is shortened to one minute. */
   public static final boolean debug = "true".equalsIgnoreCase(debugSetting);

   /**
    * Shared restore context: its cancelled flag is polled before and during each attempt, and it
    * supplies the event sink, message resources and key store used by every step.
    */
   protected final RequestTask context;

   /** Base URL of the server the requests are sent to. */
   public String baseUrl;

   private SleepTimer stopSignal = new SleepTimer();

   protected com.ixdaria.afc.util.Session sessionInfo = null;

   /**
    * End of the IO retry window in milliseconds; -1 means no IO error has happened yet in the
    * current restoreWithRetry call.
    */
   private long retryDeadline;

   /**
    * When set, writeToFile stops with an IOException carrying abortMessage instead of an
    * AbortException.
    */
   private boolean aborted = false;

   private String abortMessage = null;

   private RestoreFile backupFile;

   protected RestoreFileSet restoreSource;

   private String path;

   private boolean merge;

   private String jobName;

   /**
    * Key for the current attempt; null until the first attempt picks one from context.stateHolder.
    */
   private String encryptionKey = null;

   /**
    * Set once the user chooses skip-all; after that an exhausted key list fails the file without
    * prompting.
    */
   private boolean skipAllKeys;

   private File targetFile;

   private boolean skipTimestamp;

   private File finalFile;

   /**
    * First failure recorded by run or finishRestore.
    */
   private Throwable error;

   /**
    * File set entry of the source; when present it supplies the merge flag, the fork size and the
    * timestamp.
    */
   private RestoreFile2 fileMeta;

   /**
    * Last answer from the key prompt, passed back as the lastKey argument of the next prompt.
    */
   private String lastKeyType = "";

   /**
    * Parses the XML reply, requires its first element to be named Reply and returns that element's
    * first child, the error node read in getDownloadInputStream.
    */
   private XmlNode readReply(InputStream reply) throws ConnectionException
      {
      XmlNode xml = XmlDecoder.parse(reply);
      XmlNode reply1 = (XmlNode) xml.getChildren().nextElement(); // get reply element.
      XmlDecoder.checkTagName(reply1, "Reply");

      return (XmlNode) reply1.getChildren().nextElement(); // get first child of reply element.
      }

   public RestoreFileTask2(RequestTask context, RestoreFileSet restoreSource)
      {
      this(context, null, restoreSource, null, null, null, false);
      }

   /**
    * Only stores the arguments and values derived from them; no IO happens until run.
    */
   public RestoreFileTask2(RequestTask context, RestoreFile backupFile, RestoreFileSet restoreSource, File targetFile, File finalFile, String jobName, boolean skipTimestamp)
      {
      super(context.core);
      this.context = context;
      this.backupFile = backupFile;
      this.restoreSource = restoreSource;
      this.path = restoreSource.getRestoreName();

      fileMeta = restoreSource.getFileSetEntry();
      // Without a file set entry merge stays false, so no stored keys are sent to the server.
      if (fileMeta != null)
         merge = fileMeta.isMergeDelta();

      this.targetFile = targetFile;
      this.finalFile = finalFile;
      this.skipTimestamp = skipTimestamp;

      this.jobName = jobName;
      sessionInfo = (projectInfo != null)
                           ? projectInfo.getSession()
                           : null;

      baseUrl = AppConfig.getProduct().getServerUrl();
      aborted = false;

      // Called last, after every field is set; it does nothing here and serves as a hook for
      // subclasses.
      resolveProtocol();
      }

   /**
    * Walks up from the parent of this task's path. It returns true when some ancestor equals the
    * other task's path and stops as soon as an ancestor no longer starts with that path.
    */
   public boolean isWithinPath(com.ixdaria.afc.util.Task other)
      {
      if (!(other instanceof RestoreFileTask2)) return false;
      String otherPath = ((RestoreFileTask2) other).resolveHost();
      String thisPath = com.ixdaria.afc.util.FileUtil.getParentPath(path);
      while (thisPath != null)
         {
         if (thisPath.equals(otherPath))
            {
            return true;
            }
         else if (thisPath.startsWith(otherPath) && thisPath.length() >= otherPath.length())
            {
            thisPath = com.ixdaria.afc.util.FileUtil.getParentPath(thisPath);
            }
         else
            {
            break;
            }
         }
      return false;
      }

   /**
    * Sets cancelled on the shared context, which restoreFileOnce, writeToFile and finishRestore
    * poll, and interrupts stopSignal.
    */
   public void resolveServerAddress() // cancel task
      {
      context.cancelled = true;
      stopSignal.interrupt();
      }

   /**
    * finishRestore runs only when restoreWithRetry returns normally, which includes a user abort;
    * finishRestore then throws AbortException, which ends run silently. Any other failure is
    * logged with its stack and kept in error.
    */
   public void run()
      {
      try
         {
         restoreWithRetry();
         finishRestore();
         }
      catch (AbortException e)
         {
         return;
         }
      catch (Throwable e)
         {
         String stack = FileBackupException.getStackTraceText(e);
         String msg = "[Restorer.run] Path=" + path + " Throwable= " + stack;
         context.eventSink.error(msg);
         error = e;
         }
      }

   private void restoreFileOnce() throws UtilException, CryptoException, CryptoInitException, AbortException, IOException, InterruptedException, InvalidKeyException,
           NoSuchAlgorithmException
      {
      // Checked before anything is opened, so a cancelled task sends no request.
      if (context.cancelled)
         {
         throw new AbortException(context.res.getMessage("USER_INTERRUPTED"));
         }
      CrcInputStream dis = null;
      // The recorded last-modified value is parsed as a decimal millisecond count; a non-numeric
      // value throws NumberFormatException, which restoreWithRetry rethrows.
      Date lastModified = new Date(Long.parseLong(backupFile.getLastModified()));

      long fileSize = backupFile.getFileSize();
      context.eventSink.progress(jobName, restoreSource.getLocalPath(), -1);

      // Only on the first attempt; later attempts keep the key chosen by restoreWithRetry.
      if (encryptionKey == null)
         {
         // the key set for the restore (the set's own, or the one given to a decrypt) is tried first
         String setKey = context.decryptor.getKey();
         if (setKey != null && !"".equals(setKey))
            context.stateHolder.add(setKey);
         encryptionKey = context.stateHolder.nextAfter(null);
         }

      try
         {
         dis = getDownloadInputStream(context.optionName, backupFile, merge, encryptionKey);
         dis.enableChecksum();

         InputStream cryptoIs = openDecryptedStream(dis, backupFile.getCrypto(), encryptionKey);

         try
            {
            writeToFile(cryptoIs, restoreSource.getLocalPath(), lastModified, jobName, dis, fileSize);
            byte[] buf = new byte[64]; // drain remaining bytes so the checksum covers the whole stream
            while (dis.read(buf) != -1)
               {
               }

            // The field bytesRead receives the stream checksum, which finishRestore compares with
            // the checksum recorded for the backup file.
            bytesRead = dis.getChecksum();
            }
         finally
            {
            cryptoIs.close();
            }
         }
      finally
         {
         // The decrypting stream is closed before the download stream, and both closes run even
         // when writing fails.
         if (dis != null) dis.close();
         }
      }

   /**
    * Loops over restoreFileOnce. Key and format errors move to the next stored key or prompt the
    * user, write errors and non-IO errors end the loop, and other IO errors sleep and retry until
    * the window closes. An AbortException ends it normally.
    */
   public void restoreWithRetry() throws UtilException, CryptoException, CryptoInitException, DeleteFailureException, IOException, InterruptedException, InvalidKeyException, NoSuchAlgorithmException
      {
      // Each call starts without a retry window; the first IO error opens one.
      retryDeadline = -1;

      while (true)
         {
         try
            {
            restoreFileOnce();
            return;
            }
         catch (AbortException e)
            {
            return;
            }
         catch (Exception e)
            {
            String errMsg = e.getMessage();
            // Key problems are recognised by type or by message text, since they may arrive as
            // plain IOExceptions.
            if (e instanceof NotInGZIPFormatException || (e instanceof IOException && errMsg != null && (errMsg.indexOf("NotInGZipFormat") != -1 || errMsg.toLowerCase().indexOf("Not in GZIP format".toLowerCase()) != -1 || errMsg
                            .indexOf("IncorrectKey") != -1)))
               {
               // wrong or missing key: try the next known key, else ask the user
               encryptionKey = context.stateHolder.nextAfter(encryptionKey);

               // All stored keys have been tried: either give up because of skip-all or ask the
               // user.
               if (encryptionKey == null)
                  {
                  // DeleteFailureException is thrown from the catch block, so it leaves the loop
                  // and ends the restore of this file.
                  if (skipAllKeys) throw new DeleteFailureException("");

                  String keyType = "";

                  if (e instanceof NeedMoreKeyException)
                     {
                     keyType = e.getMessage();
                     }
                  String sealedKey = askEncryptionKey(restoreSource.getLocalPath(), keyType, lastKeyType);

                  if ("EncryptingKeyRequestDialogController.SKIP_TYPE".equals(sealedKey)) throw new DeleteFailureException("");

                  // Cancel in the dialog surfaces as NotInGZIPFormatException with the context's
                  // cancel message; thrown from the catch block, it is not retried.
                  if ("EncryptingKeyRequestDialogController.CANCEL_TYPE".equals(sealedKey)) { throw new NotInGZIPFormatException(context.cancelMessage); }

                  if ("EncryptingKeyRequestDialogController.SKIP_ALL_TYPE".equals(sealedKey))
                     {
                     skipAllKeys = true;
                     throw new DeleteFailureException("");
                     }

                  // A key not yet stored is added and used for the next attempt.
                  if (!context.stateHolder.contains(sealedKey))
                     {
                     context.stateHolder.add(sealedKey);
                     encryptionKey = sealedKey;
                     }
                  lastKeyType = sealedKey;
                  }

               }
            else if (e instanceof RestoreWriteException)
               {
               // RestoreWriteException is an IOException, so this test must come before the
               // IOException branch; local write failures are not retried.
               throw e;
               }
            else if (e instanceof IOException)
               {
               // Window length is 6 hours (21,600,000 ms), or 1 minute when debug is set.
               if (retryDeadline == -1)
                  {
                  retryDeadline = System.currentTimeMillis() + (debug
                                                                    ? 60 * 1000
                                                                    : 6 * 60 * 60 * 1000);
                  }
               // Gives up once cancelled or once the window has closed.
               if (context.cancelled || !getSubAdminHost()) throw e;
               String errCode = context.res.getMessage(e.getMessage());

               context.eventSink.info(errMsg);
               context.eventSink.progress(errCode, "", -1);
               String getSubTaskMsg = context.res.getMessage("BS_RETRY_BLOCK", new Long(retryDelay / 1000));
               context.eventSink.progress(getSubTaskMsg, "", -1);
               retrySleeper.sleep(retryDelay);
               // The delay doubles after each wait and is capped at five minutes: 5 s, 10 s, 20 s,
               // 40 s, 80 s, 160 s, then 300 s from the seventh wait on. It is a field, so it
               // keeps growing across calls on this task.
               if (retryDelay != 5 * 60 * 1000)
                  {
                  retryDelay *= 2;
                  if (retryDelay > 5 * 60 * 1000)
                     {
                     retryDelay = (5 * 60 * 1000);
                     }
                  }
               }
            else
               {
               throw e;
               }

            }
         }
      }

   /**
    * Posts endRestore.do with the login, password, backup set id and restore job name. The first
    * reply line must be exactly <OK/>, and any other line becomes an IOException. When there is no
    * user info, no request is made.
    */
   public void resolvePort(String restoreJob) throws IOException
      {
      if (projectInfo.getUserInfo() == null) return;
      ServerInfo info = projectInfo.getServerInfo();
      String login = info.getLoginName();
      String password = info.getPassword();

      HashMap oPara = new HashMap();
      oPara.put("LOGIN", login);
      oPara.put("PWD", password);
      oPara.put("BSET", context.sessionOwner.getId());
      oPara.put("RJOB", restoreJob);

      InputStream reply = doPost(baseUrl + "endRestore" + ".do", oPara);
      try
         {
         BufferedReader oReader = new BufferedReader(new InputStreamReader(reply));
         String s = oReader.readLine();

         if (!"<OK/>".equals(s))
            {
            s = context.res.getMessage("RESTORER_LOG_END_FAILED", "[Restorer.endRestore]", s);
            throw new IOException(s);
            }
         }
      finally
         {
         // The reply stream is closed on both the success and the failure path.
         reply.close();
         }

      }

   /**
    * Copies the decrypted stream to openOutputStream in BUFFERSIZE chunks, reporting speed and
    * percent progress. dis is the raw download stream and is read here only for its byte count. On
    * a failure the partial target file is deleted before the error is rethrown.
    */
   protected void writeToFile(InputStream cryptoIs, String localPath, Date lastModified, String jobName, CrcInputStream dis, long fileSize) throws UtilException, AbortException, IOException
      {
      boolean isFirstBlock = true;
      try
         {
         if (context.cancelled)
            {
            throw new AbortException(context.res.getMessage("USER_INTERRUPTED"));
            }

         CRC32 checksum = new CRC32();
         checksum.update(localPath.getBytes());
         long prevBytesRead = 0;

         context.eventSink.progress(jobName, localPath, -1);

         OutputStream restoreOutputStream = openOutputStream();

         try
            {
            byte[] buffer = new byte[BUFFERSIZE];
            long downloaded = 0;
            long totalFileLen = 0;

            while (true)
               {
               // Polled before every read, so a cancel takes effect within one buffer.
               if (context.cancelled || aborted)
                  {
                  // Tar-based sources are told to stop so their extraction does not go on.
                  if (this.restoreSource instanceof UntarRestoreTask)
                     {
                     UntarRestoreTask restoreSubTar = (UntarRestoreTask) this.restoreSource;
                     restoreSubTar.cancel();
                     }
                  if (this.restoreSource instanceof RestoreTarTask)
                     {
                     RestoreTarTask restoreTarTask = (RestoreTarTask) this.restoreSource;
                     restoreTarTask.stopExtractor();
                     }
                  if (context.cancelled)
                     {
                     throw new AbortException(context.res.getMessage("USER_INTERRUPTED"));
                     }
                  else
                     {
                     // An abort that is not a user cancel is an IOException, which
                     // restoreWithRetry may retry.
                     throw new IOException(abortMessage);
                     }
                  }
               try
                  {
                  int bytesRead = cryptoIs.read(buffer, 0, BUFFERSIZE);
                  totalFileLen += bytesRead;
                  isFirstBlock = false;
                  // At end of stream, reportFinished updates the statistics before the loop exits.
                  if (bytesRead == -1)
                     {
                     reportFinished();
                     break;
                     }
                  // raw bytes downloaded, without the 2-byte status prefix
                  downloaded = dis.getBytesRead() - 2;
                  // Gets the raw bytes downloaded since the previous chunk and the plain bytes
                  // just read.
                  context.addSpeedSample(downloaded - prevBytesRead, bytesRead);
                  prevBytesRead = downloaded;
                  try
                     {
                     restoreOutputStream.write(buffer, 0, bytesRead);
                     }
                  catch (IOException ioe)
                     {
                     // Wrapping write errors as RestoreWriteException keeps restoreWithRetry from
                     // retrying them.
                     throw new RestoreWriteException(ioe.getMessage());
                     }

                  // Example: 32,768 raw bytes downloaded of a 65,536-byte file gives 50.
                  long percent = downloaded * 100 / fileSize;
                  context.eventSink.progress(jobName, localPath, (int) percent);
                  }
               catch (Exception e)
                  {
                  context.updateDeltaStats(false, false, downloaded, totalFileLen);
                  if (targetFile != null && targetFile.exists())
                     {
                     targetFile.delete();
                     }
                  // A StreamFormatException raised by the first read becomes
                  // NotInGZIPFormatException, which restoreWithRetry handles as a key problem and
                  // retries with the next key.
                  if (isFirstBlock && (e instanceof StreamFormatException))
                     {
                     throw new NotInGZIPFormatException(e.getMessage());
                     }
                  if (BackupLogger.debug)
                     {
                     BackupLogger.logError("Restorer", "saveFile RestoreOutputStream", e.getMessage());
                     }
                  throw e;
                  }
               }
            }
         finally
            {
            try
               {
               restoreOutputStream.close();
               }
            catch (IOException ioe)
               {
               // Close failures also count as write errors and are not retried.
               throw new RestoreWriteException(ioe.getMessage());
               }
            }
         }
      catch (IOException ioe)
         {
         // Also covers failures to open the output stream and close errors.
         if (targetFile != null && targetFile.exists())
            {
            targetFile.delete();
            }

         // A plain IOException whose message is exactly NotInGZipFormat becomes the typed
         // exception, so the retry loop handles it as a key problem.
         if ("NotInGZipFormat".equals(ioe.getMessage()))
            {
            throw new NotInGZIPFormatException();
            }
         throw ioe;
         }
      }

   /**
    * Builds CryptoSettings from the backup file's crypto flags. The key is applied only when one
    * is known, and the result wraps dis with a BUFFERSIZE buffer.
    */
   protected InputStream openDecryptedStream(InputStream dis, String crypto, String key) throws CryptoException, CryptoInitException, IOException, InterruptedException, InvalidKeyException,
           NoSuchAlgorithmException
      {
      CryptoSettings cs = new CryptoSettings();
      cs.decodeFlags(crypto);
      if (key != null)
         cs.setKey(key);

      return cs.wrapInputStream(dis, BUFFERSIZE); // 2nd arg is buffer size
      }

   protected CrcInputStream openDownloadStream(String login, HashMap oPara) throws AbortException, IOException
      {
      // The login is URL-encoded into the u query parameter of restoreFile.do; the other
      // parameters go to RequestSender.
      String baseUrl = this.baseUrl + "restoreFile" + ".do" + "?u=" + UrlEncoder.encodeUtf8(login);

      RequestSender requestSender = new RequestSender(this, baseUrl, oPara);
      BackupLogger.log("Restorer", baseUrl);
      InputStream is = requestSender.sendRequest(context);

      return new CrcInputStream(is);
      }

   @SneakyThrows
   protected CrcInputStream getDownloadInputStream(String jobName, RestoreFile backupFile3, boolean merge, String key)
      {

      String encodedPath = backupFile3.getCanonicalPath();
      String bsPath = backupFile3.getInBackupJob();
      String pathType = backupFile3.getType();
      String bJob = backupFile3.getBackupJob();

      ServerInfo info = projectInfo.getServerInfo();
      String login = info.getLoginName();

      String password = info.getPassword();

      HashMap oPara = new HashMap();
      oPara.put("LOGIN", login);
      oPara.put("RJOB", jobName);
      oPara.put("PWD", password);
      oPara.put("BSET", this.context.sessionOwner.getId());
      oPara.put("BJOB", bsPath);
      oPara.put("PATH", encodedPath);
      oPara.put("TYPE", pathType);
      oPara.put("DJOB", bJob);

      // For merged deltas every stored key is sent as ENCRYPT_KEY0, ENCRYPT_KEY1 and so on, plus
      // the current key as ENCRYPT_KEY. For example, two stored keys give ENCRYPT_KEY0,
      // ENCRYPT_KEY1 and ENCRYPT_KEY.
      if (merge)
         {
         oPara.put("MERGE_DELTA", "Y");

         //add keys from key map
         ArrayList encryptKey = context.stateHolder.getEntries();

         for (int i = 0; i < encryptKey.size(); i++)
            {
            TimestampedName tsName = (TimestampedName) encryptKey.get(i);
            oPara.put("ENCRYPT_KEY" + i, tsName.getName());
            }
         if (key != null) oPara.put("ENCRYPT_KEY", key);
         }

      BackupLogger.log("Restorer", login);
      CrcInputStream dis = openDownloadStream(login, oPara);

      // the reply starts with a 2-byte status: "00" data follows, "01" an XML error reply follows
      byte[] b = new byte[2];
      dis.read(b, 0, 2);
      String sStatus = new String(b, "UTF8");
      if ("00".equals(sStatus))
         {
         }
      else if ("01".equals(sStatus))
         {
         XmlNode reply = readReply(dis);
         dis.close();

         String type = reply.getAttribute(ProtocolKeys.typeKey);

         if (type != null && type.equals("NotInGZipFormat"))
            {
            String bsetName = reply.getAttribute(ProtocolKeys.jobKey);
            String isWrongKey = reply.getAttribute(ProtocolKeys.wrongKey);

            // The server flagged this key as wrong, so it is dropped from the key store.
            if (ProtocolKeys.trueValue.equals(isWrongKey))
               {
               context.stateHolder.remove(key);
               }

            // With a backup job name, the message names the job that needs a key; restoreWithRetry
            // passes it to the key prompt as the key type.
            if (bsetName != null)
               {
               String msg = context.res.getMessage("BS_BACKUPJOB", bsetName);
               throw new NeedMoreKeyException(msg);
               }
            else
               throw new NotInGZIPFormatException("");

            }
         // Other error replies carry their own text, or a generic message when the node has none.
         String msg = reply.getText();
         if (msg == null)
            {
            msg = "[Restorer.getDownloadInputStream] Unable to obtain DownloadInputStream from OBS. sStatus=" + sStatus;
            }
         throw new Exception(msg);

         }
      else
         {
         dis.close();
         String msg = "[Restorer.getDownloadInputStream] Unable to obtain DownloadInputStream from OBS. sStatus=" + sStatus;
         throw new IOException(msg);
         }

      return dis;
      }

   /** The restore name of the set this task restores (see PostRestoreWaitTask). */
   public String getPath()
      {
      return path;
      }

   public String getStubURI()
      {
      return null;
      }

   protected void resolveProtocol()
      {
      }

   /**
    * True while the current time is inside the IO retry window set by restoreWithRetry.
    */
   protected boolean getSubAdminHost()
      {
      return System.currentTimeMillis() <= retryDeadline;
      }

   /**
    * Size of each read and of the decryption buffer.
    */
   private static int BUFFERSIZE = 65536;

   /**
    * Wait before the next IO retry, in milliseconds.
    */
   private long retryDelay = 5000;
   private SleepTimer retrySleeper = new SleepTimer();
   /**
    * Holds the download stream checksum, not a byte count.
    */
   private long bytesRead = 0;

   /**
    * Returns either a key name from the prompt or one of three sentinel strings for skip, skip-all
    * and cancel. Without a dialog the file is skipped. Mode 1 means a key was entered, 2 means
    * skip, 3 means skip all, and any other mode means cancel.
    */
   private String askEncryptionKey(String file, String errorMessage, String lastKey)
      {
      if (skipAllKeys) return "EncryptingKeyRequestDialogController.SKIP_ALL_TYPE";

      if (context.ENCRYPT_DIALOG == null)
         {
         context.eventSink.info("No Input Dialog Show");
         return "EncryptingKeyRequestDialogController.SKIP_TYPE";
         }

      context.promptEncryptKey(file, errorMessage, lastKey);

      int mode = context.getEncryptMode();

      String k;
      if (mode == 1)
         k = context.getEncryptKeyName();
      else if (mode == 2)
         k = "EncryptingKeyRequestDialogController.SKIP_TYPE";
      else if (mode == 3)
         k = "EncryptingKeyRequestDialogController.SKIP_ALL_TYPE";
      else
         {
         k = "EncryptingKeyRequestDialogController.CANCEL_TYPE";
         }
      return k;
      }

   /**
    * Verifies and places the restored file. Errors after the cancel check are reported and not
    * rethrown.
    */
   protected void finishRestore() throws AbortException
      {
      if (context.cancelled)
         {
         throw new AbortException(context.res.getMessage("USER_INTERRUPTED"));
         }

      try
         {
         // A recorded checksum of 0 turns off the check; any other mismatch deletes the target and
         // fails, e.g. recorded 1234 against computed 1235.
         if ((backupFile.getCheckSum() != 0) && (backupFile.getCheckSum() != bytesRead))
            {
            com.ixdaria.afc.util.FileUtil.deleteFile(targetFile);
            throw new IOException(context.res.getMessage("RESTORE_FILE_SIZE_INCORRECT", path));
            }

         // Without a separate target and final file there is nothing to move.
         if (targetFile == null || finalFile == null) return;

         // System backup files are not kept at the final path: the file and then its parent
         // directory are deleted.
         if (MsWindowsSystemBackup.isSystemBackupFile(context.sessionOwner.getPlatform(), finalFile))
            {
            finalFile.delete();
            finalFile.getParentFile().delete();
            }
         else
            {
            if (fileMeta != null) applyFileAttributes();

            // An existing final file is removed first so the rename can take its place.
            if (com.ixdaria.afc.util.FileUtil.isExisting(finalFile))
               {
               com.ixdaria.afc.util.FileUtil.deleteFile(finalFile);
               }

            // a pending merge task using the target file takes over the final file instead
            if (updateSyncTarget())
               {
               if (!com.ixdaria.afc.util.FileUtil.renameFile(targetFile, finalFile))
                  {
                  com.ixdaria.afc.util.FileUtil.deleteFile(targetFile);
                  throw new IOException(context.res.getMessage(context.renameFailed, path, context.res.getMessage("UNABLE_TO_RENAME_FILE")));
                  }
               }
            else
               {
               // A merge task now holds finalFile, so the completed file reported is the target
               // file itself.
               finalFile = targetFile;
               }
            context.eventSink.fileCompleted(finalFile.getAbsolutePath());
            context.eventSink.updateTotals(new Long(-1L), new Long(-1L), new Long(-1L));
            }
         } 
      catch (Throwable e)
         {
         // error keeps only the first failure.
         if (error == null) error = e;
         e.printStackTrace();
         String msg = "[PostRestoreFileTask.run] Path=" + path + " Throwable= " + e.getMessage();
         context.eventSink.error(msg);
         context.eventSink.progress("fail to delete (for sync)", e.getMessage(), -1);
         }
      }

   /**
    * Cuts Mac fork files back to their original size, then sets the original timestamp unless
    * skipTimestamp is set.
    */
   private void applyFileAttributes() throws IOException
      {
      // Mac fork files are cut back to their original size
      if ("MAC_FORK_FILE".equals(fileMeta.getExtType()))
         {
         long orgSize = fileMeta.getOrgFileSize();

         // On Mac the logger sets the fork size; elsewhere a file longer than orgSize is
         // truncated, and a shorter one is left as is.
         if (context.logger != null && com.ixdaria.obc.Platform.isMac)
            {
            if (BackupLogger.debug) BackupLogger.log("RestoreFileBackupSet set Fork", targetFile.getAbsolutePath() + " " + orgSize);
            context.logger.setFork(targetFile.getAbsolutePath(), orgSize);
            }
         else if (targetFile.length() > orgSize)
            {
            RandomAccessFile f = new RandomAccessFile(targetFile, "rw");
            f.setLength(orgSize);
            f.close();
            }
         }
      //Apply original file timestamp
      if (skipTimestamp) return;
      // Applied after any truncation, so that write does not overwrite the restored timestamp.
      Date date = RestoreFileSet.parseDate(fileMeta);
      com.ixdaria.afc.util.FileUtil.setLastModified(targetFile, date.getTime());
      }

   /**
    * Hands finalFile to the first DeltaMergeTask whose file is this task's target and returns
    * false, so no rename happens. Returns true when no such task is queued.
    */
   private boolean updateSyncTarget()
      {
      List<com.ixdaria.afc.util.Task> tasks = (List<com.ixdaria.afc.util.Task>) context.taskRunner.getTasks();
      for (int i = 0; i < tasks.size(); i++)
         {
         if (!(tasks.get(i) instanceof DeltaMergeTask)) continue;
         DeltaMergeTask mTask = (DeltaMergeTask) tasks.get(i);
         if (targetFile.equals(mTask.getFile()))
            {
            mTask.setTempFile(finalFile);
            return false;
            }
         }
      return true;
      }

   /**
    * Returns the restore path; isWithinPath compares against this value of the other task.
    */
   public String resolveHost()
      {
      return path;
      }

   /**
    * Directory-type entries are checked before the null-target case and opened at the target path;
    * with no target file the source's own stream is used, otherwise a RestoreOutputStream on the
    * target. Any failure is rethrown as UtilException carrying only the message.
    */
   public OutputStream openOutputStream() throws UtilException, IOException
      {
      try
         {
         OutputStream stream = null;

         if (BackupFile3.isDirectoryType(backupFile.getFileSystemObjectType()))
            {
            return EncryptedFileOutputStream.open(targetFile.getAbsolutePath());
            }
         else if (targetFile == null)
            {
            stream = restoreSource.openOutputStream();
            }
         else
            {
            stream = RestoreOutputStream.open(targetFile.getPath());
            }

         return stream;
         }
      catch (Exception e)
         {
         throw new UtilException(e.getMessage());
         }
      }

   /**
    * Counts a completed file only when there is a final file to move into place.
    */
   protected void reportFinished()
      {
      if (finalFile != null)
         context.updateDeltaStats(true, true, 0, 0);
      }
   }
