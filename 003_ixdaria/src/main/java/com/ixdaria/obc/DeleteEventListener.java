/*
 * Turns delete events of a delete task into callback reports, log lines and status updates for
 * that task. Each handler takes either a ready String payload or a DeleteEntry, whose type picks a
 * backup set, directory or file message and the detail to append. Entry payloads are reported to
 * the task's callback first, then formatted and logged through the task's reporter; failures also
 * set the task's status message.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.ObjectEvent;

class DeleteEventListener extends EventListener2
{
	/**
	 * The task whose callback, reporter and status message these handlers use.
	 */
	private final DeleteFileTask owner;

	DeleteEventListener(DeleteFileTask owner)
	{
		this.owner = owner;
	}

	public void onDeleteProgress(ObjectEvent event)
	{
		String msg = "";

		// A String payload is logged as-is; any other payload is cast to DeleteEntry, and a
		// different type would throw ClassCastException.
		if (event.getPayload() instanceof String)
		{
			msg = (String)event.getPayload();
		}
		else
		{
			DeleteEntry deleteEntry = (DeleteEntry)event.getPayload();

			String deleteEntryName = deleteEntry.getTarget();
			long deleteEntryIndex = deleteEntry.getIndex();
			String deleteEntryType = deleteEntry.getType();
			String deleteEntryTarget = deleteEntry.getTargetFullPath();
			String deleteEntryJob = deleteEntry.getJobName();
			String delDetailMsg = "";
			String delMsg = "";

			// Type "BSET" adds no detail, "T" adds the full path, and any other type is treated as
			// a file and adds the job name.
			if ("BSET".equals(deleteEntryType))
			{
				delMsg = DeleteFileTask.getMessageSource().getMessage("RS_DELETE_BACKUPSET");
				delDetailMsg = "";
			}
			else if ("T".equals(deleteEntryType))
			{
				delMsg = DeleteFileTask.getMessageSource().getMessage("RS_DELETE_DIRECTORY");
				delDetailMsg = deleteEntryTarget;
			}
			else
			{
				delMsg = DeleteFileTask.getMessageSource().getMessage("RS_DELETE_FILE");
				delDetailMsg = deleteEntryJob;
			}

			DeleteFileTask.getCallback(owner).report(delMsg, deleteEntryName);

			msg = DeleteFileTask.getMessageSource().getMessage("BS_GENERAL_MSG_WITH_SYMBOL_IN_CENTER",
																	delMsg, deleteEntryName);

			// The detail part is appended only when non-empty, so a backup set entry gets just the
			// action and its name.
			if (!"".equals(delDetailMsg))
			{
				msg = DeleteFileTask.getMessageSource().getMessage("BS_GENERAL_MSG", msg + ", ",
																						DeleteFileTask.getMessageSource().getMessage("BS_BACKUPJOB", delDetailMsg));
			}

			// In debug mode the line is prefixed with the index in brackets and the full path,
			// e.g. index 7 gives "[7]" followed by the path.
			if (DeleteFileTask.isDebugEnabled())
				msg = DeleteFileTask.getMessageSource().getMessage("BS_GENERAL_MSG", "[" + deleteEntryIndex + "]" + deleteEntryTarget, msg);
		}

		DeleteFileTask.getReporter(owner).logInfo(msg);
	}

	public void onDeleteFailed(ObjectEvent event)
	{
		String msg = "";

		if (event.getPayload() instanceof String)
		{
			msg = (String)event.getPayload();
		}
		else
		{
			DeleteEntry deleteEntry = (DeleteEntry)event.getPayload();

			String deleteEntryName = deleteEntry.getTarget();
			long deleteEntryIndex = deleteEntry.getIndex();
			String deleteEntryType = deleteEntry.getType();
			String deleteEntryTarget = deleteEntry.getTargetFullPath();
			String deleteEntryJob = deleteEntry.getJobName();

			String delDetailMsg = "";
			String delMsg = "";

			if ("BSET".equals(deleteEntryType))
			{
				delMsg = DeleteFileTask.getMessageSource().getMessage("RS_DELETE_BACKUPSET");
				delDetailMsg = "";
			}
			else if ("T".equals(deleteEntryType))
			{
				delMsg = DeleteFileTask.getMessageSource().getMessage("RS_DELETE_DIRECTORY");
				delDetailMsg = deleteEntryTarget;
			}
			else
			{
				delMsg = DeleteFileTask.getMessageSource().getMessage("RS_DELETE_FILE");
				delDetailMsg = deleteEntryJob;
			}

			DeleteFileTask.getCallback(owner).report(delMsg, deleteEntryName);

			String delMsgActual = DeleteFileTask.getMessageSource().getMessage("BS_GENERAL_MSG_WITH_SYMBOL_IN_CENTER",
																	delMsg, deleteEntryName);

			if (!"".equals(delDetailMsg))
			{
				delMsgActual = DeleteFileTask.getMessageSource().getMessage("BS_GENERAL_MSG", delMsgActual + ", ",
																						DeleteFileTask.getMessageSource().getMessage("BS_BACKUPJOB", delDetailMsg));
			}

			// Failure lines carry the failed text after the same action and detail parts used for
			// progress lines.
			delMsgActual = DeleteFileTask.getMessageSource().getMessage("BS_GENERAL_MSG", delMsgActual,
																						DeleteFileTask.getMessageSource().getMessage("BS_FAILED"));

			if (DeleteFileTask.isDebugEnabled())
				msg = DeleteFileTask.getMessageSource().getMessage("BS_GENERAL_MSG", "[" + deleteEntryIndex + "]" + deleteEntryTarget, delMsgActual);
			else
				msg = delMsgActual;
		}

		DeleteFileTask.getReporter(owner).logError(msg);
		// Each failure, string or entry, replaces the task's status message with the
		// stop-with-error text.
		String strStatusMsg = DeleteFileTask.getMessageSource().getMessage("RS_DELETE_STOP_SUCCESS_WITH_ERROR");
		DeleteFileTask.setStatusMessage(owner, strStatusMsg);
	}
}
