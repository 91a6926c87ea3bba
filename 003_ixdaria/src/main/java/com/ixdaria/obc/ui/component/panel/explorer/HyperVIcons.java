/*
 * Shared icon constants for explorer tree nodes. The node_msvm_ images are used for manager,
 * server, cluster, machine, store, vhd and csv nodes, and the node_win_ images for folder and
 * resource nodes. Interface fields are implicitly public, static and final. Each image is
 * therefore loaded once, from the classpath, when the interface is first initialized, and every
 * node that uses it shares the same Icon instance. Code comparing icons by reference should note
 * that several names below are aliases of one object.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import javax.swing.Icon;
import javax.swing.ImageIcon;

interface HyperVIcons
{
	static final Icon hyperVMgrIcon = new ImageIcon(HyperVIcons.class.getResource("/images/node_msvm_Hyper-VMgr.gif"));

	static final Icon virtualizationSvrIcon = new ImageIcon(HyperVIcons.class.getResource("/images/node_msvm_VirtualizationSvr.gif"));

	static final Icon clusterMgrIcon = new ImageIcon(HyperVIcons.class.getResource("/images/node_msvm_ClusterMgr.gif"));

	static final Icon clusterIcon = new ImageIcon(HyperVIcons.class.getResource("/images/node_msvm_Cluster.gif"));

	static final Icon vmIcon = new ImageIcon(HyperVIcons.class.getResource("/images/node_msvm_vm.gif"));

	/**
	 * The same object as vmIcon, so a running machine cannot be told from the plain machine icon
	 * by reference; only the offline state has its own image.
	 */
	static final Icon vmOnlineIcon = vmIcon;

	static final Icon vmOfflineIcon = new ImageIcon(HyperVIcons.class.getResource("/images/node_msvm_vm-offline.gif"));

	static final Icon initialStoreIcon = new ImageIcon(HyperVIcons.class.getResource("/images/node_msvm_InitialStore.gif"));

	/**
	 * Folder icons, drawn from the node_win_ images.
	 */
	static final Icon resFolderIcon = new ImageIcon(HyperVIcons.class.getResource("/images/node_win_fResource.gif"));
	
	static final Icon snapshotFolderIcon = new ImageIcon(HyperVIcons.class.getResource("/images/node_win_fSnapshot.gif"));

	static final Icon vhdFolderIcon = new ImageIcon(HyperVIcons.class.getResource("/images/node_win_fCSV.gif"));

	static final Icon vmFolderIcon = new ImageIcon(HyperVIcons.class.getResource("/images/node_win_fVM.gif"));
	
	/**
	 * Icons for the cluster resource types, one image for each type.
	 */
	static final Icon cliAccessPointResIcon = new ImageIcon(HyperVIcons.class.getResource("/images/node_win_CliAccessPoint.gif"));

	static final Icon genericAppResIcon = new ImageIcon(HyperVIcons.class.getResource("/images/node_win_GenericApp.gif"));

	static final Icon genericScriptResIcon = new ImageIcon(HyperVIcons.class.getResource("/images/node_win_GenericScript.gif"));

	static final Icon genericSvcResIcon = new ImageIcon(HyperVIcons.class.getResource("/images/node_win_GenericService.gif"));

	static final Icon dhcpSvcResIcon = new ImageIcon(HyperVIcons.class.getResource("/images/node_win_DHCPSvr.gif"));
	
	static final Icon diskResIcon = new ImageIcon(HyperVIcons.class.getResource("/images/node_win_Disk.gif"));
	
	static final Icon dtcResIcon = new ImageIcon(HyperVIcons.class.getResource("/images/node_win_DTC.gif"));
	
	static final Icon ipAddressResIcon = new ImageIcon(HyperVIcons.class.getResource("/images/node_win_IPAddress.gif"));
	
	static final Icon iSNSResIcon = new ImageIcon(HyperVIcons.class.getResource("/images/node_win_iSNSSvr.gif"));
	
	static final Icon msgQueueTriggerResIcon = new ImageIcon(HyperVIcons.class.getResource("/images/node_win_MsgQueueTrigger.gif"));
	
	static final Icon msgQueuingResIcon = new ImageIcon(HyperVIcons.class.getResource("/images/node_win_MsgQueuing.gif"));
	
	static final Icon nfsShareResIcon = new ImageIcon(HyperVIcons.class.getResource("/images/node_win_NFSShare.gif"));
	
	static final Icon printSpoolerResIcon = new ImageIcon(HyperVIcons.class.getResource("/images/node_win_PrintSvr.gif"));
	
	/**
	 * Also the same object as vmIcon, so a machine resource and a machine node look identical.
	 */
	static final Icon vmResIcon = vmIcon;

	static final Icon vmConfigResIcon = new ImageIcon(HyperVIcons.class.getResource("/images/node_win_VMConfig.gif"));
	
	static final Icon winsSvcResIcon = new ImageIcon(HyperVIcons.class.getResource("/images/node_win_WINSSvr.gif"));
	
	static final Icon vhdIcon = new ImageIcon(HyperVIcons.class.getResource("/images/node_msvm_vhd.gif"));

	static final Icon csvIcon = new ImageIcon(HyperVIcons.class.getResource("/images/node_msvm_csv.gif"));
}
