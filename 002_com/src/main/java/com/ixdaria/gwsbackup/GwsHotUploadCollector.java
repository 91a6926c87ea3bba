/*
 * Builds the list of items to upload for a Google Workspace set. For each selected source key, it
 * lists the items of that key's category from the backup manager and keeps those whose item ID is
 * the key itself or lies under it. It then applies three checks in order: the third path level
 * against the type set, the caller's predicate, and each GwsFilter of the set.
 */
package com.ixdaria.gwsbackup;

import com.ixdaria.afc.cloud.google.workspace.GwsKeyUtil;
import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obx.core.ConfigManager;
import com.ixdaria.obx.core.backup.file.ProgressTracker;
import com.ixdaria.obx.core.backup.file.hotupload.HotUploadCollector;
import com.ixdaria.obx.core.backup.googleworkspace.GwsBackupMgr;
import com.ixdaria.obx.core.profile.BackupFileLocal;
import com.ixdaria.obx.cxp.cloud.AbstractFilter;
import com.ixdaria.obx.cxp.cloud.BackupSet;
import com.ixdaria.obx.cxp.cloud.GwsFilter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.Predicate;

/**
 * Finds the items of a user-scoped Google Workspace set: the items under each selected source
 * key, of the listed types only when types are given (the first level of the item path), that
 * the path filter and the set's Google Workspace filters accept.
 */
public class GwsHotUploadCollector extends HotUploadCollector
{
	protected final ConfigManager configManager;
	protected final GwsBackupMgr backupMgr;
	protected final BackupSet backupSet;
	protected final BackupSetEvent eventNotifier;
	protected final ProgressTracker progressTracker;
	/**
	 * Null lets any type through; otherwise an item needs at least three path levels, and its
	 * third level must be in the set.
	 */
	protected final HashSet<String> hotUploadTypes;
	/**
	 * Null accepts every item.
	 */
	protected final Predicate<BackupFileLocal> filter;

	public GwsHotUploadCollector(ConfigManager configManager, GwsBackupMgr backupMgr, BackupSet backupSet, BackupSetEvent eventNotifier, ProgressTracker progressTracker, HashSet<String> hotUploadTypes, Predicate<BackupFileLocal> filter)
	{
		this.configManager = configManager;
		this.backupMgr = backupMgr;
		this.backupSet = backupSet;
		this.eventNotifier = eventNotifier;
		this.progressTracker = progressTracker;
		this.hotUploadTypes = hotUploadTypes;
		this.filter = filter;
	}

	public List collect() throws Exception
	{
		List<BackupFileLocal> items = new ArrayList<BackupFileLocal>();
		for (String source : backupSet.getSelectedSourceList())
		{
			String service = GwsKeyUtil.getCategoryKey(source);
			// Items are listed per source, so an item that lies under two selected sources is
			// added once for each.
			for (BackupFileLocal f : backupMgr.listItems(service))
			{
				String key = f.getItemID();
				// Requiring the '/' keeps a source "a/b" from matching a sibling item "a/bc".
				if (!key.equals(source) && !key.startsWith(source + "/"))
				{
					continue;
				}
				String[] lvl = GwsKeyUtil.splitPath(key);
				if (hotUploadTypes != null && (lvl.length < 3 || !hotUploadTypes.contains(lvl[2])))
				{
					continue;
				}
				if (filter != null && !filter.test(f))
				{
					continue;
				}
				if (accept(key))
				{
					items.add(f);
				}
			}
		}
		return items;
	}

	private boolean accept(String key)
	{
		// The first GwsFilter that refuses the key rejects the item; filters of other kinds are
		// skipped, and an empty list accepts everything.
		for (AbstractFilter f : backupSet.getFilterSettings().getFilterList())
		{
			if (f instanceof GwsFilter && !((GwsFilter) f).accept(key))
			{
				return false;
			}
		}
		return true;
	}
}
