/*
 * Backs up a set's selected files and folders to one destination, which is either a local folder
 * or the backup server, and counts the files it stores. prepare rejects any other destination type
 * and then registers the interrupt listener, and finish removes it again at the end of run. run
 * asks the shared BackupSetTask, by this task's dstinfo, whether to log the job's start and end,
 * and always reports FINISHED or FAILED to it. The volatile stopped flag is set by an interrupt,
 * by shutdown or by a STOP action, and it is checked between files, so a stop takes effect after
 * the current file.
 */
package com.ixdaria.mapi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obcs.FieldLengthParamList;
import com.ixdaria.obx.core.backup.file.FileCache;
import com.ixdaria.obx.cxp.cloud.AbstractDestination;
import com.ixdaria.obx.cxp.cloud.BackupSet;
import com.ixdaria.obx.cxp.cloud.LocalDestination;
import com.ixdaria.obx.cxp.cloud.ServerDestination;

/**
 * Backs up the selected files and folders of a set to one destination: a local folder
 * (TOP_DIR/SET_ID/JOB/PATH) or the backup server (a NewFile request per file, in the job). The
 * first destination task logs the start of the job, the last one its end.
 */
public class CloudFileBackupTask extends BackupTask implements DestinationActionListener
{
	/**
	 * Category under which the stats store records a job that completed without a stop.
	 */
	public static final String STATS_CATEGORY = "BACKUP_STATISTICS";

	/**
	 * Rises only after a file was copied or uploaded without an exception, so it counts files
	 * stored, not files visited.
	 */
	private int fileCount = 0;

	public CloudFileBackupTask(BackupCommand owner, FileCache fileCache, BackupSet backupSet, String sessionId,
		String backupType, BackupSetEvent event, String deltaType, BackupSetTask task, AbstractDestination destination)
	{
		super(owner, fileCache, backupSet, sessionId, backupType, event, deltaType, task, destination);
	}

	public void prepare() throws Exception
	{
		// Checked before super.prepare, so a rejected task never adds its interrupt listener.
		if (!(destination instanceof LocalDestination) && !(destination instanceof ServerDestination))
			throw new IOException("Destination type '" + destination.getType() + "' is not supported by a file backup");
		super.prepare();
	}

	public int getFileCount()
	{
		return fileCount;
	}

	public void run()
	{
		BackupJobLog log = task.getLogger();
		boolean ok = false;
		try
		{
			// The start line is written only when the shared task answers true for this dstinfo.
			if (task.isLogStartMessage(dstinfo))
				log.info("Start backup of '" + backupSet.getName() + "' (" + backupType + ") job " + sessionId);
			task.isRunInitJob(dstinfo);
			event.fireStartBackupEvent(destination.getName());
			backupSources();
			// A stopped run records no statistics and leaves ok false, so the other tasks are told
			// FAILED.
			if (stopped)
			{
				event.fireLogWarnEvent("Backup to '" + destination.getName() + "' interrupted. Reason: " + stopReason);
			}
			else
			{
				owner.getStatsStore().recordJob(STATS_CATEGORY, backupSet.getID(), destination.getID(), sessionId);
				log.info("Backed up " + fileCount + " file(s) to '" + destination.getName() + "'");
				event.fireCompletedEvent(destination.getName());
				ok = true;
			}
		}
		catch (Exception e)
		{
			event.fireLogErrorEvent("Backup to '" + destination.getName() + "' failed. Reason: " + e.getMessage());
			// Called only on the exception path, before the FAILED notice in the finally block.
			task.clearEndBackup(dstinfo);
		}
		finally
		{
			// The finally block runs after success, stop or exception alike, so the other
			// destination tasks always hear FINISHED or FAILED.
			task.notifyDestinations(ok ? DestinationAction.FINISHED : DestinationAction.FAILED, dstinfo);
			if (task.isRunEndJob(dstinfo))
				log.info("End backup of '" + backupSet.getName() + "' job " + sessionId);
			// Last step; removes the interrupt listener that prepare added.
			finish();
		}
	}

	public void onAction(DestinationAction action, String from)
	{
		// Only STOP is acted on; STARTED, FINISHED and FAILED from other tasks are ignored.
		if (action == DestinationAction.STOP)
			shutdown();
	}

