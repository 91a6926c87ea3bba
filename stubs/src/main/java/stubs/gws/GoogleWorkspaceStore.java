/*
 * Stand-in for the Google Workspace APIs (Directory users, Drive, Gmail, Chat) that the Google
 * Workspace backup reads. It keeps, per user e-mail, the items it is given (by service and item
 * path, with their bytes) in memory and returns them; it signs in nobody and checks nothing.
 */
package stubs.gws;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public final class GoogleWorkspaceStore
{
	private static final GoogleWorkspaceStore INSTANCE = new GoogleWorkspaceStore();

	/** user e-mail -> service -> item path -> content */
	private final Map<String, Map<String, TreeMap<String, byte[]>>> items = new ConcurrentHashMap<>();

	/** shared drive names, in order */
	private final java.util.TreeSet<String> sharedDrives = new java.util.TreeSet<>();

	private GoogleWorkspaceStore()
	{
	}

	public static GoogleWorkspaceStore getInstance()
	{
		return INSTANCE;
	}

	public synchronized void putItem(String user, String service, String path, byte[] content)
	{
		items.computeIfAbsent(user, u -> new ConcurrentHashMap<>()).computeIfAbsent(service, s -> new TreeMap<>()).put(path, content.clone());
	}

	public synchronized boolean hasUser(String user)
	{
		return items.containsKey(user);
	}

	/** The paths of a user's items of a service, in order; empty for an unknown user. */
	public synchronized List<String> listItems(String user, String service)
	{
		Map<String, TreeMap<String, byte[]>> byService = items.get(user);
		if (byService == null || !byService.containsKey(service))
		{
			return new ArrayList<>();
		}
		return new ArrayList<>(byService.get(service).keySet());
	}

	/** The e-mails of the users the store holds items of, in order. */
	public synchronized List<String> listUsers()
	{
		return new ArrayList<>(new java.util.TreeSet<>(items.keySet()));
	}

	public synchronized void addSharedDrive(String name)
	{
		sharedDrives.add(name);
	}

	public synchronized List<String> listSharedDrives()
	{
		return new ArrayList<>(sharedDrives);
	}

	/** The content of an item, or null. */
	public synchronized byte[] getItem(String user, String service, String path)
	{
		Map<String, TreeMap<String, byte[]>> byService = items.get(user);
		byte[] b = byService == null || !byService.containsKey(service) ? null : byService.get(service).get(path);
		return b == null ? null : b.clone();
	}

	public synchronized void clear()
	{
		items.clear();
		sharedDrives.clear();
	}
}
