package com.ixdaria.obcs.sch.restoredrill;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.bfs.cloud.CloudStorage;
import com.ixdaria.afc.db.tmp.TemporaryStore;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.cloudbacko.core.profile.UserProfile;
import com.ixdaria.core.ProjectInfo;
import com.ixdaria.gwsbackup.JobContext;
import com.ixdaria.obx.core.backup.file.RemoteBDB;
import com.ixdaria.obx.core.restore.file.DownloadFileSet;
import com.ixdaria.obx.core.restore.file.FileRestoreSession;
import com.ixdaria.obx.core.restore.file.RestoreFileSetTask;
import com.ixdaria.obx.core.restore.file.RestoreJob;
import com.ixdaria.obx.core.restore.file.cdc.LocalRestoreFileSetV2;
import com.ixdaria.obx.core.restore.file.cdc.RestoreContext;
import com.ixdaria.obx.cxp.cloud.AbstractDestination;
import com.ixdaria.obx.cxp.cloud.LocalDestination;
import com.ixdaria.obx.util.restoredrill.EndStatus;
import com.ixdaria.obx.util.restoredrill.management.RestoreDrillTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * A restore drill on this computer: a set backed up by the file backup to the drill's local destination
 * (a chunk index there) is restored through the restore engine; otherwise it runs the restore program
 * (<code>Restore -AppHome= -SettingHome= -backupset= -from=SOURCE -to=</code>, the set's first selected
 * source) as a child process into the drill's folder. Exit code 0 with files restored is a success, exit code 0 with nothing
 * restored cannot be verified, any other exit code is an error. The drill's row records its type ("FULL": all of the set;
 * "PARTIAL": the first of its sources) and the files, their bytes and the folders in the drill's folder.
 */
public class ClientRestoreDrillTask extends RestoreDrillTask
{
	public static final String MAIN_CLASS = System.getProperty("cbs.restore.mainClass", "Restore");

	private final ProjectInfo projectInfo;

	private volatile Process process = null;

	public ClientRestoreDrillTask(ProjectInfo projectInfo, RestoreDrillJobManager manager, UserProfile user, BackupSet backupSet, String restoreDir,
			String option, String indexJobID, String restoreDrillJobID)
	{
		super(manager, user, backupSet, restoreDir, option, indexJobID, restoreDrillJobID);
		this.projectInfo = projectInfo;
	}

	@Override
	protected EndStatus runDrill() throws Exception
	{
		File to = new File(restoreDir);
		to.mkdirs();
		AbstractDestination dest = row == null ? null : backupSet.getDestination(row.getDestinationID());
		File index = dest == null ? null : new File(dest.getTopDir(), backupSet.getID() + "/index/index.db");
		boolean fromIndex = index != null && index.isFile();
		int exit = fromIndex ? restoreFromIndex(dest, index, to) : runRestore(to);
		long[] result = new long[3]; // files, bytes, folders
		try (Stream<Path> s = Files.walk(to.toPath()).skip(1))
		{
			s.forEach(p -> {
				result[Files.isDirectory(p) ? 2 : 0]++;
				result[1] += Files.isDirectory(p) ? 0 : p.toFile().length();
			});
		}
		row.setResult(result[1], result[0], 0, 0, result[0], result[2]);
		row.setDrillType(fromIndex || backupSet.getSelectedSourceList().size() <= 1 ? "FULL" : "PARTIAL");
		EndStatus status;
		if (isStopped())
		{
			status = EndStatus.INTERRUPTED;
		}
		else if (exit != 0)
		{
			status = EndStatus.ERROR;
		}
		else
		{
			String[] restored = to.list();
			status = restored != null && restored.length > 0 ? EndStatus.SUCCESS : EndStatus.UNVERIFIABLE_DETECTED;
		}
		onRestoreDrillResult(row.getUserID(), backupSet.getID(), indexJobID == null ? Collections.<String>emptyList() : Collections.singletonList(indexJobID),
				new JobContext(projectInfo, restoreDrillJobID));
		return status;
	}

