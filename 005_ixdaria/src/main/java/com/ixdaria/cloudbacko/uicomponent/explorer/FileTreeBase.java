package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.cloudbacko.core.profile.RestoreProfile;
import com.ixdaria.cloudbacko.core.profile.RestoreSet;
import com.ixdaria.cloudbacko.ui.RestoreItemTable;

import java.awt.BorderLayout;
import java.util.function.Predicate;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The folder tree of a restore: the backed-up folders of the restore set's profile, loaded as they
 * are expanded. The entries of the selected folder are shown in the item table.
 */
public abstract class FileTreeBase extends JPanel
{
	protected final RestoreItemTable table;
	protected final RestoreSet restoreSet;
	protected final JTree tree;
	protected final DefaultTreeModel model;

	protected FileTreeBase(RestoreItemTable table, RestoreSet restoreSet)
	{
		super(new BorderLayout());
		this.table = table;
		this.restoreSet = restoreSet;
		FileTreeNode root = createFileNode(null, restoreSet.getProfile(), null, restoreSet.getBackupSet().getName(), true, true, true, false);
		root.loadChildren();
		this.model = new DefaultTreeModel(root);
		this.tree = new JTree(model);
		tree.addTreeWillExpandListener(new TreeWillExpandListener()
		{
			public void treeWillExpand(TreeExpansionEvent e)
			{
				Object node = e.getPath().getLastPathComponent();
				if (node instanceof FileTreeNode && ((FileTreeNode) node).loadChildren())
					model.nodeStructureChanged((FileTreeNode) node);
			}

			public void treeWillCollapse(TreeExpansionEvent e)
			{
			}
		});
		tree.addTreeSelectionListener(e ->
		{
			try
			{
				onSelectionChanged();
			}
			catch (Exception ex)
			{
				throw new IllegalStateException(ex);
			}
		});
		add(new JScrollPane(tree), BorderLayout.CENTER);
	}

	/** Shows the entries of the selected folder in the item table. */
	protected void onSelectionChanged() throws Exception
	{
		TreePath path = tree.getSelectionPath();
		DefaultTableModel rows = new DefaultTableModel(new Object[] { "Name", "Size" }, 0);
		if (path != null && path.getLastPathComponent() instanceof FileTreeNode)
		{
			FileTreeNode node = (FileTreeNode) path.getLastPathComponent();
			if (node.loadChildren())
				model.nodeStructureChanged(node);
			for (int i = 0; i < node.getChildCount(); i++)
			{
				Object child = node.getChildAt(i);
				if (child instanceof FileTreeNode && ((FileTreeNode) child).getUserObject() instanceof RestoreFile)
				{
					RestoreFile f = (RestoreFile) ((FileTreeNode) child).getUserObject();
					rows.addRow(new Object[] { child.toString(), f.isDir() ? "" : String.valueOf(f.getOriginalFileSize()) });
				}
			}
		}
		table.setModel(rows);
	}

	/** Shows only the entries the filter accepts (all for null), and lists the tree again. */
	public void setFilter(Predicate<RestoreFile> filter)
	{
		FileTreeNode root = (FileTreeNode) model.getRoot();
		root.filter = filter;
		root.reload();
		model.nodeStructureChanged(root);
	}

	/** The node of an entry (null for the root). */
	protected abstract FileTreeNode createFileNode(RestoreFile file, RestoreProfile profile, Icon nodeIcon, String text, boolean isRoot, boolean isVisible, boolean isRestorable, boolean isSelectable);
}
