/*
 * Exercises the services daemon end to end on a temporary home folder. The web UI's startJob
 * action backs up a small source tree, and the tests then restore it in four ways: through the
 * file restore engine, through restore drills run by the drill manager or the scheduler service,
 * through a drill report mailed to a local SMTP sink, and through list-and-restore jobs sent over
 * the test server's job channel. Every test runs a backup helper first, because the profile, index
 * and .bak files it leaves are what later steps read. The helpers share static state:
 * ProjectInfoHolder's project info, ActionFactory.jobRunner, and the drill manager's
 * LOG_FILE_SIZE_OFFSET.
 */
package com.ixdaria.cloudbacko;

import com.ixdaria.afc.bfs.BlockInfo;
import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.bfs.cloud.CloudBasic;
import com.ixdaria.afc.bfs.cloud.CloudDestinations;
import com.ixdaria.afc.cloud.obs.ObsStorage;
import com.ixdaria.cloudbacko.ui.ProjectInfoHolder;
import com.ixdaria.core.ProjectInfo;
import com.ixdaria.obx.core.backup.file.RemoteBDB;
import com.ixdaria.obx.core.restore.file.DownloadFileSet;
import com.ixdaria.obx.core.restore.file.FileRestoreSession;
import com.ixdaria.obx.core.restore.file.RestoreFileSetTask;
import com.ixdaria.obx.core.restore.file.RestoreJob;
import com.ixdaria.obx.cxp.cloud.AbstractDestination;
import com.ixdaria.obx.cxp.cloud.BackupSet;
import com.ixdaria.obx.cxp.cloud.LocalDestination;
import com.ixdaria.obx.cxp.cloud.ServerDestination;
import com.ixdaria.obx.util.restoredrill.EndStatus;
import com.ixdaria.obx.util.restoredrill.management.AbstractRestoreDrillJobManager;
import com.ixdaria.obx.util.restoredrill.management.RestoreDrillJob;
import com.ixdaria.obx.util.restoredrill.management.RestoreDrillMode;
import com.ixdaria.obcs.sch.restoredrill.RestoreDrillJobManager;
import com.ixdaria.core.Product;
import com.ixdaria.gwsbackup.SchedulerService;
import com.ixdaria.obx.core.restore.ws.ListRestoreUtility;
import com.ixdaria.gwsbackup.FileLogger;
import com.ixdaria.gwsbackup.ScheduleJobController;
import com.ixdaria.gwsbackup.SchedulerDatabase;
import com.ixdaria.wui.ActionFactory;
import com.ixdaria.wui.ParamReader;
import com.ixdaria.obcs.ReportLogger;
import com.ixdaria.obcs.ReportScheduler;
import com.ixdaria.obcs.ReportSettings;
import com.ixdaria.obx.core.App;
import jakarta.mail.internet.MimeMessage;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.ThrowingConsumer;
import org.junit.jupiter.api.io.TempDir;
import stubs.obs.ObsJobChannel;
import stubs.obs.ObsServer;
import stubs.obs.ObsStore;
import stubs.mail.SmtpSink;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.*;

/** A file set backed up by the services daemon to a local folder or to the backup server stand-in, restored by the restore engine into another folder. */
public class DaemonBackupRestoreTest
{
	private static Path backup(Path home) throws Exception
	{
		// Uses a local-folder destination with id 7 under home/dest.
		return backup(home, "{\"id\":\"7\",\"topDir\":\"" + home.resolve("dest") + "\"}");
	}

	private static Path backup(Path home, String destination) throws Exception
	{
		// The default size is (4 << 20) + 1000 = 4,195,304 bytes.
		return backup(home, destination, (4 << 20) + 1000);
	}

