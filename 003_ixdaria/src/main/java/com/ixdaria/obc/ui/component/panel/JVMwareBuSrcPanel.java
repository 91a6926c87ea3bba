package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.afc.ui.JIxdariaLabel;
import com.ixdaria.afc.ui.JIxdariaScrollPane;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.ui.ObcUiResources;
import com.ixdaria.obc.ui.component.panel.explorer.ExplorerTreeNode;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JList;

/**
 * The virtual machines a VMware backup set backs up, on the host the set names. A node picked in
 * the host's inventory is added to the sources, or removed when it was there.
 */
public class JVMwareBuSrcPanel extends JBuSrcPanel
{
	protected JIxdariaLabel jHostLabel = new JIxdariaLabel();
	protected DefaultListModel vmModel = new DefaultListModel();
	protected JList jVmList = new JList(vmModel);
	protected JIxdariaScrollPane jVmScrollPane = new JIxdariaScrollPane(jVmList);

	public JVMwareBuSrcPanel(BackupSet set)
	{
		super();
		setLayout(new BorderLayout(0, 4));
		jVmScrollPane.setPreferredSize(new Dimension(400, 180));
		add(jHostLabel, BorderLayout.NORTH);
		add(jVmScrollPane, BorderLayout.CENTER);
		setBackupSet(set);
	}

	public void setBackupSet(BackupSet set)
	{
		super.setBackupSet(set);
		jHostLabel.setText(ObcUiResources.resources.getMessage("HOST") + " : " + (set == null || set.getHost() == null ? "" : set.getHost()));
		vmModel.clear();
		ArrayList paths = (set == null ? null : set.getSelectedPaths());
		if (paths != null)
		{
			for (int i = 0; i < paths.size(); i++)
				vmModel.addElement(paths.get(i));
		}
	}

	static void handleNodeEvent(JVMwareBuSrcPanel panel, ExplorerTreeNode node)
	{
		if (node == null || panel.backupSet == null)
			return;
		String path = node.toString();
		ArrayList paths = panel.backupSet.getSelectedPaths();
		if (panel.vmModel.contains(path))
		{
			panel.vmModel.removeElement(path);
			if (paths != null)
				paths.remove(path);
		}
		else
		{
			panel.vmModel.addElement(path);
			panel.backupSet.addSelectedSource(path);
		}
	}

	/**
	 * Nothing stays open on the host after the panel is closed.
	 */
	public void cleanup()
	{
		vmModel.clear();
	}
}
