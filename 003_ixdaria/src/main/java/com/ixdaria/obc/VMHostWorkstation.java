/*
 * Treats a VMware product on this machine as a backup host whose relative paths are plain local
 * file paths, so the file methods act directly on the local file system. The Vmrun helper is built
 * by connect, either on demand through getVmrun or by the caller, and cleanup drops it so the next
 * snapshot call builds it again. Snapshots are created and deleted through vmrun. Whether one
 * exists is read from the VM's .vmsd file, and the VM name comes from the displayName line of its
 * .vmx file.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.event.GeneralEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

/**
 * A VMware product on this machine (Workstation, Player, Fusion, Server 1): the VM files are local
 * paths, snapshots are taken and removed through its vmrun tool (Vmrun). A VM is named by its
 * configuration file (.vmx); its snapshots are listed in the .vmsd file beside it.
 */
public class VMHostWorkstation extends VMHost
{
	/**
	 * Null until connect runs and again after cleanup, so every snapshot call goes through
	 * getVmrun rather than this field.
	 */
	private Vmrun vmrun;

	public VMHostWorkstation(String host, String vmPath, String user, String port, String sshPort,
			BackupSetEvent event, HypervisorType vmType)
	{
		super(host, vmPath, user, port, sshPort, event, vmType);
	}

	/**
	 * Finds the product's vmrun; hostName takes the product and its version.
	 */
	@Override
	protected void connect() throws ConfigException
	{
		vmrun = new Vmrun(vmType, port, vmName, "");
		hostName = vmType.getDisplayName() + " " + vmrun.getVersion();
	}

	@Override
	protected void disconnect()
	{
	}

	private Vmrun getVmrun() throws ConfigException
	{
		if (vmrun == null) connect();
		return vmrun;
	}

	@Override
	public String getFlag(String key)
	{
		return System.getProperty("com.ixdaria.afc.vmware.VMHost." + key);
	}

	/**
	 * The displayName of the .vmx file, else the file name without its extension.
	 */
	@Override
	public String getVmName(String path)
	{
		// A .vmx without displayName falls back to the file name, so "/vms/Web.vmx" gives "Web".
		String name = readSetting(new File(path), "displayName");
		if (name != null) return name;
		String file = new File(path).getName();
		int dot = file.lastIndexOf('.');
		// The dot > 0 test keeps a name that only starts with a dot whole, so ".vmx" stays ".vmx".
		return dot > 0 ? file.substring(0, dot) : file;
	}

	@Override
	protected void setEventListener(String path, String relPath, GeneralEvent event)
	{
	}

	@Override
	public boolean isInstalled(String relPath)
	{
		return new File(relPath).exists();
	}

	@Override
	public long getFileSize(String relPath)
	{
		return new File(relPath).length();
	}

	@Override
	public long getFileSizeOnDisk(String relPath)
	{
		// Reports the logical length, the same value as getFileSize.
		return new File(relPath).length();
	}

	@Override
	public boolean isDirectoryPath(String relPath)
	{
		return new File(relPath).isDirectory();
	}

	@Override
	public void deletePath(String relPath) throws ConfigException
	{
		File file = new File(relPath);
		// A path that does not exist counts as deleted, so repeating the call is not an error.
		if (file.exists() && !file.delete()) throw new ConfigException("Unable to delete " + relPath);
	}

	@Override
	public void setSize(String relPath, long size)
	{
		// Mode "rw" creates the file if it is absent, and setLength truncates or extends it to the
		// requested size.
		try (RandomAccessFile file = new RandomAccessFile(relPath, "rw"))
		{
			file.setLength(size);
		}
		catch (IOException e)
		{
			throw new IllegalStateException("Unable to set the size of " + relPath, e);
		}
	}

	@Override
	public InputStream openInput(String relPath)
	{
		try
		{
			return new FileInputStream(relPath);
		}
		catch (IOException e)
		{
			throw new IllegalStateException("File \"" + relPath + "\" can not be read", e);
		}
	}

