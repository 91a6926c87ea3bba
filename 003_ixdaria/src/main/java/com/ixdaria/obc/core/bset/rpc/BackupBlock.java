/*
 * Builds a backup request that subclasses send to a server stub. The constructors chain into each
 * other, and each adds request fields such as BACKUP_SET, BACKUP_JOB, OTHERS, FILE_TYPE or PATH,
 * along with the account login taken from the app config. Subclasses supply the stub path, and
 * resolveServerAddress() builds the query string that follows it. Per-file parameter lists are
 * queued with addFileBlock(). write() sends them after the request's own parameters as FILE1,
 * FILE2 and so on, between the begin and end markers, and size() must count the same tags.
 */
package com.ixdaria.obc.core.bset.rpc;

import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.obc.ObcRequest;
import com.ixdaria.obc.Parameter;
import com.ixdaria.obc.Platform;
import com.ixdaria.obc.ServerInfo;
import com.ixdaria.obc.UrlEncoder;
import com.ixdaria.obc.core.AppConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Vector;

abstract public class BackupBlock extends ObcRequest
{
        /**
         * Read once when the class loads. A missing property, or any value other than "true" in
         * any case, leaves it false.
         */
        public static final boolean DEBUG = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.obc.core.bset.rpc.BackupBlock.debug"));

    public BackupBlock(String loginName, String password, AppConfig projectInfo)
    {
        super(loginName, password, projectInfo);
    }

    public BackupBlock(String loginName, String password, String backupSet, long timeout, AppConfig projectInfo)
    {
        // The request's own sequence stays 0; the timeout is the connector's.
        super(loginName, password, projectInfo);
        set("BACKUP_SET", backupSet);
        // Kept apart from the request field because resolveHost() reads it to fill the bset query
        // value.
        this.backupSet = backupSet;
        // Most callers pass the server's host and port in the first two places, as they read
        // them from the user config; the request is made for the account of that same config.
        ServerInfo account = (projectInfo != null ? projectInfo.getUserConfig() : null);
        // When the config's user account has a login name, it replaces the passed login and
        // password, both in the fields read by resolveServerAddress() and in the request. A null
        // account password becomes "". Without such an account, the arguments given to the
        // superclass are kept.
        if (account != null && account.getLoginName() != null)
        {
            this.loginName = account.getLoginName();
            this.password = (account.getPassword() == null ? "" : account.getPassword());
            set("LOGIN_NAME", this.loginName);
            set("PASSWORD", this.password);
        }
    }

    public BackupBlock(String loginName, String password, String backupSet, String backupJob, long timeout, AppConfig projectInfo)
    {
        this(loginName, password, backupSet, timeout, projectInfo);
        set("BACKUP_JOB", backupJob);
        // Also stored as the field that resolveProtocol() returns.
        this.backupJob = backupJob;
    }

    public BackupBlock(String loginName, String password, String backupSet, String backupJob, BackupMode mode, long timeout, AppConfig projectInfo)
    {
        // The mode is sent as its one-letter code, so SCHEDULE goes as "S". A null mode throws
        // NullPointerException.
        this(loginName, password, backupSet, backupJob, timeout, projectInfo);
        set("BACKUP_JOB_MODE", mode.getCode());
    }

    public BackupBlock(String loginName, String password, String backupSet, String backupJob, long timeout, String others, AppConfig projectInfo)
    {
        this(loginName, password, backupSet, backupJob, timeout, projectInfo);
        set("OTHERS", others);
    }

    public BackupBlock(String loginName, String password, String backupSet, String backupJob, String others, AppConfig projectInfo)
    {
        this(loginName, password, backupSet, backupJob, 0, others, projectInfo);
    }

    public BackupBlock(String loginName, String password, String backupSet, String backupJob, String fileType, AppConfig projectInfo, String path)
    {
        // PATH set here also feeds the name query value built in resolveServerAddress().
        this(loginName, password, backupSet, backupJob, 0, projectInfo);
        set("FILE_TYPE", fileType);
        set("PATH", path);
    }

    public BackupBlock(String loginName, String password, String backupSet, String backupJob, String backupInJob, String fileType, AppConfig projectInfo, String path)
    {
        this(loginName, password, backupSet, backupJob, fileType, projectInfo, path);
        set("BACKUP_IN_JOB", backupInJob);
    }

    public BackupBlock(String loginName, String password, String backupSet, String backupJob, long timeout, String protocol, String host, AppConfig projectInfo)
    {
        this(loginName, password, backupSet, backupJob, timeout, projectInfo);
        protocolOverride = protocol;
        hostOverride = host;
    }

    public BackupBlock(String loginName, String password, String backupSet, String backupJob, long timeout, String others, String protocol, String host, AppConfig projectInfo)
    {
        this(loginName, password, backupSet, backupJob, timeout, others, projectInfo);
        protocolOverride = protocol;
        hostOverride = host;
    }

    public BackupBlock(String loginName, String password, String backupSet, String backupJob, long timeout, AppConfig projectInfo, String path)
    {
        this(loginName, password, backupSet, backupJob, timeout, projectInfo);
        set("PATH", path);

    }

    public FieldLengthParamList getFirstFileBlock()
    {
        if (fileBlocks.isEmpty())
        {
            return null;
        }
        else
        {
            return (FieldLengthParamList) fileBlocks.firstElement();
        }
    }

