/*
 * Sends the request that closes a backup job on the server and reads the server's one-line reply.
 * log() waits half a second, sends the request, and returns true only for the OK reply. The
 * user-not-exist, locked and suspended replies each fire their own stop event, and any other reply
 * fires a log error event. One I/O failure leads to a single resend, where only OK and the generic
 * error are told apart. getStubURI() joins the prefix from getSubAdminHost(), the EndBackup stub
 * name and the query from resolveServerAddress(). The nested classes each change only that prefix,
 * except CDPFile, which also uses its own stub name and reply handling.
 */
package com.ixdaria.obc.core.bset.rpc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.util.SleepTimer;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class EndBackup extends BackupBlock
{
    public EndBackup(String loginName, String password, String backupSet, String backupJob, int timeout, String others, AppConfig projectInfo)
    {
        // The int timeout widens to the long that BackupBlock takes.
        super(loginName, password, backupSet, backupJob, timeout, others, projectInfo);
    }

    public EndBackup(String loginName, String password, String backupSet, String backupJob, int timeout, String others, String protocol, String host, AppConfig projectInfo)
    {
        // Goes through the BackupBlock constructor that also keeps the protocol and host
        // overrides.
        super(loginName, password, backupSet, backupJob, timeout, others, protocol, host, projectInfo);
    }

    /**
     * Returns true only when the first reply line is exactly the OK reply. Every other outcome
     * fires an event on bsonm before false is returned.
     */
    public boolean log(BackupSetEvent bsonm)
    {
        SleepTimer t = new SleepTimer();
        t.sleep(500); // Sleep 500 ms
        try
        {
            // An IOException from send(), readLine() or either close() jumps to the single retry
            // below. This happens even if an OK reply was already read, because an exception
            // thrown in finally replaces the pending return.
            InputStream in = send();
            try
            {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                try
                {
                    // Only the first line is read and compared as a whole string. A null line from
                    // an empty reply matches nothing and ends in the error event.
                    String serverResponse = reader.readLine();
                    if ("<Reply><OK/></Reply>".equals(serverResponse))
                    {
                        return true;
                    }
                    if ("<ROOT><USER ERROR=\"USER_NOT_EXIST\"/></ROOT>".equals(serverResponse))
                    {
                        // Each account-state reply fires its own stop event with an empty message
                        // instead of the generic error.
                        bsonm.fireStopByDeleteUserEvent("");
                        return false;
                    }
                    if ("<ROOT><USER ERROR=\"USER_LOCKED\"/></ROOT>".equals(serverResponse))
                    {
                        bsonm.fireStopByLockUserEvent("");
                        return false;
                    }
                    if ("<ROOT><USER ERROR=\"USER_SUSPENDED\"/></ROOT>".equals(serverResponse))
                    {
                        bsonm.fireStopByUserSuspendedEvent("");
                        return false;
                    }
                    // Any other reply text is passed into the BS_LOG_SERVER_ERROR message.
                    bsonm.fireLogErrorEvent(AppConfig.getObcRes().getMessage("BS_LOG_SERVER_ERROR", serverResponse));
                }
                finally
                {
                    // Closing the reader also closes the wrapped stream.
                    reader.close();
                }
            }
            finally
            {
                in.close();
            }
        }
        catch (IOException ex)
        {
            try
            {
                // The retry sends the same request once more with no pause. Here the account-state
                // replies are not singled out and fall through to the generic error event.
                InputStream in = send();
                try
                {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    try
                    {
                        String serverResponse = reader.readLine();
                        if ("<Reply><OK/></Reply>".equals(serverResponse))
                        {
                            return true;
                        }
                        bsonm.fireLogErrorEvent(AppConfig.getObcRes().getMessage("BS_LOG_SERVER_ERROR", serverResponse));
                    }
                    finally
                    {
                        reader.close();
                    }
                }
                finally
                {
                    in.close();
                }
            }
            catch (IOException ie)
            {
                // When the retry fails too, only its exception message is reported, and the first
                // failure's message is dropped.
                bsonm.fireLogErrorEvent(AppConfig.getObcRes().getMessage("BS_LOG_SERVER_ERROR", ie.getMessage()));
            }
        }
        // Reached after an error event has fired, whether from a reply text or from the failed
        // retry.
        return false;
    }

    /**
     * A prefix P yields P + "EndBackup." + stub suffix + "?u=...". The query is rebuilt from the
     * request's fields on each call.
     */
    public String getStubURI()
    {
        String endBackup = getSubAdminHost() + "EndBackup." + ObcConstants.STUB_SUFFIX;
        return endBackup + resolveServerAddress();
    }

    /**
     * Nested classes override this to point the same EndBackup stub at a product-specific URL
     * prefix.
     */
    protected String getSubAdminHost()
    {
        return AppConfig.getProduct().getDefaultUrlPrefix();
    }

    /**
     * Same request and reply handling, sent under the VMware URL prefix.
     */
    public static class VMware extends EndBackup
    {
        public VMware(String loginName, String password, String backupSet, String backupJob, int timeout, String others, AppConfig projectInfo)
        {
            super(loginName, password, backupSet, backupJob, timeout, others, projectInfo);
        }

        protected String getSubAdminHost()
        {
            return AppConfig.getProduct().getVmwareUrlPrefix();
        }
    }

    /**
     * Same request and reply handling, sent under the MySQL URL prefix.
     */
    public static class MySQL extends EndBackup
    {
        public MySQL(String loginName, String password, String backupSet, String backupJob, int timeout, String others, AppConfig projectInfo)
        {
            super(loginName, password, backupSet, backupJob, timeout, others, projectInfo);
        }

        protected String getSubAdminHost()
        {
            return AppConfig.getProduct().getMySqlUrlPrefix();
        }
    }

    /**
     * Same request and reply handling, sent under the MS Exchange URL prefix.
     */
    public static class MSExchange extends EndBackup
    {
        public MSExchange(String loginName, String password, String backupSet, String backupJob, int timeout, String others, AppConfig projectInfo)
        {
            super(loginName, password, backupSet, backupJob, timeout, others, projectInfo);
        }

        protected String getSubAdminHost()
        {
            return AppConfig.getProduct().getMsExchangeUrlPrefix();
        }
    }

    /**
     * Same request and reply handling, sent under the Exchange mail URL prefix.
     */
    public static class MSExchangeMail extends EndBackup
    {
        public MSExchangeMail(String loginName, String password, String backupSet, String backupJob, int timeout, String others, AppConfig projectInfo)
        {
            super(loginName, password, backupSet, backupJob, timeout, others, projectInfo);
        }

        protected String getSubAdminHost()
        {
            return AppConfig.getProduct().getMsExchangeMailUrlPrefix();
        }
    }

    /**
     * Same request and reply handling, sent under the Lotus Domino URL prefix.
     */
    public static class LotusDomino extends EndBackup
    {
        public LotusDomino(String loginName, String password, String backupSet, String backupJob, int timeout, String others, AppConfig projectInfo)
        {
            super(loginName, password, backupSet, backupJob, timeout, others, projectInfo);
        }

        protected String getSubAdminHost()
        {
            return AppConfig.getProduct().getLotusDominoUrlPrefix();
        }
    }

    /**
     * Same request and reply handling, sent under the Oracle URL prefix.
     */
    public static class OracleDB extends EndBackup
    {
        public OracleDB(String loginName, String password, String backupSet, String backupJob, int timeout, String others, AppConfig projectInfo)
        {
            super(loginName, password, backupSet, backupJob, timeout, others, projectInfo);
        }

        protected String getSubAdminHost()
        {
            return AppConfig.getProduct().getOracleUrlPrefix();
        }
    }

    /**
     * Same request and reply handling, sent under the MS SQL URL prefix.
     */
    public static class MSSQL extends EndBackup
    {
        public MSSQL(String loginName, String password, String backupSet, String backupJob, int timeout, String others, AppConfig projectInfo)
        {
            super(loginName, password, backupSet, backupJob, timeout, others, projectInfo);
        }

        protected String getSubAdminHost()
        {
            return AppConfig.getProduct().getMsSqlUrlPrefix();
        }
    }

    /**
     * Same request and reply handling, sent under the Lotus Notes URL prefix.
     */
    public static class LotusNotes extends EndBackup
    {
        public LotusNotes(String loginName, String password, String backupSet, String backupJob, int timeout, String others, AppConfig projectInfo)
        {
            super(loginName, password, backupSet, backupJob, timeout, others, projectInfo);
        }

        protected String getSubAdminHost()
        {
            return AppConfig.getProduct().getLotusNotesUrlPrefix();
        }
    }

    /**
     * Same request and reply handling, sent under the ShadowProtect URL prefix.
     */
    public static class ShadowProtect extends EndBackup
    {
        public ShadowProtect(String loginName, String password, String backupSet, String backupJob, int timeout, String others, AppConfig projectInfo)
        {
            super(loginName, password, backupSet, backupJob, timeout, others, projectInfo);
        }

        protected String getSubAdminHost()
        {
            return AppConfig.getProduct().getShadowProtectUrlPrefix();
        }
    }

    /**
     * Same request and reply handling, sent under the system state URL prefix.
     */
    public static class SystemState extends EndBackup
    {
        public SystemState(String loginName, String password, String backupSet, String backupJob, int timeout, String others, AppConfig projectInfo)
        {
            super(loginName, password, backupSet, backupJob, timeout, others, projectInfo);
        }

        protected String getSubAdminHost()
        {
            return AppConfig.getProduct().getSystemStateUrlPrefix();
        }
    }

    /**
     * Same request and reply handling, sent under the MSVM URL prefix.
     */
    public static class MSVM extends EndBackup
    {
        public MSVM(String loginName, String password, String backupSet, String backupJob, int timeout, String others, AppConfig projectInfo)
        {
            super(loginName, password, backupSet, backupJob, timeout, others, projectInfo);
        }

        protected String getSubAdminHost()
        {
            return AppConfig.getProduct().getMsvmUrlPrefix();
        }
    }

    /**
     * Same request and reply handling, sent under the bare-metal URL prefix.
     */
    public static class MSBareMetal extends EndBackup
    {
        public MSBareMetal(String loginName, String password, String backupSet, String backupJob, int timeout, String others, AppConfig projectInfo)
        {
            super(loginName, password, backupSet, backupJob, timeout, others, projectInfo);
        }

        protected String getSubAdminHost()
        {
            return AppConfig.getProduct().getMsBareMetalUrlPrefix();
        }
    }

    /**
     * Sends to the CdpEndBackup stub and treats every non-OK reply, on either attempt, as a
     * generic error.
     */
    public static class CDPFile extends EndBackup
    {
        public CDPFile(String loginName, String password, String backupSet, String backupJob, int timeout, String others, AppConfig projectInfo)
        {
            super(loginName, password, backupSet, backupJob, timeout, others, projectInfo);
        }

        /**
         * Uses the same pause, send and single retry as EndBackup.log(). The difference is that
         * USER_NOT_EXIST, USER_LOCKED and USER_SUSPENDED replies fire the generic error event
         * rather than a stop event.
         */
        public boolean log(BackupSetEvent bsonm)
        {
            SleepTimer t = new SleepTimer();
            t.sleep(500); // Sleep 500 ms
            try
            {
                InputStream in = send();
                try
                {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    try
                    {
                        String serverResponse = reader.readLine();
                        if ("<Reply><OK/></Reply>".equals(serverResponse))
                        {
                            return true;
                        }
                        bsonm.fireLogErrorEvent(AppConfig.getObcRes().getMessage("BS_LOG_SERVER_ERROR", serverResponse));
                    }
                    finally
                    {
                        reader.close();
                    }
                }
                finally
                {
                    in.close();
                }
            }
            catch (IOException ex)
            {
                try
                {
                    InputStream in = send();
                    try
                    {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        try
                        {
                            String serverResponse = reader.readLine();
                            if ("<Reply><OK/></Reply>".equals(serverResponse))
                            {
                                return true;
                            }
                            bsonm.fireLogErrorEvent(AppConfig.getObcRes().getMessage("BS_LOG_SERVER_ERROR", serverResponse));
                        }
                        finally
                        {
                            reader.close();
                        }
                    }
                    finally
                    {
                        in.close();
                    }
                }
                catch (IOException ie)
                {
                    bsonm.fireLogErrorEvent(AppConfig.getObcRes().getMessage("BS_LOG_SERVER_ERROR", ie.getMessage()));
                }
            }
            return false;
        }

        public String getStubURI()
        {
            StringBuffer sb = new StringBuffer();
            // Takes the default prefix through projectInfo rather than getSubAdminHost(), so
            // overriding that method has no effect on this stub.
            sb.append(projectInfo.getProduct().getDefaultUrlPrefix());
            sb.append("CdpEndBackup.");
            sb.append(ObcConstants.STUB_SUFFIX);
            sb.append(resolveServerAddress());
            return sb.toString();
        }
    }
}
