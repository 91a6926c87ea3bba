/*
 * Collects, under one name, the backup files that a worker uploads as one batch. The list keeps
 * the order of adding, and it accepts the same file more than once.
 */
package com.ixdaria.obx.core.backup.hotUpload;

import com.ixdaria.obx.core.profile.BackupFileLocal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Files uploaded together by a hot-upload worker, in the order they were added.
 */
public class HotUploadFileGroup
{
	private final String name;
	private final List<BackupFileLocal> files = new ArrayList<BackupFileLocal>();

	public HotUploadFileGroup(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void addFile(BackupFileLocal file)
	{
		files.add(file);
	}

	public int size()
	{
		return files.size();
	}

	/**
	 * The iterator runs over the live list, so adding a file during iteration makes the next step
	 * throw ConcurrentModificationException.
	 */
	public Iterator<BackupFileLocal> fileIterator()
	{
		return files.iterator();
	}
}
