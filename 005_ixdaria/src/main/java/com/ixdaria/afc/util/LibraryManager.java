package com.ixdaria.afc.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Windows libraries (a name standing for several folders) that the file explorers show as
 * folders of their member folders.
 */
public class LibraryManager
{
	private static final LibraryManager INSTANCE = new LibraryManager();

	private final Map<String, List<String>> libraries = new LinkedHashMap<String, List<String>>();

	public static LibraryManager getInstance()
	{
		return INSTANCE;
	}

	public synchronized void setLibrary(String path, List<String> folders)
	{
		libraries.put(path, new ArrayList<String>(folders));
	}

	public synchronized boolean isLibrary(String path)
	{
		return libraries.containsKey(path);
	}

	/**
	 * Adds the member folders of the library at path to folders.
	 */
	public synchronized void getLibraryFolders(List<String> folders, String path)
	{
		List<String> members = libraries.get(path);
		if (members != null)
			folders.addAll(members);
	}
}
