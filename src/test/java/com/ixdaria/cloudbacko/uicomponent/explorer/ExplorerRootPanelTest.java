/*
 * Checks that a file backup set's source tree hides its root and shows one non-checkable computer
 * node, whose first child is the system state entry.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.cloudbacko.ui.RestoreItemTable;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ExplorerRootPanelTest
{
	@Test
	void fileSetSourceTreeShowsMyComputerWithTheSystemState() throws Exception
	{
		BackupSet set = new BackupSet();
		set.setID("1");
		ExplorerRootPanel explorer = new ExplorerRootPanel(new RestoreItemTable());
		explorer.load(set);

		assertFalse(explorer.getTree().isRootVisible());
		// The computer node is the only entry under the hidden root; the names checked are
		// resource keys, not translated text.
		assertEquals(1, explorer.getRootNode().getChildCount());
		ExplorerNode computer = (ExplorerNode) explorer.getRootNode().getChildAt(0);
		assertEquals("MY_COMPUTER", computer.toString());
		assertFalse(computer.isCheckable());
		assertEquals("BTYPE_SYSSTATE", computer.getChildAt(0).toString());
	}
}
