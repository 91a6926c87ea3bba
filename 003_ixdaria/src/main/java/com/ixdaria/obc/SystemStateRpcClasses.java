package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.RequestGenerator;

/**
 * <b>SystemStateRpcClasses</b> contains the table and its rpc
 * record mapping. A user may retrieve the record mapping
 * when using these tables.
 */
public class SystemStateRpcClasses extends RequestGenerator
{
    /**
     * Parameterized constructor of <code>SystemStateRpcClasses</code>
     *
     * @param eventReference <code>BackupSetEvent</code> a reference of 
     *    event occurred during the backup transaction
     * @param backupSet <code>BackupSet</code> the backup set instance
     * @param fileTableName <code>String</code> the name of a file table
     * @param options <code>BackupOptions</code> the backup options
     * @param appConfig <code>AppConfig</code> the application configuration stuff
     * @param fileVer <code>String</code> the file version of the backup set
     */
    public SystemStateRpcClasses(BackupSetEvent eventReference, BackupSet backupSet, String fileTableName, BackupOptions options, AppConfig appConfig, String fileVer) {
        // All arguments go unchanged to RequestGenerator.
        super(eventReference, backupSet, fileTableName, options, appConfig, fileVer);
    }

    /**
     * Static caches shared by all instances and filled lazily by the getters. They are separate
     * from the ShadowProtect caches.
     */
    static Class newFileClass8 = null;
    static Class updatedFileClass8 = null;
    static Class deletedFileClass8 = null;
    static Class copyFileClass8 = null;
    static Class movedFileClass8 = null;
    static Class updateHeaderClass8 = null;

    /**
     * Gets the class object of <code>NewFileTask</code>.
     * @return <code>Class</code> the new file task type
     */
    public Class getNewFileClass() {
        // Unsynchronized lazy load. Concurrent first calls may each call loadClass, and each
        // stores the same Class.
        return newFileClass8==null?(newFileClass8=loadClass("com.ixdaria.obc.core.bset.rpc.NewFile$SystemState")):newFileClass8;
    }

    /**
     * Gets the class object of <code>UpdatedFileTask</code>.
     * @return <code>Class</code> the updated file task type
     */
    public Class getUpdatedFileClass() {
        return updatedFileClass8==null?(updatedFileClass8=loadClass("com.ixdaria.obc.core.bset.rpc.UpdatedFile$SystemState")):updatedFileClass8;
    }

    /**
     * Gets the class object of <code>DeletedFileTask</code>.
     * @return <code>Class</code> the deleted file task type
     */
    public Class getDeletedFileClass() {
        return deletedFileClass8==null?(deletedFileClass8=loadClass("com.ixdaria.obc.core.bset.rpc.DeletedFile$SystemState")):deletedFileClass8;
    }

    /**
     * Gets the class object of <code>CopyFileTask</code>.
     * @return <code>Class</code> the copy file task type
     */
    public Class getCopyFileClass() {
        return copyFileClass8==null?(copyFileClass8=loadClass("com.ixdaria.obc.core.bset.rpc.CopyFile$SystemState")):copyFileClass8;
    }

    /**
     * Gets the class object of <code>MovedFileTask</code>.
     * @return <code>Class</code> the moved file task type
     */
    public Class getMovedFileClass() {
        return movedFileClass8==null?(movedFileClass8=loadClass("com.ixdaria.obc.core.bset.rpc.MovedFile$SystemState")):movedFileClass8;
    }
    
    
    /**
    * Returns the rolling unit in bytes for the given file.
    * 
    * @param fname <code>String</code> file name
    * @return <code>int</code> 256 on a supported OS, -1 otherwise
    */
   protected int getRollingUnit(String fname) {
       // fname is ignored: 256 bytes on a supported OS, -1 otherwise. ShadowProtectRpcClasses uses
       // a fixed 256 instead.
       if(MsWindowsSystemBackup.isOsSupported()) {
           return 0x100;
       }else {
           return -1;
       }
   }



    /**
     * Gets the class object of <code>UpdateHeaderTask</code>.
     * @return <code>Class</code> the update header task type
     */
    public Class getUpdateHeaderClass() {
        return updateHeaderClass8==null?(updateHeaderClass8=loadClass("com.ixdaria.obc.core.bset.rpc.UpdateHeader$SystemState")):updateHeaderClass8;
    }


    static Class loadClass(String className) {
        try {
            // ClassNotFoundException is rethrown as NoClassDefFoundError with the original as its
            // cause, so callers see an Error.
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            NoClassDefFoundError e = new NoClassDefFoundError();
            throw ((NoClassDefFoundError) e.initCause(ex));
        }
    }
}
