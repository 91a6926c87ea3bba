/*
 * Shows the virtual machines of one folder of a VMware host in a two-column table, and toggles a
 * machine in the set's selected paths on double click. setBackupSet hands the set to a
 * JVMwareTreeExplorer, offers the root's children as folders, then calls showFolder. showFolder
 * rebuilds rows from the chosen folder and view, refreshes the table, and starts one VMInfoLoader
 * per row. Both combo boxes and the click all end in showFolder, so rows is rebuilt after each
 * change.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.afc.ui.JIxdariaComboBox;
import com.ixdaria.afc.ui.JIxdariaScrollPane;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.ui.ObcUiResources;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * The virtual machines of a VMware set's host as a table: pick a folder of the host, show all its
 * machines or only those backed up; a double click ticks a machine in or out of the set. The
 * second column (the name the host shows) is filled in the background.
 */
public class JVMListExplorer extends JPanel
{
	/**
	 * One lock object shared by every instance, reached through getLock.
	 */
	private static final Object lock = new Object();

	boolean enabled = true;
	protected BackupSet backupSet = null;
	protected JVMwareTreeExplorer jTreeExplorer;
	protected JIxdariaComboBox jFolderComboBox = new JIxdariaComboBox();
	protected JIxdariaComboBox jViewComboBox = new JIxdariaComboBox(new Object[] { ObcUiResources.resources.getMessage("ALL"), ObcUiResources.resources.getMessage("SELECTED") });
	/**
	 * The rows shown, in table order; each is the TreeFolderNode of one machine, read by
	 * VMTableModel and by row index in handleMouseClick.
	 */
	protected ArrayList rows = new ArrayList();
	VMTableModel fileTableModel = new VMTableModel();
	protected JTable jTable = new JTable(fileTableModel);

	class VMTableModel extends AbstractTableModel
	{
		public int getRowCount()
		{
			return rows.size();
		}

		public int getColumnCount()
		{
			return 2;
		}

		public String getColumnName(int column)
		{
			return ObcUiResources.resources.getMessage(column == 0 ? "NAME" : "DISPLAY_NAME");
		}

		public Object getValueAt(int row, int column)
		{
			TreeFolderNode node = (TreeFolderNode) rows.get(row);
			// Column 0 shows getPath2(), the same string stored in the set's selected paths;
			// column 1 shows the node's toString().
			return (column == 0 ? node.getPath2() : node.toString());
		}
	}

	public JVMListExplorer(Container owner)
	{
		super(new BorderLayout(0, 4));
		setOpaque(false);
		jTreeExplorer = new JVMwareTreeExplorer(owner);
		JPanel bar = new JPanel(new GridLayout(1, 2, 4, 0));
		bar.setOpaque(false);
		bar.add(jFolderComboBox);
		bar.add(jViewComboBox);
		add(bar, BorderLayout.NORTH);
		add(new JIxdariaScrollPane(jTable), BorderLayout.CENTER);
		jFolderComboBox.addItemListener(new ListSelectionHandlerA(this));
		jViewComboBox.addItemListener(new ListSelectionHandlerB(this));
		jTable.addMouseListener(new ListMouseClickHandler(this));
	}

	static Object getLock()
	{
		return lock;
	}

	public void setBackupSet(BackupSet set)
	{
		backupSet = set;
		enabled = false;
		// Setting the data source rebuilds the tree explorer's root, whose children become the
		// folder list.
		jTreeExplorer.setDataSource(set);
		ExplorerTreeNode root = (ExplorerTreeNode) jTreeExplorer.jExplorerTree.getModel().getRoot();
		// populate loads the folders before they are copied into the combo box.
		root.populate();
		Vector folders = new Vector();
		for (int i = 0; i < root.getChildCount(); i++)
			folders.add(root.getChildAt(i));
		jFolderComboBox.setModel(new DefaultComboBoxModel(folders));
		enabled = true;
		showFolder();
	}

	/**
	 * Lists the machines of the folder picked, and loads their names in the background.
	 */
	protected void showFolder()
	{
		// rows is cleared first, so a missing folder or one that is not a TreeFolderNode gives an
		// empty table.
		rows.clear();
		Object folder = jFolderComboBox.getSelectedItem();
		if (folder instanceof TreeFolderNode)
		{
			TreeFolderNode node = (TreeFolderNode) folder;
			node.populate();
			// Index 1 of the view box is the "selected" entry; index 0 shows every machine.
			boolean selectedOnly = (jViewComboBox.getSelectedIndex() == 1);
			for (int i = 0; i < node.getChildCount(); i++)
			{
				TreeFolderNode vm = (TreeFolderNode) node.getChildAt(i);
				if (!selectedOnly || isSelected(vm))
					rows.add(vm);
			}
		}
		fileTableModel.fireTableDataChanged();
		// Loaders start only after the table has been told of the new rows; each one gets its row
		// index and column 1.
		for (int i = 0; i < rows.size(); i++)
			new VMInfoLoader(this, (TreeFolderNode) rows.get(i), i, 1).start();
	}

	boolean isSelected(TreeFolderNode vm)
	{
		// A machine counts as selected when its getPath2() string is in the set's selected paths;
		// with no set, none does.
		return backupSet != null && backupSet.getSelectedPaths().contains(vm.getPath2());
	}

	void handleSelectionA(ItemEvent e)
	{
		showFolder();
	}

	void handleSelectionB(ItemEvent e)
	{
		showFolder();
	}

	static void handleMouseClick(JVMListExplorer explorer, MouseEvent evt)
	{
		int row = explorer.jTable.rowAtPoint(evt.getPoint());
		// Single clicks, clicks outside any row, and clicks with no set are ignored.
		if (evt.getClickCount() < 2 || row < 0 || explorer.backupSet == null)
			return;
		TreeFolderNode vm = (TreeFolderNode) explorer.rows.get(row);
		// A selected machine is removed from the paths directly, and an unselected one is added
		// through addSelectedSource; showFolder then rebuilds rows, so in the "selected" view an
		// unticked machine drops out.
		if (explorer.isSelected(vm))
			explorer.backupSet.getSelectedPaths().remove(vm.getPath2());
		else
			explorer.backupSet.addSelectedSource(vm.getPath2());
		explorer.showFolder();
	}
}