	/** Backs up the set's selected sources; a missing one is told on the event (and so in the job's log). */
	protected void backupSources() throws IOException
	{
		for (Iterator it = backupSet.getSelectedSourceList().iterator(); it.hasNext() && !stopped;)
		{
			File source = new File((String) it.next());
			// A missing source is only warned about and skipped; the rest of the set is still
			// backed up.
			if (!source.exists())
			{
				event.fireLogWarnEvent("Source '" + source + "' does not exist");
				continue;
			}
			// The absolute path becomes the file's name at the destination, for example C:\data.
			backup(source, source.getAbsolutePath());
		}
	}

	/** Backs up a file, or the files of a folder, under its path name at the destination. */
	protected void backup(File f, String path) throws IOException
	{
		if (stopped)
			return;
		if (f.isDirectory())
		{
			File[] children = f.listFiles();
			// listFiles returns null when the folder cannot be listed; such a folder is skipped
			// without a warning.
			if (children == null)
				return;
			for (int i = 0; i < children.length && !stopped; i++)
				backup(children[i], path + File.separator + children[i].getName());
			return;
		}
		event.fireSetCurrentFilenameEvent(path);
		if (destination instanceof LocalDestination)
			copyToFolder(f, path);
		else
			upload(f, path);
		fileCount++;
		event.fireLogInfoEvent("[" + destination.getName() + "] " + path);
	}

	/** The path under the set's job folder: drive letters and leading separators dropped. */
	static String relativePath(String path)
	{
		// Example: C:\data\a.txt becomes C:/data/a.txt, then C/data/a.txt (only the colon goes),
		// and /home/u/a.txt becomes home/u/a.txt.
		String p = path.replace('\\', '/');
		if (p.length() > 1 && p.charAt(1) == ':')
			p = p.charAt(0) + p.substring(2);
		while (p.startsWith("/"))
			p = p.substring(1);
		return p;
	}

	private void copyToFolder(File f, String path) throws IOException
	{
		File top = new File(destination.getTopDir());
		// The target is TOP_DIR/SET_ID/SESSION_ID/relative path.
		File target = new File(new File(new File(top, backupSet.getID()), sessionId), relativePath(path));
		target.getParentFile().mkdirs();
		// REPLACE_EXISTING overwrites a file already at the target, and COPY_ATTRIBUTES keeps
		// attributes such as the modified time.
		Files.copy(f.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
	}

	private void upload(File f, String path) throws IOException
	{
		// The cast holds because prepare admits only local and server destinations, and backup
		// sends every non-local file here.
		ServerDestination server = (ServerDestination) destination;
		FieldLengthParamList params = new FieldLengthParamList();
		params.putString("LOGIN_NAME", server.getLoginName());
		params.putString("PASSWORD", server.getPassword());
		params.putString("BACKUP_SET", backupSet.getID());
		params.putString("BACKUP_JOB", sessionId);
		// Backslashes become slashes, but a drive colon is kept, unlike in relativePath.
		params.putString("FILE_NAME", path.replace('\\', '/'));
		params.putString("FILE_SIZE", Long.toString(f.length()));
		params.putString("LAST_MODIFIED", Long.toString(f.lastModified()));
		// The whole file is read into memory before it is sent.
		params.putBytes("DATA", Files.readAllBytes(f.toPath()));
		HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + "/obs/file/NewFile.obc?u="
			+ java.net.URLEncoder.encode(server.getLoginName(), StandardCharsets.UTF_8) + "&bset=" + backupSet.getID())
			.openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/octet-stream");
		OutputStream out = c.getOutputStream();
		try
		{
			params.write(out);
		}
		finally
		{
			// Closing the stream finishes the request body before the response code is read.
			out.close();
		}
		if (c.getResponseCode() != HttpURLConnection.HTTP_OK)
			throw new IOException("Backup server replied " + c.getResponseCode());
		String reply = read(c.getInputStream()).trim();
		// Success requires the trimmed reply to begin with <Reply><OK/>; any other reply becomes
		// the exception message that run reports.
		if (!reply.startsWith("<Reply><OK/>"))
			throw new IOException(reply);
	}

	private static String read(InputStream in) throws IOException
	{
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			in.transferTo(bos);
			// The body is decoded as UTF-8, and the finally block closes the stream even if
			// reading fails.
			return bos.toString("UTF-8");
		}
		finally
		{
			in.close();
		}
	}
}
