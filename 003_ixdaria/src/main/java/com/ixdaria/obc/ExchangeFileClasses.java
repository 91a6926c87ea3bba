/*
 * Supplies RequestGenerator with the MSExchange variants of its request classes for new, updated,
 * deleted, copied and moved files and for header updates. Each getter loads its class by name on
 * the first call and caches it in a static field, so all instances share one cache. The rolling
 * unit is fixed at 256.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.RequestGenerator;

public class ExchangeFileClasses
	extends RequestGenerator
{
	// MSExchange request classes, loaded by name on first use
	static Class newFileClass3 = null;
	static Class updatedFileClass3 = null;
	static Class deletedFileClass3 = null;
	static Class copyFileClass3 = null;
	static Class movedFileClass3 = null;
	static Class updateHeaderClass3 = null;

	public ExchangeFileClasses( BackupSetEvent event, BackupSet profile, String cookie, BackupOptions backupOptions, AppConfig appConfig, String username )
	{
		super( event, profile, cookie, backupOptions, appConfig, username );
	}

	public Class getNewFileClass()
	{
		// On a cache miss the assignment inside the conditional stores the loaded Class, so later
		// calls return it without calling Class.forName again.
		return ( newFileClass3 == null ) ? newFileClass3 = loadClass( "com.ixdaria.obc.core.bset.rpc.NewFile$MSExchange" ) : newFileClass3;
	}

	public Class getUpdatedFileClass()
	{
		return ( updatedFileClass3 == null ) ? updatedFileClass3 = loadClass( "com.ixdaria.obc.core.bset.rpc.UpdatedFile$MSExchange" ) : updatedFileClass3;
	}

	public Class getDeletedFileClass()
	{
		return ( deletedFileClass3 == null ) ? deletedFileClass3 = loadClass( "com.ixdaria.obc.core.bset.rpc.DeletedFile$MSExchange" ) : deletedFileClass3;
	}

	public Class getCopyFileClass()
	{
		return ( copyFileClass3 == null ) ? copyFileClass3 = loadClass( "com.ixdaria.obc.core.bset.rpc.CopyFile$MSExchange" ) : copyFileClass3;
	}

	public Class getMovedFileClass()
	{
		return ( movedFileClass3 == null ) ? movedFileClass3 = loadClass( "com.ixdaria.obc.core.bset.rpc.MovedFile$MSExchange" ) : movedFileClass3;
	}

	/**
	 * Ignores charsetName, so the result is 256 for any charset.
	 */
	protected int getRollingUnit( String charsetName )
	{
		return 256;
	}

	public Class getUpdateHeaderClass()
	{
		return ( updateHeaderClass3 == null ) ? updateHeaderClass3 = loadClass( "com.ixdaria.obc.core.bset.rpc.UpdateHeader$MSExchange" ) : updateHeaderClass3;
	}

	/**
	 * ClassNotFoundException is wrapped as a NoClassDefFoundError with the original as its cause.
	 * The outer catch then rethrows that error, or anything else forName throws, unchanged through
	 * sneakyThrow.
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

	private static < T extends Throwable > RuntimeException sneakyThrow( Throwable x ) throws T
	{
		throw ( T ) x;
	}
}
