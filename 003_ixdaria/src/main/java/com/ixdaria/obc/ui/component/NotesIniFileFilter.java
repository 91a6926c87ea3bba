/*
 * File chooser filter that shows directories, so the user can move through folders, and otherwise
 * only files named notes.ini.
 */
package com.ixdaria.obc.ui.component;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class NotesIniFileFilter extends FileFilter
{
	private final JNotesIniPathItem item;

	NotesIniFileFilter(JNotesIniPathItem owner)
	{
		super();
		item = owner;
	}

	/* (non-Javadoc)
	 * 
	 * @see javax.swing.filechooser.FileFilter#accept(java.io.File) */
	public boolean accept(File f)
	{
		if (f == null)
		{
			return false;
		}

		if (f.isDirectory())
		{
			return true;
		}

		// Lowercasing first makes a name such as NOTES.INI or Notes.ini match as well.
		String name = f.getName().toLowerCase();

		return "notes.ini".equals(name);
	}

	/* (non-Javadoc)
	 * 
	 * @see javax.swing.filechooser.FileFilter#getDescription() */
	public String getDescription()
	{
		return "notes.ini";
	}

}
