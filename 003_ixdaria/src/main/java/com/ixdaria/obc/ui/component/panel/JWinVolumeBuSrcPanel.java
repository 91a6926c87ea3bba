/*
 * Shows a single-selection table of volumes that can be ticked as backup sources for a backup set.
 * Setting the backup set runs loadVolumes, which builds one explorer node for each root that is
 * kept, adds the set's selected-source paths that are not listed yet, and hands the rows to the
 * table model. A click in the check-box band of the first column adds that volume's path to the
 * set and redraws the table. The cell renderer draws each box as checked when the path is among
 * the selected sources. Before a backup, checkBackupAllowed can ask the user to confirm a full
 * backup, and it refuses an empty source list.
 */
package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.afc.ui.JIxdariaScrollPane;
import com.ixdaria.afc.ui.JIxdariaTable;
import com.ixdaria.afc.ui.SystemFileIcons;
import com.ixdaria.afc.ui.table.VectorTableModel;
import com.ixdaria.afc.util.ColorUtil;
import com.ixdaria.afc.util.DriveUtil;
import com.ixdaria.obc.ColoredLineBorder;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.ui.ObcUiResources;
import com.ixdaria.obc.ui.EventBus;
import com.ixdaria.obc.ui.component.panel.explorer.ExplorerTreeNode;
import com.ixdaria.obc.ui.component.panel.explorer.FileExplorerTreeNode;
import com.ixdaria.obc.ui.component.panel.explorer.JFileTreeExplorer;
import com.ixdaria.obc.ui.window.JBasicConfirmDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class JWinVolumeBuSrcPanel extends JBuSrcPanel
{
	/**
	 * This must stay declared before volumeTableModel, because that model is built from these
	 * three localized headers when the panel is created.
	 */
	protected String[] columnNames = {
		ObcUiResources.resources.getMessage("VOLUME"),
		ObcUiResources.resources.getMessage("TOTAL_SIZE"),
		ObcUiResources.resources.getMessage("USED"),
	};

    ColoredLineBorder thisBorder 			= new ColoredLineBorder(ColorUtil.getColor("ADADAD"));
    BorderLayout thisBorderLayout 			= new BorderLayout();
    JIxdariaScrollPane jVolumeTableScrollPane = new JIxdariaScrollPane();
    JIxdariaTable jVolumeTable 				= new JIxdariaTable();
	VectorTableModel volumeTableModel 		= new VectorTableModel(columnNames);

	protected JWinVolumeBuSrcPanel()
	{
		super();
		initComponents();
	}

	/**
	 * initComponents runs before setBackupSet, so the table and its model exist by the time
	 * loadVolumes fills in the rows.
	 */
	protected JWinVolumeBuSrcPanel(BackupSet backupSet)
	{
		super();
		initComponents();
		setBackupSet(backupSet);
	}

	private void initComponents()
	{
		// A failure while building the UI is printed and swallowed, so the constructor still
		// returns a panel.
		try
		{
			layoutComponents();
			setupColumns();
			addListeners();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void layoutComponents()
	{
        setLayout(thisBorderLayout);
	
      	setOpaque(false);
		jVolumeTableScrollPane.setBorder(thisBorder);
		jVolumeTable.setFont(new Font("Dialog", Font.PLAIN, 12));
		jVolumeTable.setModel(volumeTableModel);
		jVolumeTable.setRowHeight(17);
		jVolumeTable.setShowHorizontalLines(false);
		jVolumeTableScrollPane.getViewport().setBackground(Color.white);
		jVolumeTableScrollPane.getViewport().add(jVolumeTable);
		add(jVolumeTableScrollPane, BorderLayout.CENTER);
	}
	
	private void setupColumns()
	{
		// Column 0 is given most of the width because it holds the check box as well as the volume
		// name.
		jVolumeTable.getColumnModel().getColumn(0).setPreferredWidth(150);
		jVolumeTable.getColumnModel().getColumn(1).setPreferredWidth(60);
		jVolumeTable.getColumnModel().getColumn(2).setPreferredWidth(60);
		jVolumeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jVolumeTable.setCellRenderer(new VolumeTableCellRenderer());
	}
	
	/**
	 * Fires a full data change, so every row, and so every check box, is redrawn from the backup
	 * set's current sources.
	 */
	public void refresh()
	{
		volumeTableModel.fireTableDataChanged();
	}
	
	/**
	 * Add path.
	 * 
	 * @param file add file.
	 * 
	 * @return true if path added.
	 */
	protected boolean addPath(File file)
	{
		// This version never refuses a path. An override that returns false makes handleMouseClick
		// skip the refresh.
		backupSet.addSelectedSource(file.getPath());
		return true;
	}
	
	/**
	 * Acts only on a click in column 0 where the model value is a loadable, visible
	 * ExplorerTreeNode holding a File, and where x is 3 to 12. That band matches the 14-pixel
	 * check box the renderer places at the cell's left. Row and column are read from the table's
	 * selection, not from the click point.
	 */
	private void handleMouseClick(MouseEvent e)
	{
		int column = jVolumeTable.getSelectedColumn();
		
		if (column != 0)
		{
			return;
		}
		
		int row = jVolumeTable.getSelectedRow();
		Object object = jVolumeTable.getModel().getValueAt(row, column);
		
		if (!(object instanceof ExplorerTreeNode))
		{
			return;
		}
		
		if (e.getX() < 3 || e.getX() > 12)
		{
			return;
		}
		
		ExplorerTreeNode node = (ExplorerTreeNode)object;
			
		// do not handle the event if the node is not loadable
		if (!node.isLoadable() || !node.isVisible())
		{
			return;
		}
		
		Object selectedObj = node.getUserObject();
		
		if (!(selectedObj instanceof File))
		{
			return;
		}
		
		// user click on the select box
		if (addPath((File)selectedObj))
		{
			refresh();
		}
	}
	
	private void addListeners()
	{
		jVolumeTable.addMouseListener(new VolumeBuSrcPanelMouseListener(this));
	}
	
	/**
	 * A hook that lets subclasses keep extra source paths out of the volume list; here every path
	 * is accepted.
	 */
	protected boolean isPathAllowed(String path)
	{
		return true;
	}

	/**
	 * Adds a row for each selected source that is not already a listed volume. Paths are compared
	 * as strings against the File paths of the existing nodes.
	 */
	protected void addExtraPaths(Vector volumes)
	{
		FileExplorerTreeNode explorerTreeNode;
		// add extra paths to this set
		if (backupSet != null)
		{
			Object obj;
			ArrayList bsFiles = backupSet.getSelectedSources();
			if (bsFiles.size() > 0)
			{
				ArrayList currVols  = new ArrayList();  // track the paths that are already in the volume list
				for (int i = 0; i < volumes.size(); i++)
				{
					obj = volumes.get(i);
					if (obj instanceof FileExplorerTreeNode)
					{
						explorerTreeNode = (FileExplorerTreeNode)obj;
						Object o = explorerTreeNode.getUserObject();
						if (o instanceof File)
						{
							File volume = (File)o;
							currVols.add(volume.getPath());
						}
					}
				}
			
				// For example, with C:\ and D:\ listed and sources C:\, E:\data, E:\data, only one
				// E:\data row is added. C:\ is already listed, and the second E:\data is caught by
				// the running currVols list.
				for (int i = 0; i < bsFiles.size(); i++)
				{
					obj = bsFiles.get(i);
					// Non-String entries in the selected sources are skipped.
					if (!(obj instanceof String))
					{
						continue;
					}
		            String volPath = (String)obj;
		            if (currVols.contains(volPath)) 
		            {
		            	continue;  // already in volume list
		            }

		            if (!isPathAllowed(volPath)) { continue; }
		            
		            VolumeRootItem volumeRootItem = new VolumeRootItem(volPath);
		            Icon icon = volumeRootItem.getIcon();
		            explorerTreeNode = new FileExplorerTreeNode(volumeRootItem, backupSet, icon, volPath,
					                                        true, true, getExplorerSetting(), false);
					volumes.add(explorerTreeNode);
					currVols.add(volPath); // and add it to the current vol list so that duplicates won't get added in the same set
				}
			}
		}
	}
	
	/**
	 * Builds a fresh Vector of volume nodes on each call. Every node gets the current backup set
	 * and explorer setting, so this has to run again whenever the set changes.
	 */
	protected void loadVolumes()
	{
		DriveUtil util = EventBus.getDriveUtil();

		File roots[] = JFileTreeExplorer.listRoots();
		
		FileExplorerTreeNode explorerTreeNode;
		Vector volumes = new Vector();
		
		// Without a DriveUtil, SystemFileIcons.filterFiles decides which roots remain, and every
		// remaining root is listed. With a DriveUtil, each root is kept only if its drive type is
		// 3 or 2.
		if (util == null)
		{
			roots = SystemFileIcons.filterFiles(roots);
			
			if (roots != null && roots.length > 0)
			for (int i = 0; i < roots.length; i++)
			{
				Icon icon = SystemFileIcons.getRootIcon(roots[i]);
				explorerTreeNode = new FileExplorerTreeNode(roots[i], backupSet, icon, SystemFileIcons.getDisplayName(roots[i]), true, true, getExplorerSetting(), false);
				volumes.add(explorerTreeNode);
			}
		}
		else
		{
			for (int i = 0; i < roots.length; i++)
			{
                int driveType = util.getDriveType(roots[i].getPath());
                if (driveType == 3 || driveType == 2)
                {	
	    			Icon icon = SystemFileIcons.getRootIcon(roots[i]);
	    			explorerTreeNode = new FileExplorerTreeNode(roots[i], backupSet, icon, SystemFileIcons.getDisplayName(roots[i]), true, true, getExplorerSetting(), false);
	    			volumes.add(explorerTreeNode);
				}
			}
		}
				
		// Extra paths are appended after the detected drives, so they appear below them in the
		// table.
		addExtraPaths(volumes);
		
		volumeTableModel.setRows(volumes);
	}
	
	protected String getSelectMessage()
	{
		return ObcUiResources.resources.getMessage("SELECT_VOLUME_MSG");
	}
	
	/**
	 * Throws to stop a backup. It throws a message-less Exception when a required full backup is
	 * not confirmed, and an exception with the select-volume message when no source is chosen.
	 */
	public void checkBackupAllowed() throws Exception
	{
		String dest = backupSet.getDestination();
		
		if (backupSet.isFullBackupRequired(dest))
		{
			Container c = getTopLevelAncestor();			
			if (c instanceof Dialog)
			{
				// Any result other than 2 counts as not confirmed. If the top-level ancestor is
				// neither a Dialog nor a Frame, no prompt is shown and the check goes on.
				if (JBasicConfirmDialog.confirmOverDialog(
					(Dialog)c,
					ObcUiResources.resources.getMessage("CONFIRM_FULL_BACKUP_TITLE"),
					ObcUiResources.resources.getMessage("CONFIRM_ENFORCE_FULL_BACKUP")) != 2)
				{
					// not confirmed
					throw new Exception();
				}
			}
			else if (c instanceof Frame)
			{	
				if (JBasicConfirmDialog.confirmOverFrame(
					(Frame)c,
					ObcUiResources.resources.getMessage("CONFIRM_FULL_BACKUP_TITLE"),
					ObcUiResources.resources.getMessage("CONFIRM_ENFORCE_FULL_BACKUP")) != 2)
				{
					// not confirmed
					throw new Exception();
				}
			}
		}
		
		// This is checked after the confirmation, so a user can confirm a full backup and still be
		// refused here for having no sources.
		if (backupSet.isSourceEmpty())
		{
			throw new Exception(getSelectMessage());
		}
	}
	
	public void reset() 
	{
	}

	/**
	 * Reloads the volume list, so the rows and the extra paths match the new set.
	 */
	public void setBackupSet(BackupSet backupSet)
	{
		super.setBackupSet(backupSet);
		loadVolumes();
	}

	/**
	 * Static bridge that lets VolumeBuSrcPanelMouseListener reach the private click handler.
	 */
	static void onTableClicked(JWinVolumeBuSrcPanel panel, MouseEvent event)
	{
		panel.handleMouseClick(event);
	}
	
	/////////////////////////////////////////////////////////////////////////
	// inner class VolumeTableCellRenderer
	/////////////////////////////////////////////////////////////////////////
	class VolumeTableCellRenderer extends DefaultTableCellRenderer
	{
		/**
		 * One check box and one panel are shared by every column-0 cell, so each call resets their
		 * state before returning.
		 */
		JCheckBox jTableCellRenderer = new JCheckBox();
		
		protected int selectColumnWidth	= 14;
		Font font = new Font("Dialog", Font.PLAIN, 12);
		
		JPanel panel = null;
		
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			setFont(font);
			setHorizontalAlignment(SwingConstants.LEFT);

			// Other columns, and values that are not nodes, use the plain label from
			// DefaultTableCellRenderer.
			if (column != 0 || !(value instanceof ExplorerTreeNode))
			{
				return component;
			}

			// Set up the selection box
			if (panel == null)
			{
                panel = new JPanel(new BorderLayout());
                jTableCellRenderer.setMargin(new Insets(0, 0, 0, 0));
				jTableCellRenderer.setPreferredSize(new Dimension(selectColumnWidth, selectColumnWidth));
				jTableCellRenderer.setOpaque(false);
			}

			// the box is checked when the volume is in the selected sources
			boolean isActive = false;
			Object userObject = ((ExplorerTreeNode)value).getUserObject();
			if (backupSet != null && userObject instanceof File)
			{
				isActive = backupSet.getSelectedSources().contains(((File)userObject).getPath());
			}
			jTableCellRenderer.setSelected(isActive);

			// Clearing first stops the shared panel from collecting children. Copying the label's
			// background carries the row's selection colour behind the check box.
			panel.removeAll();
			panel.setBackground(getBackground());
			panel.add(jTableCellRenderer, BorderLayout.WEST);
			panel.add(this, BorderLayout.CENTER);
			
			return panel;
		}
	}
}
