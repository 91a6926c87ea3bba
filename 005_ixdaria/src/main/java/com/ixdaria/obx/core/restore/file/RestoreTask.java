package com.ixdaria.obx.core.restore.file;

import java.io.File;

/**
 * One restore of a restore job: its location type, its request, and the folder a copy of the
 * restored data also goes to (null for none).
 */
public class RestoreTask
{
	private final RestoreLocation.TYPE type;

	private final RawRestoreRequest request;

	private final File copyToRoot;

	public RestoreTask(RestoreLocation.TYPE type, RawRestoreRequest request, File copyToRoot)
	{
		this.type = type;
		this.request = request;
		this.copyToRoot = copyToRoot;
	}

	public RestoreLocation.TYPE getType()
	{
		return type;
	}

	public RawRestoreRequest getRequest()
	{
		return request;
	}

	public File getCopyToRoot()
	{
		return copyToRoot;
	}
}
