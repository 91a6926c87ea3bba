package com.ixdaria.obc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;

import stubs.obs.ObsServer;
import static com.ixdaria.obc.ObsAccount.post;

/** The FILE backup job (what RunBackupSet runs for a FILE set) against the backup-server stand-in. */
class FileBackupTest
{
	@TempDir
	File dir;

	private ObsServer server;
	private AppConfig config;
	private File source;

	@BeforeEach
	void start() throws Exception
	{
		server = new ObsServer(new File(dir, "obs"));
		int port = server.start(0);
		source = new File(dir, "docs");
		new File(source, "sub").mkdirs();
		Files.writeString(new File(source, "a.txt").toPath(), "hello");
		Files.writeString(new File(source, "sub/b.txt").toPath(), "world");
		File work = new File(dir, "work");
		new File(work, "temp").mkdirs();
		post(port, "NewTrial", null);
		post(port, "SetProfile", "<ROOT><USER LANGUAGE=\"en\"/><BACKUP_SET ID=\"1001\" NAME=\"Docs\" TYPE=\"FILE\" WORKING_DIR=\"" + work.getPath()
			+ "\"><SEL-SOURCE>" + source.getPath() + "</SEL-SOURCE></BACKUP_SET></ROOT>");
		File app = new File(dir, "app");
		app.mkdirs();
		Files.writeString(new File(app, "config.ini").toPath(), "app.system.product.name=obm\n");
		File settings = new File(dir, "settings");
		new File(settings, "config").mkdirs();
		Files.writeString(new File(settings, "config/config.sys").toPath(), "PROTOCOL=http\nHOST=127.0.0.1:" + port + "\nID=alice\nPWD=pw\n");
		config = new AppConfig(app.getPath(), settings.getPath());
		new ProfileLoader(config, null, false).fetchProfile();
	}

	@AfterEach
	void stop()
	{
		server.stop();
	}


	@Test
	void backupUploadsTheSelectedFiles() throws Exception
	{
		BackupSet set = config.getBackupSetList().getBackupSetByID("1001");
		new BackupSetCmd(config, set, "", new BackupSetEvent(), "F").run();

		List<String> jobs = server.getStore().jobs("alice", "1001");
		assertFalse(jobs.isEmpty(), "no job recorded");
		String job = jobs.get(jobs.size() - 1);
		Properties log = server.getStore().job("alice", "1001", job);
		assertTrue(log.containsKey("start") && log.containsKey("end"), log.toString());
		// a set without encryption stores its files gzip-compressed, as its crypto flags say
		assertArrayEquals("hello".getBytes(), gunzip(server.getStore().fileData("alice", "1001", job, new File(source, "a.txt").getPath())));
		assertArrayEquals("world".getBytes(), gunzip(server.getStore().fileData("alice", "1001", job, new File(source, "sub/b.txt").getPath())));
	}

	/**
	 * A local copy keeps the job's folder under the set's folder only, where its jobs are listed; the set's
	 * IPC folders, its logs and its local copy are writable by their owner only.
	 */
	@Test
	void localCopyMakesOneJobFolder() throws Exception
	{
		BackupSet set = config.getBackupSetList().getBackupSetByID("1001");
		File copy = new File(dir, "copy");
		copy.mkdirs();
		set.getLocalBackup().setEnabled(true);
		set.getLocalBackup().setLocalPath(copy.getPath());
		new BackupSetCmd(config, set, "", new BackupSetEvent(), "F").run();
		List<String> jobs = server.getStore().jobs("alice", "1001");
		String job = jobs.get(jobs.size() - 1);
		assertTrue(new File(copy, "1001/" + job).isDirectory());
		assertFalse(new File(copy, job).exists());
		for (File top : List.of(set.getIpcDir().getParentFile(), config.getLogDir(), copy))
			try (var paths = Files.walk(top.toPath()))
			{
				for (var p : paths.toList())
					assertFalse(Files.getPosixFilePermissions(p).contains(PosixFilePermission.OTHERS_WRITE), p.toString());
			}
	}

	/** A copy of the set, as the settings and the CDP job take, still skips the offsite backup when its local copy says so. */
	@Test
	void aCopiedSetKeepsSkippingTheOffsiteBackup()
	{
		BackupSet set = config.getBackupSetList().getBackupSetByID("1001");
		set.getLocalBackup().setSkipOffsite(true);
		assertTrue(((BackupSet) set.clone()).getLocalBackup().isSkipOffsite());
	}

	/** The tracker of a seed load's upload reports its percent as the backup's own, not as a local copy's. */
	@Test
	void uploadProgressGoesToTheBackupPercent()
	{
		BackupSetEvent event = new BackupSetEvent();
		List<String> seen = new java.util.ArrayList<>();
		event.addListener(new com.ixdaria.afc.event.EventListenerAdapter()
		{
			public void onSetTotalPercent(com.ixdaria.afc.event.ObjectEvent e) { seen.add("upload"); }
			public void onSetTotalLocalCopyPercent(com.ixdaria.afc.event.ObjectEvent e) { seen.add("local copy"); }
		});
		new com.ixdaria.obc.core.bset.file.UploadProgressTracker(event).execute();
		assertEquals(List.of("upload"), seen);
	}

	private static byte[] gunzip(byte[] b) throws Exception
	{
		return new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(b)).readAllBytes();
	}
}
