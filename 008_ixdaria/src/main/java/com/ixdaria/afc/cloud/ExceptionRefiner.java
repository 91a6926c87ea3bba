package com.ixdaria.afc.cloud;

/** Tells storage errors apart by their causes, to decide whether a read is tried again. */
public class ExceptionRefiner
{
	/** How often a failed read of backup data is tried again. */
	public static final int MAX_RETRY = Integer.getInteger("ExceptionRefiner.maxRetry", CloudStorage.RETRY_COUNT);

	public static boolean isCausedBy(Throwable error, Class<? extends Throwable> type)
	{
		return CloudStorage.isCausedBy(error, type);
	}

	/** The first status code among the given ones that a storage error in the cause chain has, or null. */
	public static Integer findStatusCode(Throwable error, Integer[] codes)
	{
		for (Throwable t = error; t != null; t = t.getCause() == t ? null : t.getCause())
		{
			if (t instanceof CloudStorageException)
			{
				for (Integer c : codes)
				{
					if (c == ((CloudStorageException) t).getStatusCode())
						return c;
				}
			}
		}
		return null;
	}
}