	@Override
	public void copyFile(String srcRelPath, String dstRelPath)
	{
		try
		{
			Files.copy(new File(srcRelPath).toPath(), new File(dstRelPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		catch (IOException e)
		{
			throw new IllegalStateException("Unable to copy " + srcRelPath + " to " + dstRelPath, e);
		}
	}

	@Override
	public OutputStream openOutput(String relPath, long size) throws IOException
	{
		File file = new File(relPath);
		// Missing parent directories are made first. The stream then replaces any existing
		// content, and size is not used.
		if (file.getParentFile() != null) file.getParentFile().mkdirs();
		return new FileOutputStream(file);
	}

	@Override
	public void cleanup()
	{
		vmrun = null;
	}

	@Override
	public void createSnapshot(Snapshot snapshot, String name, String description, boolean memory, boolean quiesce) throws ConfigException
	{
		// Quiescing is always passed to vmrun as false, whatever the caller asks.
		getVmrun().createSnapshot(snapshot.getName(), name, description, memory, false);
	}

	@Override
	public void removeSnapshot(Snapshot snapshot, String name) throws ConfigException
	{
		// The snapshot's name is the VM's .vmx path, which vmrun and the .vmsd lookup use to
		// identify the VM.
		removeSnapshot(snapshot.getName(), name);
	}

	@Override
	public void removeSnapshotFor(String relPath) throws ConfigException
	{
		removeSnapshot(relPath, getBackupSnapshotName());
	}

	@Override
	public void removeSnapshot(Snapshot snapshot) throws ConfigException
	{
		removeSnapshot(snapshot, getBackupSnapshotName());
	}

	private void removeSnapshot(String vmxPath, String name) throws ConfigException
	{
		// Deletes only when the .vmsd lists the name, so removing a snapshot that is already gone
		// does nothing.
		if (hasSnapshot(vmxPath, name)) getVmrun().deleteSnapshot(vmxPath, name);
	}

	@Override
	public boolean hasSnapshot(Snapshot snapshot) throws ConfigException
	{
		return hasSnapshot(snapshot.getName(), getBackupSnapshotName());
	}

	/**
	 * Whether the VM's .vmsd file lists a snapshot of that display name.
	 */
	private boolean hasSnapshot(String vmxPath, String name)
	{
		// The extension is matched in any case but the base keeps its own, so "/vms/Web.VMX" looks
		// for "/vms/Web.vmsd".
		String base = vmxPath.toLowerCase().endsWith(".vmx") ? vmxPath.substring(0, vmxPath.length() - 4) : vmxPath;
		File vmsd = new File(base + ".vmsd");
		if (!vmsd.isFile()) return false;
		try
		{
			for (String line : Files.readAllLines(vmsd.toPath(), StandardCharsets.UTF_8))
			{
				String[] pair = line.split("=", 2);
				// A line such as snapshot0.displayName = "backup" matches the name "backup". A
				// missing or unreadable .vmsd gives false.
				if (pair.length == 2 && pair[0].trim().endsWith(".displayName") && name.equals(unquote(pair[1]))) return true;
			}
		}
		catch (IOException e)
		{
			return false;
		}
		return false;
	}

	/**
	 * Whether vmrun lists the VM among the running ones.
	 */
	@Override
	public boolean isPoweredOn(Snapshot snapshot) throws ConfigException
	{
		for (String path : getVmrun().listRunningVMs())
		{
			// File.equals compares the paths as written, with case handling depending on the
			// platform, and does not resolve them to canonical form.
			if (new File(path.trim()).equals(new File(snapshot.getName()))) return true;
		}
		return false;
	}

	@Override
	public void createSnapshot(Snapshot snapshot) throws ConfigException
	{
		// The memory and quiesce choices come from the inherited dumpMemory and quiesce fields.
		createSnapshot(snapshot, getBackupSnapshotName(), getBackupSnapshotDescription(), dumpMemory, quiesce);
	}

	@Override
	public void takeSnapshot(Snapshot snapshot) throws ConfigException
	{
		createSnapshot(snapshot);
	}

	/**
	 * The value of a "key = "value"" line of a VMware settings file, null when absent.
	 */
	private static String readSetting(File file, String key)
	{
		if (!file.isFile()) return null;
		try
		{
			List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
			for (String line : lines)
			{
				String[] pair = line.split("=", 2);
				// The key is compared without regard to case, and the first matching line wins.
				if (pair.length == 2 && pair[0].trim().equalsIgnoreCase(key)) return unquote(pair[1]);
			}
		}
		catch (IOException e)
		{
			return null;
		}
		return null;
	}

	private static String unquote(String value)
	{
		String v = value.trim();
		// Strips one pair of surrounding quotes after trimming, so "Web VM" in quotes gives Web
		// VM. A lone quote character is returned unchanged.
		return v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
	}
}
