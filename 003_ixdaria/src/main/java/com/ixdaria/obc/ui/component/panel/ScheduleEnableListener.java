package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.afc.microsoft.MSExchangeBackupManager;
import com.ixdaria.obc.DagServerCounter;
import com.ixdaria.obc.ui.ObcUiResources;
import com.ixdaria.obc.ui.ProfileHandler;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/** the listener enables or disables the schedule of the backup set */
class ScheduleEnableListener implements ItemListener
{
	private final JOBMScheduleSettingPanel settingPanel;  // reference of the owner

	/** A constructor
	 *  @pram settingPanel reference of the owner setting panel */
	ScheduleEnableListener(JOBMScheduleSettingPanel settingPanel)
	{
		this.settingPanel = settingPanel;
	} // ScheduleEnableListener()

	/** This method is called whenever the value of the item is changed */
	public void itemStateChanged(ItemEvent event)
	{
		// listening is cleared while this listener unchecks the box itself, so the event that
		// setChecked(false) fires is ignored here.
		if(!settingPanel.listening)
			return;

		if ("Microsoft Exchange Server".equals(settingPanel.backupSet.getProduct()) && MSExchangeBackupManager.isDAGVersion(settingPanel.backupSet.getVersion()))
		{
			// The finally block restores listening even if the warning or the uncheck throws.
			settingPanel.listening = false;
			try
			{
				if (!isDAGScheduledBackupAllowed(event))
				{
					JOBMScheduleSettingPanel.showWarning(settingPanel, ObcUiResources.resources.getMessage("QUOTA_EXCEEDED_MSG") + " " + ObcUiResources.resources.getMessage("SCHEDULED_BACKUP_NOT_ALLOWED_MSG"));
					settingPanel.jRunScheduleCheckBox.setChecked(false);
					// Returning here skips setScheduleEnabled, so the backup set keeps its
					// previous schedule state.
					return;
				}
			}
			finally
			{
				settingPanel.listening = true;
			}
		}

		settingPanel.backupSet.setScheduleEnabled(event.getStateChange() == ItemEvent.SELECTED);
	}

	/** a scheduled DAG backup is allowed unless it is being turned on while the quota is not above the DAG server count */
	private boolean isDAGScheduledBackupAllowed(ItemEvent event)
	{
		if (settingPanel.backupSet.isUnlimited())
		{
			return true;
		}

		if (event.getStateChange() != ItemEvent.SELECTED)
		{
			return true;
		}

		// The quota must be strictly above the counted servers. With a quota of 3 and 3 servers,
		// turning the schedule on is refused.
		return ProfileHandler.getDagServerQuota() > DagServerCounter.countDagServers(settingPanel.serverList, null);
	}
} // ScheduleEnableListener
