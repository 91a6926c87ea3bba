/*
 * Lists seventeen kinds of change to a backed-up item, with predicates that group them into new
 * and delete sets or test for a single kind by ordinal, which for one enum matches ==. VALUES
 * turns a stored ordinal back into a constant, as BackupFile3.parseBytes does.
 */
package com.ixdaria.obc;

public enum FileChangeType {

	GEN_DELTA,
	UPDATE_PERMISSION,
	UPDATE_HEADER,
	UPDATE_FILE,
	CHANGE_TYPE,
	NEW_DIRECTORY,
	COPY_FILE,
	MOVE_FILE,
	DELETE_LINK_FILE,
	DELETE_LINK_DIRECTORY,
	NEW_FILE,
	DELETE_FILE,
	DELETE_DIRECTORY,
	NEW_LINK_DIRECTORY,
	NEW_LINK_FILE,
	FINISH,
	UNKNOWN;

	/**
	 * Stored bytes are decoded by position in this array, so inserting, removing or reordering
	 * constants changes what existing stored values mean.
	 */
	public static final FileChangeType[] VALUES = values();

	public boolean isNewItem(){
		return ordinal() == NEW_FILE.ordinal() 
		|| ordinal() == NEW_DIRECTORY.ordinal()
		|| ordinal() == NEW_LINK_FILE.ordinal()
		|| ordinal() == NEW_LINK_DIRECTORY.ordinal();
	}

	public boolean isUpdateFile(){
		return ordinal() == UPDATE_FILE.ordinal();
	}

	public boolean isUpdatePermission(){
		return ordinal() == UPDATE_PERMISSION.ordinal();
	}

	public boolean isDeleteItem(){
		return ordinal() == DELETE_FILE.ordinal()
		|| ordinal() == DELETE_DIRECTORY.ordinal()
		|| ordinal() == DELETE_LINK_FILE.ordinal()
		|| ordinal() == DELETE_LINK_DIRECTORY.ordinal();
	}
	
	public boolean isMoveFile(){
		return ordinal() == MOVE_FILE.ordinal();
	}
	
	public boolean isCopyFile(){
		return ordinal() == COPY_FILE.ordinal();
	}	
	
	public boolean isFinish(){
		return ordinal() == FINISH.ordinal();
	}

	public boolean isGenDelta(){
		return ordinal() == GEN_DELTA.ordinal();
	}
	
	public boolean isUpdateHeader() {
		return ordinal() == UPDATE_HEADER.ordinal();
	}
	
}
