/*
 * Explorer file entry for a volume path given as a string. Its icon is always the root icon for
 * C:\, whatever path it holds.
 */
package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.afc.ui.SystemFileIcons;
import com.ixdaria.obc.ui.component.panel.explorer.ExplorerFile;

import javax.swing.Icon;

public class VolumeRootItem extends ExplorerFile 
{
	public VolumeRootItem(String volume)
	{
		super(volume, true);
	}
	
	public Icon getIcon()
	{
		return SystemFileIcons.getRootIconForPath("C:\\");
	}
}
