/*
 * Builds an index with a Hyper-V host folder holding two VMs and a plain file, then drives
 * VMRestoreExplorer. The test clicks nodes in the tree and calls validateSelection for a normal
 * and a granular restore. It also calls checkWorkingDir with a network share path and a local dir.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.cloudbacko.core.profile.RestoreProfile;
import com.ixdaria.cloudbacko.core.profile.RestoreSet;
import com.ixdaria.cloudbacko.ui.RestoreItemTable;
import com.ixdaria.cloudbacko.ui.restore.JRestoreWizardPanel.InvalidUserSelectException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class VMRestoreExplorerTest
{
	@Test
	void onlyWholeVirtualMachinesAreRestoredAndOneAtATimeWhenGranular(@TempDir File dir) throws Exception
	{
		RestoreSet restoreSet = TestIndex.restoreSet(dir, "h1", new String[] { "/HyperV", "/HyperV/host" }, "2, 5, vm1, VM_TYPE", "2, 6, vm2, VM_TYPE", "2, 7, notes.txt, ");
		RestoreProfile profile = restoreSet.getProfile();
		VMRestoreExplorer explorer = new VMRestoreExplorer(new RestoreItemTable(), restoreSet);

		// in the tree a click picks a virtual machine, and a plain file cannot be picked
		FileTreeNode top = (FileTreeNode) explorer.treePane.rootNode.getChildAt(0);
		top.loadChildren();
		FileTreeNode host = (FileTreeNode) top.getChildAt(0);
		host.loadChildren();
		// notes.txt sorts before the VMs, so child 0 is the plain file and child 1 is vm1.
		FileTreeNode notes = (FileTreeNode) host.getChildAt(0), vm1 = (FileTreeNode) host.getChildAt(1);
		assertFalse(notes.isSelectable());
		// The click on notes.txt selects nothing, and the click on vm1 selects it, leaving vm1's
		// path as the only selection.
		explorer.treePane.onMouseClicked(null, notes);
		explorer.treePane.onMouseClicked(null, vm1);
		assertEquals(List.of("/HyperV/host/vm1"), profile.getSelectedFiles().stream().map(RestoreFile::getFullPath).toList());

		// A plain file beside a VM makes the selection invalid.
		profile.getSelectedFiles().add(notes.getRestoreFile());
		assertThrows(InvalidUserSelectException.class, () -> explorer.validateSelection(restoreSet));
		profile.setSelectedFiles(new ArrayList<RestoreFile>(List.of(vm1.getRestoreFile(), ((FileTreeNode) host.getChildAt(2)).getRestoreFile())));
		// For a granular restore, two VMs together are refused, so only one at a time is accepted.
		restoreSet.setGranularRestore(true);
		assertThrows(InvalidUserSelectException.class, () -> explorer.validateSelection(restoreSet));

		// A network share path is refused as a working dir, while the local temp dir is accepted.
		assertThrows(Exception.class, () -> explorer.checkWorkingDir("\\\\nas\\vms"));
		explorer.checkWorkingDir(dir.getPath());
		profile.getFileBrowser().close();
	}
}
