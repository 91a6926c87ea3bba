/*
 * Edits the schedule of the set at index 0 of the current sets. onOk closes the dialog only when
 * the editor saves without error; otherwise the message is shown and the dialog stays open.
 */
package com.ixdaria.obc.ui.window;

import com.ixdaria.obc.ui.BackupSetUtil;
import com.ixdaria.obc.ui.ObcUiResources;
import com.ixdaria.obc.ui.component.panel.editor.JACBScheduleEditor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

/**
 * The backup schedule of the (first) backup set; OK stores it in the set.
 */
public class JACBScheduleDialog extends JBasicCtrlDialog
{
	protected JACBScheduleEditor jScheduleEditor = new JACBScheduleEditor();

	public JACBScheduleDialog(Frame owner)
	{
		super(owner);
		setTitle(ObcUiResources.resources.getMessage("BACKUP_SCHEDULE"));
		jScheduleEditor.setProfile(BackupSetUtil.getCurrentSetAt(0));
		getContentPanel().add(jScheduleEditor, BorderLayout.CENTER);
		minimumSize = new Dimension(460, 300);
	}

	protected void onOk()
	{
		try
		{
			jScheduleEditor.save();
		}
		catch (Exception e)
		{
			new JMessageDialog(this, e.getMessage(), 0).setVisible(true);
			// Returning skips super.onOk, so the dialog stays open with the user's entries.
			return;
		}
		super.onOk();
	}
}
