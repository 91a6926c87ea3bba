/*
 * Searches a backup set in the background and passes the matches to a RestoreContext in batches.
 * execute starts a BackupFileFinderThread, waits five seconds, and then every five seconds reads
 * the thread's directory and file result databases into RestoreFile objects. These are passed to
 * onFilesFound. The loop ends when stop() is called or the finder thread reports it is finished;
 * onSearchCompleted is then called. The finally block always interrupts the thread and closes its
 * searches.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.GeneralEvent;
import com.ixdaria.afc.util.SleepTimer;
import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.ChangeFileInputBackupSet;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

public class ListingTask implements Runnable
{
	private AppConfig context;
	private BackupFileFinderThread thread;
	private String path;

	/**
	 * Volatile because stop() runs on another thread than the poll loop; waiter is read into a
	 * local in stop() for the same reason.
	 */
	protected volatile boolean stopped = false;

	protected RestoreContext listener;
	protected NameFilter source;

	protected volatile SleepTimer waiter;

	public ListingTask(AppConfig pContext, NameFilter source, String path, RestoreContext listener)
	{
		this.path = path;
		context = pContext;

		this.source = source;
		this.listener = listener;
	}

	public void execute()
	{
		ArrayList files;

		stopped = false;

		try
		{
			if (!startThread(source))
				return;

			waiter = new SleepTimer();
			waiter.sleep(5000);
			files = new ArrayList();

			while (!stopped)
			{
				// The same list instance is cleared and handed out each round, so a listener that
				// keeps results must copy them.
				files.clear();

				try
				{
					collectItems(files);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				// Called even when collectItems threw, with whatever was gathered before the
				// failure.
				listener.onFilesFound(files);

				waiter.sleep(5000);
			}

			// Only reached when the loop ends normally; an exception thrown by sleep skips this
			// call.
			listener.onSearchCompleted("");
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
		}
		finally
		{
			stopThread();
		}
	}

	public void run()
	{
		execute();
	}

	public void stop()
	{
		stopped = true;
		SleepTimer w = waiter;
		if (w != null)
			w.wake();
	}

	protected void collectItems(ArrayList files) throws BfsException, DbIoException, UnsupportedEncodingException, InterruptedException
	{
		BackupFileSearcher searcher = thread.getBackupSet();
		BlockDB dirs = thread.getDirSearch();
		BlockDB fileList = thread.getFileSearch();
		GeneralEvent event = new GeneralEvent();
		// The backup set is opened on every round and released in the finally block, even when a
		// stop check returns early.
		ChangeFileInputBackupSet input = (ChangeFileInputBackupSet) AppConfig.fileStorage.openBackupSet(path, searcher.getSearchRoot(), "", "rw", event);

		try
		{
			if (dirs != null)
			{
				Iterator iter = dirs.iterateAll();

				while (iter.hasNext())
				{
					if (stopped)
						return;

					SearchDirBean search = (SearchDirBean) iter.next();
					RestoreFile file = new RestoreFile(search.getFile());

					// VM entries are dropped. An entry with a path is kept only if it is a disk,
					// and its path then replaces the file's own.
					if (search.isVm())
						continue;

					if (search.getPath().length() > 0)
					{
						if (!search.isDisk())
							continue;
						else
							file.setFullPath(search.getPath());
					}

					String fp = file.getFullPath();

					// The path and mail fields that need encoding are replaced by their UTF-8
					// bytes passed through encodeBytes.
					if(StringUtil.needsEncoding(fp))
						file.setFullPath(encodePath(fp));

					String emf = file.getExMailFrom();

					if(StringUtil.needsEncoding(emf))
					{
						file.setExMailFrom(encodePath(emf));
					}

					String emt = file.getExMailTo();

					if(StringUtil.needsEncoding(emt))
					{
						file.setExMailTo(encodePath(emt));
					}

					String ems = file.getExMailSubject();

					if(StringUtil.needsEncoding(ems))
					{
						file.setExMailSubject(encodePath(ems));
					}
					// A file is marked latest only when the opened set holds no newer version of
					// it.
					file.setLatest(!input.hasNewerVersion(file));
					files.add(file);
				}
			}

			if (fileList != null)
			{
				Iterator iter = fileList.iterateAll();

				while (iter.hasNext())
				{
					if (stopped)
						return;

					SearchFileBean search = (SearchFileBean) iter.next();
					RestoreFile file = new RestoreFile(search.getFile());

					if (search.getFullPath().length() > 0)
					{
						if (!search.isFile())
							continue;
						else
							file.setFullPath(search.getFullPath());
					}

					String fp = file.getFullPath();

					if(StringUtil.needsEncoding(fp))
						file.setFullPath(encodePath(fp));

					String emf = file.getExMailFrom();

					if(StringUtil.needsEncoding(emf))
					{
						file.setExMailFrom(encodePath(emf));
					}

					String emt = file.getExMailTo();

					if(StringUtil.needsEncoding(emt))
					{
						file.setExMailTo(encodePath(emt));
					}

					String ems = file.getExMailSubject();

					if(StringUtil.needsEncoding(ems))
					{
						file.setExMailSubject(encodePath(ems));
					}
					file.setLatest(!input.hasNewerVersion(file));
					files.add(file);
				}
			}

			// A finished finder sets stopped after this round is collected, so the batch is still
			// delivered before the loop ends.
			if (thread.isFinished())
				stopped = true;
		}
		finally
		{
			AppConfig.fileStorage.releaseBackupSet(input);
			// The search results are flushed after every round, even when the round failed.
			thread.flushSearches();
		}
	}

	protected boolean startThread(NameFilter source)
	{
		thread = new BackupFileFinderThread(context, source, path, listener);
		thread.start();
		return true;
	}

	protected boolean stopThread()
	{
		thread.interrupt();
		thread.closeSearches();
		return true;
	}

	private static String encodePath(String value) throws UnsupportedEncodingException
	{
		// A null field encodes as the empty string.
		if (value == null)
			return "";
		return AniUtilBase.encodeBytes(value.getBytes("UTF8"));
	}
}