	/** Runs the restore program as a child process into the drill's folder; its exit code. */
	private int runRestore(File to) throws Exception
	{
		List<String> cmd = new ArrayList<String>();
		cmd.add(ProcessHandle.current().info().command().orElse("java"));
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add(MAIN_CLASS);
		cmd.add("-AppHome=" + projectInfo.getAppHome().getAbsolutePath());
		cmd.add("-SettingHome=" + projectInfo.getProfileHome().getAbsolutePath());
		cmd.add("-backupset=" + backupSet.getID());
		cmd.add("-from=" + (backupSet.getSelectedSourceList().isEmpty() ? File.separator : backupSet.getSelectedSourceList().get(0)));
		cmd.add("-to=" + to.getAbsolutePath());

		ProcessBuilder pb = new ProcessBuilder(cmd);
		pb.redirectErrorStream(true);
		Process p = pb.start();
		p.getOutputStream().close();
		process = p;
		try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8)))
		{
			String line;
			while ((line = r.readLine()) != null)
			{
				manager.addLog("[RestoreDrill][" + backupSet.getName() + "] " + line);
			}
		}
		return p.waitFor();
	}

	/**
	 * Restores every file in the set's chunk index at a local destination (as the daemon's file backup
	 * writes it) into the drill's folder through the CDC file-set restore engine; 0 when no file failed.
	 */
	private int restoreFromIndex(AbstractDestination dest, File index, File to) throws Exception
	{
		com.ixdaria.obx.cxp.cloud.BackupSet set = new com.ixdaria.obx.cxp.cloud.BackupSet();
		set.setID(backupSet.getID());
		LocalDestination local = new LocalDestination();
		local.setID(dest.getID());
		local.setTopDir(dest.getTopDir());
		set.getDestinationList().add(local);
		final int[] errors = {0};
		FileRestoreSession.Log log = new FileRestoreSession.Log()
		{
			public void debug(String m) { }
			public void info(String m, String f, int t) { }
			public void log(String m) { manager.addLog("[RestoreDrill][" + backupSet.getName() + "] " + m); }
			public void error(String m) { errors[0]++; log("[error] " + m); }
		};
		// the engine's temporary files are the drill's own, beside its folder
		restoreFromIndex(set, index, to, new File(to.getAbsoluteFile().getParentFile(), to.getName() + ".tmp"), log, this::isStopped);
		return errors[0] == 0 ? 0 : 1;
	}

	/**
	 * Restores every file in a set's chunk index (its blocks read from the set's destinations) through the
	 * CDC file-set restore engine into folder to, each under its backed-up path, until done or stopped;
	 * the engine's temporary files are kept in folder work, deleted at the end. The tasks of the files.
	 */
	public static List<RestoreFileSetTask> restoreFromIndex(com.ixdaria.obx.cxp.cloud.BackupSet set, File index, File to, File work, FileRestoreSession.Log log,
			BooleanSupplier stopped) throws Exception
	{
		// the index key is the restore's own: the engine's caches are shared by the restores of the JVM
		CloudStorage cloud = new CloudStorage(to.getAbsolutePath(), set, index);
		FileRestoreSession session;
		TemporaryStore tmp;
		try
		{
			session = new FileRestoreSession(new RestoreJob(set, new RemoteBDB(cloud), "Current", work), null, Locale.ENGLISH, null,
					new FileRestoreSession.Options(2), new FileRestoreSession.Settings("", work, List.of("/")), log);
			work.mkdirs();
			tmp = TemporaryStore.open(new File(work, to.getName() + ".tmp.db"));
		}
		catch (Throwable e)
		{
			cloud.close();
			throw e;
		}
		List<RestoreFileSetTask> tasks = Collections.synchronizedList(new ArrayList<RestoreFileSetTask>());
		LocalRestoreFileSetV2 fileSet = null;
		try
		{
			fileSet = new LocalRestoreFileSetV2(f -> {
				RestoreFileSetTask t = new RestoreFileSetTask(session, DownloadFileSet.getInstance(cloud, f), f, new File(to, f.getFullPath()));
				tasks.add(t);
				return t;
			}, new RestoreContext(session, tmp, null, null));
			List<RestoreFile> files = new ArrayList<RestoreFile>(cloud.listFiles("/"));
			while (!files.isEmpty() && !stopped.getAsBoolean())
			{
				RestoreFile f = files.remove(0);
				if ("T".equals(f.getType()))
					files.addAll(cloud.listFiles(f.getFullPath()));
				else
					fileSet.doRestore(f);
			}
			while (!fileSet.isIdle() && !stopped.getAsBoolean())
				Thread.sleep(100);
			if (stopped.getAsBoolean())
				session.stop();
		}
		finally
		{
			if (fileSet != null)
				fileSet.destroy();
			cloud.close();
			tmp.close();
			FileUtil.deleteTree(work);
		}
		return tasks;
	}

	@Override
	public void stop()
	{
		super.stop();
		Process p = process;
		if (p != null)
		{
			p.destroy();
		}
	}
}
