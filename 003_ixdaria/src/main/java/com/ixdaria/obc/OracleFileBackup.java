/*
 * Supplies a RequestGenerator with the OracleDB variants of its request classes, loading each by
 * name on first use and caching it in a static field shared by all instances, and makes the
 * rolling unit depend on the file extension.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.RequestGenerator;

public class OracleFileBackup extends RequestGenerator
{ 
	public OracleFileBackup( BackupSetEvent ftpBackupSetEvent, BackupSet backupSetSettings, String tempDir, BackupOptions blockOptions, AppConfig appConfig, String label )
	{
		super(ftpBackupSetEvent, backupSetSettings, tempDir, blockOptions, appConfig, label);
	}
	
	public Class getNewFileClass( )
    {
        // On the first call the loaded class is stored in newFileClass6, and later calls return
        // the cached value; the other getters follow the same pattern with their own fields.
        return newFileClass6 == null ?
                newFileClass6 = loadClass("com.ixdaria.obc.core.bset.rpc.NewFile$OracleDB") :
                newFileClass6;
    }

	public Class getUpdatedFileClass( )
	{
	    return updatedFileClass6 == null ?
		        updatedFileClass6 = loadClass("com.ixdaria.obc.core.bset.rpc.UpdatedFile$OracleDB") :
		        updatedFileClass6;
	}

	public Class getDeletedFileClass( )
	{
	    return deletedFileClass6 == null ?
		        deletedFileClass6 = loadClass("com.ixdaria.obc.core.bset.rpc.DeletedFile$OracleDB") :
		        deletedFileClass6;
	}

	public Class getCopyFileClass( )
	{
	    return copyFileClass6 == null ?
		        copyFileClass6 = loadClass("com.ixdaria.obc.core.bset.rpc.CopyFile$OracleDB") :
		        copyFileClass6;
	}

	public Class getMovedFileClass( )
	{
	    return movedFileClass6 == null ?
		        movedFileClass6 = loadClass("com.ixdaria.obc.core.bset.rpc.MovedFile$OracleDB") :
		        movedFileClass6;
	}
	
	protected int getRollingUnit( String dbPath )
    {
		// Returns 256 (1 << 8) when OracleDBBackupEngine.fileExists2 accepts the extension of
		// dbPath, and -1 otherwise.
		return OracleDBBackupEngine.fileExists2(getFileExtension(dbPath)) ? 1 << 8 : -1;
    }
	
    public Class getUpdateHeaderClass( )
    {
        return updateHeaderClass6 == null ?
                updateHeaderClass6 = loadClass("com.ixdaria.obc.core.bset.rpc.UpdateHeader$OracleDB") :
                updateHeaderClass6;
    }
	
    
    static Class newFileClass6, updatedFileClass6, deletedFileClass6, copyFileClass6, movedFileClass6, updateHeaderClass6;
    static Class loadClass( String className )
    {
        try
        {
            return Class.forName(className);
        }
        catch( ClassNotFoundException e )
        {   
            // A missing class surfaces as NoClassDefFoundError, an Error, so the getters need no
            // throws clause; the ClassNotFoundException is kept as the cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);  
        }
    }
}
