/*
 * File chooser filter that shows directories for navigation and otherwise only files named
 * mysqldump, mysqldump.exe or mysqldump.nlm.
 */
package com.ixdaria.obc.ui.component.panel;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class MysqldumpFileFilter extends FileFilter
{
	private final JMySQLPanel owner;

	MysqldumpFileFilter(JMySQLPanel owner)
	{
		super();
		this.owner = owner;
	}

	/* (non-Javadoc)
	 * 
	 * @see javax.swing.filechooser.FileFilter#accept(java.io.File) */
	public boolean accept(File f)
	{
		// A null file is rejected before getName could be called on it.
		if (f == null)
		{
			return false;
		}

		// Names are lowercased before comparison, so MYSQLDUMP.EXE also matches.
		String name = f.getName().toLowerCase();

		return f.isDirectory() || name.equals("mysqldump.exe") || name.equals("mysqldump.nlm") || name.equals("mysqldump");
	}

	/* (non-Javadoc)
	 * 
	 * @see javax.swing.filechooser.FileFilter#getDescription() */
	public String getDescription()
	{
		return "mysqldump";
	}

}
