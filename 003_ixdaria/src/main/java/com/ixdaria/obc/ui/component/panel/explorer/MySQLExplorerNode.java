package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.obc.BackupSet;

import javax.swing.Icon;

/**
 * Provides the restore explorer tree node implementation for MySQL restore tree browser.
 */
public class MySQLExplorerNode extends ExplorerTreeNode
{
	private final JMySQLTreeExplorer explorer;

	/**
	 * Construct an explorer node of the MySQL restore tree browser.
	 * @param explorer Restore tree browser that owns this node.
	 * @param userObj User object of this node.
	 * @param profile Backup profile of the restore.
	 * @param icon Icon to be shown by this tree node.
	 * @param text Text of this tree node.
	 */
	public MySQLExplorerNode( final JMySQLTreeExplorer explorer, Object userObj, BackupSet profile, Icon icon, String text, boolean lazy, boolean enabled )
	{
		// In the argument order the other explorer nodes use, lazy fills the cache flag, enabled
		// fills the visible flag, and the node is never selectable.
		super( userObj, profile, icon, text, lazy, true, enabled, false );

		this.explorer = explorer;
	}

	/**
	 * This node creates no children.
	 */
	protected ExplorerTreeNode createChild( Object oObject, boolean bLazy )
	{
		return null;
	}

	/**
	 * This node has no children to populate.
	 */
	protected void populateChildren()
	{

	}
}
