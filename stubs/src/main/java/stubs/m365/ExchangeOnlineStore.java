/*
 * Stand-in for Microsoft 365 Exchange Online (the mailbox API that the Office 365 Exchange backup
 * and restore use). It keeps, per tenant and mailbox, the items it is given (by folder and item
 * ID, with their bytes) in memory and returns them; it signs in nobody and checks nothing. For a
 * run of a program, -Dstubs.m365.dir=DIR fills it at start from the files DIR/TENANT/MAILBOX/FOLDER/ITEM_ID
 * (a folder may have sub-folders: DIR/contoso/alice@contoso.test/Inbox/Projects/m2).
 */
package stubs.m365;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

public final class ExchangeOnlineStore
{
	private static final ExchangeOnlineStore INSTANCE = load(System.getProperty("stubs.m365.dir"));

	/** tenant -> mailbox -> folder -> item ID -> content */
	private final Map<String, TreeMap<String, TreeMap<String, TreeMap<String, byte[]>>>> tenants = new TreeMap<>();

	private static ExchangeOnlineStore load(String dir)
	{
		ExchangeOnlineStore store = new ExchangeOnlineStore();
		if (dir != null)
		{
			Path top = Path.of(dir);
			try (Stream<Path> s = Files.walk(top))
			{
				for (Path p : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator)
				{
					Path r = top.relativize(p);
					if (r.getNameCount() > 3)
						store.putItem(r.getName(0).toString(), r.getName(1).toString(), r.subpath(2, r.getNameCount() - 1).toString().replace('\\', '/'),
								r.getFileName().toString(), Files.readAllBytes(p));
				}
			}
			catch (IOException e)
			{
				throw new UncheckedIOException(e);
			}
		}
		return store;
	}

	public static ExchangeOnlineStore getInstance()
	{
		return INSTANCE;
	}

	public synchronized void putItem(String tenant, String mailbox, String folder, String id, byte[] content)
	{
		tenants.computeIfAbsent(tenant, t -> new TreeMap<>()).computeIfAbsent(mailbox, m -> new TreeMap<>()).computeIfAbsent(folder, f -> new TreeMap<>()).put(id, content.clone());
	}

	public synchronized List<String> listMailboxes(String tenant)
	{
		return new ArrayList<>(tenants.getOrDefault(tenant, new TreeMap<>()).keySet());
	}

	public synchronized List<String> listFolders(String tenant, String mailbox)
	{
		return new ArrayList<>(mailbox(tenant, mailbox).keySet());
	}

	public synchronized List<String> listItems(String tenant, String mailbox, String folder)
	{
		return new ArrayList<>(mailbox(tenant, mailbox).getOrDefault(folder, new TreeMap<>()).keySet());
	}

	/** The item's bytes, or null if there is no such item. */
	public synchronized byte[] getItem(String tenant, String mailbox, String folder, String id)
	{
		byte[] b = mailbox(tenant, mailbox).getOrDefault(folder, new TreeMap<>()).get(id);
		return b == null ? null : b.clone();
	}

	private TreeMap<String, TreeMap<String, byte[]>> mailbox(String tenant, String mailbox)
	{
		return tenants.getOrDefault(tenant, new TreeMap<>()).getOrDefault(mailbox, new TreeMap<>());
	}
}
