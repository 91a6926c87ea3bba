/*
 * OracleBackup is a directory lister for Oracle backups that loads a map from data-file path to
 * owner through the engine once, in the constructor. Listing then puts a single root entry named
 * after the engine's backupSPFile value. Files are accepted when recursion is on or when a file of
 * the same name is owned by SYSTEM, and other files are logged as warnings and rejected.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.ObcRes;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;

public class OracleBackup extends LocalDirectoryLister
{
  private Map databaseOwners;  // owner name belonging to the paths to be backed up

  public OracleBackup( ObcRes obcres,
   BackupSet backupset, BackupSetEvent backupsetevent, long listFlag, boolean forFirstBackup,
   OracleDBBackupEngine oracledbbackupengine )
      throws IOException, SQLException
  {
    super( obcres, backupset, backupsetevent, listFlag, forFirstBackup );
    if( databaseOwners == null )
    try
    {
        // A failure to load the map is swallowed and leaves it null, so isSystemOwned then rejects
        // every file.
        databaseOwners = oracledbbackupengine.getDataFileMap();

    }
    catch( Exception ex )
    {
    }
    finally
    {
      // The engine is closed in every case, so it cannot be reused by the caller after
      // construction.
      oracledbbackupengine.close();
    }
  }

  protected void loadRoots( HotUploader hotuploader, BlockDB blockdb )
  {
    // The root directory is stored as a single tree node of type "T" whose path is the
    // backupSPFile value.
    BackupFile3 backupfile2 = fileToBackupEntry( new File( rootPath ), OracleDBBackupEngine.backupSPFile() );
    backupfile2.setType( "T" );
    blockdb.putRow( new BackupFileKey( "Current", backupfile2 ), backupfile2 );
  }

  protected String isExcludedName( String path )
  {
    // Rebases a path under the root onto the backupSPFile value. For example, with rootPath
    // "/ora", "/ora/data/x.dbf" becomes the backupSPFile value plus "/data/x.dbf". The path must
    // be longer than rootPath.
    return new StringBuffer().append( OracleDBBackupEngine.backupSPFile() ).append( File.separator ).append( path.substring( rootPath.length() + 1 ) ).toString();
  }

  protected boolean acceptFile( File file )
  {
    if( recurse || isSystemOwned( backupSet, file.getName() ) )
      return true;
    else
    {
      event.fireLogWarnEvent( resources.getMessage( "BS_ORACLE_NOT_ENABLED",
       file.getAbsolutePath() ) );
      return false;
    }
  }

  private boolean isSystemOwned( BackupSet backupset, String fileName )
  {
    String systemOwner = "SYSTEM";
    // Matching compares only the last name component of each map key with fileName, so equal names
    // in different folders match.
    if( databaseOwners == null )
      return false;
    for( Iterator iterator = databaseOwners.entrySet().iterator(); iterator.hasNext(); )
    {
      java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
      String path = (String) entry.getKey();
      String owner = (String) entry.getValue();
      if( com.ixdaria.afc.util.FileInfoUtil.getName( path ).equals( fileName ) && "SYSTEM".equals( owner ) )
        return true;
    }
    return false;
  }
}
