package com.ixdaria.afc.bfs.cloud;

import com.ixdaria.afc.cloud.CloudStorage;
import com.ixdaria.afc.cloud.local.LocalStorage;
import com.ixdaria.afc.cloud.obs.ObsStorage;
import com.ixdaria.obx.cxp.cloud.AbstractDestination;
import com.ixdaria.obx.cxp.cloud.BackupSet;
import com.ixdaria.obx.cxp.cloud.LocalDestination;
import com.ixdaria.obx.cxp.cloud.ServerDestination;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The destinations of a backup set by the numeric ID the index records, with the storage of each.
 */
public class CloudDestinations
{
	private final BackupSet backupSet;
	private final Map<Long, CloudStorage> storages = new HashMap<Long, CloudStorage>();

	public CloudDestinations(BackupSet backupSet)
	{
		this.backupSet = backupSet;
	}

	public AbstractDestination getDestination(long destId)
	{
		return backupSet.getDestination(String.valueOf(destId));
	}

	/**
	 * The storage of the destination with the given ID as text; none (empty) means the set's first
	 * destination. An unknown one fails unchecked.
	 */
	public CloudStorage getStorage(String destId)
	{
		try
		{
			return getStorage(Long.parseLong(destId == null || destId.isEmpty() ? backupSet.getDestinationList().get(0).getID() : destId));
		}
		catch (IOException e)
		{
			throw new java.io.UncheckedIOException(e);
		}
	}

	public synchronized CloudStorage getStorage(long destId) throws IOException
	{
		CloudStorage storage = storages.get(destId);
		if (storage == null)
		{
			AbstractDestination dest = getDestination(destId);
			if (dest == null)
				throw new IOException("Destination '" + destId + "' is not in backup set '" + backupSet.getID() + "'");
			if (dest instanceof ServerDestination)
				storage = new ObsStorage(((ServerDestination) dest).getUrl(), ((ServerDestination) dest).getLoginName(), ((ServerDestination) dest).getPassword(), backupSet.getID());
			else if (dest instanceof LocalDestination)
				storage = new LocalStorage(new File(dest.getTopDir()));
			else
				throw new IOException("Destination '" + dest.getName() + "' of type " + dest.getType() + " has no storage here");
			storages.put(destId, storage);
		}
		return storage;
	}
}
