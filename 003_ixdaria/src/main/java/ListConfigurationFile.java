/*
 * Lists a configuration through ConfigurationFile, or writes one to an output file, chosen by how
 * many arguments are given.
 */
import com.ixdaria.obc.ConfigurationFile;

public class ListConfigurationFile extends BackupSetHelper
{
    public static void main( String[] args )
    {
        try
        {
            // With zero or more than two arguments the default configuration is listed; the
            // branches below then match only one or two arguments, so nothing else runs.
            if ( ( args.length < 1 ) || ( args.length > 2 ) )
            {
                ConfigurationFile config = new ConfigurationFile();
                config.list();
            }

            if ( args.length == 1 )
            {
                String configDir = args[ 0 ];
                ConfigurationFile config = new ConfigurationFile( configDir );
                config.list();
            }
            else if ( args.length == 2 )
            {
                String configDir = args[ 0 ];
                String outputFile = args[ 1 ];
                // Two arguments write the configuration to outputFile instead of listing it.
                ConfigurationFile.write( configDir, outputFile );
            }
        }
        catch ( Exception e )
        {
            ListConfigurationFile.printArguments( "[ListConfigurationFile.main]", args );
            e.printStackTrace( System.err );
            System.exit( -1 );
        }
    }
}
