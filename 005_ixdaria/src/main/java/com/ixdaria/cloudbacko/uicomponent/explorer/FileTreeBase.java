package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.cloudbacko.core.profile.RestoreProfile;
import com.ixdaria.cloudbacko.core.profile.RestoreSet;
import com.ixdaria.cloudbacko.ui.RestoreItemTable;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.LongConsumer;
import java.util.function.Predicate;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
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
	/** Debug output of the restore trees. */
	public static final boolean DEBUG = ExplorerConfig.debug;

	protected final RestoreItemTable table;
	protected final RestoreSet restoreSet;
	protected final JTree tree;
	protected final DefaultTreeModel model;
	protected final JScrollPane scrollPane;
	/** The action on the chosen node, for the page that shows the tree. */
	protected final JButton actionButton = new JButton();
	/** The root shown once the tree is refreshed. */
	protected FileTreeNode rootNode;
	/** Told the total size of the chosen entries when the choice changes. */
	private final List<LongConsumer> sizeListeners = new ArrayList<LongConsumer>();

	protected FileTreeBase(RestoreItemTable table, RestoreSet restoreSet)
	{
		super(new BorderLayout());
		this.table = table;
		this.restoreSet = restoreSet;
		FileTreeNode root = createFileNode(null, restoreSet.getProfile(), null, restoreSet.getBackupSet().getName(), true, true, true, false);
		root.loadChildren();
		this.rootNode = root;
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
				if (e.getPath().getLastPathComponent() instanceof ExplorerNode)
					onNodeCollapsed((ExplorerNode) e.getPath().getLastPathComponent());
			}
		});
		tree.addTreeSelectionListener(e -> onSelectionChanged(e));
		tree.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				TreePath path = tree.getPathForLocation(e.getX(), e.getY());
				if (path != null && path.getLastPathComponent() instanceof ExplorerNode)
					onMouseClicked(e, (ExplorerNode) path.getLastPathComponent());
			}
		});
		this.scrollPane = new JScrollPane(tree);
		add(scrollPane, BorderLayout.CENTER);
		actionButton.setEnabled(false);
	}

	public RestoreSet getProfileSet() throws Exception
	{
		return restoreSet;
	}

	/** Shows the root node again, with what is loaded under it. */
	public void refreshTree()
	{
		model.setRoot(rootNode);
		model.reload();
	}

	protected void onSelectionChanged(TreeSelectionEvent e)
	{
		try
		{
			onSelectionChanged();
		}
		catch (Exception ex)
		{
			throw new IllegalStateException(ex);
		}
	}

	protected void onNodeCollapsed(ExplorerNode parent)
	{
	}

	/** Whether clicks change the choice. */
	private boolean selectionEnabled = true;

	public void setSelectionEnabled(boolean selectionEnabled)
	{
		this.selectionEnabled = selectionEnabled;
	}

	/** A click on a checkable node turns its selection on or off. */
	protected void onMouseClicked(MouseEvent e, ExplorerNode node)
	{
		if (selectionEnabled && node instanceof TreeNodeBase && node.isCheckable() && node.isSelectable())
		{
			((TreeNodeBase) node).selectAllState();
			tree.repaint();
			long size = 0;
			for (RestoreFile f : restoreSet.getProfile().getSelectedFiles())
				size += f.isDir() ? 0 : f.getOriginalFileSize();
			for (LongConsumer l : sizeListeners)
				l.accept(size);
		}
	}

	public void addSizeListener(LongConsumer listener)
	{
		sizeListeners.add(listener);
	}

	/** Forgets the chosen node, after the choices of the profile were cleared. */
	public void resetSelection()
	{
		tree.clearSelection();
		tree.repaint();
	}

	/** Chooses the first entry under the root, if there is one. */
	public void selectDefaultNode()
	{
		if (rootNode.getChildCount() > 0)
			tree.setSelectionPath(new TreePath(((FileTreeNode) rootNode.getChildAt(0)).getPath()));
	}

	protected ExplorerNode getSelectedNode()
	{
		TreePath path = tree.getSelectionPath();
		return path != null && path.getLastPathComponent() instanceof ExplorerNode ? (ExplorerNode) path.getLastPathComponent() : null;
	}

	/** Adds the node of a found entry under the root. */
	protected void addFileNode(RestoreFile r)
	{
		addChildNode(r);
	}

	protected void addChildNode(RestoreFile r)
	{
		FileTreeNode child = rootNode.createChildNode(r);
		if (child.isVisible())
			rootNode.add(child);
		model.nodeStructureChanged(rootNode);
	}

	/** Lists the top entries of the backup again, as the root's children. */
	public void loadRootNodes()
	{
		rootNode.removeAllChildren();
		for (RestoreFile f : restoreSet.getProfile().getFileBrowser().listFiles("/"))
			addFileNode(f);
		refreshTree();
	}

	/** Shows the entries of the selected folder in the item table. */
	protected void onSelectionChanged() throws Exception
	{
		TreePath path = tree.getSelectionPath();
		DefaultTableModel rows = new DefaultTableModel(new Object[] { "Name", "Size" }, 0);
		if (path != null && path.getLastPathComponent() instanceof FileTreeNode)
		{
			// Listed without loading them into the tree, which loads a folder's nodes when expanded.
			for (FileTreeNode child : ((FileTreeNode) path.getLastPathComponent()).listChildNodes())
			{
				if (child.getUserObject() instanceof RestoreFile)
				{
					RestoreFile f = (RestoreFile) child.getUserObject();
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
	protected FileTreeNode createFileNode(RestoreFile file, RestoreProfile profile, Icon nodeIcon, String text, boolean isRoot, boolean isVisible, boolean isRestorable, boolean isSelectable)
	{
		return createNode(file, restoreSet, nodeIcon, text, isRoot, isVisible, isRestorable, isSelectable);
	}

	/** The node of an entry, made from the restore set; trees override this or createFileNode. */
	protected FileTreeNode createNode(RestoreFile file, RestoreSet set, Icon icon, String text, boolean expandable, boolean selectable, boolean highlighted, boolean disabled)
	{
		throw new UnsupportedOperationException("createFileNode");
	}
}
