/*
 * Supplies the superclass request generator with the message classes for new, updated, deleted,
 * copied and moved files and for header updates, each resolved by name to its nested MSSvr08
 * variant. Each getter loads its class through Class.forName on the first call and caches it in a
 * static field, so all instances in the same class loader share the loaded classes. The rolling
 * unit is fixed at 256 for every id.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;

/**
 * Decides what type of message object can be sent with this class.
 */
public class MsSvr08FileRpcClasses extends com.ixdaria.obc.core.bset.file.RequestGenerator {
	/**
	 * Static caches stay null until the matching getter first runs; after that the getter returns
	 * the cached Class without a lookup.
	 */
	static Class newFileClass9;

	static Class updatedFileClass9;

	static Class deletedFileClass9;

	static Class copyFileClass9;

	static Class movedFileClass9;

	static Class updateHeaderClass9;

	/**
	 * Creates a new instance of MsSvr08FileRpcClasses
	 */
	public MsSvr08FileRpcClasses(BackupSetEvent event, BackupSet bset, String version, BackupOptions bopt, com.ixdaria.obc.core.AppConfig appCfg, String id) {
		super(event, bset, version, bopt, appCfg, id);
	}

	public Class getNewFileClass() {
		return newFileClass9 == null ? (newFileClass9 = loadClass("com.ixdaria.obc.core.bset.rpc.NewFile$MSSvr08")) : newFileClass9;
	}

	public Class getUpdatedFileClass() {
		return updatedFileClass9 == null ? (updatedFileClass9 = loadClass("com.ixdaria.obc.core.bset.rpc.UpdatedFile$MSSvr08")) : updatedFileClass9;
	}

	public Class getDeletedFileClass() {
		return deletedFileClass9 == null ? (deletedFileClass9 = loadClass("com.ixdaria.obc.core.bset.rpc.DeletedFile$MSSvr08")) : deletedFileClass9;
	}

	public Class getCopyFileClass() {
		return copyFileClass9 == null ? (copyFileClass9 = loadClass("com.ixdaria.obc.core.bset.rpc.CopyFile$MSSvr08")) : copyFileClass9;
	}

	public Class getMovedFileClass() {
		return movedFileClass9 == null ? (movedFileClass9 = loadClass("com.ixdaria.obc.core.bset.rpc.MovedFile$MSSvr08")) : movedFileClass9;
	}

	protected int getRollingUnit(String id) {
		return 256;
	}

	public Class getUpdateHeaderClass() {
		return updateHeaderClass9 == null ? (updateHeaderClass9 = loadClass("com.ixdaria.obc.core.bset.rpc.UpdateHeader$MSSvr08")) : updateHeaderClass9;
	}

	/**
	 * Turns a missing class into a NoClassDefFoundError whose cause is the original
	 * ClassNotFoundException, so the getters declare no checked exception.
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
