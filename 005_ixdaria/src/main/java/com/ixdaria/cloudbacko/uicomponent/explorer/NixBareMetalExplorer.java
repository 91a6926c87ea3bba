/*
 * Explorer panel that shows a bare-metal source as a tree with a visible root and a custom cell
 * renderer. buildTree merges the backup set's selected and deselected source entries into one
 * list. It then builds the root node from a BareMetalNodeProvider over the source and preloads the
 * root's children only when a source was given.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.cloudbacko.core.bset.nixbaremetal.NixBareMetalSource;
import com.ixdaria.cloudbacko.ui.RestoreItemTable;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class NixBareMetalExplorer extends ExplorerBasePanel
{
	/**
	 * The icons are loaded from the classpath once, when the class is initialized, and all
	 * instances share them.
	 */
	protected static final Icon fileIcon = new ImageIcon(NixBareMetalExplorer.class.getResource("/images/system/fs16_file.png"));

	protected static final Icon vgsIcon = new ImageIcon(NixBareMetalExplorer.class.getResource("/images/system/node_linuxBareMetal_vgs.gif"));

	protected static final Icon vgIcon = new ImageIcon(NixBareMetalExplorer.class.getResource("/images/system/node_linuxBareMetal_vg.gif"));

	protected static final Icon pvIcon = new ImageIcon(NixBareMetalExplorer.class.getResource("/images/system/node_linuxBareMetal_pv.gif"));

	protected static final Icon lvIcon = new ImageIcon(NixBareMetalExplorer.class.getResource("/images/system/node_linuxBareMetal_lv.gif"));

	protected NixBareMetalSource nodeConfig;

	public NixBareMetalExplorer(RestoreItemTable vTable, NixBareMetalSource nodeConfig)
	{
		super(vTable);

		// A failure in initView is printed and swallowed, so the panel is still constructed.
		// nodeConfig is set before initView runs.
		try
		{
			this.nodeConfig = nodeConfig;
			initView();
		}
		catch (Exception e)
		{
			// Catch exceptions and print the error message
			e.printStackTrace();
		}
	}

	private void initView()
	{
		tree.setRootVisible(true);
		tree.setCellRenderer(new BareMetalTreeCellRenderer());

		setBorder(null);
	}

	@Override
	protected ExplorerNode buildTree()
	{
		// Make the root node visible and anchored. 
		tree.setRootVisible(true);

		// Collect the selected and deselected source entries of the backup set
		ArrayList aSelList = null;

		// aSelList stays null when there is no backup set or both lists are empty. With selected
		// [a, b] and deselected [c] it becomes [a, b, c]. Copying into a new list keeps addAll
		// from changing the backup set's own list.
		if (backupSet != null)
		{
			List tempList = backupSet.getSelectedSourceList();
			if (tempList != null && tempList.size() > 0)
				aSelList = new ArrayList(tempList);

			tempList = backupSet.getDeselectedSourceList();
			if (tempList != null && tempList.size() > 0)
			{
				if (aSelList == null)
					aSelList = new ArrayList(tempList);
				else
					aSelList.addAll(tempList);
			}
		}

		// Create the root node for the tree.
		BareMetalNodeProvider nodeProvider = new BareMetalNodeProvider(nodeConfig);

		// isRootSelectable supplies both the fifth argument and the last flag.
		BareMetalRootNode rootNode = new BareMetalRootNode(nodeProvider, backupSet, nodeProvider.getRootIcon(), nodeProvider.getRootName(), nodeProvider.isRootSelectable(), nodeProvider.isRootForcedSelectable(), isSelectionEnabled(), nodeProvider.isRootSelectable(), aSelList);

		// Nothing to preload without a source
		if (nodeConfig == null)
		{
			return rootNode;
		}

		// Preload children
		rootNode.preloadChildren();

		return rootNode;
	}

}
