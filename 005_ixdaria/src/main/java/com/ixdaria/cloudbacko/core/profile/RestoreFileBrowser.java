package com.ixdaria.cloudbacko.core.profile;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.obx.core.profile.ProfileFileFilter;
import com.ixdaria.obx.core.profile.ProfileFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Lists and searches the backed-up entries of a restore set's profile, by the set's list options.
 */
public class RestoreFileBrowser
{
	private final RestoreSet restoreSet;

	private final ListOption listOption = new ListOption();

	public RestoreFileBrowser(RestoreSet restoreSet)
	{
		this.restoreSet = restoreSet;
	}

	/** The browser holds its own settings, so it is its own context and configuration. */
	public RestoreFileBrowser getContext()
	{
		return this;
	}

	public RestoreFileBrowser getConfig()
	{
		return this;
	}

	public ListOption getListOption()
	{
		return listOption;
	}

	/** The entries under a folder; with targets resolved, a link is shown under its target's path. */
	public List<RestoreFile> listFiles(String dir)
	{
		List<RestoreFile> files = new ArrayList<RestoreFile>(restoreSet.getProfile().getFileBrowser().listFiles(dir));
		if (listOption.resolveTargets)
		{
			for (RestoreFile f : files)
			{
				String target = f.getFileSystemObjectTargetCanonicalPath();
				if (f.isFileSystemObject() && target != null && !target.isEmpty())
					f.setVirtualPath(target);
			}
		}
		return files;
	}

	/**
	 * The entries under a path (within the scope, if any) whose names the filter's search keeps, at
	 * most level folders down (-1 for all) and until the container and the result hold maxEntries
	 * (-1 for no limit). Links to folders are searched only when links are resolved and shortcuts
	 * are followed ("ALL").
	 */
	public List<RestoreFile> search(Collection<String> scope, List<RestoreFile> container, String path, String searchFilter, int level, int maxEntries, String version, ProfileFilter filter, String virtualPath, String shortcutMode)
	{
		ProfileFilter f = filter != null ? filter : new ProfileFilter(false, false, null);
		ProfileFileFilter match = f.createFileFilter(false, Locale.getDefault(), "", "", searchFilter, "");
		List<RestoreFile> found = new ArrayList<RestoreFile>();
		searchIn(scope, container, path, match, level, maxEntries, "ALL".equals(shortcutMode), found);
		return found;
	}

	private void searchIn(Collection<String> scope, List<RestoreFile> container, String dir, ProfileFileFilter match, int level, int maxEntries, boolean followShortcuts, List<RestoreFile> found)
	{
		for (RestoreFile r : listFiles(dir))
		{
			if (maxEntries != -1 && container.size() + found.size() >= maxEntries)
				return;
			if (!inScope(scope, r.getFullPath()))
				continue;
			if (match.accept(r) && underScope(scope, r.getFullPath()))
				found.add(r);
			boolean follow = !r.isFileSystemObject() || (followShortcuts && listOption.resolveLinks);
			if (r.isDir() && follow && level != 1)
				searchIn(scope, container, r.getFullPath(), match, level == -1 ? -1 : level - 1, maxEntries, followShortcuts, found);
		}
	}

	private static boolean inScope(Collection<String> scope, String path)
	{
		if (scope == null || scope.isEmpty())
			return true;
		for (String s : scope)
		{
			if (path.equals(s) || path.startsWith(s + "/") || s.startsWith(path + "/"))
				return true;
		}
		return false;
	}

	private static boolean underScope(Collection<String> scope, String path)
	{
		if (scope == null || scope.isEmpty())
			return true;
		for (String s : scope)
		{
			if (path.equals(s) || path.startsWith(s + "/"))
				return true;
		}
		return false;
	}

	/** Whether listings follow links and show them under their targets. */
	public static class ListOption
	{
		private boolean resolveLinks = false;

		private boolean resolveTargets = false;

		public ListOption setResolveLinks(boolean resolveLinks)
		{
			this.resolveLinks = resolveLinks;
			return this;
		}

		public ListOption setResolveTargets(boolean resolveTargets)
		{
			this.resolveTargets = resolveTargets;
			return this;
		}
	}
}
