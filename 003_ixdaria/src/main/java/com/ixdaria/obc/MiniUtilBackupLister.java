/*
 * Builds the listings a HotUploader walks during a backup. createTask lists the roots and
 * createItem lists one folder. Each fills a BlockDB with "Current"-keyed BackupFile3 rows and
 * returns a ListingHandle over blockDB.iterateAll(). Roots come from rootPaths (drive roots, plus
 * a UNC root on Windows), and children come from FolderIterator, the UNC branches of
 * loadLocalFiles2, or subclass overrides. Only paths the upload task marks 'T' are opened through
 * getFile, which reads via the shadow copy when enabled, and then converted by createFileItem. The
 * filter queries delegate to BackupSet.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.MacOS;
import com.ixdaria.afc.util.PermissionSupport;
import com.ixdaria.afc.util.ShadowCopyExclusion;
import com.ixdaria.ani.fsutil.FolderIterator;
import com.ixdaria.ani.util.NativeFile;
import com.ixdaria.obc.core.BackupLogger;
import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.file.ShadowCopy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class MiniUtilBackupLister extends UploadEnvironment
{
    /**
     * Evaluated once at class load: true if BackupLogger.debug is set or the system property
     * equals "true", ignoring case.
     */
    public static final boolean debugEnabled = BackupLogger.debug || "true".equalsIgnoreCase( System.getProperty( "com.ixdaria.obc.core.bset.hotUpload.MiniUtil_Backup.debug" ) );

    /**
     * Names compared with the last component of a volume path in getFile to decide whether to
     * bypass the shadow copy.
     */
    private String[] excludedNames = ShadowCopyExclusion.getExcludedNames();

    private ShadowCopy shadowCopy;
    protected ObcRes resources;
    protected BackupSet backupSet;
    protected BackupSetEvent event;
    private boolean shadowCopyEnabled;
    /**
     * Counts entries across loadRoots and the folder loops, including subclass loops, so periodic
     * blockDB.begin calls follow one running total.
     */
    protected int processedCount = 0;
    /**
     * Root path to Integer level: 4 for the UNC root, 3 for drive roots. Being a HashMap, its
     * iteration order is unspecified, and both loadRoots and getRootLevel follow that order.
     */
    private HashMap rootPaths = new HashMap();
    /**
     * Set by reset; only the FolderIterator loop in loadLocalFiles2 checks it, once per entry.
     */
    protected boolean interrupted = false;

    /**
     * Source paths plus the existing top dirs of include or only-files filters, collected in the
     * constructor.
     */
    protected ArrayList pathList;

    public MiniUtilBackupLister( ShadowCopy shadowCopy, ObcRes res, BackupSet backupSet, BackupSetEvent event, boolean shadowCopyEnabled )
    {
        this.shadowCopy = shadowCopy;
        this.resources = res;
        this.backupSet = backupSet;
        this.event = event;
        this.shadowCopyEnabled = shadowCopyEnabled;

        // A separate list, so adding filter top dirs below does not touch the backup set's source
        // list.
        pathList = new ArrayList( backupSet.getSourcePaths() );
        // Called before any subclass constructor body runs, so overrides must not rely on subclass
        // fields.
        initRootPaths();

        // Add the top dirs of the file filters to the source paths list
        String path;
        ArrayList filters = backupSet.getFileFilters();
        for ( Iterator i = filters.iterator(); i.hasNext(); )
        {
            FileFilter2 filter = (FileFilter2)i.next();

            // A filter is dropped only when it is neither an include nor an only-files filter, so
            // an only-files exclude still contributes its top dir.
            if ( !filter.isInclude() && !filter.isOnlyFiles() )
            {
                // Ignore exclude filter.
                continue;
            }

            // Get the top dir.
            path = filter.getTopDir();

            // Remove trailing separator, if any, unless the path is a root such as "C:\"
            File dir = new File( path );
            if ( dir.getParentFile() != null && path.endsWith( File.separator ) )
            {
                path = path.substring( 0, path.length() - 1 );
            }

            // Drops the bare roots and any path whose immediate parent is one of them, such as a
            // server name like \\srv. Deeper paths such as \\srv\share go on.
            if ( ( path.startsWith( "\\\\" ) || path.startsWith( "/" ) ) && 
                 ( "\\\\".equals( path ) || "/".equals( path ) || new File( path ).getParent().equals( "\\\\" ) || new File( path ).getParent().equals( "/" ) ) )
            {
                // Skipping filter for UNC or network shared.
                continue;
            }

            // Try to get the canonical path of the file filter top dir.
            File fileNObj = new File( path );
            // Only Windows paths are canonicalised, falling back to the absolute path if that
            // throws. Elsewhere the trimmed path is kept as given.
            if ( Platform.isWindows )
            {
                try
                {
                    path = fileNObj.getCanonicalPath();
                }
                catch ( Exception e )
                {
                    path = fileNObj.getAbsolutePath();
                }
            }

            if ( !FileUtil.exists( new File( path ) ) )
            {
                continue;
            }

            pathList.add( path );
        }
    }


    /**
     * Opens a path as a wrapped NativeFile. A FileNotFoundException from resolveShadowPath is
     * reported as a removed file by the folder loop in loadLocalFiles2, but propagates out of
     * loadRoots.
     */
    public UploadFileRef getFile( String path, boolean filterMode ) throws IOException
    {
        boolean useShadowCopy = shadowCopyEnabled;
        // On Windows a path falls back to direct reading when the file name of its volume form is
        // in excludedNames, or FileUtil reports shadow copy unsupported for it.
        if ( useShadowCopy && Platform.isWindows )
        {
            // Some volumes and paths are read without the shadow copy
            String node = shadowCopy.ShadowPathToVolume( path );
            if ( isExcludedName( node ) || FileUtil.isShadowCopyUnsupported( path ) )
            {
                useShadowCopy = false;
            }
        }

        // resolveShadowPath maps the path whenever a shadow copy object exists; useShadowCopy only
        // tells createNativeFile how to open the result.
        NativeFile file = FileUtil.createNativeFile( resolveShadowPath( path ), useShadowCopy );
        if ( file == null )
        {
            // An unchecked exception, not IOException, so the per-entry catch in loadLocalFiles2
            // does not stop it.
            throw new RuntimeException( "Cannot create NativeFile instance for the path: " + path );
        }

        // Raw encrypted content is read only outside filter mode, for a directory with encrypted
        // permission, and only when the backup set keeps permissions.
        if ( !filterMode && file.isDir() && FileUtil.isEncryptedPermission( file.getFilePermission() ) && backupSet.isPermissionBackup() )
        {
            // Read the encrypted content of the folder
            String str = "";
            InputStream in = EncryptedFileInputStream.open( file.getAbsolutePath() );
            try
            {
                // Reads in 8192-byte blocks, appending the encoded bytes read each time and
                // allocating a fresh buffer per block.
                int n;
                for ( byte buffer[] = new byte[ 8192 ]; ( n = in.read( buffer, 0, buffer.length ) ) != -1; buffer = new byte[ 8192 ] )
                {
                    str += AniUtilBase.encodeToString( Arrays.copyOf( buffer, n ) );
                }
            }
            catch ( Exception e )
            {
                // Any read failure discards everything read so far, so the folder gets empty
                // content rather than a partial string. finally still closes the stream, and a
                // failure in close propagates out of getFile.
                str = "";
            }
            finally
            {
                in.close();
            }

            file.setEncryptedContent( str );
        }

        return new NativeFileWrapper( file );
    }


    /**
     * Entries reporting isFileSystemObject are rejected before the directory test, so only plain
     * directories count as included.
     */
    public boolean isIncluded( BackupFile3 entry )
    {
        if ( entry.isFileSystemObject() )
        {
            return false;
        }
        return entry.isDir();
    }


    /**
     * Returns the raw next row, or null when exhausted. ExchangeMailboxLister overrides this to
     * copy rows.
     */
    public Object getStateValue( UploadState state )
    {
        ListingHandle lh = (ListingHandle)state;
        if ( lh.entries.hasNext() )
        {
            Object next = lh.entries.next();
            return next;
        }
        return null;
    }


    /**
     * Peeks only; the iterator is not advanced.
     */
    public boolean isStateSet( UploadState state )
    {
        ListingHandle lh = (ListingHandle)state;
        return lh.entries.hasNext();
    }


    /**
     * Compares just the last name component with case-sensitive equals: for "X:\dir\name" only
     * "name" is tested. A null excludedNames excludes nothing.
     */
    private boolean isExcludedName( String path )
    {
        File file = new File( path );
        String name = file.getName();

        for ( int i = 0; excludedNames != null && i < excludedNames.length; i++ )
            if ( name.equals( excludedNames[ i ] ) )
            {
                return true;
            }

        return false;
    }


    /**
     * Loads the children of one entry, passing the file path as the list path and the full path as
     * the parent, then iterates whatever blockDB holds afterwards.
     */
    public UploadState createItem( HotUploader uploadTask, BackupFile3 entry, BlockDB blockDB ) throws IOException
    {
        ListingHandle lh = new ListingHandle();
        lh.path = entry.getFullPath();
        loadLocalFiles2( uploadTask, entry.getFilePath(), entry.getFullPath(), blockDB );
        lh.entries = blockDB.iterateAll();
        if ( lh.entries == null )
        {
            // A null iterator is reported as a non-folder path.
            throw new IOException( "Runtime error, this path is not a folder! -->" + entry.getFullPath() );
        }

        return lh;
    }


    /**
     * Only NativeFileWrapper references can be links; any other UploadFileRef gives false.
     */
    public boolean isShortcut( UploadFileRef fileRef )
    {
        NativeFile file = fileRef instanceof NativeFileWrapper ? NativeFileWrapper.unwrap( (NativeFileWrapper)fileRef ) : null;
        return file != null && file.isLink();
    }


    /**
     * Returns "" for non-links or a blank canonical target. Otherwise the trimmed target is
     * normalised if absolute, or resolved against path if relative.
     */
    public String resolveTarget( UploadFileRef fileRef, String path )
    {
        NativeFile file = fileRef instanceof NativeFileWrapper ? NativeFileWrapper.unwrap( (NativeFileWrapper)fileRef ) : null;
        String s = "";
        if ( file != null && file.isLink() )
        {
            s = file.getCanonicalPath();
        }

        if ( s == null || "".equals( s = s.trim() ) )
        {
            return "";
        }
        else
        {
            return isAbsolutePath( s ) ? normalizePath( s ) : resolveRelativePath( path, s );
        }
    }


    /**
     * Inaccessible paths fail before any filter is read. A disabled filter kind is replaced by an
     * empty list instead of being skipped.
     */
    public boolean matchesFilter( ArrayList paths, String path, boolean usePathFilters, boolean useFileFilters, boolean isDir )
    {
        File file = new File( path );
        if ( !backupSet.isAccessible( file ) )
        {
            return false;
        }
        else
        {
            ArrayList excludedPaths = usePathFilters ? backupSet.getExcludedPaths() : new ArrayList();
            ArrayList fileFilters = useFileFilters ? backupSet.getFileFilters() : new ArrayList();
            return backupSet.isIncludedPath( path, paths, excludedPaths, fileFilters, Platform.isWindows );
        }
    }


    // A path is related when a selection or filter lies below it, so the root pass walks down to it
    public boolean matchesPath( ArrayList paths, String path, boolean isDir )
    {
        return backupSet.isParentIncluded( path, paths, backupSet.getFileFilters(), backupSet.getExcludedPaths(), Platform.isWindows );
    }


    public boolean isPassingFilter( String path )
    {
        return backupSet.isIncludedPath( path, Platform.isWindows );
    }


    /**
     * A path counts as excluded exactly when the backup set does not select it.
     */
    public boolean isExcluded( String path )
    {
        return !backupSet.isSelectedFor( path );
    }


    public boolean containsPath( String path, ArrayList results )
    {
        // The one-element array passed to findBestMatch is not read afterwards; only the boolean
        // result is used.
        return backupSet.findBestMatch( path, results, new String[ 1 ], Platform.isWindows );
    }


    public int getFilterStatus( String path, boolean flag )
    {
        return backupSet.getListStatus( path, backupSet.getFileFilters(), Platform.isWindows );
    }


    /**
     * With a shadow copy, returns the shadow form of path, and a missing target throws. Without
     * one, a missing path is only warned about and returned unchanged.
     */
    protected String resolveShadowPath( String path ) throws FileNotFoundException
    {
        if ( shadowCopy != null )
        {
            File f = new File( path );
            String sp = shadowCopy.VolumeToShadowPath( path );
            boolean pass = false;
            File sf;
            // For a drive root such as "D:\", existence is checked on the shadow path plus "\",
            // not on the bare shadow path.
            if ( path.endsWith( ":\\" ) )
            {
                sf = new File( sp, "\\" );
            }
            else
            {
                sf = new File( sp );
            }
            pass = sp.equals( "\\\\" ) || FileUtil.isUncServerPath( sp ) || FileUtil.exists( sf );
            if ( !pass )
            {
                String s = path;
                // When the volume path exists but its shadow form differs, the message shows both
                // as "path -> shadow path".
                if ( FileUtil.exists( f ) && !path.equals( sf.getPath() ) )
                {
                    s = path + " -> " + sf.getPath();
                }
                String message = resources.getMessage( "BS_FILE_DOES_NOT_EXIST", s );
                if ( FileUtil.isUncServerPath( sp ) )
                {
                    event.fireLogWarnEvent( message );
                }
                else
                {
                    throw new FileNotFoundException( s );
                }
            }
            return sp;
        }
        else
        {
            File file = new File( path );
            boolean pass = path.equals( "\\\\" ) || FileUtil.isUncServerPath( path ) || FileUtil.exists( file );
            if ( !pass )
            {
                String message = resources.getMessage( "BS_FILE_DOES_NOT_EXIST", file.getPath() );
                event.fireLogWarnEvent( message );
            }
            return path;
        }
    }


    public File getRootDirectory()
    {
        return new File( backupSet.getRootDir() );
    }


    /**
     * Runs in one of three modes. "\\" lists one root per UNC server; a UNC server path lists its
     * shares; anything else lists folder children. In all modes, hs keeps each root once within a
     * single call.
     */
    protected void loadLocalFiles2( HotUploader uploadTask, String listPath, String parentPath, BlockDB blockDB ) throws IOException
    {
        HashSet hs = new HashSet();

        if ( listPath.equals( "\\\\" ) ) // All UNC or network shared which user entered.
        {
            // Source paths are read before filter top dirs, and both are reduced by
            // getUncServerPath. Two paths that reduce to the same string add one root only.
            for ( Iterator i = backupSet.getSourcePaths().iterator(); i.hasNext(); )
            {
                String spath = (String)i.next();

                if ( !spath.startsWith( "\\\\" ) )
                {
                    // Ignoring a non-UNC path which is local path and should not be added to UNC root list.
                    continue;
                }

                spath = FileUtil.getUncServerPath( spath );
                if ( spath != null && !hs.contains( spath ) )
                {
                    // Adding UNC path root to this backup set
                    addRootEntry( blockDB, spath );
                    // Roots added here bypass getFile and the 'T' flag check, so they get no
                    // native attributes.
                    hs.add( spath );
                }
            }

            for ( Iterator i = backupSet.getFileFilters().iterator(); i.hasNext(); )
            {
                FileFilter2 filter = (FileFilter2)i.next();
                if ( !filter.isInclude() && !filter.isOnlyFiles() )
                {
                    // Ignoring exclude filter.
                    continue;
                }

                String spath = filter.getTopDir();
                if ( !spath.startsWith( "\\\\" ) )
                {
                    // Ignoring a non-UNC path which is local path and should not be added to UNC root list.
                    continue;
                }

                spath = FileUtil.getUncServerPath( spath );
                if ( spath != null && !hs.contains( spath ) )
                {
                    // Adding UNC path root to this backup set
                    addRootEntry( blockDB, spath );
                    hs.add( spath );
                }
            }

            return;
        }

        // The prefix test below is a plain case-sensitive String.startsWith against the server
        // path.
        if ( FileUtil.isUncServerPath( listPath ) ) // For UNC
        {
            File file;
            for ( Iterator i = backupSet.getSourcePaths().iterator(); i.hasNext(); )
            {
                String spath = (String)i.next();
                if ( !spath.startsWith( listPath ) )
                {
                    // Ignoring a path which is not under this UNC path.
                    continue;
                }

                spath = FileUtil.getUncSharePath( spath );
                if ( spath == null || hs.contains( spath ) )
                {
                    // Ignoring the same source in the source list.
                    continue;
                }

                // Unlike the server branch, each share must exist before a root entry is added.
                file = new File( spath );
                if ( !file.exists() )
                {
                    // Ignoring all paths which does not exists in the NAS
                    continue;
                }

                // Adding the source path to this backup set
                addRootEntry( blockDB, spath );
                hs.add( spath );
            }

            for ( Iterator i = backupSet.getFileFilters().iterator(); i.hasNext(); )
            {
                FileFilter2 filter = (FileFilter2)i.next();
                if ( !filter.isInclude() && !filter.isOnlyFiles() )
                {
                    // Ignoring exclude filter.
                    continue;
                }

                String spath = filter.getTopDir();
                if ( !spath.startsWith( listPath ) )
                {
                    // Ignoring a mis-matched file filter which does not match the UNC path.
                    continue;
                }

                spath = FileUtil.getUncSharePath( spath );
                if ( spath == null || hs.contains( spath ) )
                {
                    // Ignoring the top dir in the file filter path which is either not a UNC path or already added.
                    continue;
                }

                file = new File( spath );
                if ( !file.exists() )
                {
                    // Ignoring all paths which does not exists in the NAS
                    continue;
                }

                // Adding the top dir in the file filter path to this backup set
                addRootEntry( blockDB, spath );
                hs.add( spath );
            }

            return;
        }

        FolderIterator iter = FolderIterator.create( listPath );
        if ( debugEnabled )
        {
            System.out.println( "[MiniUtilBackup] [loadLocalFiles] List path = '" + listPath + "'" );
        }

        try
        {
            String myPath;

            for ( ; iter.hasNext(); )
            {
                // Returning here still runs the finally block, so the iterator is always closed.
                if ( interrupted )
                {
                    return;
                }

                // The counter is incremented before the flag check, so begin fires on the 8192nd,
                // 16384th and so on entry seen, whether or not it is listed.
                if ( ( ++processedCount & 0x1FFF ) == 0 ) // every 8k files
                {
                    blockDB.begin();
                }

                String filename = (String)iter.next();
                // The child name is joined to parentPath, not listPath. In createItem that is the
                // entry's full path.
                myPath = new File( parentPath, filename ).getAbsolutePath();

                try
                {
                    // Only a combined flag of 'T' adds the child; every other value leaves it out
                    // silently.
                    char categoryType = uploadTask.combineFlags( uploadTask.getSelectedFlag( myPath ), '~' );

                    if ( debugEnabled )
                    {
                        BackupLogger.log( "MiniUtilBackup", "loadLocalFiles(HotUploader, String, String, BlockDB)", ( categoryType == 'T' ? "Add" : "Do NOT add" ) + " child path = '" + myPath + "'" );
                    }

                    if ( categoryType == 'T' )
                    {
                        UploadFileRef fileRef = getFile( myPath, false );
                        if ( fileRef == null )
                        {
                            continue;
                        }

                        // processFile runs before the support check, so an unsupported file is
                        // still reported to the upload task but gets no row.
                        uploadTask.processFile( myPath, fileRef );
                        NativeFile file = ( (NativeFileWrapper)fileRef ).getFile();

                        if ( !file.isSupported() )
                        {
                            continue;
                        }

                        // Add entry to the back up wizard
                        BackupFile3 f = createFileItem( file, myPath );
                        blockDB.putRow( new BackupFileKey( "Current", f ), f );
                    }
                }
                catch ( FileNotFoundException e )
                {
                    String message = resources.getMessage( "BS_FILE_REMOVED_AFTER_BACKUP_STARTED", myPath );
                    event.fireLogInfoEvent( message );
                }

            }
        }
        finally
        {
            iter.close();
        }
    }


    /**
     * The root handle has an empty path. loadRoots is overridable, so subclasses decide how the
     * roots are filled.
     */
    public UploadState createTask( HotUploader uploadTask, BlockDB blockDB ) throws IOException
    {
        ListingHandle lh = new ListingHandle();
        lh.path = "";
        loadRoots( uploadTask, blockDB );
        lh.entries = blockDB.iterateAll();
        if ( lh.entries == null )
        {
            throw new IOException( "Runtime error, fail to list root" );
        }

        return lh;
    }


    /**
     * Each root goes through the same flag check, getFile and support check as folder children. A
     * FileNotFoundException from getFile is not caught here.
     */
    protected void loadRoots( HotUploader uploadTask, BlockDB blockDB ) throws IOException
    {
        for ( Iterator iterator = rootPaths.entrySet().iterator(); iterator.hasNext(); )
        {
            Map.Entry entry = (Map.Entry)iterator.next();
            String root = (String)entry.getKey();

            if ( ( ++processedCount & 0x1FFF ) == 0 ) // every 8k entries
            {
                blockDB.begin();
            }

            char categoryType = uploadTask.combineFlags( uploadTask.getSelectedFlag( root ), '~' );

            if ( debugEnabled )
            {
                BackupLogger.log( "MiniUtilBackup", "loadRoot(HotUploader, BlockDB)", ( categoryType == 'T' ? "Add" : "Do NOT add" ) + " root path = '" + root + "'" );
            }

            if ( categoryType == 'T' )
            {
                UploadFileRef fileRef = getFile( root, false );
                if ( fileRef == null )
                {
                    continue;
                }

                uploadTask.processFile( root, fileRef );
                NativeFile file = ( (NativeFileWrapper)fileRef ).getFile();

                if ( !file.isSupported() )
                {
                    continue;
                }

                // Add entry to the back up wizard
                BackupFile3 item = createFileItem( file, root );
                blockDB.putRow( new BackupFileKey( "Current", item ), item );
            }
        }
    }


    /**
     * Links become "T" when their target type is 0 and "F" otherwise. Directories become "T" and
     * everything else "F".
     */
    public BackupFile3 createFileItem( NativeFile file, String path )
    {
        String sType = null;
        BackupFile3 ent = null;

        if ( file.isLink() )
        {
            sType = FileUtil.getLinkTargetType( file ) == 0 ? "T" : "F";
        }
        else if ( file.isDir() )
        {
            sType = "T";
        }
        else
        {
            sType = "F";
        }

        // On Windows a trailing "\" is trimmed except from drive roots and "\\". For example
        // "D:\data\" becomes "D:\data", while "D:\" stays.
        if ( Platform.isWindows && path.endsWith( "\\" ) && !path.endsWith( ":\\" ) && !path.endsWith( "\\\\" ) )
        {
            path = path.substring( 0, path.length() - 1 );
        }

        long m_lastModifyTime = file.getLastModified();
        long m_fileSize = file.getSize();
        String m_filePermission = file.getFilePermission();
        long m_actualFileSize = file.getActualFileSize();
        String m_macForkFile = "";

        // Off macOS, the fork field holds the root level of the volume path. With "C:\" mapped to
        // 3, "C:\Users" gives "3". A level of 0 leaves the field empty.
        if ( MacOS.isMac )
        {
            m_macForkFile = "MAC_FORK_FILE";
        }
        else
        {
            String node = shadowCopy.ShadowPathToVolume( file.getPath() );
            m_macForkFile = Integer.toString( getRootLevel( node ) );
            if ( 0 == getRootLevel( node ) )
                m_macForkFile = "";
        }

        ent = new BackupFile3( sType, "", path, Long.toString( m_lastModifyTime ), -1L, "", false, "", m_fileSize, m_fileSize, "",
                               -1, -1, "", "", "", "", "", "", "", m_filePermission, m_macForkFile, Long.toString( m_actualFileSize ), "", "", file.getPath() );
        // Drive roots carry no permission string.
        if ( path.endsWith( ":\\" ) )
        {
            ent.setFilePermission( "" );
        }

        if ( "\\\\".equals( path ) )
        {
            ent.setFileSystemObjectType( (byte)0 );
        }
        else
        {
            ent.setFileSystemObjectType( file.getLinkType() );
        }

        // Links record an actual original size of "0", the target type and the target path, plus a
        // canonical target path.
        if ( file.isLink() )
        {
            byte targetType = FileUtil.getLinkTargetType( file );

            ent.setActualOrgFileSize( "0" );

            ent.setFileSystemObjectTargetType( targetType );
            String targetPath = file.FileSystemObjectTargetPath();

            ent.setFileSystemObjectTargetPath( targetPath );

            // The target is resolved against the volume path, not the shadow path. If
            // canonicalising it fails, the resolved path is kept.
            String resolvedPath = resolvePath( shadowCopy.ShadowPathToVolume( file.getAbsolutePath() ), targetPath );
            String canonicalPath = resolvedPath;
            try
            {
                canonicalPath = new File( resolvedPath ).getCanonicalPath();
            }
            catch ( IOException e )
            {
                // ignored. Always use resolvedPath for canonicalPath
            }
            ent.setFileSystemObjectTargetCanonicalPath( canonicalPath );
        }
        else if ( backupSet.isPermissionBackup() && isSpecialPermission( m_filePermission ) )
        {
            ent.setFileSystemObjectType( (byte)19 );
        }

        return ent;
    }


    /**
     * Takes the first root in HashMap order that is a prefix of rootPath or has rootPath as its
     * prefix; 0 when none match.
     */
    private int getRootLevel( String rootPath )
    {
        for ( Iterator iterator = rootPaths.entrySet().iterator(); iterator.hasNext(); )
        {
            Map.Entry entry = (Map.Entry)iterator.next();

            String root = (String)entry.getKey();
            int level = ( (Integer)entry.getValue() ).intValue();

            if ( rootPath.startsWith( root ) || root.startsWith( rootPath ) )
            {
                return level;
            }
        }
        return 0;
    }


    /**
     * On Windows the UNC root is added if any source path or any filter top dir starts with "\\".
     * Unlike the constructor, this counts exclude filters too. Then every root from File.listRoots
     * is added with level 3.
     */
    protected void initRootPaths()
    {
        if ( Platform.isWindows )
        {
            String root = "\\\\";

            // UNC root, if any source path or file filter is a UNC path
            boolean hasUNC = false;
            for ( Iterator i = backupSet.getSourcePaths().iterator(); i.hasNext(); )
            {
                if ( ( (String)i.next() ).startsWith( root ) )
                {
                    rootPaths.put( root, new Integer( 4 ) );
                    hasUNC = true;
                    break;
                }
            }

            if ( !hasUNC )
            {
                for ( Iterator i = backupSet.getFileFilters().iterator(); i.hasNext(); )
                {
                    if ( ( (FileFilter2)i.next() ).getTopDir().startsWith( root ) )
                    {
                        rootPaths.put( root, new Integer( 4 ) );
                    }
                }
            }
        }

        File[] driveRoots = File.listRoots();
        for ( int i = 0; i < driveRoots.length; i++ )
        {
            rootPaths.put( driveRoots[ i ].getAbsolutePath(), new Integer( 3 ) );
        }
    }


    // Add a folder entry for a root path
    private void addRootEntry( BlockDB blockDB, String path )
    {
        BackupFile3 entry = new BackupFile3( "T", "", path, "0", -1L, "", false, "",
                                             0L, 0L, "", -1, -1, "", "", "", "", "", "", "", "", "",
                                             "0", "", "", path );
        entry.setFileSystemObjectType( (byte)0 );
        blockDB.putRow( new BackupFileKey( "Current", entry ), entry );
    }

    public String getItemName( BackupFile3 entry )
    {
        return entry.getFullPath();
    }


    public String getItemPath( BackupFile3 entry )
    {
        return entry.getFullPath();
    }


    /**
     * Takes effect only at the next entry of a FolderIterator loop; loadRoots and the UNC branches
     * run to completion.
     */
    public void reset()
    {
        interrupted = true;
    }


    /**
     * For each filter whose top dir is a prefix of path, appends a copy retargeted to targetPath
     * unless an equal filter is already there. On Windows the comparison is done on lower-cased
     * strings. filters.size() is re-read on each pass, so appended copies are visited too.
     */
    public void recordTarget( String path, String targetPath )
    {
        String filterTopDir;
        FileFilter2 tempFilter;

        // For each file filter whose top dir contains the path, add a copy of the filter for the target path
        ArrayList filters = backupSet.getFileFilters();
        for ( int i = 0; i < filters.size(); i++ )
        {
            tempFilter = (FileFilter2)filters.get( i );

            if ( Platform.isWindows )
            {
                path = path.toLowerCase();
                filterTopDir = tempFilter.getTopDir().toLowerCase();
            }
            else
            {
                filterTopDir = tempFilter.getTopDir();
            }

            if ( path.startsWith( filterTopDir ) )
            {
                // Set current file's target dir
                tempFilter = (FileFilter2)tempFilter.clone();
                tempFilter.setTopDir( targetPath );
                if ( !filters.contains( tempFilter ) )
                {
                    filters.add( tempFilter );
                }
            }
        }
    }


    /**
     * Any exception from FileUtil falls back to the path as given.
     */
    public String getCanonicalPath( String path )
    {
        try
        {
            return FileUtil.getCanonicalPath( path );
        }
        catch ( Exception e )
        {
            return path;
        }
    }


    public String getBasePath()
    {
        return backupSet.getHomeDir();
    }


    private boolean isSpecialPermission( String perm )
    {
        // Both conditions must hold: permission support enabled and an encrypted permission
        // string.
        return PermissionSupport.enabled && FileUtil.isEncryptedPermission( perm );
    }


    /**
     * A fresh BlockDB under the backup set's root dir holding BackupFile3 rows, with the same
     * settings as ExchangeMailboxLister.createBlockDB apart from the row class.
     */
    public BlockDB getFileInfo( String path )
    {
        return new BlockDB( null, getRootDirectory(), path, BackupFileKey.class, BackupFile3.class, true, true, "rw",
                            268435584, 512, (short)128, 320, (byte)9, 12, 2, 8192, 4096 );
    }
}
