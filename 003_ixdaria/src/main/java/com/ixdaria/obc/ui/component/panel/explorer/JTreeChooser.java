/*
 * Shows an ExplorerTreeNode tree in a single-selection JTree and loads children lazily. setRoot
 * populates the root and clears the selection. Each expansion asks the node to populate and, when
 * it reports new content, refreshes that subtree. Each selection change stores the node in
 * selection and fires it to the listeners added with addTreeListener.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.afc.ui.JIxdariaScrollPane;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A tree to pick one node (such as a folder or volume): folders load as they are opened, and
 * each selection is told to the listeners.
 */
public class JTreeChooser extends JPanel
{
	/**
	 * Starts with an empty model, so nothing shows until setRoot.
	 */
	protected JTree jTree = new JTree(new DefaultTreeModel(null));
	protected NodeEventDispatcher chooserEvent = new NodeEventDispatcher();
	protected ExplorerTreeNode selection = null;

	public JTreeChooser()
	{
		super(new BorderLayout());
		jTree.setCellRenderer(new ChooserTreeCellRenderer());
		jTree.setShowsRootHandles(true);
		jTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		jTree.addTreeSelectionListener(new ChooserSelectionListener(this));
		jTree.addTreeExpansionListener(new ChooserExpansionListener(this));
		add(new JIxdariaScrollPane(jTree), BorderLayout.CENTER);
	}

	public void setRoot(ExplorerTreeNode root)
	{
		// The root is populated before it enters the model, so its children appear without an
		// expand.
		root.populate();
		jTree.setModel(new DefaultTreeModel(root));
		// A new root drops the old pick, without firing an event.
		selection = null;
	}

	public void addTreeListener(NodeEventListener l)
	{
		chooserEvent.addListener(l);
	}

	public ExplorerTreeNode getSelection()
	{
		return selection;
	}

	static void onValueChanged(JTreeChooser chooser, TreeSelectionEvent event)
	{
		// A cleared selection gives a null path, and a node that is not an ExplorerTreeNode also
		// yields null; listeners receive null in both cases.
		TreePath path = event.getNewLeadSelectionPath();
		Object node = (path == null ? null : path.getLastPathComponent());
		chooser.selection = (node instanceof ExplorerTreeNode ? (ExplorerTreeNode) node : null);
		chooser.chooserEvent.fireNodeEvent(chooser.selection);
	}

	/**
	 * An opened folder lists its children the first time.
	 */
	static void onTreeExpanded(JTreeChooser chooser, TreeExpansionEvent event)
	{
		Object node = event.getPath().getLastPathComponent();
		// A true from populate means the children changed; nodeStructureChanged makes the JTree
		// re-read them, otherwise the expanded node would keep showing its stale children.
		if (node instanceof ExplorerTreeNode && ((ExplorerTreeNode) node).populate())
			((DefaultTreeModel) chooser.jTree.getModel()).nodeStructureChanged((ExplorerTreeNode) node);
	}
}
