/*
 * An ImageIcon loaded from a URL that also holds a running icon and a suspended icon. The getters
 * return both icons unchanged.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class PowerStateIcon extends ImageIcon
{
	protected Icon runningIcon = null;
	protected Icon suspendedIcon = null;

	/**
	 * The running icon comes before the suspended icon in the argument list, and neither is
	 * checked for null.
	 */
	public PowerStateIcon(URL icoUrl, Icon runningIco, Icon suspendedIco)
	{
		super(icoUrl);
		runningIcon = runningIco;
		suspendedIcon = suspendedIco;
	}

	public Icon getRunningIcon()
	{
		return runningIcon;
	}

	public Icon getSuspendedIcon()
	{
		return suspendedIcon;
	}
}
