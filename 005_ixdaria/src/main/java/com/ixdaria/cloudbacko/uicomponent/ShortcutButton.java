package com.ixdaria.cloudbacko.uicomponent;

import javax.swing.Icon;
import javax.swing.JToggleButton;

/**
 * A button of a page's shortcut bar that shows one kind of item; it stays pressed while its kind
 * is shown.
 */
public class ShortcutButton extends JToggleButton
{
	public void setShortcutIcon(Icon icon)
	{
		setIcon(icon);
	}

	public void setShortcutText(String text)
	{
		setText(text);
	}
}
