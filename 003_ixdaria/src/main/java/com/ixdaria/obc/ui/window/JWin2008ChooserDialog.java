/*
 * Shows the machine's file system roots under one computer node in a tree chooser and lets the
 * user pick one as the backup destination. OK starts disabled, and a selection listener is
 * attached to the chooser. isValidSelection holds the rule for a usable node: a root that is not
 * among the set's selected paths. onOk keeps the picked root's path, which getVolume returns.
 */
package com.ixdaria.obc.ui.window;

import com.ixdaria.afc.ui.SystemFileIcons;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.ui.ObcUiResources;
import com.ixdaria.obc.ui.component.panel.explorer.ExplorerTreeNode;
import com.ixdaria.obc.ui.component.panel.explorer.FileExplorerTreeNode;
import com.ixdaria.obc.ui.component.panel.explorer.JFileTreeExplorer;
import com.ixdaria.obc.ui.component.panel.explorer.JTreeChooser;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.io.File;

/**
 * Picks the volume that a Windows Server 2008 system backup is written to (a local volume that is
 * not among the set's sources).
 */
public class JWin2008ChooserDialog extends JBasicCtrlDialog
{
	protected BackupSet backupSet;
	JTreeChooser chooser = new JTreeChooser();
	protected String volume = null;

	public JWin2008ChooserDialog(Frame owner, BackupSet set)
	{
		super(owner);
		init(set);
	}

	public JWin2008ChooserDialog(Dialog owner, BackupSet set)
	{
		super(owner);
		init(set);
	}

	private void init(BackupSet set)
	{
		backupSet = set;
		setTitle(ObcUiResources.resources.getMessage("BACKUP_DESTINATION"));
		// Always modal, so setVisible blocks and callers can read getVolume right after showing
		// it.
		setModal(true);
		File[] roots = JFileTreeExplorer.listRoots();
		// The top node wraps an empty-path File and only groups the roots; isValidSelection turns
		// it down because its path is empty.
		FileExplorerTreeNode root = new FileExplorerTreeNode(new File(""), set, SystemFileIcons.COMPUTER_ICON, "", true, false, true, false);
		for (int i = 0; i < roots.length; i++)
			root.add(new FileExplorerTreeNode(roots[i], set, SystemFileIcons.getRootIcon(roots[i]), SystemFileIcons.getDisplayName(roots[i]), false, false, true, true));
		chooser.setRoot(root);
		getContentPanel().add(chooser, BorderLayout.CENTER);
		minimumSize = new Dimension(360, 300);
		// OK starts off because nothing is selected yet.
		jOKButton.setEnabled(false);
		chooser.addTreeListener(new Win2008ChooserSelectionListener(this));
	}

	/**
	 * A volume (a file system root) that the set does not back up.
	 */
	boolean isValidSelection(ExplorerTreeNode node)
	{
		if (node == null || !(node.getUserObject() instanceof File))
			return false;
		File f = (File) node.getUserObject();
		// An empty path is the computer node, and a File with a parent, such as a folder under a
		// root, is not a volume; only a root like C:\ passes.
		if (f.getPath().length() == 0 || f.getParentFile() != null)
			return false;
		// A null set or a null path list lets any root pass; otherwise a root is refused when its
		// exact path string is in the set's selected paths.
		return backupSet == null || backupSet.getSelectedPaths() == null || !backupSet.getSelectedPaths().contains(f.getPath());
	}

	protected void onOk()
	{
		// Stores the selected root's path before the base OK handling, so getVolume stays null if
		// the dialog is cancelled.
		volume = ((File) chooser.getSelection().getUserObject()).getPath();
		super.onOk();
	}

	/**
	 * The volume picked, null when cancelled.
	 */
	public String getVolume()
	{
		return volume;
	}
}
