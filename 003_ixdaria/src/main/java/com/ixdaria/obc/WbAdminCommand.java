/*
 * WbAdminCommand holds the machine, include path, target and event for a wbadmin run.
 * buildArguments must be called before commandArgs and backupTargetPath are read, since both stay
 * null until then. It fills them with a "wbadmin start backup" argument array.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;

import java.io.File;
import java.util.ArrayList;

public class WbAdminCommand
{
  String machineName;
  String includePath;
  String targetPath;
  BackupSetEvent backupEvent;
  public String backupTargetPath;
  public String[] commandArgs;

  public WbAdminCommand( String machine, String include, String target, BackupSetEvent backupsetevent )
  {
    machineName = machine;
    includePath = include;
    targetPath = target;
    backupEvent = backupsetevent;
    backupTargetPath = null;
    commandArgs = null;
  }

  public void buildArguments( boolean allCritical )
  {
    // One trailing separator is removed, so "E:\" is passed as "-backuptarget:E:".
    backupTargetPath = targetPath;
    if( backupTargetPath.endsWith( File.separator ) )
    {
      backupTargetPath = backupTargetPath.substring( 0, backupTargetPath.length() - 1 );
    }

    ArrayList arraylist = new ArrayList();
    arraylist.add( "wbadmin" );
    arraylist.add( "start" );
    arraylist.add( "backup" );
    arraylist.add( new StringBuffer().append( "-backuptarget:" ).append( backupTargetPath ).toString() );
    arraylist.add( "-quiet" );

    // An empty include path omits the -include option. For example, target "E:\", include "C:" and
    // allCritical give wbadmin start backup -backuptarget:E: -quiet -include:C: -allCritical.
    if( !"".equals( includePath ) )
    {
        arraylist.add( new StringBuffer().append( "-include:" ).append( includePath ).toString() );
    }
    if( allCritical ) arraylist.add("-allCritical");

    commandArgs = new String[ arraylist.size() ];
    for( int i = 0; i < arraylist.size(); i++ )
    {
      commandArgs[i] = (String) arraylist.get( i );
    }
  }
}
