/*
 * Declares a file list that takes updated entries under a path and returns one entry.
 */
package com.ixdaria.obx.ui;

import com.ixdaria.afc.FileEntry;

public interface FileListController
{
    public void updateFiles(int action, String path, FileEntry[] files, int count);

    public FileEntry getFile();
}
