/*
 * Tree node that lists items under a File path, merging live listings from the explorer's
 * backupManager with a list of selected full paths kept in filter. Each node stores only the
 * filter entries that lie under its own path. populate rebuilds the children once, then populates
 * at once any child created from a selected path. populateChildren adds the listed items first,
 * recording their full names, and then adds one child for each filter entry's next path level that
 * is not already present. Database-type children are made unloadable, so the tree never opens
 * inside them.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.afc.microsoft.MSExchangeBackupManager;
import com.ixdaria.afc.microsoft.MSExchangeExpt;
import com.ixdaria.afc.ui.SystemFileIcons;
import com.ixdaria.afc.util.PathUtil;
import com.ixdaria.obc.ui.ActionHandler;
import com.ixdaria.obc.BackupSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.Icon;

public class ExchangeTreeNode extends ExplorerTreeNode
{
    /**
     * Selected full paths that lie under this node's path, or null when no filter was given;
     * passed to every child built by populateChildren.
     */
    ArrayList filter = null;
    private final JMSExchangeTreeExplorer explorer;

    public ExchangeTreeNode(JMSExchangeTreeExplorer explorer)
    {
        super();
        this.explorer = explorer;
    }

    public ExchangeTreeNode(JMSExchangeTreeExplorer explorer, Object oObj)
    {
        super(oObj);
        this.explorer = explorer;
    }

    public ExchangeTreeNode(JMSExchangeTreeExplorer explorer, File fObject, BackupSet handler, boolean bLoadable, boolean bVisible)
    {
        super(fObject, handler, bLoadable, bVisible);
        this.explorer = explorer;
    }

    public ExchangeTreeNode(JMSExchangeTreeExplorer explorer, Object oObj, BackupSet handler, Icon funIcon, String sDisplayName, boolean bLoadable, boolean bVisible, boolean bFilesListed, boolean bDir,
                             ArrayList fFilter)
    {
        // The incoming filter is narrowed to this node's own path before it is stored.
        super(oObj, handler, funIcon, sDisplayName, bLoadable, bVisible, bFilesListed, bDir);
        this.explorer = explorer;
        filter = filterNodes(fFilter);
    }

    /**
     * Returns null for null input and the same list when the user object is not a File; otherwise
     * it returns a new list holding only the entries that JTreeExplorer.isChildPath accepts for
     * this node's path.
     */
    protected ArrayList filterNodes(ArrayList fNodes)
    {
        if (fNodes == null)
        {
            return null;
        }
        if (!(userObject instanceof File))
        {
            return fNodes;
        }

        ArrayList filter = new ArrayList();
        String sPath = ((File) userObject).getPath();
        for (Iterator i = fNodes.iterator(); i.hasNext(); )
        {
            String s = (String) i.next();
            if (JTreeExplorer.isChildPath(sPath, s))
            {
                filter.add(s);
            }
        }
        return filter;
    }

    /**
     * Works only once per node and only for File user objects; returns true when it rebuilt the
     * children and false otherwise.
     */
    public boolean populate()
    {
        if ((loaded == false) && (userObject != null) && (userObject instanceof File))
        {
            // Old children are removed first, so a reload does not stack duplicate nodes.
            this.removeAllChildren();
            populateChildren();

            // Children made from selected paths are populated now rather than when they are
            // expanded, so deeper selected paths appear without opening each level by hand.
            Enumeration eEnum = children();
            while (eEnum.hasMoreElements())
            {
                ExchangeTreeNode fNode = (ExchangeTreeNode) eEnum.nextElement();
                if (fNode.isPreloadable())
                {
                    fNode.populate();
                }
            }
            // Set even when populateChildren stopped early after a listing error, so the node is
            // not listed again on a later call.
            loaded = true;
            return true;
        }
        return false;
    }

    protected void populateChildren()
    {

        // Get the current dir
        String sDir = ((File) userObject).getPath();
        // sPath is the backup-path form used for listing; sDir keeps the local path form used to
        // build child full names.
        String sPath = JMSExchangeTreeExplorer.toBackupPath(sDir);

        // populate the name set
        ArrayList ns = new ArrayList();

        // An ExplorerFile node only comes from a selected path, so nothing is listed for it; only
        // the filter entries below it are added.
        if (userObject instanceof ExplorerFile)
        {
            // do nothing, no child to load
        }
        else
        {
            // Get exchnage node list
            try
            {
                Collection children = explorer.backupManager.list(sPath);
                if (children != null)
                {
                    for (Iterator i = children.iterator(); i.hasNext(); )
                    {
                        MSExchangeBackupManager.Node node = (MSExchangeBackupManager.Node)i.next();

                        addExchangeNode(node);

                        // add the full name to the set
                        StringBuffer fullname = new StringBuffer(sDir);
                        fullname.append(File.separator);
                        fullname.append(node.getName());
                        ns.add(fullname.toString());
                    }
                }
            }
            catch (MSExchangeExpt ex)
            {
                // On a listing error the message is shown and the method returns before any filter
                // entries are added.
                ActionHandler.showInfoMessage(JMSExchangeTreeExplorer.getParentContainer(explorer), ex.getMessage());
                return;
            }
        }

        //  Add the names in the filter set
        if (filter != null)
        {
            for (Iterator i = filter.iterator(); i.hasNext(); )
            {
                String fullname = (String) i.next();
                // check if the next level dir is in the set, if yes, ignore
                // avoid duplicate node
                // check if next separator is present
                int nextSep = fullname.indexOf(File.separator, sDir.length() + 1);
                if (nextSep >= 0)
                {
                    fullname = fullname.substring(0, nextSep);
                }
                // Adding the cut name to ns also stops two entries that share this level from
                // creating two children.
                if (!ns.contains(fullname))
                {
                    addNamedChildNode(fullname);
                    ns.add(fullname);
                }
            }
        }
    }

    /**
     * A node named by a selected path (not listed from Exchange) opens at once, so the selected
     * paths below it show.
     */
    public boolean isPreloadable()
    {
        return (userObject instanceof ExplorerFile) && loadable;
    }

    /**
     * Adds a child for a selected path that the listing did not return; null or blank names are
     * skipped.
     */
    protected void addNamedChildNode(String name)
    {
        if ((name == null) || "".equals(name.trim()))
        {
            return;
        }
        String sDisplayName = name;

        // get type info
        String sType = !"".equals(name) ? MSExchangeBackupManager.getUploadType(handler.getSettings(), name, true) : "";
        Icon imgIcon = SystemFileIcons.DIR_ICON;
        boolean bLoadable = true;
        if ((sType != null) && !"".equals(sType))
        {
            imgIcon = ba.getIconForType(handler.getSettings(), sType);
            // do not load inside store db
            bLoadable = (!"MAILBOX_DATABASE_TYPE".equals(sType)) &&
                (!"PUBLIC_FOLDER_DATABASE_TYPE".equals(sType)) &&
                (!"DATABASE_TYPE".equals(sType));
        }

        // The child's user object is an ExplorerFile carrying the loadable flag, so isPreloadable
        // can be true for it; its display name comes from PathUtil and it receives this node's
        // narrowed filter.
        add(new ExchangeTreeNode(explorer, new ExplorerFile(name, bLoadable), handler, imgIcon, PathUtil.getDisplayName(sDisplayName), bLoadable, true, isVisible(), false, filter));
    }

    /**
     * Adds a child for an item returned by the listing; its icon and loadable flag follow the
     * item's own type, and its File is built under this node's File.
     */
    protected void addExchangeNode(MSExchangeBackupManager.Node node)
    {
        if (node == null)
        {
            return;
        }

        String name = node.getName();
        String sDisplayName = name;
        Icon imgIcon = ba.getIconForType(handler.getSettings(), node.getType());

        // do not load inside store db
        String sType = node.getType();
        boolean bLoadable =
            (!"MAILBOX_DATABASE_TYPE".equals(sType)) &&
            (!"PUBLIC_FOLDER_DATABASE_TYPE".equals(sType)) &&
            (!"DATABASE_TYPE".equals(sType));

        add(new ExchangeTreeNode(explorer, new File((File) userObject, name), handler, imgIcon, sDisplayName, bLoadable, true, isVisible(), false, filter));
    }

    /**
     * Children created this way get no filter, and a non-File object gives a bare node.
     */
    protected ExplorerTreeNode createChild(Object oObj, boolean isAllowsChildren)
    {
        if (oObj instanceof File)
        {
            return new ExchangeTreeNode(explorer, (File) oObj, handler, isAllowsChildren, isVisible());
        }
        else
        {
            return new ExchangeTreeNode(explorer, oObj);
        }
    }


}
