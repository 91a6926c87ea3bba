/*
 * Asks for one backup schedule. The schedule editor works on a scratch backup set that exists only
 * inside this dialog. onOk has the editor save into that set and takes its first schedule, so
 * requestSchedule returns that schedule after OK and null otherwise. Changes to the editor's
 * enabled state reach a pack adapter through PackRequest.
 */
package com.ixdaria.obc.ui.window;

import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.RestoreMarker;
import com.ixdaria.obc.Schedule;
import com.ixdaria.obc.ValueEvent;
import com.ixdaria.obc.ui.ObcUiResources;
import com.ixdaria.obc.ui.component.panel.editor.EditorAdapter;
import com.ixdaria.obc.ui.component.panel.editor.JACBScheduleEditor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

/**
 * Asks for one more backup schedule: its days and start time.
 */
public class JOBMScheduleDialog extends JBasicCtrlDialog
{
	/**
	 * A set built with null, used only so the editor has a profile to save into.
	 */
	protected BackupSet scratch = new BackupSet(null);
	protected JACBScheduleEditor jScheduleEditor = new JACBScheduleEditor();
	protected Schedule schedule = null;

	public JOBMScheduleDialog(Frame owner)
	{
		super(owner);
		setTitle(ObcUiResources.resources.getMessage("BACKUP_SCHEDULE"));
		setModal(true);
		jScheduleEditor.setProfile(scratch);
		getContentPanel().add(jScheduleEditor, BorderLayout.CENTER);
		minimumSize = new Dimension(460, 300);
		jScheduleEditor.addEditorListener(new PackRequest(new ScheduleDialogPackAdapter(this)));
	}

	/**
	 * Packs the dialog when the editor changes.
	 */
	static class PackRequest extends EditorAdapter implements RestoreMarker
	{
		private final ScheduleDialogPackAdapter packer;

		PackRequest(ScheduleDialogPackAdapter packer)
		{
			this.packer = packer;
		}

		public void onEnabledChanged(boolean enabled)
		{
			// The new enabled state travels as the event value.
			packer.onFirst(new ValueEvent(this, Boolean.valueOf(enabled)));
		}
	}

	protected void onOk()
	{
		try
		{
			// save throws on input it rejects; the message is then shown and the dialog stays
			// open.
			jScheduleEditor.save();
		}
		catch (Exception e)
		{
			new JMessageDialog(this, e.getMessage(), 0).setVisible(true);
			return;
		}
		// The first schedule of the scratch set is taken as the one entered.
		schedule = (Schedule) scratch.getSchedules().get(0);
		super.onOk();
	}

	public Schedule getSchedule()
	{
		return schedule;
	}

	/**
	 * Shows the dialog and gives the schedule entered, null when cancelled.
	 */
	public static Schedule requestSchedule(Frame owner)
	{
		JOBMScheduleDialog dialog = new JOBMScheduleDialog(owner);
		dialog.pack();
		dialog.setVisible(true);
		return dialog.getSchedule();
	}
}