	/** Backs up folder src (a.txt, sub/big.bin of the size, by default more than one chunk, sub/empty.txt) of set s1 to the destination (JSON) by the web UI's start action; the source folder. */
	private static Path backup(Path home, String destination, int size) throws Exception
	{
		// Here src names home/src/sub. Its parent, home/src, is the root that goes into the
		// profile and that the method returns.
		Path src = Files.createDirectories(home.resolve("src/sub"));
		byte[] big = new byte[size];
		// A fixed seed keeps big.bin the same on every run.
		new Random(1).nextBytes(big);
		Files.write(src.resolve("big.bin"), big);
		Files.writeString(src.getParent().resolve("a.txt"), "alpha");
		Files.writeString(src.resolve("empty.txt"), "");
		// user is home/users/alice; its config/profile.json defines user u1 and set s1 with the
		// working folder, source and destinations.
		Path user = Files.createDirectories(home.resolve("users/alice/config")).getParent();
		Files.writeString(user.resolve("config/profile.json"), "{\"id\":\"u1\",\"name\":\"alice\",\"backupSets\":[{\"id\":\"s1\",\"name\":\"Docs\",\"type\":\"FILE\",\"workingDir\":\""
				+ home.resolve("work") + "\",\"sources\":[\"" + src.getParent() + "\"],\"destinations\":[" + destination + "]}]}");
		// This is set before the action runs and is global state shared by every test.
		ProjectInfoHolder.setProjectInfo(new ProjectInfo(home.toString(), user.toString()));
		// Code "0" means the action accepted the job; the backup itself runs on the job runner
		// while this method waits.
		assertEquals("0", new JSONObject(new ParamReader().parseText("action=startJob&backupSetId=s1")).getString("code"));
		// Polls for up to 60 s (600 × 100 ms); on timeout it returns without failing.
		for (int i = 0; i < 600 && ActionFactory.jobRunner.isRunning(); i++)
			Thread.sleep(100);
		return src.getParent();
	}

	@Test
	void fileSetBackedUpByTheDaemonIsRestoredByteIdentical(@TempDir Path home) throws Exception
	{
		Path src = backup(home);
		// Describes the same destination the backup used (id 7, home/dest), so the restore reads
		// its .bak files and its index at dest/s1/index/index.db.
		LocalDestination local = new LocalDestination();
		local.setID("7");
		local.setTopDir(home.resolve("dest").toString());
		restore(home, src, local, home.resolve("dest/s1/index/index.db").toFile());
	}

	@Test
	void fileSetBackedUpToTheBackupServerIsRestoredByteIdentical(@TempDir Path home) throws Exception
	{
		ObsServer obs = new ObsServer(home.resolve("obs").toFile());
		obs.getStore().createUser("alice", "pw", Map.of());
		ServerDestination server = new ServerDestination();
		server.setID("8");
		// start(0) binds a free port, and its result forms the server URL.
		server.setUrl("http://127.0.0.1:" + obs.start(0));
		server.setLoginName("alice");
		server.setPassword("pw");
		try
		{
			Path src = backup(home, server.toJSON().toString());
			BackupSet set = new BackupSet();
			set.setID("s1");
			set.getDestinationList().add(server);
			File index = home.resolve("index.db").toFile();
			// The chunk index is copied to a local file because CloudBasic is given a File; 8 is
			// the server destination's id.
			try (InputStream in = new CloudDestinations(set).getStorage(8).getInputStream("s1/index/index.db"))
			{
				Files.copy(in, index.toPath());
			}
			restore(home, src, server, index);
			// the server refuses a wrong password and an unknown file
			server.setPassword("bad");
			// Each refusal surfaces as an IOException whose message carries the server's error
			// code.
			assertTrue(assertThrows(IOException.class, () -> new CloudDestinations(set).getStorage(8).getInputStream("s1/index/index.db")).getMessage().contains("PASSWORD_INCORRECT"));
			assertTrue(assertThrows(IOException.class, () -> new ObsStorage(server.getUrl(), "alice", "pw", "s1").getInputStream("none.bak")).getMessage().contains("FILE_NOT_FOUND"));
		}
		finally
		{
			obs.stop();
		}
	}

