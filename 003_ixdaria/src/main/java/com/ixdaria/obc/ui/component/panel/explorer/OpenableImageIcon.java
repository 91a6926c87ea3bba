/*
 * Image icon that can carry a second icon for the open state; getOpenIcon returns null when only a
 * location is given.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class OpenableImageIcon extends ImageIcon
{
	protected Icon openIcon = null;

	public OpenableImageIcon(URL loc)
	{
		super(loc);
	}

	public OpenableImageIcon(URL loc, Icon openIcon)
	{
		this(loc);
		this.openIcon = openIcon;
	}

	public Icon getOpenIcon()
	{
		return this.openIcon;
	}
}
