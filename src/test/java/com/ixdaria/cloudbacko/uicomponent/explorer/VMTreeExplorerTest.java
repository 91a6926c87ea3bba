/*
 * Builds a backup set with one virtual machine's disk selected and a second machine deselected. It
 * checks that the explorer refuses to load before a backup manager is registered for the set, and
 * that once one is, the explorer shows both machines. It also checks that when the user selects
 * the deselected machine, its entry moves from the deselected list to the selected one.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.cloudbacko.AppContext;
import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.cloudbacko.ui.RestoreItemTable;
import com.ixdaria.obcs.HyperVBackupManager;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class VMTreeExplorerTest
{
	@Test
	void hyperVSourceTreeShowsTheSetsMachinesAndTogglesThem() throws Exception
	{
		String root = "Microsoft Windows Virtualization";
		BackupSet set = new BackupSet();
		set.setID("hv");
		set.getSelectedSourceList().add(root + "\\vm1\\disk.vhdx");
		set.getDeselectedSourceList().add(root + "\\vm2");
		VMTreeExplorer explorer = new VMTreeExplorer(new RestoreItemTable());
		// Loading needs a backup manager registered for the set, so this first load is expected to
		// throw.
		assertThrows(Exception.class, () -> explorer.load(set));

		AppContext.setBackupManager(set, new HyperVBackupManager(set));
		explorer.load(set);
		ExplorerNode top = explorer.getRootNode();
		assertEquals(2, top.getChildCount());
		ExplorerNode vm1 = (ExplorerNode) top.getChildAt(0);
		assertEquals("vm1", vm1.toString());
		assertInstanceOf(VMGuestNode.class, vm1.getUserObject());
		// vm1 counts as partial because only a path below it, its disk, is in the selected list.
		assertTrue(vm1.isPartial());
		vm1.loadChildren();
		assertInstanceOf(VMResourceNode.class, ((ExplorerNode) vm1.getChildAt(0)).getUserObject());

		// Selecting vm2 takes its entry out of the deselected list and puts the same path in the
		// selected list.
		explorer.userSelect((ExplorerNode) top.getChildAt(1));
		assertTrue(set.getSelectedSourceList().contains(root + "\\vm2"));
		assertTrue(set.getDeselectedSourceList().isEmpty());
	}
}
