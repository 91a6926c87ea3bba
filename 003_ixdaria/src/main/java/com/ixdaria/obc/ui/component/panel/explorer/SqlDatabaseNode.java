/*
 * Tree node for one database under a File path, holding the name and database object that the
 * recovery mode actions read. It never loads children: populate returns false and populateChildren
 * does nothing. A node whose File name is "tempdb" in any letter case gets icon state 0 and
 * reports itself accessible; every other node reports itself not accessible.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.afc.microsoft.SQLServerMgr.SQLDataBase;
import com.ixdaria.obc.BackupSet;

import java.io.File;

import javax.swing.Icon;

public class SqlDatabaseNode extends ExplorerTreeNode
{
    /**
     * null until set through setDatabaseName; the recovery mode actions pass it on as is.
     */
    String databaseName = null;
    SQLDataBase database = null;
    private final JMSSQLTreeExplorer explorer;

    public SqlDatabaseNode(JMSSQLTreeExplorer explorer, Object oObj)
    {
        super(oObj);
        this.explorer = explorer;
    }

    public SqlDatabaseNode(JMSSQLTreeExplorer explorer, File fObject, BackupSet handler, boolean bLoadable, boolean bVisible)
    {
        super(fObject, handler, bLoadable, bVisible);
        this.explorer = explorer;
    }

    public SqlDatabaseNode(JMSSQLTreeExplorer explorer, Object oObj, BackupSet handler, Icon funIcon, String sDisplayName, boolean bLoadable, boolean bVisible, boolean bFilesListed)
    {
        super(oObj, handler, funIcon, sDisplayName, bLoadable, bVisible, bFilesListed, false);
        this.explorer = explorer;
    }

    public SQLDataBase getDatabase()
    {
        return database;
    }

    public void setDatabase(SQLDataBase database)
    {
        this.database = database;
    }

    public String getDatabaseName()
    {
        return databaseName;
    }

    public void setDatabaseName(String databaseName)
    {
        this.databaseName = databaseName;
    }

    /**
     * For tempdb the state is 0, whatever the base class would return.
     */
    public int getIconState()
    {
        if (isTempDb()) return 0;
        return super.getIconState();
    }

    /**
     * Only the tempdb node counts as accessible.
     */
    public boolean isAccessible()
    {
        if (isTempDb()) return true;
        return false;
    }

    public boolean isTempDb()
    {
        if ((userObject != null) && (userObject instanceof File))
        {
            String sName = ((File) userObject).getName();
            // Compared in lower case, so "TempDB" also matches.
            if ("tempdb".equals(sName.toLowerCase()))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    public boolean populate()
    {
        return false;
    }

    protected void populateChildren()
    {
    }

    /**
     * Children built here are database nodes too, with no name or database object set.
     */
    protected ExplorerTreeNode createChild(Object oObj, boolean isAllowsChildren)
    {
        if (oObj instanceof File)
        {
            return new SqlDatabaseNode(explorer, (File) oObj, handler, isAllowsChildren, isVisible());
        }
        else
        {
            return new SqlDatabaseNode(explorer, oObj);
        }
    }
}
