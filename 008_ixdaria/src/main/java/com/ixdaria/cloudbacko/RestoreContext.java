package com.ixdaria.cloudbacko;

import com.ixdaria.obx.core.restore.file.FileRestoreSession;
import com.ixdaria.obx.core.restore.file.RestoreFileSourceSet;
import com.ixdaria.obx.core.restore.file.RestoreJob;
import com.ixdaria.obx.cxp.cloud.AbstractDestination;

import java.util.Locale;

/** What a restore command runs with: the job to read, its destination, the user's locale, who answers and the log. */
public class RestoreContext
{
	public final RestoreJob restoreJob;
	public final AbstractDestination destination;
	public final Locale locale;
	public final RestoreFileSourceSet.ConfirmHandler confirmHandler;
	public final FileRestoreSession.Log logger;

	public RestoreContext(RestoreJob restoreJob, AbstractDestination destination, Locale locale, RestoreFileSourceSet.ConfirmHandler confirmHandler, FileRestoreSession.Log logger)
	{
		this.restoreJob = restoreJob;
		this.destination = destination;
		this.locale = locale;
		this.confirmHandler = confirmHandler;
		this.logger = logger;
	}
}
