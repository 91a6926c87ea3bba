package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.cloudbacko.ui.RestoreItemTable;
import com.ixdaria.obcs.ItemTableModel;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.tree.TreePath;

/**
 * An explorer of a backup: the explorer panel's tree beside a table of the chosen node's items,
 * which are shown while the filter box is ticked.
 */
public abstract class TableTreeExplorer extends JPanel
{
	protected final RestoreItemTable itemTable;

	/** The table of items: the item table. */
	protected final JTable table;

	protected ItemTableModel<ExplorerNode> tableModel = new ItemTableModel<ExplorerNode>(new String[] { "Name" });

	protected final ExplorerBasePanel explorerPanel;

	protected final ExplorerTree tree;

	protected final JCheckBox filterCheckBox = new JCheckBox("", true);

	public TableTreeExplorer(RestoreItemTable table)
	{
		super(new BorderLayout());
		this.itemTable = table;
		this.table = table;
		explorerPanel = createExplorerPanel();
		tree = createTree();
		add(filterCheckBox, BorderLayout.NORTH);
		add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, explorerPanel, new JScrollPane(table)), BorderLayout.CENTER);
		filterCheckBox.addActionListener(e -> refresh());
	}

	protected abstract ExplorerBasePanel createExplorerPanel();

	protected ExplorerTree createTree()
	{
		return new ExplorerTree(this);
	}

	public ExplorerBasePanel getExplorerPanel()
	{
		return explorerPanel;
	}

	/** Shows the tree of the backup set. */
	public void load(BackupSet backupSet) throws Exception
	{
		tree.load(backupSet);
	}

	public void updateLabels()
	{
		updateColumnNames();
	}

	/** Sets the localised column headers. */
	public void updateColumnNames()
	{
	}

	public void setFilterLabel(String text)
	{
		filterCheckBox.setText(text);
	}

	/** Shows the items of the node in the table. */
	protected void populateContent(ExplorerNode node)
	{
		tableModel.clear();
		if (node instanceof ExchangeNode)
		{
			for (ExchangeNode item : ((ExchangeNode) node).getItems())
				tableModel.addItem(item, item.getValues(((ExchangeNode) node).getFolderName()));
		}
	}

	/** Empties the table, then shows the chosen node's items again. */
	public void refresh()
	{
		tableModel.clear();
		TreePath path = explorerPanel.getTree().getSelectionPath();
		if (path != null && path.getLastPathComponent() instanceof ExplorerNode)
			populateContent((ExplorerNode) path.getLastPathComponent());
	}
}
