package com.ixdaria.obcs;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.ixdaria.afc.delta.DeltaEntry;
import com.ixdaria.obc.BlockDB;
import com.ixdaria.obx.core.restore.file.AbstractRestoreTask;
import com.ixdaria.obx.core.restore.file.DownloadFileSet;
import com.ixdaria.obx.core.restore.file.RestoreFile;
import com.ixdaria.obx.core.restore.file.RestoreJobControl;

/**
 * The files of one Hyper-V VM in a restore: prepared, restored one task per file, then
 * post-processed (the VM is registered).
 */
public class HyperVFileSet
{
	protected final RestoreJobControl context;
	protected final DownloadFileSet fileSet;
	protected final File vmcxFile;
	protected final String prefix;
	private final BlockDB metaDB;
	private final BlockDB deltaDB;

	public HyperVFileSet(RestoreJobControl context, DownloadFileSet fileSet, File vmcxFile, String prefix, BlockDB metaDB,
		BlockDB deltaDB)
	{
		this.context = context;
		this.fileSet = fileSet;
		this.vmcxFile = vmcxFile;
		this.prefix = prefix;
		this.metaDB = metaDB;
		this.deltaDB = deltaDB;
	}

	public BlockDB getMetaDB() { return metaDB; }

	public BlockDB getDeltaDB() { return deltaDB; }

	public File getVmcxFile() { return vmcxFile; }

	protected void prepareRestore()
	{
		context.listener.logInfo("Restoring " + vmcxFile.getName());
	}

	protected void postRestore()
	{
	}

	protected RestoreTask createRestoreTask(RestoreJobControl ctx, RestoreFile fw, ArrayList<DeltaEntry> delta, File dstDir,
		String prefix)
	{
		return new RestoreTask(ctx, fw, delta, dstDir, prefix);
	}

	protected AbstractRestoreTask createTask(RestoreJobControl ctx, RestoreFile fw, ArrayList delta, File dstDir, String prefix)
	{
		return createRestoreTask(ctx, fw, delta, dstDir, prefix);
	}

	/**
	 * Restores the files into the folder; deltas[i] are the delta blocks of files[i] (or null).
	 * Returns the tasks, each with its failure if it failed.
	 */
	public List<AbstractRestoreTask> restore(List<RestoreFile> files, List<ArrayList> deltas, File dstDir)
	{
		prepareRestore();
		List<AbstractRestoreTask> tasks = new ArrayList<AbstractRestoreTask>();
		Iterator<ArrayList> d = deltas == null ? null : deltas.iterator();
		for (RestoreFile f : files)
		{
			if (context.isStopRequested())
				break;
			AbstractRestoreTask t = createTask(context, f, d != null && d.hasNext() ? d.next() : null, dstDir, prefix);
			t.run();
			tasks.add(t);
		}
		postRestore();
		return tasks;
	}
}
