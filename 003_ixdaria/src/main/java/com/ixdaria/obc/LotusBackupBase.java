/*
 * Shared base for Lotus backup objects. It keeps a root folder, maps source paths beneath it and
 * turns skip-result codes into readable messages. Subclasses supply the backup manager, the
 * object's own path, purging and translog archiving.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.lotus.LotusBackupManager;
import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcRes;

import java.io.File;

public abstract class LotusBackupBase
{
    
    protected static ObcRes obcRes = AppConfig.getObcRes();
    protected String rootPath;
    
    /**
     * translateMessage scans this table in order and uses the first entry whose code equals the
     * message.
     */
    public static BackupSkipResult[] messages =
    {
        new BackupSkipResult("AFC_LOTUS_ERR_DB_NOT_LOGGED",
        "Database is not currently logged"),
        
        new BackupSkipResult("AFC_LOTUS_TRANSLOG_STYLE_UNKNOWN",
        "Unknown logging is in effect"),
        
        new BackupSkipResult("AFC_LOTUS_TRANSLOG_STYLE_CIRCULAR",
        "Circular logging is in effect"),
        
        new BackupSkipResult("AFC_LOTUS_TRANSLOG_STYLE_ARCHIVE",
        "Archive logging is in effect"),
        
        new BackupSkipResult("AFC_LOTUS_TRANSLOG_STYLE_LINEAR",
        "Linear logging is in effect"),
        
        new BackupSkipResult("AFC_LOTUS_TRANSLOG_STYLE_NOT_LOGGED",
        "Transactional Logging must be enabled for this function."),

        new BackupSkipResult("AFC_LOTUS_NO_TRANSLOGS_TO_ARCHIVE",
        "No transaction log files are waiting to be archived.")
    };
    
    public LotusBackupBase(String rootPath)
    {
        this.rootPath = rootPath;
    }
    
    protected abstract LotusBackupManager getBackupManager();

    // gets the path to this Lotus Object
    public abstract String getPath();    
    
    /**
     * Does nothing unless Platform reports chown support; otherwise the subclass's backup manager
     * makes the change.
     */
    public void chownNotesPath(String path)
    {
        if (Platform.supportsChown)
        {
            getBackupManager().chownNotes(path);
        }
    }
    
    public abstract void purgeOlderThan(long timeInMillis);
    public abstract void archiveTranslogs(boolean usePadding)
    throws LotusException;
    
    // gets the root path
    public String getRootPath()
    {
        return rootPath;
    }
    
    // maps a path to a location under the root path
    public String toRootPath(String path)
    {
        if (path == null)
            return null;
        // Colons become underscores and a leading double backslash becomes "__" plus the
        // separator, so drive letters and shares turn into plain folder names. With separator "/"
        // and root "/r/", "C:/db" becomes "/r/C_/db"; a null path returns null.
        path = StringUtil.replace(path, ":", "_");
        if (path.startsWith("\\\\"))
            path = "__" + File.separator + path.substring(2);
        return StringUtil.removeTrailing(rootPath, File.separator) + (path
        .startsWith(File.separator) ? path : File.separator + path);
    }
    
    public String resolveDefaultPath()
    {
        String path = getPath();
        // A null or empty path yields "" rather than the root path itself.
        if (path != null && !"".equals(path))
            return toRootPath(path);
        return "";
    }
    
    public String resolvePath(String path)
    {
        if (path != null && !"".equals(path))
            return toRootPath(path);
        return "";
    }
    
    public String translateMessage(String msg)
    {
        String returnMessage = msg;
        
        for (int i = 0; i < messages.length; i++)
        {
            BackupSkipResult result = messages[i];
            
            // Codes not found in the table come back unchanged.
            if (result.getCode().equals(msg))
            {
                returnMessage = result.getMessage();
                break;
            }
        }
        
        return returnMessage;
    }
}
