/*
 * Supplies the Domino variants of the RPC request classes, and a per-file rolling unit, to the
 * RequestGenerator machinery. Each getter loads its class by name on first use and caches it in a
 * static field, so later calls and every instance reuse the same Class object. The rolling unit
 * depends only on the file extension; LotusDominoBackup decides which extensions count as Domino.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.RequestGenerator;

public class DominoFileClassResolver extends RequestGenerator
{              
    /**
     * These caches are static, so one load serves all instances; a null field means the class has
     * not been requested yet.
     */
    static Class newFileClass;
    static Class updatedFileClass;
    static Class deletedFileClass;
    static Class copyFileClass;
    static Class movedFileClass;
    static Class updateHeaderClass;

    public DominoFileClassResolver(BackupSetEvent event, BackupSet bset, String userID, 
                                   BackupOptions option, AppConfig appConfig, String sessionID)
    {
        super(event, bset, userID, option, appConfig, sessionID);
    }
        
    /**
     * Loaded on first call and cached; every other getter below follows the same lazy pattern with
     * its own field.
     */
    public Class getNewFileClass()
    {
        if (newFileClass == null)
        {
            newFileClass = loadClass("com.ixdaria.obc.core.bset.rpc.NewFile$Domino");
        }
        return newFileClass;
    }
    
    public Class getUpdatedFileClass()
    {                                                                                                                             
        if (updatedFileClass == null)
        {
            updatedFileClass = loadClass("com.ixdaria.obc.core.bset.rpc.UpdatedFile$Domino");

        }
        return updatedFileClass;
    }

    public Class getDeletedFileClass()
    {
        if (deletedFileClass == null)
        {
            deletedFileClass = loadClass("com.ixdaria.obc.core.bset.rpc.DeletedFile$Domino");
        }
        return deletedFileClass;
    }

    public Class getCopyFileClass()
    {
        if (copyFileClass == null)
        {
            copyFileClass = loadClass("com.ixdaria.obc.core.bset.rpc.CopyFile$Domino");
        }
        return copyFileClass;
    }
    
    public Class getMovedFileClass()
    {
        if (movedFileClass == null)
        {
            movedFileClass = loadClass("com.ixdaria.obc.core.bset.rpc.MovedFile$Domino");
        }
        return movedFileClass;
    }
    
    public Class getUpdateHeaderClass()
    {  
        if (updateHeaderClass == null)
        {
            updateHeaderClass = loadClass("com.ixdaria.obc.core.bset.rpc.UpdateHeader$Domino");    
        }
        return updateHeaderClass;        
    }    
     
    /**
     * return rolling unit for the given dataFile              
     */        
    protected int getRollingUnit(String dataFile)
    {           
        // The extension check is case-insensitive. For example, "mail.NSF" yields 256, while
        // "notes.ini" falls through to -1.
        String fileExt = getFileExtension(dataFile);    
        if (LotusDominoBackup.isDominoExtension(fileExt))
        {
            return 256;
        }
        else
        {
            return -1;
        }
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError with the original as its cause. Because
     * that is an unchecked Error, the getters need no throws clause, but a missing class still
     * ends the caller with an Error.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
