/*
 * Stand-in for the folder-change driver that, on Windows, reports each file change to the CDP
 * daemon. It watches folders and their subfolders (java.nio WatchService) and hands every change
 * to RunCDP.addInfoList(path, alias, type) as the driver does: type 1 for a created or changed
 * path, 2 for a deleted one, 4 for a renamed one (path = old path, alias = new path).
 *
 * Start: java stubs.cdp.FolderChangeDriver OBM_HOME FOLDER...
 *        starts the daemon as RunCDP.main does (new RunCDP(OBM_HOME).runCdp()) and watches the
 *        folders for it. The daemon stops on its stop marker (CDP folder/ipc/stop).
 */
package stubs.cdp;

import com.ixdaria.obc.core.bset.file.cdp.RunCDP;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FolderChangeDriver extends Thread
{
	private final RunCDP cdp;

	private final WatchService watcher;

	private final Map<WatchKey, Path> folders = new HashMap<>();

	public FolderChangeDriver(RunCDP cdp) throws IOException
	{
		super("[Thread][FolderChangeDriver]");
		setDaemon(true);
		this.cdp = cdp;
		this.watcher = java.nio.file.FileSystems.getDefault().newWatchService();
	}

	/** Watches the folder and every folder below it. */
	public void watch(Path folder) throws IOException
	{
		Files.walkFileTree(folder, new SimpleFileVisitor<Path>()
		{
			@Override
			public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException
			{
				folders.put(dir.register(watcher, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_DELETE,
					StandardWatchEventKinds.ENTRY_MODIFY), dir);
				return FileVisitResult.CONTINUE;
			}
		});
	}

	@Override
	public void run()
	{
		while (true)
		{
			WatchKey key;
			try
			{
				key = watcher.take();
			}
			catch (InterruptedException e)
			{
				return;
			}
			Path dir = folders.get(key);
			List<WatchEvent<?>> events = key.pollEvents();
			for (int i = 0; dir != null && i < events.size(); i++)
			{
				WatchEvent<?> ev = events.get(i);
				if (ev.kind() == StandardWatchEventKinds.OVERFLOW)
					continue;
				Path path = dir.resolve((Path) ev.context());
				if (ev.kind() == StandardWatchEventKinds.ENTRY_DELETE)
				{
					// a rename inside a folder comes as the old name's delete followed by the new
					// name's create
					WatchEvent<?> next = i + 1 < events.size() ? events.get(i + 1) : null;
					if (next != null && next.kind() == StandardWatchEventKinds.ENTRY_CREATE)
					{
						Path to = dir.resolve((Path) next.context());
						i++;
						watchIfFolder(to);
						cdp.addInfoList(path.toString(), to.toString(), (byte) 4);
					}
					else
					{
						cdp.addInfoList(path.toString(), "", (byte) 2);
					}
				}
				else
				{
					if (ev.kind() == StandardWatchEventKinds.ENTRY_CREATE)
						watchIfFolder(path);
					cdp.addInfoList(path.toString(), "", (byte) 1);
				}
			}
			if (!key.reset())
				folders.remove(key);
		}
	}

	private void watchIfFolder(Path path)
	{
		if (Files.isDirectory(path))
		{
			try
			{
				watch(path);
			}
			catch (IOException e)
			{
				System.err.println("[FolderChangeDriver] Cannot watch " + path + ": " + e.getMessage());
			}
		}
	}

	public static void main(String[] args) throws IOException
	{
		RunCDP cdp = new RunCDP(args[0]);
		cdp.runCdp();
		FolderChangeDriver driver = new FolderChangeDriver(cdp);
		for (int i = 1; i < args.length; i++)
			driver.watch(new File(args[i]).toPath());
		driver.start();
	}
}
