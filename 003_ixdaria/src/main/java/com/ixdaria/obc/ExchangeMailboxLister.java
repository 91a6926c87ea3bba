/*
 * Lists the contents of an Exchange mailbox into a BlockDB by handing the work to a
 * MAPIExMessageBackupManager, instead of scanning disk folders as the parent lister does. The root
 * pass and each per-item listing both go through loadLocalFiles2. That method wraps this lister
 * and the manager in a MapiDatabaseSetting and lets listBDB write the rows; any failure becomes a
 * log event, not an exception. getStateValue then copies each stored BackupFile row into a
 * BackupFile3 for the upload task. reset stops both the inherited listing loop and the manager.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.afc.microsoft.MSExMessageExpt;
import com.ixdaria.obc.core.ObcRes;

import java.io.IOException;

public class ExchangeMailboxLister extends LocalDirectoryLister
{
    /**
     * Shared with every MapiDatabaseSetting built in loadLocalFiles2 and reachable through the
     * static getMailboxBackupManager accessor.
     */
    MAPIExMessageBackupManager mailboxBackupManager;

    public ExchangeMailboxLister( ObcRes res, BackupSet backupSet, BackupSetEvent event, long timeLimit, boolean recurse, MAPIExMessageBackupManager mailboxBackupManager ) throws IOException
    {
        // The field below is still null while the superclass constructors run, so nothing they
        // call may use the manager.
        super( res, backupSet, event, timeLimit, recurse );
        this.mailboxBackupManager = mailboxBackupManager;
    }

    protected void loadRoots( HotUploader uploadTask, BlockDB blockDB )
    {
        // An empty starting root asks listBDB for the whole mailbox; folderMap and rootPath from
        // the parent are not consulted.
        loadLocalFiles2( uploadTask, "", "", blockDB );
    }

    /**
     * Only startingRoot reaches the manager; path is ignored. When called from createItem,
     * startingRoot is the entry's full path.
     */
    protected void loadLocalFiles2( HotUploader uploadTask, String path, String startingRoot, BlockDB blockDB )
    {
        MapiDatabaseSetting mapiDatabaseSetting = new MapiDatabaseSetting( this, mailboxBackupManager );

        try
        {
            mailboxBackupManager.listBDB( startingRoot, blockDB, mapiDatabaseSetting );
        }
        catch ( Exception e )
        {
            // A missing mailbox user is logged as a warning with a localised prefix, and any other
            // exception as an error carrying only its message. Either way the method returns
            // normally and keeps the rows already written.
            if ( e instanceof MSExMessageExpt.UserNotFoundExpt )
            {
                String warning = resources.getMessage( "MAIL_MAILBOX_NOT_AVAILABLE" ) + " - " + e.getMessage();
                event.fireLogWarnEvent( warning );
            }
            else
            {
                event.fireLogErrorEvent( e.getMessage() );
            }
        }
    }

    public Object getStateValue( UploadState state )
    {
        ListingHandle lh = (ListingHandle)state;
        if ( lh.entries.hasNext() )
        {
            // Rows in this lister's BlockDB are BackupFile (see createBlockDB), so each one is
            // copied into a BackupFile3. null means the iterator is exhausted.
            BackupFile backupFile = (BackupFile)lh.entries.next();
            return new BackupFile3( backupFile );
        }
        return null;
    }

    /**
     * Name and path are both the full path, so the upload task sees the same string twice.
     */
    public String getItemName( BackupFile3 entry )
    {
        return entry.getFullPath();
    }

    public String getItemPath( BackupFile3 entry )
    {
        return entry.getFullPath();
    }

    public BlockDB createBlockDB( String path )
    {
        // Same settings as MiniUtilBackupLister.getFileInfo, except that the row class is
        // BackupFile, which matches the cast in getStateValue.
        return new BlockDB( null,
                            getRootDirectory(),
                            path,
                            BackupFileKey.class,
                            BackupFile.class,
                            true,
                            true,
                            "rw",
                            268435584,
                            512,
                            (short)128,
                            320,
                            (byte)9,
                            12,
                            2,
                            8192,
                            4096 );
    }

    public void reset()
    {
        super.reset();
        // The inherited interrupted flag is only checked in the parent's folder loop, which this
        // lister bypasses, so the manager's own interrupt flag must be set too.
        mailboxBackupManager.setInterrupt( true );
    }

    static MAPIExMessageBackupManager getMailboxBackupManager( ExchangeMailboxLister lister )
    {
        return lister.mailboxBackupManager;
    }
}
