/*
 * Supplies RequestGenerator with the MSSQL variants of its request classes for new, updated,
 * deleted, copied and moved files and for header updates. Each getter loads its class by name on
 * the first call and keeps it in a static field shared by all instances. Unlike
 * ExchangeFileClasses, this class sets no rolling unit.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.RequestGenerator;

public class MSSQLFileClasses
	extends RequestGenerator
{

	// MSSQL request classes, loaded by name on first use
	static Class newFileClass4 = null;
	static Class updatedFileClass4 = null;
	static Class deletedFileClass4 = null;
	static Class copyFileClass4 = null;
	static Class movedFileClass4 = null;
	static Class updateHeaderClass4 = null;

	public MSSQLFileClasses( BackupSetEvent event, BackupSet profile, String cookie, BackupOptions backupOptions, AppConfig appConfig, String username )
	{
		super( event, profile, cookie, backupOptions, appConfig, username );
	}

	public Class getNewFileClass()
	{
		// The assignment inside the conditional fills the cache on first use, so later calls skip
		// Class.forName.
		return ( newFileClass4 == null ) ? newFileClass4 = loadClass( "com.ixdaria.obc.core.bset.rpc.NewFile$MSSQL" ) : newFileClass4;
	}

	public Class getUpdatedFileClass()
	{
		return ( updatedFileClass4 == null ) ? updatedFileClass4 = loadClass( "com.ixdaria.obc.core.bset.rpc.UpdatedFile$MSSQL" ) : updatedFileClass4;
	}

	public Class getDeletedFileClass()
	{
		return ( deletedFileClass4 == null ) ? deletedFileClass4 = loadClass( "com.ixdaria.obc.core.bset.rpc.DeletedFile$MSSQL" ) : deletedFileClass4;
	}

	public Class getCopyFileClass()
	{
		return ( copyFileClass4 == null ) ? copyFileClass4 = loadClass( "com.ixdaria.obc.core.bset.rpc.CopyFile$MSSQL" ) : copyFileClass4;
	}

	public Class getMovedFileClass()
	{
		return ( movedFileClass4 == null ) ? movedFileClass4 = loadClass( "com.ixdaria.obc.core.bset.rpc.MovedFile$MSSQL" ) : movedFileClass4;
	}

	public Class getUpdateHeaderClass()
	{
		return ( updateHeaderClass4 == null ) ? updateHeaderClass4 = loadClass( "com.ixdaria.obc.core.bset.rpc.UpdateHeader$MSSQL" ) : updateHeaderClass4;
	}

	/**
	 * A missing class surfaces as a NoClassDefFoundError that carries the ClassNotFoundException
	 * as its cause.
	 */
	static Class loadClass( String className )
	{
		try
		{
			try
			{
				return Class.forName( className );
			}
			catch ( ClassNotFoundException e )
			{
				throw ( NoClassDefFoundError ) new NoClassDefFoundError().initCause( e );
			}
		}
		catch ( Throwable e )
		{
			throw sneakyThrow( e );
		}
	}

	/**
	 * The cast to T is erased, so x is thrown as-is, checked or not, with no throws clause needed
	 * at the caller. The RuntimeException return type only lets callers write throw
	 * sneakyThrow(e).
	 */
	private static < T extends Throwable > RuntimeException sneakyThrow( Throwable x ) throws T
	{
		throw ( T ) x;
	}
}
