package com.ixdaria.obx.core.restore.file;

import com.ixdaria.obx.cxp.cloud.EncryptionSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The keys the chunk sources of a restore decrypt with: the backup set's encrypting key, then any
 * earlier keys the set's data may still be encrypted with. A failed read moves on to the next key.
 */
public class RestoreChunkFileSet implements ReadContext
{
	private final List<KeySource> keys = new ArrayList<KeySource>();
	private int current = 0;

	public RestoreChunkFileSet(RestoreFileSourceSet session)
	{
		EncryptionSettings es = session.restoreJob.getBackupSet().getEncryptionSettings();
		keys.add(new KeySource("current", es != null && es.isEnabled() ? es.getPlainTextKey() : null));
	}

	/** Adds an earlier key to try when the current one fails. */
	public synchronized void addKey(String name, String key)
	{
		keys.add(new KeySource(name, key));
	}

	@Override
	public synchronized KeySource getKeySource()
	{
		return keys.get(current);
	}

	@Override
	public synchronized String getRetryPath(Throwable error, KeySource tried)
	{
		int next = tried == null ? current + 1 : keys.indexOf(tried) + 1;
		return next > 0 && next < keys.size() ? keys.get(next).getPath() : null;
	}

	@Override
	public synchronized KeySource switchKeySource(String path, KeySource current)
	{
		for (int i = 0; i < keys.size(); i++)
		{
			if (keys.get(i).getPath().equals(path))
			{
				this.current = i;
				return keys.get(i);
			}
		}
		return current;
	}
}
