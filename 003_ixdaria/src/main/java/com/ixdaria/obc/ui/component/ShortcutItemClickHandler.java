/*
 * Runs the owning JShortcutItem's shortcut when the item is clicked, but only while its shortcut
 * checkbox is checked.
 */
package com.ixdaria.obc.ui.component;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ShortcutItemClickHandler extends MouseAdapter
{
	private final JShortcutItem item;
	
	ShortcutItemClickHandler(JShortcutItem com)
	{
		this.item = com;
	}
	
	public void mouseClicked(MouseEvent e)
	{
		if(!item.jShortcutCheckBox.isChecked())
		{
			return;
		}
		item.runShortcut();
	}

}
