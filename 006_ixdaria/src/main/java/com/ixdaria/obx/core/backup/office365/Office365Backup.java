/*
 * Moves mail items between Microsoft 365 mailboxes and a local folder tree, one file per item,
 * through the ExchangeConnector a subclass supplies, and tallies each item in statsEntry as
 * written, skipped or failed. backup asks the connector for mailboxes, folders and items and
 * writes them down; restore walks the tree and puts each file back. Both add to the same
 * statsEntry, so counts from repeated calls on one object accumulate.
 */
package com.ixdaria.obx.core.backup.office365;

import com.ixdaria.afc.cloud.CloudConnector;
import com.ixdaria.afc.cloud.exchange.ExchangeConnector;
import com.ixdaria.afc.cloud.exchange.ExchangeOnlineConnector;
import com.ixdaria.cloudbacko.TransferInfo;
import com.ixdaria.obx.core.profile.StatsEntry;
import com.ixdaria.obx.core.restore.file.RestoreLocation;
import com.ixdaria.obx.cxp.cloud.AbstractDestination;
import com.ixdaria.obx.cxp.cloud.BackupSet;
import com.ixdaria.obx.cxp.cloud.ExchangeServerMailSource;
import com.ixdaria.obx.cxp.cloud.Office365ExchangeOnlineDestination;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Backup and restore of Microsoft 365 items through a cloud connector. The backup copies each item
 * of the selected mailboxes to <code>&lt;data folder&gt;/&lt;mailbox&gt;/&lt;folder&gt;/&lt;item ID&gt;</code>
 * (an item already there with the same bytes is skipped); the restore puts the items of such a
 * folder back into the mailboxes of the restore location's tenant.
 */
public abstract class Office365Backup
{
	/**
	 * Null when built by the restore constructor.
	 */
	protected BackupSet backupSet;
	protected String version;
	protected CloudConnector cloudConnector;
	/**
	 * The restore constructor swaps in the caller's entry, so a restore reports into that object.
	 */
	protected StatsEntry statsEntry = new StatsEntry();
	protected RestoreLocation restoreLocation;
	/**
	 * Set only by the restore constructor; restore treats null as no overwrite.
	 */
	protected TransferInfo transferInfo;

	protected Office365Backup(BackupSet backupSet, ExchangeOnlineConnector connector)
	{
		this.backupSet = backupSet;
		this.version = "";
		this.cloudConnector = connector;
	}

	protected Office365Backup(BackupSet backupSet, String version)
	{
		this.backupSet = backupSet;
		this.version = version;
		// getOffice365Destination runs before any subclass constructor body, so it may use only
		// the backupSet argument.
		this.cloudConnector = new ExchangeOnlineConnector(getOffice365Destination(backupSet));
	}

	/** A restore to the tenant of the location's destination. */
	protected Office365Backup(StatsEntry statsEntry, RestoreLocation restoreLocation, String version, TransferInfo transferInfo)
	{
		this.statsEntry = statsEntry;
		this.restoreLocation = restoreLocation;
		this.version = version;
		this.transferInfo = transferInfo;
		// A destination of another type throws ClassCastException here.
		this.cloudConnector = new ExchangeOnlineConnector((Office365ExchangeOnlineDestination) restoreLocation.getDestination());
	}

	public abstract ExchangeConnector getExchangeConnector();

	public abstract Office365ExchangeOnlineDestination getOffice365Destination(BackupSet backupSet);

	public abstract AbstractDestination getDestination(BackupSet backupSet);

	public abstract CloudConnector getCloudConnector();

	public StatsEntry getStatsEntry()
	{
		return statsEntry;
	}

	/** The mailboxes selected in the set's source; all of the tenant's when none is selected. */
	protected List<String> getMailboxes() throws IOException
	{
		Office365ExchangeOnlineDestination source = getOffice365Destination(backupSet);
		// An empty selection, or a source of another type, falls back to every mailbox the
		// connector lists.
		if (source instanceof ExchangeServerMailSource && !((ExchangeServerMailSource) source).getSelectedMailboxes().isEmpty())
			return ((ExchangeServerMailSource) source).getSelectedMailboxes();
		return getExchangeConnector().listMailboxes();
	}

	public StatsEntry backup(File dataDir) throws IOException
	{
		ExchangeConnector c = getExchangeConnector();
		// Errors while listing mailboxes, folders or items end the run; only a failure on a single
		// item is counted and passed over.
		for (String mailbox : getMailboxes())
		{
			for (String folder : c.listFolders(mailbox))
			{
				File dir = new File(new File(dataDir, mailbox), folder);
				for (String id : c.listItems(mailbox, folder))
				{
					try
					{
						byte[] item = c.getItem(mailbox, folder, id);
						File f = new File(dir, id);
						// Skips only an existing file with exactly the fetched bytes; a changed
						// item is written again.
						if (f.isFile() && Arrays.equals(Files.readAllBytes(f.toPath()), item))
						{
							statsEntry.addSkipped();
							continue;
						}
						// If the folder cannot be made, the write below throws and the item counts
						// as failed.
						dir.mkdirs();
						Files.write(f.toPath(), item);
						statsEntry.addItem(item.length);
					}
					catch (IOException e)
					{
						statsEntry.addFailed();
					}
				}
			}
		}
		return statsEntry;
	}

	public StatsEntry restore(File dataDir) throws IOException
	{
		ExchangeConnector c = getExchangeConnector();
		// A null listing, when dataDir is not a folder or cannot be read, means no mailboxes;
		// plain files directly in dataDir are ignored.
		File[] mailboxes = dataDir.listFiles(File::isDirectory);
		for (File mailboxDir : mailboxes == null ? new File[0] : mailboxes)
		{
			String mailbox = mailboxDir.getName();
			List<Path> items;
			try (Stream<Path> s = Files.walk(mailboxDir.toPath()))
			{
				// Every regular file at any depth is an item; sorting fixes the restore order by
				// path.
				items = s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
			}
			for (Path p : items)
			{
				// mbx/Inbox/Sub/123 gives folder Inbox/Sub and ID 123; a file directly under mbx
				// gives an empty folder name.
				String folder = mailboxDir.toPath().relativize(p.getParent()).toString().replace(File.separatorChar, '/');
				String id = p.getFileName().toString();
				// Without overwrite the server's item list is fetched again for each file and an
				// ID already there is skipped.
				if (!(transferInfo != null && transferInfo.isOverwrite()) && c.listItems(mailbox, folder).contains(id))
				{
					statsEntry.addSkipped();
					continue;
				}
				try
				{
					byte[] item = Files.readAllBytes(p);
					c.putItem(mailbox, folder, id, item);
					statsEntry.addItem(item.length);
				}
				catch (IOException e)
				{
					statsEntry.addFailed();
				}
			}
		}
		return statsEntry;
	}
}
