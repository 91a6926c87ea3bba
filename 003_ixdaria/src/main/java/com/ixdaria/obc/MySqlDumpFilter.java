/*
 * Filters MySQL backup entries by skipping the dump files of listed databases. A path is skipped
 * only when it equals "MySQL", a separator, one of the stored names and ".sql".
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.DatabaseCopyFileFilter;
import com.ixdaria.obc.core.bset.file.RemoteBdb;

import java.util.ArrayList;

public class MySqlDumpFilter extends DatabaseCopyFileFilter
{
  /**
   * Holds the caller's list of String names as given; later changes to that list affect this
   * filter.
   */
  protected ArrayList mySqlNames;

  public MySqlDumpFilter( AppConfig appConfig, BackupSet profile, RemoteBdb remoteBdb, BackupSetEvent backupSetEvent, String backupSetName, MySqlFileClasses requestClasses, ArrayList tempMySqlName )
  {
    super( appConfig, profile, remoteBdb, backupSetEvent, backupSetName, requestClasses );
    
    mySqlNames = tempMySqlName;
  }
  
  public boolean isSkippedDrive( BackupFile backupfile )
  {
    String tempFullPath = backupfile.getFullPath();
    // The built name uses the separator FileUtil returns for this path, not a fixed one.
    char slash = FileUtil.getSeparatorChar( tempFullPath );
    boolean skip = false;

    for( int i = 0 ; i < mySqlNames.size() ; i++ )
    {
      String mySqlNamei = ( String )mySqlNames.get( i );
      StringBuffer mySqlDump = new StringBuffer( 128 );
        
      mySqlDump.append( "MySQL" );
      mySqlDump.append( slash );
      mySqlDump.append( mySqlNamei );
      mySqlDump.append( ".sql" );
        
      // The match is whole-path and case-sensitive. With name "shop" and '/', only
      // "MySQL/shop.sql" is skipped, and an empty list skips nothing.
      if( mySqlDump.toString().equals( tempFullPath ) )
        return true;
    }

    return skip;
  }
  
  
  protected boolean isEnabled()
  {
      return true;
  }
}
