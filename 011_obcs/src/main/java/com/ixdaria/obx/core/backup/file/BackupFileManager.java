package com.ixdaria.obx.core.backup.file;

import com.ixdaria.obx.cxp.cloud.AbstractDestination;
import com.ixdaria.obx.cxp.cloud.BackupSet;
import com.ixdaria.obx.cxp.cloud.LocalDestination;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stores the files of one backup job at its destination. A local destination keeps them under
 * {@code <top dir>/<set ID>/blocks/<job time>/<source path>}.
 */
public class BackupFileManager
{
	protected final BackupSet backupSet;
	protected final AbstractDestination destination;
	protected final long backupTime;

	public BackupFileManager(BackupSet backupSet, AbstractDestination destination, long backupTime)
	{
		this.backupSet = backupSet;
		this.destination = destination;
		this.backupTime = backupTime;
	}

	public AbstractDestination getDestination()
	{
		return destination;
	}

	/** The folder of this job at the destination. */
	public File getJobDir() throws BackupFileException
	{
		if (!(destination instanceof LocalDestination))
		{
			throw new BackupFileException("Destination type '" + destination.getType() + "' is not handled by the file manager");
		}
		File top = new File(destination.getTopDir(), backupSet.getID());
		return new File(new File(top, "blocks"), new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date(backupTime)));
	}

	/** Stores a file under its path name (a drive letter or leading separator is dropped). */
	public void putFile(String path, File source) throws BackupFileException
	{
		String rel = path.replace('\\', '/').replaceFirst("^[A-Za-z]:", "").replaceFirst("^/+", "");
		File target = new File(getJobDir(), rel);
		try
		{
			target.getParentFile().mkdirs();
			Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
		}
		catch (IOException e)
		{
			throw new BackupFileException("Cannot store '" + path + "': " + e.getMessage(), e);
		}
	}
}
