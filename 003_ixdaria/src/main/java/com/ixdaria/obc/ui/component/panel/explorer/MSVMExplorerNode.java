/*
 * Explorer tree node for Hyper-V virtual machine browsing, whose user object is a
 * MSVMManager$Node. loadFiles lists the children of this node's selection path through the
 * explorer's vmManager once. populateChildren then adds a back-end node for each selected path
 * that the list does not already cover, and wraps each back-end node in a child tree node. Each
 * child receives the selected paths that lie under it, so deeper levels repeat the same steps.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.afc.microsoft.MSVMExpt;
import com.ixdaria.afc.microsoft.MSVMManager$ClusterNode;
import com.ixdaria.afc.microsoft.MSVMManager$Node;
import com.ixdaria.afc.microsoft.MSVMManager$ServerNode;
import com.ixdaria.afc.microsoft.MSVMManager$VMNode;
import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.ui.ActionHandler;

import java.util.ArrayList;

import javax.swing.Icon;

public class MSVMExplorerNode extends ExplorerTreeNode
{
	private final JMSVMTreeExplorer explorer;

	/**
	 * Back-end child objects, filled by loadFiles and extended by populateChildren; null until
	 * something is listed.
	 */
	protected ArrayList children = null;

	/**
	 * Selected paths passed down by the parent; may be null.
	 */
	protected ArrayList paths = null;

	public MSVMExplorerNode( final JMSVMTreeExplorer explorer, Object ui, BackupSet profile, Icon oIcon, String str, boolean cacheChildren, boolean populateChildren, boolean visible, boolean selectable, ArrayList paths )
	{
		super( ui, profile, oIcon, str, cacheChildren, populateChildren, visible, selectable );
		this.explorer = explorer;
		this.paths = paths;
	}

	/**
	 * Builds the back-end node for the next level of a selected path from its tokens split on the
	 * separator. Under a root, the second token names a cluster or a server depending on the
	 * root's name. Under a cluster or server, the third token names a VM, and under a VM the
	 * fourth token names a file. Any other case, or a path that does not start with this node's
	 * path, gives null.
	 */
	protected Object loadChildFromPath( String path )
	{
		if ( path == null || path.length() == 0 )
			return null;

		String thisPath = getPath2();
		if ( !path.startsWith( thisPath ) )
			return null;

		String[] nodes = StringUtil.split( path, MSVMManager$Node.separator );

		if ( userObject instanceof ClusterRootNode && nodes.length >= 2 )
		{
			if ( "Microsoft Hyper-V Server R2 (Failover Cluster)".equals( ( (ClusterRootNode) userObject ).getNodeName() ) )
			{
				ClusterTreeNode clusterTreeNode = new ClusterTreeNode( explorer, nodes[ 1 ] );

				return clusterTreeNode;
			}
			else
			{
				return new ServerTreeNode( explorer, nodes[ 1 ] );
			}
		}

		if ( ( userObject instanceof MSVMManager$ClusterNode || userObject instanceof MSVMManager$ServerNode ) && nodes.length >= 3 )
		{
			return new HyperVServerNode( explorer, thisPath, nodes[ 2 ] );
		}

		if ( userObject instanceof MSVMManager$VMNode && nodes.length >= 4 )
		{
			return new HyperVFileNode( explorer, thisPath, nodes[ 3 ], false );
		}

		return null;
	}

	protected ExplorerTreeNode createChild( Object oObject, boolean bLazy )
	{
		if ( oObject == null || !( oObject instanceof MSVMManager$Node ) )
			return null;

		MSVMManager$Node oNode = (MSVMManager$Node) oObject;
		Icon oIcon = JMSVMTreeExplorer.getNodeIcon( oNode.getType(), handler != null ? handler.getBackupType() : "" );
		String sName = oNode.getName();
		// Cluster and server nodes get populateChildren false, and the lazy flag is also passed as
		// the selectable argument.
		boolean bPopulateChildren = !( oNode instanceof MSVMManager$ClusterNode || oNode instanceof MSVMManager$ServerNode );

		ArrayList paths = findChildPaths( oNode );

		MSVMExplorerNode node = new MSVMExplorerNode( explorer, oObject, handler, oIcon, sName, bLazy, bPopulateChildren, isVisible(), bLazy, paths );

		return node;
	}

	public int getFileCount()
	{
		// The list is loaded on first use, so the count covers the listed children plus any that
		// populateChildren added.
		loadFiles();
		return children == null ? 0 : children.size();
	}

	/**
	 * Returns the selected paths that lie strictly under parentNode.
	 * Returns null, never an empty list, when nothing matches or the node has type "F".
	 */
	protected ArrayList findChildPaths( final MSVMManager$Node parentNode )
	{
		if ( parentNode == null )
			return null;

		if ( "F".equals( parentNode.getType() ) )
			return null;

		ArrayList alPaths = new ArrayList();

		if ( paths != null && paths.size() > 0 )
		{
			String parentPath = getPathOf( parentNode );
			String currNodePath = "";
			for ( int i = 0; i < paths.size(); i++ )
			{
				currNodePath = paths.get( i ).toString();
				if ( !currNodePath.equals( parentPath ) )
				{
					// Appending the separator stops a sibling with a longer name from matching.
					// With parent P and separator S, the path P followed by "x" is rejected, while
					// P followed by S and "x" is kept.
					if ( currNodePath.startsWith( parentPath + MSVMManager$Node.separator ) )
					{
						alPaths.add( currNodePath );
					}
				}
			}
		}

		return alPaths.size() > 0 ? alPaths : null;
	}

	protected String getPath2()
	{
		Object ui = userObject;
		return getPathOf( ui );
	}

	protected String getPathOf( Object oFile )
	{
		if ( oFile == null )
			return null;

		if ( oFile instanceof MSVMManager$Node )
		{
			MSVMManager$Node oNode = (MSVMManager$Node) oFile;
			return oNode.getSelectionPath();
		}

		return null;
	}

	// --- Branch Level population ---
	protected void populateChildren()
	{
		// The listed children must exist before the selected paths are checked against them.
		getFileCount(); // create a list 'children' from back end object.

		if ( paths != null && paths.size() > 0 )
		{
			boolean isPathInItemList = false;

			String currNodePath = "";
			for ( int i = 0; i < paths.size(); i++ )
			{
				currNodePath = paths.get( i ).toString();
				isPathInItemList = isPathInItemList( currNodePath );

				// A selected path already covered by a listed child is skipped, so the same item
				// is not added twice.
				if ( !isPathInItemList )
				{
					Object oNode = loadChildFromPath( currNodePath ); // create a back end object.
					if ( oNode == null )
						continue;

					if ( children == null )
						children = new ArrayList();

					children.add( oNode );
				}
			}
		}

		if ( children == null || children.size() <= 0 )
			return;

		for ( int i = 0; i < children.size(); i++ )
		{
			Object oChild = children.get( i ); // back end object.
			if ( oChild == null || !( oChild instanceof MSVMManager$Node ) )
				continue;

			MSVMManager$Node nodeBEO = (MSVMManager$Node) oChild;
			// Nodes of type "F" are created without lazy loading; all others load lazily.
			boolean bPopulateChildren = !"F".equals( nodeBEO.getType() );
			ExplorerTreeNode oNode = createChild( nodeBEO, bPopulateChildren ); // explorer node object
			if ( oNode == null )
				continue;
			add( oNode );
		}
	}

	/**
	 * True when sPath is the path of a listed child or lies under one. False when nothing has been
	 * listed.
	 */
	protected boolean isPathInItemList( String sPath )
	{
		if ( sPath == null )
			throw new NullPointerException( "[JVMwareTreeExplorer][isPathInItemList] sPath is NULL" );

		if ( children == null )
			return false; // FALSE: Our interest is in absence of sPath only.

		for ( int i = 0; i < children.size(); i++ )
		{
			Object oChild = children.get( i );
			String childPath = getPathOf( oChild );

			if ( sPath.equals( childPath ) || sPath.startsWith( childPath + MSVMManager$Node.separator ) )
				return true; // TRUE: We don't need to check further if sPath exists inside our item list.
		}

		return false; // FALSE: sPath is absent from here.
	}

	protected synchronized void loadFiles()
	{
		// Listing runs once per node. filesListed is set even when listing fails or the node is a
		// leaf, so an error is not retried.
		if ( filesListed )
			return;

		String path = getPath2();
		if ( path != null && !JMSVMTreeExplorer.isLeafNode( userObject ) )
		{
			try
			{
				ArrayList alFiles = explorer.vmManager.listChildren( path );
				if ( alFiles != null )
					children = new ArrayList( alFiles );
			}
			catch ( MSVMExpt e )
			{
				// On a listing error the message is shown and children keeps its earlier value.
				ActionHandler.showInfoMessage( JMSVMTreeExplorer.getOwner( explorer ), e.getMessage() );
			}
		}

		filesListed = true;
	}
}
