/*
 * Specialises the Hyper-V file set for Run Direct restores. The constructor marks the set as a
 * virtual disk only when Run Direct is requested and the vmcx path is recognised as a virtual disk
 * file. That flag gates both prepareRestore and createVirtualDiskEntry, which accept a disk set
 * only when isIFDv3 reports true and otherwise fail with the data-migration message. createTask
 * builds every restore task as a RunDirectRestoreTask, and postRestore runs a
 * HyperVPostRestoreTask with the VM name and path. Failures are rethrown unchecked through
 * sneakyThrow so the overridden methods keep their signatures.
 */
package com.ixdaria.obcs;

import com.ixdaria.obc.BlockDB;
import com.ixdaria.afc.microsoft.DeltaDataManager;
import com.ixdaria.afc.microsoft.MSHyperVMgr;
import com.ixdaria.obx.core.ObxRes;
import com.ixdaria.obx.core.restore.file.AbstractRestoreTask;
import com.ixdaria.obx.core.restore.file.DownloadFileSet;
import com.ixdaria.obx.core.restore.file.RestoreEntry;
import com.ixdaria.obx.core.restore.file.RestoreFile;
import com.ixdaria.obx.core.restore.file.RestoreJobControl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class CloudHyperVFileSet extends HyperVFileSet
{
	/**
	 * True only for a Run Direct restore of a virtual disk file; not changed after construction.
	 */
	private boolean virtualDisk;
	private String vmName;
	private boolean restoreDone;
	private String vmPath;
	private ArrayList<DeltaDataManager> deltaManagers;

	public CloudHyperVFileSet(RestoreJobControl context, DownloadFileSet tempFile, File vmcxFile, String prefix, BlockDB metaDB, BlockDB deltaDB, String vmName, String vmPath, boolean restoreRunDirect)
	{
		super(context, tempFile, vmcxFile, prefix, metaDB, deltaDB);
		// This is to determine if the source file is virtual disk file
		this.virtualDisk = false;
		this.deltaManagers = new ArrayList<DeltaDataManager>();
		this.restoreDone = false;
		this.vmName = vmName;
		this.vmPath = vmPath;

		// The && short-circuits, so the disk-file check runs only for Run Direct, and a normal
		// restore keeps virtualDisk false even for a disk file.
		this.virtualDisk = restoreRunDirect && MSHyperVMgr.isVirtualDiskFile(vmcxFile.getAbsolutePath());
	}

	@Override
	protected void postRestore()
	{
		try
		{
			HyperVPostRestoreTask hprt = new HyperVPostRestoreTask(context, fileSet, this.vmcxFile, prefix, vmName, this.vmPath);
			hprt.run();
		}
		catch (Throwable ex)
		{
			// Any failure, Errors included, is wrapped in an IOException that keeps the original
			// as its cause, then thrown unchecked because postRestore declares no exceptions.
			String msg = "[CloudHyperVFileSet.postRestore] Unexpected error. " + ex.getMessage();
			IOException ioe = new IOException(msg);
			ioe.initCause(ex);
			throw sneakyThrow(ioe);
		}
	}

	public RedirectFile createVirtualDiskEntry(RestoreEntry fileWrapper) throws Exception
	{
		// Stays null when the set is not a virtual disk, so callers must read null as no redirect
		// entry.
		RedirectFile df = null;
		if (virtualDisk)
		{
			if (fileSet.isIFDv3())
			{
				df = new VirtualDiskFile(fileWrapper, getMetaDB(), prefix, "", fileSet.getCurrentFile(), getDeltaDB());
			}
			else
			{
				throw new Exception(ObxRes.messages.getMessage("REQUEST_DATA_MIGRATE"));
			}
		}

		return df;
	}

	@Override
	protected void prepareRestore()
	{
		try
		{
			// Non-disk sets and IFDv3 disk sets both reach the parent preparation; only a disk set
			// in another format is refused.
			if (virtualDisk)
			{
				if (fileSet.isIFDv3())
				{
					super.prepareRestore();
				}
				else
				{
					throw new Exception(ObxRes.messages.getMessage("REQUEST_DATA_MIGRATE"));
				}
			}
			else
			{
				super.prepareRestore();
			}
		}
		catch (Throwable ex)
		{
			throw sneakyThrow(ex);
		}
	}

	@Override
	protected RestoreTask createRestoreTask(RestoreJobControl ctx, RestoreFile fw, ArrayList<com.ixdaria.afc.delta.DeltaEntry> delta,
											File dstDir, String prefix)
	{
		return new RunDirectRestoreTask(ctx, fw, delta, dstDir, prefix);
	}

	public boolean isVirtualDisk()
	{
		return virtualDisk;
	}

	@Override
	protected AbstractRestoreTask createTask(RestoreJobControl ctx, RestoreFile fw, ArrayList delta, File dstDir, String prefix)
	{
		// The untyped delta list from the parent signature is passed on unchecked to the typed
		// factory.
		return createRestoreTask(ctx, fw, delta, dstDir, prefix);
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
