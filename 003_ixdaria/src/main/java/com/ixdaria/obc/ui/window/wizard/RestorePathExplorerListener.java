package com.ixdaria.obc.ui.window.wizard;

import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.ui.ObcUiContext;
import com.ixdaria.obc.ui.component.panel.explorer.ExplorerStringListenerAdapter;

/**
 * This listener can only uncheck the permission box and never checks it, whatever the path value.
 */
class RestorePathExplorerListener extends ExplorerStringListenerAdapter
{
	private final JRestoreWizardDialog dialog;

	RestorePathExplorerListener(JRestoreWizardDialog dialog)
	{
		this.dialog = dialog;
	}

	public void onValueChanged(String value)
	{
		// Un-check the Restore Permission option unless a path is given and the context is not ready
		AppConfig appConfig = ObcUiContext.getContext();
		boolean isPathExist = (appConfig != null && !appConfig.isReady() && !"".equals(value));

		// A false result unchecks the box, while true leaves the user's choice alone.
		if(!isPathExist)
		{
			dialog.jPermissionCheckBox.setSelected(isPathExist);
		}

	}
}
