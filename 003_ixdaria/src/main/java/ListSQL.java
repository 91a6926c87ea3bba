/*
 * Prints SQL Server instance names or database names on standard output, chosen by the argument
 * count and a case-sensitive first word; any other count prints a usage line.
 */
import com.ixdaria.afc.microsoft.SQLServerMgr.SQLDataBase;
import com.ixdaria.afc.microsoft.SQLServerMgr.SQLInstance;
import com.ixdaria.obc.SQLServerBackupSession;

import java.util.ArrayList;

/*
 #  Lists SQL Server instances, or the databases of an instance.
*/

public class ListSQL extends BackupSetHelper
{
    public static void main( String[] args )
    {
        try
        {
            SQLServerBackupSession sqlbs = new SQLServerBackupSession();

            // With three arguments only "Instance" does anything, and the other two arguments are
            // not used; any other first word prints nothing.
            if ( args.length == 3 )
            {
                if ( args[ 0 ].equals( "Instance" ) )
                {
                    ArrayList ins = sqlbs.listInstances();
                    for ( int i = 0; i < ins.size(); i++ )
                    {
                        SQLInstance inf = ( SQLInstance ) ins.get( i );
                        System.out.println( inf.getInstanceName() );
                    }
                }
            }
            else if ( args.length == 4 )
            {
                if ( args[ 0 ].equals( "DataBase" ) )
                {
                    // The remaining three arguments go to listDatabases in order; the usage line
                    // names them username, password and instance name.
                    ArrayList dbs = sqlbs.listDatabases( args[ 1 ], args[ 2 ], args[ 3 ] );
                    for ( int j = 0; j < dbs.size(); j++ )
                    {
                        Object obj = dbs.get( j );
                        // Entries may be plain strings or SQLDataBase objects, and either kind is
                        // printed as one name.
                        if ( obj instanceof String )
                            System.out.println( ( String ) obj );
                        else
                            System.out.println( ( ( SQLDataBase ) obj ).getDataBaseName() );
                    }
                }
            }
            else
            {
                System.out.println( "ListSQL.exe 'Instance/DataBase' 'username' 'password' 'InstanceName'" );
            }
        }
        catch ( Throwable e )
        {
            ListSQL.printArguments( "[ListSQL.main]", args );
            e.printStackTrace( System.err );
            System.exit( -1 );
        }
    }
}