	/** Restores a.txt and sub/big.bin of set s1 at the destination, read through the chunk index, with the engine into folder out. */
	private static void restore(Path home, Path src, AbstractDestination dest, File index) throws Exception
	{
		// A fresh set holds only the given destination; CloudBasic reads the file tree and block
		// list from the index file.
		BackupSet set = new BackupSet();
		set.setID("s1");
		set.getDestinationList().add(dest);
		CloudBasic cloud = new CloudBasic("idx1", set, index);
		File dir = home.toFile();
		FileRestoreSession.Log logger = new FileRestoreSession.Log()
		{
			public void debug(String m) { }
			public void info(String m, String f, int t) { }
			public void log(String m) { }
		};
		FileRestoreSession session = new FileRestoreSession(new RestoreJob(set, new RemoteBDB(cloud), "Current", dir), null, Locale.ENGLISH, null,
				new FileRestoreSession.Options(2), new FileRestoreSession.Settings("", dir, List.of(src.toString())), logger);
		ThrottledRestorer restorer = new ThrottledRestorer(session)
		{
			// Overriding shouldRestore to return true makes every target restore.
			protected boolean shouldRestore(RestoreTarget rt) { return true; }
		};
		Path out = home.resolve("out");
		for (String name : new String[] {"a.txt", "sub/big.bin"})
		{
			// Backslashes become slashes so find works with a single separator.
			String path = src.resolve(name).toString().replace('\\', '/');
			RestoreFile f = find(cloud, path);
			f.setOriginalFileSize(Files.size(src.resolve(name)));
			RestoreFileSetTask t = new RestoreFileSetTask(session, DownloadFileSet.getInstance(cloud, f), f, out.resolve(name).toFile());
			restorer.doRestore(t, true);
			assertNull(t.getError());
			assertArrayEquals(Files.readAllBytes(src.resolve(name)), Files.readAllBytes(out.resolve(name)), name);
		}
		// Releases the restorer and then the index once all files are done.
		restorer.destroy();
		cloud.close();
	}

	@Test
	void restoreDrillRestoresTheDaemonsBackupThroughTheEngine(@TempDir Path home) throws Exception
	{
		Path src = backup(home);
		assertEquals(EndStatus.SUCCESS, drill(home));
		try (Stream<Path> s = Files.walk(home))
		{
			// The walk takes the first big.bin under any path containing restoredrill, as the
			// drill's output folder is not fixed here.
			Path big = s.filter(p -> p.toString().contains("restoredrill") && p.endsWith("sub/big.bin")).findFirst().get();
			assertArrayEquals(Files.readAllBytes(src.resolve("sub/big.bin")), Files.readAllBytes(big));
			// restore() never restores empty.txt, but the drill must. Files.size throws if the
			// file is missing and returns 0 for an empty one.
			assertEquals(0, Files.size(big.resolveSibling("empty.txt")));
		}
	}

	@Test
	void drillReportNamesTheFilesBytesAndTypeOfTheDrill(@TempDir Path home) throws Exception
	{
		// A 2 MiB big.bin keeps the expected totals simple; the destination gets the name Local,
		// which the report prints.
		backup(home, "{\"id\":\"7\",\"name\":\"Local\",\"topDir\":\"" + home.resolve("dest") + "\"}", 2 << 20);
		try (SmtpSink sink = new SmtpSink(home.resolve("mail").toFile(), 0))
		{
			Path profile = home.resolve("users/alice/config/profile.json");
			// Injects an emailReport block into u1's profile by string replacement right after its
			// id, pointing SMTP at the sink's port.
			Files.writeString(profile, Files.readString(profile).replace("{\"id\":\"u1\",", "{\"id\":\"u1\",\"emailReport\":{\"smtpHost\":\"127.0.0.1\",\"smtpPort\":"
					+ sink.getPort() + ",\"sender\":\"cbs@localhost\",\"recipients\":[\"admin@localhost\"],\"restoreDrillReport\":\"EVERY_RESTORE_DRILL\"},"));
			assertEquals(EndStatus.SUCCESS, drill(home));
			// The restored size is big.bin plus a.txt plus empty.txt: 2,097,152 + 5 + 0 =
			// 2,097,157 bytes, shown in the report as 2 MB over 3 files.
			assertEquals((2 << 20) + 5, completed(new SchedulerDatabase(home.toString()), "7").getRestoredSize());
			// the report as the daemon runs it for the user (SchedulerService.startReports), from the drill rows it keeps
			ProjectInfo user = new ProjectInfo(home.toString(), home.resolve("users/alice").toString(), false, false, false, true);
			// A second manager over the same database gives the report scheduler the drill rows
			// the first run stored.
			RestoreDrillJobManager drills = new RestoreDrillJobManager(new SchedulerDatabase(home.toString()), new FileLogger(home.resolve("rd.log").toFile(), 0, 0, 1000), null);
			new ReportScheduler(new App(user.getUserProfile(), user.getLocale()), user.getHomeDir(), ReportSettings.of(user.getUserProfile().getEmailReportSettings()), drills,
					new ReportLogger(System.out)).runDue();
			assertEquals(1, sink.getMessages().size());
			try (InputStream in = new FileInputStream(sink.getMessages().get(0)))
			{
				String mail = new MimeMessage(null, in).getContent().toString();
				// The mail must contain the set name and destination name, drill type FULL, the
				// restored size with file count, and the total file count.
				assertTrue(mail.contains("Docs - Local<br>Type: FULL<br>") && mail.contains("Restored: 2 MB (3)<br>") && mail.contains("Files: 3</p>"), mail);
			}
		}
	}

