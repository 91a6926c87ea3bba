/*
 * Abstract Swing panel that shows a backup set as a single-selection tree inside a scroll pane and
 * turns user actions into ExplorerTreeNode operations. Subclasses supply the root through
 * createRootNode, and setDataSource or refreshTree rebuild the model, expand the root's first
 * child and select the root. Mouse, expansion and selection events reach private handlers through
 * static bridges. Right-clicks open branch or leaf popups whose items are enabled from the node's
 * icon state, and changed nodes go through updateNode, which refreshes the model and notifies
 * listeners through the shared dispatcher. Nodes backed by File links are resolved by following
 * canonical paths and searching the tree for the target.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.afc.ui.JIxdariaScrollPane;
import com.ixdaria.afc.ui.SystemFileIcons;
import com.ixdaria.afc.util.ColorUtil;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.ani.util.PathInfo;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.ColoredLineBorder;
import com.ixdaria.obc.RestoreFile;
import com.ixdaria.obc.ui.ActionHandler;
import com.ixdaria.obc.ui.BackupSetUtil;
import com.ixdaria.obc.ui.FunctionAreaAccess;
import com.ixdaria.obc.ui.ObcUiContext;
import com.ixdaria.obc.ui.ObcUiResources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public abstract class JTreeExplorer extends JPanel
{
	/**
	 * Shared warning text shown when a click tries to change the selection of a node whose
	 * isAccessible returns true.
	 */
	public static String cannotChangeSelectionMsg = ObcUiResources.resources.getMessage("CANNOT_CHANGE_SELECTION");
	
	/**
	 * Receives listeners from addTreeListener; updateNode fires its general event, and selection
	 * changes fire a per-node event.
	 */
	protected NodeEventDispatcher treeExplorerEvent = new NodeEventDispatcher();

	/**
	 * Null until setDataSource is called; confirmRestricted and clearCaches both check for null
	 * before using it.
	 */
	protected BackupSet dataSource = null;
	/**
	 * Node that the last resolveLink call settled on; used to put the selection back when a link
	 * target cannot be found.
	 */
	protected ExplorerTreeNode lastSelectNode;
	
	/**
	 * Replaced on every rebuildTree.
	 */
	ExplorerTreeNode rootTreeNode = null;

	ColoredLineBorder thisBorder = new ColoredLineBorder(ColorUtil.parseHex("CECECE"));
	BorderLayout thisBorderLayout = new BorderLayout();

	JIxdariaScrollPane jExplorerTreeScrollPane = new JIxdariaScrollPane();
	
	protected JTree jExplorerTree = new JTree();
	ExplorerTreeCellRenderer explorerTreeCellRenderer = new ExplorerTreeCellRenderer();

	JExplorerPopupMenu branchPopupMenu = new JExplorerPopupMenu(this);
	JMenuItem jSelectAllMenuItem  = new JMenuItem(ObcUiResources.resources.getMessage("SELECT_ALL"));
	JMenuItem jSelectOnlyMenuItem = new JMenuItem(ObcUiResources.resources.getMessage("SELECT_ONLY"));
	JMenuItem jDeselectAllMenuItem = new JMenuItem(ObcUiResources.resources.getMessage("DESELECT_ALL"));

	JExplorerPopupMenu leafPopupMenu = new JExplorerPopupMenu(this);
	JMenuItem jSelectMenuItem = new JMenuItem(ObcUiResources.resources.getMessage("SELECT"));
	JMenuItem jDeselectMenuItem = new JMenuItem(ObcUiResources.resources.getMessage("DESELECT"));

	/**
	 * Builds the layout, then the tree and menus, then the listeners, so listeners attach to menu
	 * items that are already in their popups. Any exception is only printed, which can leave the
	 * panel partly built.
	 */
	public JTreeExplorer()
	{
		try
		{
			initUi();
			initTree();
			addListeners();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void initUi() 
	{
		this.setLayout(thisBorderLayout);
		// Style 0 is the plain font style; the same 12-point Dialog font is applied to the tree
		// and to every popup item.
		jExplorerTree.setFont(new java.awt.Font("Dialog", 0, 12));
		jExplorerTree.setCellRenderer(explorerTreeCellRenderer);
		jExplorerTree.setRowHeight(17);
		jExplorerTree.setShowsRootHandles(true);
		branchPopupMenu.setFont(new java.awt.Font("Dialog", 0, 12));
		leafPopupMenu.setFont(new java.awt.Font("Dialog", 0, 12));
		jSelectMenuItem.setFont(new java.awt.Font("Dialog", 0, 12));
		jDeselectMenuItem.setFont(new java.awt.Font("Dialog", 0, 12));
		jSelectAllMenuItem.setFont(new java.awt.Font("Dialog", 0, 12));
		jSelectOnlyMenuItem.setFont(new java.awt.Font("Dialog", 0, 12));
		jDeselectAllMenuItem.setFont(new java.awt.Font("Dialog", 0, 12));

		jExplorerTreeScrollPane.getViewport().setBackground(Color.white);
		jExplorerTreeScrollPane.setBorder(null);
		this.setBorder(thisBorder);

		this.add(jExplorerTreeScrollPane, BorderLayout.CENTER);
		// Puts the tree into the viewport; rebuildTree re-adds it after clearing the viewport.
		jExplorerTreeScrollPane.getViewport().add(jExplorerTree);

	}
	
	private void initTree()
	{
		jExplorerTree.putClientProperty("JTree.lineStyle", "Angled");
		// Single selection means getSelectionPath yields at most one path, which
		// getSelectedFullPath relies on.
		jExplorerTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		branchPopupMenu.add(this.jSelectAllMenuItem);
		branchPopupMenu.add(this.jSelectOnlyMenuItem);
		branchPopupMenu.add(this.jDeselectAllMenuItem);
		leafPopupMenu.add(this.jSelectMenuItem);
		leafPopupMenu.add(this.jDeselectMenuItem);
	}
	
	private void addListeners() 
	{
		// Each menu item gets its own listener object holding this explorer, so handlers can call
		// back into it.
		jSelectMenuItem.addActionListener(new LeafPopupActionListener(this));
		jDeselectMenuItem.addActionListener(new LeafActionListener(this));
		jSelectAllMenuItem.addActionListener(new BranchActionListener1(this));
		jSelectOnlyMenuItem.addActionListener(new BranchActionListener2(this));
		jDeselectAllMenuItem.addActionListener(new BranchActionListener3(this));

		// The selection, expansion and mouse handlers forward to the private methods below through
		// the static bridges.
		jExplorerTree.addTreeSelectionListener(new TreeSelectionHandler(this));
		jExplorerTree.addTreeExpansionListener(new TreeExpansionHandler(this));
		jExplorerTree.addMouseListener(new TreeMousePressHandler(this));
	}	

	/**
	 * Returns false at once for a read-only backup set. Otherwise it asks FunctionAreaAccess
	 * whether writing is allowed, using a function-area code chosen by two tests: the OBM edition
	 * versus the other edition, and special set versus ordinary set. That gives four possible
	 * codes.
	 */
	protected boolean confirmRestricted()
	{
		boolean isOK;
		if(dataSource != null && dataSource.isReadOnly())
		{
			// Backup set access is restricted. No writing is allowed
			isOK = false;
		}
		else
		if ( ObcUiContext.isObmEdition() )
		{
			isOK = FunctionAreaAccess.canWrite( BackupSetUtil.isSpecialSet( dataSource ) ? "OBM-NBSW-10001" : "OBM-BSD-10004" );
		}
		else
		{
			isOK = FunctionAreaAccess.canWrite( BackupSetUtil.isSpecialSet( dataSource ) ? "ACB-NBSW-10001" : "ACB-BSOD-10001" );
		}
		return isOK;
	}
	
	
	public void addTreeListener(NodeEventListener listener)  
	{
		treeExplorerEvent.addListener(listener);
	}
	
	protected abstract ExplorerTreeNode createRootNode();
	
	/**
	 * Calls createRootNode on every rebuild, so the whole model is replaced rather than updated.
	 * The tree is put back into a cleared viewport before the root is selected.
	 */
	protected void rebuildTree()
	{
		ExplorerTreeNode root = createRootNode();
		rootTreeNode = root;
		jExplorerTree.setModel(new DefaultTreeModel(root));

		jExplorerTreeScrollPane.getViewport().removeAll();
		jExplorerTreeScrollPane.getViewport().add(jExplorerTree);

		selectRootNode(root);
	}

	protected void selectRootNode(ExplorerTreeNode root) 
	{
		// The first child is expanded before the root path is selected, so both happen on the
		// fresh model.
		expandFirstChild(root);
		jExplorerTree.setSelectionPath(new TreePath(root));
	}
	
	/**
	 * Static bridge that lets the package-level mouse listener reach the private handler.
	 */
	static void handleMouseClick(JTreeExplorer explorer, MouseEvent evt)
	{
		explorer.handleMouseClick(evt);
	}

	/**
	 * Handles a mouse press in three stages. Nodes that are not loadable or not visible only get
	 * link resolution. An exact right-button press opens a popup or shows a warning. Any other
	 * press near the node's left edge reloads the node before the link is resolved.
	 */
	private void handleMouseClick(MouseEvent evt)
	{
		if(evt == null)
			return;

		TreePath treePath = jExplorerTree.getPathForLocation(evt.getX(), evt.getY());
		if (treePath == null)
			return;
		Object selectedNode = treePath.getLastPathComponent();
		if (! (selectedNode instanceof ExplorerTreeNode ) )
			return;
		ExplorerTreeNode treeNode = (ExplorerTreeNode) selectedNode;

		if(!treeNode.isLoadable() || !treeNode.isVisible())
        {
        	this.resolveLink(treeNode);	// resolve link even if the node is not loadable or invisible.
        	return;
		}
		// The test is equality with the mask, so a right-click with a modifier key held falls
		// through to the left-click path.
		if (evt.getModifiers() == InputEvent.BUTTON3_MASK)
		{
			if(treeNode.isAccessible())
			{
				ActionHandler.showWarningMessage(this.getTopLevelAncestor(), cannotChangeSelectionMsg);
			}
			else
			{
				// Directory nodes get the three-item branch menu; all other nodes get the two-item
				// leaf menu.
				if (treeNode.isDirectory3() ) 
					showBranchPopup(evt, treeNode);
				else
					showLeafPopup(evt, treeNode);
			}
			return;
		}

		// Reload in case of clicking the handle	
		Rectangle bounds = jExplorerTree.getPathBounds(treePath);
		int x = bounds.x;
		// A press within 16 pixels of the node's left bound counts as the handle zone; with
		// bounds.x = 40, a press at x = 50 reloads, but one at x = 60 does not.
		if (evt.getX() < x + 16) 
		{
			if(treeNode.isAccessible())
			{
				ActionHandler.showWarningMessage(this.getTopLevelAncestor(), cannotChangeSelectionMsg);
			}
			else
				this.reloadNode(treeNode);
		}	
		this.resolveLink(treeNode); // need to locate the symbolic link after reload.
	}
	
	/**
	 * Null is ignored. Setting the selection also runs the selection listener, which fires a node
	 * event for this node.
	 */
	protected void selectAndScrollTo(ExplorerTreeNode treeNode) 
	{
		if(treeNode == null)
			return;
		TreePath path = new TreePath(treeNode.getPath());
		jExplorerTree.setSelectionPath(path); 
		jExplorerTree.scrollPathToVisible(path);
	}
	
	/**
	 * Returns false, and records the node as lastSelectNode, when the user object is not a File or
	 * not a supported link. For a link, it follows canonical paths until it reaches a target that
	 * is not a link, then searches the tree for that target. It returns true whether or not the
	 * target is found, and shows an error message when it is not found or when the chain cannot be
	 * followed.
	 */
	public boolean resolveLink(ExplorerTreeNode currentNode)
	{
		String currentNodePath;
		File linkFile;
		Object nodeUserObject;
		
		nodeUserObject = currentNode.getUserObject();
		if(!(nodeUserObject instanceof File))
		{	
			this.lastSelectNode=currentNode;
			return false;
		}
		// end of if
		
		linkFile=(File)nodeUserObject;
		if(!SystemFileIcons.isSupportedLink(linkFile))
		{	
			this.lastSelectNode=currentNode;
			return false;
		}
		// end of if
		
		currentNodePath=linkFile.getAbsolutePath();

		// Every file visited is recorded so that a cycle ends the loop; for a → b → a, the
		// canonical path of b is already listed, so the loop breaks.
		ArrayList linkPathList=new ArrayList();
		while(true)
		{	
			linkPathList.add(linkFile);
			String canonicalPath;
			PathInfo pathInfo = FileUtil.getCanonicalInfo(linkFile.getPath(), false);
			canonicalPath = pathInfo != null ? pathInfo.getCanonicalPath():null;
			// linkFile is reassigned inside the condition, but only once the path is non-null and
			// non-blank, so the next pass follows the new target.
			if(canonicalPath != null && !"".equals(canonicalPath.trim()) && !linkPathList.contains(linkFile = new File(canonicalPath.trim())))
			{
				// If the target is itself a link, the loop continues from it; otherwise the chain
				// has ended and its target is looked up.
				if(!SystemFileIcons.isSupportedLink(linkFile))
				{	
					// findNode expands branches and selects the match on the way, so a successful
					// lookup already moves the selection.
					ExplorerTreeNode nextNode=this.findNode(linkFile.getAbsolutePath());
					if(nextNode==null)
					{
						// For link nodes lastSelectNode is never set to the link itself, so this
						// goes back to the previously resolved node.
						this.selectAndScrollTo(this.lastSelectNode);
						
			    		ActionHandler.showErrorMessage(this.getTopLevelAncestor(), ObcUiResources.resources.getMessage("LINK_TARGET_NOT_FOUND_MSG", currentNodePath));
				    	return true;
					}	
					// end of if
					
					this.lastSelectNode=nextNode;
					return true;
				}
				// end of if				
			}
			else
			{
				break;
			}	
			// end of if
		}
		// end of while(true)
				
		this.selectAndScrollTo(this.lastSelectNode);
		
		ActionHandler.showErrorMessage(this.getTopLevelAncestor(), ObcUiResources.resources.getMessage("LINK_CANNOT_BE_RESOLVED_MSG", currentNodePath));
    	return true;
	}

	/**
	 * Model notification and repaint happen only for a DefaultTreeModel, but listeners are
	 * notified for any model.
	 */
	protected void updateNode(ExplorerTreeNode treeNode)
	{
		if(treeNode == null)
			return;
		
		TreeModel treeModel = jExplorerTree.getModel();
		if(treeModel instanceof DefaultTreeModel)
		{
			DefaultTreeModel defTreeModel = (DefaultTreeModel)treeModel;
			defTreeModel.nodeChanged(treeNode);
			repaintTree();
		}
		treeExplorerEvent.fireEvent();
	}

	/**
	 * Enables menu items from the node's icon state; for example, state 2 enables Select All and
	 * Deselect All but not Select Only, which needs state 3.
	 */
	protected void showBranchPopup(MouseEvent evt, ExplorerTreeNode treeNode) 
	{
		if(evt == null)
			return;
		int iconState = treeNode.getIconState();
		jSelectAllMenuItem.setEnabled(iconState != 1);
		jSelectOnlyMenuItem.setEnabled(iconState == 3);
		jDeselectAllMenuItem.setEnabled(iconState != 0);
		branchPopupMenu.show(evt.getComponent(), evt.getX(), evt.getY(), treeNode);
	}

	/**
	 * Same scheme as the branch popup: state 1 disables Select, and state 0 disables Deselect.
	 */
	protected void showLeafPopup(MouseEvent evt, ExplorerTreeNode treeNode) 
	{
		if(evt == null)
			return;

		int iconState = treeNode.getIconState();
		jSelectMenuItem.setEnabled(iconState != 1);
		jDeselectMenuItem.setEnabled(iconState != 0);
		leafPopupMenu.show(evt.getComponent(), evt.getX(), evt.getY(), treeNode);
	}

	/**
	 * Static bridge that lets the package-level expansion listener reach the private handler.
	 */
	static void onTreeExpanded(JTreeExplorer explorer, TreeExpansionEvent e)
	{
		explorer.onTreeExpanded(e);
	}

	/**
	 * Children are loaded lazily by populate when a node expands. The tree is disabled with a wait
	 * cursor around populate, and the model reload lets the JTree see the new children.
	 */
	private void onTreeExpanded(TreeExpansionEvent e) 
	{
		TreePath path = e.getPath();
		if(path == null)
			return;

		Object node = path.getLastPathComponent();
		if(! (node instanceof ExplorerTreeNode) )
			return;
		
		// disable tree when reloading - remember to enable it after reloading
		ExplorerTreeNode treeNode = (ExplorerTreeNode) node;
		disableTree();
		treeNode.populate();		
		TreeModel treeModel = jExplorerTree.getModel();
		if(treeModel instanceof DefaultTreeModel)
		{
			((DefaultTreeModel)treeModel).reload(treeNode);
		}
		enableTree();
	}

	/**
	 * Static bridge that lets the package-level selection listener reach the private handler.
	 */
	static void onTreeSelectionChanged(JTreeExplorer explorer, TreeSelectionEvent evt)
	{
		explorer.onTreeSelectionChanged(evt);
	}

	/**
	 * A null lead path, as after clearing the selection, and non-explorer nodes are ignored.
	 */
	private void onTreeSelectionChanged( TreeSelectionEvent evt ) 
	{
		TreePath treePath = evt.getNewLeadSelectionPath();

		if(treePath == null)
			return;
		
		Object treeNode = treePath.getLastPathComponent();
		if(!(treeNode instanceof ExplorerTreeNode))
			return;

		ExplorerTreeNode explorerNode = (ExplorerTreeNode) treeNode;

		treeExplorerEvent.fireNodeEvent(explorerNode);
	}

	/**
	 * Calls restore on the node; on failure it shows the exception message and skips updateNode,
	 * so listeners are not notified. loadNode, expandNode and collapseNode all delegate here.
	 */
	protected void reloadNode(ExplorerTreeNode treeNode) 
	{
		if(treeNode == null)
			return;
			
		try
		{
			treeNode.restore();
		}
		catch(Exception ex)
		{
			ActionHandler.showWarningMessage( this.getTopLevelAncestor(), ex.getMessage());
			return;
		}
		updateNode(treeNode);		
	}

	protected void loadNode(ExplorerTreeNode treeNode) 
	{
		reloadNode(treeNode);
	}

	protected void expandNode(ExplorerTreeNode treeNode) 
	{
		reloadNode(treeNode);
	}

	/**
	 * Same pattern as reloadNode, but calls delete on the node.
	 */
	protected void invalidateNode(ExplorerTreeNode treeNode) 
	{
		if(treeNode == null)
			return;

		try
		{
			treeNode.delete();
		}
		catch(Exception ex)
		{
			ActionHandler.showWarningMessage( this.getTopLevelAncestor(), ex.getMessage());
			return;
		}
		updateNode(treeNode);	
	}

	protected void collapseNode(ExplorerTreeNode treeNode) 
	{		
		reloadNode(treeNode);
	}

	/**
	 * Same pattern as reloadNode, but calls export on the node.
	 */
	protected void resetNode(ExplorerTreeNode treeNode) 
	{
		if ( treeNode == null )
			return;

		try
		{
			treeNode.export();
		}
		catch(Exception ex)
		{
			ActionHandler.showWarningMessage( this.getTopLevelAncestor(), ex.getMessage());
			return;
		}
		updateNode(treeNode);	
	}

	/**
	 * Clears both the file cache and the set cache of the current backup set; does nothing when no
	 * set has been given.
	 */
	public void clearCaches()
	{
		if(dataSource != null)
		{
			dataSource.getFileCache().clear();
			dataSource.getSetCache().clear();
		}
	}
	
	/**
	 * Expands only the first child, not the node itself. Expanding fires the expansion listener,
	 * which populates that child.
	 */
	protected void expandFirstChild(ExplorerTreeNode treeNode)
	{
		if(treeNode == null || treeNode.getChildCount() <= 0)
			return;	

		TreeNode firstNode = treeNode.getFirstChild();
		if(firstNode == null || !(firstNode instanceof ExplorerTreeNode))
			return;

		jExplorerTree.expandPath(new TreePath(((ExplorerTreeNode)firstNode).getPath()));
	}
	
	public void refreshTree() 
	{		
		rebuildTree();
	}
	
	public void repaintTree()
	{		
		jExplorerTree.repaint();
	}
	
	/**
	 * Every new data source rebuilds the whole tree from createRootNode.
	 */
	public void setDataSource(BackupSet backupItem) 
	{
		dataSource = backupItem;
		rebuildTree();
	}

    /**
     * Paired with enableTree; the tree stays disabled with a wait cursor until enableTree runs.
     */
    protected void disableTree()
    {
    	if (jExplorerTree == null) return;
        jExplorerTree.setEnabled(false);
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    protected void enableTree()
    {
    	if (jExplorerTree == null) return;
        jExplorerTree.setEnabled(true);
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * True only when path is strictly below parent_path. For parent "C:\data", the path
     * "C:\data\x" passes because char 7 is the separator, and "C:\database" fails. For parent
     * "C:\", the path "C:\x" passes because the parent's last char is the separator. An empty
     * parent, an equal path, or a UNC path under a non-UNC parent all give false.
     */
    public static boolean isChildPath(String parent_path, String path)
    {
		int parent_path_len = parent_path.length();
		if(parent_path_len == 0)
			return false;

		//Check UNC path
		if(path.startsWith("\\\\") && !parent_path.startsWith("\\\\"))
			return false;
			
		// The separator is taken from the child path, and case is folded only on case-insensitive
		// platforms.
		char fileSeparatorChar = FileUtil.getSeparatorChar(path);
		if(com.ixdaria.obc.Platform.caseInsensitive){
			//file system is case insensitive
			path = path.toLowerCase();
			parent_path = parent_path.toLowerCase();
		}

		return path.length() > parent_path_len && 
				(path.startsWith(parent_path) && 
					(path.charAt(parent_path_len) == fileSeparatorChar ||
					 path.charAt(parent_path_len-1) == fileSeparatorChar));
    }

    /**
	 * Retrieve the selected RestoreFile full path name, if possible
	 * @return full path of the selected RestoreFile, or an empty string
	 */
	public String getSelectedFullPath()
	{
		// Returns "" when nothing is selected, when the node is not an ExplorerTreeNode, or when
		// its user object is not a RestoreFile.
		TreePath treePath = jExplorerTree.getSelectionPath();
		if ( treePath == null )
		{
			return "";
		}
		Object object = treePath.getLastPathComponent();
		
		if ( !( object instanceof ExplorerTreeNode ) )
		{
			return "";
		}
		// end of if
		
		ExplorerTreeNode treeNode = (ExplorerTreeNode) object;
		Object uo = treeNode.getUserObject();
		
		if ( !( uo instanceof RestoreFile ) )
		{
			return "";
		}
		// end of if
		
		RestoreFile rf = (RestoreFile) uo;
		
		return rf.getFullPath();
	}
	
	/**
	 * Attempt to select the path name and scroll to it
	 * 
	 * @param match_fullpath
	 */
	public void selectPath( String match_fullpath )
	{
		// The matching node is selected by findNodeRecursive itself, so its return value is not
		// needed; a root that is not an ExplorerTreeNode makes this a no-op.
		TreeModel model = jExplorerTree.getModel();
		Object object = model.getRoot();
		if ( object instanceof ExplorerTreeNode )
		{
			ExplorerTreeNode root = (ExplorerTreeNode) object;
			
			// Start recursive search from root
			findNodeRecursive( root, match_fullpath );
		}
	}
    
    /**
	 * Derive the file path from the input user object
	 * @param uo user object from ExplorerTreeNode
	 * @return file path
	 */
	protected String getFilePath( Object uo )
	{
		// Any user object other than a File gives null, which makes findNodeRecursive skip that
		// child; subclasses can override this for other user object types.
		if ( uo instanceof File )
		{
			File f = ( File ) uo;
			return f.getPath();
		}
		return null;
	}

	/**
	 * Find the matching TreeNode using the searchPath
	 * @param searchPath
	 * @return matching node, or null
	 */
	protected ExplorerTreeNode findNode( String searchPath )
	{
		// Returns null without searching when the model's root is not an ExplorerTreeNode.
		TreeModel model = jExplorerTree.getModel();
		Object object = model.getRoot();
		if ( !( object instanceof ExplorerTreeNode ) ) return null;
		
		ExplorerTreeNode root = (ExplorerTreeNode) object;
		
		// Start recursive search from root
		return findNodeRecursive( root, searchPath );
	}
	
	/**
	 * A recursive search to find the matching node using search path
	 * @param parentNode
	 * @param search_path
	 * @return matching node, or null
	 */
	protected ExplorerTreeNode findNodeRecursive( ExplorerTreeNode parentNode, String search_path )
	{
        parentNode.populate();	// Expand the parent node so that all the hidden children will be populated into view
        
		// Expanding a collapsed path also fires the expansion listener, which populates and
		// reloads this node in the model again.
		jExplorerTree.expandPath( new TreePath( parentNode.getPath() ) );
		
		// The child count is read after populate, so children it loaded are included.
		for ( int i = 0, c = parentNode.getChildCount(); i < c; i++ )
		{
			TreeNode treeNode = parentNode.getChildAt( i );
			
			if ( treeNode == null || !( treeNode instanceof ExplorerTreeNode ) )
				continue;
				
			ExplorerTreeNode node = (ExplorerTreeNode) treeNode;
			
			if ( node != null )
			{
				String child = getFilePath( node.getUserObject() );
				
				if ( child == null )
				{
					continue;
				}
				// end of if
				
				// Check if match or not
				if ( child.equals( search_path ) ||
					 ( com.ixdaria.obc.Platform.caseInsensitive && 
						child.compareToIgnoreCase( search_path ) == 0 ) )
				{
					// found node
					// done searching
					selectAndScrollTo( node );
					return node;
				}
				// end of if
				else
				// Check if possible child or not
				if ( isChildPath( child, search_path ) )
				{
					// Descends only into children whose path is an ancestor of the target, so one
					// branch is followed; searching "C:\a\b" enters "C:\a" but not "C:\ab".
					ExplorerTreeNode matched_node = findNodeRecursive( node, search_path );
					
					if ( matched_node != null ) return matched_node;
				}
				// end of else if
			}
			// end of if
		}
		// end of for
		
		return null;
	}
	// end of findNodeRecursive()
}
