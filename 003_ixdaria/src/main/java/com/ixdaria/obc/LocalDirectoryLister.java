/*
 * Fills a BlockDB from a scan of the backup set's working folder, or from prepared rows when a
 * folder map has been set. Every row is keyed as a "Current" BackupFileKey. In map mode, rows come
 * from the map entry for the starting root, and the root pass uses the empty key. Otherwise
 * FileScanner walks rootPath, filtering files by timeLimit and acceptFile. Each path is made
 * relative to rootPath and decoded before fileToBackupEntry converts it. setFolderMap must be
 * called before listing for map mode to apply.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.microsoft.MSExchangeBackupManager;
import com.ixdaria.afc.util.ScannedFile;
import com.ixdaria.obc.core.BackupLogger;
import com.ixdaria.obc.core.ObcRes;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Lists the folder of the backup set (its ID) under the temp dir, or rows from a preset folder
 * map. It has no shadow copy, and the empty initRootPaths leaves rootPaths empty.
 */
public class LocalDirectoryLister extends MiniUtilBackupLister
{
    protected long timeLimit;
    protected FileScanner fileScanner = new FileScanner();
    protected String rootPath;
    protected File baseDir;
    protected boolean recurse = true;
    protected HashMap folderMap = null;

    public LocalDirectoryLister( ObcRes res, BackupSet backupSet, BackupSetEvent event, long timeLimit, boolean recurse ) throws IOException
    {
        // The shadow copy is null and disabled. The superclass constructor also copies the source
        // paths and the existing filter top dirs.
        super( null, res, backupSet, event, false );
        initBaseDir();
        // rootPath is canonical and absolute, which is what toRelativePath depends on when it cuts
        // scanned paths.
        rootPath = baseDir.getAbsolutePath();
        this.timeLimit = timeLimit;
        this.recurse = recurse;
    }

    protected void loadRoots( HotUploader uploadTask, BlockDB blockDB )
    {
        if ( folderMap != null )
        {
            loadLocalFiles2( uploadTask, "", "", blockDB );
        }
        else
        {
            loadLocalFiles2( uploadTask, rootPath, rootPath, blockDB );
        }
    }

    // Root paths are not used by this lister
    protected void initRootPaths()
    {

    }

    @Override
    protected void loadLocalFiles2( HotUploader uploadTask, String path, String startingRoot, BlockDB blockDB )
    {
        if ( folderMap != null )
        {
            // Keys are starting roots. A root with no entry lists nothing, and the stored
            // BackupFile3 objects are written as they are.
            ArrayList rows = (ArrayList)folderMap.get( startingRoot );
            if ( rows == null )
            {
                return;
            }

            for ( Iterator i = rows.iterator(); i.hasNext(); )
            {
                BackupFile3 entry = (BackupFile3)i.next();
                blockDB.putRow( new BackupFileKey( "Current", entry ), entry );
            }
        }
        else
        {
            File currentFolder = new File( path );
            Iterator files = fileScanner.scan( currentFolder, timeLimit ).iterator();
            while ( files.hasNext() )
            {
                // processedCount is shared with the parent's loops and is incremented before
                // filtering, so skipped files also count toward the 4096-item begin interval.
                if ( 0 == ( ++processedCount & 0xFFF ) ) // every 4k files
                {
                    blockDB.begin();
                }

                File file = ( (ScannedFile)files.next() ).getFile();

                // Only files are filtered. Directories returned by the scan are always converted.
                if ( file.isFile() )
                {
                    if ( !acceptFile( file ) || !fileScanner.isWithinTimeLimit( file.getAbsolutePath(), timeLimit ) )
                    {
                        continue;
                    }
                }

                String itemPath = toRelativePath( file.getAbsolutePath() );
                itemPath = decodePath( itemPath );
                if ( file.isFile() )
                {
                    itemPath = fileScanner.toEntry( itemPath ).getPath();
                }

                BackupFile3 entry = fileToBackupEntry( file, itemPath );
                blockDB.putRow( new BackupFileKey( "Current", entry ), entry );
            }
        }
    }

