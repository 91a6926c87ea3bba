/*
 * Entry node whose restorable and selectable state comes from the restore profile, queried with
 * the file's full path. Both checks return false when the profile or the restore file is missing,
 * so such a node can be neither restored nor selected.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.cloudbacko.core.profile.RestoreProfile;

public class ProfileEntryNode extends EntryNodeBase {
    public ProfileEntryNode(RestoreFile restoreFile, RestoreProfile profile,
                            String name) {
        super(restoreFile, profile, name);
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