    /**
     * Null blocks are dropped so that write() never meets one. Each added block raises the counter
     * by one.
     */
    public void addFileBlock(FieldLengthParamList file)
    {
        if (file == null)
        {
            return;
        }
        fileBlocks.add(file);
        fileBlockCount++;
    }

    public void removeFileBlocks()
    {
        fileBlocks.clear();
        // Resets the counter to its start value, so isEmpty() turns true again.
        fileBlockCount = 1;
    }
    
    public void removeFileBlock(FieldLengthParamList file)
    {
        if (file == null)
        {
            return;
        }
        fileBlocks.remove(file);
        fileBlockCount--;
    }

    public boolean isEmpty()
    {
        // The counter starts at 1, not 0. After two addFileBlock() calls it is 3, and removing one
        // brings it to 2. Emptiness is read from this counter, not from the list size.
        return fileBlockCount == 1;
    }

    protected String resolveHost()
    {
        // Gives the bset query value: the backup set passed to the constructor, or "" when none
        // was passed.
        return backupSet;
    }

    protected String resolveProtocol()
    {
        return backupJob;
    }

    protected String resolveServerAddress()
    {
        String seq = getString("SEQ");
        // A SEQ of null or "0" adds nothing, so only a non-zero sequence appears in the query.
        String seqParam = seq == null || "0".equals(seq) ? "" : "&seq=" + UrlEncoder.encodeUtf8(seq);

        String filePath = StringUtil.normalizePath(getString("PATH"));
        String filePathParam = "";
        String filePathRep = "";
        if (filePath != null && !"".equals(filePath))
        {
            // takes the sub-string from the beginning and from the end of the whole string.
            if (filePath.length() > 8)
            {
                // A 16-character path such as "/home/user/a.txt" sends "/hom" and ".txt", each
                // encoded and joined by "+". A path of exactly 8 characters is sent whole.
                filePathRep = UrlEncoder.encodeUtf8(filePath.substring(0,4)) + "+" + UrlEncoder.encodeUtf8(filePath.substring(filePath.length()-4));
            }
            else
            {
                filePathRep = UrlEncoder.encodeUtf8(filePath);
            }
            filePathParam = "&name=" + filePathRep;
        }

        // Starts with "?" so that stubs can append the result straight after their name. The name
        // and seq parts come last, and only when present.
        return "?u=" + UrlEncoder.encodeUtf8(loginName)                  +
               "&ver=" + UrlEncoder.encodeUtf8("29.0.0")                  +
               "&os=" + UrlEncoder.encodeUtf8(Platform.OS_NAME)           +
               "&ip=" + UrlEncoder.encodeUtf8(getClientIP())              +
               "&host=" + UrlEncoder.encodeUtf8(Platform.getHostName())   +
               "&bset=" + UrlEncoder.encodeUtf8(resolveHost())            +
                  filePathParam  +  // file name
                  seqParam;      // backup sequence
    }

    /**
     * The query string of the stub URI, as built by resolveServerAddress().
     */
    protected String getUriParams()
    {
        return resolveServerAddress();
    }

    public void clear()
    {
        super.clear();
    }
    
    /**
     * Returns the total byte count, made up of both markers plus what each parameter and file
     * block reports writing.
     */
    public int write(OutputStream outputstream) throws IOException
    {
        int result = 0;
        outputstream.write(beginMarkerBytes);
        result += beginMarkerBytes.length;
        Iterator iter = entries.iterator();
        Parameter param;
        while (iter.hasNext())
        {
            param = (Parameter)iter.next();
            if (param != null)
            {
                result += param.writeTo(outputstream);
            }
        }
        // File tags are numbered from 1 in queue order. The numbering must match size(), or the
        // declared size will differ from the bytes written.
        int seq = 1;
        iter = fileBlocks.iterator();
        while (iter.hasNext())
        {
            FieldLengthParamList file = (FieldLengthParamList)iter.next();
            result += file.write(new StringBuffer().append("FILE").append(Integer.toString(seq++)).toString(), outputstream);
        }
        outputstream.write(endMarkerBytes);
        result += endMarkerBytes.length;
        return result;
    }

    public int size()
    {
        int result = 0;
        int seq = 1;
        Iterator iter = fileBlocks.iterator();
        while (iter.hasNext())
        {
            FieldLengthParamList file = (FieldLengthParamList)iter.next();
            result += file.calcTagLength(new StringBuffer().append("FILE").append(Integer.toString(seq++)).toString());
        }

        // Adds the tagged length of every queued file block to the size of the request's own
        // fields.
        return result + super.size();
    }

    /**
     * Changes only the request fields. The u and bset query values still come from the fields the
     * constructor set.
     */
    public void set(String loginName, String password, String backupSet, String backupJob)
    {
        set("LOGIN_NAME", loginName);
        set("PASSWORD", password);
        set("BACKUP_SET", backupSet);
        set("BACKUP_JOB", backupJob);
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("BackupBlock File='").append(getString("PATH")).append("' SEQ='").append(getString("SEQ")).append("'");
        return buffer.toString();
    }

    public Iterator getIterator()
    {
        // The iterator walks the live list, so adding or removing blocks during iteration makes
        // its next step throw ConcurrentModificationException.
        return fileBlocks.iterator();
    }

    /**
     * Initial room for 64 blocks, growing 64 at a time.
     */
    private Vector fileBlocks = new Vector(64, 64);
    private int fileBlockCount = 1;
    private String backupSet = "";
    private String backupJob;
}
