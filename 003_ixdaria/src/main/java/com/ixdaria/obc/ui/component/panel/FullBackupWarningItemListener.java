/*
 * Warns when a full-backup option is selected and then forces the full radio button on. Deselect
 * events are ignored.
 */
package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.obc.ui.ObcUiResources;
import com.ixdaria.obc.ui.window.JMessageDialog;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class FullBackupWarningItemListener implements ItemListener
{
	private final JBackupTypePanel panel;
	
	FullBackupWarningItemListener(JBackupTypePanel panel)
	{
		this.panel = panel;
	}
	
	
    public void itemStateChanged(ItemEvent e)
    {
        if (e.getStateChange() == ItemEvent.SELECTED)
        {
            // The warning dialog is parented on the top-level window, either a Dialog or a Frame.
            // For any other ancestor, including none, the warning is skipped.
            Container container = panel.getTopLevelAncestor();
            if (container instanceof Dialog)
            {
                new JMessageDialog((Dialog)container,
                                   ObcUiResources.resources.getMessage("ENFORCE_FULL_BACKUP_WARNING"),
                                   2).setVisible(true);
            }
            else if (container instanceof Frame)
            {
                new JMessageDialog((Frame)container,
                                   ObcUiResources.resources.getMessage("ENFORCE_FULL_BACKUP_WARNING"),
                                   2).setVisible(true);
            }
            // This runs even when no dialog could be shown, so the selection is forced on in every
            // case where the state is SELECTED.
            panel.jShadowProtectFullRadioButton.setSelectedState(true);
        }
    }
}
