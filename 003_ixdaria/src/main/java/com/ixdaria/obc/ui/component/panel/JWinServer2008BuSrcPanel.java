/*
 * Lets the user include the system volume in a Windows Server 2008 system backup and pick the
 * volume the backup is written to. The check box mirrors whether the backup set's selected paths
 * contain the volume from systemVolume. Toggling it adds or removes that path through
 * setOptionSelected. The destination row shows the set's target directory, and its Change button
 * opens a chooser dialog whose volume becomes the new target.
 */
package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.afc.ui.JIxdariaLabel;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.ui.ObcUiResources;
import com.ixdaria.obc.ui.component.JTextIconButton;
import com.ixdaria.obc.ui.component.panel.explorer.JFileTreeExplorer;
import com.ixdaria.obc.ui.window.JWin2008ChooserDialog;

import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The source of a Windows Server 2008 system backup: all critical volumes (the system volume), and
 * the volume the backup is written to.
 */
public class JWinServer2008BuSrcPanel extends JBuSrcPanel
{
	protected JCheckBox jCriticalCheckBox = new JCheckBox(ObcUiResources.resources.getMessage("ALL_CRITICAL_VOLUMES"));
	protected JIxdariaLabel jTargetLabel = new JIxdariaLabel();
	protected JTextIconButton jTargetButton = new JTextIconButton(ObcUiResources.resources.getMessage("CHANGE"))
	{
		protected void onAction()
		{
			chooseTarget();
		}
	};

	public JWinServer2008BuSrcPanel(BackupSet set)
	{
		super();
		setLayout(new GridLayout(2, 1, 0, 4));
		jCriticalCheckBox.setOpaque(false);
		add(jCriticalCheckBox);
		JPanel target = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		target.setOpaque(false);
		target.add(jTargetLabel);
		target.add(jTargetButton);
		add(target);
		// The set is loaded before the item listener is added on the next line, so ticking the box
		// to match the set does not call setOptionSelected.
		setBackupSet(set);
		jCriticalCheckBox.addItemListener(new Server2008BuSrcPanelItemListener(this));
	}

	public void setBackupSet(BackupSet set)
	{
		super.setBackupSet(set);
		ArrayList paths = (set == null ? null : set.getSelectedPaths());
		// Ticked only when the set has a path list that includes the system volume; a null set or
		// a null path list leaves it unticked.
		jCriticalCheckBox.setSelected(paths != null && paths.contains(systemVolume()));
		showTarget();
	}

	/**
	 * The volume Windows runs from; the first file system root elsewhere.
	 */
	static String systemVolume()
	{
		String drive = System.getenv("SystemDrive");
		// On Windows, SystemDrive such as C: becomes C:\. Without that variable the first root
		// listed is used, and / when none is listed.
		return (drive != null ? drive + "\\" : JFileTreeExplorer.listRoots().length > 0 ? JFileTreeExplorer.listRoots()[0].getPath() : "/");
	}

	/**
	 * With the option on, the system volume is among the sources; off, it is not.
	 */
	static void setOptionSelected(JWinServer2008BuSrcPanel panel, boolean selected)
	{
		if (panel.backupSet == null)
			return;
		String volume = systemVolume();
		ArrayList paths = panel.backupSet.getSelectedPaths();
		// Adding only when absent keeps the path from appearing twice; unticking removes it from
		// the list getSelectedPaths returns.
		if (selected && !paths.contains(volume))
			panel.backupSet.addSelectedSource(volume);
		else if (!selected)
			paths.remove(volume);
	}

	void showTarget()
	{
		String dir = (backupSet == null ? null : backupSet.getTargetDir());
		jTargetLabel.setText(ObcUiResources.resources.getMessage("BACKUP_DESTINATION") + " : " + (dir == null ? "" : dir));
	}

	void chooseTarget()
	{
		if (backupSet == null)
			return;
		Window w = SwingUtilities.getWindowAncestor(this);
		// The chooser is owned by the window holding this panel, built with the Dialog or the
		// Frame constructor to match that window's type.
		JWin2008ChooserDialog dlg = (w instanceof Dialog ? new JWin2008ChooserDialog((Dialog) w, backupSet) : new JWin2008ChooserDialog((Frame) w, backupSet));
		dlg.pack();
		dlg.setVisible(true);
		// A null volume leaves the target as it was; the label is refreshed either way.
		if (dlg.getVolume() != null)
			backupSet.setTargetDir(dlg.getVolume());
		showTarget();
	}
}
