package com.ixdaria.cloudbacko.core.backup.file;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.obx.core.backup.file.BackupFileException;
import com.ixdaria.obx.core.backup.file.BackupFileManager;
import com.ixdaria.obx.cxp.cloud.AbstractDestination;
import com.ixdaria.obx.cxp.cloud.BackupSet;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * File manager of a spooled backup: the source items are first copied (spooled) into the job's
 * spool area, and the spool area is then uploaded. A selected source of a spooled set is
 * {@code <item key><separator><path>}.
 */
public class SpoolFileManager extends BackupFileManager
{
	protected File spoolDir;
	protected long jobTime;
	protected BackupSetEvent backupSetEvent;

	public SpoolFileManager(BackupSet backupSet, AbstractDestination destination, long backupTime)
	{
		super(backupSet, destination, backupTime);
	}

	public String getSeparator()
	{
		return "\t";
	}

	public void init(String spoolPath, long backupTime, BackupSetEvent event)
	{
		spoolDir = new File(spoolPath);
		jobTime = backupTime;
		backupSetEvent = event;
		spoolDir.mkdirs();
	}

	public File getSpoolDir()
	{
		return spoolDir;
	}

	/** The paths of the selected source items that are present on this computer. */
	public ArrayList<String> getPresentFiles()
	{
		ArrayList<String> present = new ArrayList<String>();
		for (String source : backupSet.getSelectedSourceList())
		{
			String[] tmp = StringUtil.split(source, getSeparator());
			if (tmp.length >= 2 && new File(tmp[1]).exists())
			{
				present.add(tmp[1]);
			}
		}
		return present;
	}

	/** Spools the present source items: copies them into the spool area under their own paths. */
	public void createBackupFile() throws BackupFileException
	{
		for (String path : getPresentFiles())
		{
			Path src = new File(path).toPath();
			try (Stream<Path> s = Files.walk(src))
			{
				List<Path> all = s.filter(Files::isRegularFile).toList();
				for (Path p : all)
				{
					File target = new File(spoolDir, relative(p.toString()));
					target.getParentFile().mkdirs();
					Files.copy(p, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
			catch (IOException e)
			{
				throw new BackupFileException("Cannot spool '" + path + "': " + e.getMessage(), e);
			}
		}
	}

	/** The path of a source file inside the spool area. */
	public static String relative(String path)
	{
		return path.replace('\\', '/').replaceFirst("^[A-Za-z]:", "").replaceFirst("^/+", "");
	}

	public void close()
	{
		backupSetEvent = null;
	}
}
