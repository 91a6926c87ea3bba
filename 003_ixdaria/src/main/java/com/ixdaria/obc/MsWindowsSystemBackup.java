/*
 * MsWindowsSystemBackup describes a Windows system or System State backup driven by wbadmin. The
 * constructor refuses to build unless the OS version and wbadmin.exe check out and the destination
 * passes validateDestination. After that, getBackupFolder and getBackupFolderName locate the
 * WindowsImageBackup output, and buildDriveSummary records each source drive's letter, label,
 * total and used bytes. Static helpers recognise system-backup sets and files by type string and
 * file-name prefix.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.ani.fsutil.FileSystemStat;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcRes;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.swing.JFileChooser;

public class MsWindowsSystemBackup
{
    /**
     * Message source shared by all instances, used for the exception and validation texts.
     */
    private static final ObcRes resources = AppConfig.getObcRes();

    private int counter=0;
    private String destination;
    private BackupSet backupSet;
    /**
     * Used only to read drive display names; null when its creation failed, in which case
     * buildDriveInfo falls back to the raw drive path as the name.
     */
    private JFileChooser TheJFileChooser;
    /**
     * Both helpers stay null when no AppConfig is given; isBackupModuleAvailable then returns
     * false, so the constructor throws before they are needed.
     */
    protected com.ixdaria.afc.util.WindowsUtil osUtil = null;
    protected FileSystemStat fileSystemStat = null;

    /**
     * A file counts only when the set type is one of the two system-backup types and the file name
     * carries a matching prefix.
     */
    public final static boolean isSystemBackupFile( String type, File file )
    {
        if( isSystemBackupName( type ) ) return hasSystemBackupFileName( file );

        return false;
    }


    /**
     * A null set is never a system backup file.
     */
    public final static boolean isSystemBackupFile( BackupSet set, File file )
    {
        return set != null && isSystemBackupFile( set.getType(), file );
    }


    public final static boolean isSystemBackupName( String type )
    {
        return "Microsoft Windows System Backup".equals( type ) || "System State".equals( type );
    }


    public final static boolean isSystemBackupPath( String path )
    {
        return hasSystemBackupFileName( new File( path ) );
    }

    /**
     * The check runs on the last path component only, so a matching prefix in a parent folder does
     * not count.
     */
    private final static boolean hasSystemBackupFileName( File file )
    {
        String name = file.getName();

        return name.startsWith( "Microsoft_Windows_System_Backup" ) ||
               name.startsWith( "Microsoft_Win2008_Sysstate_Backup" );
    }

    public static String toDisplayName( DownloadFileSetTree downloadfilesettree, String path )
    {

        return null;
    }

    /**
     * Checks run in order: OS version, wbadmin availability, then destination. Fields are assigned
     * before validateDestination because it reads backupSet.
     */
    public MsWindowsSystemBackup( AppConfig appconfig, String dest, BackupSet backupset )
            throws UnsupportedPlatformException2
    {
        if( appconfig != null ) osUtil = appconfig.getWindowsUtil();
        if( appconfig != null ) fileSystemStat = appconfig.getFileSystemStat();

        if( !isOsSupported() )
        {
            throw new UnsupportedPlatformException2( resources.getMessage( "BS_MSWIN_SYSTEM_OS_NOT_SUPPORTED" ) );
        }
        if( !isBackupModuleAvailable() )
        {
            throw new UnsupportedPlatformException2( resources.getMessage( "BS_MSWIN_SYSTEM_BACKUP_MODULE_NOT_FOUND" ) );
        }
        this.destination = dest;
        this.backupSet = backupset;
        // validateDestination normalises only its own copy of dest; the destination field keeps
        // the string as given.
        validateDestination(dest);
        TheJFileChooser = null;
        // Any Throwable from creating the chooser is swallowed and leaves the field null.
        try
        {
            TheJFileChooser = new JFileChooser();
        }
        catch( Throwable ex )
        {
        }
    }

    public String getDestination()
    {
        return destination;
    }

    /**
     * Removes one trailing separator only, so "E:\" becomes "E:".
     */
    public String getDestinationRoot()
    {
        if( destination.endsWith( File.separator ) ) return destination.substring( 0, destination.length() - 1 );
        else return destination;
    }

    /**
     * Maps the two supported set types to their folder names. For any other type, StringBuffer
     * appends the text "null".
     */
    public String getBackupFolderName()
    {
        String systemName = null;
        if( "Microsoft Windows System Backup".equals( backupSet.getType() ) )
        {
            systemName = "Microsoft_Windows_System_Backup";
        }
        else if( "System State".equals( backupSet.getType() ) )
        {
            systemName = "Microsoft_Win2008_Sysstate_Backup";
        }
        return new StringBuffer().append( systemName ).append( "" ).toString();
    }

    /**
     * One drive record is written per source entry, in source-list order. The "[-allCritical]"
     * marker is not a drive and is skipped; a flush failure is ignored and whatever was buffered
     * is returned.
     */
    public String buildDriveSummary()
    {
        StringWriter stringwriter = new StringWriter();
        BufferedWriter bufferedwriter = new BufferedWriter( stringwriter, 8192 );
        RecordWriter recordwriter = new RecordWriter( bufferedwriter );
        ArrayList sources = backupSet.getSourceList();

        for( int i = 0; i < sources.size(); i++ )
        {
            String drivePath = (String) sources.get( i );
            if( !"[-allCritical]".equals( drivePath ) )
            {
                recordwriter.writeLine( buildDriveInfo( stripDriveSuffix( drivePath ) ) );
            }
        }

        try
        {
            recordwriter.flush();
        }
        catch( IOException ex )
        {
        }
        return stringwriter.getBuffer().toString();
    }

    /**
     * Builds four lines: drive letter, label, total bytes and used bytes. For example, "D" is
     * probed as "D:\".
     */
    private String buildDriveInfo( String drivePath )
    {
        StringWriter stringwriter = new StringWriter();
        BufferedWriter bufferedwriter = new BufferedWriter( stringwriter, 8192 );
        RecordWriter recordwriter = new RecordWriter( bufferedwriter );
        recordwriter.writeLine( drivePath );

        String drivePathName = new StringBuffer().append( drivePath ).append( ":\\" ).toString();
        String name = "";
        long totalSpace = 0L;
        long usedSpace = 0L;
        // For a display name such as "Data (D:)", "(" is at 5 and ")" at 8. The difference of 3
        // leaves the label "Data". A name without that two-character suffix gives an empty label,
        // and with no chooser the label is "D:\".
        if( TheJFileChooser != null )
        {
            File drive = new File( drivePathName );
            String displayName = TheJFileChooser.getName( drive );
            int openIndex = displayName.lastIndexOf( "(" );
            int closeIndex = displayName.lastIndexOf( ")" );
            if( ( closeIndex - openIndex ) == 3 )
            {
                if( openIndex > -1 )
                {
                    try
                    {
                        name = displayName.substring( 0, openIndex ).trim(); // get drive name
                    }
                    catch( Exception ex )
                    {
                    }
                }
            }
            else name = "";
        }
        else name = drivePathName;

        // Sizes stay 0 when no FileSystemStat is available or either query throws.
        if( fileSystemStat != null )
        {
            try
            {
                totalSpace = fileSystemStat.getTotalSpace( drivePathName );
                // Used space is derived as total minus free, e.g. 500 total and 200 free gives
                // 300.
                usedSpace = totalSpace - fileSystemStat.getFreeSpace( drivePathName );
            }
            catch( IOException ioException )
            {
            }
        }

        recordwriter.writeLine( name );
        recordwriter.writeLine( Long.toString( totalSpace ) );
        recordwriter.writeLine( Long.toString( usedSpace ) );

        try
        {
            recordwriter.flush();
        }
        catch( IOException ex )
        {
        }
        return stringwriter.getBuffer().toString();
    }

    /**
     * Strips a trailing separator, then a trailing colon, so "D:\" becomes "D" and "D" stays "D".
     */
    private String stripDriveSuffix( String path )
    {
        if( path.endsWith( File.separator ) )
        {
            path = path.substring( 0, path.length() - 1 );
        }
        if( path.endsWith( ":" ) )
        {
            path = path.substring( 0, path.length() - 1 );
        }
        return path;
    }

    public String getBackupFolder()
    {
        return getWindowsImageBackupPath( destination );
    }

    /**
     * Adds a separator only when the path lacks one, so both "E:" and "E:\" give
     * "E:\WindowsImageBackup".
     */
    private static String getWindowsImageBackupPath( String path )
    {
        String separator = "";
        if( !path.endsWith( File.separator ) ) separator = File.separator;

        return new StringBuffer().append( path ).append( separator ).append( "WindowsImageBackup" ).toString();
    }


    /**
     * Keeps everything up to and including the first separator, so "D:\data\x" gives
     * "D:\WindowsImageBackup". A path with no separator gives null.
     */
    public static File getSystemDriveRoot( File file )
    {
        String     path  = file.getAbsolutePath();
        int        index = path.indexOf(File.separator);
        if( index > -1) return new File( new StringBuffer().append( path.substring( 0,index+1 ) ).append( "WindowsImageBackup" ).toString() );
        else return null;
    }

    /**
     * The destination counts as empty when FileInfoUtil reports a size of 0 for its
     * WindowsImageBackup folder.
     */
    public static boolean isBackupDestEmpty( BackupSet backupset, BackupSetEvent backupsetevent )
    {
        return com.ixdaria.afc.util.FileInfoUtil.getSize(new File( getWindowsImageBackupPath(backupset.getDestination())))==0;
    }

    public static boolean isOsSupported()
    {
        try
        {
            // The OS version must parse as a float of at least 6.0, so "6.1" passes and "5.2"
            // fails. A version string that does not parse also yields false.
            return Float.parseFloat(Platform.OS_VERSION )>=6.0f ;

        }
        catch( Throwable ex )
        {
        }
        return false;
    }

    public boolean isBackupModuleAvailable()
    {
        if( osUtil != null )
        {
            // look up wbadmin.exe with WOW64 redirection turned off, then restore it
            boolean registryCheck = osUtil.isWow64();
            boolean disabledWOW64 = false;
            // Redirection is switched back on only when this call had switched it off.
            if( (registryCheck) ) disabledWOW64 = osUtil.setWow64Redirection(false);
            String value=osUtil.searchPathFromLibrary("wbadmin.exe");
            if(disabledWOW64) osUtil.setWow64Redirection(true);

            // An empty search result means wbadmin.exe was not found.
            if( "".equals( value))
            {
                return false;
            }
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Accepts a local destination only when it is a drive root that exists in DriveUtil's drive
     * list. Every rejection throws an Exception, and sneakyThrow passes it on unchecked.
     */
    private void validateDestination( String dest )
    {
        try
        {
            // Java precedence reads this as (server OS and System State) or not a network path. A
            // network destination is therefore checked only for System State on a server OS and
            // otherwise passes untouched.
            if( Platform.IS_SERVER_OS && "System State".equals( backupSet.getType() ) || !BackupSet.isNetworkPath( dest ) )
            {
                // Only the forms "X:", "X:\" and "X:\\" are candidates; anything else, such as
                // "D:\backup", falls through to the invalid-destination exception.
                if( dest.endsWith( ":\\" ) || dest.endsWith( ":" ) || dest.endsWith( ":\\\\" ) )
                {
                    // Normalises to "X:\": "D:" gains a backslash and "D:\\" loses one.
                    if( !dest.endsWith( ":\\" ) )
                    {
                        if( dest.endsWith( ":\\\\" ) ) dest = dest.replace( ":\\\\", ":\\" );
                        else if( dest.endsWith( ":" ) ) dest = new StringBuffer().append( dest ).append( "\\" ).toString();
                    }
                    // System State may not target "C:\" unless the registry allows any volume;
                    // other types may not back up into a drive that is itself selected as a
                    // source.
                    if( "System State".equals( backupSet.getType() ) )
                    {
                        if( dest.equalsIgnoreCase( "C:\\" ) && !isSystemStateOnAnyVolumeAllowed())
                            throw new Exception( resources.getMessage( "BS_MSWIN_SYSTEM_STATE_OS_DRIVE", dest ) );
                    }else
                    {
                        if( backupSet.isSelected( dest ) )
                            throw new Exception( resources.getMessage( "BS_MSWIN_SYSTEM_SRC_TMP_SAME_DRIVE", dest ) );
                    }
                    String drives[] = com.ixdaria.afc.util.DriveUtil.getDrives();
                    for( int i = 0; i < drives.length; i++ )
                    {
                        String drive = drives[i];
                        drive = com.ixdaria.afc.util.DriveUtil.normalize( drive );
                        // Both sides are normalised before comparing; a match returns early and
                        // skips the final throw.
                        dest  = com.ixdaria.afc.util.DriveUtil.normalize( dest );
                        if( drive.equals( dest ) ) return;
                    }

                }
                throw new Exception( resources.getMessage( "BS_BSET_DEST_INVALID", dest ) );
            }
        }
        catch( Throwable thrown )
        {
            // The caught Throwable, including the exceptions thrown just above, is rethrown
            // unchanged even though the method declares no checked exception.
            throw sneakyThrow( thrown );
        }
    }

    public boolean isSystemStateOnAnyVolumeAllowed() {
        boolean isAllowed = false;

        // Only a DWORD value of exactly 1 allows System State on any volume; every other value
        // refuses.
        long value = osUtil.getRegistryDWORD("HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\wbengine\\SystemStateBackup\\AllowSSBToAnyVolume");
        if (value == 1) isAllowed = true;

        return isAllowed;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T
    {
        // The cast is unchecked and erased, so the original Throwable propagates as is; the
        // declared RuntimeException return is never produced.
        throw (T) thrown;
    }
}
