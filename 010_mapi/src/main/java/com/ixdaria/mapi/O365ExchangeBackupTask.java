package com.ixdaria.mapi;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.stream.Stream;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.cloudbacko.Office365ExchangeBackup;
import com.ixdaria.obx.core.backup.file.FileCache;
import com.ixdaria.obx.core.profile.StatsEntry;
import com.ixdaria.obx.cxp.cloud.AbstractDestination;
import com.ixdaria.obx.cxp.cloud.BackupSet;

/**
 * Backs up the Exchange Online mailboxes of a Microsoft 365 set to one destination: the items of
 * the set's mailboxes are read through {@link Office365ExchangeBackup} into the job's cache folder
 * and stored at the destination as MAILBOX/FOLDER/ITEM_ID, as {@link CloudFileBackupTask} stores
 * files (with its start and end lines in the job's log).
 */
public class O365ExchangeBackupTask extends CloudFileBackupTask
{
	public O365ExchangeBackupTask(BackupCommand owner, FileCache fileCache, BackupSet backupSet, String sessionId,
		String backupType, BackupSetEvent event, String deltaType, BackupSetTask task, AbstractDestination destination)
	{
		super(owner, fileCache, backupSet, sessionId, backupType, event, deltaType, task, destination);
	}

	protected void backupSources() throws IOException
	{
		File items = new File(fileCache.getDir(backupSet.getID(), destination.getID()), sessionId);
		try
		{
			StatsEntry stats = new Office365ExchangeBackup(backupSet).backup(items);
			if (stats.getFailed() > 0)
				event.fireLogWarnEvent(stats.getFailed() + " item(s) could not be read from the mailboxes");
			File[] mailboxes = items.listFiles();
			for (int i = 0; mailboxes != null && i < mailboxes.length && !stopped; i++)
				backup(mailboxes[i], mailboxes[i].getName());
		}
		finally
		{
			if (items.exists())
				try (Stream<File> s = Files.walk(items.toPath()).map(p -> p.toFile()))
				{
					s.sorted(Comparator.reverseOrder()).forEach(File::delete);
				}
		}
	}
}