	@Test
	void restoreDrillWhoseBakFileIsGoneEndsInError(@TempDir Path home) throws Exception
	{
		backup(home);
		try (Stream<Path> s = Files.walk(home.resolve("dest")))
		{
			// Deleting every .bak file leaves index.db in place but removes the data it points at,
			// so the drill must end in ERROR.
			s.filter(p -> p.toString().endsWith(".bak")).forEach(p -> p.toFile().delete());
		}
		assertEquals(EndStatus.ERROR, drill(home));
	}

	/** Runs the daemon's restore drill of set s1 at destination 7 until it completes; its end status. */
	private static EndStatus drill(Path home) throws Exception
	{
		return drill(home, "7").get(0);
	}

	/** Runs the daemon's restore drills of set s1 at the destinations, all at once, until they complete; their end statuses. */
	private static List<EndStatus> drill(Path home, String... destinations) throws Exception
	{
		// Each call opens its own scheduler database and manager; the controller gets an empty
		// scheduler list.
		SchedulerDatabase db = new SchedulerDatabase(home.toString());
		ScheduleJobController controller = new ScheduleJobController();
		controller.setSchedulers(List.of());
		RestoreDrillJobManager manager = new RestoreDrillJobManager(db, new FileLogger(home.resolve("rd.log").toFile(), 0, 0, 1000), controller);
		manager.addProfile("u1", new ProjectInfo(home.toString(), home.resolve("users/alice").toString(), false, false, false, true));
		// This static field is shared by all managers; it is reset after addProfile and before any
		// job is queued.
		AbstractRestoreDrillJobManager.LOG_FILE_SIZE_OFFSET = 0;
		for (String d : destinations)
			manager.addRestoreDrillJob("u1", "", "s1", d);
		manager.flush();
		List<EndStatus> status = new ArrayList<>();
		for (String d : destinations)
			status.add(completed(db, d).getEndStatus());
		return status;
	}

	/** The drill row of set s1 at the destination once it is completed (or after 30 s). */
	private static RestoreDrillJob.Row completed(SchedulerDatabase db, String destination) throws Exception
	{
		// Polls up to 300 times at 100 ms and returns the last row read, which may be null or not
		// yet COMPLETED if time runs out.
		RestoreDrillJob.Row row = null;
		for (int i = 0; i < 300 && (row == null || row.getMode() != RestoreDrillMode.COMPLETED); i++)
		{
			Thread.sleep(100);
			row = db.getJob("u1", "s1", destination);
		}
		return row;
	}

	/** Each file of the source folder, restored under its path in the folder, is byte-identical. */
	private static void assertRestored(Path src, Path folder) throws Exception
	{
		for (String name : new String[] {"a.txt", "sub/big.bin", "sub/empty.txt"})
			assertArrayEquals(Files.readAllBytes(src.resolve(name)), Files.readAllBytes(Path.of(folder + src.resolve(name).toString())), name);
	}

	@Test
	void drillOfADestinationWhoseIdIsNotANumberRestores(@TempDir Path home) throws Exception
	{
		Path src = backup(home, "{\"id\":\"loc\",\"topDir\":\"" + home.resolve("dest") + "\"}");
		// A non-numeric destination id must be accepted wherever the drill resolves it.
		assertEquals(List.of(EndStatus.SUCCESS), drill(home, "loc"));
		try (Stream<Path> s = Files.list(home.resolve("users/alice/restoredrill")))
		{
			// Takes the first directory under restoredrill as the drill's output root.
			assertRestored(src, s.filter(Files::isDirectory).findFirst().get());
		}
	}

