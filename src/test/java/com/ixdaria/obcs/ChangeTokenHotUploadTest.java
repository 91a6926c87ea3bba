/*
 * Checks how ChangeTokenHotUpload stores the change tokens that the backup agent sets during
 * upload. The stub agent sets each uploaded file's token to "t-" plus its size on disk, and
 * records each index write the worker asks for as path=token. A worker is built on a
 * ChangeTokenBackupFileCmd with a path-mapping file manager and a resolver that opens each
 * record's own path. The same record is added three times: the first add stores the token, a
 * repeat with the same token writes nothing, and after the file changes on disk the token is
 * written empty.
 */
package com.ixdaria.obcs;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.obx.core.BackupAgent;
import com.ixdaria.obx.core.backup.hotUpload.HotUploadFileGroup;
import com.ixdaria.obx.core.profile.BackupFileLocal;
import com.ixdaria.obx.cxp.cloud.LocalDestination;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ChangeTokenHotUploadTest
{
	@TempDir
	File tmp;

	/** Gives each uploaded file the token "t-<size>" and records the index writes. */
	final List<String> written = new ArrayList<String>();

	/**
	 * The agent's upload marks tokens on the group's files, and updateFile is the index write
	 * being counted.
	 */
	final BackupAgent agent = new BackupAgent()
	{
		public void upload(HotUploadFileGroup group)
		{
			for (Iterator<BackupFileLocal> it = group.fileIterator(); it.hasNext();)
			{
				BackupFileLocal f = it.next();
				// The length is read from disk at upload time: "abc" gives t-3.
				f.setChangeToken("t-" + new File(f.getFilePath()).length());
			}
		}

		public void updateFile(BackupFileLocal file, ArrayList<Integer> statusList)
		{
			written.add(file.getFilePath() + "=" + file.getChangeToken());
		}
	};

	private BackupFileLocal record(File f)
	{
		BackupFileLocal r = new BackupFileLocal();
		r.setFile(f);
		r.setType("F");
		// Size and modification time are captured when the record is built, so a later change on
		// disk no longer matches them.
		r.setActualOrgFileSize(Long.toString(f.length()));
		r.setLastModified(Long.toString(f.lastModified()));
		return r;
	}

	@Test
	void tokenIsStoredOnlyWhenItChangesAndClearedForAFileChangedOnDisk() throws Exception
	{
		BackupSet bs = new BackupSet();
		bs.setID("1");
		LocalDestination d = new LocalDestination();
		d.setID("9");
		ChangeTokenBackupFileCmd owner = new ChangeTokenBackupFileCmd(bs, "9", null, new BackupSetEvent(), "1", new BackupConfig("1", null), d);
		// The file manager is assigned straight to the command's field after construction, before
		// the worker is created.
		owner.fileManager = new PathMappingFileManager(bs, d, 0L);
		// The resolver turns each record back into a File from its own path, so the worker reads
		// the real temporary file.
		ChangeTokenHotUpload worker = new ChangeTokenHotUpload(owner, agent, f -> new File(f.getFilePath()), null, new BackupSetEvent(), "g", 1);

		File a = new File(tmp, "a.txt");
		Files.writeString(a.toPath(), "abc");
		BackupFileLocal ra = record(a);
		worker.add(ra, new ArrayList<Integer>());
		assertEquals(List.of(a.getPath() + "=t-3"), written);

		// same token again: no index write
		worker.add(ra, new ArrayList<Integer>());
		// The token is still t-3, so the second add leaves the index alone.
		assertEquals(1, written.size());

		// the file changed on disk after its record was made: the stored token is cleared
		Files.writeString(a.toPath(), "abcdef");
		// The modification time moves 5 seconds past the recorded one, so the change is seen even
		// on a file system with coarse timestamps.
		a.setLastModified(ra.getLongLastModified() + 5000);
		worker.add(ra, new ArrayList<Integer>());
		// The second write carries an empty token rather than t-6, the value upload would have set
		// for the new 6-byte content.
		assertEquals(a.getPath() + "=", written.get(1));
	}
}
