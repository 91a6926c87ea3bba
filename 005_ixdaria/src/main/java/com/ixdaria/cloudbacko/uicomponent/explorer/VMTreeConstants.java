/*
 * Holds the Hyper-V tree icons as interface constants, which Java makes public, static and final.
 * Each image is therefore loaded once, when the interface is first used, and shared by every tree
 * that reads it.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.obcs.IconLoader;

import javax.swing.Icon;

/** Icons of the Hyper-V source tree: the root, clusters, servers, virtual machines, their files and cluster resources. */
public interface VMTreeConstants
{
	Icon rootIcon = IconLoader.getIcon("/images/node_msvm_Hyper-VMgr.gif");

	Icon clusterRootIcon = IconLoader.getIcon("/images/node_msvm_ClusterMgr.gif");

	Icon clusterIcon = IconLoader.getIcon("/images/node_msvm_Cluster.gif");

	Icon serverIcon = IconLoader.getIcon("/images/node_msvm_VirtualizationSvr.gif");

	Icon vmIcon = IconLoader.getIcon("/images/node_msvm_vm.gif");

	Icon vmFileIcon = IconLoader.getIcon("/images/node_msvm_vhd.gif");

	/**
	 * This is the very same object as vmIcon, so resources look like virtual machines and an
	 * identity check cannot tell the two apart.
	 */
	Icon vmResourceIcon = vmIcon;

	/**
	 * From here on the icons use the node_win images, one for each kind of cluster resource.
	 */
	Icon dhcpIcon = IconLoader.getIcon("/images/node_win_DHCPSvr.gif");

	Icon dtcIcon = IconLoader.getIcon("/images/node_win_DTC.gif");

	Icon nfsIcon = IconLoader.getIcon("/images/node_win_NFSShare.gif");

	Icon genericAppIcon = IconLoader.getIcon("/images/node_win_GenericApp.gif");

	Icon genericScriptIcon = IconLoader.getIcon("/images/node_win_GenericScript.gif");

	Icon genericServiceIcon = IconLoader.getIcon("/images/node_win_GenericService.gif");

	Icon ipAddressIcon = IconLoader.getIcon("/images/node_win_IPAddress.gif");

	Icon isnsIcon = IconLoader.getIcon("/images/node_win_iSNSSvr.gif");

	Icon msmqTriggersIcon = IconLoader.getIcon("/images/node_win_MsgQueueTrigger.gif");

	Icon msmqIcon = IconLoader.getIcon("/images/node_win_MsgQueuing.gif");

	Icon networkNameIcon = IconLoader.getIcon("/images/node_win_CliAccessPoint.gif");

	Icon printSpoolerIcon = IconLoader.getIcon("/images/node_win_PrintSvr.gif");

	Icon physicalDiskIcon = IconLoader.getIcon("/images/node_win_Disk.gif");

	/**
	 * This too is the same instance as vmIcon.
	 */
	Icon virtualMachineIcon = vmIcon;

	Icon vmConfigIcon = IconLoader.getIcon("/images/node_win_VMConfig.gif");

	Icon winsIcon = IconLoader.getIcon("/images/node_win_WINSSvr.gif");

	Icon vhdDirIcon = IconLoader.getIcon("/images/node_win_fCSV.gif");

	Icon vmDirIcon = IconLoader.getIcon("/images/node_win_fVM.gif");

	Icon vmSnapshotDirIcon = IconLoader.getIcon("/images/node_win_fSnapshot.gif");
}
