package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.afc.ui.SystemFileIcons;
import com.ixdaria.obc.RestoreFile;
import com.ixdaria.obc.Snapshot;

import java.util.Map;

import javax.swing.Icon;

/**
 * The VMware restore tree: the icon of each kind of entry its backups list (the hypervisor, the
 * virtual machines and their files), and the names virtual machines are shown by.
 */
public class JVMwareTreeRestorer
{
	public static Icon getNodeIcon(String jobType, String extType)
	{
		if ("HYPERVISOR_NODE".equals(extType))
			return HyperVIcons.virtualizationSvrIcon;
		if ("VMFOLDER_NODE".equals(extType))
			return HyperVIcons.vmIcon;
		if ("VMFILE_NODE".equals(extType))
			return HyperVIcons.vhdIcon;
		return SystemFileIcons.getPathIcon(jobType);
	}

	/**
	 * A virtual machine's folder is shown by the machine's name its backup kept (vmName in the
	 * permission field), when the listing gave it no name.
	 */
	public static void prepareRestoreFile(RestoreFile rf)
	{
		if (rf == null || !"VMFOLDER_NODE".equals(rf.getExtType()))
			return;
		if (rf.getDisplayName() != null && !"".equals(rf.getDisplayName().trim()))
			return;
		try
		{
			Map attrs = Snapshot.parsePmit(rf.getFilePermission());
			Object vmName = (attrs == null ? null : attrs.get("vmName"));
			if (vmName != null)
				rf.setDisplayName(vmName.toString());
		}
		catch (Exception e)
		{
		}
	}
}
