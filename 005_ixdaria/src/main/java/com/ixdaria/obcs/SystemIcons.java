package com.ixdaria.obcs;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Icons of the local system's nodes in the explorers (the computer and its drives).
 */
public class SystemIcons
{
	public static final Icon computerIcon = new ImageIcon(SystemIcons.class.getResource("/images/system/node_computer.gif"));

	public static final Icon driveIcon = new ImageIcon(SystemIcons.class.getResource("/images/system/node_drive.gif"));
}
