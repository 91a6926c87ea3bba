/*
 * WindowsNodeBackup lists a Windows system backup as two rows. The root lists a directory node
 * named after the machine. The per-folder step lists one file entry for the system backup folder,
 * holding its measured size and the source drive summary from MsWindowsSystemBackup.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.ObcRes;

import java.io.File;
import java.io.IOException;

public class WindowsNodeBackup extends LocalDirectoryLister {

	private String backupSetPath;
	private MsWindowsSystemBackup nodeBackupSource;

	public WindowsNodeBackup(ObcRes res, BackupSet backupSet, BackupSetEvent event, long listFlag, boolean forFirstBackup, MsWindowsSystemBackup systemBackupSource)
			throws IOException {
		super(res, backupSet, event, listFlag, forFirstBackup);
		this.backupSetPath = Platform.getMachineName();
		this.nodeBackupSource = systemBackupSource;

	}

	protected void loadRoots(HotUploader uploader, BlockDB db) {
		// Root node is a tree entry named by the machine name, with object type 0.
		BackupFile3 backupFile3 = fileToBackupEntry(new File(backupSetPath), backupSetPath);
		backupFile3.setExtType("MSSVR08_NODE_MACHINE");
		backupFile3.setType("T");
		backupFile3.setFileSystemObjectType((byte) 0);
		db.putRow(new BackupFileKey("Current", backupFile3), backupFile3);
	}

	protected void loadLocalFiles2(HotUploader uploader, String dir, String rootPath, BlockDB db) {
		// The entry's stored path is the machine name plus the backup folder name, such as
		// "HOST\Microsoft_Windows_System_Backup"; the dir and rootPath arguments are ignored.
		BackupFile3 backupFile3 = fileToBackupEntry(new File(nodeBackupSource.getBackupFolder(), this.nodeBackupSource.getBackupFolderName()), Platform.getMachineName()
				+ File.separator + this.nodeBackupSource.getBackupFolderName());

		long fileSize = 0L;
		try {
			// The size is read from the WindowsImageBackup folder under the destination. A failure
			// is printed and leaves the size at 0.
			FileLengthReader reader = new FileLengthReader(new File(this.nodeBackupSource.getBackupFolder()), 8192);
			try {
				fileSize = reader.getLength();
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		backupFile3.setType("F");
		// The modification time is the time of listing, not a time read from disk.
		backupFile3.setLastModified(Long.toString(System.currentTimeMillis()));
		backupFile3.setFileSize(fileSize);

		backupFile3.setOriginalFileSize(fileSize);
		backupFile3.setActualOrgFileSize(Long.toString(fileSize));
		// The file-permission field carries the buildDriveSummary text, one record per source
		// drive.
		backupFile3.setFilePermission(this.nodeBackupSource.buildDriveSummary());
		backupFile3.setExtType("MSSVR08_NODE_TAR_FILE");
		backupFile3.setFileSystemObjectType((byte) 2);
		db.putRow(new BackupFileKey("Current", backupFile3), backupFile3);
	}
}
