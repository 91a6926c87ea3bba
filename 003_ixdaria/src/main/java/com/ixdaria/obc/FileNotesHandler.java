/*
 * Subclass of RequestGenerator that resolves six Notes helper classes by name on first request and
 * picks a rolling unit from the file extension. Each getter checks its static field, loads the
 * class through loadClass when the field is still null, and stores the result. Because the fields
 * are static, one loaded class serves every handler instance, and a missing class surfaces as a
 * NoClassDefFoundError.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.RequestGenerator;

public class FileNotesHandler extends RequestGenerator {

	public FileNotesHandler(BackupSetEvent source, BackupSet backupSet, String jobId, BackupOptions svrOpt,
			AppConfig appConfig, String appVer) {
		super(source, backupSet, jobId, svrOpt, appConfig, appVer);
	}

	public Class getNewFileClass() {
		if (newFileNotesClass == null)
			return newFileNotesClass = loadClass("com.ixdaria.obc.core.bset.rpc.NewFile$Notes");
		else
			return newFileNotesClass;
	}

	public Class getUpdatedFileClass() {
		if (updatedFileNotesClass == null)
			return updatedFileNotesClass = loadClass("com.ixdaria.obc.core.bset.rpc.UpdatedFile$Notes");
		else
			return updatedFileNotesClass;
	}

	public Class getDeletedFileClass() {
		if (deletedFileNotesClass == null)
			return deletedFileNotesClass = loadClass("com.ixdaria.obc.core.bset.rpc.DeletedFile$Notes");
		else
			return deletedFileNotesClass;
	}

	public Class getCopyFileClass() {
		if (copyFileNotesClass == null)
			return copyFileNotesClass = loadClass("com.ixdaria.obc.core.bset.rpc.CopyFile$Notes");
		else
			return copyFileNotesClass;
	}

	public Class getMovedFileClass() {
		if (movedFileNotesClass == null)
			return movedFileNotesClass = loadClass("com.ixdaria.obc.core.bset.rpc.MovedFile$Notes");
		else
			return movedFileNotesClass;
	}

	public Class getUpdateHeaderClass() {
		if (updateHeaderNotesClass == null)
			return updateHeaderNotesClass = loadClass("com.ixdaria.obc.core.bset.rpc.UpdateHeader$Notes");
		else
			return updateHeaderNotesClass;
	}

	protected int getRollingUnit(String absLocPath) {
		// Returns 256 when LotusNotesBackup recognises the path's extension and -1 for every other
		// path.
		return (LotusNotesBackup.isNotesExtension(getFileExtension(absLocPath))) ? 256 : -1;
	}

	/**
	 * Wraps the checked ClassNotFoundException in an Error that keeps it as the cause, so the
	 * getters need no throws clause.
	 */
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
		}
	}

	/**
	 * Each stays null until its matching getter first runs and is then reused.
	 */
	static Class newFileNotesClass;
	static Class updatedFileNotesClass;

	static Class deletedFileNotesClass;

	static Class copyFileNotesClass;

	static Class movedFileNotesClass;
	static Class updateHeaderNotesClass;
}
