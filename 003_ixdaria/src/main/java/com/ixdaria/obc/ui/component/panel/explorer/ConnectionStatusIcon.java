/*
 * An ImageIcon loaded from a URL that also carries two alternate icons, one for a not-responding
 * state and one for a disconnected state. The getters return these icons exactly as given.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ConnectionStatusIcon extends ImageIcon
{
	protected Icon disconnectedIcon = null;
	protected Icon notRespondingIcon = null;

	/**
	 * The not-responding icon comes before the disconnected icon in the argument list, and neither
	 * is checked for null.
	 */
	public ConnectionStatusIcon(URL icoUrl, Icon notRespondingIco, Icon disconnectedIco)
	{
		super(icoUrl);
		notRespondingIcon = notRespondingIco;
		disconnectedIcon = disconnectedIco;
	}

	public Icon getDisconnectedIcon()
	{
		return disconnectedIcon;
	}

	public Icon getNotRespondingIcon()
	{
		return notRespondingIcon;
	}
}