    protected void initBaseDir() throws IOException
    {
        // The folder named after the backup set ID under its temp dir, canonicalised so the prefix
        // cut in toRelativePath matches scanned absolute paths.
        baseDir = new File( backupSet.getTempDir(), backupSet.getId() ).getCanonicalFile();
    }

    protected String toRelativePath( String path )
    {
        // Precondition: path starts with rootPath plus one separator. For example, with rootPath
        // C:\tmp\set, "C:\tmp\set\C_\data.txt" becomes "C_\data.txt", which decodePath turns into
        // "C:\data.txt".
        return path.substring( rootPath.length() + 1 );
    }

    // Turns a stored name back into a path: leading "__" into "\\", "X_" into "X:"
    protected String decodePath( String path )
    {
        if ( path == null )
        {
            return null;
        }
        String decoded = path;
        if ( decoded.startsWith( "__" ) )
        {
            decoded = "\\\\" + decoded.substring( 2 );
        }
        // This runs after the "__" rewrite, so "__srv\share" becomes "\\srv\share" and its second
        // character is then '\', not '_'. A UNC path is never turned into a drive path.
        if ( decoded.length() > 1 )
        {
            if ( decoded.charAt( 1 ) == '_' )
            {
                decoded = decoded.substring( 0, 1 ) + ":" + decoded.substring( 2 );
            }
        }
        // A bare drive such as "D_" becomes "D:" and then "D:\".
        if ( decoded.endsWith( ":" ) )
        {
            decoded = decoded + "\\";
        }
        return decoded;
    }

    /**
     * root becomes the entry's path and the file's absolute path its last field. Directories get
     * type "T" and object type 0; files get "F" and 2. Target type is 1, and the permission and
     * fork fields are empty.
     */
    protected BackupFile3 fileToBackupEntry( File file, String root )
    {
        String sType = "F";
        if ( file.isDirectory() )
        {
            sType = "T";
        }
        BackupLogger.debug( "convertFileToBackupFile sType ", sType );
        long m_lastModifyTime = file.lastModified();
        long m_fileSize = file.length();
        String m_filePermission = "";
        long m_actualFileSize = file.length();
        String m_macForkFile = "";
        int m_fileSystemObjectType = 2;
        int m_fileSystemObjectTargetType = 1;

        if ( file.isDirectory() )
        {
            m_fileSystemObjectType = 0;
        }

        String m_fileSystemObjectTargetPath = "";
        String m_fileSystemObjectTargetCanonicalPath = "";

        BackupFile3 entry = new BackupFile3( sType, "", root, Long.toString( m_lastModifyTime ), -1L, "", false, "", m_fileSize, m_fileSize, "",
                                             -1, -1, "", "", "", "", "", "", "", m_filePermission, m_macForkFile, Long.toString( m_actualFileSize ), "", "", file.getAbsolutePath() );
        entry.setFileSystemObjectType( (byte)m_fileSystemObjectType );
        entry.setFileSystemObjectTargetPath( m_fileSystemObjectTargetPath );
        entry.setFileSystemObjectTargetCanonicalPath( m_fileSystemObjectTargetCanonicalPath );
        entry.setFileSystemObjectTargetType( (byte)m_fileSystemObjectTargetType );
        if ( "Microsoft Exchange Server".equals( backupSet.getApplicationName() ) )
        {
            // The extension type is "2007" only when serverVersion equals "8"; otherwise it is
            // empty.
            entry.setExtType( "8".equals( MSExchangeBackupManager.serverVersion ) ? "2007" : "" );
        }
        BackupLogger.debug( "convertFileToBackupFile ", entry.toString() );
        return entry;
    }

    /**
     * Hook for subclasses; here every file is accepted.
     */
    protected boolean acceptFile( File file )
    {
        return true;
    }

    public void setFolderMap( HashMap map )
    {
        if ( map != null )
        {
            // HashMap.clone is shallow: later key changes in the caller's map don't reach this
            // lister, but the row lists are shared. A null map keeps the previous map.
            folderMap = (HashMap)map.clone();
        }
    }
}
