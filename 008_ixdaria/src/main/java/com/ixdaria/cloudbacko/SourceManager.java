package com.ixdaria.cloudbacko;

import com.ixdaria.afc.bfs.cloud.CloudFileSystem;
import com.ixdaria.afc.cloud.CloudStorage;
import com.ixdaria.afc.cloud.local.LocalStorage;
import com.ixdaria.obx.core.restore.file.KeySourceProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SourceManager
	extends SourceHolder<QueryChunkBlockInfoSql>
{
	/**
	 * Cache of the local sources, keyed by destination and BAK file name. At most 20 sources are kept;
	 * when more are added, the earliest inserted one is removed. It is closed only after 20 more have
	 * been removed, or in closeAll(), so a caller still reading it can finish.
	 */
	private final List<BakSource> evicted = new ArrayList<BakSource>();
	private final Map<String, BakSource> cache = new LinkedHashMap<String, BakSource>()
	{
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, BakSource> eldest)
		{
			// The evicted source is kept open for callers still holding it; the oldest of more than
			// 20 evicted ones is closed, so open files stay bounded.
			if (size() > 20)
			{
				evicted.add(eldest.getValue());
				if (evicted.size() > 20)
				{
					try { evicted.remove(0).close(); } catch (Throwable th) { th.printStackTrace(); }
				}
				return true;
			}

			return false;
		}
	};

	public SourceManager(QueryChunkBlockInfoSql iteratorFactory, RestoreLogger context, boolean dummy)
	{
		super(iteratorFactory, context, dummy);
	}

	public void closeAll()
	{
		synchronized (cache)
		{
			for (BakSource bakSource : cache.values())
			{
				// Failures are only printed, so one bad source does not stop the others from
				// closing.
				try{ bakSource.close(); } catch (Throwable th) { th.printStackTrace(); }
			}
			for (BakSource bakSource : evicted)
			{
				try{ bakSource.close(); } catch (Throwable th) { th.printStackTrace(); }
			}

			cache.clear();
			evicted.clear();
		}
	}

	public BakSource getSource(CloudFileSystem cloud, KeySourceProvider fileProvider, RestoreFileChunk chunkInfo)
		throws IOException
	{
		if (dummy)
		{
			context.logMessage("Dummy v3 source '" + chunkInfo.getBakFileName() + "' is created",
					new LogPrefix(this, "V3BakSourceManager", "getSource"));
			// Dummy sources are not cached; the caller must close each one.
			return new MemoryBufferSource(cloud, fileProvider, chunkInfo, source, context);
		}
		else
		{
			CloudStorage cloudStorage = cloud.getDestinations().getStorage(chunkInfo.getDestId());
			if (cloudStorage instanceof LocalStorage)
			{
				// The destination id is part of the key because the same BAK name can exist in
				// several destinations.
				String fileName = chunkInfo.getDestId() + "-" + chunkInfo.getBakFileName();
				synchronized (cache)
				{
					BakSource bakSource = cache.get(fileName);
					if (bakSource != null)
					{
						return bakSource;
					}

					bakSource = new CachedLocalSource(cloud, (LocalStorage) cloudStorage,
							fileProvider, chunkInfo, source, context);
					cache.put(fileName, bakSource);
					return bakSource;
				}
			}
			else
			{
				// Cloud sources are not cached: each holds a 68MB buffer and the caller must close
				// it.
				return new V3BakCloudSource(cloud, cloudStorage, fileProvider, chunkInfo, source, context);
			}
		}
	}
}
