/*
 * Supplies the superclass request generator with the message classes for new, updated, deleted,
 * copied and moved files and for header updates, each resolved by name to its nested MSVM variant.
 * Each getter loads its class through Class.forName on the first call and caches it in a static
 * field shared by all instances. The rolling unit is fixed at 256.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;

/**
 * Decides what type of message object can be sent with this class.
 */
public class MsVmFileRpcClasses extends com.ixdaria.obc.core.bset.file.RequestGenerator {
	/**
	 * Static caches stay null until the matching getter first runs; after that the getter returns
	 * the cached Class without a lookup.
	 */
	static Class newFileClass10;

	static Class updatedFileClass10;

	static Class deletedFileClass10;

	static Class copyFileClass10;

	static Class movedFileClass10;

	static Class updateHeaderClass10;

	public MsVmFileRpcClasses(BackupSetEvent event, BackupSet bset, String version, BackupOptions bopt, com.ixdaria.obc.core.AppConfig appCfg, String id) {
		super(event, bset, version, bopt, appCfg, id);
	}

	public Class getNewFileClass() {
		return newFileClass10 == null ? (newFileClass10 = loadClass("com.ixdaria.obc.core.bset.rpc.NewFile$MSVM")) : newFileClass10;
	}

	public Class getUpdatedFileClass() {
		return updatedFileClass10 == null ? (updatedFileClass10 = loadClass("com.ixdaria.obc.core.bset.rpc.UpdatedFile$MSVM")) : updatedFileClass10;
	}

	public Class getDeletedFileClass() {
		return deletedFileClass10 == null ? (deletedFileClass10 = loadClass("com.ixdaria.obc.core.bset.rpc.DeletedFile$MSVM")) : deletedFileClass10;
	}

	public Class getCopyFileClass() {
		return copyFileClass10 == null ? (copyFileClass10 = loadClass("com.ixdaria.obc.core.bset.rpc.CopyFile$MSVM")) : copyFileClass10;
	}

	public Class getMovedFileClass() {
		return movedFileClass10 == null ? (movedFileClass10 = loadClass("com.ixdaria.obc.core.bset.rpc.MovedFile$MSVM")) : movedFileClass10;
	}

	protected int getRollingUnit(String id) {
		return 256;
	}

	public Class getUpdateHeaderClass() {
		return updateHeaderClass10 == null ? (updateHeaderClass10 = loadClass("com.ixdaria.obc.core.bset.rpc.UpdateHeader$MSVM")) : updateHeaderClass10;
	}

	/**
	 * Turns a missing class into a NoClassDefFoundError that carries the ClassNotFoundException as
	 * its cause, so the getters declare no checked exception.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
