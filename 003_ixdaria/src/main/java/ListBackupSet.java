/*
 * A command-line example that builds an AppConfig from optional install and settings directory
 * arguments, loads the profile in the constructor, and then lists the account's backup sets.
 * listBackupSets sends a GetProfileRequest with the login name and password from the config,
 * parses the reply stream into a BackupSetCatalog, stores that catalog back on the config, and
 * prints each set's name and ID. The two methods share the m_profile field, and the constructor
 * always runs loadProfile before a caller can reach listBackupSets.
 */
import com.ixdaria.obc.ConnectionException;
import com.ixdaria.obc.ServerInfo;
import com.ixdaria.obc.AddOnModulesExceededException;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.BackupSetCatalog;
import com.ixdaria.obc.ClientTypeIncorrectException;
import com.ixdaria.obc.GetProfileRequest;
import com.ixdaria.obc.PasswordIncorrectException;
import com.ixdaria.obc.ServerStoppedException;
import com.ixdaria.obc.UserLockedException;
import com.ixdaria.obc.UserNotExistException;
import com.ixdaria.obc.UserQuotaExceededException;
import com.ixdaria.obc.UserSuspendedException;
import com.ixdaria.obc.core.AppConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/*
 #  Example java program
 #  List backup sets under your account.
*/

public class ListBackupSet extends BackupSetHelper
{
	/**
	 * Set once in the constructor; it supplies the credentials and also receives the parsed
	 * catalog.
	 */
	private AppConfig m_profile;

    public ListBackupSet( AppConfig p )
    {
        m_profile = p;   
        // Loading runs during construction, so every instance has already attempted it before
        // listBackupSets is called.
        loadProfile();
    }

	public void loadProfile()
	{
		try
		{
			this.loadProfileWithRetry( m_profile );
		}
		catch (Exception e1)
		{
			// The exception is only reported on standard output, so a failed load does not stop
			// construction; listBackupSets then runs against the config as it stands.
			System.out.println ( "Unable to get Profile, Reason =" + e1.getMessage() );
		}		
	}

    public void listBackupSets() throws
        ConnectionException,
        AddOnModulesExceededException,
        ClientTypeIncorrectException,
        PasswordIncorrectException,
        ServerStoppedException,
        UserLockedException,
        UserNotExistException,
        UserQuotaExceededException,
        UserSuspendedException,
        IOException
    {
        ServerInfo m = m_profile.getUserConfig();
        String loginName = m.getLoginName(), password = m.getPassword();
        // The request is sent before the try, so if send throws there is no stream to close; once
        // it returns, the finally block closes it.
        InputStream is = new GetProfileRequest( m_profile, loginName, password ).send();
        try
        {
            BackupSetCatalog backupSetCatalog = new BackupSetCatalog( m_profile, is );
            // The catalog is kept on the config as well as being read below.
            m_profile.setBackupSetList( backupSetCatalog );

            // The list is raw, so each element is cast to BackupSet; an empty list prints nothing.
            ArrayList bset = backupSetCatalog.getBackupSets();
            for ( int i = 0; i < bset.size(); i++ )
            {
                BackupSet backupSet = (BackupSet) bset.get( i );
                String id = backupSet.getId();
                String name = backupSet.getName();
                System.out.println( "BackupSet Name= " + name + ", ID= " + id );
            }
        }
        catch ( ConnectionException conexc )
        {
            // Both handlers print the trace and rethrow, so main still sees the failure; other
            // exceptions leave the try without this extra trace.
            conexc.printStackTrace();
            throw conexc;
        }
        catch ( IOException ioexc )
        {
            ioexc.printStackTrace();
            throw ioexc;
        }
        finally
        {
            // Runs whether parsing and printing succeed or fail.
            is.close();
        }
    }

    public static void main( String[] args )
    {
        final String lt = "[ListBackupSet.main] ";
        try
        {
            // The match ignores case, so "-HELP" also prints usage, but only with exactly one
            // argument; with two arguments "-help" is taken as APP_HOME.
            if ( ( args.length == 1 ) && "-help".equals( args[ 0 ].toLowerCase() ) )
            {
                ListBackupSet.printUsage();
                System.exit( 0 );
            }

            String settingHome = "";
            // With no arguments the install location defaults to "..".
            String appHome = ( args.length > 0 ? args[ 0 ] : ".." );
            // Only an APP_HOME given on the command line is checked; the ".." default is not.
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

            // An empty string means no settings location was given, and it is passed to AppConfig
            // as is.
            settingHome = ( args.length > 1 ? args[ 1 ] : "" );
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
            ListBackupSet lbs = new ListBackupSet( m_profile );
            lbs.listBackupSets();
        }
        catch ( Exception e )
        {
            // Any failure, including the directory checks above, ends here with exit code -1.
            ListBackupSet.printArguments( "[ListBackupSet.main]", args );
            e.printStackTrace( System.err );
            System.exit( -1 );
        }
        // Reached only when listing finished without an exception.
        System.exit( 0 );
    }

    private static void printUsage()
    {
        System.out.println();
        System.out.println( "Usage: ListBackupSet [APP_HOME [SETTING_HOME]]" );
        System.out.println( "   or: ListBackupSet -help" );
        System.out.println( "List all backup sets under your account." );
        System.out.println( "In the -help form, display this help and exit." );
        System.out.println();
        System.out.println( "  APP_HOME       specify the DIRECTORY of application installation location" );
        System.out.println( "  SETTING_HOME   specify the DIRECTORY of user settings location" );
        System.out.println( "                 (e.g., the default location is C:\\Users\\%USERNAME%\\.obm)" );
    }
}
