package com.ixdaria.obcs.sch.restoredrill;

import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.cloudbacko.core.profile.UserProfile;
import com.ixdaria.core.ProjectInfo;
import com.ixdaria.gwsbackup.JobContext;
import com.ixdaria.obx.util.restoredrill.EndStatus;
import com.ixdaria.obx.util.restoredrill.management.RestoreDrillTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A restore drill on this computer: it runs the restore program
 * (<code>Restore -AppHome= -SettingHome= -backupset= -from=SOURCE -to=</code>, the set's first selected
 * source) as a child process into the drill's folder. Exit code 0 with files restored is a success, exit code 0 with nothing
 * restored cannot be verified, any other exit code is an error.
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
		int exit = p.waitFor();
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
