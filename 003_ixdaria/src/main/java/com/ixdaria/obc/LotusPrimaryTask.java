/*
 * Runs a Lotus Domino backup on top of the PrimaryTask sequence through a Domino helper over the
 * set's Lotus path. On platforms other than NetWare, Mac and Windows, it sets permissions on the
 * IPC folder and file before the IPC thread starts. It also chowns the temp folder when the
 * platform asks for it. Only database runs purge older data afterwards.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.lotus.LotusExpt;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.rpc.EndBackup;

import java.io.File;

/**
 * <b> To encapsulates Lotus task logic </b>
 * <p>
 *
 */
public class LotusPrimaryTask extends PrimaryTask {
	/**
	 * True on every platform except NetWare, Mac and Windows; read by prepareFiles.
	 */
	private static boolean chmodRequired = !Platform.isNetware && !Platform.isMac && !Platform.isWindows;

	private LotusBackupBase dominoBackup;

	public LotusPrimaryTask(AppConfig pContext, BackupSet pBackupSet, String pTimestamp, String pBackupType,
			BackupSetEvent pBackupSetEvent) throws LotusExpt
	{
		super(pContext, pBackupSet, pTimestamp, pBackupType, pBackupSetEvent);

		String dominoPath = backupSet.getLotusPath();
		dominoBackup = new LotusDominoBackup(tempDir.getAbsolutePath(), startTime, dominoPath, backupSet, pBackupSetEvent, pContext);
	}

	protected void prepareTempDir()
	{
		// If the base check throws, the chown below is skipped and the error reaches
		// executeBackup.
		super.prepareTempDir();

		if (Platform.chownRequired)
		{
			dominoBackup.chownNotesPath(tempDir.getPath());
		}
	}

	protected void backupData()
	{
		if (interrupted)
		{
			return;
		}
		try
		{
			boolean isDB = "DATABASE".equals(backupType);
			// The helper is told whether this is a database run; failures go to both the general
			// and the local error logs.
			dominoBackup.archiveTranslogs(isDB);
		}
		catch (LotusExpt e)
		{
			backupSetEvent.fireLogErrorEvent(e.getMessage());
			backupSetEvent.fireLogLocalErrorEvent(e.getMessage());
		}
	}

	/**
	 * Same end sequence as the other tasks, through the Domino end RPC.
	 */
	protected void endBackup(String pMsg)
	{
		ServerInfo svrInfo = context.getUserConfig();
		String host = svrInfo.getHost();
		String port = svrInfo.getPort();
		String msg = "BS_STILL_RUNNING";
		String bsName = backupSet.getId();
		try
		{
			EndBackup.LotusDomino lEndBackup = new EndBackup.LotusDomino(host, port, bsName, timestamp, options.getValue(), msg, context);

			lEndBackup.log(backupSetEvent);

			backupSet.setLastBackupTime(System.currentTimeMillis());

			saveBackupInfo(context);

		}
		catch (Exception e)
		{
			backupSetEvent.fireLogErrorEvent(e.getMessage());
		}

		backupSetEvent.fireLogEndLocalEvent(msg);
		logWarning(obcRes.getMessage(msg));

		File errFile = new File(statusDir, "error");
		File warnFile = new File(statusDir, "warning");

		if (warnFile.exists())
		{
			warnFile.delete();

			if (statusDir.exists())
			{
				FileUtil.deleteDir(statusDir);
			}
		}

		if (errFile.exists())
		{
			errFile.delete();

			if (statusDir.exists())
			{
				FileUtil.deleteDir(statusDir);
			}
		}

		backupSetEvent.fireCompletedEvent("warn");
	}

	/**
	 * Called by executeBackup just before the IPC thread starts. The IPC folder is created if
	 * missing and set to mode 755 recursively, then the IPC file is created if missing and set to
	 * 644.
	 */
	protected void prepareFiles()
	{
		if (chmodRequired)
		{
			try
			{
				File pts = backupSet.getIpcDir();
				File file = backupSet.getIpcFile();
				if (!pts.exists())
				{
					FileUtil.createDir(pts, true);
				}

				String[] cmd = {"/bin/chmod", "-R", "755", pts.getAbsolutePath()};
				// Output is merged and discarded, and waitFor blocks until chmod exits, so the
				// file step begins only after the folder's mode is set.
				Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
				p.waitFor();

				if (!file.exists())
				{
					file.createNewFile();
				}

				String[] cmd2 = {"/bin/chmod", "-R", "644", file.getAbsolutePath()};
				p = new ProcessBuilder(cmd2).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
				p.waitFor();
			}
			catch (Exception e)
			{
				// Any failure is logged and the run goes on.
				backupSetEvent.fireLogErrorEvent(e.getMessage());
			}
		}
	}

	protected boolean isReady()
	{
		return (context.isObm() && context.getBackupSetList().isLotusDominoEnabled());
	}

	protected void afterBackup()
	{
		if (!"DATABASE".equals(backupType))
		{
			return;
		}

		dominoBackup.purgeOlderThan(startTime);
	}
}
