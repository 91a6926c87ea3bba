package com.ixdaria.ani.fsutil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The NAS file view: the root (ROOT_PATH, set with -Dcom.ixdaria.ani.fsutil.NasFileSystem.root,
 * "/" by default) holds the volumes, a volume its shares, a share folders, files and links.
 */
public class NasFileSystem
{
	public static final String ROOT_PATH = System.getProperty("com.ixdaria.ani.fsutil.NasFileSystem.root", "/");

	private static File[] children(String path)
	{
		File[] files = new File(path).listFiles();
		if (files == null)
			return new File[0];
		Arrays.sort(files);
		return files;
	}

	/** The root entry itself, followed by its volumes. */
	public static List<NasEntry> listRootEntries(String path)
	{
		List<NasEntry> list = new ArrayList<>();
		list.add(new NasRootEntry("", ROOT_PATH, ROOT_PATH));
		for (File f : children(ROOT_PATH))
		{
			if (f.isDirectory() && !Files.isSymbolicLink(f.toPath()))
				list.add(new NasVolumeEntry(f.getName(), f.getPath(), f.getName()));
		}
		return list;
	}

	/** The folders of a volume. */
	public static List<NasEntry> listShares(String volumePath)
	{
		List<NasEntry> list = new ArrayList<>();
		for (File f : children(volumePath))
		{
			if (f.isDirectory() && !Files.isSymbolicLink(f.toPath()))
				list.add(new NasShareEntry(f.getName(), f.getPath(), f.getName()));
		}
		return list;
	}

	private static NasEntry entry(File f)
	{
		if (Files.isSymbolicLink(f.toPath()))
			return new NasLinkEntry(f.getName(), f.getPath(), f.getName());
		if (f.isDirectory())
			return new NasDirectoryEntry(f.getName(), f.getPath(), f.getName());
		return new NasFileEntry(f.getName(), f.getPath(), f.getName());
	}

	/**
	 * The entries of a folder, and with recursive those below it down to depthLimit levels
	 * (0: no limit); at most sizeLimit entries (0: no limit).
	 */
	public static List<NasEntry> listDirectory(String path, boolean recursive, int depthLimit, int sizeLimit)
	{
		List<NasEntry> list = new ArrayList<>();
		collect(new File(path), recursive, depthLimit, 1, sizeLimit, list);
		return list;
	}

	private static void collect(File dir, boolean recursive, int depthLimit, int depth, int sizeLimit, List<NasEntry> list)
	{
		for (File f : children(dir.getPath()))
		{
			if (sizeLimit > 0 && list.size() >= sizeLimit)
				return;
			NasEntry e = entry(f);
			list.add(e);
			if (recursive && e.isDirectory() && (depthLimit <= 0 || depth < depthLimit))
				collect(f, true, depthLimit, depth + 1, sizeLimit, list);
		}
	}

	/** listDirectory, from the entry at offset on, at most limit entries (0: all). */
	public static List<NasEntry> listEntries(String path, boolean recursive, int offset, int limit)
	{
		List<NasEntry> all = listDirectory(path, recursive, 0, 0);
		int from = Math.min(Math.max(0, offset), all.size());
		int to = limit > 0 ? Math.min(all.size(), from + limit) : all.size();
		return new ArrayList<>(all.subList(from, to));
	}
}
