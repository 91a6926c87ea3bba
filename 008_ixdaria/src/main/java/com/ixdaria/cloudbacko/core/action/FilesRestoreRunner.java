/*
 * Downloads Linux bare-metal image files into a working directory for the restore command, limited
 * by a pool of permits. One ThrottledRestorer is created lazily on the first restoreFile and
 * shared as the reader of every FileRestorer started. The command queues file steps through
 * restoreFile and waits with waitForCompletion. cleanUp destroys the shared restorer, after which
 * a later restoreFile creates a fresh one.
 */
package com.ixdaria.cloudbacko.core.action;

import com.ixdaria.afc.SystemInfo;
import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.util.PermitPool;
import com.ixdaria.afc.util.Sleeper;
import com.ixdaria.cloudbacko.FileRestorer;
import com.ixdaria.cloudbacko.ThrottledRestorer;
import com.ixdaria.cloudbacko.RestoreTarget;
import com.ixdaria.cloudbacko.core.ObcRes;
import com.ixdaria.cloudbacko.core.bset.nixbaremetal.Logger;
import com.ixdaria.cloudbacko.core.bset.nixbaremetal.RestoreFileAction;
import com.ixdaria.cloudbacko.core.bset.nixbaremetal.RestoreInfo;
import com.ixdaria.cloudbacko.core.bset.nixbaremetal.RestoreWorker;
import com.ixdaria.cloudbacko.core.bset.nixbaremetal.WorkingDirInfo;
import com.ixdaria.obx.core.ObxRes;
import com.ixdaria.obx.core.restore.file.DownloadFileSet;

import java.io.File;

class FilesRestoreRunner extends RestoreWorker
{
	final RestoreLinuxBareMetalCmd owner;
	private File workingDir;
	private ThrottledRestorer restorer = null;
	private PermitPool permits;

	FilesRestoreRunner(RestoreLinuxBareMetalCmd owner, File workingDir)
	{
		this.owner = owner;
		this.workingDir = workingDir;

		// The permit count follows physical memory: under 4 GiB gives 1 permit, under 8 GiB gives
		// 2, and anything larger gives 4. A 6 GiB machine, for example, gets 2.
		long size = SystemInfo.getTotalPhysicalMemorySize();

		int maxPermits = 0;

		if (size < 4L * 1024L * 1024L * 1024L) {
			maxPermits = 1;
		} else if (size < 8L * 1024L * 1024L * 1024L) {
			maxPermits = 2;
		} else {
			maxPermits = 4;
		}

		permits = new PermitPool(maxPermits);
	}

	@Override
	public void cleanUp(Logger logger)
	{
		// Locked on this runner to match the lazy creation in restoreFile. Nulling the field lets
		// the next restoreFile build a new restorer.
		synchronized (this) {
			if (restorer != null) {
				if (logger != null) {
					logState(logger, "CleanUp_FilesRestoreManager");
				}
				restorer.destroy();
				restorer = null;
			}
		}
	}

	private void logState(Logger logger, String stage)
	{
		if (logger == null) {
			return;
		}

		String d = workingDir.getPath();
		WorkingDirInfo wdi = new WorkingDirInfo(d);
		logger.debug("[" + stage + "] " + wdi.toString());
		logger.log(ObxRes.messages.getMessage("BS_USING_WORKING_DIR") + " " + d + " (" + ObcRes.messages.getMessage("BS_NIX_BARE_METAL_CURRENT_FREE_SPACE") + " ~" + wdi.getFreeSpace() + ")");
	}

	@Override
	public void restoreFile(Logger logger, RestoreFileAction restoreFileAction) throws Exception
	{
		synchronized (this) {
			if (restorer == null) {
				if (logger != null) {
					logState(logger, "Create_FilesRestoreManager");
				}
				// Sized with the pool's capacity; shouldRestore keeps only targets selected in the
				// restore job.
				restorer = new ThrottledRestorer(owner.sourceSet, workingDir, permits.getCapacity())
				{
					@Override
					protected boolean shouldRestore(RestoreTarget target)
					{
						return owner.sourceSet.restoreJob.isSelected(target);
					}
				};
			}
		}

		RestoreInfo restoreInfo = restoreFileAction.getRestoreInfo();
		// Only steps carrying RDDumpInfo are handled; any other info type ends in an exception.
		if (!(restoreInfo instanceof RDDumpInfo)) {
			throw new Exception("RDDumpInfo is expected");
		}
		RDDumpInfo rdii = (RDDumpInfo) restoreInfo;

		// Each step gets its own download set for its backup file and a FileRestorer writing to
		// its info path under the working directory, which reads through the shared restorer.
		DownloadFileSet downloadFileSet = DownloadFileSet.getInstance(owner.sourceSet.restoreJob.getCloudRemoteBDB().getCloudBasic(), new RestoreFile(rdii.backupFile));
		FileRestorer fileRestorer = new FileRestorer(owner.sourceSet, downloadFileSet, new File(workingDir, restoreInfo.getPath()), restoreInfo.getPath(), restoreFileAction);
		fileRestorer.setReader(restorer.getReader());
		fileRestorer.start(permits);
	}

	@Override
	public boolean isIdle()
	{
		return permits.getActiveCount() == 0;
	}

	/**
	 * Polls once per second until no permits are active. It returns early once the owning command
	 * is cancelled, even if downloads are still active.
	 */
	public void waitForCompletion()
	{
		Sleeper sleeper = new Sleeper();
		while (!isIdle()) {
			if (owner.isCancelled()) {
				return;
			}
			sleeper.sleep(1000L);
		}
	}
}
