/*
 * ShadowProtectBackup2 lists a ShadowProtect image folder into the block database. One scan per
 * root path builds a cached entry list in folderMap, and each call writes that list as "Current"
 * rows. Volume image files are regrouped under a synthetic node made of their parent folder name
 * and volume letter, and createFileEntry rebuilds each file's stored path relative to the backup
 * set id with the volume letter inserted.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.ObcRes;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ShadowProtectBackup2 extends LocalDirectoryLister{

	public ShadowProtectBackup2(ObcRes res, BackupSet backupSet, BackupSetEvent event, long listFlag, boolean forFirstBackup, File rootFile)
			throws IOException {
		super(res, backupSet, event, listFlag, forFirstBackup);
		// The root is overridden after the superclass constructor, so listing starts from the
		// given folder.
		this.rootPath = rootFile.getAbsolutePath();
	}

	protected void loadRoots(HotUploader hotuploader, BlockDB blockdb) {
		loadLocalFiles2(hotuploader, rootPath, rootPath, blockdb);
	}

	/**
	 * The dir argument is scanned only on a cache miss; the cache is keyed by rootPath.
	 */
	protected void loadLocalFiles2(HotUploader hotuploader, String dir, String rootPath, BlockDB blockdb) {
		if (folderMap == null) {
			folderMap = new HashMap();
		}
		ArrayList arraylist = null;
		// A repeated call for the same rootPath reuses the cached list without rescanning the
		// disk.
		if (folderMap.containsKey(rootPath)) {
			arraylist = (ArrayList) folderMap.get(rootPath);
		} else {
			arraylist = new ArrayList();
			File file = new File(dir);
			Iterator iterator = fileScanner.scan(file, timeLimit).iterator();
			scanLoop: do {
				// The labelled outer loop only allows break scanLoop to leave both loops once the
				// iterator is exhausted; continue moves on to the next scanned item.
				do {
					if (!iterator.hasNext())
						break scanLoop;

					// every 4096 entries
					if ((++processedCount & 4095) == 0)
						blockdb.begin();
					com.ixdaria.afc.util.ScannedFile item = (com.ixdaria.afc.util.ScannedFile) iterator.next();
					File file1 = item.getFile();
					// Missing or unreadable items are logged as warnings and skipped instead of
					// failing the listing.
					if (!file1.exists()) {
						String message = resources.getMessage("BS_FILE_DOES_NOT_EXIST", file1.getAbsolutePath());
						event.fireLogWarnEvent(message);
					} else if (!file1.canRead()) {
						String message = resources.getMessage("BS_ACCESS_DENIED", file1.getAbsolutePath());
						event.fireLogWarnEvent(message);
					} else if (file1.isFile()) {
						BackupFile3 backupfile2 = createFileEntry(file1);
						if (backupfile2 == null)
							continue;
						// Volume files go into the list cached under volumePath, not this root's
						// list. They reach the database only through a later call whose rootPath
						// equals volumePath; only a node of type "T" for the volume is added here.
						if (ShadowProtectVolume.isVolumeFile(file1)) {
							String volumeLetter = ShadowProtectVolume.getVolumeLetter(file1);
							String volumePath = new StringBuffer().append(file1.getParentFile().getName()).append(File.separator).append(volumeLetter).toString();
							BackupFile3 backupfile1 = fileToBackupEntry(new File(volumePath), volumePath);
							backupfile1.setType("T");
							backupfile1.setExtType(ShadowProtectVolume.formatVersion);
							// The contains check avoids adding the same volume node again when a
							// volume has several files.
							if (!arraylist.contains(backupfile1))
								arraylist.add(backupfile1);
							ArrayList arraylist1 = null;
							if (folderMap.containsKey(volumePath)) {
								arraylist1 = (ArrayList) folderMap.get(volumePath);
							} else {
								arraylist1 = new ArrayList();
								folderMap.put(volumePath, arraylist1);
							}
							arraylist1.add(backupfile2);
						} else if (fileScanner.isWithinTimeLimit(file1.getAbsolutePath(), timeLimit))
							arraylist.add(backupfile2);
					} else {
						// Directories keep their decoded relative path, and a top folder named
						// after this machine is tagged as the machine node.
						String rootLevel = decodePath(toRelativePath(file1.getAbsolutePath()));
						BackupFile3 backupfile3 = fileToBackupEntry(file1, rootLevel);
						if (com.ixdaria.afc.util.FileInfoUtil.getRootName(rootLevel).equals(FilterFlags.getMachineName()))
							backupfile3.setExtType("SHADOW_PROTECT_NODE_MACHINE");
						arraylist.add(backupfile3);
					}
				} while (true);
			} while (true);
			folderMap.put(rootPath, arraylist);
		}
		// Cached entries are written on every call, so a repeated call puts the same rows again.
		for (BackupFile3 backupfile : (ArrayList<BackupFile3>) arraylist) {
			blockdb.putRow(new BackupFileKey("Current", backupfile), backupfile);
		}
	}

	/**
	 * Returns null, with a warning, for an unreadable file; a missing or non-regular file only
	 * logs "File expected" and still gets an entry.
	 */
	protected BackupFile3 createFileEntry(File file) {
		String dir = file.getAbsolutePath();
		String relativePath = this.fileScanner.toEntry(dir).getPath();
		if (!file.exists() || !file.isFile())
			this.event.fireLogWarnEvent("File expected");
		if (!file.canRead()) {
			this.event.fireLogWarnEvent(this.resources.getMessage("BS_ACCESS_DENIED", relativePath));
			return null;
		}
		String setPath = new StringBuffer().append("").append(this.backupSet.getId()).toString();
		// Drops everything through the backup set id. For example, with id 123, "data\123\img\a"
		// has the id at index 5, so the cut is at 8 and leaves "\img\a", then "img\a" after the
		// separator is stripped.
		int i = relativePath.indexOf(setPath) + setPath.length();
		relativePath = relativePath.substring(i);
		if (relativePath.startsWith(File.separator))
			relativePath = relativePath.substring(1);
		String rootPath = decodePath(relativePath);

		String volumeLetter = ShadowProtectVolume.getVolumeLetter(file);
		if (volumeLetter != null) {
			// now add the mounted folder name to the relative path
			File relativeFile = new File(rootPath);
			String parentPath = relativeFile.getParent();
			// Inserts the volume letter before the file name, so "img\a" with letter L becomes
			// "img\L\a", and a bare "a" becomes "L\a".
			rootPath = (parentPath == null ? "" : parentPath + File.separator) + volumeLetter + File.separator + relativeFile.getName();
		}
		return fileToBackupEntry(file, rootPath);
	}
}
