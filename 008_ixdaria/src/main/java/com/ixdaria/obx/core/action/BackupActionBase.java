package com.ixdaria.obx.core.action;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.util.ActionTask;
import com.ixdaria.core.ProjectInfo;
import com.ixdaria.obx.core.backup.file.BfsHandler;
import com.ixdaria.obx.cxp.cloud.AbstractDestination;
import com.ixdaria.obx.cxp.cloud.BackupSet;
import com.ixdaria.obx.rpt.AbstractReport;
import com.ixdaria.obx.ui.ConfirmUi;

import java.util.ArrayList;
import java.util.List;

/**
 * A backup job of one backup set: {@link #run()} backs the set up to each of its destinations
 * (or the one named), each by the task that {@link #createAction} picks for the set's source
 * type, and ends each task by {@link #finishAction}.
 */
public abstract class BackupActionBase
{
	protected final ProjectInfo projectInfo;
	protected final BfsHandler backupHandler;
	protected final BackupSet backupSet;
	protected final String backupDest;
	protected final String backupType;
	protected final List<BackupSetEvent> includeList;
	protected final String backupScheduleID;
	protected final long executionTimeForScheduler;
	protected final ConfirmUi confirmUi;

	/** Settings of the set's application (e.g. the MAPI profile of a mail set); none by default. */
	protected Object settings = null;

	/** Options of a continuous (CDP) job; none by default. */
	protected Object options = null;

	private final List<ActionTask> finished = new ArrayList<ActionTask>();

	protected BackupActionBase(ProjectInfo projectInfo, BfsHandler bfsHandler, BackupSet backupSet, String backupDest, String backupType, List<BackupSetEvent> includeList, String backupScheduleID, long executionTimeForScheduler, ConfirmUi confirmUi)
	{
		this.projectInfo = projectInfo;
		this.backupHandler = bfsHandler;
		this.backupSet = backupSet;
		this.backupDest = backupDest;
		this.backupType = backupType;
		this.includeList = includeList;
		this.backupScheduleID = backupScheduleID;
		this.executionTimeForScheduler = executionTimeForScheduler;
		this.confirmUi = confirmUi;
	}

	/**
	 * The task that backs up the set's source type to a destination.
	 */
	protected ActionTask createAction(String backupFrom, String backupDestType, String sourceType, AbstractDestination backupDest, BackupSetEvent event) throws Exception
	{
		throw new ActionException("Unsupported backup source type '" + sourceType + "'");
	}

	protected void finishAction(ActionTask action, AbstractReport.Status errorCode, String msg)
	{
		if (action instanceof BaseBackupTask)
		{
			((BaseBackupTask) action).finish(errorCode, msg);
		}
	}

	/**
	 * The event of a destination: the one in the include list with its id, else a new one.
	 */
	protected BackupSetEvent getEvent(AbstractDestination dest)
	{
		if (includeList != null)
		{
			for (BackupSetEvent e : includeList)
			{
				if (dest.getID().equals(e.getDestinationID()))
				{
					return e;
				}
			}
		}
		return new BackupSetEvent(dest.getID());
	}

	/**
	 * Backs up to every destination of the set, or to the one whose id is backupDest. A task that
	 * fails ends with COMPLETED_WITH_ERROR and its message, one that ended early (an ActionException
	 * with a status) with that status and message; the other destinations still run.
	 *
	 * @return the tasks, in the order they ran
	 */
	public List<ActionTask> run() throws Exception
	{
		for (AbstractDestination dest : backupSet.getDestinationList())
		{
			if (backupDest != null && !backupDest.isEmpty() && !backupDest.equals(dest.getID()))
			{
				continue;
			}
			ActionTask action = createAction(backupSet.getOwner(), dest.getType(), backupSet.getType(), dest, getEvent(dest));
			try
			{
				action.run();
				finishAction(action, AbstractReport.Status.COMPLETED, null);
			}
			catch (Exception e)
			{
				finishAction(action, e instanceof ActionException a && a.status != null ? a.status : AbstractReport.Status.COMPLETED_WITH_ERROR, e.getMessage() != null ? e.getMessage() : e.toString());
			}
			finished.add(action);
		}
		return finished;
	}
}
