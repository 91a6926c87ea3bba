/*
 * Checks that CloudSourceItem carries an icon, that the Microsoft 365 item uses the shared
 * m365Icon, and that CloudSourceCellRenderer returns itself for a list cell with an
 * ItemContentPanel child named after the item's label.
 */
package com.ixdaria.obcs;

import org.junit.jupiter.api.Test;

import javax.swing.JList;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

class CloudSourceCellRendererTest
{
	@Test
	void rendersACloudSourceWithItsIcon()
	{
		CloudSourceItem file = new CloudSourceItem("Files", "f", "FILE");
		CloudSourceItem m365 = new CloudSourceItem("Microsoft 365", "m", "M365");
		assertNotNull(file.getIcon());
		assertSame(CloudSourceItem.m365Icon, m365.getIcon());

		CloudSourceCellRenderer renderer = new CloudSourceCellRenderer();
		// The renderer hands back itself as the cell component.
		assertSame(renderer, renderer.getListCellRendererComponent(new JList<Object>(), file, 0, true, false));
		assertEquals("Files", ((ItemContentPanel) renderer.getComponent(0)).getName());
	}
}
