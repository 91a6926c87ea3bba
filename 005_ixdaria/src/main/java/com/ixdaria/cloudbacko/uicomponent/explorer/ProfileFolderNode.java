/*
 * Folder node that passes no icon to its base and takes its restorable and selectable state from
 * the restore profile, queried with the file's full path. When the profile or the restore file is
 * missing, both checks return false, so the node can be neither selected nor restored.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.cloudbacko.core.profile.RestoreProfile;

public class ProfileFolderNode extends ProfileNodeBase {
    public ProfileFolderNode(RestoreFile restoreFile, RestoreProfile profile,
                             String virtualPath) {
        super(restoreFile, profile, null, virtualPath);
    }

    @Override
    protected boolean isRestorable() {
        RestoreFile restoreFile = getRestoreFile();
        if (profile == null || restoreFile == null) {
            return false;
        }

        return profile.isRestorable(restoreFile.getFullPath());
    }

    @Override
    public boolean isSelectable() {
        RestoreFile restoreFile = getRestoreFile();
        if (profile == null || restoreFile == null) {
            return false;
        }

        return profile.isSelectable(restoreFile.getFullPath());
    }


}
