package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.vssdatabase.VSSDatabaseEvent;
import com.ixdaria.cloudbacko.BackupManagerFactory;
import com.ixdaria.cloudbacko.ui.RestoreItemTable;
import com.ixdaria.obcs.FileIcons;
import com.ixdaria.obcs.HyperVBackupManager;

import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.tree.TreePath;

/**
 * Base tree explorer for the browse tree, browse details table, and search details table. The base
 * items are displaying the cluster and Virtual Machine.
 */
public class VMTreeExplorer extends ExplorerBasePanel implements VMTreeConstants
{

	/**
	 * The VSS database event of this explorer.
	 */
	protected VSSDatabaseEvent vssEvent = new VSSDatabaseEvent();
	/**
	 * The backup manager used to retrieve data from the currently selected backup set.
	 */
	protected HyperVBackupManager backupManager = null;

	/**
	 * The constructor of the panel. Creates a new backup set explorer object.
	 */
	public VMTreeExplorer(RestoreItemTable table)
	{
		// Errors while setting up the tree are printed and do not stop construction.
		super(table);

		try
		{
			initTree();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void initTree()
	{
		tree.setRootVisible(true);
		tree.setCellRenderer(new VMTreeCellRenderer());
	}

	/**
	 * Gets the backup manager which provides access to the backup files in the currently selected
	 * backup set.
	 * @throws Exception if the backup manager of the backup set is not a Hyper-V one
	 */
	protected void loadBackupManager() throws Exception
	{
		// Without a backup set, backupManager keeps its current value, which is null on a new
		// explorer.
		if (backupSet == null)
		{
			return;
		}

		// Any manager that is not a Hyper-V one fails here. That failure stops buildTree
		// before any node is built.
		com.ixdaria.obx.core.backup.file.BackupManager tmpManager = BackupManagerFactory.getBackupManager(backupSet);
		// Check to see if the manager is a Hyper-V manager
		if (tmpManager instanceof HyperVBackupManager)
		{
			backupManager = (HyperVBackupManager)tmpManager;
		}
		else
		{
			throw new Exception("[JMSVMTreeExplorer.init] Backup manager is invalid");
		}
	}

	/**
	 * Shows the node in the tree. Expands the tree to reveal the node and selects it.
	 * @param node the node to select
	 */
	@Override
	protected void showNode(ExplorerNode node)
	{
		// Expand the node and reveal it in the tree
		expandNode(node);
		tree.setSelectionPath(new TreePath(node.getPath()));

	}

	/**
	 * Creates the root node of the tree. The root node is a node that represents the data source
	 * that the backup set belongs to and is always visible. Its children are the nodes which
	 * represents the data source nodes included in the backup set.
	 * @return the root node
	 * @throws Exception
	 */
	@Override
	protected ExplorerNode buildTree() throws Exception
	{
		loadBackupManager();

		// The root receives the selected and deselected sources in one list, selected first.
		// Without a backup set the list is null.
		ArrayList<Object> selList = null;
		if (backupSet != null)
		{
			selList = new ArrayList<Object>(backupSet.getSelectedSourceList());
			selList.addAll(backupSet.getDeselectedSourceList());
		}

		// Create the root node for the tree.
		String applicationVersion = (backupSet != null ? backupSet.getApplicationVersion() : "Microsoft Windows Virtualization");
		VMNodeProvider nodeProvider = new VMNodeProvider(this, applicationVersion);
		Icon nodeIcon = VMTreeExplorer.getIcon("ROOT_TYPE", applicationVersion);

		// Create the cluster node as the root of the client
		VMRootNode rootNode = new VMRootNode(this, nodeProvider, backupSet, nodeIcon, applicationVersion, true, false, isSelectionEnabled(), true, selList);
		// Children are preloaded only when a Hyper-V manager was found.
		if (backupManager != null)
		{
			rootNode.preloadChildren();
		}

		return rootNode;
	}

	/**
	 * Indicates whether a given object is a cluster, server, guest or resource node.
	 * @param type the object to check
	 * @return true if the object is one of these nodes, false otherwise
	 */
	protected static boolean isLeafType(Object type)
	{
		// The check tests the node's class, not a type string.
		return (type instanceof VMClusterNode) || (type instanceof VMServerNode) || (type instanceof VMGuestNode) ||
				(type instanceof VMResourceNode);
	}

	/**
	 * Given a node type, it finds the corresponding icon to display in the tree and returns it.
	 * @param type the type of node, represented by its file's extension and type
	 * @return the corresponding icon based on the node type
	 */
	public static Icon getIcon(String type, String obxApplicationVersion)
	{
		// Check for a cluster
		if ("ROOT_TYPE".equals(type))
		{
			// Only this exact version string gets the cluster root icon. Any other version gets
			// the plain root icon.
			return "Microsoft Hyper-V Server R2 (Failover Cluster)".equals(obxApplicationVersion) ? clusterRootIcon : rootIcon;
		}
		else if ("CLUSTER_TYPE".equals(type))
		{
			return clusterIcon;
		}
		// Check for the application servers
		else if ("SERVER_TYPE".equals(type))
		{
			return serverIcon;
		}
		else if ("VM_TYPE".equals(type))
		{
			return vmIcon;
		}
		else if ("T".equals(type))
		{
			return FileIcons.folderIcon;
		}
		else if ("F".equals(type) || "VHDSET_FILE_TYPE".equals(type))
		{
			return vmFileIcon;
		}
		else if ("VHDSET_LINK_TYPE".equals(type))
		{
			return vmFileIcon;
		}
		else if ("VM_RESOURCE_TYPE".equals(type))
		{
			return vmResourceIcon;
		}
		// Check for services
		else if ("DHCP Service".equals(type))
		{
			return dhcpIcon;
		}
		else if ("Distributed Transaction Coordinator".equals(type))
		{
			return dtcIcon;
		}
		else if ("NFS Share".equals(type))
		{
			return nfsIcon;
		}
		else if ("Generic Application".equals(type))
		{
			return genericAppIcon;
		}
		else if ("Generic Script".equals(type))
		{
			return genericScriptIcon;
		}
		else if ("Generic Service".equals(type))
		{
			return genericServiceIcon;
		}
		else if ("IP Address".equals(type) || "IPv6 Address".equals(type) || "IPv6 Tunnel Address".equals(type))
		{
			return ipAddressIcon;
		}
		else if ("iSNS Cluster Resource".equals(type) || "Microsoft iSNS".equals(type))
		{
			return isnsIcon;
		}
		else if ("MSMQTriggers".equals(type) || "Message Queue Triggers".equals(type))
		{
			return msmqTriggersIcon;
		}
		else if ("Message Queuing".equals(type) || "MSMQ".equals(type))
		{
			return msmqIcon;
		}
		else if ("Network Name".equals(type))
		{
			return networkNameIcon;
		}
		else if ("Print Spooler".equals(type))
		{
			return printSpoolerIcon;
		}
		else if ("Physical Disk".equals(type))
		{
			return physicalDiskIcon;
		}
		else if ("Virtual Machine".equals(type))
		{
			return virtualMachineIcon;
		}
		else if ("Virtual Machine Configuration".equals(type))
		{
			return vmConfigIcon;
		}
		else if ("WINS Service".equals(type))
		{
			return winsIcon;
		}
		else if ("VIRTUAL_HARD_DISK_DIR_TYPE".equals(type))
		{
			return vhdDirIcon;
		}
		else if ("VM_DIR_TYPE".equals(type))
		{
			return vmDirIcon;
		}
		else if ("VM_SNAPSHOT_DIR_TYPE".equals(type))
		{
			return vmSnapshotDirIcon;
		}

		// An unknown type returns null, so callers must allow for a node without an icon.
		return null;
	}
}
