package com.ixdaria.obx.core.restore.file.cdc;

import com.ixdaria.obx.core.restore.file.cdc.source.RestoreContext;

/** What the sources of a file set see of it: whether the restore still runs, the bytes they read, and its log. */
class SourceFactory implements RestoreContext
{
	final AbstractRestoreFileSet owner;

	SourceFactory(AbstractRestoreFileSet owner)
	{
		this.owner = owner;
	}

	@Override
	public boolean isDebugOn()
	{
		return owner.isDebugOn();
	}

	@Override
	public boolean active()
	{
		return !owner.isOwnerActive();
	}

	@Override
	public void addBytes(long bytes)
	{
		owner.throttle.add(bytes);
	}

	@Override
	public void logDebug(String msg)
	{
		owner.logDebug(msg);
	}

	@Override
	public void logInfo(String msg)
	{
		owner.logInfo(msg);
	}

	@Override
	public void logWarning(String msg, String path)
	{
		owner.logWarning(path == null || path.isEmpty() ? msg : msg + " (" + path + ")");
	}

	@Override
	public void logError(Throwable t)
	{
		owner.logError(t);
	}
}
