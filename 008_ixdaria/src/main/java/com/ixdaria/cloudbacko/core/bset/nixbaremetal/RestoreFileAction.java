package com.ixdaria.cloudbacko.core.bset.nixbaremetal;

/** Restores one backed-up file into the working dir; a RestoreWorker runs it, so executing it does nothing. */
public class RestoreFileAction extends RestoreStep implements JsonInfoProvider
{
	private final RestoreInfo info;

	public RestoreFileAction(RestoreInfo info)
	{
		super("restore:" + info.getPath());
		this.info = info;
	}

	public RestoreInfo getRestoreInfo()
	{
		return info;
	}

	@Override
	public RestoreInfo getInfo()
	{
		return info;
	}

	@Override
	public void execute()
	{
	}
}
