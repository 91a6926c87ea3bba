/*
 * Runs the owning JShortcutItem's shortcut on each mouse click and does nothing while that item's
 * shortcut checkbox is unchecked, whatever the button or click count.
 */
package com.ixdaria.obc.ui.component;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ShortcutItemClickListener extends MouseAdapter
{
	private final JShortcutItem item;

	ShortcutItemClickListener(JShortcutItem item)
	{
		super();
		this.item = item;
	}

	/* (non-Javadoc)
	 * 
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent) */
	public void mouseClicked(MouseEvent e)
	{
		if (!item.jShortcutCheckBox.isChecked())
		{
			return;
		}
		item.runShortcut();
	}

}
