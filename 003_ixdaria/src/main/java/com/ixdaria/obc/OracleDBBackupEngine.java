/*
 * Backs up an Oracle database through the OracleDBBackupEngine2 base. It first backs up
 * tablespaces grouped under their containers, then parameter, control and dump files and archived
 * logs, and finally prunes old archive logs. Both backup entry points attach the listener and
 * initialize first, then in finally log the end, clean up Oracle objects and detach. writeInitFile
 * builds the item list that backupDatabase takes.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcRes;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class OracleDBBackupEngine extends OracleDBBackupEngine2
{
    private static final ObcRes res = AppConfig.getObcRes();

	/**
	 * Lowercase extensions tested by fileExists2, which OracleFileLimit relies on.
	 */
	public static final String dataFileExtensions[] = {"dbf", "log", "rdo", "arc"};
	public static final List dataFileExtensionList = Arrays.asList( dataFileExtensions );

	public OracleDBBackupEngine( AppConfig config, String url, String username, String password, String schema, String pathPrefix, String dumpDir ) throws IOException, SQLException
	{
		super( config, url, username, password, schema, pathPrefix, dumpDir, 0 );
	}
	
    public OracleDBBackupEngine( AppConfig config, String url, String username, String password, String schema, String pathPrefix, String dumpDir, long freeSpaceCheckerTimeout ) throws IOException, SQLException
    {
    	super( config, url, username, password, schema, pathPrefix, dumpDir, freeSpaceCheckerTimeout );
    }

	public void backupDatabase( BackupSetEvent event, ArrayList orclIncItems, int archiveLogDeletionAge, ArrayList srcPath ) throws IOException, SQLException
	{
		// A null list returns before any listener is attached, so nothing is logged.
		if( orclIncItems == null )
			return;

		attachListener( event );
		initialize();

		try
		{
			String msg = res.getMessage( "ORA_BEGIN_DATABASE_BACKUP" );			
			event.fireLogInfoEvent( msg );
			event.fireLogLocalInfoEvent( msg );
			event.fireLogServerInfoEvent( msg );

			// Containers go into pdbs keyed by name, and other items are grouped by name; both are
			// TreeMaps, so groups run in name order. Example: a container CDB1, two items named
			// CDB1 and one named PDB2 give groups CDB1 (two) and PDB2 (one). The CDB1 items are
			// backed up with the CDB1 container and the PDB2 item with null, since no container
			// has that name.
			TreeMap pdbs = new TreeMap();
			TreeMap cdbsAndTbs = new TreeMap();
	    for (final Object orclIncItem : orclIncItems) 
	    {
		    final OracleBackupItem tempOraBkup = (OracleBackupItem) orclIncItem;
		    if (tempOraBkup instanceof OracleDirEntry) {
		        pdbs.put(tempOraBkup.getName(), tempOraBkup);
		    } else {
		        ArrayList tbsList = (ArrayList) cdbsAndTbs.get(tempOraBkup.getName());
		        if (tbsList == null) {
		            tbsList = new ArrayList();
		            cdbsAndTbs.put(tempOraBkup.getName(), tbsList);
		        }
		        tbsList.add(tempOraBkup);
		    }
	    }
	    
	    Iterator entryIterator = cdbsAndTbs.entrySet().iterator();
	    while (entryIterator.hasNext()) 
	    {
          final Map.Entry entry = (Map.Entry) entryIterator.next();
	      final OracleDirEntry dbName = (OracleDirEntry) pdbs.get(entry.getKey());
	      for (final Object o : (ArrayList) entry.getValue()) 
	      {
		      final OracleBackupItem tbsBkup = (OracleBackupItem) o;
		      backupTablespace(dbName, tbsBkup);
	      }
	    }
			
			for(int idx=0; idx<srcPath.size(); idx++)
			{
				String userInputSrcPath = ( String )srcPath.get( idx );
				// Only the fixed label from backupSPFile passes; any other entry logs a warning
				// without stopping the backup.
				if( !userInputSrcPath.equals( backupSPFile() ) && event != null )
					event.fireLogWarnEvent( res.getMessage( "BS_SRC_PATH_DOES_NOT_EXIST", userInputSrcPath ) );
			}
			
			// These steps run in this order after the tablespaces, and removeArchiveLogs runs only
			// if all of them succeed.
			generateTempFileScript();
			backupParamFile();
			backupControlFile();
			backupDumpDirs();
			backupArchivedLogs();
			
			removeArchiveLogs(archiveLogDeletionAge);
		}
		catch (SQLException sqe)
		{
			// Only messages beginning with ORA-29532, in any case, become OracleJavaPrivException;
			// other SQL errors are rethrown unchanged.
			if (sqe.getMessage().toUpperCase().startsWith("ORA-29532"))
				throw new OracleJavaPrivException();

			throw sqe;
		}
		finally
		{
			String msg = res.getMessage("ORA_END_DATABASE_BACKUP");
			
			event.fireLogInfoEvent(msg);
			event.fireLogServerInfoEvent(msg);
			event.fireLogLocalInfoEvent(msg);

			cleanupOracleObjects();
			detachListener();
		}
	}

	/**
	 * Runs only the archived-log part of backupDatabase, with the same setup, error mapping and
	 * cleanup.
	 */
	public void backupArchivedLogs(BackupSetEvent event, int archiveLogDeletionAge) throws FileNotFoundException, SQLException
	{
		attachListener(event);
		initialize();
		try
		{
			String msg = res.getMessage("ORA_BEGIN_ARCHIVED_LOG_BACKUP");
			
			event.fireLogInfoEvent(msg);
			event.fireLogLocalInfoEvent(msg);
			event.fireLogServerInfoEvent(msg);
			
			backupArchivedLogs();
			
			removeArchiveLogs(archiveLogDeletionAge);
		}
		catch (SQLException sqe)
		{
			if (sqe.getMessage().toUpperCase().startsWith("ORA-29532"))
				throw new OracleJavaPrivException();

			throw sqe;
		}
		finally
		{
			String msg = res.getMessage("ORA_END_ARCHIVED_LOG_BACKUP");
			event.fireLogInfoEvent(msg);
			event.fireLogLocalInfoEvent(msg);
			event.fireLogServerInfoEvent(msg);

			cleanupOracleObjects();
			detachListener();
		}
	}
	
	// true if the given extension is one of the data file extensions
	public static boolean fileExists2( String path )
    {
	    // "DBF" matches, but "ctl" or ".dbf" with its dot does not.
	    return dataFileExtensionList.contains(path.toLowerCase());
    }
	
	public static String backupSPFile()	{
		return "Oracle Database Server";
	}
	
	/**
	 * Starts at the top level with a null parent and returns containers and tablespaces in one
	 * flat list.
	 */
	public ArrayList writeInitFile() throws SQLException 
	{
	    final ArrayList orclIncItems = new ArrayList();
	    collectChildren(null, orclIncItems);
	    return orclIncItems;
	}
	
	/**
	 * Each container is added and then its whole subtree before the next one, and this node's
	 * tablespaces follow all its child containers. A null list from either query is skipped, which
	 * ends the recursion.
	 */
	private void collectChildren(final OracleDirEntry parentNode, final ArrayList filteredList) throws SQLException 
	{
	    final ArrayList containerDbs = getContainerDBs(parentNode);
	    if (containerDbs != null) 
	    {
	        final Iterator containerIterator = containerDbs.iterator();
	        while (containerIterator.hasNext()) 
	        {
	            final OracleDirEntry tempNode = (OracleDirEntry)containerIterator.next();
	            filteredList.add(tempNode);
	            this.collectChildren(tempNode, filteredList);
	        }
	    }
	    
	    final ArrayList tableSpaceNames = getTablespaceNames(parentNode);
	    if (tableSpaceNames != null) 
	    {
	        filteredList.addAll(tableSpaceNames);
	    }
	}
}
