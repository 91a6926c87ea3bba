package com.ixdaria.obcs;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.cloudbacko.core.backup.file.SpoolFileManager;
import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.core.ProjectInfo;
import com.ixdaria.obx.cxp.cloud.LocalDestination;
import com.ixdaria.obx.rpt.AbstractReport;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.*;

class SpoolBackupFileCmdTest
{
	@TempDir
	File tmp;

	@Test
	void spooledFileBackupReachesLocalDestinationAndCleansSpoolArea() throws Exception
	{
		File src = new File(tmp, "src/data");
		new File(src, "sub").mkdirs();
		Files.writeString(new File(src, "a.txt").toPath(), "alpha");
		Files.writeString(new File(src, "sub/b.txt").toPath(), "beta");
		File work = new File(tmp, "work");
		File dest = new File(tmp, "dest");

		BackupSet bs = new BackupSet();
		bs.setID("1001");
		bs.setName("Spooled");
		bs.setWorkingDir(work.getPath());
		bs.getSelectedSourceList().add("FILE\t" + src.getPath());
		bs.getSelectedSourceList().add("FILE\t" + new File(tmp, "gone").getPath());
		bs.setProjectInfo(new ProjectInfo(tmp.getPath(), new File(tmp, "home").getPath()));
		LocalDestination d = new LocalDestination();
		d.setID("77");
		d.setName("Local");
		d.setTopDir(dest.getPath());

		SpoolBackupFileCmd<SpoolFileManager> cmd = new SpoolBackupFileCmd<SpoolFileManager>(bs, "77", null, new BackupSetEvent(), "1001", new BackupConfig("1001", "Manual"), d)
		{
			@Override
			protected SpoolFileManager createFileManager()
			{
				return new SpoolFileManager(backupSet, destination, backupTime);
			}
		};
		cmd.run();

		BackupReport r = cmd.getBackupReport();
		assertEquals(AbstractReport.Status.COMPLETED, r.status);
		assertEquals(2, r.getFileCount());
		File[] jobs = new File(dest, "1001/blocks").listFiles();
		assertEquals(1, jobs.length);
		String rel = SpoolFileManager.relative(src.getPath());
		assertEquals("alpha", Files.readString(new File(jobs[0], rel + "/a.txt").toPath()));
		assertEquals("beta", Files.readString(new File(jobs[0], rel + "/sub/b.txt").toPath()));
		assertFalse(new File(work, "1001/SpoolArea/77").exists());
		assertEquals(2, Files.readAllLines(new File(work, "1001/index.txt").toPath()).size());
		assertTrue(new File(r.getReportFile()).isFile());
	}
}
