package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.obc.OracleDirEntry;

// Empty Oracle directory entry; it can only be created through a PrivateAccessTag.
class OracleEmptyItem extends OracleDirEntry
{
	private OracleEmptyItem()
	{
		super( "", "", "" );
	}

	/**
	 * Callers need a PrivateAccessTag, which only code in this package can create.
	 */
	OracleEmptyItem( PrivateAccessTag tag )
	{
		this();
	}
}
