/*
 * Explorer tree node for Oracle restore browsing, whose user object is an OracleDirEntry, a File
 * or an OracleBackupItem. loadFiles gathers the container databases and tablespace names of a
 * directory entry from the explorer's oracleSource. It then adds an ExplorerFile for each selected
 * path not yet covered, and populateChildren turns each gathered object into a child node. Each
 * lazy child receives the selected paths under it, so deeper levels repeat the same steps.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.OracleBackupItem;
import com.ixdaria.obc.OracleDBBackupEngine;
import com.ixdaria.obc.OracleDirEntry;
import com.ixdaria.obc.ui.ActionHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.Icon;

public class OracleExplorerNode extends ExplorerTreeNode
{
	private final JOracleTreeExplorer explorer;

	protected ArrayList children = null;

	protected ArrayList paths = null;

	public OracleExplorerNode( final JOracleTreeExplorer explorer, Object ui, BackupSet profile, Icon oIcon, String str, boolean cacheChildren, boolean populateChildren, boolean visible, boolean selectable, ArrayList paths )
	{
		super( ui, profile, oIcon, str, cacheChildren, populateChildren, visible, selectable );
		this.explorer = explorer;
		this.paths = paths;
	}

	protected String getPath2()
	{
		Object ui = userObject;
		return getPathOf( ui );
	}

	/**
	 * A File gives its own path, and a backup item gives its full path for the value of
	 * backupSPFile(). Any other object, including an OracleDirEntry, has a null path.
	 */
	protected String getPathOf( Object oFile )
	{
		if ( oFile instanceof File )
		{
			File file = (File) oFile;
			return file.getPath();
		}

		if ( oFile instanceof OracleBackupItem )
		{
			OracleBackupItem item = (OracleBackupItem) oFile;
			return item.getFullPath( OracleDBBackupEngine.backupSPFile() );
		}

		return null;
	}

	/**
	 * Creates a tree node for each entry of the children list. Directory entries and directories get lazy nodes.
	 */
	protected void populateChildren()
	{
		loadFiles(); // create a list 'children' from back end object.

		if ( children == null )
			return;

		for ( int i = 0; i < children.size(); i++ )
		{
			Object oChild = children.get( i ); // back end object.
			boolean bLazy = false;
			// Directory entries are always lazy and Files only when they are directories; every
			// other object, such as a backup item, is created non-lazy.
			if ( oChild instanceof OracleDirEntry )
			{
				bLazy = true;
			}
			else if ( oChild instanceof File )
			{
				File file = (File) oChild;
				bLazy = file.isDirectory();
			}

			ExplorerTreeNode oNode = createChild( oChild, bLazy ); // explorer node object
			add( oNode );
		}
	}

	public int getFileCount()
	{
		loadFiles();
		return children == null ? 0 : children.size();
	}

	/**
	 * @param sPath The path to look up
	 * @return true if sPath equals the path of a node in the children list or lies under it.
	 */
	protected boolean isPathInItemList( String sPath )
	{
		if ( sPath == null )
			throw new NullPointerException( "[JOracleTreeExplorer][isPathInItemList] sPath is NULL" );

		// The separator is the character after this node's path in sPath, and when that character
		// is not a slash or backslash the answer is false.
		String parent_path = getPath2();
		String sep = findPathSeparator( parent_path, sPath );

		if ( sep == null )
			return false;

		String child_path;

		if ( children != null )
		{
			for ( int i = 0; i < children.size(); i++ )
			{
				Object oChild = children.get( i );
				child_path = getPathOf( oChild );

				// end with file separator?
				if ( ( sPath.equals( child_path ) ) || sPath.startsWith( child_path + sep ) )
					return true; // TRUE: We don't need to check further if sPath exist inside our item list.
			}
		}
		return false;
	}

	/**
	 * Converts a path under this node into an ExplorerFile for its direct child on that path.
	 *
	 * @param sPath The path to convert
	 * @return An ExplorerFile for the direct child, which is a directory if sPath goes deeper; null if sPath is not under this node.
	 */
	protected Object createChildFromPath( String sPath )
	{
		if ( sPath == null || sPath.length() == 0 )
			return null;

		// Example: base db and sPath db/ts/file with separator / give the child db/ts, marked as a
		// directory because a token follows ts.
		String base_path = getPath2(), child_path = sPath;
		String this_sep = findPathSeparator( base_path, sPath );
		if ( this_sep == null )
			return null;

		// end with file separator?
		if ( child_path.equals( base_path ) || !child_path.startsWith( base_path + this_sep ) )
			return null;

		String[] tokens = StringUtil.split( child_path, this_sep );
		String[] tok2 = StringUtil.split( base_path, this_sep );
		return new ExplorerFile( base_path + this_sep + tokens[ tok2.length ], tokens.length > ( tok2.length + 1 ) );
	}

	protected String findPathSeparator( String sPath1, String sPath2 )
	{
		// With an empty base path the separator is guessed from sPath, preferring / over \.
		// Otherwise it must be the character right after the base path, so sPath must be longer
		// than the base.
		if ( sPath1.length() == 0 )
		{
			if ( sPath2.indexOf( '/' ) != -1 )
				return String.valueOf( '/' );
			else if ( sPath2.indexOf( '\\' ) != -1 )
				return String.valueOf( '\\' );
			else
				return null;
		}

		// the separator is the character that follows the base path
		String separator = "";
		char ret = sPath2.charAt( sPath1.length() );
		if ( ret == '/' || ret == '\\' )
			return String.valueOf( ret );
		else
			return null;
	}

	protected synchronized void loadFiles()
	{
		if ( filesListed )
			return;

		// Without a user object nothing is listed, and filesListed stays false.
		if ( userObject == null )
		{
			children = null;
			return;
		}

		children = null;

		if ( userObject instanceof OracleDirEntry )
		{
			// Container databases are added before tablespace names, which fixes the order of the
			// children.
			children = new ArrayList();

			OracleDirEntry file = (OracleDirEntry) userObject;
			try
			{
				ArrayList alFiles = explorer.oracleSource.getContainerDBs( file );
				if ( alFiles != null )
				{
					Object oFile = null;
					for ( Iterator oEnum = alFiles.iterator(); oEnum.hasNext(); )
					{
						oFile = oEnum.next();
						children.add( oFile );
					}
				}

				alFiles = explorer.oracleSource.getTablespaceNames( file );
				if ( alFiles != null )
				{
					Object oFile = null;
					for ( Iterator oEnum = alFiles.iterator(); oEnum.hasNext(); )
					{
						oFile = oEnum.next();
						children.add( oFile );
					}
				}
			}
			catch ( Exception e )
			{
				// A failure keeps whatever was gathered before it and is reported to the owner.
				ActionHandler.showInfoMessage( explorer.owner, e.getMessage() );
			}
		}

		if ( paths != null && paths.size() > 0 )
		{
			String path = "";
			for ( Iterator oEnum = paths.iterator(); oEnum.hasNext(); )
			{
				path = (String) oEnum.next();
				// Paths equal to this node's path, or already covered by a gathered child, are
				// skipped so an item is not shown twice.
				if ( !path.equals( getPath2() ) && !isPathInItemList( path ) )
				{
					Object oNode = createChildFromPath( path ); // create a back end object.
					if ( oNode == null )
						continue;

					if ( children == null )
						children = new ArrayList();

					children.add( oNode );
				}
			}
		}

		// filesListed is set only when something was gathered, so an empty result is listed again
		// on the next call.
		if ( children == null )
			return;

		filesListed = true;
	}

	/**
	 * Fills alOut with up to iMaxCount child nodes starting at index iStart and returns
	 * getFileCount, the gathered-object count, not the number added; bad arguments return -1.
	 * Example: with 5 children, iStart 3 and iMaxCount 10, two nodes are added and 5 is returned.
	 */
	public int loadChildren( Collection alOut, int iStart, int iMaxCount )
	{
		if ( alOut == null || iStart < 0 || iMaxCount <= 0 )
			return -1;

		populate();

		int iChildren = 0;
		int iTotal = getChildCount();

		if ( iStart < iTotal )
		{
			for ( int i = iStart; i < iTotal && iChildren < iMaxCount; i++ )
			{
				alOut.add( getChildAt( i ) );
				iChildren++;
			}
		}

		return getFileCount();
	}

	protected ExplorerTreeNode createChild( Object oObject, boolean bLazy )
	{
		String sName = "";

		if ( oObject instanceof File )
		{
			File file = (File) oObject;
			sName = FileUtil.getLeafName( file.getPath() );
		}
		if ( oObject instanceof OracleBackupItem )
		{
			sName = ( (OracleBackupItem) oObject ).getLeafName();
		}

		ArrayList paths = new ArrayList();

		// Only lazy children get the selected paths that start with their own path, and here no
		// separator is required after the prefix.
		if ( bLazy && this.paths != null && this.paths.size() > 0 )
		{
			String parentPath = getPathOf( oObject );
			if ( parentPath != null && !"".equals( parentPath ) )
			{
				String currNodePath = "";
				for ( Iterator oEnum1 = this.paths.iterator(); oEnum1.hasNext(); )
				{
					currNodePath = (String) oEnum1.next();

					if ( currNodePath == null || "".equals( currNodePath ) )
						continue;

					if ( !currNodePath.equals( parentPath ) )
					{
						if ( currNodePath.startsWith( parentPath ) )
							paths.add( currNodePath );
					}
				}
			}
		}

		// select the icon
		Icon oIcon;
		// Directory ExplorerFiles and directory entries use the pluggable-database icon, other
		// ExplorerFiles use their own icon, and everything else uses the tablespace icon.
		if ( oObject instanceof ExplorerFile )
		{
			ExplorerFile newFile = (ExplorerFile) oObject;
			if ( newFile.isDirectory() )
				oIcon = JOracleTreeExplorer.OraclePluggableDBIcon;
			else
				oIcon = newFile.getIcon();
		}
		else if ( oObject instanceof OracleDirEntry )
		{
			oIcon = JOracleTreeExplorer.OraclePluggableDBIcon;
		}
		else
		{
			oIcon = JOracleTreeExplorer.TablespaceIcon;
		}

		OracleExplorerNode node = new OracleExplorerNode( explorer, oObject, handler, oIcon, sName, bLazy, true, isVisible(), bLazy, paths );

		return node;
	}
}
