package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.RequestGenerator;

/**
 * <b>ShadowProtectRpcClasses</b> contains the table and its rpc
 * record mapping. A user may retrieve the record mapping
 * when using these tables.
 */
public class ShadowProtectRpcClasses extends RequestGenerator
{
    /**
     * Parameterized constructor of <code>ShadowProtectRpcClasses</code>,
     * corresponding methods of superclass will be invoked.
     *
     * @param eventReference <code>BackupSetEvent</code> a reference of 
     *    event occurred during the backup transaction
     * @param backupSet <code>BackupSet</code> the backup set instance
     * @param fileTableName <code>String</code> the name of a file table
     * @param options <code>BackupOptions</code> the backup options
     * @param appConfig <code>AppConfig</code> the application configuration stuff
     * @param fileVer <code>String</code> the file version of the backup set
     */
    public ShadowProtectRpcClasses(BackupSetEvent eventReference, BackupSet backupSet, String fileTableName, BackupOptions options, AppConfig appConfig, String fileVer) {
        // All arguments go unchanged to RequestGenerator.
        super(eventReference, backupSet, fileTableName, options, appConfig, fileVer);
    }

    /**
     * Static caches shared by all instances, each filled on first use by its getter.
     */
    static Class newFileClass7 = null;
    static Class updatedFileClass7 = null;
    static Class deletedFileClass7 = null;
    static Class copyFileClass7 = null;
    static Class movedFileClass7 = null;
    static Class updateHeaderClass7 = null;

    /**
     * Gets the class object of <code>NewFileTask</code>.
     * @return <code>Class</code> the new file task type
     */
    public Class getNewFileClass() {
        // Lazy and unsynchronized. Concurrent first calls may each call loadClass, but
        // Class.forName returns the same Class from one loader, so the cached value is the same.
        return newFileClass7==null?(newFileClass7=loadClass("com.ixdaria.obc.core.bset.rpc.NewFile$ShadowProtect")):newFileClass7;
    }

    /**
     * Gets the class object of <code>UpdatedFileTask</code>.
     * @return <code>Class</code> the updated file task type
     */
    public Class getUpdatedFileClass() {
        return updatedFileClass7==null?(updatedFileClass7=loadClass("com.ixdaria.obc.core.bset.rpc.UpdatedFile$ShadowProtect")):updatedFileClass7;
    }

    /**
     * Gets the class object of <code>DeletedFileTask</code>.
     * @return <code>Class</code> the deleted file task type
     */
    public Class getDeletedFileClass() {
        return deletedFileClass7==null?(deletedFileClass7=loadClass("com.ixdaria.obc.core.bset.rpc.DeletedFile$ShadowProtect")):deletedFileClass7;
    }

    /**
     * Gets the class object of <code>CopyFileTask</code>.
     * @return <code>Class</code> the copy file task type
     */
    public Class getCopyFileClass() {
        return copyFileClass7==null?(copyFileClass7=loadClass("com.ixdaria.obc.core.bset.rpc.CopyFile$ShadowProtect")):copyFileClass7;
    }

    /**
     * Gets the class object of <code>MovedFileTask</code>.
     * @return <code>Class</code> the moved file task type
     */
    public Class getMovedFileClass() {
        return movedFileClass7==null?(movedFileClass7=loadClass("com.ixdaria.obc.core.bset.rpc.MovedFile$ShadowProtect")):movedFileClass7;
    }

    
	/**
	 * Returns the rolling unit in bytes for the given file.
	 * 
	 * @param fname <code>String</code> file name
	 * @return <code>int</code> the number of bytes to check
	 *   for rolling the data.
	 */
	protected int getRollingUnit(String fname) {
		// Always 256 bytes, whatever the file or OS. The SystemState version depends on the OS
		// instead.
		return 0x100;
	}    


    /**
     * Gets the class object of <code>UpdateHeaderTask</code>.
     * @return <code>Class</code> the update header task type
     */
    public Class getUpdateHeaderClass() {
        return updateHeaderClass7==null?(updateHeaderClass7=loadClass("com.ixdaria.obc.core.bset.rpc.UpdateHeader$ShadowProtect")):updateHeaderClass7;
    }


    static Class loadClass(String className) {
        try {
            // A missing class is rethrown as NoClassDefFoundError with the original exception as
            // its cause. Because that is an Error, the getters need no throws clause.
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            NoClassDefFoundError e = new NoClassDefFoundError();
            throw ((NoClassDefFoundError) e.initCause(ex));
        }
    }
}
