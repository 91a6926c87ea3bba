/*
 * Supplies the MySQL variants of six request classes to the RequestGenerator base. Each class is
 * loaded by name on its first request and then cached. The cache fields are static, so all
 * instances share a class once any one of them has loaded it.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.RequestGenerator;

public class MySqlFileClasses extends RequestGenerator
{
    /**
     * Null until the matching getter first runs; after that the getter returns the cached Class
     * without loading again.
     */
    static Class newFileClass11;

    static Class updatedFileClass11;

    static Class deletedFileClass11;

    static Class copyFileClass11;

    static Class movedFileClass11;

    static Class updateHeaderClass11;

    public MySqlFileClasses( BackupSetEvent backupSetEvent, BackupSet profile, String backupSetName, BackupOptions backupOptions, AppConfig appConfig, String skin )
    {
        super( backupSetEvent, profile, backupSetName, backupOptions, appConfig, skin );
    }

    public Class getNewFileClass()
    {
        // On the first call the assignment inside the conditional both caches NewFile$MySQL and
        // supplies the return value.
        return newFileClass11 != null ? newFileClass11 : ( newFileClass11 = loadClass( "com.ixdaria.obc.core.bset.rpc.NewFile$MySQL" ) );
    }
    
    public Class getUpdatedFileClass()
    {
        return updatedFileClass11 != null ? updatedFileClass11 : ( updatedFileClass11 = loadClass( "com.ixdaria.obc.core.bset.rpc.UpdatedFile$MySQL" ) );
    }
    
    public Class getDeletedFileClass()
    {
        return deletedFileClass11 != null ? deletedFileClass11 : ( deletedFileClass11 = loadClass( "com.ixdaria.obc.core.bset.rpc.DeletedFile$MySQL" ) );
    }
    
    public Class getCopyFileClass()
    {
        return copyFileClass11 != null ? copyFileClass11 : ( copyFileClass11 = loadClass( "com.ixdaria.obc.core.bset.rpc.CopyFile$MySQL" ) );
    }
    
    public Class getMovedFileClass()
    {
        return movedFileClass11 != null ? movedFileClass11 : ( movedFileClass11 = loadClass( "com.ixdaria.obc.core.bset.rpc.MovedFile$MySQL" ) );
    }
    
    public Class getUpdateHeaderClass()
    {
        return updateHeaderClass11 != null ? updateHeaderClass11 : ( updateHeaderClass11 = loadClass( "com.ixdaria.obc.core.bset.rpc.UpdateHeader$MySQL" ) );
    }
    
    /**
     * Class.forName resolves the name with this class's loader and initializes the class it finds.
     */
    static Class loadClass( String s )
    {
        try
        {
            return Class.forName( s );
        }
        catch( ClassNotFoundException classnotfoundexception )
        {
            // Turning ClassNotFoundException into an Error lets the getters omit a throws clause,
            // while the cause keeps the original exception and its class name.
            throw ( NoClassDefFoundError )new NoClassDefFoundError().initCause( classnotfoundexception );
        }
    }
}
