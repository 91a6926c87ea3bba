/*
 * Records one tree item's selected, checked and complete flags for a RestoreFile, in the form
 * pushed onto StateStack for undo.
 */
package com.ixdaria.obc;

// DownloadFileSetTreeHandler$UndoEntry

class UndoEntry
{
	boolean selected;
	
	RestoreFile file;
	
	boolean checked;
	
	boolean complete;
	
	private final DownloadFileSetTreeHandler owner;
	
	public UndoEntry(DownloadFileSetTreeHandler handler, boolean selected, RestoreFile file, boolean checked, boolean complete)
	{
		owner = handler;
		
		this.selected = selected;
		this.file = file;
		this.checked = checked;
		this.complete = complete;
	}
}
