/*
 * Holds shared icons for upper hierarchy levels such as servers, storage groups and databases, and
 * maps a class-type string, plus a version string for the root, to one of them. All icons are
 * static and load once when the class is initialized, each from a classpath image resolved against
 * the class found by loadClass. getIconForType returns null for anything it does not recognize,
 * which lets callers such as bb fall back to their own icons.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ba
{
    public ba()
    {
        super();
    }

    /**
     * Paths starting with a slash are resolved from the classpath root rather than relative to
     * this package.
     */
    public static final Icon msEx2007Icon = new ImageIcon(loadClass("com.ixdaria.obc.ui.component.panel.explorer.ba").getResource("/images/subtitle_app_msex07.gif"));
    public static final Icon msEx2010Icon = new ImageIcon(loadClass("com.ixdaria.obc.ui.component.panel.explorer.ba").getResource("/images/subtitle_app_msex.gif"));

    // default icons for hierarchy
    protected static final Icon dagIcon = new ImageIcon(loadClass("com.ixdaria.obc.ui.component.panel.explorer.ba").getResource("/images/node_ex_dag.gif"));
    protected static final Icon storageGroupIcon = new ImageIcon(loadClass("com.ixdaria.obc.ui.component.panel.explorer.ba").getResource("/images/node_ex_storageGroup.gif"));
    protected static final Icon svrIcon = new ImageIcon(loadClass("com.ixdaria.obc.ui.component.panel.explorer.ba").getResource("/images/node_ex_svr.gif"));
    protected static final Icon mailboxDirIcon = new ImageIcon(loadClass("com.ixdaria.obc.ui.component.panel.explorer.ba").getResource("/images/node_ex_mailboxDir.gif"));
    protected static final Icon mailboxDbIcon = new ImageIcon(loadClass("com.ixdaria.obc.ui.component.panel.explorer.ba").getResource("/images/node_ex_mailboxDb.gif"));
    protected static final Icon publicFolderDirIcon = new ImageIcon(loadClass("com.ixdaria.obc.ui.component.panel.explorer.ba").getResource("/images/node_ex_PublicFolderDir.gif"));
    protected static final Icon publicFolderDbIcon = new ImageIcon(loadClass("com.ixdaria.obc.ui.component.panel.explorer.ba").getResource("/images/node_ex_PublicFolderDb.gif"));
    protected static final Icon unknownDbIcon = new ImageIcon(loadClass("com.ixdaria.obc.ui.component.panel.explorer.ba").getResource("/images/node_ex_db-unknown.gif"));
    protected static final Icon dbIcon = new ImageIcon(loadClass("com.ixdaria.obc.ui.component.panel.explorer.ba").getResource("/images/node_ex_db.gif"));

    // version-specific root icon
    public static Icon getVersionIcon(String version)
    {
        // Only the three listed version strings get msEx2007Icon; any other value, including null,
        // gets msEx2010Icon.
        if(    !"6.0".equals(version) &&
               !"6.5".equals(version) &&
               !"8".equals(version) )       //Ex 2007
        {
            return msEx2010Icon;
        }
        else
        {
            return msEx2007Icon;
        }
    }


    // *** the non-items Icons, only the higher MS Ex hierarchy ********************************************************
    public static Icon getIconForType(String version, String classType)
    {
        // Null or empty class types yield null, as does any string not listed below; matching is
        // exact and case-sensitive.
        if( classType == null || "".equals(classType) )
        {
            return null;
        }

        if( "ROOT_TYPE".equals(classType) )
        {
            // Only the root type depends on the version; for example, version 6.5 with ROOT_TYPE
            // gives msEx2007Icon.
            return ba.getVersionIcon(version);
        }
        else if( "DAG_TYPE".equals(classType) )
        {
            return dagIcon;
        }
        else if( "SERVER_TYPE".equals(classType) )
        {
            return svrIcon;
        }
        else if( "STORAGE_GROUP_TYPE".equals(classType) )
        {
            return storageGroupIcon;
        }
        else if( "END_POINT_ANNOTATION_TYPE".equals(classType) )
        {
            return mailboxDirIcon;
        }
        else if( "MAILBOX_DATABASE_TYPE".equals(classType) )
        {
            return mailboxDbIcon;
        }
        else if( "PUBLIC_FOLDER_DIR_TYPE".equals(classType) )
        {
            return publicFolderDirIcon;
        }
        else if( "PUBLIC_FOLDER_DATABASE_TYPE".equals(classType) )
        {
            return publicFolderDbIcon;
        }
        else if( "DATABASE_TYPE".equals(classType) )
        {
            return dbIcon;
        }

        return null;
    }

    /**
     * Looks a class up by name and turns a ClassNotFoundException into a NoClassDefFoundError that
     * carries the original exception as its cause, so the method can be used inside static field
     * initializers, which cannot throw checked exceptions.
     */
    static Class loadClass(String s)
    {
        Class clazz;
        try
        {
            clazz = Class.forName(s);
        }
        catch(ClassNotFoundException cause)
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cause);
        }
        return clazz;
    }

}
