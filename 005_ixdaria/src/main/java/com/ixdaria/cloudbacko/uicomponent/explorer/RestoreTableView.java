/*
 * Restore panel that shows a FileTreePanel2 tree beside a five-column sorted table and drives
 * ShadowProtect image handling for the selected files. Construction swaps in the tree, installs
 * the table model and renderer, and applies the filter. Validation rejects more than one selection
 * for alternate restores. saveFiles initializes each selected image and sets its size from the
 * newest version's mail-from field, saveFilesTo exports each image, and both go through
 * processFiles with a bit mask. Setting up the backup manager also runs a ShadowProtect cleanup.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.cloudbacko.core.ObcRes;
import com.ixdaria.cloudbacko.core.profile.RestoreProfile;
import com.ixdaria.cloudbacko.ui.RestoreItemTable;
import com.ixdaria.cloudbacko.ui.UiRes;
import com.ixdaria.cloudbacko.ui.restore.JRestoreWizardPanel.InvalidUserSelectException;
import com.ixdaria.cloudbacko.core.profile.RestoreSet;
import com.ixdaria.obcs.RestoreOptions;
import com.ixdaria.obcs.ShadowProtect;
import com.ixdaria.afc.util.TaskMonitor;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

public class RestoreTableView extends RestorePanelBase {
    /**
     * Static and overwritten by refreshTexts, so localized headers are shared by every
     * instance.
     */
    protected static String[] columnNames = {"Name", "Size", "Total Size",
            "Used", "Creation Time"};

    public RestoreTableView(RestoreItemTable table, RestoreSet restoreSet) {
        super(table, restoreSet);
        initComponents();
    }

    private void initComponents() {
        try {
            // Any exception from these steps is printed and swallowed, so a later step can be
            // skipped; if initTable fails midway, for example, the filter is never applied.
            initTable();

            initLayout();

            applyFilter();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initTable() {
        contentPanel.remove(treePane);
        treePane = new FileTreePanel2(itemTable, restoreSet);
        treePane.setBorder(null);
        contentPanel.add(treePane, BorderLayout.CENTER);

        // The model receives columnNames as they stand now, which includes any headers already
        // localized by refreshTexts in another instance.
        tableModel = new SortedTreeModel(columnNames);
        fileTable.setModel(tableModel);
        fileTable.setNodeRenderer(new FileCellRenderer());

        // Column indexes here must match those FileCellRenderer switches on: 0 name, 1 size, 2
        // total size, 3 used, 4 creation time.
        fileTable.getColumnModel().getColumn(0)
                .setPreferredWidth(180);
        fileTable.getColumnModel().getColumn(1)
                .setPreferredWidth(50);
        fileTable.getColumnModel().getColumn(2)
                .setPreferredWidth(50);
        fileTable.getColumnModel().getColumn(3)
                .setPreferredWidth(50);
        fileTable.getColumnModel().getColumn(4)
                .setPreferredWidth(150);
    }


    @Override
    public void refreshTexts() {
        super.refreshTexts();
        // Localization is skipped when the table's column count differs from the number of names,
        // so such a table keeps its current headers.
        if (columnNames == null || columnNames.length <= 0
                || columnNames.length != fileTable.getColumnModel().getColumnCount()) {
            return;
        }

        for (int i = 0; i < columnNames.length; i++) {
            String header = null;
            if (i == 0) {
                header = UiRes.bundle.getMessage("NAME");
            } else if (i == 1) {
                header = UiRes.bundle.getMessage("SIZE");
            } else if (i == 2) {
                header = UiRes.bundle.getMessage("TOTAL_SIZE");
            } else if (i == 3) {
                header = UiRes.bundle.getMessage("USED");
            } else if (i == 4) {
                header = UiRes.bundle.getMessage("CREATION_TIME");
            } else
            // no more column names... //
            {
                break;
            }
            columnNames[i] = header;
            fileTable.getColumnModel().getColumn(i).setHeaderValue(columnNames[i]);
        }
        // The repaint makes the new header values visible at once.
        fileTable.getTableHeader().repaint();
    }

    private void applyFilter() {
        treePane.setFilter(filter);

    }

    @Override
    public void validateSelection(RestoreSet restoreSet) throws Exception {
        super.validateSelection(restoreSet);
        if (restoreSet.isRestoreAll()) {
            return;
        }

        RestoreProfile profile = restoreSet.getProfile();
        ArrayList<RestoreFile> files = profile.getSelectedFiles();
        // In an alternate restore, two or more selected files raise InvalidUserSelectException
        // with a localized message, while a single file passes.
        if (restoreSet.isAlternateRestore() && (files.size() > 1)) {
            InvalidUserSelectException ex = new InvalidUserSelectException(
                    UiRes.bundle.getMessage("IN_ALTERNATE_RESTORATION",
                            UiRes.bundle.getMessage("CAN_ONLY_SELECT_ONE_VOLUME_AT_A_TIME_MSG")));
            throw ex;
        }
    }

    /**
     * Orders files by last-modified time, ascending, so the newest comes last; a null source sorts
     * before a non-null target and equals a null one.
     */
    protected static Comparator<RestoreFile> modifiedTimeComparator =
            new Comparator() {
                public int compareFiles(RestoreFile source,
                                        RestoreFile target) {
                    if (source == null) {
                        return (target == null) ? 0 : -1;
                    }
                    return Long.valueOf(source.getLongLastModified()).compareTo(
                            target.getLongLastModified());
                }

                @Override
                public int compare(Object source, Object target) {
                    // The raw compare casts both arguments and delegates to the typed method.
                    return compareFiles((RestoreFile) source,
                            (RestoreFile) target);
                }
            };

    // opt bits: 1 = init image, 2 = set image size, 4 = export image to the target path
    private void processFiles(RestoreSet restoreSet, int opt,
                              String targetPath) throws Exception {
        // Returns without work in restore-all mode or when no files are selected. Each image name
        // comes from the file's own name, or from the restore options' name when isUseFileName is
        // false, so in that case every file maps to the same name.
        if (restoreSet.isRestoreAll()) {
            return;
        }

        RestoreProfile profile = restoreSet.getProfile();
        ArrayList<RestoreFile> files = profile.getSelectedFiles();
        if (files == null || files.isEmpty()) {
            return;
        }

        RestoreOptions source = restoreSet.getOptions();

        for (RestoreFile singleFileNode : files) {
            String readableName = ShadowProtect.getImageName(
                    restoreSet.isUseFileName() ? singleFileNode.getName()
                            : source.getName());
            // With opt 0x1|0x2 = 3, the init and size steps run in that order and the export is
            // skipped; opt 4 runs only the export.
            if ((opt & 1) == 1) {
                ShadowProtect.initImage(readableName);
            }
            if ((opt & 0x2) == 2) {
                writeMail(readableName, profile, singleFileNode);
            }
            if ((opt & 0x4) == 4) {
                String localTargetPath = targetPath;
                // A null or empty target path falls back to the profile's restore path.
                if (localTargetPath == null || "".equals(localTargetPath)) {
                    localTargetPath = profile.getRestorePath();
                }
                ShadowProtect.exportImage(localTargetPath, readableName);
            }
        }
    }

    /**
     * Initializes an image for each selected file and sets its size.
     *
     * @param restoreSet restore set being processed
     * @throws Exception thrown when the operation fails
     */
    public void saveFiles(RestoreSet restoreSet) throws Exception {
        processFiles(restoreSet, 0x1 | 0x2, null);
    }

    /**
     * Exports the image of each selected file to the given path, or to the profile's restore path if none is given.
     *
     * @param restoreSet restore set being processed
     * @param path       target path
     * @throws Exception thrown when the operation fails
     */
    public void saveFilesTo(RestoreSet restoreSet, String path)
            throws Exception {
        processFiles(restoreSet, 0x4, path);
    }

    /**
     * The image size is the numeric mail-from value of the file's newest version, as found by
     * getMailSize.
     */
    private void writeMail(String localZipFile, RestoreProfile profile,
                           RestoreFile fileNode) throws Exception {
        ShadowProtect
                .setImageSize(localZipFile, getMailSize(profile, fileNode));
    }

    private long getMailSize(RestoreProfile profile,
                             RestoreFile fileNode) throws Exception {
        RestoreFile latestFileNode = findLatestFile(profile,
                fileNode);
        // When no version is found, a localized exception naming the file is thrown.
        if (latestFileNode == null) {
            throw new Exception(ObcRes.bundle.getMessage(
                    "SHADOW_PROTECT_REQUIRED_IMAGE_FILES_NOT_FOUND",
                    fileNode.getName()));
        }

        long mailLength = 0L;
        try {
            // A null or non-numeric mail-from value leaves the size at 0 instead of failing, since
            // Long.parseLong throws NumberFormatException for both.
            mailLength = Long
                    .parseLong(latestFileNode.getExMailFrom());
        } catch (NumberFormatException nex) {
        }
        return mailLength;
    }

    private RestoreFile findLatestFile(RestoreProfile profile,
                                       RestoreFile fileNode) {
        Collection<RestoreFile> versions = null;
        try {
            String fullPath = fileNode.getFullPath();
            // Lists the parent folder, which is the path up to and including the last '/', and
            // keeps the entries whose full path equals this file's; for "/a/b.img" the folder
            // "/a/" is listed, and a path with no '/' lists the empty path. Any exception leaves
            // versions null, which counts as not found.
            versions = profile.getFileBrowser().listFiles(fullPath.substring(0, fullPath.lastIndexOf('/') + 1))
                    .stream().filter(f -> f.getFullPath().equals(fullPath)).toList();
        } catch (Exception ex) {
        }

        if (versions == null || versions.isEmpty()) {
            return null;
        } else {
            ArrayList<RestoreFile> revisions = new ArrayList<RestoreFile>(
                    versions);
            Collections.sort(revisions, modifiedTimeComparator);
            // After the ascending sort by modification time, the last element is the newest
            // version.
            return revisions.get(revisions.size() - 1);
        }
    }

    @Override
    protected void loadRootNodes() {
        super.loadRootNodes();
        // A default node is chosen only if loading the roots left nothing selected.
        if (!isNodeSelected()) {
            selectDefaultNode();
        }
    }

    @Override
    protected void initBackupManager() throws Exception {
        // Base setup runs first; the ShadowProtect instance, built with fresh options, an empty
        // string and a new TaskMonitor, is used only for cleanup.
        super.initBackupManager();
        // Cleanup failures are ignored so that loading the set still succeeds.
        ShadowProtect mb = new ShadowProtect(restoreSet.getProfile(),
                new RestoreOptions(), "", new TaskMonitor());
        try {
            mb.cleanup();
        } catch (Exception ex) {
        }
    }

}
