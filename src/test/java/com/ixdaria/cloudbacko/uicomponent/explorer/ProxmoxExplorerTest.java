/*
 * The first test registers a stub Proxmox VE client on a local port with two VMs on two hosts. It
 * loads the source tree for a multi-host set whose selection holds one live VM and one VM on a
 * host, pve3, that the cluster lacks. The tree must show both live hosts and the missing one, and
 * userSelect must toggle selections in the set's list. The second test builds a restore index
 * through TestIndex with a disk under a VM folder. It checks that a restore to another place
 * accepts the whole VM and refuses the disk alone.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.pve.PveSource;
import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.cloudbacko.core.profile.RestoreProfile;
import com.ixdaria.cloudbacko.core.profile.RestoreSet;
import com.ixdaria.cloudbacko.ui.RestoreItemTable;
import com.ixdaria.cloudbacko.ui.restore.JRestoreWizardPanel.InvalidUserSelectException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.pve.PveClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ProxmoxExplorerTest
{
	@Test
	void sourceTreeListsTheClustersHostsMachinesAndSelectedMachinesThatAreGone() throws Exception
	{
		// The stub answers for this host and port, and PveSource below connects to it. Port 18007
		// has no stub, so the last load cannot connect.
		PveClient cluster = PveClient.register("localhost", 18006);
		cluster.addVm("pve1", 100, "web", "scsi0", "scsi1");
		cluster.addVm("pve2", 101, "db", "virtio0");
		BackupSet set = new BackupSet();
		set.setID("pve");
		set.setMultipleHostBackupSet(true);
		// Selected entries take the form ProxmoxVE/NODE@host/VM@name.
		set.getSelectedSourceList().add("ProxmoxVE/NODE@pve1/VM@web");
		set.getSelectedSourceList().add("ProxmoxVE/NODE@pve3/VM@old");
		ProxmoxTreeExplorer explorer = new ProxmoxTreeExplorer(new RestoreItemTable(), new PveSource(1, "localhost", 18006));
		explorer.load(set);

		ExplorerNode root = explorer.getRootNode();
		assertEquals("ProxmoxVE", root.toString());
		// The live hosts pve1 and pve2 come first, followed by pve3, built from the selection
		// alone.
		assertEquals(List.of("pve1", "pve2", "pve3"), List.of(root.getChildAt(0).toString(), root.getChildAt(1).toString(), root.getChildAt(2).toString()));
		ExplorerNode pve1 = (ExplorerNode) root.getChildAt(0), gone = (ExplorerNode) root.getChildAt(2);
		pve1.loadChildren();
		ExplorerNode web = (ExplorerNode) pve1.getChildAt(0);
		// web is shown as selected because of the saved entry, and its host reports partial.
		assertTrue(web.isSelected());
		assertTrue(pve1.isPartial());
		gone.loadChildren();
		assertEquals("old", gone.getChildAt(0).toString());
		// The VM under the missing host is built from its saved path, with a ProxmoxNodeInfo as
		// its user object.
		assertInstanceOf(ProxmoxNodeInfo.class, ((ExplorerNode) gone.getChildAt(0)).getUserObject());

		// Selecting the already selected web removes its entry, leaving only the entry for the
		// missing host.
		explorer.userSelect(web);
		assertEquals(List.of("ProxmoxVE/NODE@pve3/VM@old"), set.getSelectedSourceList());
		assertThrows(java.net.ConnectException.class, () -> new ProxmoxTreeExplorer(new RestoreItemTable(), new PveSource(2, "localhost", 18007)).load(set));
	}

	@Test
	void restoreToAnotherPlaceTakesWholeMachinesOnly(@TempDir File dir) throws Exception
	{
		// The folders get ids 1 to 3. The disk row has parent 3 (VM@web), id 5 and name
		// DISK@scsi0.
		RestoreSet restoreSet = TestIndex.restoreSet(dir, "pve", new String[] { "/ProxmoxVE", "/ProxmoxVE/NODE@pve1", "/ProxmoxVE/NODE@pve1/VM@web" }, "3, 5, DISK@scsi0, ");
		RestoreProfile profile = restoreSet.getProfile();
		ProxmoxRestoreExplorer explorer = new ProxmoxRestoreExplorer(new RestoreItemTable(), restoreSet);
		FileTreeNode top = (FileTreeNode) explorer.treePane.rootNode.getChildAt(0);
		top.loadChildren();
		FileTreeNode host = (FileTreeNode) top.getChildAt(0);
		assertEquals("pve1", host.toString());
		host.loadChildren();
		FileTreeNode vm = (FileTreeNode) host.getChildAt(0);
		vm.loadChildren();
		RestoreFile disk = ((FileTreeNode) vm.getChildAt(0)).getRestoreFile();

		restoreSet.setAlternateRestore(true);
		profile.setSelectedFiles(new ArrayList<RestoreFile>(List.of(disk)));
		// A lone disk is refused for an alternate restore, while the VM itself is accepted.
		assertThrows(InvalidUserSelectException.class, () -> explorer.validateSelection(restoreSet));
		profile.setSelectedFiles(new ArrayList<RestoreFile>(List.of(vm.getRestoreFile())));
		explorer.validateSelection(restoreSet);
		profile.getFileBrowser().close();
	}
}