	@Test
	void twoDrillsAtOnceBothSucceed(@TempDir Path home) throws Exception
	{
		// Puts two local destinations, 7 and d2, in separate folders, both in the set's
		// destination list.
		Path src = backup(home, "{\"id\":\"7\",\"topDir\":\"" + home.resolve("dest") + "\"},{\"id\":\"d2\",\"topDir\":\"" + home.resolve("dest2") + "\"}");
		assertEquals(List.of(EndStatus.SUCCESS, EndStatus.SUCCESS), drill(home, "7", "d2"));
		try (Stream<Path> s = Files.list(home.resolve("users/alice/restoredrill")))
		{
			// Every output folder under restoredrill must hold a full copy.
			for (Path folder : s.toList())
				assertRestored(src, folder);
		}
	}

	@Test
	void daemonStartsWithAPendingDrillAndRunsIt(@TempDir Path home) throws Exception
	{
		backup(home);
		// home.txt names the user's folder before the service starts. The job is queued by a
		// manager with no controller, so running it is left to the service.
		Files.writeString(home.resolve("home.txt"), home.resolve("users/alice").toString());
		SchedulerDatabase db = new SchedulerDatabase(home.toString());
		new RestoreDrillJobManager(db, new FileLogger(home.resolve("rd.log").toFile(), 0, 0, 1000), null).addRestoreDrillJob("u1", "", "s1", "7");
		AbstractRestoreDrillJobManager.LOG_FILE_SIZE_OFFSET = 0;
		SchedulerService service = new SchedulerService(home.toString(), null, Product.create(new Properties()), null, false);
		Thread t = new Thread(service);
		// A daemon thread cannot keep the JVM alive if the service fails to stop.
		t.setDaemon(true);
		t.start();
		try
		{
			assertEquals(EndStatus.SUCCESS, completed(db, "7").getEndStatus());
		}
		finally
		{
			// Stops the service and waits up to 30 s for its thread, even when the assertion
			// fails.
			service.stop();
			t.join(30000);
		}
	}

	@Test
	void listAndRestoreOverTheJobChannelRestoresTheSet(@TempDir Path home) throws Throwable
	{
		Path src = backup(home);
		overTheJobChannel(home, channel -> {
			Path out = home.resolve("out");
			channel.send("alice", new JSONObject().put("Action", "StartListAndRestoreJob").put("Job", new JSONObject().put("BSetID", "s1").put("DestId", "7").put("TempDir", out.toString())));
			// Waits up to 30 s for the list file to appear in the temp folder.
			Path list = out.resolve(ListRestoreUtility.LIST_FILE);
			for (int i = 0; i < 300 && !Files.exists(list); i++)
				Thread.sleep(100);
			// Expects three lines, matching the three backed-up files.
			assertEquals(3, Files.readAllLines(list).size());
			assertRestored(src, out);
		});
	}

	@Test
	void listAndRestoreStoppedOverTheJobChannelEndsBeforeAllFilesAreRestored(@TempDir Path home) throws Throwable
	{
		// Writes 2000 small files in 20 folders (d0 to d19, 100 each) under src/many, so the
		// restore runs long enough to be stopped midway.
		for (int i = 0; i < 2000; i++)
			Files.writeString(Files.createDirectories(home.resolve("src/many/d" + i / 100)).resolve("f" + i + ".txt"), "file " + i);
		backup(home);
		overTheJobChannel(home, channel -> {
			Path out = home.resolve("out");
			channel.send("alice", new JSONObject().put("Action", "StartListAndRestoreJob").put("Job", new JSONObject().put("BSetID", "s1").put("DestId", "7").put("TempDir", out.toString())));
			JSONObject job = null;
			// Polls until the daemon lists the restore job; each attempt waits up to 10 s for a
			// reply.
			for (int i = 0; i < 100 && job == null; i++)
				job = restoreJob(channel);
			assertNotNull(job);
			// Sends the listed job object back unchanged to identify the job to stop.
			channel.send("alice", new JSONObject().put("Action", "StopProcessingJob").put("Job", job));
			for (int i = 0; i < 300 && !Files.exists(out.resolve(ListRestoreUtility.LIST_FILE)); i++)
				Thread.sleep(100);
			// Gives the job up to 5 s to leave the processing list after the stop.
			for (int i = 0; i < 50 && restoreJob(channel) != null; i++)
				Thread.sleep(100);
			assertNull(restoreJob(channel));
			try (Stream<Path> s = Files.walk(out))
			{
				// Counts only regular files under a many path segment, so the count reaches 2000
				// only if every one of those files was restored.
				long restored = s.filter(p -> p.toString().contains(File.separator + "many" + File.separator) && Files.isRegularFile(p)).count();
				assertTrue(restored < 2000, restored + " restored");
			}
		});
	}

