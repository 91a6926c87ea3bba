package com.ixdaria.obcs;

import java.io.File;
import java.io.IOException;

import com.ixdaria.obx.core.restore.file.DownloadFileSet;
import com.ixdaria.obx.core.restore.file.RestoreJobControl;

/**
 * After the files of a VM are restored: registers the VM with Hyper-V from its restored
 * configuration file, in place.
 */
public class HyperVPostRestoreTask implements Runnable
{
	private final RestoreJobControl context;
	private final DownloadFileSet fileSet;
	private final File vmcxFile;
	private final String prefix;
	private final String vmName;
	private final String vmPath;

	public HyperVPostRestoreTask(RestoreJobControl context, DownloadFileSet fileSet, File vmcxFile, String prefix, String vmName,
		String vmPath)
	{
		this.context = context;
		this.fileSet = fileSet;
		this.vmcxFile = vmcxFile;
		this.prefix = prefix;
		this.vmName = vmName;
		this.vmPath = vmPath;
	}

	/** The restored configuration file of the VM. */
	public File getConfigFile()
	{
		if (vmPath == null || "".equals(vmPath))
			return vmcxFile;
		// where the restore task put it: the backup path without the prefix, drive and leading slashes
		String rel = vmcxFile.getPath();
		if (prefix != null && rel.startsWith(prefix))
			rel = rel.substring(prefix.length());
		return new File(vmPath, rel.replace('\\', '/').replaceAll("^[A-Za-z]:", "").replaceAll("^/+", ""));
	}

	public void run()
	{
		String cmd = "powershell -NoProfile -NonInteractive -Command \"Import-VM -Path '" + getConfigFile().getAbsolutePath() + "'\"";
		try
		{
			HandleProcess hp = CommandRunner.execute(cmd, null, null);
			if (hp.getExitCode() != 0 || !hp.getErrorOutput().isEmpty())
				throw new IOException(String.join(" ", hp.getErrorOutput()));
			context.listener.logInfo("Registered VM '" + vmName + "'");
		}
		catch (IOException e)
		{
			throw new RuntimeException("Failed to register VM '" + vmName + "'. Reason: " + e.getMessage(), e);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}
}
