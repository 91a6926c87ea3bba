package com.ixdaria.obx.core.backup.file;

import com.ixdaria.obcs.FieldLengthParamList;
import com.ixdaria.obx.cxp.cloud.AbstractDestination;
import com.ixdaria.obx.cxp.cloud.BackupSet;
import com.ixdaria.obx.cxp.cloud.LocalDestination;
import com.ixdaria.obx.cxp.cloud.ServerDestination;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stores the files of one backup job at its destination. A local destination keeps them under
 * {@code <top dir>/<set ID>/blocks/<job time>/<source path>}; to the backup server each file is
 * posted as a NewFile request of the job.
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

	private String getJobId()
	{
		return new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date(backupTime));
	}

	private void postFile(ServerDestination d, String path, File source) throws BackupFileException
	{
		try
		{
			FieldLengthParamList p = new FieldLengthParamList();
			p.put("LOGIN_NAME", d.getLoginName());
			p.put("PASSWORD", d.getPassword());
			p.put("BACKUP_SET", backupSet.getID());
			p.put("BACKUP_JOB", getJobId());
			p.put("FILE_NAME", path.replace('\\', '/'));
			p.put("DATA", Files.readAllBytes(source.toPath()));
			HttpURLConnection c = (HttpURLConnection) new URL(d.getUrl() + "/obs/obc/NewFile.obc").openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/octet-stream");
			try (OutputStream os = c.getOutputStream())
			{
				p.write(os);
			}
			int code = c.getResponseCode();
			String reply = new String((code == 200 ? c.getInputStream() : c.getErrorStream()).readAllBytes(), StandardCharsets.UTF_8);
			if (code != 200 || reply.contains("ERROR="))
			{
				throw new BackupFileException("Backup server refused '" + path + "': " + code + " " + reply);
			}
		}
		catch (IOException e)
		{
			throw new BackupFileException("Cannot send '" + path + "' to " + d.getUrl() + ": " + e.getMessage(), e);
		}
	}

	/** The folder of this job at the destination. */
	public File getJobDir() throws BackupFileException
	{
		if (!(destination instanceof LocalDestination))
		{
			throw new BackupFileException("Destination type '" + destination.getType() + "' is not handled by the file manager");
		}
		File top = new File(destination.getTopDir(), backupSet.getID());
		return new File(new File(top, "blocks"), getJobId());
	}

	/** Stores a file under its path name (a drive letter or leading separator is dropped). */
	public void putFile(String path, File source) throws BackupFileException
	{
		if (destination instanceof ServerDestination)
		{
			postFile((ServerDestination) destination, path, source);
			return;
		}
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
