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
 * The destinations of a backup set, with the storage of each. A destination's ID is the text of its
 * "id" in profile.json, which the chunk index records as it is (<code>blockFile.dest_id</code>);
 * where the restore engine carries the ID as a number, it is {@link #toNumber}.
 */
public class CloudDestinations
{
	private final BackupSet backupSet;
	private final Map<String, CloudStorage> storages = new HashMap<String, CloudStorage>();

	public CloudDestinations(BackupSet backupSet)
	{
		this.backupSet = backupSet;
	}

	/** A destination ID as a number: an ID of digits is that number, any other a negative number made from its text. */
	public static long toNumber(String destId)
	{
		return destId.matches("\\d{1,18}") ? Long.parseLong(destId) : -1L - (destId.hashCode() & 0xffffffffL);
	}

	public AbstractDestination getDestination(long destId)
	{
		for (AbstractDestination d : backupSet.getDestinationList())
		{
			if (toNumber(d.getID()) == destId)
				return d;
		}
		return null;
	}

	/**
	 * The storage of the destination with the given ID; none (empty) means the set's first
	 * destination. An unknown one fails unchecked.
	 */
	public CloudStorage getStorage(String destId)
	{
		try
		{
			return getStorage(destId == null || destId.isEmpty() ? backupSet.getDestinationList().get(0) : backupSet.getDestination(destId), destId);
		}
		catch (IOException e)
		{
			throw new java.io.UncheckedIOException(e);
		}
	}

	public CloudStorage getStorage(long destId) throws IOException
	{
		return getStorage(getDestination(destId), String.valueOf(destId));
	}

	private synchronized CloudStorage getStorage(AbstractDestination dest, String destId) throws IOException
	{
		if (dest == null)
			throw new IOException("Destination '" + destId + "' is not in backup set '" + backupSet.getID() + "'");
		CloudStorage storage = storages.get(dest.getID());
		if (storage == null)
		{
			if (dest instanceof ServerDestination)
				storage = new ObsStorage(((ServerDestination) dest).getUrl(), ((ServerDestination) dest).getLoginName(), ((ServerDestination) dest).getPassword(), backupSet.getID());
			else if (dest instanceof LocalDestination)
				storage = new LocalStorage(new File(dest.getTopDir()));
			else
				throw new IOException("Destination '" + dest.getName() + "' of type " + dest.getType() + " has no storage here");
			storages.put(dest.getID(), storage);
		}
		return storage;
	}
}
