package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.afc.lotus.LotusFile;

/**
 * A pseudo LotusFile object when listing children results in more than 1 level and the 
 * immediate level objects is filtered and only its deep child object are shown.
 */
public class LotusChildFile extends LotusFile
{
	public LotusChildFile(String sName, String sParentPath, boolean isDir)
	{	
		// Folders carry the "$DIR" type. The full path joins parent and name with a backslash.
		super(sName, isDir? "$DIR" : "", "", 0L, sParentPath + "\\" + sName);
	}
}
