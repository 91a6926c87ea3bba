/*
 * Builds a tree of backup nodes rooted at one VMHostVCenter source from the backup set's selected
 * paths, applying the set's filters to each path it finds. Each selected path it cannot find is
 * recorded and logged, and that record of missing paths then drives isExcludedName. Selectable
 * nodes become BackupFile3 records through entryFile or entryFileWithOptions, and the latter uses
 * the mode stored by getRootLevel. createFileObject builds file records from inventory items,
 * while the plain file-system lookups return null or do nothing.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.ani.util.FileEntry;
import com.ixdaria.obc.core.ObcRes;

import java.util.ArrayList;
import java.util.Iterator;

public class FileSourceScanner extends MiniUtilBackupLister {
	private VMHostVCenter source;
	/**
	 * Paths from the selection that findNode could not resolve; the list grows with each
	 * collectSources call and nothing in this class empties it.
	 */
	private ArrayList missingPaths = new ArrayList();
	/**
	 * Mode handed to buildEntry; it stays empty until getRootLevel stores "F", "D" or "I".
	 */
	private String fileMode = "";

	/**
	 * The long value and the second boolean are not stored; the superclass gets null as its first
	 * argument and false as its flag.
	 */
	public FileSourceScanner(ObcRes res, BackupSet profile, BackupSetEvent event, long ignoredValue, boolean ignoredFlag, VMHostVCenter source) {
		super(null, res, profile, event, false);
		this.source = source;
	}

	public BackupTreeNode newRootEntry() {
		return new BackupTreeNode(this, this.source);
	}

	public BackupTreeNode newEntry(BackupEntry entry) {
		return new BackupTreeNode(this, entry);
	}

	/**
	 * Returns null when the set has no selected paths; otherwise it returns a new root on each
	 * call, and an empty selection gives a root with no filters applied.
	 */
	public BackupTreeNode collectSources() {
		ArrayList sourcePaths = this.backupSet.getSelectedPaths();
		ArrayList filters = this.backupSet.getFilters();
		if (sourcePaths == null) {
			return null;
		} else {
			BackupTreeNode root = new BackupTreeNode(this, this.source);
			Iterator iterator = sourcePaths.iterator();

			while (iterator.hasNext()) {
				String path = (String) iterator.next();
				BackupTreeNode node = root.findNode(path);
				if (node != null) {
					// A found node and its entries get the set's filters applied, with true passed
					// as the flag.
					BackupTreeNode.applyEntries(node, true, filters);
				} else {
					// The missing path is recorded even when there is no event or resource bundle
					// to log it with.
					this.isSpecialPermission(path);
					if (this.event != null && this.resources != null) {
						String message = this.resources.getMessage("BS_SRC_PATH_DOES_NOT_EXIST", path);
						this.event.fireLogErrorEvent(message);
						this.event.fireLogLocalErrorEvent(message);
					}
				}
			}

			return root;
		}
	}

	// Remembers a source path that could not be found.
	private void isSpecialPermission(String path) {
		this.missingPaths.add(path);
	}

	public ArrayList getMissingPaths() {
		return this.missingPaths;
	}

	/**
	 * Outside the VM hidden prefix a path must equal a missing path exactly; under it the path is
	 * normalized and matches any missing path containing it, so a normalized "vm1" matches a
	 * recorded "/x/vm1/disk". A null path returns false.
	 */
	public boolean isExcludedName(String path) {
		if (path != null) {
			if (!path.startsWith(VMHostVCenter.getVmHiddenPath())) {
				return this.missingPaths.contains(path);
			}

			String normalized = Snapshot.normalizePath(path);
			Iterator iterator = this.missingPaths.iterator();

			while (iterator.hasNext()) {
				String missing = (String) iterator.next();
				if (missing.contains(normalized)) {
					return true;
				}
			}
		}

		return false;
	}

	public void applyNormalEntry(BackupTreeNode node) {
		// Only entries of kind "normal" get filters applied; nodes of any other kind are left
		// unchanged.
		if ("normal".equals(node.getEntry().getKind())) {
			BackupTreeNode.applyEntries(node, true, this.backupSet.getFilters());
		}

	}

	public String getEntryName(BackupTreeNode node) {
		// Gives an empty string when the node or its entry is null.
		return node != null && node.getEntry() != null ? node.getEntry().getPath() : "";
	}

	public String getEntryComment(BackupTreeNode node) {
		// The source is cast to VmConfig only after isVmSource reports true; otherwise the result
		// is empty.
		return node != null && node.getEntry() != null && node.getEntry().isVmSource() ? ((VmConfig) node.getEntry().getSource()).getVmName() : "";
	}

	/** The VM of a VM node, which a ready check asks about. */
	public VmConfig getVmReference(BackupTreeNode node) {
		return node.getVm();
	}

	public BackupFile3 entryFile(BackupTreeNode node, boolean latest) {
		// Returns null when the node is not selectable for this backup set.
		return node.isSelectable(this.backupSet) ? node.getLatestEntry(latest) : null;
	}

	public BackupFile3 entryFileWithOptions(BackupTreeNode node, boolean latest, boolean useVddk) {
		// Delta limits and backup type come from the backup set, and the current fileMode is
		// passed along; the max delta ratio is truncated to an int.
		return node.isSelectable(this.backupSet) ? node.buildEntry(this.source, this.backupSet.getBackupType(), latest, useVddk, this.fileMode, this.backupSet.getMinDeltaFileSize(), this.backupSet.getMaxDeltaCount(), (int) this.backupSet.getMaxDeltaRatio(), this.event, this.resources) : null;
	}

	// Any mode other than "F" or "D" is stored as "I".
	public void getRootLevel(String mode) {
		// A null mode fails both comparisons and so also becomes "I".
		this.fileMode = !"F".equals(mode) && !"D".equals(mode) ? "I" : mode;
	}

	public boolean isEntrySelected(BackupTreeNode node) {
		return node.isSelectable(this.backupSet);
	}

	/**
	 * The path is returned unchanged, with no resolution.
	 */
	public String getCanonicalPath(String path) {
		return path;
	}

	/**
	 * No lookup takes place; null is returned for every path.
	 */
	public UploadFileRef getFile(String path, boolean followLink) {
		return null;
	}

	/**
	 * Root loading and local file loading do nothing for this source.
	 */
	protected void loadRoots(HotUploader uploader, BlockDB blockDb) {
	}

	protected void loadLocalFiles2(HotUploader uploader, String firstPath, String secondPath, BlockDB blockDb) {
	}

	/**
	 * Returns null for every entry.
	 */
	public BackupFile3 createFileItem(FileEntry entry, String path) {
		return null;
	}

	/**
	 * Without an item the record has type "T", zero sizes, object type 0, its own path as local
	 * path and local set to true. With an item it has type "F", object type 2, and the item's
	 * size, local size, local path and local flag.
	 */
	protected BackupFile3 createFileObject(InventoryItem item, String path, String targetPath, String rawData, String containerPath, String shortName, String typeLabel) {
		// A null rawData or containerPath becomes an empty string; shortName and typeLabel are passed as given.
		if (rawData == null) {
			rawData = "";
		}

		if (containerPath == null) {
			containerPath = "";
		}

		String type = "T";
		long size = 0L;
		long localSize = 0L;
		long secondLocalSize = 0L;
		int objectType = 0;
		String localPath = path;
		boolean local = true;
		if (item != null) {
			type = "F";
			size = item.getSize();
			localSize = item.getLocalSize();
			secondLocalSize = item.getLocalSize();
			objectType = 2;
			localPath = item.getLocalPath();
			local = item.isLocal();
		}

		String objectTargetPath = "";
		String objectTargetCanonicalPath = "";
		// targetType keeps the value from before the link adjustment, so a link records 0 or 2 as
		// its target type.
		int targetType = objectType;
		// a target path turns the object into a link: 18 without an item, 17 with one
		if (targetPath != null && targetPath.length() > 0) {
			objectTargetPath = targetPath;
			objectTargetCanonicalPath = targetPath;
			objectType = objectType == 0 ? 18 : 17;
		}

		// Sizes are passed as decimal text, and the item's local size fills both numeric
		// local-size slots as well as the text slot.
		String sizeText = Long.toString(size);
		String secondLocalSizeText = Long.toString(secondLocalSize);
		BackupFile3 file = new BackupFile3(type, "", path, sizeText, -1L, "", false, "", localSize, localSize, "", -1, -1, "", typeLabel, "", "", "", "", "", rawData, containerPath, secondLocalSizeText, "", shortName, localPath);
		file.setFileSystemObjectType((byte) objectType);
		file.setFileSystemObjectTargetPath(objectTargetPath);
		file.setFileSystemObjectTargetCanonicalPath(objectTargetCanonicalPath);
		file.setFileSystemObjectTargetType((byte) targetType);
		// setHidden receives the local flag, which is true when no item is given.
		file.setHidden(local);
		return file;
	}
}
