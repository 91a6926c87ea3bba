/*
 * Drives SQL Server backups through SQLServerMgr: it lists instances and databases, reads and sets
 * recovery models, and runs a BACKUP statement that writes a .bak file into a folder under the
 * backup source path. Progress goes out on the BackupSetEvent given at construction, partly
 * through a SQLServerBackupLogListener attached to the SQLServerBackupEvent handed to the manager.
 * An interrupted flag, shared with the manager and set by BackupInterruptListener, ends
 * executeBackup early. Both listeners are attached only while one backupDatabase call runs, and
 * listDatabases calls checkAuthentication first so nameMode is set before getDatabase uses it.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.event.BackupSetListener;
import com.ixdaria.afc.event.FileStatusEvent;
import com.ixdaria.afc.microsoft.SQLServerBackupEvent;
import com.ixdaria.afc.microsoft.SQLServerExpt;
import com.ixdaria.afc.microsoft.SQLServerMgr;
import com.ixdaria.afc.util.DebugUtil;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.afc.util.Timestamper;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.BackupLogger;
import com.ixdaria.obc.core.ObcRes;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;

public class SQLServerBackupSession
{
	private SQLServerMgr sqlServerMgr;

	/**
	 * Reset to false at the start of each backup and set to true by BackupInterruptListener.
	 * executeBackup reads it after the manager returns.
	 */
	private boolean interrupted = false;

	/**
	 * If a database name contains any of these characters, toSafeFileName encodes it before it is
	 * used as a folder or file name.
	 */
	private String[] invalidChars =
	{
		"\\", "/", ":", "*", "?", "\"", "<", ">", "|"
	};

	/**
	 * Static resource bundle used for some error messages. obcRes is a per-instance reference
	 * taken from the same AppConfig.getObcRes() call.
	 */
	private static final ObcRes res = AppConfig.getObcRes();

	private SQLServerBackupEvent backupEvent;

	private String sqlVersion;

	/**
	 * Upper-cased host name, used to recognise the default instance written as host name plus
	 * File.separator plus (local).
	 */
	private String localHostName;

	private ObcRes obcRes = AppConfig.getObcRes();

	private SQLServerBackupEvent.Listener backupListener = new SQLServerBackupLogListener( this );

	private BackupSetListener interruptListener = new BackupInterruptListener( this );

	// 2 if the server reports its database names under a "NAME" entry, otherwise 1
	private int nameMode = 1;

	private Timestamper timestamper = new Timestamper();

	private BackupSetEvent backupSetEvent;

	public SQLServerBackupSession()
		throws SQLServerExpt.UnableToLoadLibrary
	{
		this( new BackupSetEvent() );
	}

	public SQLServerBackupSession( BackupSetEvent event )
		throws SQLServerExpt.UnableToLoadLibrary
	{
		backupSetEvent = event;
		backupEvent = new SQLServerBackupEvent();

		try
		{
			// A SQLServerNotInstalled from the manager becomes UnableToLoadLibrary with a
			// localized message. An IOException, such as a failed host lookup, is only logged, so
			// any field not yet assigned stays null.
			sqlServerMgr = SQLServerMgr.getInstance( backupEvent );
			localHostName = InetAddress.getLocalHost().getHostName().toUpperCase();
			sqlVersion = sqlServerMgr.getSQLVersion();
		}
		catch ( SQLServerExpt.SQLServerNotInstalled e )
		{
			throw new SQLServerExpt.UnableToLoadLibrary(
				obcRes.getMessage( "Microsoft SQL Server cannot be found on this computer!" ) );
		}
		catch ( IOException ioe )
		{
			event.fireLogErrorEvent( ioe.getMessage() );
		}
	}

	public void checkAuthentication( String server )
	{
		try
		{
			// Only the first entry is examined. Any exception is swallowed and falls back to
			// mode 1.
			ArrayList l = sqlServerMgr.check_Authenticate( server );

			// Example: a first entry whose name trims and upper-cases to NAME, such as " name ",
			// selects mode 2. A first entry named "master", an empty name or an empty list selects
			// mode 1.
			if ( l.size() == 0 )
			{
				nameMode = 1;
				return;
			}

			// Entries may come back as plain strings; wrap them as SQLDataBase
			Object obj = l.get( 0 );
			SQLServerMgr.SQLDataBase dbmallias;

			if ( obj instanceof String )
			{
				dbmallias = new SQLServerMgr.SQLDataBase( ( String ) obj, "" );
			}
			else
			{
				dbmallias = ( SQLServerMgr.SQLDataBase ) obj;
			}

			String sqlCheck = dbmallias.getDataBaseName();

			if ( sqlCheck == null || "".equals( sqlCheck.trim() ) )
			{
				nameMode = 1;
				return;
			}

			if ( sqlCheck.trim().toUpperCase().equals( "NAME" ) )
			{
				nameMode = 2;
			}
			else
			{
				nameMode = 1;
			}
		}
		catch ( Exception e )
		{
			nameMode = 1;
		}
	}

	public ArrayList listInstances()
	{
		try
		{
			if ( !sqlServerMgr.isSQLInstalled() )
				throw new Exception( res.getMessage( "SQL_M_ERR_NOTFOUND" ) );

			ArrayList al = sqlServerMgr.listInstance();
			ArrayList<SQLServerMgr.SQLInstance> al2 = new ArrayList<SQLServerMgr.SQLInstance>( 40 );

			for ( int i = 0; i < al.size(); i++ )
			{
				SQLServerMgr.SQLInstance sii = ( SQLServerMgr.SQLInstance ) al.get( i );
				String name = sii.getInstanceName();

				if ( name.equals( "." ) )
				{
					continue;
				}

				// "(local)" entries are only listed for SQL Server version 7
				if ( !isSqlServer7() && name.indexOf( "(local)" ) != -1 )
				{
					continue;
				}

				// List the default instance as HOSTNAME\(local)
				if ( name.indexOf( "MSSQLSERVER" ) != -1 )
				{
					// Example on Windows with host srv1: a name containing MSSQLSERVER becomes
					// SRV1\(local), the form that listDatabases and executeBackup map back to
					// (local).
					sii.setInstanceName( new StringBuffer().append( localHostName ).append( File.separator ).append( "(local)" ).toString() );
				}

				al2.add( sii );
			}

			return al2;
		}
		catch ( Throwable e )
		{
			throw sneakyThrow( e );
		}
	}

	/**
	 * @throws SQLServerExpt if the databases cannot be listed or none are found
	 */
	public ArrayList listDatabases( String username, String password, String instance )
		throws SQLServerExpt
	{
		ArrayList al = null;

		// If the instance name is the local host name, use "(local)" instead
		if ( instance.equalsIgnoreCase( new StringBuffer().append( localHostName ).append( File.separator ).append( "(local)" ).toString() ) )
		{
			// Example: with host SRV1, the name SRV1\(local) in any letter case becomes (local);
			// other names pass through unchanged.
			instance = "(local)";
		}

		// Detect how the server reports its database names
		checkAuthentication( instance );

		try
		{
			// Any failure here is replaced by a generic SQL_M_ERR_NOTFOUND error, so the manager's
			// own exception is not passed on.
			al = sqlServerMgr.getDatabase( instance, username, password, nameMode );
		}
		catch ( Exception e )
		{
			throw new SQLServerExpt( res.getMessage( "SQL_M_ERR_NOTFOUND" ) );
		}

		if ( al.size() == 0 )
		{
			throw new SQLServerExpt.SQLServerDBNotFoundExpt( obcRes.getMessage( "SQL_DATABASE_NOT_FOUND", instance ) );
		}

		// Wrap plain string entries as SQLDataBase
		for ( int i = 0; i < al.size(); i++ )
		{
			Object obj = al.get( i );

			if ( obj instanceof java.lang.String )
			{
				// Removing and then adding at the same index keeps the list's order and size, so
				// the loop index stays valid. The list returned is the manager's list, changed in
				// place.
				al.remove( i );
				al.add( i, new SQLServerMgr.SQLDataBase( ( String ) obj, "" ) );
			}
		}

		// return the database in the SQL instance
		return al;
	}

	public void backupDatabase( String username, String password, String instance,
		String databaseName, String backupSourcePath, String backupType, long millis )
	{
		// This is attached before the tempdb check, so that early return has to remove it again.
		backupEvent.addListener( backupListener );

		String fullBackupType = obcRes.getMessage( "UI_V_BACKUP_DBFULL" );

		// temp DB cannot be backuped, skip them
		if ( "tempdb".equals( databaseName ) )
		{
			backupEvent.removeListener( backupListener );
			return;
		}

		// shift to full backup if master database is backed up with differential or transaction log backuptype.
		if ( "master".equals( databaseName ) && !"DATABASE".equals( backupType ) )
		{
			// For master, any backupType other than DATABASE, unknown values included, is forced
			// to DATABASE. shiftMessage names only DIFFERENTIAL and LOG and stays empty otherwise.
			String shiftMessage = "";

			if ( "DIFFERENTIAL".equals( backupType ) )
			{
				shiftMessage = obcRes.getMessage( "SQL_V_DIFFERENTIAL" );
			}

			if ( "LOG".equals( backupType ) )
			{
				shiftMessage = obcRes.getMessage( "SQL_V_LOG" );
			}

			// shift to full
			backupType = "DATABASE";

			String msg = obcRes.getMessage( "SQL_BACKUP_MASTER_RUN_AS_FULL", databaseName, shiftMessage, fullBackupType );
			backupSetEvent.fireLogInfoEvent( msg );

			FileStatusEvent fse = new FileStatusEvent();
			fse.message = msg;
			fse.path = "";
			fse.status = -1;
			backupSetEvent.fireLogBackupEvent( fse );

			backupSetEvent.fireLogLocalInfoEvent( msg );
			backupSetEvent.fireLogServerInfoEvent( msg );
		}

		// Append a folder named by instance and database to the backup source path
		String tempDatabaseName = databaseName;

		// Encode the name if it contains characters invalid in file names
		databaseName = toSafeFileName( databaseName );

		// Example on Windows: source D:\bk, instance SRV1\(local) and database Sales give
		// D:\bk\SRV1\(local)\Sales. The instance is not encoded, so a separator in it adds a
		// folder level.
		File dir = new File( backupSourcePath, new StringBuffer().append( instance ).append( File.separator ).append( databaseName ).toString() );

		if ( !dir.exists() )
		{
			FileUtil.mkdirs( dir, true );
		}

		try
		{
			// The type label is chosen after any master shift, so a shifted master backup is
			// reported as full.
			if ( "DIFFERENTIAL".equals( backupType ) )
			{
				fullBackupType = obcRes.getMessage( "UI_V_BACKUP_DBDIFF" );
			}

			if ( "LOG".equals( backupType ) )
			{
				fullBackupType = obcRes.getMessage( "UI_V_BACKUP_TL" );
			}

			String msg = obcRes.getMessage( "BS_DATABASE_BACKUP_START", new StringBuffer().append( instance ).append( File.separator ).append( tempDatabaseName ).toString(), fullBackupType );
			backupSetEvent.fireLogInfoEvent( obcRes.getMessage( "BS_GENERAL_MSG", msg, dir.getAbsolutePath() ) );
			backupSetEvent.fireLogLocalInfoEvent( obcRes.getMessage( "BS_GENERAL_MSG", msg, dir.getAbsolutePath() ) );

			FileStatusEvent fse = new FileStatusEvent();
			fse.message = msg;
			fse.path = dir.getAbsolutePath();
			fse.status = -1;
			backupSetEvent.fireLogBackupEvent( fse );

			backupSetEvent.fireLogServerInfoEvent( obcRes.getMessage( "BS_GENERAL_MSG", msg, dir.getAbsolutePath() ) );

			// Clearing the flag before attaching interruptListener keeps a flag left over from an
			// earlier backup from ending this one early. The manager's copy is cleared as well.
			setInterrupted( false );
			backupSetEvent.addListener( interruptListener );

			executeBackup( username, password, instance, tempDatabaseName, dir.getCanonicalPath(), backupType, millis, nameMode );
		}
		catch ( Exception e )
		{
			// Failures are logged as warnings with the folder path and are not rethrown, so
			// callers learn of them only through the events.
			backupSetEvent.fireLogWarnEvent( e.getMessage() );
			backupSetEvent.fireLogLocalWarnEvent( e.getMessage() );

			FileStatusEvent fse = new FileStatusEvent();
			fse.message = e.getMessage();
			fse.path = dir.getAbsolutePath();
			fse.status = -1;
			backupSetEvent.fireLogBackupEvent( fse );
		}
		finally
		{
			// Runs on every path after the tempdb check. It logs BS_END and detaches both
			// listeners, so later events from either source no longer reach this session.
			String msg = obcRes.getMessage( "BS_END" );
			backupSetEvent.fireLogInfoEvent( msg );
			backupSetEvent.fireLogLocalInfoEvent( msg );

			FileStatusEvent fse = new FileStatusEvent();
			fse.message = msg;
			fse.path = "";
			fse.status = -1;
			backupSetEvent.fireLogBackupEvent( fse );
			backupSetEvent.fireLogServerInfoEvent( msg );
			backupEvent.removeListener( backupListener );
			backupSetEvent.removeListener( interruptListener );
		}
	}

	private void executeBackup( String username, String password, String instance,
		String database, String backupPath, String backupType, long millis, int nameMode )
		throws SQLServerExpt.UnableToLoadLibrary, IOException, Exception
	{
		String specAttr = "";
		String safeName = toSafeFileName( database );

		String backupTypePhrase = null;
		String description = null;
		String backupFileName = null;
		String query = "";

		// Example: a DATABASE backup of Sales into folder P is written to P, separator,
		// DATABASE_Sales.bak. DIFFERENTIAL and LOG file names start with a yyyy-MM-dd(HH-mm-ss)_
		// time prefix before the type name.
		if ( "DATABASE".equals( backupType ) )
		{
			backupTypePhrase = "DATABASE";
			description = "Complete Database Backup of " + database;
			backupFileName = new StringBuffer().append( backupPath ).append( File.separator ).append( "DATABASE" ).append( "_" ).append( safeName ).append( ".bak" ).toString();
		}
		else if ( "DIFFERENTIAL".equals( backupType ) )
		{
			backupTypePhrase = "DATABASE";
			description = "Differential Database Backup of " + database;
			specAttr = ", DIFFERENTIAL";

			backupFileName = new StringBuffer().append( backupPath ).append( File.separator ).append( formatTimestamp( "yyyy-MM-dd(HH-mm-ss)_", millis ) ).append( "DIFFERENTIAL" ).append( "_" ).append( safeName ).append( ".bak" ).toString();

		}
		else if ( "LOG".equals( backupType ) )
		{
			backupTypePhrase = "LOG";
			description = "Transaction Log Backup of " + database;

			backupFileName = new StringBuffer().append( backupPath ).append( File.separator ).append( formatTimestamp( "yyyy-MM-dd(HH-mm-ss)_", millis ) ).append( "LOG" ).append( "_" ).append( safeName ).append( ".bak" ).toString();
		}
		else
		{
			// Any other type fails here, before any file is deleted or any query is run, and
			// backupDatabase logs the failure as a warning.
			throw new Exception( "Invalid Backup Type!" );
		}
		// The timestamper stamp is appended after the .bak extension, so the final name ends with
		// the stamp.
		backupFileName = buildBackupFileName( backupFileName, millis );

		String baseQuery = "BACKUP {0} [{1}] TO DISK = ''{2}'' WITH SKIP, DESCRIPTION = ''{3}''{4} ";

		// Escape square brackets in the database name and quotes in the string literals
		query = MessageFormat.format( "BACKUP {0} [{1}] TO DISK = ''{2}'' WITH SKIP, DESCRIPTION = ''{3}''{4} ", backupTypePhrase,
			StringUtil.replaceAll( database, "]", "]]" ), StringUtil.replaceAll( backupFileName, "'", "''" ),
			StringUtil.replaceAll( description, "'", "''" ), specAttr );

		// Example: a DATABASE backup of Sales produces BACKUP DATABASE [Sales] TO DISK = 'path'
		// WITH SKIP, DESCRIPTION = 'Complete Database Backup of Sales'. MessageFormat turns each
		// '' in the pattern into one quote, and a name a]b is written as [a]]b].
		BackupLogger.log( "Spooling", new StringBuffer().append( "Backup Query :" ).append( query ).toString() );

		// If the instance name is the local host name, use "(local)" instead
		if ( instance.equalsIgnoreCase( new StringBuffer().append( localHostName ).append( File.separator ).append( "(local)" ).toString() ) )
		{
			instance = "(local)";
		}

		// Check if the new backup filename is duplicated, if so ,delete the original file
		File f = new File( backupFileName );
		if ( !f.exists() )
		{
		}
		else
		{
			f.delete();
		}

		sqlServerMgr.backupDatabase( instance, database, username, password, backupFileName, query, nameMode );

		if ( interrupted )
		{
			// if the backup is interrupted, no more processing is needed. Just abort the backup.
			return;
		}

		// Without an interrupt, a file that is still missing after the manager returns is treated
		// as a failure and reported with the folder path.
		if ( !f.exists() )
		{
			throw new SQLServerExpt( res.getMessage( "BS_FILE_DOES_NOT_EXIST", backupPath ) );
		}

		// Set the backup file's last modified time to now
		f.setLastModified( System.currentTimeMillis() );
	}

	public String getLocalHostName()
	{
		return localHostName;
	}

	public void createFolder( String fileName )
	{
		try
		{
			File f = new File( fileName );

			try
			{
				this.timestamper.createDirectory( f, true );
			}
			catch ( Exception sqe )
			{
				throw new Exception( obcRes.getMessage( "SQL_M_ERR_NOTFOUND" ) );
			}
		}
		catch ( Throwable e )
		{
			throw sneakyThrow( e );
		}
	}

	private String formatTimestamp( String format, long millis )
	{
		return DebugUtil.formatDate( new Date( millis ), format );
	}

	private void setInterrupted( boolean interrupted )
	{
		this.interrupted = interrupted;
		if ( sqlServerMgr != null )
		{
			sqlServerMgr.setInterrupted( interrupted );
		}
	}

	private boolean isSqlServer7()
	{
		return "7".equals( sqlServerMgr.getSQLVersion() );
	}

	public void setDatabaseRecoveryModel( String instance, String user, String pwd, SQLServerMgr.SQLDataBase db, String mode )
	{
		// Any instance ending in (local), whatever its host prefix, is sent to the manager as
		// (local).
		if ( instance.endsWith( "(local)" ) )
		{
			instance = "(local)";
		}

		sqlServerMgr.SetDataBaseRecoveryModel( instance, user, pwd, db, mode );
	}

	public String buildBackupFileName( String fileName, long millis )
	{
		String timeStamp = timestamper.getStamp( millis );

		return new StringBuffer().append( fileName ).append( timeStamp ).toString();
	}

	/**
	 * Gets the recovery model of the given database.
	 */
	public String getDatabaseRecoveryModel( String instance, String user, String pwd, SQLServerMgr.SQLDataBase db )
	{
		if ( instance.endsWith( "(local)" ) )
		{
			instance = "(local)";
		}

		// The mode is read through getSQLDataBase by name after GetDataBaseRecoveryModel has run
		// for the same database.
		sqlServerMgr.GetDataBaseRecoveryModel( instance, user, pwd, db.getDataBaseName(), backupEvent );
		return sqlServerMgr.getSQLDataBase( db.getDataBaseName() ).getMode();
	}

	public String toSafeFileName( String file )
	{
		// Example: Sales contains none of invalidChars and is returned as is. a:b contains a
		// colon, so the whole name goes through UrlEncoder.encodeUtf8, not only that character.
		for ( int i = 0; i < invalidChars.length; i++ )
		{
			if ( file.indexOf( invalidChars[i] ) != -1 )
			{
				return UrlEncoder.encodeUtf8( file );
			}
		}

		return file;
	}

	/**
	 * These package-level accessors let the listener classes reach this session's private state.
	 * markInterrupted goes through setInterrupted, so the manager's flag changes too.
	 */
	static BackupSetEvent getBackupSetEvent( SQLServerBackupSession session )
	{
		return session.backupSetEvent;
	}

	static ObcRes getObcRes( SQLServerBackupSession session )
	{
		return session.obcRes;
	}

	static void markInterrupted( SQLServerBackupSession session, boolean interrupted )
	{
		session.setInterrupted( interrupted );
	}

	/**
	 * Throws x unchanged, checked or not. The return type only lets callers write throw
	 * sneakyThrow(e).
	 */
	private static < T extends Throwable > RuntimeException sneakyThrow( Throwable x ) throws T
	{
		throw ( T ) x;
	}
}
