package com.ixdaria.obc;

import java.io.File;
import java.io.InputStream;

import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.obc.core.FileIo;

/**
 * StagingSpooler is responsible for putting the backup InputStream to a
 * staging directory.
 */
public class StagingSpooler {

	private BackupSet backupSet;

	private boolean spooled;

	/**
	 * A null profile gives a null spooler instead of throwing, so callers must check the result.
	 */
	public static StagingSpooler create(BackupSet backupSet) {
		StagingSpooler spooler = null;
		if (backupSet != null) {
			spooler = new StagingSpooler(backupSet);
		}
		return spooler;	
	}

	private StagingSpooler(BackupSet backupSet){
		this.backupSet = backupSet;
		this.spooled = false;
	}	
	
	private String getStagingDir(){
		// For example, working directory W and id 5 give W/5/5_staging.
		return backupSet.getWorkingDirectory()+File.separator+backupSet.getId()+File.separator+backupSet.getId()+"_staging";
	}
	
	private File getStagingFile(String filePath) {
		// Only the last path segment is kept, so files with the same name share one staging file.
		// With no separator, the index is -1 and the whole path is used.
		int pos = filePath.lastIndexOf(FileUtil.getSeparator(filePath));
		String stagingFileName = filePath.substring(pos + 1);
		return new File(getStagingDir(), stagingFileName);
	}

	/**
	 * spoolStream - put the backup InputStream to a staging directory
	 * 
	 * @param is InputStream
	 */
	public InputStream spoolStream(InputStream is, String filePath) {
		InputStream stagingIs = null;
		try {
			System.out.println("Processing File: "+filePath);
			// set up a staging file
			File stagingFile = getStagingFile(filePath);

			// create directory if not exist, or delete any existing file 
			File stagingFolder = stagingFile.getParentFile();
			// A folder that was just created holds no stale copy. Otherwise, any earlier file of
			// that name is removed before copying.
			if (!stagingFolder.exists()) {
				FileUtil.createDirectory(stagingFolder, true);
			} else {
				if (stagingFile.exists()) {
					stagingFile.delete();
				}
			}

			// write stream to file and reopen
			System.out.println("Spool Stream to file: " + stagingFile.getAbsolutePath() + " ...");
			stagingIs = FileIo.copyToFileAndReopen(is, stagingFile.getAbsolutePath());
			System.out.println("Spool Stream to file: " + stagingFile.getAbsolutePath() + " Completed");
			spooled = true;

		} catch (Exception e) {
			System.out.println("Unable to Spool Stream to file. Reason=" + e.getMessage());
			spooled = false;
		}
		return stagingIs;
	}

	/**
	 * spooled reflects only the most recent spoolStream call.
	 */
	public void removeStagingFile(String filePath) {
		if (!spooled) {
			return;
		}
		File stagingFile = getStagingFile(filePath);
		if (stagingFile.exists()) {
			System.out.println("Remove staging file: " + filePath);
			stagingFile.delete();
		}
	}		
	
}
