/*
 * A command-line example that prints the file list of one backup set. main validates the directory
 * arguments, builds an AppConfig, then calls loadProfileWithRetry, findBackupSet and downloadFile
 * in that order, so the lookup and the request use the loaded profile. downloadFile sends a
 * FileListRpc built from the user's credentials, the set's ID and location and default
 * BackupOptions2 values, and copies the decoded reply to standard output.
 */
import com.ixdaria.obc.ServerInfo;
import com.ixdaria.obc.BackupOptions2;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.DecodingInputStream;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.rpc.FileListRpc;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/*
 #  Example java program
 #  List all files in backup set (e.g. backupsetname, IDNo)
*/

public class ListBackupSetFiles extends BackupSetHelper
{
    /**
     * It writes nothing to disk; the decoded listing goes to standard output.
     */
    private static void downloadFile( AppConfig m_profile, BackupSet bs ) throws IOException
    {
        ServerInfo m = m_profile.getUserConfig();
        String loginName = m.getLoginName(), password = m.getPassword();

        // A fresh options object is made on each call, and only its getOptionsValue result is
        // sent.
        BackupOptions2 bos = new BackupOptions2();
        String sLocation = bs.getLocation();
        InputStream is = new FileListRpc( loginName, password, bs.getId(), sLocation, bos.getOptionsValue(), m_profile ).send();
        try
        {
            int n;
            byte[] b;
            is = new DecodingInputStream( is );
            // An 8192-byte buffer: a 20000-byte listing is written in chunks of 8192, 8192 and
            // 3616.
            b = new byte[ 8192 ];
            // copy the decoded file list to standard output
            while ( ( n = is.read( b ) ) != -1 )
            {
                // Only n bytes are written, since the last read may fill just part of the buffer.
                System.out.write( b, 0, n );
            }
        }
        finally
        {
            is.close();
        }
    }

    public static void main( String[] args )
    {
        String lt = "[ListBackupSetFiles.main]";
        try
        {
            if ( ( args.length == 1 ) && "-help".equals( args[ 0 ].toLowerCase() ) )
            {
                ListBackupSetFiles.printUsage();
                System.exit( 0 );
            }

            String settingHome = "";
            // With no arguments appHome falls back to "..".
            String appHome = ( args.length > 0 ? args[ 0 ] : ".." );
            if ( args.length > 0 )
            {
                File f = new File( args[ 0 ] );
                if ( !f.isDirectory() )
                {
                    String msg = lt + " The specified application installation location (APP_HOME) '"
                            + f.getAbsolutePath() + "' does not exist.";
                    throw new Exception( msg );
                }
            }

            // When only APP_HOME is given this is an empty string, passed to findBackupSet
            // unchanged.
            String sName = ( args.length > 1 ? args[ 1 ] : "" );

            // SETTING_HOME is the third argument here, not the second as in ListBackupSet.
            settingHome = ( args.length > 2 ? args[ 2 ] : "" );
            if ( !"".equals( settingHome ) )
            {
                File f = new File( settingHome );
                if ( !f.isDirectory() )
                {
                    String msg = lt + " The specified user settings location (SETTING_HOME) '"
                            + f.getAbsolutePath() + "' does not exist.";
                    throw new Exception( msg );
                }
            }

            AppConfig m_profile = new AppConfig( appHome, settingHome );
            loadProfileWithRetry( m_profile );
            BackupSet bs = findBackupSet( m_profile, sName );
            downloadFile( m_profile, bs );
        }
        catch ( Exception e )
        {
            // Any failure, from argument checks to the copy, ends with exit code -1.
            ListBackupSetFiles.printArguments( lt, args );
            e.printStackTrace( System.err );
            System.exit( -1 );
        }
        System.exit( 0 );
    }

    private static void printUsage()
    {
        System.out.println();
        System.out.println( "Usage: ListBackupSetFiles APP_HOME [BACKUP_SET [SETTING_HOME]]" );
        System.out.println( "   or: ListBackupSetFiles -help" );
        System.out.println( "List all files in BACKUP_SET." );
        System.out.println( "In the -help form, display this help and exit." );
        System.out.println();
        System.out.println( "  APP_HOME       specify the DIRECTORY of application installation location" );
        System.out.println( "  BACKUP_SET     specify the BACKUP SET NAME, or ID" );
        System.out.println( "  SETTING_HOME   specify the DIRECTORY of user settings location" );
        System.out.println( "                 (e.g., the default location is C:\\Users\\%USERNAME%\\.obm)" );
    }
}
