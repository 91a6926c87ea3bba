package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.cloudbacko.ui.RestoreItemTable;
import com.ixdaria.obx.core.backup.file.BackupManager;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * A backup-source explorer: the tree of a backup set's source, built by buildTree when a set is
 * loaded, beside the item table. Choosing a node selects or deselects it in the set, unless
 * getValidationMessage refuses it.
 */
public abstract class ExplorerBasePanel extends JPanel
{
	protected final RestoreItemTable table;

	protected final JTree tree;

	protected BackupSet backupSet;

	/** The manager of the loaded set's source, when the explorer uses one. */
	protected BackupManager backupManager;

	private boolean editable = true;

	private boolean selectionEnabled = true;

	public ExplorerBasePanel(RestoreItemTable table)
	{
		super(new BorderLayout());
		this.table = table;
		this.tree = new JTree(new DefaultTreeModel(null));
		add(new JScrollPane(tree), BorderLayout.CENTER);
	}

	/**
	 * The tree of the loaded set's source.
	 */
	protected abstract ExplorerNode buildTree() throws Exception;

	/**
	 * Shows the source of the backup set.
	 */
	public void load(BackupSet backupSet) throws Exception
	{
		this.backupSet = backupSet;
		ExplorerNode root = buildTree();
		removeHidden(root);
		((DefaultTreeModel) tree.getModel()).setRoot(root);
	}

	private static void removeHidden(ExplorerNode node)
	{
		for (int i = node.getChildCount() - 1; i >= 0; i--)
		{
			if (node.getChildAt(i) instanceof ExplorerNode child)
			{
				if (child.isHidden())
					node.remove(i);
				else
					removeHidden(child);
			}
		}
	}

	/** Expands the tree down to the node. */
	protected void expandNode(ExplorerNode node)
	{
		tree.expandPath(new TreePath(node.getPath()));
	}

	/** Reveals the node in the tree. */
	protected void showNode(ExplorerNode node)
	{
		expandNode(node);
	}

	public BackupSet getBackupSet()
	{
		return backupSet;
	}

	public ExplorerNode getRootNode()
	{
		return (ExplorerNode) tree.getModel().getRoot();
	}

	public JTree getTree()
	{
		return tree;
	}

	public boolean isEditable()
	{
		return editable;
	}

	public void setEditable(boolean editable)
	{
		this.editable = editable;
	}

	/**
	 * Whether the nodes can be checked to change the selection.
	 */
	public boolean isSelectionEnabled()
	{
		return selectionEnabled && editable;
	}

	public void setSelectionEnabled(boolean selectionEnabled)
	{
		this.selectionEnabled = selectionEnabled;
	}

	/**
	 * Whether nodes show their details and check boxes: when the selection can be changed.
	 */
	public boolean isDisplayFileDetails()
	{
		return isSelectionEnabled();
	}

	/**
	 * Why the node may not be selected, or null when it may; the same check as getSelectionError.
	 */
	protected String getValidationMessage(ExplorerNode node)
	{
		return getSelectionError(node);
	}

	protected String getSelectionError(ExplorerNode node)
	{
		return null;
	}

	/**
	 * Selects or deselects the node in the backup set; returns the reason when it is refused.
	 */
	public String userSelect(ExplorerNode node) throws Exception
	{
		String msg = getValidationMessage(node);
		if (msg == null && isSelectionEnabled() && node.isCheckable())
			node.userSelect();
		return msg;
	}
}
