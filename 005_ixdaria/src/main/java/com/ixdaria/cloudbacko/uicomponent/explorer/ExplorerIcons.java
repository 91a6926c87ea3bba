/*
 * Shared icons for explorer nodes, each loaded once through IconLoader when the class is
 * initialized, plus two lookups that map an exchange version and a node type string to one of
 * them. getNodeIcon passes the root type on to getRootIcon, so the version matters only for root
 * nodes.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.obcs.IconLoader;

import javax.swing.Icon;

public class ExplorerIcons {
    public static final Icon subtitleAltIcon = IconLoader.getIcon(
            "/images/system/subtitle_app_msex07.gif");
    public static final Icon subtitleIcon = IconLoader.getIcon("/images/system/subtitle_app_msex.gif");
    protected static final Icon dagIcon = IconLoader.getIcon("/images/system/node_ex_dag.gif");
    protected static final Icon storageGroupIcon = IconLoader.getIcon("/images/system/node_ex_storageGroup.gif");
    protected static final Icon serverIcon = IconLoader.getIcon("/images/system/node_ex_svr.gif");
    protected static final Icon mailboxDirIcon = IconLoader.getIcon("/images/system/node_ex_mailboxDir.gif");
    protected static final Icon mailboxDbIcon = IconLoader.getIcon("/images/system/node_ex_mailboxDb.gif");
    protected static final Icon publicFolderDirIcon = IconLoader.getIcon(
            "/images/system/node_ex_PublicFolderDir.gif");
    protected static final Icon publicFolderDbIcon = IconLoader.getIcon("/images/system/node_ex_PublicFolderDb.gif");
    protected static final Icon unknownDbIcon = IconLoader.getIcon("/images/system/node_ex_db-unknown.gif");
    protected static final Icon dbIcon = IconLoader.getIcon("/images/system/node_ex_db.gif");

    /**
     * Returns subtitleAltIcon only for the exact strings "6.0", "6.5" and "8"; any other value,
     * including null, gets subtitleIcon.
     */
    public static Icon getRootIcon(String exchangeVersion) {
        Icon ret;
        if ("6.0".equals(exchangeVersion) || "6.5".equals(exchangeVersion)
                || "8".equals(exchangeVersion)) {
            ret = subtitleAltIcon;
        } else {
            ret = subtitleIcon;
        }
        return ret;
    }

    /**
     * Returns null when extType is null, empty or any string not listed below, so callers must
     * handle a missing icon. Matching is exact and case-sensitive.
     */
    public static Icon getNodeIcon(String exchangeVersion, String extType) {
        Icon ret = null;
        if (extType != null && !"".equals(extType)) {
            // For example, "ROOT_TYPE" with version "6.5" yields subtitleAltIcon, and with version
            // "15" yields subtitleIcon.
            if ("ROOT_TYPE".equals(extType)) {
                ret = getRootIcon(exchangeVersion);
            } else if ("DAG_TYPE".equals(extType)) {
                ret = dagIcon;
            } else if ("SERVER_TYPE".equals(extType)) {
                ret = serverIcon;
            } else if ("STORAGE_GROUP_TYPE".equals(extType)) {
                ret = storageGroupIcon;
            } else if ("END_POINT_ANNOTATION_TYPE".equals(extType)) {
                ret = mailboxDirIcon;
            } else if ("MAILBOX_DATABASE_TYPE".equals(extType)) {
                ret = mailboxDbIcon;
            } else if ("PUBLIC_FOLDER_DIR_TYPE".equals(extType)) {
                ret = publicFolderDirIcon;
            } else if ("PUBLIC_FOLDER_DATABASE_TYPE".equals(extType)) {
                ret = publicFolderDbIcon;
            } else if ("DATABASE_TYPE".equals(extType)) {
                ret = dbIcon;
            } else if ("PUBLIC_FOLDER_MAILBOX_TYPE".equals(extType)) {
                // Public-folder mailbox nodes reuse the public-folder database icon.
                ret = publicFolderDbIcon;
            }
        }
        return ret;
    }
}
