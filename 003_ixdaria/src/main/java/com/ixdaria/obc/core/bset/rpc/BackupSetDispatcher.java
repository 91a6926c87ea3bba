package com.ixdaria.obc.core.bset.rpc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.event.FileStatusEvent;
import com.ixdaria.afc.util.SleepTimer;
import com.ixdaria.afc.util.XmlUtil;
import com.ixdaria.obc.BackupFile3;
import com.ixdaria.obc.BackupOptions;
import com.ixdaria.obc.ObcRequest;
import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.Reply;
import com.ixdaria.obc.RequestSender;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.BackupLogger;
import com.ixdaria.obc.core.bset.file.FileProgressTracker;
import com.ixdaria.obc.core.bset.file.RequestGenerator;

import lombok.SneakyThrows;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Runs on its own thread, draining the request queue to the server while the backup set is still
 * being generated. Stop and generation-finished signals arrive through BackupSetListener.
 */
public class BackupSetDispatcher
    implements Runnable
{
    private BackupOptions requestQueue;

    private EventDispatcher currentRequest;

    private RequestGenerator backupSet;

    protected volatile boolean isStopped = false;

    private volatile boolean isFinished = false;

    private BackupSetEvent backupSetEvent = null;

    private BackupSetListener eventListener = new BackupSetListener( this);

    private SleepTimer waiter = new SleepTimer();

    private HashMap reportedPaths = new HashMap();

    private FileProgressTracker fileSet;

    /**
     * 6 * 60 * 60 * 1000 = 21,600,000 ms, which fits in an int before widening to long.
     */
    private final long lIDLE_TIMEOUT = 6 * 60 * 60 * 1000; // Idle timeout is 6 hours, in milliseconds

    private int sampleCount = 1;

    public BackupSetDispatcher( BackupSetEvent backupSetEvent, BackupOptions requestQueue, RequestGenerator backupSet)
    {
        this.backupSetEvent = backupSetEvent;
        this.requestQueue = requestQueue;
        this.backupSet = backupSet;

        fileSet = backupSet.getStatistics();
    }

    public void run()
    {
        dispatch();
    }

    /**
     * It takes the request queue as data source. Whenever it finds that the queue is not empty, it
     * fetches a request from the queue and sends it to the server. If that transmission is successful,
     * it takes the next request from the queue. Ends if the queue is empty and the generation of the
     * backup set is finished. When a system error occurred, it passes the error information to the
     * backup controller.
     */
    private synchronized void dispatch()
    {
        // The listener is registered before the loop so stop and finish events during dispatch are
        // seen. The finally below removes it on every exit, including the early returns.
        backupSetEvent.addListener( eventListener);
        try
        {
            // Keeps looping until generation has finished and the queue is drained. A stop ends it
            // sooner through the checks below.
            while( !isFinished || !requestQueue.isEmpty())
            {
                if( this.isStopped == true)
                    return;

                // Drains every request queued so far before sleeping, and leaves only when poll()
                // returns null.
                while( true)
                {
                    // Each poll-send-complete step runs with the generator suspended. The finally
                    // resumes it even when sending throws or the method returns.
                    backupSet.setSuspended( true); // Suspend the backup set while a request is taken and sent.
                    try
                    {
                        currentRequest = ( EventDispatcher) requestQueue.poll();
                        if( currentRequest == null)
                            break;

                        // Checked again after the poll because a listener may have set the flag
                        // while the previous request was being sent.
                        if( this.isStopped == true)
                            return;

                        sendRequest( currentRequest);

                        // Reached even when sendRequest returned early on an error reply or a
                        // stop. Only a Throwable escaping sendRequest, such as the server-stopped
                        // case, skips it.
                        currentRequest.flush();
                    }
                    finally
                    {
                        backupSet.setSuspended( false); // Unlock the backup set, and repeat.
                    }
                } // while( true)

                // Pause of 500 ms before polling again. The stop listeners wake the waiter, so a
                // stop does not wait out the sleep.
                waiter.sleep( 500);
            }
        }
        catch( Throwable e)
        {
            // Any failure, including the Throwable raised for a server-stopped reply, is logged
            // and reported as an interruption by the system, prefixed with the thread name.
            e.printStackTrace();
            String sError = Thread.currentThread().getName() + " " + e.getMessage();
            backupSetEvent.fireLogErrorEvent( sError);

            BackupLogger.log( "BackupSetDispatcher", "fireInterruptedBySystemEvent ");
            backupSetEvent.fireInterruptedBySystemEvent( sError);
        }
        finally
        {
            backupSetEvent.removeListener( eventListener);
        }
    }

    /**
     * 1. Connect the server with the given request 2. If a retry response is received, it sends the
     * same request again until the server/web components are up 3. If a reply from the server was
     * received, it retries only when it is a retry-able error 4. Otherwise, it sends no further
     * request and returns the method.
     * 
     * @param theRequest
     *            The request contains the data to be sent
     * @throws Throwable
     */
    @SneakyThrows
    protected void sendRequest( EventDispatcher theRequest)
    {
        // @SneakyThrows lets the Throwable thrown for SERVER_STOPPED leave without a throws
        // clause. It is not an Exception, so the catch below does not absorb it and it reaches
        // dispatch(). A request with no cached payload is only flushed and nothing is sent.
        ObcRequest request = theRequest.getCache();
        if( request == null)
        {
            theRequest.flush();
            return;
        }

        // Fixed wait after a RETRY reply. 5000 / 1000 = 5 is the seconds value shown in the log
        // message.
        long retryAfterFiveSeconds = 5000;
        // The same request is repeated only through the continue statements (RETRY, deleting,
        // trace dump). A continue jumps to the loop condition, so the resend happens only while
        // not stopped or while the queue still holds requests.
        do
        {
            if( this.isStopped) return;

            BufferedReader obcReader = null;
            try
            {
                // Monitor transmission rate
                TransferRateMonitor rateMonitor = TransferRateMonitor.getInstance();
                long l1stByteTime = System.currentTimeMillis();

                RequestSender sender = new RequestSender( request);
                InputStream is = sender.sendOnce();

                // A null stream ends this attempt without flushing or retrying.
                if( is == null) return;

                // The sample spans the whole sendOnce call, so the recorded rate includes the
                // server's response time.
                long lLastByteTime = System.currentTimeMillis();
                rateMonitor.recordTransfer( request.size(), l1stByteTime, lLastByteTime);

                try
                {
                    obcReader = new BufferedReader( new InputStreamReader( is));

                    // Parse the receiving data. The format must be as follows: <Reply><WHAT_EVER/></Reply>
                    String receivedString = obcReader.readLine();

                    // At this point we should have received an XML string
                    theRequest.flush();

                    //  Success report from OBC Server... can send the next if have or end method successfully
                    if( "<Reply><OK/></Reply>".equals( receivedString)) return;

                    // Quota exceeded report from OBC Server... stop sending further request and end
                    // method
                    if( "<Reply><QUOTA_EXCEEDED/></Reply>".equals( receivedString))
                    {
                        // Setting isStopped also ends the do-while and makes dispatch() return at
                        // its next check.
                        this.isStopped = true;
                        String text = obcResources.getMessage( "BS_QUOTA_EXCEEDED");
                        backupSetEvent.fireInterruptedByQuotaEvent( text);
                        backupSetEvent.fireQuotaExceededEvent( "<Reply><QUOTA_EXCEEDED/></Reply>");
                        return;
                    }

                    // Group quota exceeded report from OBC Server... the backup job will stop further request and end method
                    if( "<Reply><GROUP_QUOTA_EXCEEDED/></Reply>".equals( receivedString))
                    {
                        this.isStopped = true;
                        String text = obcResources.getMessage( "BS_GROUP_QUOTA_EXCEEDED");
                        backupSetEvent.fireInterruptedByQuotaEvent( text);
                        backupSetEvent.fireQuotaExceededEvent( "<Reply><GROUP_QUOTA_EXCEEDED/></Reply>");
                        return;
                    }

                    // Group total quota exceeded report from OBC Server... the backup job will stop further request and end method
                    if( "<Reply><GROUP_TOTAL_QUOTA_EXCEEDED/></Reply>".equals( receivedString))
                    {
                        this.isStopped = true;
                        String text = obcResources.getMessage( "GROUP_TOTAL_QUOTA_EXCEEDED");
                        backupSetEvent.fireInterruptedByQuotaEvent( text);
                        backupSetEvent.fireQuotaExceededEvent( "<Reply><GROUP_TOTAL_QUOTA_EXCEEDED/></Reply>");
                        return;
                    }

                    // Retry sending request report from OBC Server... retry sending (wait for 5
                    // seconds before retry) and continue method
                    if( "<Reply><RETRY/></Reply>".equals( receivedString))
                    {
                        String sProgressText = obcResources.getMessage( "BS_RETRY_SENDING_BLOCK", new Long( retryAfterFiveSeconds / 1000));
                        backupSetEvent.fireLogInfoEvent( sProgressText);

                        waiter.sleep( retryAfterFiveSeconds);
                        continue; // A retry case, re-attempt the same currentRequest
                    } // if( "<Reply><RETRY/></Reply>".equals( receivedString))

                    // Server is stopped. Stop the backup immediately
                    if( "<ROOT><USER ERROR=\"SERVER_STOPPED\"/></ROOT>".equals( receivedString))
                    {
                        String sTmp = obcResources.getMessage( "SERVER_STOPPED");
                        // A Throwable, not an Exception, so it escapes the catch below and stops
                        // the whole dispatch.
                        throw new Throwable( sTmp);
                    }

                    // Wait until the server has finished deleting the directory, then retry
                    if( "<Reply><deleting/></Reply>".equals( receivedString))
                    {
                        // Blocks until the server reports the directory deletion finished, or
                        // gives up. The same request is then sent again.
                        waitForDirectoryDelete( request);
                        continue; // A retry case, re-attempt the same request
                    }

                    if( "<ROOT><USER ERROR=\"USER_NOT_EXIST\"/></ROOT>".equals( receivedString))
                    {
                        this.isStopped = true;
                        backupSetEvent.fireStopByDeleteUserEvent( "");
                        return;
                    }

                    if( "<ROOT><USER ERROR=\"USER_LOCKED\"/></ROOT>".equals( receivedString))
                    {
                        this.isStopped = true;
                        backupSetEvent.fireStopByLockUserEvent( "");
                        return;
                    }

                    // Unlike the checks above, this one goes through Reply.parseErrorReason and
                    // matches by prefix instead of comparing the whole first line.
                    if( Reply.parseErrorReason( receivedString).startsWith( "<ROOT><USER ERROR=\"USER_SUSPENDED\"/></ROOT>"))
                    {
                        this.isStopped = true;
                        backupSetEvent.fireLogErrorEvent( Reply.parseErrorReason( receivedString));
                        backupSetEvent.fireStopByUserSuspendedEvent( "");
                        return;
                    }

                    // A first line that neither starts with <Reply> nor contains <ROOT> is treated
                    // as a debug dump. The rest of the stream is printed to stderr and the request
                    // is sent again.
                    if( !receivedString.startsWith( "<Reply>") && receivedString.indexOf( "<ROOT>") <= -1) // Not a reply, assume this is a trace dump for debugging.
                    {
                        do
                        {
                            System.err.println( receivedString);
                        } while(( receivedString = obcReader.readLine()) != null);
                        continue;
                    }

                    // An error reply with no reason is logged raw, and the request is not retried.
                    String errorReason = Reply.parseErrorReason( receivedString);
                    if("".equals(errorReason)){
                        backupSetEvent.fireLogErrorEvent( receivedString);
                        return;
                    }
                    
                    // Only a "Checksum incorrect" reason that carries a client path leads to the
                    // re-upload below. Any other reason is logged and the request is dropped.
                    String clientPath = extractClientPath( errorReason);

                    if( "".equals( clientPath))
                    {
                        backupSetEvent.fireLogErrorEvent( errorReason);
                        return;
                    }

                    // Checksum incorrect. Re-Generate the file and run through another pass of backup
                    String sRetry = obcResources.getMessage( "RETRY_CHECKSUM_INCORRECT_UPLOAD");
                    String sGeneral = obcResources.getMessage( "BS_GENERAL_MSG_WITH_SYMBOL_IN_CENTER", sRetry, clientPath);

                    // The failing file is looked up within this request. If it is not there, only
                    // the reason is logged.
                    BackupFile3 backupFile = theRequest.findFile( clientPath);

                    if( backupFile != null)
                    {
                        // Do not report too often
                        if( request instanceof NewFile)
                        {
                            // reportedPaths lives as long as this dispatcher, so a path is
                            // re-queued after a checksum error at most once. A second failure on
                            // the same path is only logged.
                            if( reportedPaths.containsKey( clientPath))
                            {
                                backupSetEvent.fireLogErrorEvent( errorReason);
                                return;
                            }
                            reportedPaths.put( clientPath, "");

                            FileStatusEvent evt = new FileStatusEvent();
                            evt.message = sRetry;
                            evt.path = clientPath;
                            evt.count = -1;
                            backupSetEvent.fireLogBackupEvent( evt);

                            // The info entry is queued behind the pending requests so it reaches
                            // the server in order. The file then goes back to the generator for
                            // another pass.
                            EventDispatcher retryRequest = new EventDispatcher( "MESSAGE_TYPE", backupSetEvent);
                            retryRequest.addEntry( new LogItem( new LogMessage( "info", sGeneral, "new", true), null, null));
                            requestQueue.add( retryRequest);

                            // Duplicate the same file for further passes
                            backupSet.queueNewFile( backupFile);
                            return;
                        }
                        else if( request instanceof UpdatedFile)
                        {
                            // Same handling as the NewFile branch, except the entry is tagged
                            // "upd" and the file is re-queued as an updated file.
                            if( reportedPaths.containsKey( clientPath))
                            {
                                backupSetEvent.fireLogErrorEvent( errorReason);
                                return;
                            }
                            reportedPaths.put( clientPath, "");

                            FileStatusEvent evt = new FileStatusEvent();
                            evt.message = sRetry;
                            evt.path = clientPath;
                            evt.count = -1;
                            backupSetEvent.fireLogBackupEvent( evt);

                            EventDispatcher retryRequest = new EventDispatcher( "MESSAGE_TYPE", backupSetEvent);
                            retryRequest.addEntry( new LogItem( new LogMessage( "info", sGeneral, "upd", true), null, null));
                            requestQueue.add( retryRequest);

                            // Duplicate the same file for further passes
                            backupSet.queueUpdatedFile( backupFile);
                            return;
                        }
                    }
                    else
                    {
                        backupSetEvent.fireLogErrorEvent( errorReason);
                        return;
                    } // if(backupFile != null)
                    // Reached only when the file was found but the request is neither NewFile nor
                    // UpdatedFile. It ends without a retry.
                    break;
                }
                finally
                {
                    // Runs on the continue and return paths too, so each attempt releases its
                    // stream before the next one.
                    is.close();
                    if( obcReader != null)
                        obcReader.close();
                }
            }
            catch( Exception e)
            {
                // Any Exception while sending or parsing drops the current request. It is logged
                // and not retried.
                backupSetEvent.fireLogErrorEvent( "[BackupSetDispatcher.sendRequest][UnknownException] Skip uploading current block. Error='" + e.getMessage() + "'");
                return;
            }
        } while( !this.isStopped || !requestQueue.isEmpty());
    }

    /**
     * Polls the server until the deletion of the directory of the given block has finished, or
     * until the server repeatedly reports that the deletion has not yet started.
     */
    private void waitForDirectoryDelete(ObcRequest request)
    {
        // The status query needs the login, host and protocol of a BackupBlock. Any other request
        // type returns at once.
        if( !( request instanceof BackupBlock)) return;

        BackupBlock block = ( BackupBlock) request;
        int notYetStartedCounter = 0;

        long startTime = System.currentTimeMillis();
        FieldLengthParamList firstFile = ( FieldLengthParamList) block.getIterator().next();

        while(true)
        {
            if( this.isStopped) return;

            // Show message after 1 minute
            if( System.currentTimeMillis() - startTime > 60000)
            {
                // Once 60,000 ms have passed, this message is logged on every 5-second poll, not
                // once.
                backupSetEvent.fireLogInfoEvent( new StringBuffer( "Waiting for deleting directory ").append( firstFile.getFileName()).toString());
            }
            // Passes 0 as the retry count, so each poll is a single attempt.
            ObcRequest statRequest = new DeleteDirectoryStatusRequest( block.getLoginName(), block.getPassword(), block.resolveHost(), block.resolveProtocol(), 0, block.getProjectInfo());

            try
            {
                InputStream is = statRequest.send();

                try
                {
                    BufferedReader obcReader = new BufferedReader( new InputStreamReader( is));
                    try
                    {
                        // Parse the receiving data. The format must be as follows: <Reply><WHAT_EVER/></Reply>
                        String receivedString = obcReader.readLine();

                        if( "<Reply><finished/></Reply>".equals( receivedString))
                        {
                            return;
                        }
                        else if( "<Reply><notYetStarted/></Reply>".equals( receivedString))
                        {
                            // notYetStarted is tolerated three times in a row (counter 0, 1, 2
                            // becomes 3). The fourth consecutive one gives up and returns.
                            if( notYetStartedCounter > 2)
                                return;

                            ++notYetStartedCounter;
                        }
                        else
                        {
                            // Any reply other than finished or notYetStarted resets the run, so
                            // only consecutive notYetStarted replies count.
                            notYetStartedCounter = 0;
                        }
                    }
                    finally
                    {
                        obcReader.close();
                    }
                }
                finally
                {
                    is.close();
                }
            }
            catch( Exception ignored)
            {
                // Any error while polling ends the wait, and the caller then resends the request.
                return;
            }

            // 5 s between polls. A stop event wakes the waiter early.
            this.waiter.sleep( 5000);
        }
    }

    /**
     * Returns the text between the sClientPath=' and ' sServerPath=' markers, but only when the
     * reason contains "Checksum incorrect". The markers go through XmlUtil.escape so they match
     * the escaped reply text. Returns "" if a marker is missing or the path would be empty.
     */
    public static String extractClientPath( String errorReason)
    {
        String clientPath = "";
        String identifier = "Checksum incorrect";
        if( errorReason.indexOf( identifier) != -1)
        {
            String startEdn = XmlUtil.escape( "sClientPath='");
            String endEdn = XmlUtil.escape( "' sServerPath='");

            int startEdnIndex = errorReason.indexOf( startEdn);
            int clientPathStart = startEdnIndex + startEdn.length();
            int clientPathEnd = errorReason.indexOf( endEdn);
            // The -1 check is needed because a missing start marker would still give a positive
            // clientPathStart (-1 + length).
            if( startEdnIndex != -1 && clientPathEnd != -1 && clientPathStart < clientPathEnd)
                clientPath = errorReason.substring( clientPathStart, clientPathEnd);
        }
        return clientPath;
    }

    static SleepTimer getWaiter( BackupSetDispatcher dispatcher)
    {
        return dispatcher.waiter;
    }

    static boolean setFinished( BackupSetDispatcher dispatcher, boolean finished)
    {
        dispatcher.isFinished = finished;
        return finished;
    }

    /**
     * Field initializer, so the resources are set at construction, before any send uses them.
     */
    private ObcRes obcResources = AppConfig.getObcRes();

}
