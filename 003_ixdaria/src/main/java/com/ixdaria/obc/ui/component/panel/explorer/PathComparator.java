/*
 * Orders RestoreFile objects by their mail display name from the restorer, ignoring case. A null
 * file or a null name sorts before non-null ones, and compare casts both arguments to RestoreFile.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.obc.RestoreFile;

import java.util.Comparator;

final class PathComparator implements Comparator
{
	public int compareFiles( RestoreFile rf1, RestoreFile rf2 )
	{
		if ( rf1 == null ) return rf2 == null ? 0 : -1;
		
		String s1 = JMSExchangeMailTreeRestorer.getMailDisplayName( rf1 );
		String s2 = JMSExchangeMailTreeRestorer.getMailDisplayName( rf2 );
		
		if ( s1 == null ) return s2 == null ? 0 : -1;
		if ( s2 == null ) return 1;
		
		return s1.compareToIgnoreCase( s2 );
	}
	
	public int compare( Object o1, Object o2 )
	{
		RestoreFile rf1 = ( RestoreFile ) o1;
		RestoreFile rf2 = ( RestoreFile ) o2;
			
		return compareFiles( rf1, rf2 );
	}
}