	/** The restore job of set s1 that the daemon lists over the job channel, or null. */
	private static JSONObject restoreJob(ObsJobChannel channel) throws Exception
	{
		channel.send("alice", new JSONObject().put("Action", "ListProcessingJobs"));
		// Takes the next reply, waiting up to 10 s, as the answer to this request.
		JSONArray jobs = channel.nextReply(10000).getJSONArray("ProcessingJobs");
		for (int i = 0; i < jobs.length(); i++)
			if ("Restore".equals(jobs.getJSONObject(i).getString("JobName")) && "s1".equals(jobs.getJSONObject(i).getString("BSetId")))
				return jobs.getJSONObject(i);
		return null;
	}

	/** Runs the body with the services daemon of the user of set s1 connected to a job channel (the stand-in's). */
	private static void overTheJobChannel(Path home, ThrowingConsumer<ObsJobChannel> body) throws Throwable
	{
		Path profile = home.resolve("users/alice/config/profile.json");
		int port;
		// Opens and closes a socket on port 0 to learn a free port for the job channel.
		try (ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		// Adds a password and the server host and port to u1's profile by string replacement,
		// right after its id.
		Files.writeString(profile, Files.readString(profile).replace("{\"id\":\"u1\",", "{\"id\":\"u1\",\"password\":\"pw\",\"server\":{\"host\":\"127.0.0.1\",\"port\":" + port + "},"));
		// home.txt holds home/users/alice, the profile's grandparent folder.
		Files.writeString(home.resolve("home.txt"), profile.getParent().getParent().toString());
		ObsStore store = new ObsStore(home.resolve("obs").toFile());
		store.createUser("alice", "pw", Map.of());
		ObsJobChannel channel = new ObsJobChannel(port, store);
		channel.start();
		SchedulerService service = new SchedulerService(home.toString(), null, Product.create(new Properties()), null, true);
		Thread t = new Thread(service);
		t.start();
		try
		{
			// Waits up to 20 s for alice's connection; the body runs whether or not it connects.
			for (int i = 0; i < 200 && !channel.isConnected("alice"); i++)
				Thread.sleep(100);
			body.accept(channel);
		}
		finally
		{
			service.stop();
			t.join(30000);
			// Shuts down in this order: the service, its thread (up to 30 s), then the channel
			// with a 1 s limit.
			channel.stop(1000);
		}
	}

	private static RestoreFile find(CloudBasic cloud, String path)
	{
		// A path without a leading slash loses any drive letter and gains a slash, so
		// C:/h/src/a.txt becomes /h/src/a.txt.
		String p = path.startsWith("/") ? path : "/" + path.replaceFirst("^[A-Za-z]:", "");
		// Lists the parent folder and matches on the full path; returns null when nothing matches.
		for (RestoreFile f : cloud.listFiles(p.substring(0, p.lastIndexOf('/'))))
			if (f.getFullPath().equals(p))
				return f;
		return null;
	}

	/** The data of a file backed up to a local folder, read back through the set's chunk index. */
	public static String read(File topDir, String setId, String path) throws Exception
	{
		BackupSet set = new BackupSet();
		set.setID(setId);
		// The index is opened from topDir/setId/index/index.db, the same layout the local restore
		// case uses.
		CloudBasic cloud = new CloudBasic("idx", set, new File(topDir, setId + "/index/index.db"));
		RestoreFile f = find(cloud, path.replace('\\', '/'));
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		// Reads the blocks of the file's backup job in iterator order; each one names a .bak file
		// relative to topDir, plus an offset and a length.
		for (Iterator<BlockInfo> it = cloud.getBlocks("idx", f.getFullPath(), f.getLongBackupJob(), false, null, 0, 0, false); it.hasNext(); )
		{
			BlockInfo b = it.next();
			try (RandomAccessFile bak = new RandomAccessFile(new File(topDir, b.getBakFilePath()), "r"))
			{
				byte[] buf = new byte[b.getLength()];
				bak.seek(b.getOffset());
				bak.readFully(buf);
				data.write(buf);
			}
		}
		cloud.close();
		// Decodes the joined bytes as UTF-8, so the result is meaningful only for text files.
		return data.toString("UTF-8");
	}
}
